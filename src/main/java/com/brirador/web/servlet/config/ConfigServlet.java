/*
 * Serves the property-editing pages: after a login check it makes sure the session holds the
 * sorted array of property beans, then either runs the posted command and forwards to the result
 * page or forwards to the edit page. The commands work on the session's "selected_bean":
 * selectUser picks it by config ID, while update, add and delete change its Properties, write it
 * back through the session's "config_util" ConfigUtil, and leave an HTML message under
 * ATTR_PROPERTYSTATUSBEAN for the result page. "config_util" must be in the session before the
 * first request, and "selected_bean" before any edit command. A changed validator class key is
 * also published as a configuration-save event.
 */
package com.brirador.web.servlet.config;

import com.brirador.basketserver.ValidatorProvider;
import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ConfigServlet extends AbstractConfigServlet
{
  /**
   * Status codes a StatusBean can carry; add marks its error message with STATUS_HTML_OPEN.
   */
  public static final int STATUS_LOGOUT = 0;

  public static final int STATUS_HTML_OPEN = 1;

  public static final int STATUS_HTML_NOT_OPEN = 2;

  public static final int STATUS_MENU = 3;

  /**
   * Page shown whenever selectedPage is anything other than "1", including when it is missing.
   */
  public static final String FORWARD_URL = "editProperties.jsp";

  /**
   * Page shown after any command posted with selectedPage "1".
   */
  public static final String RESULT_URL = "result.jsp";

  /**
   * Session key of the StatusBean; each command removes the old bean and then stores a new one.
   */
  public static final String ATTR_PROPERTYSTATUSBEAN = "propertystatusbean";

  /**
   * One changed property, with its key, old value (value1) and new value (value2); update collects
   * these to build its message, and ordering and equality go by key alone.
   */
  private class Triplet implements Comparable
  {
    public String key;

    public String value1;

    public String value2;

    public Triplet (String k, String v1, String v2)
    {
      key = k;
      value1 = v1;
      value2 = v2;
    }

    public Triplet()
    {
    }

    @Override
    public int compareTo (Object obj)
    {
      if (key == null)
      {
        return -1;
      }
      Triplet t = (Triplet) obj;
      return key.compareTo(t.key);
    }

    @Override
    public boolean equals (Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj.getClass() != Triplet.class)
      {
        return false;
      }
      Triplet t = (Triplet) obj;
      // Two null keys count as equal; otherwise the keys are compared with String.equals.
      if (t.key == null)
      {
        return (key == null);
      }
      return t.key.equals(this.key);
    }
  }

  @Override
  public void processRequest (HttpServletRequest request,
    HttpServletResponse response) throws Throwable
  {
    // Only a user who validates for one of the two account names goes on; anyone else is
    // redirected to login, and a failed redirect is logged and shown as an HTML error page.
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
    String command;
    String action;
    HttpSession session = request.getSession();
    String forwardURL = null;
    // Done on every request, so the bean array exists before selectUser or the JSPs look for it.
    initializeSession(session);
    if ("1".equals(getParameter(request, "selectedPage")))
    {
      command = ContentDeliveryServlet.getParameter(request, "action");
      // A missing action becomes "", which matches no command, so the request only forwards to the
      // result page.
      action = command == null ? "" : command;
      if (!"select_user".equals(action) && !"update".equals(action))
      {
      }
      if ("update".equals(action))
      {
        update(request);
      }
      else if ("add".equals(action))
      {
        add(request);
      }
      else if ("delete".equals(action))
      {
        delete(request);
      }
      else if ("select_user".equals(action))
      {
        selectUser(request);
      }
      forwardURL = RESULT_URL;
    }
    else
    {
      if ("2".equals(getParameter(request, "selectedPage")))
      {
        forwardURL = FORWARD_URL;
      }
      else
      {
        forwardURL = FORWARD_URL;
      }
    }
    request.getRequestDispatcher(forwardURL).forward(request, response);
  }

  /**
   * Loads the bean array once per session: a non-null "properties_bean" returns at once, so later
   * changes reach the array only through the beans it already holds.
   */
  private synchronized void initializeSession (HttpSession session)
    throws Throwable
  {
    Object obj = session.getAttribute("properties_bean");
    if (obj != null)
    {
      return;
    }
    ConfigUtil util = (ConfigUtil) session.getAttribute("config_util");
    ConfigUtil.PropertiesBean[] beans = util.readProperties();
    Arrays.sort(beans, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
    session.setAttribute("properties_bean",
      beans);
  }

  /**
   * Case-insensitive ordering with nulls first; compare("Banana", "apple") lowercases to "banana"
   * versus "apple" and returns a positive number, so "apple" sorts first.
   */
  public static final Comparator STRING_COMPARATOR = new Comparator()
  {
    public int compare (Object o1, Object o2)
    {
      if (o1 == null && o2 == null)
      {
        return 0;
      }
      if (o1 == null)
      {
        return -1;
      }
      if (o2 == null)
      {
        return 1;
      }
      String s1 = ((String) o1).toLowerCase();
      String s2 = ((String) o2).toLowerCase();
      return s1.compareTo(s2);
    }

    public boolean equals (Object o)
    {
      return false;
    }
  };

  /**
   * Copies the keys into a list and sorts them by natural order, which for String keys is
   * case-sensitive ("Zeta" before "alpha"), then stores the list for the edit page.
   */
  private void sortPropertyList (Enumeration properties, HttpSession session)
  {
    List list = Collections.list(properties);
    Collections.sort(list);
    session.setAttribute("sorted_list_for_selected_bean",
      list);
  }

  /**
   * Takes the bean whose config ID equals the numeric "selected_index" parameter; when the array
   * is non-empty, a non-numeric index makes Integer.parseInt throw NumberFormatException.
   */
  private void selectUser (HttpServletRequest request)
  {
    HttpSession session = request.getSession(false);
    ConfigUtil.PropertiesBean[] beans = (ConfigUtil.PropertiesBean[]) session.getAttribute("properties_bean");
    String index = request.getParameter("selected_index");
    ConfigUtil.PropertiesBean bean = null;

    // If either the array or the index is missing, "selected_bean" keeps its earlier value; if no
    // ID matches, it is set to null.
    if (beans != null && index != null)

    {
      for (int i = 0; i < beans.length; i++)
      {
        int idx = Integer.parseInt(index);
        if (beans[i].getConfigID() == idx)
        {
          bean = beans[i];
          sortPropertyList(bean.getProperties().keys(), session);
        }
      }
      session.setAttribute(
        "selected_bean", bean);
    }
  }

  /**
   * Applies every parameter named "key:<name>" to the selected bean, writes the bean once, and
   * reports each change; synchronized on the servlet, so updates from different sessions run one
   * at a time.
   */
  public synchronized void update (HttpServletRequest request)
    throws Throwable
  {
    int status = STATUS_HTML_NOT_OPEN;

    // To create the status message

    ArrayList newVal = new ArrayList();

    HttpSession session = request.getSession(false);
    ConfigUtil config = (ConfigUtil) session.getAttribute("config_util");
    ConfigUtil.PropertiesBean pBean = (ConfigUtil.PropertiesBean) session.getAttribute("selected_bean");
    Properties props = pBean.getProperties();
    Enumeration e = request.getParameterNames();
    String newDesc = null;
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      if (key.startsWith("key:") == false)
      {
        continue;
      }
      // Trimmed value; "key:DESCRIPTION" is also saved as a property named DESCRIPTION besides
      // setting the bean's description.
      String value = ContentDeliveryServlet.getParameter(request, key);
      if (key.equals("key:DESCRIPTION"))
      {
        newDesc = value;
      }
      key = key.substring("key:".length());
      if (value != null)
      {
        // Retrieve the old value
        String oldValue = props.getProperty(key, "");
        // A missing old property reads as "", so an empty new value for it counts as no change;
        // e.g. "key:timeout"=" 30 " with old "20" records timeout, 20, 30.
        if (!value.equals(oldValue))
        {
          newVal.add(new Triplet(key, oldValue, value));
          // Called before writeProperties, and any publish failure is caught inside, so the save
          // still happens.
          handleValidator(pBean.getApplicationType(), key, value, oldValue);
        }
        props.setProperty(key, value);
      }
    }
    if (newDesc != null)
    {
      pBean.setDescription(newDesc);
    }
    config.writeProperties(pBean);

    session.removeAttribute(ConfigServlet.ATTR_PROPERTYSTATUSBEAN);
    StatusBean statusBean = new StatusBean();
    StringBuffer buffer = new StringBuffer();

    // Each change becomes one paragraph, e.g. "timeout = 20 =>30", with all three parts escaped.
    for (int i = 0; i < newVal.size(); i++)
    {
      Triplet t = (Triplet) newVal.get(i);
      buffer.append("<p class='messageConfirm'>");
      buffer.append(escapeHtml(t.key) + " = " + escapeHtml(t.value1) + " =>" + escapeHtml(t.value2));
      buffer.append("</p>");
    }
    statusBean.setStatusString(buffer.toString());
    session.setAttribute(ConfigServlet.ATTR_PROPERTYSTATUSBEAN, statusBean);

  }

  /**
   * Adds or overwrites one property from "new_tag" and "new_value"; a blank tag only sets an error
   * message and saves nothing.
   */
  public void add (HttpServletRequest request) throws Throwable
  {
    HttpSession session = request.getSession(false);
    ConfigUtil config = (ConfigUtil) session.getAttribute("config_util");
    ConfigUtil.PropertiesBean pBean = (ConfigUtil.PropertiesBean) session.getAttribute("selected_bean");
    Properties props = pBean.getProperties();
    String newTag = ContentDeliveryServlet.getParameter(request, "new_tag");
    String newVal = ContentDeliveryServlet.getParameter(request, "new_value");
    StatusBean statusBean = new StatusBean();
    session.removeAttribute(ConfigServlet.ATTR_PROPERTYSTATUSBEAN);
    if (newTag == null || newTag.trim().equals(""))
    {
      statusBean.setStatus(STATUS_HTML_OPEN);
      statusBean.setStatusString("<p class='messageError'> Provide a valid TagName. </p>");
    }
    else
    {
      // An existing key of the same name is overwritten; a missing "new_value" makes
      // Properties.setProperty throw NullPointerException before anything is written.
      props.setProperty(newTag, newVal);
      // Need to check whether its for BasketServer and update the
      // BasketServer_Validator.
      handleValidator(pBean.getApplicationType(), newTag, newVal, null);
      config.writeProperties(pBean);
      // The key set changed, so the sorted key list for the edit page is rebuilt.
      sortPropertyList(pBean.getProperties().keys(), session);
      statusBean.setStatusString("<p class='messageConfirm'>" + escapeHtml(newTag) +
        " = " + escapeHtml(newVal) +
          " added</p>");
    }
    session.setAttribute(ConfigServlet.ATTR_PROPERTYSTATUSBEAN, statusBean);
  }

  /**
   * Removes the property named by "delete_tag"; a blank tag or one with no property only sets an
   * error message.
   */
  public void delete (HttpServletRequest request) throws Throwable
  {
    HttpSession session = request.getSession(false);
    ConfigUtil config = (ConfigUtil) session.getAttribute("config_util");
    ConfigUtil.PropertiesBean pBean = (ConfigUtil.PropertiesBean) session.getAttribute("selected_bean");
    Properties props = pBean.getProperties();
    String deleteTag = ContentDeliveryServlet.getParameter(request, "delete_tag");
    session.removeAttribute(ConfigServlet.ATTR_PROPERTYSTATUSBEAN);
    StatusBean statusBean = new StatusBean();
    if (deleteTag == null || deleteTag.trim().equals(""))
    {
      statusBean.setStatusString("<p class='messageError'>Provide a TagName to delete.</p>");
    }
    else
    {
      if (props.getProperty(deleteTag, null) == null)
      {
        statusBean.setStatusString("<p class='messageError'>No property is associated with TagName - " +
          escapeHtml(deleteTag) + "</p>");
      }
      else
      {
        // Need to check whether its for BasketServer and update the
        // BasketServer_Validator.
        handleValidator(pBean.getApplicationType(), deleteTag, null, props.getProperty(deleteTag));
        props.remove(deleteTag);
        config.writeProperties(pBean);
        sortPropertyList(pBean.getProperties().keys(), session);
        statusBean.setStatusString("<p class='messageConfirm'>" + escapeHtml(deleteTag) +
          " deleted</p>");
      }

    }
    session.setAttribute(ConfigServlet.ATTR_PROPERTYSTATUSBEAN, statusBean);
  }

  /**
   * Escapes HTML special characters of text placed in a status message.
   */
  private static String escapeHtml (String text)
  {
    // Null passes through; otherwise each of the five characters below is replaced by its entity,
    // e.g. "a<b&c" becomes "a&lt;b&amp;c".
    if (text == null)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Starts with an empty status string, so the result page shows no text until a command sets one.
   */
  public class StatusBean extends AbstractConfigBean
  {
    public StatusBean()
    {
      statusString = "";
    }
  }

  /**
   * Publishes a save event only when the application type is ValidatorProvider.SERVER_APPLICATION,
   * the key is the validator class key, and the trimmed values differ; null or empty values count
   * as "", so an old " A" and a new "A" publish nothing.
   */
  private void handleValidator (String applicationType, String key, String newVal, String oldVal)
  {
    newVal = StringUtils.nullOrEmpty(newVal) ? "" : newVal.trim();
    oldVal = StringUtils.nullOrEmpty(oldVal) ? "" : oldVal.trim();
    if (ValidatorProvider.SERVER_APPLICATION.equals(applicationType) && !StringUtils.nullOrEmpty(key) &&
      "BasketServer_VALIDATOR".equals(key) && !newVal.equals(oldVal))
    {
      // Just creating a quick validator config and publish the change.
      Config config = new Config();
      // A one-node config whose single child ValidatorClassName carries the new class name.
      config.setKey("/Validator Config");
      config.setId("Validator");
      Config child = new Config();
      child.setKey("ValidatorClassName");
      child.setValue(newVal);
      config.addChild(child);
      try
      {
        ConfigManagerFactory.getInstance().getConfigManager().publishEvent(
          new SaveConfigEvent("ConfigServlet", config));
      }
      catch (Exception e)
      {
        // A failed publish is only logged, so the property change that called this still goes
        // ahead.
        Log.logException(5, e);
      }
    }
  }

}
