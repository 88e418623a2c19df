/*
 * Serves the user administration page. Each request that passes the role check loads or creates
 * the session's UserBean, optionally clears it, fills per-session caches of user IDs, roles and
 * property sets, and copies "userBean."-prefixed parameters onto it. The bean's action then picks
 * create/replace, delete or select, and each of these leaves a status code and message on the bean
 * in the session. After a create or delete the user-ID list is reloaded, the action is reset and
 * user.jsp is rendered.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Manages USERINFO users (create/replace, delete, select) for a "aldavio" login. The working
 * UserBean lives in the session under "userBean".
 */
public class UserServlet extends AbstractConfigServlet {

	public static final String CLASSNAME = "UserServlet";

	public static final String KEY_USBEAN = "userBean";

	private static final String FORWARD_URL = "user.jsp";

	/**
	 * Maximum column lengths for USERINFO. Filled on the first create/replace and shared by all
	 * sessions; populateUserInfoColLenMap fills it one request at a time.
	 */
	private static final HashMap<String, Integer> USERINFO_COL_LEN_MAP = new HashMap<String, Integer>();
	private static final String USER_INFO_TBL = "USERINFO";

	@Override
	public void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws Throwable {

		// bring the user to the login page if his session is not available
		if (!validateUser(request, "aldavio")) {
			try {

				LoginServlet.redirectToLogin(request, response);

			} catch (Throwable e) {
				Log.logException(5, e );
				LoginServlet.createErrorHTML(e, response.getWriter());
			}
			return;

		}

		UserBean userBean = getUserBean(request);

		// clearBean is read from request attributes, not parameters, so only code that forwards
		// here with that attribute set can clear the bean first.
		String clearBean = (String) request.getAttribute("clearBean");
		Log.notice("UserServlet", "processRequest", "clearBean = " + clearBean);
		if ("true".equals(clearBean)) {
			userBean.resetFields();
		}

		initialize(request);
		// Captured before mapRequest so that, when no known action arrives, the
		// basket-server-client flag is put back to its earlier value whatever the mapped
		// parameters held.
		boolean beforeFlippingPageValue = userBean.isBasketServerClient();
		mapRequest(request, userBean, "userBean.");
		String action = userBean.getAction();
		String selectedPage = getParameter(request, "selectedPage");
		Log.notice("UserServlet", "processRequest", "selectedPage = "
				+ selectedPage);
		Log.notice("UserServlet", "processRequest", "action = " + action);

		userBean.setViewMultipleUserLink(true);

		// selectedPage "0" turns the multiple-user link flag off; a delete below does the same.
		if (selectedPage != null && "0".equals(selectedPage)) {
			// other screen
			userBean.setViewMultipleUserLink(false);
		}

		if ("Create Replace User".equals(action)) {
			processCreateReplaceUser(request);
		} else if ("delete".equals(action)) {
			processDeleteUser(request);
			userBean.setViewMultipleUserLink(false);
		} else if ("select".equals(action)) {
			// Used for :
			// 1.Select user from userlist
			processDefaultAction(request);
		} else {
			userBean.setBasketServerClient(beforeFlippingPageValue);
		}

		// Fetched again because select and delete can store a different UserBean in the session
		// through processDefaultAction, so the earlier reference may be stale.
		userBean = getUserBean(request);
		if (userBean.getStatus() == UserBean.STATUS_DELETED
				|| userBean.getStatus() == UserBean.STATUS_CREATED) {
			reloadUserIDs(request);
		}

		// The action is cleared before rendering so it does not stay on the session bean into the
		// next request.
		userBean.setAction(UserBean.ACTION_NONE);

		request.getRequestDispatcher(FORWARD_URL).forward(request, response);

	}

	@SuppressWarnings("unchecked")
	private void processMultipleUsers(HttpServletRequest request) {

	}

