/*
 * Lets a logged-in user download a single change-history jar from the server's lib/external.war
 * directory, or go to the menu or log out. doGet and doPost share one path: processRequest first
 * caches a sorted list of property-file descriptions in the session, then maps the "action"
 * parameter to a status code. doPost then redirects, leaves a streamed download as it is, or
 * renders an HTML page for that status. Any throwable ends in an error page written to the
 * response.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Util;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.servlet.HTMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadChangeHistoryServlet extends HttpServlet
{

  private static final String CHANGE_HISTORY_JAR = "change_history.jar";
  /**
   * One entry of the sorted description list. index holds the entry's position in the
   * PropertiesBean array read from configuration, so the list can be sorted by description without
   * losing that link.
   */
  public static class Description
  {
    int index; // Index of this bean
    int configID; // ConfigID of the property file
    String description; // Formatted description (used for display)
  }

  /**
   * Orders descriptions case-insensitively. An entry whose description is null sorts before any
   * entry with text, and two null descriptions compare equal.
   */
  public static final Comparator DESCRIPTION_COMPARATOR = new Comparator()
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      if (o1 == null && o2 == null)
        return 0;

      Description d1 = (Description) o1;
      Description d2 = (Description) o2;

      if (d1.description == null && d2.description == null)
        return 0;

      if (d1 == null || d1.description == null)
        return -1;
      else if (d2 == null || d2.description == null)
        return 1;

      String str1 = d1.description.toLowerCase();
      String str2 = d2.description.toLowerCase();

      return str1.compareTo(str2);
    }

    @Override
    public boolean equals(Object obj)
    {
      return false;
    }
  };

  // Status values
  public static final int STATUS_LOGOUT = 0;
  public static final int STATUS_MENU = 1;
  /**
   * processRequest returns these status codes. doPost redirects on STATUS_LOGOUT and STATUS_MENU,
   * writes nothing more after STATUS_FILE_DOWNLOADED, and renders the page for the rest.
   */
  public static final int STATUS_NO_ACTION = 2;
  public static final int STATUS_FILE_DOWNLOADED = 3;
  public static final int STATUS_BAD_DOWNLOAD = 4;
  public static final int STATUS_NO_FILE_EXISTS = 5;

  /**
   * Read once when the class loads. If the property is unset, string concatenation gives a path
   * starting with "null".
   */
  private static String rootDir = System.getProperty("jboss.root.dir");

  private static String externalDir = rootDir + File.separator +
          "lib" + File.separator +
          "external.war";


  /**
   * Recomputes the directory from rootDir when the container initialises the servlet, giving the
   * same value as the field initialiser.
   */
  public void init() throws ServletException
  {
    externalDir = rootDir + File.separator +
            "lib" + File.separator +
            "external.war";
  }

  /**
   * Handles the HTTP <code>GET</code> method.
   * @param request servlet request
   * @param response servlet response
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
  {
    doPost(request, response);
  }

  /**
   * Handles the HTTP <code>POST</code> method.
   * @param request servlet request
   * @param response servlet response
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
  {
    PrintWriter out = null;

    HttpSession session = request.getSession(false);

    try
    {
      int status = processRequest(request, response);

      switch (status)
      {
        case STATUS_LOGOUT:
          LoginServlet.redirectToLogin(request, response);
          return;

        case STATUS_MENU:
          ContentDeliveryServlet.redirectToMenu(request, response);
          return;

        // The body was already sent through the output stream, so the writer is not requested
        // here; the servlet API forbids getWriter after getOutputStream on the same response.
        case STATUS_FILE_DOWNLOADED:
          return;

        default:
          response.setContentType("text/html");
          response.setHeader("Expires", "0");
          response.setHeader("Cache-Control",
                  "must-revalidate, post-check=0, pre-check=0");
          response.setHeader("Pragma", "public");

          out = response.getWriter();
          createDownloadPropertiesHTML(status, request, out);
      }

    }
    catch (Throwable t)
    {
      // If the failure came before a writer was obtained, the HTML headers are set here before
      // writing the error page.
      if (out == null)
      {
        response.setContentType("text/html");
        response.setHeader("Expires", "0");
        response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "public");

        out = response.getWriter();
      }

      LoginServlet.createErrorHTML(t, out);
      out.close();
      return;
    }

    // Reached only after the default branch, which is the only branch that obtains the writer.
    out.close();
  }

  private int processRequest(HttpServletRequest request, HttpServletResponse
          response) throws Throwable
  {
    // getSession() creates a session when none exists, unlike the getSession(false) calls
    // elsewhere.
    initializeSession(request.getSession());
    String action = ContentDeliveryServlet.getParameter(request, "action");

    // If no action specified, just return.
    if (action == null)
      return STATUS_NO_ACTION;

      // Process download.
    else if ("download".equals(action))
      return download(request, response);

      // Process logout
    else if ("logout".equals(action))
      return logout(request);

    return STATUS_NO_ACTION;
  }
  /**
   * Builds the session's property-file lists once per session; later calls return at the first
   * check. A description reads "text (application)", or "application (configID)" when the text is
   * blank, with the application name looked up through ConfigUtil.APPLICATION_MAP. The method is
   * synchronized on the servlet instance, so concurrent requests pass through it one at a time.
   */
  private synchronized void initializeSession(HttpSession session) throws Throwable
  {

      ConfigUtil.PropertiesBean p[] =
        (ConfigUtil.PropertiesBean [])session.getAttribute("properties_bean");
      if (p != null)
        return;

      ConfigUtil configUtil = (ConfigUtil)
              session.getAttribute("config_util");

      // Read the PropertiesBeans.
      p = configUtil.readProperties();

      Description d[] = new Description[p.length];
      for (int i = p.length - 1; i >= 0; i--)
      {
        d[i] = new Description();
        String desc = p[i].getDescription();

        if (desc != null && desc.trim().length() > 0)
          desc = desc + " (" + ConfigUtil.APPLICATION_MAP.get(p[i].getApplication()) + ")";
        else
          desc = ConfigUtil.APPLICATION_MAP.get(p[i].getApplication()) + " (" + p[i].getConfigID() + ")";

        d[i].description = desc;
        d[i].index = i;
      }
      // Sorting moves entries, but each keeps its original index. For example, "Beta" at 0 and
      // "alpha" at 1 give index ["1","0"] and descriptions ["alpha","Beta"].
      Arrays.sort(d, DESCRIPTION_COMPARATOR);

      String index[] = new String[p.length];
      String description[] = new String[p.length];

      for (int i = p.length - 1; i >= 0; i--)
      {
        index[i] = "" + d[i].index;
        description[i] = d[i].description;
      }

      // The index and description arrays stay parallel: position i in each refers to the same
      // sorted entry.
      session.setAttribute("properties_bean", p);
      session.setAttribute("properties_bean_index", index);
      session.setAttribute("properties_bean_desc", description);
  }

  /**
   * Reads the whole jar into memory and streams it as an attachment, with an explicit content
   * length and no-cache headers. When the file is absent, nothing is written, and
   * STATUS_NO_FILE_EXISTS lets doPost render a message instead.
   */
  private int download(HttpServletRequest request,
                       HttpServletResponse
          response)
          throws Throwable
  {
    HttpSession session = request.getSession(false);
    String changeHistoryFile = externalDir + File.separator + CHANGE_HISTORY_JAR;
    if(new File(changeHistoryFile).exists())
    {
        byte[] data = Util.getByteArrayFromFile(changeHistoryFile);
        response.setContentType("application-stream/app");
        response.setHeader("Expires", "0");
        response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "public");
        response.setHeader("Content-Disposition",
                           "attachment; filename=" + CHANGE_HISTORY_JAR + ";");
        response.setContentLength(data.length);
        
        ServletOutputStream out = response.getOutputStream();
        out.write(data);
        return STATUS_FILE_DOWNLOADED;
        
    }
     else
    {
        return STATUS_NO_FILE_EXISTS;
    }

  }

  /**
   * A non-blank "menu" parameter returns to the menu; anything else, including an absent
   * parameter, logs out.
   */
  private int logout(HttpServletRequest request)
  {
    String menuStr = request.getParameter("menu");

    if (menuStr != null && menuStr.trim().length() != 0)
      return STATUS_MENU;

    return STATUS_LOGOUT;
  }

  /**
   * Writes the page for a status: a message when no file exists, otherwise a form posting
   * action=download, with an error row on STATUS_BAD_DOWNLOAD. The menu/logout form follows in
   * every case. A failure while writing is rendered into the same page, and closeHTML runs
   * regardless.
   */
  private void createDownloadPropertiesHTML(int status,
          HttpServletRequest request,
          PrintWriter out)
  {

    try
    {
      HttpSession session = request.getSession(false);
      ConfigUtil configUtil = (ConfigUtil) session.
              getAttribute("config_util");

      String index[] = (String [])session.getAttribute("properties_bean_index");
      String descriptions[] = (String [])session.getAttribute("properties_bean_desc");
      String selectedIndex = (String) session.getAttribute("selected_index");

      HTMLUtil.openHTML(out);

      if (status == STATUS_FILE_DOWNLOADED)
        HTMLUtil.createMessage("Property file downloaded successfully.",
                out);

      else if (status == STATUS_NO_FILE_EXISTS)
              HTMLUtil.createMessage("No change history file exists.", out);
      else
      {
        HTMLUtil.openForm("POST", "/aldavio/config/download_change_history", out);
        HTMLUtil.createHidden("action", "download", out);

        HTMLUtil.openTable(out);

        if (status == STATUS_BAD_DOWNLOAD)
          HTMLUtil.createError("Error downloading file.", out);
             
        HTMLUtil.closeTable(out);

        HTMLUtil.createSubmit("Download Change History", "download", out);
        HTMLUtil.closeForm(out);
      }

      HTMLUtil.hr(out);

      HTMLUtil.openForm("POST", "/aldavio/config/download_change_history", out);
      HTMLUtil.createHidden("action", "logout", out);

      HTMLUtil.createSubmit("menu", "menu", out);
      HTMLUtil.createSubmit("logout", "logout", out);

      HTMLUtil.closeForm(out);
    }
    catch (Throwable t)
    {
      LoginServlet.createErrorHTML(t, out);
    }
    finally
    {
      HTMLUtil.closeHTML(out);
    }

  }
}
