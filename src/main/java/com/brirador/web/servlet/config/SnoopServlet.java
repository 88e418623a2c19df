/*
 * Renders an HTML diagnostic page that reports the servlet's context and init parameters, the
 * request line, headers, cookies, parameters and the application, session and request attributes.
 * service writes a page header and then one section per category. Each category getter returns a
 * Vector of rows, where each row is a Vector of cells, usually a name and a value. makeTableEntry
 * turns those rows into a titled table section that can be collapsed. The expanded or collapsed
 * state of each section is kept per session in a Hashtable stored under "state", keyed by section
 * title.
 */
package com.brirador.web.servlet.config;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SnoopServlet extends HttpServlet {

	/**
	 * Background colours: TITLE_COLOR is used for section title rows and the page title border,
	 * and ROW_COLOR and ROW_ALT_COLOR alternate on data rows.
	 */
	static final String TITLE_COLOR      = "#8FBC8F";
	static final String ROW_COLOR        = "#FAFAD2";
	static final String ROW_ALT_COLOR    = "#FFFFFF";

	public void service(
		HttpServletRequest  req,
		HttpServletResponse res)
	throws IOException {

		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		
		// The header, the single enclosing table and the footer must wrap the section rows in this
		// order, because each makeTableEntry result is only a set of TR elements.
		generateDemoPageStart(out);
		out.println("<CENTER>");
		out.println("<TABLE BORDER=0 CELLPADDING=4>");
		out.println(makeTableEntry(req, "Context InitParameter Data",       getContextParameterData(getServletContext())));
		out.println(makeTableEntry(req, "Servlet InitParameter Data",       getInitParameterData(this)));
		out.println(makeTableEntry(req, "Request Data",                     getRequestData(req)));
		out.println(makeTableEntry(req, "Header Data",                      getHeaderData(req)));
		out.println(makeTableEntry(req, "Cookie Data",                      getCookieData(req)));
		out.println(makeTableEntry(req, "Request Parameters (single style)",  getRequestParameterData(req)));
		out.println(makeTableEntry(req, "Request Parameters (multiple style)",getRequestParametersData(req)));		
		out.println(makeTableEntry(req, "Application Attributes",          getAttributeData(getServletContext())));
		// By the time this runs, the earlier non-empty sections have already created the session
		// and stored "state", so that Hashtable appears among the listed entries.
		out.println(makeTableEntry(req, "Session Attributes",                getSessionData(req)));
		out.println(makeTableEntry(req, "Request Attributes",                getAttributeData(req)));
		out.println("</TABLE>");
		out.println("</CENTER>");

		generateDemoPageEnd(req, out);
	}

	private String makeTableEntry(
		HttpServletRequest req,
		String             title, 
		Vector             rows) {

		String out = "";

			// An empty or null section gets only a title row ending in " - none", with no toggle
			// link, and it neither touches the session nor records any state.
			if (rows == null || rows.size() == 0) {
					out = "<TR BGCOLOR=\"" + TITLE_COLOR + "\"><TD COLSPAN=2><FONT FACE=\"arial\">" + title;
					out += " - none</FONT></TD>";
					return out;
}

		out = "<TR BGCOLOR=\"" + TITLE_COLOR + "\"><TD COLSPAN=2><FONT FACE=\"arial\">" + title;

		// Store in session or toggle information
		HttpSession session = req.getSession(true);
		Hashtable state2 = (Hashtable)session.getAttribute("state");
		if (state2 == null) {
			state2 = new Hashtable();
			session.setAttribute("state", state2);
		}
		Boolean b = (Boolean)state2.get(title);
		// A section with no stored state defaults to expanded.
		if (b == null) b = Boolean.TRUE;
		String toggle = req.getParameter("toggle");
		// A click flips only the section whose title equals the toggle value. For example, with
		// state TRUE and "toggle=Header Data", the "Header Data" section becomes FALSE and shows
		// an Expand link.
		if (toggle != null && toggle.equals(title)) {
			if (b.booleanValue())
				b = Boolean.FALSE;
			else
				b = Boolean.TRUE;
		}
		// The state is written back even when unchanged, so every section that has been shown
		// keeps an entry in the session map.
		state2.put(title, b);

		// The link carries only the toggle parameter, so following it drops any other query
		// parameters from the original request.
		if (b.booleanValue())			
			out = out + " - <A HREF=\"" + escapeHtml(req.getRequestURI()) + "?toggle=" + URLEncoder.encode(title) + "\">Collapse</A></FONT></TD></TR>";
		else
			out = out + " - <A HREF=\"" + escapeHtml(req.getRequestURI()) + "?toggle=" + URLEncoder.encode(title) + "\">Expand</A></FONT></TD></TR>";
		
		if (b.booleanValue()) {
			for (int i=0; i<rows.size(); i++) {
				Vector cols = (Vector)rows.elementAt(i);
				// Even-indexed rows (0, 2, ...) use ROW_COLOR and odd rows use ROW_ALT_COLOR,
				// which stripes the table.
				if ( ( i%2 ) == 0 )
					out = out + "<TR BGCOLOR=\"" + ROW_COLOR + "\">";
				else
					out = out + "<TR BGCOLOR=\"" + ROW_ALT_COLOR + "\">";
				for (int j=0; j<cols.size(); j++) {
					// Every cell passes through escapeHtml, so a null value is rendered as the
					// text "null".
					out = out + "<TD><FONT SIZE=-1 FACE=\"arial\">" + escapeHtml(cols.elementAt(j)) + "</FONT></TD>";
				}
				out = out + "</TR>";
			}
		}
		return out;
	}

	// Escapes request-supplied text before it is written into the HTML page
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into "null" rather than throwing. The loop then replaces the
		// five characters & < > " and ' with entities, so "a<b" becomes "a&lt;b".
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(ch);
			}
		}
		return sb.toString();
	}

	private Vector getInitParameterData(HttpServlet servlet) {

		Vector rows = new Vector();
		String name, value;
		// Each init parameter yields one row of name and value, in whatever order the container's
		// enumeration returns them.
		for (Enumeration e=servlet.getInitParameterNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			value = servlet.getInitParameter(name);
			Vector cols = new Vector();
			cols.addElement(name);
			cols.addElement(value);
			rows.addElement(cols);
		}
		return rows;
	}
  
	private Vector getContextParameterData(ServletContext context) {

		Vector rows = new Vector();
		String name, value;
		for (Enumeration e=context.getInitParameterNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			value = context.getInitParameter(name);
			Vector cols = new Vector();
			cols.addElement(name);
			cols.addElement(value);
			rows.addElement(cols);
		}
		return rows;
	}
  
	/**
	 * Request attributes and application attributes share this row layout through the two
	 * getAttributeData overloads. The value is stored as the raw object and turned into text only
	 * when it is escaped.
	 */
	private Vector getAttributeData(HttpServletRequest req) {

		Vector rows = new Vector();
		String name;
		Object value;
		for (Enumeration e=req.getAttributeNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			value = req.getAttribute(name);
			Vector cols = new Vector();
			cols.addElement(name);
			cols.addElement(value);
			rows.addElement(cols);
		}
		return rows;
	}
	
	private Vector getAttributeData(ServletContext sc) {

		Vector rows = new Vector();
		String name;
		Object value;
		for (Enumeration e=sc.getAttributeNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			value = sc.getAttribute(name);
			Vector cols = new Vector();
			cols.addElement(name);
			cols.addElement(value);
			rows.addElement(cols);
		}
		return rows;
	}  

	private Vector getSessionData(HttpServletRequest req) {

		Vector rows = new Vector();
			
		// This also creates a session if none exists. Five fixed rows come first, followed by one
		// "Entry 'name'" row per attribute.
		HttpSession s = req.getSession(true);

		Vector cols = new Vector();
		cols.addElement("Session ID");
		cols.addElement(s.getId());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Creation Time");
		// The creation and last-accessed times are converted from epoch milliseconds to
		// Date.toString text, which is in the server's default time zone.
		cols.addElement(new Date(s.getCreationTime()).toString());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Last Accessed Time");
		cols.addElement(new Date(s.getLastAccessedTime()).toString());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Max Inactive Interval");
		cols.addElement(""+s.getMaxInactiveInterval());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Is New Session");
		cols.addElement(""+s.isNew());
		rows.addElement(cols);
		
		String name;
		Object value;
		for (Enumeration e=s.getAttributeNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			value = s.getAttribute(name);
			cols = new Vector();
			cols.addElement("Entry '" + name + "'");
			// Concatenating with "" turns a null attribute value into "null" and calls toString on
			// any other value.
			cols.addElement("" + value);
			rows.addElement(cols);
		}
		return rows;
	}
	
	private Vector getRequestParameterData(HttpServletRequest req) {

		Vector rows = new Vector();
		String name;
		Object value;
		for (Enumeration e=req.getParameterNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			// getParameter returns only the first value of a repeated parameter.
			// getRequestParametersData shows all of them.
			value = req.getParameter(name);
			Vector cols = new Vector();
			cols.addElement(name);
			cols.addElement(value);
			rows.addElement(cols);
		}
		return rows;
	}
  
	private Vector getRequestParametersData(HttpServletRequest req) {

		Vector rows = new Vector();
		String name, values[];
		Object allValues;
		for (Enumeration e=req.getParameterNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			values = req.getParameterValues(name);
			Vector cols = new Vector();
			cols.addElement(name);
			allValues = "";
			// All values are joined in braces, so "a=1&a=2" gives the cell "{1}{2}".
			for(int i = 0; i < values.length; i++) {
				allValues = allValues + "{" + values[i] + "}";
			}
			cols.addElement(allValues);
			rows.addElement(cols);
		}
		return rows;
	}

	private Vector getHeaderData(HttpServletRequest req) {

		Vector rows = new Vector();
		String name, value;
		for (Enumeration e=req.getHeaderNames(); e.hasMoreElements();) {
			name  = (String) e.nextElement();
			value = req.getHeader(name);
			Vector cols = new Vector();
			cols.addElement(name);
			cols.addElement(value);
			rows.addElement(cols);
		}
		return rows;
	}
  
	private Vector getCookieData(HttpServletRequest req) {

		Vector rows = new Vector();
		
		// getCookies returns null when the request has no cookies. In that case the Vector stays
		// empty and the section shows " - none".
		Cookie[] cc = req.getCookies();
		if (cc != null) {
			for (int i=0; i<cc.length; i++) {
				Cookie c = cc[i];
				
				// Each cookie contributes seven rows: its value, then comment, domain, max age,
				// path, secure flag and version, each labelled with the cookie name as a prefix.
				Vector cols = new Vector();
				cols.addElement(c.getName());
				cols.addElement(c.getValue());
				rows.addElement(cols);
				
				cols = new Vector();
				cols.addElement(c.getName() + ": Comment");
				cols.addElement(c.getComment());
				rows.addElement(cols);

				cols = new Vector();
				cols.addElement(c.getName() + ": Domain");
				cols.addElement(c.getDomain());
				rows.addElement(cols);
				
				cols = new Vector();
				cols.addElement(c.getName() + ": Max age");
				cols.addElement("" + c.getMaxAge());
				rows.addElement(cols);
				
				cols = new Vector();
				cols.addElement(c.getName() + ": Path");
				cols.addElement(c.getPath());
				rows.addElement(cols);
				
				cols = new Vector();
				cols.addElement(c.getName() + ": Is secure");
				cols.addElement("" + c.getSecure());
				rows.addElement(cols);
				
				cols = new Vector();
				cols.addElement(c.getName() + ": Version");
				cols.addElement("" + c.getVersion());
				rows.addElement(cols);
			}
		}
		return rows;
	}
	
  private Vector getRequestData(HttpServletRequest req) {
  	
  	// This section always has nineteen rows. Getters that return null, such as path info or query
  	// string when absent, appear as "null".
  	Vector rows = new Vector();

 		Vector cols = new Vector();
		cols.addElement("Request method");
		cols.addElement(req.getMethod());
		rows.addElement(cols);
 		
		cols = new Vector();
		cols.addElement("Request protocol");
		cols.addElement(req.getProtocol());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Request URI");
		cols.addElement(req.getRequestURI());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Context path");
		cols.addElement(req.getContextPath());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Servlet path");
		cols.addElement(req.getServletPath());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Path info");
		cols.addElement(req.getPathInfo());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Path translated");
		cols.addElement(req.getPathTranslated());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Query string");
		cols.addElement(req.getQueryString());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Content length");
		// getContentLength returns -1 when the length is unknown, and that value is shown as-is.
		cols.addElement("" + req.getContentLength());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Content type");
		cols.addElement(req.getContentType());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Server name");
		cols.addElement(req.getServerName());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Server port");
		cols.addElement("" + req.getServerPort());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Remote user");
		cols.addElement(req.getRemoteUser());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Remote address");
		cols.addElement(req.getRemoteAddr());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Remote host");
		cols.addElement(req.getRemoteHost());
		rows.addElement(cols);

		cols = new Vector();
		cols.addElement("Authorization scheme");
		cols.addElement(req.getAuthType());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Character Encoding");
		cols.addElement(req.getCharacterEncoding());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Locale");
		cols.addElement("" + req.getLocale());
		rows.addElement(cols);
		
		cols = new Vector();
		cols.addElement("Is Secure");
		cols.addElement("" + req.isSecure());
		rows.addElement(cols);
		
		return rows;
	}
	
	protected void generateDemoPageStart(PrintWriter out) {
		out.println("<HTML>");
		// The title text comes from getServletInfo, which this class does not override. It is
		// written into both the HTML title and the banner.
		out.println("<HEAD><TITLE>"+getServletInfo()+"</TITLE></HEAD>");
		out.println("<BODY BGCOLOR=\"#FFFFFF\">");
		out.println("<CENTER>");

		// Do table surrounding page title
		out.println("<TABLE BORDER=0 CELLPADDING=2><TR BGCOLOR=\"" + TITLE_COLOR + "\"><TD>");
		out.println("<TABLE BORDER=0><TR BGCOLOR=\"" + ROW_COLOR + "\"><TD>");
		out.println("<FONT SIZE=+1 FACE=\"arial\">" + getServletInfo() + "</FONT>");
		out.println("</TD></TR></TABLE>");
		out.println("</TD></TR></TABLE>");
		out.println("</CENTER><P>");
	}
	
	protected void generateDemoPageEnd(
		HttpServletRequest req, 
		PrintWriter        out) {

		// The back link is built from the context path plus "/servlets/", so it depends on where
		// the application is deployed.
		out.println("<A HREF=\"" + req.getContextPath() + "/servlets/\">Back to Servlet Examples.</A>");
		out.println("</BODY>");
		out.println("</HTML>");
	}
}
