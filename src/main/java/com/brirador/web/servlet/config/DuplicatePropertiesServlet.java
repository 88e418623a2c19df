/*
 * Copies an existing properties entry under a new description, for the aldavio or indigo users
 * only. Each request checks the user, loads the sorted entry list into the session once, and
 * clears the previous duplicatemessage. When the action is duplicate, it validates the new name,
 * writes a clone of the chosen entry through config_util, and reloads the list. Every request that
 * passes the user check forwards to the same JSP, with the outcome left in session attributes.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.properties.ConfigUtil;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Controller servlet for duplicating properties entries.
 **/
public class DuplicatePropertiesServlet
	extends AbstractConfigServlet
{
	// ACTION CONSTANTS...
	public static final int STATUS_LOGOUT = 0;

	public static final int STATUS_MENU = 1;

	public static final int STATUS_NO_ACTION = 2;

	public static final int STATUS_DUPLICATED = 3;

	public static final int STATUS_BAD_COPY = 4;

	public static final String FORWARD_URL = "duplicateProperties.jsp";

	public DuplicatePropertiesServlet() {
		// Do nothing...
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws Throwable
	{
		HttpSession session = request.getSession(false);

		if (!LoginServlet.validateUser(request, "aldavio") && !LoginServlet.validateUser(request, "indigo")) {
			LoginServlet.redirectToLogin(request, response);
			return;
		}

		// Initialize the session (eg. first time)...
		initializeSession(session);

		// Process the current request...
		session.removeAttribute("duplicatemessage");

		String action = ContentDeliveryServlet.getParameter(request, "action");
		if (action == null) {
			action = "";
		}

		if( "duplicate".equals( action ) ) {
			duplicate( request, response );
			// The list is reread and resorted after every duplicate attempt, whether or not it
			// succeeded.
			reloadList(request);
		}

		// Forward the request...
		request.getRequestDispatcher(FORWARD_URL).forward(request, response);
	}

	private int duplicate( HttpServletRequest request, HttpServletResponse response )
		throws Throwable
	{
		HttpSession session = request.getSession(false);
		if( session == null ) {
			throw new RuntimeException( "session is null." );
		}
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		if( p == null ) {
			throw new RuntimeException( "p is null." );
		}
		ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
		if( configUtil == null ) {
			throw new RuntimeException( "configUtil is null." );
		}

		// Parsed before any check, so a missing or non-numeric selected_index throws
		// NumberFormatException even when the name is invalid.
		int configID = Integer.parseInt(request.getParameter("selected_index"));
		String newName = request.getParameter("new_name");
		if (newName == null) {
			newName = "";
		} else {
			newName = newName.trim();
		}
		// The trimmed name is kept in the session whatever the outcome.
		session.setAttribute( "new_name", newName );

		if (newName.length() == 0) {
			session.setAttribute("duplicatemessage", "<p class='messageError'>Destination Description is a required field.</p>");
			return STATUS_BAD_COPY;
		} else {
			// Names match ignoring case, so "prod" is refused when an entry "Prod" exists; a null
			// description on any entry throws instead.
			String desc = newName.toUpperCase();
			for (int i=p.length-1; i>=0; i--) {
				if( p[i].getDescription() == null ) {
					throw new RuntimeException( "p[i].getDescription() is null." );
				}
				if (p[i].getDescription().toUpperCase().equals( desc )) {
					session.setAttribute("duplicatemessage", "<p class='messageError'>The destination description name is the same as an existing properties description.</p>");
					return STATUS_BAD_COPY;
				}
			}
		}

		ConfigUtil.PropertiesBean currentP = null;
		for (int i=0; i<p.length; i++) {
			if (p[i].getConfigID() == configID) {
				currentP = p[i];
				break;
			}
		}
		// A valid new name with an unknown source ID stores no message and returns
		// STATUS_NO_ACTION.
		if (currentP == null) {
			return STATUS_NO_ACTION;
		} else {
			// The new description and config ID below are set on the clone, which is what
			// writeProperties stores; the session list changes only through reloadList.
			ConfigUtil.PropertiesBean b = (ConfigUtil.PropertiesBean)currentP.clone();
			if (b == null) {
				throw new RuntimeException( "b is null." );
			}
			b.setDescription(newName);
			b.setConfigID(-1);

			configUtil.writeProperties(b);
			session.setAttribute("duplicatemessage", "<p class='messageStatus'>Success</p>");
			return STATUS_DUPLICATED;
		}
	}

	public synchronized void reloadList( HttpServletRequest request )
		throws Throwable
	{
		HttpSession session = request.getSession(false);
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		ConfigUtil.PropertiesBean[] p = uc.readProperties();
		Arrays.sort(p, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
		session.setAttribute("properties_bean", p);
	}

	private synchronized void initializeSession(HttpSession session) throws Throwable {
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		if (p != null) {
			return;
		}
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		p = uc.readProperties();
		Arrays.sort(p, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
		session.setAttribute("properties_bean", p);
	}

}
