/*
 * Lets only a caller passing validateUser for USER_ALDAVIO view or replace the CS XML
 * configuration; other callers go to LoginServlet.redirectToLogin instead. Without an action
 * parameter the current configuration is read into a session bean; with one, the config parameter
 * is written and then read back. Either way the request is then forwarded to cs_config.jsp, with
 * the bean and, after an update, a csconfigmessage HTML status fragment left in the session.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class provide functions to view and update the CS configuration
 */

public class CSConfigServlet extends AbstractConfigServlet {
	/**
	 * Same value as ATTR_CONFIGUTIL, so both name the one session ConfigUtil.
	 */
	public static final String CONFIG_UTIL = "config_util";
	public static final String FORWARD_URL = "cs_config.jsp";
	public static final String CS_CONFIG_BEAN = "CSConfigBean";	

	/**
	 * Determan how to handle the request based on the request and call different fucntion
	 * * Without an action parameter just call displayConfig
	 * * With an action parameter call updateConfig to update CS config
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	public void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		if (!validateUser(request, USER_ALDAVIO)){
			try{
				LoginServlet.redirectToLogin(request, response);
			} catch (Throwable t){
				Log.logException(5, t);			  
				LoginServlet.createErrorHTML(t, response.getWriter());
			}
			return;    
		}
		String action = ContentDeliveryServlet.getParameter(request, "action");
		// Any present action value, whatever its text, leads to an update; only an absent
		// parameter displays.
		if(action ==null){
			displayConfig(request, response);
		}
		else{
			updateConfig(request, response);
		}
		request.getRequestDispatcher(FORWARD_URL).forward(request, response);
	}

	
	private void updateConfig(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		String configString;			
		configString=ContentDeliveryServlet.getParameter(request,"config");
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute(CONFIG_UTIL);
		try{
			configUtil.writeCSXMLConfig(configString);
			// Reading back after the write makes the session bean show the configuration as
			// ConfigUtil stored it, not the raw form text.
			ConfigUtil.CSConfigBean csBean = configUtil.getCSXMLConfig();			
			if (session != null) {
				session.setAttribute(CS_CONFIG_BEAN, csBean);
			} else {
				LoginServlet.redirectToLogin(request, response);
			} 
			session.setAttribute("csconfigmessage", "<p class='messageStatus'> Update Complete</p>");									
		}catch (Throwable t){
			t.printStackTrace();				
			// A failure in either the write or the read-back sets the error fragment; the
			// exception is only printed.
			session.setAttribute("csconfigmessage", "<p class='messageError'> Update Failed</p>");
		}

	}



	private void displayConfig(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute(CONFIG_UTIL);
		try{
			ConfigUtil.CSConfigBean csBean = configUtil.getCSXMLConfig();
			if (session != null) {
				session.setAttribute(CS_CONFIG_BEAN, csBean);
			} else {
				LoginServlet.redirectToLogin(request, response);
			}  		  		      				 
		}catch (Throwable t){
			// On failure any bean from an earlier request is left unchanged in the session.
			t.printStackTrace();				
		}
	}

}