	/**
	 * Fills per-session caches: the sorted user-ID array and the property-set list are read only
	 * when absent, while populateRoles runs on every call. Synchronized on the servlet instance,
	 * so these reads run one request at a time.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void initialize(HttpServletRequest request)
			throws Throwable {
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = getConfigUtil(request);
		String[] userIDs = (String[]) session.getAttribute("userIDArray");
		if (userIDs == null) {
			userIDs = configUtil.getUserIDs();
			Arrays.sort(userIDs, ConfigServlet.STRING_COMPARATOR);
			session.setAttribute("userIDArray", userIDs);
		}
		populateRoles(session);

		// only read in properties if they were not already read in before
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[]) session
				.getAttribute("properties_bean");
		if (p != null)
			return;

		p = configUtil.readProperties();
		Arrays.sort(p, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
		session.setAttribute("properties_bean", p);
	}

	/**
	 * Creates a new user or replaces an existing one
	 * 
	 * @param request
	 * @throws Throwable
	 */
	private void processCreateReplaceUser(HttpServletRequest request)
			throws Throwable {
		// Checks run in order and the first failure sets the status and message: SubID already
		// among the user IDs, LoginID already taken, missing fields, then column lengths. Only if
		// all pass is the user written, and createReplaceUser's true or false picks the created or
		// replaced status.
		UserBean userBean = getUserBean(request);
		ConfigUtil configUtil = getConfigUtil(request);
		// Loads the USERINFO column lengths that getValidLengthConstraint checks against; if an
		// earlier load failed, the map is empty and the load is tried again here.
		populateUserInfoColLenMap(request, configUtil);
		String validLengthError = "";		
		// Verify if userID already exists
		try {
			if (isSubIdExists(userBean.getSubID(), configUtil
					.getUserIDs())) {// Check if SubId already exists
				userBean.setStatus(3);
				userBean.setStatusString("SubID " + userBean.getSubID()
						+ " already exists.");
			} else if (isLoginIdExists(userBean.getLoginID(), configUtil
					.getLoginIDs())) {// Check if loginId already exists
				userBean.setStatus(3);
				userBean.setStatusString("LoginID " + userBean.getLoginID()
						+ " already exists.");
			} else if (userBean.isMissingField()) {// If any fields are missing
				userBean.setStatus(UserBean.STATUS_MISSING_FIELDS);
				userBean.setStatusString(userBean.toMissingFieldString());
			} else if ((validLengthError = userBean.getValidLengthConstraint(USERINFO_COL_LEN_MAP)).length() > 0) { // If not in Valid length
				userBean.setStatus(3);
				userBean.setStatusString(validLengthError);
			} 
			
			else {
				if (configUtil.createReplaceUser(userBean)) {
					userBean.setStatus(UserBean.STATUS_CREATED);
					userBean
							.setStatusString(userBean.getUserID()
									+ " is created successfully.");
				} else {
					userBean.setStatus(UserBean.STATUS_REPLACED);
					userBean
							.setStatusString(userBean.getUserID()
									+ " is replaced successfully.");
				}
			}
		} catch (SQLException e) {
			// A database error also clears the action, which the other outcomes leave for
			// processRequest to reset.
			userBean.setStatus(UserBean.STATUS_DB_ERROR);
			userBean.setStatusString("DBError " + e.getMessage());
			userBean.setAction(UserBean.ACTION_NONE);
		}

	}

	/**
	 * Exact, case-sensitive linear search; loginID must not be null.
	 */
	private boolean isLoginIdExists(String loginID, String[] loginIDs) {
		for (int i = 0; i < loginIDs.length; i++) {
			if (loginID.equals(loginIDs[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Identifies whether given user is exists in the list
	 * 
	 * @param userID
	 * @param existingArr
	 * @return
	 */
	private boolean isSubIdExists(String userID, String[] existingArr) {
		for (int i = 0; i < existingArr.length; i++) {
			if (userID.equals(existingArr[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Loads the selected user first when user_selection is given, deletes the session bean's user,
	 * then clears the bean. A blank user ID gives status 0 and an empty message instead of a
	 * deletion message.
	 */
	public void processDeleteUser(HttpServletRequest request) throws Throwable {
		processDefaultAction(request);
		ConfigUtil configUtil = getConfigUtil(request);
		UserBean userBean = getUserBean(request);
		String deletedUserID = userBean.getUserID();
		configUtil.deleteUser(userBean);
		userBean.resetFields();
		if (!deletedUserID.equals("")) {
			userBean.setStatus(UserBean.STATUS_DELETED);
			userBean.setStatusString(deletedUserID
					+ " is deleted successfully");
		} else {
			userBean.setStatus(0);
			userBean.setStatusString("");
		}
		request.getSession(false).setAttribute(KEY_USBEAN,
				userBean);
	}

	/**
	 * Without user_selection the session bean is left untouched. Otherwise the user is loaded
	 * fresh, both password fields are blanked, and the new bean replaces the one in the session.
	 */
	public void processDefaultAction(HttpServletRequest request)
			throws Throwable {
		String selection = getParameter(request, "user_selection");
		if (selection == null)
			return;
		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = getConfigUtil(request);
		UserBean userBean = configUtil.getUser(selection);
		userBean.setPassword("");
		userBean.setConfirmPassword("");
		session.setAttribute(KEY_USBEAN, userBean);

	}

	/**
	 * Creates and stores an empty UserBean on first use; a session must already exist, since
	 * getSession(false) does not create one.
	 */
	private UserBean getUserBean(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		UserBean u = (UserBean) session
				.getAttribute(KEY_USBEAN);
		if (u == null) {
			u = new UserBean();
			session.setAttribute(KEY_USBEAN, u);
		}
		return u;
	}

	/**
	 * This method is used to populate USERINFO Table Columns Max Length Fetched
	 * dynamically
	 * 
	 * @param request
	 */
	private static synchronized void populateUserInfoColLenMap(HttpServletRequest request, ConfigUtil configUtil) {
		// static synchronized locks on the class, so one request fills the shared map while others
		// wait, and once filled it is never reloaded. On SQLException the trace is printed and the
		// map stays empty, so the next call retries.
		try {
		if (USERINFO_COL_LEN_MAP.size() == 0) {
		 	 
				Map<String,Integer> map = configUtil.getTableColumnsSizeMap(USER_INFO_TBL);
					Iterator<String> it = map.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						USERINFO_COL_LEN_MAP.put(key,map.get(key));
					}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
