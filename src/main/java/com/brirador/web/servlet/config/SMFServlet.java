/*
 * Serves the admin page for a table of securities, keeping one shared bean in the HTTP session
 * that holds the database settings, the last loaded list and the status shown to the user. A
 * request passes a role check, gets the session bean ensured by initialize, has that bean's
 * action, status and show flags cleared, and is then dispatched on the "action" parameter to add,
 * delete, edit, login, search, paging or select-for-update handlers. When "selectedPage" is "1",
 * an export streams a CSV and returns at once, and a multipart upload is imported with its result
 * shown on the result page. Paging is passed to the JSP as the request attributes beginpage and
 * endpage, in windows of up to 100 rows over the list cached in the bean. Other outcomes end in a
 * forward to a JSP, the admin page by default.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;

import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * About Security Master Servlet: performs the add, delete, edit, view, import
 * and export operations on the security data table.
 */

public class SMFServlet extends AbstractConfigServlet {
	/**
	 * Formats a time as eight digits: two each for month, day, hour of day (00-23) and minute.
	 */
	protected static final DateFormat HOUR_MINUTE_FORMAT = new SimpleDateFormat("MMddHHmm");

	private final String CLASSNAME = this.getClass().getName();
	/**
	 * Holds the text returned by the most recent import; the same value is also put on the request
	 * as "importResult".
	 */
	private String importResult;
	public static String EDIT_URL = "editSymbol.jsp";
	public static String FORWARD_URL = "smf_admin.jsp";
	public static String NEW_URL = "newSymbol.jsp";
	public static String RESULT_URL = "result.jsp";
	public static String SMFLOGIN_URL = "login.jsp";
	/**
	 * Session attribute key for the shared bean that every handler below reads.
	 */
	public static String ATTR_SMFDBBEAN = "SMFDataObjectSpecialOpsBean";
	/**
	 * Session attribute key for the entry picked by the "update" action; edit later reads and
	 * changes that same object.
	 */
	public static String ATTR_SELECTED_TO_EDIT = "selectedDataBean";
	/**
	 * Used both as request parameter names for the current window and as request attribute names
	 * for the new one.
	 */
	public static String BEGIN_PAGE = "beginpage";
	public static String END_PAGE = "endpage";
	/**
	 * Window size used by the paging handlers; refreshSecurityList and the paging fallbacks use
	 * the literal 100, which matches it.
	 */
	public static int MAX_PER_PAGE = 100;

	/**
	 * Uses getSession(false), so a session must already exist. The bean is created only once per
	 * session, and its host, name and port are copied from the "login_bean" attribute, which must
	 * be present then. Setting the attribute again when the bean already exists changes nothing.
	 */
	public void initialize(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);
		if (sdosob == null) {
			sdosob = new SMFDataObjectSpecialOpsBean();
			LoginBean loginBean = (LoginBean) session.getAttribute("login_bean");
			sdosob.setDbHost(loginBean.getDbHost());
			sdosob.setDbName(loginBean.getDbName());
			sdosob.setDbPort(loginBean.getDbPort());
		}
		session.setAttribute(ATTR_SMFDBBEAN, sdosob);
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		// The user passes when they hold either of the two roles.
		if (!validateUser(request, "indigo") && !validateUser(request, "aldavio")) {
			try {
				LoginServlet.redirectToLogin(request, response);
			} catch (Throwable t) {
				Log.logException(5, t);
				LoginServlet.createErrorHTML(t, response.getWriter());
			}
			return;
		}

