/*
 * Serves the web admin page, handling GET and POST alike. A user must pass one of two LoginServlet
 * checks or is sent to login. Each session keeps one WebAdminBean and one RequestBeanMapper,
 * created on first use. The servlet maps the request onto the bean, publishes the bean's current
 * log listing in the session, and then forwards to webAdmin.jsp.
 */
package com.brirador.web.webadmin;

import com.brirador.web.servlet.bean.RequestBeanMapper;
import com.brirador.web.servlet.config.LoginServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebAdminServlet extends HttpServlet {
	
	public static final String WEBADMIN_ATTR = 
		"webAdminBean";
	
	public static final String RBM_ATTR =
		"requestBeanMapper";
	
	public static final String LOG_FILES_ATTR = 
		"logFilesBean";

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {		
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		// Access is granted if either user check passes. Otherwise the redirect is attempted and
		// the request ends here, with any redirect failure only printed.
		if(!LoginServlet.validateUser(request, "aldavio") && 
		   !LoginServlet.validateUser(request, "indigo")) {
			try {
				LoginServlet.redirectToLogin(request, response);
			} catch(Throwable t) {
				t.printStackTrace();
			}
			return;
		}
		
		HttpSession session = request.getSession(false);
		
		// The instanceof test also covers a missing attribute, since null is an instance of no
		// type, so a fresh bean is created and stored.
		Object attribute = session.getAttribute(WEBADMIN_ATTR);
		WebAdminBean webAdminBean;
		if (attribute instanceof WebAdminBean) {
			webAdminBean = (WebAdminBean) attribute;
		}
		else {
			webAdminBean = new WebAdminBean();
			session.setAttribute(WEBADMIN_ATTR, webAdminBean);
		}
		
		
		attribute = session.getAttribute(RBM_ATTR);
		RequestBeanMapper requestBeanMapper;
		if (attribute instanceof RequestBeanMapper) {
			requestBeanMapper = (RequestBeanMapper) attribute;
		}
		else {
			requestBeanMapper = new RequestBeanMapper();
			session.setAttribute(RBM_ATTR, requestBeanMapper);
		}
		
		// Mapping runs before the log listing is read, because a selected app name set here
		// replaces that listing.
		requestBeanMapper.map(request, webAdminBean, "webAdminBean.");
		
		// The listing is republished on every request, so the session copy follows the bean's
		// latest selection.
		session.setAttribute(LOG_FILES_ATTR, 
				webAdminBean.getLogFilesBean());
		
		request.getRequestDispatcher("webAdmin.jsp").
			forward(request, response);
	}
}
