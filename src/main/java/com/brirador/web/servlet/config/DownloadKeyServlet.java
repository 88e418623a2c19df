/*
 * Serves a page for downloading one user's license key file and handles that page's form posts.
 * Every request first runs initialize, which builds a LicenseUtil from the database settings in
 * the session's config_util and stores it in the session with the sorted user IDs. processRequest
 * then reads the action parameter and returns a status code. doPost turns that code into one of
 * four outcomes: a redirect to login, a redirect to the menu, a key download already written, or
 * an HTML page with the user picker and any error. Any Throwable along the way is rendered as an
 * error page.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.servlet.HTMLUtil;
import com.aldavio.security.LicenseUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 ** Controller servlet for downloading license key files.
 **/
public class DownloadKeyServlet
extends HttpServlet {
	
	// ACTION CONSTANTS...
	public static final int STATUS_LOGOUT				= 0;
	public static final int STATUS_MENU					= 1;
	public static final int STATUS_NO_ACTION		= 2;
	/**
	 * Means the key bytes were already written to the output stream, so doPost adds nothing more.
	 */
	public static final int STATUS_FILE_DOWNLOADED	= 3;
	public static final int STATUS_BAD_DOWNLOAD 	= 4;
	
	/**
	 * GET is handled exactly like POST, so the action and user_id can also arrive in a query
	 * string.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		doPost(request, response);
	}		
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		PrintWriter out = null;
		try {
			// Runs before the action on every request because download and the page read
			// license_util and userids from the session; a missing config_util makes it throw,
			// which ends in the error page.
			initialize(request, request.getSession());
			int status = processRequest(request, response);
			switch (status) {
			case STATUS_LOGOUT:
				LoginServlet.redirectToLogin(request, response);
				return;
			case STATUS_MENU:
				ContentDeliveryServlet.redirectToMenu(request, response);
				return;
			case STATUS_FILE_DOWNLOADED:
				return;
			// STATUS_NO_ACTION and STATUS_BAD_DOWNLOAD both land here and redraw the form.
			default:
				response.setContentType("text/html");
				response.setHeader("Expires", "0");
				response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
				response.setHeader("Pragma", "public");
				out = response.getWriter();
				createDownloadKeyHTML(status, request, out);
			}
		} catch (Throwable t) {
			// The writer is still null when the failure came before the page started, so one is
			// opened just to print the error.
			if (out == null) {
				response.setContentType("text/html");
				out = response.getWriter();
			}
			LoginServlet.createErrorHTML(t, out);
		}
		out.close();
	}	
	
	private void initialize(
		HttpServletRequest request,
		HttpSession session) throws Throwable{
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		String dbURL 	= uc.getUserDB();
		String dbUser = uc.getUserDBUsr();
		String dbPswd = uc.getUserDBPwd();
		
		LicenseUtil lu = LicenseUtil.getInstance(dbURL, dbUser, dbPswd);
		String userIDs[] = uc.getUserIDs();
		Arrays.sort(userIDs, ConfigServlet.STRING_COMPARATOR);
		session.setAttribute("userids", userIDs);
		session.setAttribute("license_util", lu);
	}
	
	/**
	 * A missing or unrecognised action yields STATUS_NO_ACTION, which shows the form.
	 */
	private int processRequest(HttpServletRequest request, HttpServletResponse response)
	throws Throwable {
		String action 	= ContentDeliveryServlet.getParameter(request, "action");
		if (action == null) {
			return STATUS_NO_ACTION;
		} 
		if ("download".equals(action)) {
			return download(request, response);
		} else if ("logout".equals(action)) {
			return logout(request);
		} else {
			return STATUS_NO_ACTION;
		}
	}

	private int download(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String userID = (String)request.getParameter("user_id");
		// A missing or blank user_id writes nothing and returns STATUS_BAD_DOWNLOAD, shown as an
		// error above the picker.
		if (userID != null && userID.trim().length() != 0) {
			HttpSession session = request.getSession(false);
			LicenseUtil lu = (LicenseUtil)session.getAttribute("license_util");
			byte[] data = lu.downloadToByteArray(userID);			
			
			response.setContentType("application-stream/app");
			response.setHeader("Expires","0"); 
			response.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma","public"); 
			// The file name is fixed, whichever user the key belongs to.
			response.setHeader("Content-Disposition","attachment; filename=" + "virtuosity.key" + ";" );
			// The length is set from the byte count before any bytes are written.
			response.setContentLength(data.length);
			ServletOutputStream _out = response.getOutputStream();
			_out.write(data);
			return STATUS_FILE_DOWNLOADED;
		} else {			
			return STATUS_BAD_DOWNLOAD;
		}				
	}
	
	/**
	 * Both buttons of the last form on the page post action=logout; a non-blank menu parameter
	 * sends the user to the menu, otherwise to login.
	 */
	private int logout(HttpServletRequest request) {
		String menuStr = request.getParameter("menu");
		if (menuStr != null && menuStr.trim().length() != 0) {
			return STATUS_MENU;
		} else {
			return STATUS_LOGOUT;		
		}		
	}
	
	private void createDownloadKeyHTML(int status, HttpServletRequest request, PrintWriter out) {
		try {			
			HttpSession session = request.getSession(false);	
			String userids[] = (String[])(String[])session.getAttribute("userids");
			String selectedUserID = (String)session.getAttribute("selected_userid");	
			// With no selected_userid in the session, the first sorted user ID is preselected.
			if(selectedUserID == null) {
				selectedUserID = userids[0];
			}

			HTMLUtil.openHTML(out);
			
			switch (status) {
			case STATUS_FILE_DOWNLOADED:
				HTMLUtil.createMessage("Key file downloaded successfully for user '" + selectedUserID + "'.", out);
				break;
			default:				
				HTMLUtil.openForm("POST", "/aldavio/config/download_key", out);
				HTMLUtil.createHidden("action", "download", out);
				HTMLUtil.openTable(out);
				switch (status) {
				case STATUS_BAD_DOWNLOAD:
					HTMLUtil.createError("Error downloading file.", out);
					break;
				}
				HTMLUtil.createComboBox(userids, userids, "User ID", "user_id", selectedUserID, out);
				HTMLUtil.closeTable(out);				
				HTMLUtil.createSubmit("download", "download", out);
				HTMLUtil.closeForm(out);	
			}
			HTMLUtil.hr(out);
			HTMLUtil.openForm("POST", "/aldavio/config/download_key", out);	
			HTMLUtil.createHidden("action", "logout", out);
			HTMLUtil.createSubmit("menu", "menu", out);
			HTMLUtil.createSubmit("logout", "logout", out);
			HTMLUtil.closeForm(out);
		} catch (Throwable t) {
			LoginServlet.createErrorHTML(t, out);
		} finally {
			// closeHTML runs in finally, so the page is closed even when an error was printed
			// inside it.
			HTMLUtil.closeHTML(out);			
		}	
	}
	
}
