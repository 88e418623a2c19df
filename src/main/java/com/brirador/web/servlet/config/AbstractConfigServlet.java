/*
 * Serves as the base for the config servlets: GET and POST both reach the subclass hook
 * processRequest, and any throwable it raises becomes a forward to the error page. Static helpers
 * read state kept in the HTTP session, chiefly the ConfigUtil stored under config_util, which
 * validateUser reaches through getConfigUtil. The session also holds a per-session
 * RequestBeanMapper and sorted arrays of user IDs and role names, which reloadUserIDs and
 * populateRoles rebuild when called.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.servlet.bean.RequestBeanMapper;
import com.aldavio.utils.role.Role;
import com.aldavio.utils.role.RolesManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractConfigServlet extends HttpServlet {
  public static final String className = "AbstractConfigServlet";
  /**
   * Session attribute names; ATTR_CONFIGUTIL holds the ConfigUtil that the session-based helpers
   * here read.
   */
  public static final String ATTR_RBMAPPER = "RequestBeanMapper";
  public static final String ATTR_CONFIGUTIL = "config_util";
  public static final String USER_ALDAVIO = "aldavio";
  public static final String USER_INDIGO = "indigo";
  public static final String KEY_USER_ID_ARRAYS = "userIDArray";  
  public static final String KEY_PROPERTYBEAN = "properties_bean"; 
  public static final String ERROR_URL = "/config/oops.jsp";
  public static final String KEY_ROLES_ARRAYS = "rolesArray";

  // ----------------------------------------------------------------------
  /** Reloads the list of user IDs for this session. */
  protected void reloadUserIDs(HttpServletRequest request)
  throws Throwable {    
    // Expects an existing session, since getSession(false) returns null when there is none; the
    // sorted array replaces any earlier one under KEY_USER_ID_ARRAYS.
    HttpSession session = request.getSession(false);
    ConfigUtil configUtil = getConfigUtil(request);
    String[] userIDs = configUtil.getUserIDs();
    Arrays.sort(userIDs, ConfigServlet.STRING_COMPARATOR);
    session.setAttribute(KEY_USER_ID_ARRAYS, userIDs);
  }
  
  public void doGet(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException {
    // GET requests get exactly the same handling as POST.
    doPost(request, response);
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {
    doConfigPost(request, response);
  }
 
  
  // ----------------------------------------------------------------------
  /** Performs a post request to the config servlet. */
  private void doConfigPost(HttpServletRequest request,
      HttpServletResponse response) {
    try {
      processRequest(request, response);
    } catch (Throwable t) {
      t.printStackTrace();
      try {
        // The message joins the exception's class and text, e.g. "class
        // java.lang.IllegalStateException bad state"; a null message appears as "null".
        request.setAttribute("errorMessage", t.getClass().toString() + " "
            + t.getMessage());
        // If the forward itself fails, that second error is only printed.
        request.getRequestDispatcher(ERROR_URL).forward(request, response);
      } catch (Throwable t1) {
        t1.printStackTrace();
      }
    }
  }
   
  // Implemented by subclasses to handle the request
  protected abstract void processRequest(HttpServletRequest request, HttpServletResponse response) throws Throwable;
  
  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
  /** Returns a request parameter, or null if it is not present.  Else returns the value with leading and trailing spaces removed.
   * @param request Request from which parameter is to be extracted
   * @param paramName Name of parameter to extract
   * @return Null if parameter is not present, else returns the trimmed parameter value
   */
  public static String getParameter(HttpServletRequest request, String paramName) {
    String value = request.getParameter(paramName);

    // Only a missing parameter gives null; "  abc " becomes "abc", and a value of only spaces
    // trims to an empty string.
    if (value == null) {
      return null;
    }
    return value.trim();
  }
  
  
  // Map request to a java bean 
  public static void mapRequest(HttpServletRequest request, Object bean, String mapPrefix) {
    HttpSession session = request.getSession(false);
    // One RequestBeanMapper is kept per session: reused when the attribute holds one, otherwise a
    // new one is created and stored, replacing any value of another type. Like reloadUserIDs, this
    // needs an existing session.
    Object rbmAttr = session.getAttribute(ATTR_RBMAPPER);
    RequestBeanMapper rbm;
    if (rbmAttr instanceof RequestBeanMapper) {
      rbm = (RequestBeanMapper) rbmAttr;
    }
    else {
      rbm = new RequestBeanMapper();
      session.setAttribute(ATTR_RBMAPPER, rbm);
    }

    rbm.map(request, bean, mapPrefix);
  }
  
  public static boolean validateUser(HttpServletRequest request, String userID) {
    ConfigUtil configUtil = getConfigUtil(request);
    // A missing ConfigUtil or a null getUserDBUsr value both give false; otherwise the result is a
    // case-sensitive equals against userID.
    if (configUtil == null) {
      return false;
    }
    String id = configUtil.getUserDBUsr();
    if (id == null) {
      return false;
    }
    return id.equals(userID);
  }
  
  public static ConfigUtil getConfigUtil(HttpServletRequest request) {
    // Unlike the other helpers this uses getSession(), which creates a session if none exists, so
    // a brand-new session simply yields null here.
    HttpSession session = request.getSession();
    ConfigUtil configUtil = (ConfigUtil) session.getAttribute(ATTR_CONFIGUTIL);
    return configUtil;
  }
  
  protected int getPropertyConfigID(ConfigUtil.PropertiesBean[] propertiesBeans, String description) {
    // Linear search in which the first bean whose description matches case-insensitively wins,
    // e.g. "PROD" matches "prod"; -1 when nothing matches.
    int retValue = -1;
    for (ConfigUtil.PropertiesBean propertiesBean : propertiesBeans) {
      if (propertiesBean.getDescription().equalsIgnoreCase(description)) {
        retValue = propertiesBean.getConfigID();
        break;
      } 
    }
    
    return (retValue);
  }
  
  protected String getPropertyConfigDescription(ConfigUtil.PropertiesBean[] propertiesBeans, int configID) {
    // Exact match on configID, first hit wins; with no match the empty default is returned.
    String retValue = "";
    for (ConfigUtil.PropertiesBean propertiesBean : propertiesBeans) {
      if (propertiesBean.getConfigID() == configID) {
        retValue = propertiesBean.getDescription();
        break;
      } 
    }
    
    return (retValue);
  }
  /**Populates the Roles String Array Attribute
   * 
   * @param session
   */
  protected void populateRoles(HttpSession session) {
    String[] rolesString;
    // The earlier value is only logged; it is always overwritten below with a fresh list from
    // RolesManager.
    rolesString = (String[])session.getAttribute(KEY_ROLES_ARRAYS);
    if (rolesString == null){
      Log.notice(className, "populateRoles", "populateRoles -- null roles Attribute");
    }
    else{
      Log.notice(className, "populateRoles", "populateRoles -- roles Attribute "+Arrays.asList(rolesString));
    }
    
    List roles = RolesManager.getInstance().getRoles();
    Log.notice(className, "populateRoles", "populateRoles -- roles from RolesManager"+roles);
    String[] rolesNameArray = new String[roles.size()];
    
    // Each element of the raw list must be a Role or the cast fails; the names are then sorted
    // with the shared comparator.
    for (int i = 0 ; i < roles.size() ; i++ ) {
      Role aRole = (Role)roles.get(i);
      rolesNameArray[i] = aRole.getName();  
    }
    Arrays.sort(rolesNameArray, ConfigServlet.STRING_COMPARATOR);
    session.setAttribute(KEY_ROLES_ARRAYS, rolesNameArray);
  }
  
}
