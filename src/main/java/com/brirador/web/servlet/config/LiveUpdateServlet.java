/*
 * Runs a page through which a logged-in user updates the installation. The user either names a
 * remote host from which setup.jar is downloaded, or uploads setup.jar directly. The jar is then
 * unpacked by Ant tasks and a liveupdate script is started with the passwords in its environment.
 * doPost checks the login, processRequest routes the request to liveupdate or
 * processMultipartRequest, and the returned status code picks the redirect or the page that
 * createDownloadPropertiesHTML draws. The path fields are static and are fixed in init. Form
 * values are kept in the HTTP session so a redrawn form is refilled.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Util;
import com.brirador.utils.ant.AntCall;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.EnvironmentProperties;
import com.brirador.web.servlet.HTMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.lang.StringEscapeUtils;

public class LiveUpdateServlet extends HttpServlet {

    /**
     * These Windows defaults are static, so every instance shares them; init overwrites them
     * before any request is served, and requests use only the values init leaves.
     */
    private static String baseDir = "c:";
    private static String rootDir = baseDir+File.separator+"Aldavio";
    private static String buildFilePath = rootDir+File.separator+"bin" +
                                       File.separator+"scripts"+File.separator+
                                       "liveUpdate.xml";

    private static String setupJarFile = baseDir+File.separator+"setup.jar";
    /**
     * Set only in init, under the JVM temp directory; the second download in startLiveUpdate
     * writes the download-list response here.
     */
    private static String httpResponseFile;

    /**
     * Codes returned by processRequest and its helpers. LOGOUT and MENU make doPost redirect; any
     * other value is drawn as a page by createDownloadPropertiesHTML.
     */
    public static final int STATUS_LOGOUT = 0;
    public static final int STATUS_MENU = 1;
    public static final int STATUS_NO_ACTION = 2;
    public static final int STATUS_FAILURE = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_DOWNLOAD = 5;
    public static final int STATUS_UNJAR = 6;
    public static final int STATUS_RUN = 7;
    public static final int STATUS_BAD_UPLOAD = 8;
    public static final int STATUS_FILE_UPLOADED = 9;
    public static final int STATUS_DATABASE_PASSWORD_MISMATCH = 10;
    public static final int STATUS_REMOTE_PASSWORD_MISMATCH = 11;

    /**
     * Handed to Runtime.exec by launchLiveupdate, which runs it from baseDir/liveupdate; on
     * Windows "start /wait" runs the batch file in its own console window.
     */
    private String liveupdateCommand = "cmd /c start /wait "+
                      baseDir+File.separator+"liveupdate/liveupdate.bat";

    public void doGet(HttpServletRequest request, HttpServletResponse response)
                 throws ServletException, IOException {
        // GET gets the same login check and handling as POST.
        doPost(request, response);
    }

    /**
     * The OS branch runs first and the install-root branch second, so an install root set as a
     * system property overrides both the Windows and the non-Windows defaults.
     */
    public void init() throws ServletException {
        if (!Util.isWindows()) {
            baseDir = "/usr/local";
            rootDir = baseDir+File.separator+"Aldavio";
            buildFilePath = rootDir+File.separator+"bin" +
                                File.separator+"scripts"+File.separator+
                                "liveUpdate.xml";
            liveupdateCommand = "bash "+
                baseDir+File.separator+"liveupdate/liveupdate.sh";
        }
        // Where the install root is set, it is rootDir, and baseDir is the folder that holds it.
        String installRoot = System.getProperty("jboss.root.dir");
        if (installRoot != null) {
            String oldBaseDir = baseDir;
            rootDir = new File(installRoot).getAbsolutePath();
            baseDir = new File(rootDir).getParent();
            buildFilePath = rootDir+File.separator+"bin" +
                                File.separator+"scripts"+File.separator+
                                "liveUpdate.xml";
            // Swaps the old base directory inside the command, e.g. root /opt/app/Aldavio gives
            // baseDir /opt/app, so "bash /usr/local/liveupdate/liveupdate.sh" becomes "bash
            // /opt/app/liveupdate/liveupdate.sh".
            liveupdateCommand = liveupdateCommand.replace(oldBaseDir, baseDir);
        }
        // Recomputed after both branches because either one may have moved baseDir.
        setupJarFile = baseDir+File.separator+"setup.jar";
        httpResponseFile = System.getProperty("java.io.tmpdir")+File.separator+
                           "http.response.html";
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        PrintWriter out = null;
        int status;
        try {
            // A request that fails the login check is redirected before any upload, download or
            // process launch happens.
            if (!LoginServlet.validateUser(request, "aldavio")) {
                LoginServlet.redirectToLogin(request, response);
                return;
            }
            status = processRequest(request, response);

            // Redirect statuses return before any headers are set or the writer is taken; every
            // other status falls through to the HTML page.
            switch (status) {
                case STATUS_LOGOUT:
                    LoginServlet.redirectToLogin(request, response);
                    return;
                case STATUS_MENU:
                    ContentDeliveryServlet.redirectToMenu(request, response);
                    return;
            }

            // These headers ask browsers and proxies not to cache the page, since it shows
            // per-request results.
            response.setContentType("text/html");
            response.setHeader("Expires", "0");
            response.setHeader("Cache-Control",
                               "must-revalidate, post-check=0, pre-check=0");
            response.setHeader("Pragma","public");
            out = response.getWriter();
            createDownloadPropertiesHTML(status, request, out);
        } catch (Throwable t) {
            if (out == null) {
                response.setContentType("text/html");
                response.setHeader("Expires", "0");
                response.setHeader("Cache-Control",
                                   "must-revalidate, post-check=0, pre-check=0");
                response.setHeader("Pragma","public");
                out = response.getWriter();
            }
            LoginServlet.createErrorHTML(t, out);
            out.close();
            return;
        }
        out.close();
    }

    /**
     * Handles the upload form. The whole multipart body is parsed first, then passwords are
     * checked, then the jar is written, unpacked and, on Windows, launched.
     */
    private int processMultipartRequest(HttpServletRequest request,
                                        HttpServletResponse response)
    throws Throwable {
        DiskFileUpload upload = new DiskFileUpload();
        List items = upload.parseRequest(request);
        Iterator itr = items.iterator();
        byte[] fileData = null;
        String versionNumber = "";
        String databasePassword = "";
        String confirmDatabasePassword = "";
        String remotePassword = "";
        String confirmRemotePassword = "";

        // If several file parts arrive, the last one's bytes win. Fields with other names,
        // including the hidden action, are ignored.
        while (itr.hasNext()) {
            FileItem item = (FileItem) itr.next();
            if (!item.isFormField()) {
                fileData = item.get();
                continue;
            }

            if ("version_number".equals(item.getFieldName())) {
                versionNumber = item.getString();
                continue;
            }

            if ("database_password".equals(item.getFieldName())) {
                databasePassword = item.getString();
                continue;
            }

            if ("confirm_database_password".equals(item.getFieldName())) {
                confirmDatabasePassword = item.getString();
                continue;
            }

            if ("remote_password".equals(item.getFieldName())) {
                remotePassword = item.getString();
                continue;
            }

            if ("confirm_remote_password".equals(item.getFieldName())) {
                confirmRemotePassword = item.getString();
            }
        }

        HttpSession session = request.getSession(false);
        ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
        // The version number goes into the session before the password checks, so a redrawn form
        // keeps it.
        session.setAttribute("version_number", versionNumber);

        // A mismatch returns before anything is written to disk.
        if (!databasePassword.equals(confirmDatabasePassword)) {
            return STATUS_DATABASE_PASSWORD_MISMATCH;
        }

        // Both remote fields start as empty strings, so a form without remote fields compares ""
        // to "" and passes.
        if (remotePassword != null && !remotePassword.equals(confirmRemotePassword)) {
            return STATUS_REMOTE_PASSWORD_MISMATCH;
        }
        try {
            // With no file part, fileData stays null and the ByteArrayInputStream constructor
            // throws; the catch below turns that into STATUS_FAILURE.
            uploadSetupJar(response.getWriter(), configUtil, fileData);
            Properties properties = new Properties();
            // The Ant build file is given rootDir as its basedir property.
            properties.put("basedir", rootDir);
            if (!unJarSetup(response.getWriter(), properties)) {
                return STATUS_FAILURE;
            }

            // The script is started only on Windows; on other hosts the user is told to run it by
            // hand.
            if (Util.isWindows()) {
                launchLiveupdate(response, versionNumber, databasePassword, remotePassword);
            } else {
                response.getWriter().println("You will now need to run "+
                    "liveupdate on db box $> "+baseDir+File.separator+
                    "liveupdate/liveupdate.sh<p>");
            }
            return STATUS_SUCCESS;
        } catch (Exception e) {
            response.getWriter().println(e.getMessage());
            e.printStackTrace();
            return STATUS_FAILURE;
        }
    }

    public void uploadSetupJar(PrintWriter out,
                               ConfigUtil configUtil,
                               byte[] keyData)
    throws Throwable {
        Util.writeToFile(setupJarFile, new ByteArrayInputStream(keyData));
    }

    /**
     * Multipart requests are routed before the session setup and the action lookup, so the upload
     * form's hidden "uploadSetup" action is never read.
     */
    private int processRequest(HttpServletRequest request,
                               HttpServletResponse response)
    throws Throwable {
        if (FileUpload.isMultipartContent(request)) {
            return processMultipartRequest(request, response);
        }
        // getSession() creates a session when none exists, so the session read by later steps is
        // present.
        HttpSession session = request.getSession();
        initializeSession(session, response);
        // Cleared on each non-multipart request, so an old environment error does not show on the
        // redrawn form.
        session.removeAttribute("environment_error");
        String action = AbstractConfigServlet.getParameter(request, "action");
        if (action == null) return STATUS_NO_ACTION;

        if ("liveupdate".equals(action)) {
            return liveupdate(request, response);
        }
        if ("logout".equals(action)) return logout(request);
        return STATUS_NO_ACTION;
    }

    /**
     * Handles the download form: it saves the fields in the session, checks the passwords, builds
     * two URLs from host, comp id and sub id, downloads and unpacks the jar, then starts the
     * script.
     */
    private int liveupdate(HttpServletRequest request, HttpServletResponse response)
                  throws Throwable {
        String subId = request.getParameter("sub_id");
        String compId = request.getParameter("comp_id");
        String notesIP = request.getParameter("notes_ip");
        String versionNumber = request.getParameter("version_number");
        String databasePassword = request.getParameter("database_password");
        String confirmDatabasePassword = request.getParameter("confirm_database_password");
        String remotePassword = request.getParameter("remote_password");
        String confirmRemotePassword = request.getParameter("confirm_remote_password");

        HttpSession session = request.getSession(false);
        // Stored before validation so a mismatch page shows the values the user typed.
        session.setAttribute("sub_id", subId);
        session.setAttribute("comp_id", compId);
        session.setAttribute("notes_ip", notesIP);
        session.setAttribute("version_number", versionNumber);

        // A missing database_password parameter gives null here and throws outside the try;
        // doPost's catch then draws an error page.
        if (!databasePassword.equals(confirmDatabasePassword)) {
            return STATUS_DATABASE_PASSWORD_MISMATCH;
        }

        // The remote fields are only on the form when a distinct remote box exists; without them
        // remotePassword is null and this check is skipped.
        if (remotePassword != null && !remotePassword.equals(confirmRemotePassword)) {
            return STATUS_REMOTE_PASSWORD_MISMATCH;
        }

        String fileURL = "http://"+notesIP + "/liveupdate.nsf/" +
                         "LiveUpdate/" + compId + "." + subId +
                         "/$FILE/setup.jar?OpenElement";
        System.out.println("fileURL is: " + fileURL);
        // A second request to the same host, keyed by the same "compId.subId" pair.
        String downloadListURL = "http://"+notesIP+
                                 "/liveupdate.nsf/LiveUpdate?OpenAgent&"+
                                 compId + "." + subId;
        try {
            // The script starts only if the jar was downloaded and unpacked.
            if (!startLiveUpdate(response.getWriter(), fileURL, downloadListURL)) {
                return STATUS_FAILURE;
            }
            launchLiveupdate(response, versionNumber, databasePassword, remotePassword);
            return STATUS_SUCCESS;
        } catch (Exception e) {
            // Both values are escaped because they are written into the HTML response.
            response.getWriter().println("URL: "+StringEscapeUtils.escapeHtml(fileURL));
            response.getWriter().println(StringEscapeUtils.escapeHtml(e.getMessage()));
            e.printStackTrace();
            return STATUS_FAILURE;
        }
    }

    /**
     * Runtime.exec with a non-null envp gives the child process only these seven variables.
     * SYSTEMROOT and PATH come from the liveupdate.* system properties and become the text "null"
     * when those are unset. PATH also gets the running JVM's bin directory. exec returns at once:
     * the process is not waited on and its output is not read.
     */
    private void launchLiveupdate(HttpServletResponse response,
                                  String versionNumber,
                                  String databasePassword,
                                  String remotePassword)
            throws IOException {
        response.getWriter().println("Launching command window...<p>");
        System.out.println("SYSTEMROOT:>" + System.getProperty("liveupdate.SYSTEMROOT")+"<");
        System.out.println("PATH:>" + System.getProperty("liveupdate.PATH")+"<");
        System.out.println("VERSION_NUMBER:>"+versionNumber+"<");
        String[] envp = new String[7];
        envp[0] = "SYSTEMROOT=" + System.getProperty("liveupdate.SYSTEMROOT");
        envp[1] = "PATH=" + System.getProperty("liveupdate.PATH") +
                            File.pathSeparator + System.getProperty("java.home")+
                            File.separator+"bin";
        envp[2] = "JAVA_HOME=" + System.getProperty("java.home");
        envp[3] = "SILENT_MODE=true";
        envp[4] = "VERSION_NUMBER="+versionNumber;
        envp[5] = "DATABASE_PASSWORD="+encrypt(databasePassword);
        if (remotePassword == null) {
            // With no remote password, the literal xxx is passed unencoded.
            envp[6] = "REMOTE_PASSWORD="+"xxx";
        } else {
            envp[6] = "REMOTE_PASSWORD="+encrypt(remotePassword);
        }
        Runtime.getRuntime().exec(liveupdateCommand,
                                  envp,
                                  new File(baseDir+File.separator+
                                           "liveupdate"));
    }

    /**
     * Base64-encodes the password, so the environment holds a reversible encoding rather than the
     * plain text; null gives "x".
     */
    private String encrypt(String password) {
        if (password == null) return "x";
        return com.brirador.utils.Base64.encodeString(password);
    }

    /**
     * Its body is empty, so the call in processRequest changes nothing.
     */
    private void initializeSession(HttpSession session, HttpServletResponse response)
                  throws Throwable {
    }

    /**
     * The menu and logout buttons share a form whose action is "logout"; a non-blank "menu"
     * parameter, sent only when the menu button is clicked, means the menu was chosen.
     */
    private int logout(HttpServletRequest request) {
        String menuStr = request.getParameter("menu");
        if (menuStr != null && menuStr.trim().length() != 0) {
            return STATUS_MENU;
        }
        return STATUS_LOGOUT;
    }
    /**************
     * HTML methods
     **************
     */

    private void createDownloadPropertiesHTML(int status, HttpServletRequest request, PrintWriter out) {

        try {
            HttpSession session = request.getSession(false);
            String subID = (String) session.getAttribute("sub_id");
            String compID = (String) session.getAttribute("comp_id");
            String notesIP = (String) session.getAttribute("notes_ip");
            String versionNumber = (String) session.getAttribute("version_number");
            ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
            // Read from the database before the page opens, so an error printed here comes before
            // the opening HTML.
            String remoteBoxIP = getRemoteBoxIP(configUtil, out);

            HTMLUtil.openHTML(out);
            // The progress and result statuses show only a message. Every other status, such as
            // NO_ACTION or a password mismatch, draws both update forms.
            if (status == STATUS_SUCCESS) {
                HTMLUtil.createMessage("Go to command window to continue LiveUpdate.", out);
            } else if (status == STATUS_FAILURE) {
                HTMLUtil.createMessage("LiveUpdate failed.", out);
            } else if (status == STATUS_DOWNLOAD) {
                HTMLUtil.createMessage("LiveUpdate downloading.", out);
            } else if (status == STATUS_UNJAR) {
                HTMLUtil.createMessage("LiveUpdate unjarring.", out);
            } else if (status == STATUS_RUN) {
                HTMLUtil.createMessage("LiveUpdate running.", out);
            } else if (status == STATUS_BAD_UPLOAD) {
                HTMLUtil.createError("Error uploading file.", out);
            } else {
                if (status == STATUS_DATABASE_PASSWORD_MISMATCH) {
                    HTMLUtil.createError("Database box passwords do not match.", out);
                } else if (status == STATUS_REMOTE_PASSWORD_MISMATCH) {
                    HTMLUtil.createError("Remote box passwords do not match.", out);
                }

                // The download form; its hidden action routes the submit to liveupdate.
                HTMLUtil.openForm("POST", "/aldavio/config/liveupdate", out);
                HTMLUtil.createHidden("action", "liveupdate", out);
                HTMLUtil.openTable(out);
                String errMsg = (String) session.getAttribute("environment_error");
                HTMLUtil.createTextField(errMsg, "Sub ID:", "sub_id", subID, out);
                HTMLUtil.createTextField(errMsg, "Comp ID:", "comp_id", compID, out);
                HTMLUtil.createTextField(errMsg, "Hostname:", "notes_ip", notesIP, out);
                HTMLUtil.createTextField(errMsg, "Version number:", "version_number", versionNumber, out);
                HTMLUtil.createPasswordField("Database Box Password", "database_password", "", out);
                HTMLUtil.createPasswordField("Confirm Database Box Password", "confirm_database_password", "", out);
                // Remote password fields appear only when a separate remote box is set up; without
                // them the remote checks are skipped.
                if (remoteBoxIP != null) {
                    HTMLUtil.createPasswordField("Remote Box Password", "remote_password", "", out);
                    HTMLUtil.createPasswordField("Confirm Remote Box Password", "confirm_remote_password", "", out);
                }
                HTMLUtil.closeTable(out);
                HTMLUtil.createSubmit("Liveupdate (via lotus notes)", "liveupdate", out);
                HTMLUtil.closeForm(out);

                HTMLUtil.hr(out);

                // The upload form is multipart, so processRequest sends it to
                // processMultipartRequest whatever its action field says.
                HTMLUtil.openMultipartForm("POST", "/aldavio/config/liveupdate", out);
                HTMLUtil.createHidden("action", "uploadSetup", out);
                HTMLUtil.openTable(out);
                HTMLUtil.createFileField("setup.jar:", "jar_path", "", out);
                HTMLUtil.createTextField(errMsg, "Version number:", "version_number", versionNumber, out);
                HTMLUtil.createPasswordField("Database Box Password", "database_password", "", out);
                HTMLUtil.createPasswordField("Confirm Database Box Password", "confirm_database_password", "", out);
                if (remoteBoxIP != null) {
                    HTMLUtil.createPasswordField("Remote Box Password", "remote_password", "", out);
                    HTMLUtil.createPasswordField("Confirm Remote Box Password", "confirm_remote_password", "", out);
                }

                HTMLUtil.closeTable(out);
                HTMLUtil.createSubmit("Liveupdate (via upload)", "uploadSetup", out);
                HTMLUtil.closeForm(out);
            }
            // Drawn for every status, so the user can always reach the menu or log out.
            HTMLUtil.hr(out);
            HTMLUtil.openForm("POST", "/aldavio/config/liveupdate", out);
            HTMLUtil.createHidden("action", "logout", out);
            HTMLUtil.createSubmit("menu", "menu", out);
            HTMLUtil.createSubmit("logout", "logout", out);
            HTMLUtil.closeForm(out);
        } catch (Throwable t) {
            LoginServlet.createErrorHTML(t, out);
            // The return still runs the finally block, so the page is closed even after an error.
            return;
        } finally {
            HTMLUtil.closeHTML(out);
        }
    }

    /********
     * Ant methods
     ********
     */
    private boolean startLiveUpdate(PrintWriter printWriter, String fileURL, String downloadListURL) {
        // One Properties object serves all three Ant calls: each later step overwrites dest.file
        // and download.url, and unJarSetup adds its own keys.
        Properties properties = new Properties();
        properties.put("download.url", fileURL);
        properties.put("dest.file", setupJarFile);
        properties.put("basedir", rootDir);
        if (!AntCall.runTask(printWriter, "download-file", properties, buildFilePath)) {
            printWriter.println("Error performing download-file: " + StringEscapeUtils.escapeHtml(fileURL));
            properties.remove("dest.file");
            return false;
        }
        properties.put("dest.file", httpResponseFile);
        properties.put("download.url", downloadListURL);
        // A failed download-list request is only reported; the update goes on to unpack.
        if (!AntCall.runTask(printWriter, "download-file", properties, buildFilePath)) {
            printWriter.println("Error adding user to download list");
        }
        return unJarSetup(printWriter, properties);
    }

    /**
     * Unpacks setupJarFile into baseDir with the unjar-file Ant target; the caller must already
     * have put basedir into the properties.
     */
    private boolean unJarSetup(PrintWriter printWriter, Properties properties) {
        properties.put("src.file", setupJarFile);
        properties.put("dest.dir", baseDir+File.separator);

        if (!AntCall.runTask(printWriter, "unjar-file", properties, buildFilePath)) {
            printWriter.println("Error performing unjar-file");
            return false;
        }
        return true;
    }

    /*******
     * Database methods
     *******
     */

    public void saveToDatabase(ConfigUtil configUtil, PrintWriter out, Object properties) {
        // Stores the object under the GLOBAL / environment.global / properties key; a failure is
        // drawn as error HTML and not rethrown.
        try {
            configUtil.saveObject("GLOBAL", "environment.global", "properties", properties);
        } catch (Throwable t) {
            LoginServlet.createErrorHTML(t, out);
        }
    }

    public static EnvironmentProperties loadFromDatabase(ConfigUtil configUtil, PrintWriter out)
    {
        // Reads the same key that saveToDatabase writes; null means the load failed and the error
        // was already drawn.
        try {
            return (EnvironmentProperties) configUtil.loadObject("GLOBAL", "environment.global", "properties");
        } catch (Throwable t) {
            LoginServlet.createErrorHTML(t, out);
            return null;
        }
    }

    /**
     * Returns the fix box IP only when it is set and differs from the database box IP. E.g. fix
     * "A" with db "A" gives null, so the remote password fields are hidden.
     */
    private String getRemoteBoxIP(ConfigUtil configUtil, PrintWriter out) {
        EnvironmentProperties es = EnvironmentServlet.loadFromDatabase(configUtil, out);
        if (es != null) {
            if (es.getFixBoxIP() == null) return null;
            if (es.getFixBoxIP().equals(es.getDbBoxIP())) return null;
            return es.getFixBoxIP();
        }
        // Shown only when the load failed; null then hides the remote fields.
        out.println("Error: EnvironmentProperties object is null");
        return null;
    }
}
