/*
 * Lists the jar files found directly in the hotfix.war and client.war directories under the
 * "jboss.root.dir" lib folder, recording each jar's size, modification time and the text of a
 * chosen META-INF entry, and keeps these lists in the session for the JSP views. processRequest
 * checks the login, then uses the "action" and "selectedpage" parameters to reload the lists, sign
 * selected jars or build JNLP output, and finally forwards to one of two JSPs. Signing and JNLP
 * creation run Ant targets in liveUpdate.xml with properties built from the directories that init
 * derives once.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Base64;
import com.brirador.utils.Log;
import com.brirador.utils.ant.AntCall;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.LaunchProperties;
import com.aldavio.library.util.PluginJarVersionUtil;
import com.aldavio.services.core.PluginVersionLoggerService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class ShowHotFixServlet extends AbstractConfigServlet {

	private static final long serialVersionUID = 1L;
	private String rootDir;
	private String clientDir;
	private String hotfixDir;
	private String jnlpDir;
	/**
	 * SimpleDateFormat is not thread-safe and one servlet instance serves concurrent requests, so
	 * every use is synchronized on it.
	 */
	private final SimpleDateFormat gmtFormatter = new SimpleDateFormat(
			"yyyyMMdd_HH:mm:ss");
	public static String[] jarDir = { "HotFix", "Client" };

	public static final String CLASSNAME = "ShowHotFixServlet";
	public static final String FORWARE_URL = "showHotFix.jsp";
	public static final String RESULT_URL = "/config/ShowHotFix/result.jsp";

	public static final String ATTRHotFixMeta_List = "HotFixMeta_List";
	public static final String ATTRClientMeta_List = "ClientMeta_List";
	public static final String ATTR_SHOW_HOT_FIX_VIEW = "Show_Hotfix_View";

	public static final String ATTRPluginJarVersionInfo = "PluginVersionMeta_List";

	public static final String METADATA_HOTFIX_MANIFEST = "META-INF/hotfix-manifest.xml";
	public static final String METADATA_ALDAVIO_SF = "META-INF/ALDAVIO.SF";
	public static final String METADATA_MANIFEST_MF = "META-INF/MANIFEST.MF";
	public static final String METADATA_INDEX_LIST = "META-INF/INDEX.LIST";

	public void init() throws ServletException {

		rootDir = System.getProperty("jboss.root.dir");

		clientDir = rootDir + File.separator + "lib" + File.separator
				+ "client.war";

		hotfixDir = rootDir + File.separator + "lib" + File.separator
				+ "hotfix.war";

		jnlpDir = rootDir + File.separator + "lib" + File.separator
				+ "aldavio.war" + File.separator + "webstart";

		// The plugin version stamp is logged once at startup, with a fixed message when it is
		// blank.
		String pluginVersion = PluginVersionLoggerService.getVersionStamp(false); 
		if (StringUtils.isBlank(pluginVersion)) {
			pluginVersion = "Plugin version information not available.";
		}
		log(pluginVersion);
	}

	private void initialize(HttpServletRequest request) throws Throwable {

		HttpSession session = request.getSession(false);
		ConfigUtil configUtil = (ConfigUtil) session
				.getAttribute("config_util");

		String dbUser = configUtil.getUserDBUsr();
		// Copies the database user name from the session's ConfigUtil into session attribute
		// "curr_dbUser" on every accepted request.
		session.setAttribute("curr_dbUser", dbUser);
	}

	@Override
	public void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws Throwable {

		// Either of the two application logins is accepted; a failing redirect is logged and shown
		// as an error page.
		if (!validateUser(request, "indigo") && !validateUser(request, "aldavio")) {
			try {
				LoginServlet.redirectToLogin(request, response);
			} catch (Throwable t) {
				Log.logException(5, t);
				LoginServlet.createErrorHTML(t, response.getWriter());
			}
			return;
		}

		request.getSession(false);
		initialize(request);

		String action = getParameter(request, "action");

		String displayType = getParameter(request, "membername");
		String selectedPage = getParameter(request, "selectedpage");

		//load plugin version and meta data when page is initialized
		if (action == null && "0".equals(selectedPage)) {
			
			loadPluginVersionInfo(request);
			loadMetaData(request, displayType);
			
		} else if ("select member".equals(action) && "1".equals(selectedPage)) {
			loadMetaData(request, displayType);
			// The chosen entry name is kept in the session under ATTR_SHOW_HOT_FIX_VIEW alongside
			// the reloaded lists.
			request.getSession().setAttribute(ATTR_SHOW_HOT_FIX_VIEW,
					displayType);
		} else if ("signjar".equals(action)) {
			signJar(request);
			// Lists are reloaded after signing so the shown sizes and times reflect the signed
			// jars.
			loadMetaData(request, displayType);
		} else if ("jnlp".equals(action)) {
			createJnlp();
		} else if ("plugin_refresh".equals(action)) {
			loadPluginVersionInfo(request);
		}
		// selectedpage "1" forwards to the result JSP; any other value, including null, goes to
		// showHotFix.jsp.
		if ("1".equals(selectedPage))
			request.getRequestDispatcher(RESULT_URL).forward(request, response);
		else
			request.getRequestDispatcher(FORWARE_URL).forward(request,
					response);
	}

	private void signJarFile(String dirName, String fileName) throws Throwable {

		LaunchProperties launchProperties = LaunchProperties.getInstance();
		Properties properties = new Properties();

		String key_alias_value = launchProperties
				.getPropertyValue("key_alias");
		// Both passwords are stored Base64-encoded in the launch properties and decoded before
		// being handed to Ant.
		String key_password_value = Base64
				.decodeString(launchProperties
						.getPropertyValue("key_password"));
		String keystore_password_value = Base64
				.decodeString(launchProperties
						.getPropertyValue("keystore_password"));

		properties.put("key_alias", key_alias_value);
		properties.put("key_password", key_password_value);
		// The keystore is expected under the root's bin/jboss/server/default/conf directory.
		properties.put("keystore", rootDir + File.separator + "bin"
				+ File.separator + "jboss" + File.separator + "server"
				+ File.separator + "default" + File.separator + "conf"
				+ File.separator + "jceKeystore");

		properties.put("keystore_password", keystore_password_value);
		properties.put("lib.dir", dirName);
		properties.put("jar.file", fileName);

		Log.warning(CLASSNAME, "signJarFile dirName = ", dirName);
		Log.warning(CLASSNAME, "signJarFile fileName = ", fileName);

		String buildFilePath = rootDir + File.separator + "bin" + File.separator
				+ "scripts" + File.separator + "liveUpdate.xml";

		// "lib.dir" and "jar.file" together locate the jar; signJar passes the lib folder and the
		// path below it.
		AntCall.runTask("sign-jar", properties, buildFilePath);

	}

	private void signJar(HttpServletRequest request) throws Throwable {

		Enumeration names = request.getParameterNames();
		String key, value;
		String signString = new String();

		while (names.hasMoreElements()) {

			key = (String) names.nextElement();
			value = request.getParameter(key);

			// Every parameter whose value is "sign_jar" names a jar path; only paths that pass
			// isJarInDeployDirs are signed.
			if (value.equals("sign_jar") && isJarInDeployDirs(key)) {
				// Example with "/" as separator: key "/r/lib/hotfix.war/x.jar" has "lib/" at index
				// 3, giving jar.file "hotfix.war/x.jar" and lib.dir "/r/lib".
				signString = key.substring(key.lastIndexOf("lib" + File.separator) + 4);
				signJarFile(key.substring(0, key.lastIndexOf("lib" + File.separator) + 3),
						signString);
			}
		}
	}

	private boolean isJarInDeployDirs(String path) throws IOException {

		// Canonical paths resolve ".." and links, so the parent comparison holds only for a jar
		// directly inside one of the two directories.
		File jar = new File(path).getCanonicalFile();
		File parent = jar.getParentFile();
		if (parent == null || !jar.getName().endsWith(".jar")) {
			return false;
		}
		return parent.equals(new File(hotfixDir).getCanonicalFile())
				|| parent.equals(new File(clientDir).getCanonicalFile());
	}

	/**
	 * Takes the given directory and creates a list with a bean for every
	 * file in it that ends with ".jar", including the requested metadata.
	 */
	public ArrayList createJarSet(String hotFixDir, String displayType)
			throws Throwable {

		// A null entry name defaults to the hotfix manifest.
		if (displayType == null) {
			displayType = ShowHotFixServlet.METADATA_HOTFIX_MANIFEST;
		}

		ArrayList jarSet = new ArrayList();

		File file = new File(hotFixDir);

		// A missing directory, or a path that is not a listable directory, yields an empty list
		// instead of an error.
		if (!file.exists() || file.listFiles() == null) {
			return jarSet;
		}

		File[] fileList = file.listFiles();
		String name = null;
		for (int i = 0; i < fileList.length; i++) {

			File ff = fileList[i];
			name = ff.getName();

			// The suffix check is case-sensitive, and entries are listed in whatever order
			// listFiles returns.
			if (name.endsWith(".jar")) {
				ShowHotFixBean shfb = new ShowHotFixBean();
				// The name is the absolute path, not the bare file name.
				shfb.setName(ff.getAbsolutePath());
				Date dt = new Date(ff.lastModified());
				synchronized (gmtFormatter) {
					shfb.setLastModified(gmtFormatter.format(dt));
				}
				// Length is the file size in bytes, held as a string.
				shfb.setLength(String.valueOf(ff.length()));
				shfb.setJarFile(ff);
				shfb.setMetaData(readMetaData(ff.getAbsolutePath(), displayType));
				jarSet.add(shfb);
			}
		}

		return jarSet;
	}

	public String readMetaData(String filename, String metafile)
			throws Throwable {

		JarFile jfile = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream jarOut = null;

		String returnString;

		try {
			jfile = new JarFile(filename);
			JarEntry jentry = jfile.getJarEntry(metafile);
			// A jar without the requested entry yields an empty string.
			if (jentry == null) {
				return "";
			}
			is = jfile.getInputStream(jentry);
			bis = new BufferedInputStream(is);
			jarOut = new ByteArrayOutputStream();
			byte[] buff = new byte[8000];
			int len = 0;
			// The entry is copied in 8000-byte chunks until read returns -1.
			while ((len = bis.read(buff, 0, buff.length)) != -1) {
				jarOut.write(buff, 0, len);
			}

			// Decoded with the platform default charset; the result is trimmed before being
			// returned.
			returnString = new String(jarOut.toByteArray());

		} finally {

			if (jfile != null) {
				try {
					jfile.close();
				} catch (Exception e) {
					Log.error(this.getClass().getName(), "readMetaData", e);
				}
			}

			if ( is != null ) {
				try {
					is.close();
				} catch (Exception e) {
					Log.error(this.getClass().getName(), "readMetaData", e);
				}
			}

			if ( bis != null ) {
				try {
					bis.close();
				} catch (Exception e) {
					Log.error(this.getClass().getName(), "readMetaData", e);
				}				
			}

			if ( jarOut != null ) {
				try {
					jarOut.close();
				} catch (Exception e) {
					Log.error(this.getClass().getName(), "readMetaData", e);
				}				
			}

		}

		return returnString.trim();
	}

	private void backupFile(final PrintWriter printWriter,
			final String dirName, final String fileName) {
		Properties properties = new Properties();

		properties.put("TargetDir", dirName);
		properties.put("jar.file", fileName);
		properties.put("basedir", rootDir);

		String buildFilePath = rootDir + File.separator + "bin" + File.separator
				+ "scripts" + File.separator + "liveUpdate.xml";

		// Ant failures are reported on the given writer instead of being thrown.
		if (!AntCall.runTask(printWriter, "group-move-jar-file", properties,
				buildFilePath)) {
			printWriter.println("Error performing 'group-move-jar-file' task.");
		}

	}

	/**
	 * Passes the client, hotfix, JNLP and root directories to the "jnlp.hotfix" target; a failure
	 * in the task propagates to processRequest.
	 */
	private void createJnlp() throws Throwable {

		Properties properties = new Properties();

		properties.put("client.dir", clientDir);
		properties.put("hotfix.dir", hotfixDir);
		properties.put("jnlp.dir", jnlpDir);
		properties.put("basedir", rootDir);

		String buildFilePath = rootDir + File.separator + "bin" + File.separator
				+ "scripts" + File.separator + "liveUpdate.xml";

		Log.warning(CLASSNAME, "createJnlp client.dir = ", clientDir);
		Log.warning(CLASSNAME, "createJnlp hotfix.dir = ", hotfixDir);
		Log.warning(CLASSNAME, "createJnlp jnlp.dir = ", jnlpDir);
		Log.warning(CLASSNAME, "createJnlp rootDir.dir = ", rootDir);

		AntCall.runTask("jnlp.hotfix", properties, buildFilePath);
	}

	private void loadMetaData(HttpServletRequest request, String displayType)
			throws Throwable {

		HttpSession session = request.getSession(false);
		ArrayList hotfixMetaList = (ArrayList) session
				.getAttribute(ATTRHotFixMeta_List);
		ArrayList clientMetaList = (ArrayList) session
				.getAttribute(ATTRClientMeta_List);

		// Both lists are rebuilt from disk on every call and replace the previous session
		// attributes.
		hotfixMetaList = createJarSet(hotfixDir, displayType);
		session.setAttribute(ATTRHotFixMeta_List, hotfixMetaList);

		clientMetaList = createJarSet(clientDir, displayType);
		session.setAttribute(ATTRClientMeta_List, clientMetaList);

	}

	private void loadPluginVersionInfo( HttpServletRequest request ) {

		HttpSession session = request.getSession(false);

		// Stores the plugin version beans under ATTRPluginJarVersionInfo; called on the initial
		// page load and on "plugin_refresh".
		session.setAttribute(ATTRPluginJarVersionInfo, PluginJarVersionUtil.getPluginVersionBeans());

	}

}
