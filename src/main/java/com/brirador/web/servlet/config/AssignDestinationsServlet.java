package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is responsible for assigning destinations to users.
 * 
 *  
 */
public class AssignDestinationsServlet extends AbstractConfigServlet {

	public static final int STATUS_LOGOUT = 0;
	public static final int STATUS_MENU = 1;
	public static final int STATUS_NO_ACTION = 2;
	public static final int STATUS_ADDED_DESTINATION = 3;
	public static final int STATUS_REMOVED_DESTINATION = 4;

	public static final String ATTR_DESTINATION_BEAN = "AssignDestinationsBean";

	public static final String CLASSNAME = "AssignDestinationsServlet";
	public static final String FORWARD_URL = "assignDestinations.jsp";
	public static final String RESULT_URL = "result.jsp";

	// ----------------------------------------------------------------------
	/**
	 * Initializes the user ID array and destinations array if they have not
	 * been initialized already for this session.
	 * 
	 * @param request
	 *            the current http request.
	 * @throws Throwable
	 */
	private void initSession(HttpServletRequest request) throws Throwable {
		HttpSession session = request.getSession(false);

		ConfigUtil configUtil = (ConfigUtil) session
				.getAttribute(ATTR_CONFIGUTIL);
		AssignDestinationsBean bean = (AssignDestinationsBean) session
				.getAttribute(ATTR_DESTINATION_BEAN);

		String userList[] = (String[]) session
				.getAttribute(KEY_USER_ID_ARRAYS);
		if (userList == null) {
			userList = configUtil.getUserIDs();
			Arrays.sort(userList, ConfigServlet.STRING_COMPARATOR);
			session.setAttribute(KEY_USER_ID_ARRAYS, userList);
		}
		if (bean == null) {
			// bean is null, initialize
			bean = new AssignDestinationsBean();
			bean.setUserIDs(userList);
			Arrays.sort(bean.getUserIDs(), ConfigServlet.STRING_COMPARATOR);
			bean.setDestinations(configUtil.getRemoteDestinations());
			Arrays.sort(bean.getDestinations(),
					ConfigServlet.STRING_COMPARATOR);
			session.setAttribute(ATTR_DESTINATION_BEAN, bean);
		} else {
			// bean is not null, set user IDs
			bean.setUserIDs(userList);
		}
	}

	// ----------------------------------------------------------------------
	/** Processes a request from the servlet engine. */
	public void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		// Only the aldavio user may use this page.
		if (!validateUser(request, USER_ALDAVIO)) {
			try {
				LoginServlet.redirectToLogin(request, response);
			} catch (Throwable t) {
				Log.logException(5, t);
				LoginServlet.createErrorHTML(t, response.getWriter());
			}
			return;
		}

		initSession(request);

		// Extract the parameters from this request.
		String selectedPage = getParameter(request, "selectedpage");
		String action = getParameter(request, "action");
		if (action == null)
			action = "";

		if ("select_user".equalsIgnoreCase(action)) {
			selectUser(request);
		} else if ("remove".equalsIgnoreCase(action)) {
			remove(request);
		} else if ("add".equalsIgnoreCase(action)) {
			add(request);
		}

		if ("1".equals(selectedPage)) {
			request.getRequestDispatcher(RESULT_URL).forward(request, response);
		} else {
			request.getRequestDispatcher(FORWARD_URL).forward(request, response);
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * Gets the add destination parameter from the request, and associates it
	 * with the selected user ID by calling assignDestination on the configUtil.
	 * 
	 * @param request
	 *            the current http request.
	 * @throws Throwable
	 */
	private void add(HttpServletRequest request) throws Throwable {
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = (ConfigUtil) session
				.getAttribute(ATTR_CONFIGUTIL);

		// Extract parameters from the request.
		AssignDestinationsBean bean = (AssignDestinationsBean) session
				.getAttribute(ATTR_DESTINATION_BEAN);
		String addedDestination = request.getParameter("add");

		// Assign destination to user.
		configUtil.assignDestination(bean.getUserID(), addedDestination);
		bean.setAddedRemoved(addedDestination);

		// Re-display all destinations.
		refreshDisplayedDestinations(request, bean);
	}

	// ----------------------------------------------------------------------
	/**
	 * Gets the remove parameter from the request, and removes the association
	 * between the selected user ID and the remove destination by calling
	 * unassignDestination on the configUtil.
	 * 
	 * @param request
	 *            the current http request.
	 * @throws Throwable
	 */
	private void remove(HttpServletRequest request) throws Throwable {
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = (ConfigUtil) session
				.getAttribute(ATTR_CONFIGUTIL);

		// Extract parameters from the request.
		AssignDestinationsBean bean = (AssignDestinationsBean) session
				.getAttribute(ATTR_DESTINATION_BEAN);
		String removedDestination = request.getParameter("remove");

		// Unassign the destination from the user.
		configUtil.unassignDestination(bean.getUserID(), removedDestination);
		bean.setAddedRemoved(removedDestination);

		// Re-display all destinations.
		refreshDisplayedDestinations(request, bean);
	}

	// ----------------------------------------------------------------------
	/**
	 * Gets the destinations associated with the selected user ID from the
	 * configUtil and displays them.
	 * 
	 * @param request
	 *            the current http request.
	 * @throws Throwable
	 */
	private void selectUser(HttpServletRequest request) throws Throwable {
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = (ConfigUtil) session
				.getAttribute(ATTR_CONFIGUTIL);

		// Extract parameters from the request.
		AssignDestinationsBean bean = (AssignDestinationsBean) session
				.getAttribute(ATTR_DESTINATION_BEAN);
		String userID = request.getParameter("select_user");
		bean.setUserID(userID);
		bean.setAddedRemoved(null);
		bean.setShowDestinations(true);

		// Re-display all destinations.
		refreshDisplayedDestinations(request, bean);
	}

	// ----------------------------------------------------------------------
	/**
	 * Re-displays the available and selected destinations based on the
	 * currently selected user ID.
	 * 
	 * @param request
	 *            the current http request.
	 * @param bean
	 *            the currently selected AssignDestinationsBean.
	 * @throws Throwable
	 */
	private void refreshDisplayedDestinations(HttpServletRequest request,
			AssignDestinationsBean bean) throws Throwable {
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = (ConfigUtil) session
				.getAttribute(ATTR_CONFIGUTIL);

		// Display assigned destinations.
		String assigned[] = configUtil.getRemoteDestinations(bean.getUserID());
		Arrays.sort(assigned, ConfigServlet.STRING_COMPARATOR);
		bean.setAssignedDestinations(assigned);

		// Display unassigned destinations.
		Set assignedSet = new HashSet(Arrays.asList(assigned));
		Set destSet = new HashSet(Arrays.asList(bean.getDestinations()));
		destSet.removeAll(assignedSet);
		bean.setUnassignedDestinations((String[]) destSet
				.toArray(new String[destSet.size()]));
		Arrays.sort(bean.getUnassignedDestinations(),
				ConfigServlet.STRING_COMPARATOR);

		session.setAttribute(ATTR_DESTINATION_BEAN, bean);
	}
}
