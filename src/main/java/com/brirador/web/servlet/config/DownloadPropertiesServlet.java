/*
 * Lists the stored properties entries and lets a permitted user download one as a .properties file
 * or delete it. processRequest admits only the aldavio or indigo users. It loads the entries into
 * the session once, sorted by description. When selectedPage is 1, it then acts on the action
 * parameter. A download writes the file straight to the response and ends the request. A delete
 * stores a result message in the session, reloads the list and forwards to the result page, as any
 * other action on that page does too. Without selectedPage 1, the request forwards to the list
 * page.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.properties.ConfigUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Controller servlet for downloading and deleting properties entries.
 **/
public class DownloadPropertiesServlet
	extends AbstractConfigServlet
{
	public static final String FORWARD_URL = "downloadProperties.jsp";

	public static final String RESULT_URL = "result.jsp";

	/**
	 * Orders entries by description, ignoring case; entries whose description is null sort first,
	 * and two null descriptions compare equal.
	 */
	public static final Comparator DESCRIPTION_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			if (o1 == null && o2 == null) { return 0; }
			ConfigUtil.PropertiesBean p1 = (ConfigUtil.PropertiesBean)o1;
			ConfigUtil.PropertiesBean p2 = (ConfigUtil.PropertiesBean)o2;
			if (p1.getDescription() == null && p2.getDescription() == null) { return 0; }
			if (p1 == null || p1.getDescription() == null) { return -1; }
			if (p2 == null || p2.getDescription() == null) { return 1; }
			
			String s1 = p1.getDescription().toLowerCase();
			String s2 = p2.getDescription().toLowerCase();
			return s1.compareTo(s2);
		}

		public boolean equals(Object obj) { return false; }
	};

	// Actions...
	public static final int STATUS_LOGOUT = 0;

	public static final int STATUS_MENU = 1;

	public static final int STATUS_NO_ACTION = 2;

	public static final int STATUS_FILE_DOWNLOADED = 3;

	public static final int STATUS_BAD_DOWNLOAD = 4;

	public static final int STATUS_FILE_DELETED = 5;
	
	public static final int STATUS_BAD_DELETE = 6;

	public DownloadPropertiesServlet() {
		// Do nothing...
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws Throwable
	{
		request.getSession(false);

		// Either the "aldavio" or the "indigo" user may proceed. Anyone else is redirected to
		// login and nothing more is done.
		if (!LoginServlet.validateUser(request, "aldavio") && !LoginServlet.validateUser(request, "indigo")) {
			LoginServlet.redirectToLogin(request, response);
			return;
		}

		// Initialize the session (eg. first time)...		
		initializeSession(request.getSession());
		
		String forwardURL = null;
		String selectTab = getParameter(request, "selectedPage");
		if("1".equals(selectTab)) {
			String action = ContentDeliveryServlet.getParameter(request, "action");
			if(action == null) {
				action = "";
			}
			if("download".equals(action)) {
				download(request, response);
				return; // render file, nothing else.
			} else if("delete".equals(action)) {
				// The status that delete returns is not used here; its outcome is left only in the
				// deletemessage session attribute.
				delete(request, response);
				// Rereads and resorts the list so the session copy no longer holds a deleted
				// entry.
				refreshList(request);
			}
			forwardURL = RESULT_URL; // Show download/delete result.
		} else {
			forwardURL = FORWARD_URL; // first loading...
		}

		// Forward the request...
		request.getRequestDispatcher(forwardURL).forward(request, response);
	}

	/**
	 * Reads the entries only when the session has none cached; later requests reuse that array
	 * until refreshList replaces it. The lock is on the servlet instance, so sessions load one at
	 * a time.
	 */
	private synchronized void initializeSession(HttpSession session) throws Throwable {
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		if (p != null) {
			return;
		}
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		p = uc.readProperties();
		Arrays.sort(p, DESCRIPTION_COMPARATOR);
		session.setAttribute("properties_bean", p);
	}

	private synchronized void refreshList(HttpServletRequest request) throws Throwable{
		HttpSession session = request.getSession(false);
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		ConfigUtil.PropertiesBean[] p = uc.readProperties();
		Arrays.sort(p, DESCRIPTION_COMPARATOR);
		session.setAttribute("properties_bean", p);
	}

	private int delete(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		HttpSession session = request.getSession(false);
		// selected_index carries a config ID, not an array position; a missing or non-numeric
		// value throws NumberFormatException.
		int configID = Integer.parseInt(request.getParameter("selected_index"));
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		ConfigUtil.PropertiesBean currentP = null;
		// The loop does not break, so if IDs repeat, the last match is used.
		for (int i=0; i<p.length; i++) {
			if (p[i].getConfigID() == configID) {
				currentP = p[i];
			}
		}
		if (currentP == null) {
			return STATUS_NO_ACTION;
		} else {
			// deleteProperties returns the user IDs still assigned to the entry; an empty array is
			// taken as a successful delete.
			String[] userIDs = uc.deleteProperties( currentP );
			Arrays.sort(userIDs, ConfigServlet.STRING_COMPARATOR);
			if( userIDs.length > 0 ) {
				// There are assigned users. Cannot delete.
				StringBuffer sb = new StringBuffer("<p class='messageError'> Cannot delete. User");
				// E.g. IDs a, b, c give "Users a, b and c are assigned to it...", and a alone
				// gives "User a is assigned to it..."; IDs are HTML-escaped because the message is
				// stored as markup.
				if( userIDs.length > 1 ) {
					sb.append("s");
					
					String sep = " ";
					for( int i = 0; i < userIDs.length-1; i++ ) {
						sb.append(sep).append(escapeHtml(userIDs[i]));
						sep = ", ";
					}
					sb.append(" and ").append(escapeHtml(userIDs[userIDs.length-1])).append(" are ");
					
				} else {
					sb.append(" ").append(escapeHtml(userIDs[0])).append(" is ");
				}
				sb.append("assigned to it. Remove user associations first.</p>");
				
				session.setAttribute("deletemessage", sb.toString() );
				return STATUS_BAD_DELETE;
			}
			
			session.setAttribute("deletemessage", "<p class='messageStatus'>"+escapeHtml(currentP.getDescription())+" deleted</p>");
			
			return STATUS_FILE_DELETED;
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. "a<b" becomes "a&lt;b". Null
	 * in gives null out.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a key or value so that java.util.Properties reads it back as it is: backslashes and
	 * line breaks, and in a key also spaces, '=', ':', '#' and '!'; a value's leading space too.
	 * E.g. key "my key" gives "my\ key" and value "C:\logs" gives "C:\\logs".
	 */
	private static String escapeProperty(String s, boolean isKey) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\f': sb.append("\\f"); break;
			// Properties skips whitespace before a value, so only a value's first space needs a
			// backslash, while in a key every space would end the key.
			case ' ': sb.append(isKey || i == 0 ? "\\ " : " "); break;
			// Inside a value these characters are read literally, since the key's separator is
			// already consumed and comment marks count only at line start.
			case '=': case ':': case '#': case '!': sb.append(isKey ? "\\" : "").append(c); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private int download(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		HttpSession session = request.getSession(false);
		// Looks up the entry by config ID as delete does; an unknown ID writes nothing and returns
		// STATUS_NO_ACTION.
		int configID = Integer.parseInt(request.getParameter("selected_index"));
		ConfigUtil uc = (ConfigUtil)session.getAttribute("config_util");
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		String[] descriptions = (String[])session.getAttribute("properties_bean_desc");
		ConfigUtil.PropertiesBean currentP = null;
		for (int i=0; i<p.length; i++) {
			if (p[i].getConfigID() == configID) {
				currentP = p[i];
			}
		}
		if (currentP == null) {
			return STATUS_NO_ACTION;
		} else {
			Properties props = currentP.getProperties();
			Set keyValues = props.keySet();
			// Keys are sorted so the file lists them alphabetically, using the same comparator as
			// the user IDs.
			String[] keys = (String[])keyValues.toArray( new String[keyValues.size()] );
			Arrays.sort( keys, ConfigServlet.STRING_COMPARATOR );
			String desc = currentP.getDescription();
			// E.g. description "Prod" becomes "Prod (App)" and a blank description becomes "App
			// (7)", where App is the APPLICATION_MAP name for the entry's application and 7 is its
			// config ID.
			if( desc == null || desc.trim().length() <= 0 ) {
				desc = ((String)ConfigUtil.APPLICATION_MAP.get(currentP.getApplication())) + " (" + currentP.getConfigID() + ")";
			} else {
				desc = desc + " (" + ((String)ConfigUtil.APPLICATION_MAP.get(currentP.getApplication())) + ")";
			}
						
			final String EOL = "\r\n";
			StringBuffer buffer = new StringBuffer();
			buffer.append("# ").append(desc).append(EOL);
			buffer.append(EOL);
			//write key-value pairs, sorted in alphabetical order
			for (int i=0; i<keys.length; i++) {
				//write a single key=value pair per line followed by CRLF
				buffer.append(escapeProperty(keys[i], true)).append("=").append(escapeProperty(props.getProperty(keys[i], ""), false)).append(EOL);
			}
			String fileName = currentP.getDescription()+".properties";
			// Properties.load(InputStream) reads ISO-8859-1, so the text is encoded that way;
			// characters outside that set become '?'.
			byte[] data = buffer.toString().getBytes("ISO-8859-1");
			response.setContentType("application-stream/app");
			response.setHeader("Expires","0"); 
			response.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma","public"); 
			// Backslashes and double quotes in the name are escaped so the quoted filename stays
			// intact.
			response.setHeader("Content-Disposition","attachment; filename=\"" + fileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\";" );
			response.setContentLength(data.length);
			ServletOutputStream _out = response.getOutputStream();
			_out.write(data);
			return STATUS_FILE_DOWNLOADED;
		}
	}

}
