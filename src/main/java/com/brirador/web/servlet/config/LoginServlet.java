package com.brirador.web.servlet.config;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.ConfigUtilFactory;
import com.brirador.utils.properties.IConfigUtil;
import com.brirador.web.dwr.common.CommonDBLayer;
import com.brirador.web.servlet.HTMLUtil;
import com.brirador.web.servlet.utilities.AppServerConfigUtilKey;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Config console login servlet class.
 */
public class LoginServlet extends HttpServlet {

  /**
   * Return status enumeration values.
   */
  private static class Status {
    public static final int WELCOME = 0;
    public static final int LOGIN_WITH_PARAM_ERRORS = 1;
    public static final int LOGIN_WITHOUT_PARAM_ERRORS = 2;    
    public static final int BAD_LOGIN = 3;
    public static final int GOOD_LOGIN = 4;
  }

  /**
   * Constructs the static block getting the DB Host from the JVM properties.
   */
  static {
    try {
      LoginBean.DEFAULT_DB_HOST = System.getProperty("DB_HOST", LoginBean.DEFAULT_DB_HOST);
    } catch (Throwable t) {
      System.out.print(t);
    }
  }

  /**
   * Processes a get request. Delegates the request to <code>doPost</code> method.
   * @param request contains the information about the HTML form submitted.
   * @param response used to send the response back to the client.
   * @throws ServletException Servlet related exceptions.
   * @throws IOException IO Related exceptions.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  /**
   * Processes a post request.
   * @param request contains the information about the HTML form submitted.
   * @param response used to send the response back to the client.
   * @throws ServletException Servlet related exceptions.
   * @throws IOException IO Related exceptions.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Set the content type and no caching on the client.
    response.setContentType("text/html");
    response.setHeader("Expires", "0");
    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "public");
    // Use the response to get a print writer for the generation of the response page
    PrintWriter out = response.getWriter();

    clearDBConn(request);
    clearErrors(request);
    switch (processParameters(request)) {
      case Status.WELCOME:
      case Status.LOGIN_WITH_PARAM_ERRORS:
			  createLoginHTML(request, out);
				break;
			case Status.LOGIN_WITHOUT_PARAM_ERRORS:
        switch(attemptLogin(request)) {
		      case Status.BAD_LOGIN:
			      createLoginHTML(request, out);
			      out.close();    	
	          return;
		      case Status.GOOD_LOGIN:
	          clearAll(request);
		        ContentDeliveryServlet.redirectToMenu(request, response);
			      out.close();    	
	          return;
		    }
		    break; // forget about it if something bad has happened
		  default:
		    break;
    }
		out.close();    	
  	return;
  }

  /**
   * On any failure, resets the password text and sets the error field on the Object.
   * @param request the request made by the client.
   * @return status code (rv)
   */
  private int attemptLogin(HttpServletRequest request) {
    HttpSession session = request.getSession(false);
    LoginBean b = (LoginBean)session.getAttribute("login_bean");
    try {
      String dbURL = "jdbc:oracle:thin:@" + b.getDbHost() + ":" + b.getDbPort() + ":" + b.getDbName();
      if (!("indigo".equals(b.getDbUserName()) || "aldavio".equals(b.getDbUserName()))) {
        b.setPageError("Unable to login as " + b.getDbUserName() + ".");
        return Status.BAD_LOGIN;
      }
      IConfigUtil configUtil = ConfigUtilFactory.getInstance(dbURL, b.getDbUserName(), b.getDbPassword());
      // Create the shared CommonDBLayer instance.
      CommonDBLayer.createInstance(dbURL, b.getDbUserName(), b.getDbPassword());

      SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean)session.getAttribute(SMFServlet.ATTR_SMFDBBEAN);
      sdosob.setSchemaName(b.getDbUserName());
      sdosob.setSchemaPassword(b.getDbPassword());
      session.setAttribute("config_util", configUtil);
    } catch (Throwable t) {
      b.setDbPassword(null);
      b.setPageError("Invalid user or password.");
      t.printStackTrace();
      return Status.BAD_LOGIN;
    }
    return Status.GOOD_LOGIN;
  }

  /**
   * Clear out the request by clearing out the parameters / error fields of the login bean.
   * @param request the request made by the client.
   */
  private void clearAll(HttpServletRequest request) {
    HttpSession session = request.getSession();
    LoginBean b = (LoginBean)session.getAttribute("login_bean");
    if (b == null) return;
    b.clearAll();
  }
  
  /**
   * Clear out the errors.
   * @param request the request made by the client.
   */
  private void clearErrors(HttpServletRequest request) {
    HttpSession session = request.getSession();
    LoginBean b = (LoginBean)session.getAttribute("login_bean");
    if (b == null) return;
    b.clearErrors();
  }
  
  /**
   * Closing database conection for both SMFDataObjectSpecialOpsBean and ConfigUtil.
   * @param request the request made by the client.
   */
  private void clearDBConn(HttpServletRequest request) {
    HttpSession session = request.getSession();
    SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean)session.getAttribute(SMFServlet.ATTR_SMFDBBEAN);
    if (sdosob != null) {
      try {
        sdosob.closeConnection();
        session.removeAttribute(SMFServlet.ATTR_SMFDBBEAN);
      } catch (SQLException sqle) {
        sqle.printStackTrace();
      }
    }

    ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
    if (configUtil != null) {
      try {
        configUtil.closeConnection();
        session.removeAttribute("config_util");
        AppServerConfigUtilKey configUtilKey = new AppServerConfigUtilKey(configUtil.getUserDBUsr(), configUtil.getUserDB());
        AppServerConfigUtilRegistry.remove(configUtilKey);
      } catch (SQLException sqle) {
        sqle.printStackTrace();
      }
    }
  }

  /**
   * Getting the parameter of the request.
   * @param request the request made by the client.
   * @param param name of the request parameter
   * @return String value of the parameter or null if empty.
   */
  private String getParameter(HttpServletRequest request, String param) {
    String value = request.getParameter(param);
    if (value == null) return null;
    value = value.trim();
    if (value.length() == 0) return null;
    return value;
  }

  /**
   * Reading the parameter in request object to see what's going on.
   * @param request the request made by the client.
   * @return status code (rv)
   */
  private int processParameters(HttpServletRequest request) {
    HttpSession session = request.getSession();
    LoginBean b = (LoginBean)session.getAttribute("login_bean");
    if (b == null) {
      b = new LoginBean();
      session.setAttribute("login_bean", b);
      b = (LoginBean)session.getAttribute("login_bean");
    }
    boolean hasErrors = false;

    String action = getParameter(request, "action");
    if (action == null || !"login".equals(action)) {
      b.setDbHost(LoginBean.DEFAULT_DB_HOST);
      b.setDbName(LoginBean.getDefaultDBName());
      b.setDbPort(LoginBean.getDefaultDBPort());
      return Status.WELCOME;
    }
    b.setDbHost(getParameter(request, "db_host"));
    if (b.getDbHost() == null) {
      b.setDbHostError("Database host is a required field.");
      hasErrors = true;
    }
    b.setDbName(getParameter(request, "db_name"));
    if (b.getDbName() == null) {
      b.setDbNameError("Database name is a required field.");
      hasErrors = true;
    }
    b.setDbPort(getParameter(request, "db_port"));
    if (b.getDbPort() == null) {
      b.setDbPortError("Database port is a required field.");
      hasErrors = true;
    }
    b.setDbUserName(getParameter(request, "db_user_name"));
    if (b.getDbUserName() == null) {
      b.setDbUserNameError("User name is a required field.");
      hasErrors = true;
    }
    b.setDbPassword(getParameter(request, "db_password"));
    if (b.getDbPassword() == null) {
      b.setDbPasswordError("Password is a required field.");
      hasErrors = true;
    }
    if (b.getDbHost() == null && b.getDbName() == null && b.getDbPort() == null && b.getDbUserName() == null && b.getDbPassword() == null) {
      clearErrors(request);
      session.invalidate();
      request.getSession().setAttribute("login_bean", b);
      return Status.WELCOME;
    }

    // Using an existing bean or stash a new one if need be.
    SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean)session.getAttribute(SMFServlet.ATTR_SMFDBBEAN);
    if (sdosob == null) {
      sdosob = new SMFDataObjectSpecialOpsBean();
      sdosob.setDbHost(b.getDbHost());
      sdosob.setDbName(b.getDbName());
      sdosob.setDbPort(b.getDbPort());
      sdosob.setSchemaName(b.getDbUserName());
      sdosob.setSchemaPassword(b.getDbPassword());
      session.setAttribute(SMFServlet.ATTR_SMFDBBEAN, sdosob);
    }
    return hasErrors ? Status.LOGIN_WITH_PARAM_ERRORS : Status.LOGIN_WITHOUT_PARAM_ERRORS;
  }

  /**
   * Printing out the html for the login bean.
   * @param request the request made by the client.
   * @param out the print writer to write to the client.
   */
  private void createLoginHTML(HttpServletRequest request, PrintWriter out) {
    HttpSession session = request.getSession();
    LoginBean b = (LoginBean)session.getAttribute("login_bean");

	  HTMLUtil.openHTML(out);
  	
	  HTMLUtil.openForm("POST", "/aldavio/config/login", out);
	  HTMLUtil.createHidden("action", "login", out);
  	
    HTMLUtil.openTable(out);
	  HTMLUtil.createTextField(b.getDbHostError(), "DB Host", "db_host", b.getDbHost(), out);
 	  HTMLUtil.createTextField(b.getDbNameError(), "DB Name", "db_name", b.getDbName(), out);
   	HTMLUtil.createTextField(b.getDbPortError(), "DB Port", "db_port", b.getDbPort(), out);
    HTMLUtil.createTextField(b.getDbUserNameError(), "DB User", "db_user_name", b.getDbUserName(), out);
    HTMLUtil.createPasswordField(b.getDbPasswordError(), "DB Password", "db_password", b.getDbPassword(), out);
    HTMLUtil.createError(b.getPageError(), out);
    HTMLUtil.closeTable(out);

    HTMLUtil.createException(b.getPageException(), out);
	  HTMLUtil.createSubmit("login", "login", out);
	  HTMLUtil.closeForm(out);
	  HTMLUtil.closeHTML(out);
  }

  /**
   * Determine whether the user associated with this request is the user
   * portion of the userDB specified by the
   * session ConfigUtil.
   *
   * @param request The current request.
   * @param userID User ID that we are checking if we are logged in for.
   */
  public static boolean validateUser(HttpServletRequest request, String userID) {
    HttpSession session = request.getSession(false);
    if (session == null) return false;

    ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
    if (configUtil == null) return false;

    String id = configUtil.getUserDBUsr();
    if (id == null) return false;

    return id.equals(userID);
  }

  /**
   * Clears down all session state and goes to login screen.
   *
   * @throws Throwable to give caller a reference to look at
   * @param request The current request.
   * @param response The current response.
   */
  public static void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws Throwable {
    HttpSession session = request.getSession(false);

    // Blast away any session state
    if (session != null) {
      session.invalidate();
    }

    response.sendRedirect("/aldavio/config/login");
    return;
  }

  /**
   * Generic HTML error page
   *
   * @param t The exception to report
   * @param out The writer to print to; standard output if null.
   */
  public static void createErrorHTML(Throwable t, PrintWriter out) {
    if (out == null) {
      out = new PrintWriter(System.out);
    }
    HTMLUtil.createMessage("Exception caught during processing.", out);
    HTMLUtil.createException(t, out);
  }
}
