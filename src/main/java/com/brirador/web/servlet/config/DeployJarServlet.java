/*
 * Serves a configuration page for deploying jar files into the server's lib subfolders. Each
 * request first checks the user, then refreshes the session's DeployJarBean with listings of the
 * hotfix, plugin, client and external folders, and then acts on the action parameter. With no
 * action, it handles a multipart upload. Each file is routed by the session's upload option or by
 * its name, any file it would overwrite is backed up, chunked parts are rejoined, and finished
 * jars are signed and the jnlp.hotfix target is run, all through Ant targets in liveUpdate.xml.
 * After an upload it may reload a plugin and prepends the new jars to class path system
 * properties. The folder paths are set once in init and shared by all requests, while the jars
 * marked for deletion are kept in the servlet context.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Base64;
import com.brirador.utils.Log;
import com.brirador.utils.ant.AntCall;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.LaunchProperties;
import com.aldavio.library.util.Util;
import com.aldavio.plugin.PluginReloadEvent;
import com.aldavio.plugin.RemotePluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class DeployJarServlet extends AbstractConfigServlet {
    //Root Directory
    private String rootDir;
    //jboss/lib/client.war/
    private String clientDir;
    //jboss/lib/
    private String libDir;
    //jboss/lib/hotfix.war/
    private String hotfixDir;
    //jboss/lib/plugin.war/
    private String pluginDir;
    //jboss/lib/external.war/
    private String externalDir;
    //jboss/lib/aldavio.war/webstart
    private String jnlpDir;
    /**
     * Formats jar modification times for the listing. SimpleDateFormat is not thread-safe and this
     * servlet instance serves concurrent requests, so createJarSet locks it while formatting. No
     * zone is set, so times come out in the JVM default zone.
     */
    private final SimpleDateFormat gmtFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

    //Names of Attributes.
    public static final String ATTR_DEPLOY_JAR_BEAN = "deployJarBean";
    /**
     * Name of the servlet-context attribute holding the set of absolute jar paths marked for
     * deletion; because it lives in the context rather than the session, every user sees the same
     * set.
     */
    public static final String ATTR_MARK_FOR_DELETION = "MARK_FOR_DELETION";

    //Jar Directories.
    public static String[] jarDir = {
            "HotFix",
            "Client"
    };

    public static String CLASSNAME = DeployJarServlet.class.getSimpleName();
    public static final String MAIN_FORWARD_URL = "deployJar.jsp";
    public static final String RESULT_FORWARD_URL = "/config/?function=%2fconfig%2fdeploy_jar%2f&selectedpage=0";

    /**
     *  initialising required directories
     *
     * @throws ServletException
     */
    public void init() throws ServletException {
        // Every path below is built from this property by string concatenation, so if it is unset
        // each path starts with the text "null". All but jnlpDir end in a separator, which later
        // code relies on when it appends a bare name, e.g. hotfixDir + "hotfix1.jar".
        rootDir = System.getProperty("jboss.root.dir");
        clientDir = rootDir + File.separator + "lib" + File.separator + "client.war" + File.separator;
        libDir = rootDir + File.separator + "lib" + File.separator;
        hotfixDir = rootDir + File.separator + "lib" + File.separator + "hotfix.war" + File.separator;
        pluginDir = rootDir + File.separator + "lib" + File.separator + "plugin.war" + File.separator;
        externalDir = rootDir + File.separator + "lib" + File.separator + "external.war" + File.separator;
        jnlpDir = rootDir + File.separator + "lib" + File.separator + "aldavio.war" + File.separator + "webstart";
    }

    String dbURL = null;
    String dbUser = null;
    String dbPswd = null;

    /**
     * Caches the user IDs, sorted with ConfigServlet.STRING_COMPARATOR, in the session only the
     * first time, so later requests skip the ConfigUtil lookup; then it refreshes the jar
     * listings. Needs an existing session, since getSession(false) returns null otherwise.
     */
    private void initialize(HttpServletRequest request) throws Throwable {
        HttpSession session = request.getSession(false);

        ConfigUtil configUtil = getConfigUtil(request);

        String[] userIDs = (String[]) session.getAttribute("userIDArray");
        if (userIDs == null) {
            userIDs = configUtil.getUserIDs();
            Arrays.sort(userIDs, ConfigServlet.STRING_COMPARATOR);

            session.setAttribute("userIDArray", userIDs);
        }

        loadFileLists(request);
    }

    /**
     * Re-loads the JAR directory listings into the session bean used by the JSP.
     */
    public void loadFileLists(HttpServletRequest request) {
        // Reuses the bean already in the session, so its upload option and status survive the
        // refresh; only the four listings are replaced.
        HttpSession session = request.getSession(false);

        // Each call creates its folder with mkdir if it is missing, and the plugin listing also
        // takes in the translator, validator and marketdata subfolders.
        ArrayList hotfixjars = createJarSet(hotfixDir);
        ArrayList pluginjars = createJarSet(pluginDir);
        ArrayList clientjars = createJarSet(clientDir);
        ArrayList externaljars = createJarSet(externalDir);

        DeployJarBean djb = (DeployJarBean) session.getAttribute(ATTR_DEPLOY_JAR_BEAN);
        if (djb == null) {
            djb = new DeployJarBean();
        }
        djb.setExternalBeans(externaljars);
        djb.setClientBeans(clientjars);
        djb.setHotFixBeans(hotfixjars);
        djb.setPluginBeans(pluginjars);

        session.setAttribute(ATTR_DEPLOY_JAR_BEAN, djb);
    }

    /**
     * Lazily creates the session bean on first use, so every caller in the session works on the
     * same instance.
     */
    public DeployJarBean getDeployJarBean(HttpServletRequest request) {
        HttpSession session = request.getSession(false);

        DeployJarBean djb = (DeployJarBean) session.getAttribute(ATTR_DEPLOY_JAR_BEAN);
        if (djb == null) {
            djb = new DeployJarBean();
            session.setAttribute(ATTR_DEPLOY_JAR_BEAN, djb);
        }
        return djb;
    }

    /*
        Checks the uploadOption, uploads the jar to the relevant folder,
        sets its classpath and notifies the relevant plugin.
     */
    public void processFileUpload(HttpServletRequest request, HttpServletResponse response) {

        // Read before parsing, so the option must have been stored by an earlier "set upload
        // option" request. This local copy can still change below when a file name selects a
        // plugin folder.
        String uploadOption = getDeployJarBean(request).getUploadOption();

        /*
           Checking if there are any files to be uploaded
         */
        if (request.getContentType() == null) {
            // With no body there is nothing to parse; the listings were already refreshed by
            // initialize.
            return;
        }

        // Check that we have a file upload request
        if (ServletFileUpload.isMultipartContent(request)) {
            // Chunked uploads send a part number in jupart and jufinal=1 on the last part;
            // numChunk stays 0 for an ordinary single-part upload.
            boolean bLastChunk = false;
            int numChunk = 0;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {

                /*  Code for file chunking
                */

                // Get all the parameternames
                Enumeration paraNames = request.getParameterNames();
                // Only jufinal and jupart are looked at. A non-numeric jupart throws
                // NumberFormatException, which the outer catch swallows, so nothing is written.
                while (paraNames.hasMoreElements()) {
                    String pname = (String) paraNames.nextElement();
                    String pvalue = request.getParameter(pname);
                    if (pname.equals("jufinal")) {
                        bLastChunk = pvalue.equals("1");
                    } else if (pname.equals("jupart")) {
                        numChunk = Integer.parseInt(pvalue);
                    }
                }

                // Create a factory for disk-based file items
                int ourMaxMemorySize = Integer.MAX_VALUE;
                int ourMaxRequestSize = Integer.MAX_VALUE;
                // Both limits are Integer.MAX_VALUE, so in effect neither the request nor any item
                // is capped, and items are kept in memory up to that size rather than spilled to
                // disk.
                DiskFileItemFactory factory = new DiskFileItemFactory();

                // Set factory constraints
                factory.setSizeThreshold(ourMaxMemorySize);
                // Any temporary files the factory does create go into the hotfix folder.
                factory.setRepository(new File(hotfixDir));

                // Create a new file upload handler
                ServletFileUpload upload =
                        new ServletFileUpload(factory);

                // Set overall request size constraint
                upload.setSizeMax(ourMaxRequestSize);

                List items = upload.parseRequest(request);
                Iterator iter = items.iterator();
                FileItem fileItem = null;
                // The buffers collect class path entries for this request only. The existing
                // system property values are appended after the loop, so the new jars come first.
                List<String> fileNames = new ArrayList<String>();
                File fout = null;
                StringBuffer hotfixPath = new StringBuffer();
                StringBuffer externalPath = new StringBuffer();
                StringBuffer clientPath = new StringBuffer();
                StringBuffer configClassPath = new StringBuffer();

                while (iter.hasNext()) {
                    fileItem = (FileItem) iter.next();
                    if (fileItem.isFormField()) {
                        continue;
                    }

                    //this is used to notify plugin about the uploaded JAR
                    fileNames.add(fileItem.getName());

                    // itemFileName is the bare name used for the joined and signed jar, while
                    // uploadedFilename adds .partN during chunking; e.g. foo.jar sent with
                    // jupart=2 is stored as foo.jar.part2.
                    String itemFileName = new File(fileItem.getName()).getName();
                    String uploadedFilename = fileItem.getName() +
                            (numChunk > 0 ? ".part" + numChunk : "");
                    String currentDir = "";
                    if (UPLOAD_OPTIONS.HOTFIX.equals(uploadOption)) {
                        // In hotfix mode a name not starting with "hotfix" is refused. The bean is
                        // set to STATUS_BAD_UPLOAD, the name is appended to a space-separated
                        // status text, and displayed is cleared so that processRequest keeps the
                        // message for one more page load.
                        if (!uploadedFilename.startsWith("hotfix")) {
                            DeployJarBean djb = getDeployJarBean(request);
                            djb.setStatus(DeployJarBean.STATUS_BAD_UPLOAD);
                            if (djb.getStatusString() == null) {
                                djb.setStatusString("");
                            }
                            djb.setStatusString(djb.getStatusString().concat(" ").concat(fileItem.getName()));
                            djb.setDisplayed(false);
                            continue;
                        } else {
                            fout = new File(hotfixDir + new File(uploadedFilename).getName());
                            currentDir = hotfixDir;
                            appendString(hotfixPath, hotfixDir, fileItem.getName());
                        }
                    } else if (UPLOAD_OPTIONS.CLIENT.equals(uploadOption)) {
                        fout = new File(clientDir + new File(uploadedFilename).getName());
                        currentDir = clientDir;
                        appendString(clientPath, clientDir, fileItem.getName());
                    } else if (UPLOAD_OPTIONS.EXTERNAL.equals(uploadOption)) {
                        fout = new File(externalDir + new File(uploadedFilename).getName());
                        currentDir = externalDir;
                        appendString(externalPath, externalDir, fileItem.getName());
                    } else if (UPLOAD_OPTIONS.TRANSLATOR.equals(uploadOption)) {
                        // Plugin options write into a subfolder of plugin.war named after the
                        // option itself, created with mkdir when absent.
                        currentDir = pluginDir + UPLOAD_OPTIONS.TRANSLATOR + File.separator;
                        File currentDirectory = new File(currentDir);
                        if (!currentDirectory.exists()) {
                            currentDirectory.mkdir();

                        }
                        fout = new File(currentDir + new File(uploadedFilename).getName());
                    } else if (UPLOAD_OPTIONS.VALIDATOR.equals(uploadOption)) {
                        currentDir = pluginDir + UPLOAD_OPTIONS.VALIDATOR + File.separator;
                        File currentDirectory = new File(currentDir);
                        if (!currentDirectory.exists()) {
                            currentDirectory.mkdir();
                        } else {
                            if (!currentDirectory.isDirectory()) {
                                // A plain file holding the folder's name aborts the whole upload.
                                // The outer catch only prints it, so later items in the request
                                // are not written.
                                throw new Exception("File name : " + currentDir + " already exists");
                            }
                        }
                        fout = new File(currentDir + new File(uploadedFilename).getName());
                    } else if (UPLOAD_OPTIONS.MARKET_DATA.equals(uploadOption)) {
                        currentDir = pluginDir + UPLOAD_OPTIONS.MARKET_DATA + File.separator;
                        File currentDirectory = new File(currentDir);
                        if (!currentDirectory.exists()) {
                            currentDirectory.mkdir();

                        } else {
                            if (!currentDirectory.isDirectory()) {
                                throw new Exception("File name : " + currentDir + " already exists");
                            }
                        }
                        fout = new File(currentDir + new File(uploadedFilename).getName());
                    } else {

                        // With no known option the name decides: _t.jar or _t_s.jar goes to
                        // translator, _v.jar or _v_s.jar to validator, hotfix* to hotfix, and
                        // anything else to client. contains matches anywhere, so x_t.jar.part1
                        // still counts as a translator jar.
                        if (uploadedFilename.contains("_t.jar") || uploadedFilename.contains("_t_s.jar")) {
                            currentDir = pluginDir + "translator" + File.separator;
                            // Changing the local option makes getPluginName reload the translator
                            // plugin afterwards, and also sends every later file in this request
                            // through the TRANSLATOR branch above.
                            uploadOption = "translator";
                            File currentDirectory = new File(currentDir);
                            if (!currentDirectory.exists()) {
                                currentDirectory.mkdir();
                            }
                            fout = new File(currentDir + new File(uploadedFilename).getName());
                        } else if (uploadedFilename.contains("_v.jar") || uploadedFilename.contains("_v_s.jar")) {

                            currentDir = pluginDir + "validator" + File.separator;
                            // Same as for translator: the validator plugin is reloaded, and later
                            // files in the request take the VALIDATOR branch.
                            uploadOption = "validator";
                            File currentDirectory = new File(currentDir);
                            if (!currentDirectory.exists()) {
                                currentDirectory.mkdir();
                            }
                            fout = new File(currentDir + new File(uploadedFilename).getName());
                        } else {
                            if (uploadedFilename.startsWith("hotfix")) {
                                fout = new File(hotfixDir + new File(uploadedFilename).getName());
                                currentDir = hotfixDir;
                                appendString(hotfixPath, hotfixDir, fileItem.getName());
                            } else {
                                fout = new File(clientDir + new File(uploadedFilename).getName());
                                currentDir = clientDir;
                                appendString(clientPath, clientDir, fileItem.getName());
                            }
                        }
                    }

                    // An existing file of the same name is handed, with a timestamp, to the
                    // group-move-jar-file target before it is overwritten. If that call throws,
                    // the write never happens.
                    if (fout.exists()) {
                        backupFile(currentDir, fout.getName());
                    }

                    fileItem.write(fout);

                    // On the last chunk, parts 1..numChunk are joined in order into the bare name
                    // in the same folder, and each part is deleted once copied. E.g. jupart=3 with
                    // jufinal=1 writes foo.jar.part3, then copies part1, part2 and part3 into
                    // foo.jar. A missing earlier part throws FileNotFoundException, which the
                    // outer catch handles.
                    if (bLastChunk) {
                        fos = new FileOutputStream(currentDir + itemFileName);
                        // A 1 KB copy buffer; read returns -1 at the end of each part, which ends
                        // that part's loop.
                        byte[] byteBuff = new byte[1024];
                        for (int i = 1; i <= numChunk; i++) {
                            String filename = itemFileName + ".part" + i;
                            fis = new FileInputStream(currentDir + filename);
                            int nbBytes;
                            while ((nbBytes = fis.read(byteBuff)) >= 0) {
                                fos.write(byteBuff, 0, nbBytes);
                            }
                            fis.close();
                            new File(currentDir + filename).delete();
                        }
                        fos.close();
                    }

                    // A chunk other than the last leaves only a part file, so the jar is signed
                    // once it is whole.
                    if (numChunk == 0 || bLastChunk) {
                        signJarFile(currentDir, itemFileName);
                    }

                    // Delete the temp file
                    fileItem.delete();
                }

                // notify plugin about the new JAR
                String pluginName = getPluginName(uploadOption);
                // The name is taken from the option as it stands after the loop, which a file name
                // may have changed. Hotfix, client, external and marketdata all give null, so no
                // reload is sent for them.
                Log.info(getClass().getName(), "processFileUpload", "Plugin Name is : " + pluginName);
                if (pluginName != null) {
                    final String uploadedFiles = fileNames.toString();
                    Log.info(CLASSNAME, "processFileUpload", "Files names are : " + fileNames);
                    // The event carries the plugin name, the list ["global"] and the uploaded
                    // names as a set, so duplicate names collapse. The listener only logs the
                    // outcome; files already written stay in place whatever the result.
                    PluginReloadEvent reloadEvent = new PluginReloadEvent(pluginName, Arrays.asList("global"), false, new HashSet<String>(fileNames), null);
                        RemotePluginManager.getInstance().reloadPlugin(reloadEvent, new Util.AbstractStatusListener() {
                            public void failed(Object message, Throwable e) {
                                Log.info(getClass().getName(), "processFileUpload", "Plugin: " + pluginName + " Deploy Jar(s) : " + uploadedFiles + " FAILED");
                                Log.logException(5, e);
                            }

                            public void succeeded(Object result) {
                                Log.info(getClass().getName(), "processFileUpload", "Plugin: " + pluginName + " Deploy Jar(s) : " + uploadedFiles + " SUCCEEDED");
                            }
                        });
                }

                //setting class paths
                hotfixPath.append(System.getProperty("hotfix.class.path", ""));
                // Old values go after the new ones, e.g. a new "/r/lib/hotfix.war/hotfix2.jar:"
                // followed by an existing "/r/lib/hotfix.war/hotfix1.jar:". appendString checked
                // only this request's entries, so a re-uploaded jar already in the property is
                // listed again.
                externalPath.append(System.getProperty("externals.class.path", ""));
                clientPath.append(System.getProperty("clientwar.class.path", ""));

                // These are JVM-wide properties, so all requests and users share and extend them.
                System.setProperty("hotfix.class.path", hotfixPath.toString());
                System.setProperty("clientwar.class.path", clientPath.toString());
                System.setProperty("externals.class.path", externalPath.toString());

                // Joins the three lists with a separator after each. Each non-empty list already
                // ends in one, so hotfix "/h/a.jar:" with empty external and client lists gives
                // "/h/a.jar:::".
                configClassPath.append(hotfixPath.toString());
                configClassPath.append(File.pathSeparator);
                configClassPath.append(externalPath.toString());
                configClassPath.append(File.pathSeparator);
                configClassPath.append(clientPath.toString());
                configClassPath.append(File.pathSeparator);

                System.setProperty("config.class.path", configClassPath.toString());

                Log.info(CLASSNAME, "processFileUpload", "config.class.path is : " + System.getProperty("config.class.path"));

                // Runs after every upload that reaches this point, so the jnlp.hotfix target sees
                // the new client and hotfix jars.
                createJnlp();

            } catch (Throwable e) {
                // Any failure is only printed, and the plugin reload, class path and jnlp steps
                // after the failing point are skipped.
                e.printStackTrace();
            } finally {
                // Closes streams left open when an exception broke into the join loop. On the
                // normal path they are already closed, and closing a file stream again has no
                // effect.
                if (fis != null)
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Log.error(getClass().getName(), "processFileUpload", e);
                    }
                if (fos != null)
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Log.error(getClass().getName(), "processFileUpload", e);
                    }
            }
            // takes care of refreshing the file lists
            loadFileLists(request);

        }

    }

    /**
     * Adds dir + name + path separator unless the name already occurs anywhere in the buffer. E.g.
     * "/r/lib/client.war/" and "a.jar" add "/r/lib/client.war/a.jar:" on Unix, and a second
     * "a.jar" adds nothing.
     */
    private void appendString(StringBuffer sb, String directoryName, String fileName) {
        sb.append(sb.indexOf(fileName) != -1 ? "" : (directoryName + fileName + File.pathSeparator));
    }

    /*
        Maps an upload option to the name of the plugin to reload, or null if none.
     */

    private String getPluginName(String uploadOption) {
        // Only the translator and validator options map to a name; every other value, null
        // included, returns null, and then no reload is sent.
        if (UPLOAD_OPTIONS.TRANSLATOR.equals(uploadOption)) {
            return "Translator Plugin";
        } else if (UPLOAD_OPTIONS.VALIDATOR.equals(uploadOption)) {
            return "AldavioValidatorPlugin";
        } else if (UPLOAD_OPTIONS.MARKET_DATA.equals(uploadOption)) {
            /*
                no plugin is reloaded for market data
             */
        }

        return null;
    }

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Throwable {

        // Access is allowed if validateUser passes for either "indigo" or "aldavio". Otherwise the
        // user is redirected to the login page, and if even that throws, an error page is written
        // instead.
        if (true != validateUser(request, "indigo") &&
                true != validateUser(request, "aldavio")) {
            try {
                LoginServlet.redirectToLogin(request, response);
            } catch (Throwable t) {
                Log.logException(5, t);
                LoginServlet.createErrorHTML(t, response.getWriter());
            }

            return;
        }

        // The rejection set by processFileUpload survives one more page load. A request that finds
        // it not yet displayed only marks it displayed, and the next one resets the status to 0,
        // the text to empty and the flag.
        DeployJarBean djb = getDeployJarBean(request);
        if (djb.getStatus() == DeployJarBean.STATUS_BAD_UPLOAD) {
            if (djb.isDisplayed()) {
                djb.setStatus(0);
                djb.setStatusString("");
                djb.setDisplayed(false);
                request.getSession(false).setAttribute(ATTR_DEPLOY_JAR_BEAN, djb);
            } else {
                djb.setDisplayed(true);
            }
        }

        request.getSession(false);
        // Runs before the action so the listings exist even for plain page loads; an upload
        // refreshes them again afterwards.
        initialize(request);

        String action = null;
        action = getParameter(request, "action");

        Log.warning(CLASSNAME, "processRequest", "action = " + action);

        // No action means a file post; processFileUpload returns at once when the request has no
        // body.
        if (action == null) {
            processFileUpload(request, response);
        } else if (action.equals("return")) {
            //do nothing, go back to the deployJar.jsp
        } else if (action.indexOf("jnlp") != -1) {
            // create the jnlp
            createJnlp();
        } else if ("set upload option".equals(action)) {
            // Stores the chosen option in the session bean, where the next upload reads it.
            Log.info(CLASSNAME, "processRequest", "Parameter : " + getParameter(request, "uploadOption"));
            getDeployJarBean(request).setUploadOption(getParameter(request, "uploadOption"));
        }

        // selectedpage=1 goes back through the config page URL; any other value, or none, shows
        // deployJar.jsp directly.
        if (!"1".equals(getParameter(request, "selectedpage"))) {
            request.getRequestDispatcher(MAIN_FORWARD_URL).forward(request, response);
        } else {
            request.getRequestDispatcher(RESULT_FORWARD_URL).forward(request, response);
        }
    }


    /*
        Backs up the jars selected for deletion, blanks them and marks them for deletion.
     */
    private void delete(HttpServletRequest request, HttpServletResponse response) throws Throwable {
        Enumeration paramNames = request.getParameterNames();
        String key, value;
        String delString = new String();
        while (paramNames.hasMoreElements()) {
            key = (String) paramNames.nextElement();
            value = request.getParameter(key);
            if (value.equals("delete_jar")) {
                delString = key.substring(key.indexOf("lib") + 4);

                backupFile(libDir, delString);

                File pendingDeleteFile = new File(key);
                if (pendingDeleteFile.exists()) {
                    try (FileOutputStream fos = new FileOutputStream(pendingDeleteFile)) {
                        fos.write(0x20);
                    }
                    getMarkForDeletionList().add(key);
                }
            }
        }
        createJnlp();
    }

    /**
     * Main purpose of this function is get all names of jar files in a specific directory.
     *
     * @param hotFixDir - directory used to store jar files - hotfix and client directories
     * @return jarSet -  a set of jars in the given jar directory
     */
    public ArrayList createJarSet(String hotFixDir) {
        // Jars of this folder come first, then those of all subfolders at any depth, gathered in
        // subList. The result is a raw list with one DeployJarBean per jar.
        ArrayList jarSet = new ArrayList();
        ArrayList subList = new ArrayList();
        File file = new File(hotFixDir);
        // mkdir makes only the last folder, so with a missing parent the folder stays absent and
        // the list is empty.
        if (!file.exists()) {
            file.mkdir();
        }//check if directory exist, if not, create

        // listFiles returns null on an I/O error or for a non-folder, which also leaves the list
        // empty.
        if (file.exists() && file.listFiles() != null) {
            File[] fileList = file.listFiles();
            String name = null;
            for (int i = 0; i < fileList.length; i++) {
                try {
                    File ff = fileList[i];
                    if (ff.isDirectory()) {
                        subList.addAll(createJarSet(ff.getAbsolutePath()));
                    } else {
                        name = ff.getName();
                        // Only names ending exactly in lower-case .jar are listed; other files are
                        // ignored.
                        if (name.endsWith(".jar")) {
                            DeployJarBean djbb = new DeployJarBean();
                            // A jar is flagged deleted when its absolute path is in the
                            // context-wide set, so entries there must be absolute paths to match.
                            Set pendingDeletionSet = getMarkForDeletionList();
                            if (pendingDeletionSet.contains(ff.getAbsolutePath())) {
                                djbb.setDeleted(true);
                            }
                            djbb.setName(ff.getAbsolutePath());
                            Date dt = new Date(ff.lastModified());
                            synchronized (gmtFormatter) {
                                djbb.setLastModified(gmtFormatter.format(dt));
                            }
                            djbb.setLength(String.valueOf(ff.length()));
                            djbb.setFile(ff);
                            jarSet.add(djbb);
                        }
                    }
                } catch (Exception ex) {
                    // A failure on one file is written to the servlet log and that file is
                    // skipped; the rest of the folder is still listed.
                    log("Error=" + ex.getMessage());

                }
            }
        }
        jarSet.addAll(subList);
        return jarSet;
    }

    /**
	* Create a back up of a file that is about to be overwritten.
	* @param dirName
	* @param fileName
	* @throws Throwable
	*/

	private void backupFile(String dirName, String fileName) throws Throwable{
		// Passes the folder, the file name and the current time in milliseconds to the
		// group-move-jar-file target of rootDir/bin/scripts/liveUpdate.xml. Any failure propagates
		// to the caller.
		Properties properties = new Properties();

		properties.put("lib.dir", dirName);
		properties.put("jar.file", fileName);
		properties.put("backup.timestamp", Long.toString(System.currentTimeMillis()));

		String buildFilePath = rootDir + File.separator
				+ "bin" + File.separator
				+ "scripts" + File.separator +
				"liveUpdate.xml";
                AntCall.runTask("group-move-jar-file", properties, buildFilePath);

	}


	private void signJarFile(String dirName, String fileName)
			throws Throwable {
		// The alias is used as read from LaunchProperties, while both passwords are stored Base64
		// encoded and decoded here before being passed to Ant.
		LaunchProperties launchProperties = LaunchProperties.getInstance();
		Properties properties = new Properties();
		String key_alias_value = launchProperties
				.getPropertyValue("key_alias");
		String key_password_value = Base64
				.decodeString(launchProperties
						.getPropertyValue("key_password"));
		String keystore_password_value = Base64
				.decodeString(launchProperties
						.getPropertyValue("keystore_password"));

		properties.put("key_alias", key_alias_value);
		properties.put("key_password", key_password_value);
		properties.put("keystore", this.rootDir + File.separator
				+ "bin" + File.separator + "jboss" + File.separator
				+ "server" + File.separator + "default" + File.separator
				+ "conf" + File.separator + "jceKeystore");

		properties.put("keystore_password", keystore_password_value);

		properties.put("lib.dir", dirName);
		properties.put("jar.file", fileName);

		Log.warning(CLASSNAME, "signJarFile dirName = ", dirName);
		Log.warning(CLASSNAME, "signJarFile fileName = ", fileName);

		String buildFilePath = this.rootDir + File.separator
				+ "bin" + File.separator + "scripts" + File.separator
				+ "liveUpdate.xml";
		// Any failure from the sign-jar target propagates, and processFileUpload's catch then ends
		// the upload.
		AntCall.runTask("sign-jar", properties, buildFilePath);
	}

    /**
     * Runs the jnlp.hotfix Ant target to regenerate the web start files
     * from the client and hotfix directories.
     *
     * @throws Throwable
     */
    private void createJnlp() throws Throwable {
        Properties properties = new Properties();

        properties.put("client.dir", clientDir);
        properties.put("hotfix.dir", hotfixDir);
        properties.put("jnlp.dir", jnlpDir);
        properties.put("basedir", rootDir);

        String buildFilePath = rootDir + File.separator
                + "bin" + File.separator
                + "scripts" + File.separator +
                "liveUpdate.xml";

        Log.warning(CLASSNAME, "createJnlp client.dir = ", clientDir);
        Log.warning(CLASSNAME, "createJnlp hotfix.dir = ", hotfixDir);
        Log.warning(CLASSNAME, "createJnlp jnlp.dir = ", jnlpDir);
        Log.warning(CLASSNAME, "createJnlp rootDir.dir = ", rootDir);

        // Called after uploads and for any action containing "jnlp". Only the client and hotfix
        // folders are passed, so external and plugin jars are not given to this target.
        AntCall.runTask("jnlp.hotfix", properties, buildFilePath);
    }

    /**
     * @return the set of jar file paths marked for deletion, kept in the servlet context
     */
    private Set getMarkForDeletionList() {
        //This list used to store the jars to delete.
        Set returnList = (Set) getServletContext().getAttribute(ATTR_MARK_FOR_DELETION);
        // Created lazily and stored in the servlet context, so one set is shared by every session.
        if (returnList == null) {
            returnList = new HashSet();
            getServletContext().setAttribute(ATTR_MARK_FOR_DELETION, returnList);
        }
        return returnList;
    }

    /**
     * Values compared with the session bean's upload option; TRANSLATOR, VALIDATOR and MARKET_DATA
     * also serve as subfolder names under plugin.war.
     */
    public interface UPLOAD_OPTIONS {
        String HOTFIX = "hotfix";
        String CLIENT = "client";
        String EXTERNAL = "external";
        String TRANSLATOR = "translator";
        String VALIDATOR = "validator";
        String MARKET_DATA = "marketdata";
    }
}
