/*
 * Session state for the content delivery page: the database user that ContentDeliveryServlet
 * records and the page picked by its "function" parameter, with fixed status, form action and
 * title values.
 */
package com.brirador.web.servlet.config;

/***************************************************************************
 * Bean for content delivery web app - used in the JSP page.
 **************************************************************************/
public class ContentDeliveryBean extends AbstractConfigBean
{
  /**
   * The path the page's form posts to.
   */
  private static final String FORM_ACTION = "/aldavio/config/";

  private static final String TITLE_BASE = "Web Configuration";

  /**
   * Starts as "" and the setter ignores null, so the getter never returns null.
   */
  private String dbUser = "";

  /**
   * Null means the main page with no sub-page; the "Home" action sets it back to null.
   */
  private String showPage;

  /***************************************************************************
   * Returns the database user name.
   **************************************************************************/
  public String getDatabaseUser()
  {
    return dbUser;
  }

  /***************************************************************************
   * Sets the database user name; null is ignored.
   **************************************************************************/
  public void setDatabaseUser(String user)
  {
    if (user != null)
    {
      dbUser = user;
    }
  }

  /**
   * Always 0 and always "", whatever state the bean holds.
   */
  public int getStatus()
  {
    return 0;
  }

  public String getStatusString()
  {
    return "";
  }

  public String getFormAction()
  {
    return FORM_ACTION;
  }

  public String getTitle()
  {
    return TITLE_BASE;
  }

  public String getShowPage()
  {
    return this.showPage;
  }

  public void setShowPage(String showPage)
  {
    this.showPage = showPage;
  }
}
