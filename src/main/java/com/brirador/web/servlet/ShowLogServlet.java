/*
 * Shows a server log file as an HTML page to logged-in users of either the "aldavio" or the
 * "indigo" role. GET is handled the same way as POST. The "fileName" parameter is resolved to a
 * canonical path. Any path outside data/logs under the web admin root is refused with 403. An
 * allowed file is copied line by line inside a PRE block, and with no fileName the page body is
 * empty.
 */
package com.brirador.web.servlet;

import com.brirador.web.servlet.config.LoginServlet;
import com.brirador.web.webadmin.WebAdminBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShowLogServlet extends HttpServlet {
    

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	// The user passes when validated for either role. Otherwise the request goes to the login
	// page, and any error from that redirect is printed and swallowed.
	if(!LoginServlet.validateUser(request,"aldavio") && !LoginServlet.validateUser(request,"indigo")) {
		try {
		    LoginServlet.redirectToLogin(request,response);
		} catch(Throwable t) {
		    t.printStackTrace();
		}
		return;
	}
        // A null fileName skips the path check, and the page then has no content.
        String fileName = request.getParameter("fileName");
        // Only the logs that the web admin page lists, under data/logs of the install root
        if(fileName != null && !new File(fileName).getCanonicalFile().toPath()
                .startsWith(new File(WebAdminBean.ROOT, "data/logs").getCanonicalFile().toPath())) {
            // Canonical paths resolve ".." segments, so a name such as data/logs/../x lands
            // outside the folder and is refused here.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        response.setContentType("text/html");
        // Try-with-resources closes the response writer even if reading the log fails partway.
        try(PrintWriter writer = response.getWriter()) {
            writer.write("<HTML><BODY><PRE>");
            if(fileName != null) {
                // Trace contents of file to this web-page
		try(BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)))) {
                    String input = null;
                    while((input = reader.readLine()) != null) {
                        // readLine drops the line ending and println puts one back, so the layout
                        // of the lines is kept.
                        writer.println(input);
                    }
                }
            }
            writer.println("</PRE></BODY></HTML>");
        }
    }
}