		// Stays null unless a branch picks a page; null means the default admin page.
		String forwardURL = null;
		HttpSession session = request.getSession(false);
		// Must run before the lookup below, which expects the bean to be in the session.
		initialize(request);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);
		// Clears the bean's show flags so each branch sets only the ones it needs, for example
		// setShowList(true) after a list is loaded.
		sdosob.resetShowValueAll();

		try {
			// Clears the action and status left by the previous request so stale messages are not
			// shown.
			sdosob.setAction(null);
			sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_NO_ACTION);
			String action = request.getParameter("action");
			Log.notice(CLASSNAME, "processRequest()", " user from " + request.getRemoteAddr() + " attempting action "
					+ action);
			
			// Export writes the body itself and must return before the forward at the end, because
			// the response is already written. With a closed connection it only sets the error and
			// falls through to the result page.
			if ("1".equals(getParameter(request, "selectedPage"))) {
				if ("export".equals(action)) {
					if (sdosob.isConnectionClosed()) {
						sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_DB_ERROR);
						sdosob.setStatusString("Please select a schema and log in again");
					} else {
						export(request, response);
						return;
					}
				}
				// Any multipart request on this page is treated as an import.
				if (FileUpload.isMultipartContent(request)) {
					Log.notice(CLASSNAME, "processRequest()", "user from " + request.getRemoteAddr()
							+ " attempting smf upload");
					if (sdosob.isConnectionClosed()) {
						sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_DB_ERROR);
						sdosob.setStatusString("Please select a schema and log in again");
					} else {
						processMultipartRequest(request);
					}
				}
				// Set for every request with selectedPage "1"; a later branch such as "login" or
				// "update" can still replace it.
				forwardURL = RESULT_URL;
			}

			// With an empty action no branch matches, so the default admin page is shown.
			if (action == null) {
				action = "";
			}
			if ("add".equals(action)) {
				add(request);
			}

			// With no checked items nothing is deleted, but the list is still reloaded.
			if ("delete".equals(action)) {
				String symbolsToBeDeleted[] = request.getParameterValues("delete_item");
				if (symbolsToBeDeleted != null)
					sdosob.deleteSelectedSecurityList(symbolsToBeDeleted);
				refreshSecurityList(request);
			}
			if ("deleteAll".equals(action)) {
				sdosob.deleteAllSecurityList();
				refreshSecurityList(request);
			}
			// edit catches its own SQLException and reports it through the status; on that error
			// the user stays on the edit form.
			if ("edit".equals(action)) {
				edit(request);
				if (sdosob.getStatus() == SMFDataObjectSpecialOpsBean.STATUS_DB_ERROR) {
					forwardURL = EDIT_URL;
				} else {
					refreshSecurityList(request);
				}
			}
			if ("login".equals(action)) {
				login(request);
				if (sdosob.getStatus() == SMFDataObjectSpecialOpsBean.STATUS_BAD_LOGIN) {
					forwardURL = SMFLOGIN_URL;
				} else {
					forwardURL = FORWARD_URL;
				}
			}
			if ("new".equals(action)) {
				forwardURL = NEW_URL;
			}
			// Only the schema name is stored here; the login page then asks for the credentials
			// that login() uses.
			if ("select schema".equals(action)) {
				sdosob.setSchemaName(getParameter(request, "schema"));
				forwardURL = SMFLOGIN_URL;
			}

			if ("searchSMF".equals(action)) {
				refreshSecurityListBaseOnSearch(request, request.getParameter("SearchSymbol"));
			}
			if ("viewAll".equals(action)) {
				refreshSecurityList(request);
			}
			// Paging works on the list already cached in the bean by the last view or search,
			// without querying again.
			if ("viewOldBackward".equals(action)) {
				backwardViewRange(request, getParameter(request, BEGIN_PAGE), getParameter(request, END_PAGE), sdosob
						.getAllSecuritiesList().size());
				sdosob.setShowList(true);
			}
			if ("viewOldForward".equals(action)) {
				forwardViewRange(request, getParameter(request, BEGIN_PAGE), getParameter(request, END_PAGE), sdosob
						.getAllSecuritiesList().size());
				sdosob.setShowList(true);
			}
			if ("update".equals(action)) {
				sdosob.setShowEdit(true);
				// Looks the symbol up in the cached list and stores the result in the session for
				// a later "edit" action.
				SMFDataBean sdb = sdosob.searchInArrayListWithSymbolName(getParameter(request, "symbol"));
				request.getSession(false).setAttribute(ATTR_SELECTED_TO_EDIT, sdb);
				forwardURL = EDIT_URL;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_DB_ERROR);
			sdosob.setStatusString("Please select a schema and log in again");
		}

		if (forwardURL == null) {
			request.getRequestDispatcher(FORWARD_URL).forward(request, response);
		} else {
			request.getRequestDispatcher(forwardURL).forward(request, response);
		}

	}

	/**
	 * Parses the numeric fields with Integer.parseInt only when they are present; a value such as
	 * "1.5" throws NumberFormatException, which is not caught here. Text fields are set even when
	 * absent, so they become null. The symbol is never touched, so an edit keeps its key.
	 */
	private SMFDataBean assignValues(HttpServletRequest request, SMFDataObjectSpecialOpsBean sdosob, SMFDataBean sdb) {

		Enumeration allAttributeNames = request.getParameterNames();
		String[] customColumns = extractCustomColumnNames(allAttributeNames);

		sdb.setCusip(request.getParameter("cusip"));
		sdb.setRic(request.getParameter("ric"));
		sdb.setExchange(request.getParameter("exchange"));
		sdb.setTicker(request.getParameter("ticker"));
		if (request.getParameter("securitytype") != null) {
			sdb.setSecurityType(Integer.parseInt(request.getParameter("securitytype")));
		}
		sdb.setSector(request.getParameter("sector"));
		sdb.setIndustry(request.getParameter("industry"));
		if (request.getParameter("multiplier") != null)
			sdb.setMultiplier(Integer.parseInt(request.getParameter("multiplier")));
		if (request.getParameter("exchangerate") != null)
			sdb.setExchangeRate(Integer.parseInt(request.getParameter("exchangerate")));
		sdb.setCurrency(request.getParameter("currency"));
		if (request.getParameter("ticksize") != null)
			sdb.setTickSize(Integer.parseInt(request.getParameter("ticksize")));
		if (request.getParameter("pricemultiplier") != null)
			sdb.setPriceMultiplier(Integer.parseInt(request.getParameter("pricemultiplier")));
		if (request.getParameter("lotsize") != null) {
			sdb.setLotSize(Integer.parseInt(request.getParameter("lotsize")));
		}
		sdb.setDisplayName(request.getParameter("displayname"));

		// Updates the bean's own map in place: on an edit, custom keys not sent in this request
		// keep their old values.
		HashMap map = sdb.getCustomColumns();
		// put the custom columns back in the hash and process all non standard
		// params
		for (int i = 0; i < customColumns.length; i++) {
			// take all the cckey:attr keys and retrieve then put the attribute
			// and value back in the hash
			map.put(customColumns[i], request.getParameter("cckey:" + customColumns[i]));
		}

		return sdb;
	}

	/**
	 * getSession() creates a session if none exists, unlike the other handlers.
	 */
	public void add(HttpServletRequest request) {
		HttpSession session = request.getSession();
		SMFDataBean sdb = new SMFDataBean();
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);

		sdb.setSymbol(request.getParameter("symbol"));
		// A map must be in place before assignValues, which puts the custom columns into it.
		sdb.setCustomColumns(new HashMap());
		sdb = assignValues(request, sdosob, sdb);

		// An insert failure only sets the status; processRequest goes on and forwards to the
		// default page.
		try {
			sdosob.insertSingleSecurity(sdb);
		} catch (SQLException e) {
			e.printStackTrace();
			sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_DB_ERROR);
			sdosob.setStatusString("Insert Error. Make sure the data is entered according to the database rule.");
		}

	}

	/**
	 * Relies on an earlier "update" action having stored the selected entry; that session object
	 * is changed in place before it is written back.
	 */
	public void edit(HttpServletRequest request) {
		HttpSession session = request.getSession();
		SMFDataBean sdb = (SMFDataBean) session.getAttribute(ATTR_SELECTED_TO_EDIT);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);

		assignValues(request, sdosob, sdb);

		try {
			sdosob.editSingleSecurity(sdb);
		} catch (SQLException e) {
			e.printStackTrace();
			sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_DB_ERROR);
			sdosob.setStatusString("Update Error. Make sure the data is entered according to the database rule.");
		}
	}

	/**
	 * Returns the text after the first "cckey:" in each parameter name. For example,
	 * "cckey:region" gives "region", whose value assignValues then reads from "cckey:region". The
	 * offset 6 is the length of "cckey:".
	 */
	private String[] extractCustomColumnNames(Enumeration allAttributeNames) {

		ArrayList list = new ArrayList();

		while (allAttributeNames.hasMoreElements()) {
			String testCandidate = (String) allAttributeNames.nextElement();
			if (testCandidate.contains("cckey:")) {
				int i = testCandidate.indexOf("cckey:");
				list.add(testCandidate.substring(i + 6));
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	private void export(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		HttpSession session = request.getSession(false);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);
		// Loads the whole table, ordered by symbol, as CSV bytes.
		byte[] data = sdosob.getCSVSQLResult("SELECT * FROM SMFTABLE ORDER BY SYMBOL", "SMFTABLE");

		response.setContentType("application-stream/app");

		// Set expire time and caching headers
		response.setHeader("Expires", "0");
		// These headers, together with Expires 0, tell the browser and proxies not to reuse a
		// cached copy of the export.
		response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Pragma", "public");

		response.setHeader("Content-Disposition", "attachment; filename=smf.csv;");
		// The length comes from the byte array, so the download size is known before any bytes are
		// sent.
		response.setContentLength(data.length);
		ServletOutputStream out = response.getOutputStream();
		out.write(data);

		out.flush();
	}

	/**
	 * Reads every part of the upload; if several file parts are sent, the last one's stream is
	 * used. If there is none, null is passed on to importSMF.
	 */
	private void processMultipartRequest(HttpServletRequest request) throws Throwable {
		DiskFileUpload upload = new DiskFileUpload();
		List items = upload.parseRequest(request);
		Iterator itr = items.iterator();

		byte[] fileData = null;
		InputStream inputStream = null;
		while (itr.hasNext()) {
			FileItem item = (FileItem) itr.next();
			if (!item.isFormField()) {
				inputStream = item.getInputStream();
			}
		}
		HttpSession session = request.getSession(false);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);
		importResult = sdosob.importSMF(inputStream);
		// result.jsp shows this attribute.
		request.setAttribute("importResult", importResult);
	}

	/**
	 * The user name replaces any schema chosen by "select schema". On success the status message
	 * is cleared; on failure processRequest sends the user back to the login page.
	 */
	private void login(HttpServletRequest request) {
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) request.getSession(false).getAttribute(
				ATTR_SMFDBBEAN);
		sdosob.setSchemaName(getParameter(request, "db_user_name"));
		sdosob.setSchemaPassword(getParameter(request, "db_password"));
		try {
			sdosob.getNewConnection();
			sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_GOOD_LOGIN);
			sdosob.setStatusString(null);
		} catch (SQLException e) {
			sdosob.setStatus(SMFDataObjectSpecialOpsBean.STATUS_BAD_LOGIN);
			sdosob.setStatusString("Invalid User Name and Password");
			e.printStackTrace();
		}
	}

	/**
	 * Moves the window back by 100 rows. For example, begin 200 with 250 rows gives 100..200, and
	 * begin 50 gives -50..50, clamped to 0..50. endpage is parsed only to check that it is a
	 * number, then replaced. Any non-numeric input resets the window to 0..100.
	 */
	private void backwardViewRange(HttpServletRequest request, String beginpage, String endpage, int listSize) {
		try {
			int beginPage = Integer.parseInt(beginpage);
			int endPage = Integer.parseInt(endpage);
			beginPage -= MAX_PER_PAGE;
			endPage = beginPage + MAX_PER_PAGE;
			if (beginPage < 0) {
				beginPage = 0;
			}
			if (endPage > listSize) {
				endPage = listSize;
			}
			setViewRange(request, Integer.toString(beginPage), Integer.toString(endPage));
		} catch (NumberFormatException e) {
			setViewRange(request, "0", "100");
		}

	}

	/**
	 * Moves the window forward by 100 rows. For example, begin 100 with 250 rows gives 200..300,
	 * and the end is clamped to 250. Input that does not parse resets the window to 0..100.
	 */
	private void forwardViewRange(HttpServletRequest request, String beginpage, String endpage, int listSize) {
		try {

			int beginPage = Integer.parseInt(beginpage);
			int endPage = Integer.parseInt(endpage);
			beginPage += MAX_PER_PAGE;
			endPage = MAX_PER_PAGE + beginPage;

			if (beginPage < 0) {
				beginPage = 0;
			}
			if (endPage > listSize) {
				endPage = listSize;
			}
			setViewRange(request, Integer.toString(beginPage), Integer.toString(endPage));
		} catch (NumberFormatException e) {
			setViewRange(request, "0", "100");
		}

	}

	/**
	 * The bounds go to the JSP as strings on the request, not in the session, so each response
	 * carries its own window.
	 */
	private void setViewRange(HttpServletRequest request, String beginpage, String endpage) {
		request.setAttribute(BEGIN_PAGE, beginpage);
		request.setAttribute(END_PAGE, endpage);
	}

	/**
	 * Replaces the cached list with the matches. The window covers all of them without the 100-row
	 * cap, so 340 matches give 0..340.
	 */
	public void refreshSecurityListBaseOnSearch(HttpServletRequest request, String ssymbol) throws SQLException {
		HttpSession session = request.getSession(false);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);

		sdosob.setAllSecuritiesList(sdosob.queryPartialSecurityListWithSimilarSymbol(ssymbol));
		setViewRange(request, "0", Integer.toString(sdosob.getAllSecuritiesList().size()));
		sdosob.setShowList(true);

	}

	/**
	 * Queries the full list again.
	 */
	public void refreshSecurityList(HttpServletRequest request) throws SQLException {
		HttpSession session = request.getSession(false);
		SMFDataObjectSpecialOpsBean sdosob = (SMFDataObjectSpecialOpsBean) session.getAttribute(ATTR_SMFDBBEAN);
		sdosob.setAllSecuritiesList(sdosob.queryAllSecurityList());

		// if the securities list is longer than MAX_PER_PAGE constant
		// deal with the boundaries
		String endValue = "0";
		// For example, 42 rows give the window 0..42, and 100 or more give 0..100.
		if (sdosob.getAllSecuritiesList().size() >= 100) {
			endValue = "100";
		} else {
			endValue = Integer.toString(sdosob.getAllSecuritiesList().size());
		}
		setViewRange(request, "0", endValue);
		sdosob.setShowList(true);

	}

}
