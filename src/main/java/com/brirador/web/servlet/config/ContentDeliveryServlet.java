/*
 * Serves the content delivery page: after the same login check as ConfigServlet it keeps one
 * ContentDeliveryBean per session, passes it and the request to mapRequest with the prefix
 * "contentDeliveryBean.", and acts on the bean's action. Logout redirects to login, Home clears
 * the shown page, and any other action records which account validated as the database user, in
 * the bean and in the session. The action is then set back to ACTION_NONE and the request
 * forwarded to contentDelivery.jsp. Its static helpers also trim request parameters for
 * ConfigServlet and clear page state before going back to the menu.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/***************************************************************************
 * Servlet for the main content delivery page.
 **************************************************************************/
public class ContentDeliveryServlet extends AbstractConfigServlet
{
  public static final String ATTR_CDBEAN = "contentDeliveryBean";

  // valid function arguments

  private static final String PARA_FUNC = "function";

  private static final String FORWARD_URL = "contentDelivery.jsp";

  protected void processRequest (HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException, IOException
  {
    if (validateUser(request, "indigo") == false &&
        validateUser(request, "aldavio") == false)
    {
      try
      {
        LoginServlet.redirectToLogin(request, response);
      }
      catch (Throwable t)
      {
        Log.logException(5, t);
        LoginServlet.createErrorHTML(t, response.getWriter());
      }
      return;
    }

    ContentDeliveryBean contentDeliveryBean = getContentDeliveryBean(request);

    try
    {
      mapRequest(request, contentDeliveryBean, "contentDeliveryBean.");
      String action = contentDeliveryBean.getAction();

      // the "function" parameter selects the page to show
      String function = request.getParameter(PARA_FUNC);

      // Set before the action is checked, so a "Home" action in the same request still clears it.
      if (function != null)
      {
        contentDeliveryBean.setShowPage(function);
      }

      if ("Logout".equals(action))
      {
        LoginServlet.redirectToLogin(request, response);
        // Returns without forwarding, since the redirect has already produced the response.
        return;
      }
      else if ("Home".equals(action))
      {
        contentDeliveryBean.setShowPage(null);
      }
      else
      {
        // This account is checked first, so a user valid for both gets it as the database user.
        if (validateUser(request, "aldavio"))
        {
          contentDeliveryBean.setDatabaseUser("aldavio");
        }
        else
        {
          contentDeliveryBean.setDatabaseUser("indigo");
        }
        // Also stored in the session as "databaseUser" so other pages can read it.
        request.getSession().setAttribute("databaseUser", contentDeliveryBean.getDatabaseUser());
      }
    }
    catch (Throwable t)
    {
      Log.logException(5, t);
      // After an error page is written, the code still goes on to reset the action and forward.
      LoginServlet.createErrorHTML(t, response.getWriter());
    }

    contentDeliveryBean.setAction(AbstractConfigBean.ACTION_NONE);

    RequestDispatcher dispatcher = request.getRequestDispatcher(FORWARD_URL);
    dispatcher.forward(request, response);
  }

  /*************************************************************************
   * Returns the appropriate ContentDeliveryBean - either a new instance or a
   * bean from the session.
   ************************************************************************/
  private static ContentDeliveryBean getContentDeliveryBean (HttpServletRequest request)
  {
    // Creates the session if needed; an attribute of any other type under the same key is replaced
    // by a new bean.
    HttpSession session = request.getSession();
    ContentDeliveryBean contentDeliveryBean;
    Object attrObject = session.getAttribute(ATTR_CDBEAN);
    if (attrObject instanceof ContentDeliveryBean)
    {
      contentDeliveryBean = (ContentDeliveryBean) attrObject;
    }
    else
    {
      contentDeliveryBean = new ContentDeliveryBean();
      session.setAttribute(ATTR_CDBEAN, contentDeliveryBean);
    }
    return contentDeliveryBean;
  }

  /***************************************************************************
   * Returns the request's parameter with the provided name.
   * If the parameter is contained in the request, its <b>trimmmed</b> string
   * is returned.
   **************************************************************************/
  public static String getParameter (HttpServletRequest request, String name)
  {
    // Trims only, so a blank value becomes "" and not null, e.g. " update " becomes "update" for
    // ConfigServlet's action check.
    String value = request.getParameter(name);
    if (value == null)
    {
      return null;
    }
    else
    {
      return value.trim();
    }
  }

  /***************************************************************************
   * Takes the user back to the main configuration menu page.
   **************************************************************************/
  public static void redirectToMenu (HttpServletRequest request,
    HttpServletResponse response)
    throws IOException
  {
    // Keeps only "config_util", "property_templates" and "login_bean" and removes every other
    // attribute, such as ConfigServlet's "properties_bean", so the bean array is read again on the
    // next visit.
    HttpSession session = request.getSession(false);
    if (session != null)
    {
      Enumeration e = session.getAttributeNames();
      while (e.hasMoreElements())
      {
        String item = (String) e.nextElement();
        if ("config_util".equals(item) ||
            "property_templates".equals(item) ||
            "login_bean".equals(item))
        {
          continue;
        }
        session.removeAttribute(item);
      }
    }
    // Goes back to the same application path that ContentDeliveryBean uses as its form action.
    response.sendRedirect("/aldavio/config/");
  }

}
