/*
 * Holds the admin page state for four fixed applications: which one is selected, the log file
 * listing for it, and whether it is running. Selecting an app by name rebuilds the log listing.
 * The action setter starts or stops the selected app by running its configured commands through
 * WebAdminApp. The constructor selects the first app, so a selection and a listing exist from the
 * start.
 */
package com.brirador.web.webadmin;

import com.brirador.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class WebAdminBean {

    /**
     * Chosen once, when the class is loaded: the install root where it is set, else from the
     * operating system.
     */
    public static final String ROOT = System.getProperty("jboss.root.dir") != null ?
        new File(System.getProperty("jboss.root.dir")).getAbsolutePath() + "/" :
        Util.isWindows() ? "C:/AppVendor/" : "/usr/local/AppVendor/";

	/**
	 * Instance initializers run before the constructor body, so this array is already filled when
	 * the constructor reads waApps[0].
	 */
	private WebAdminApp [] waApps = createApps();
	/**
	 * Index into waApps; it stays 0 unless setSelectedAppName finds a matching name.
	 */
	private int selectedAppIndex;
	private LogFilesBean logFilesBean;
	
	public WebAdminBean() {
		setSelectedAppName(waApps[0].getName());
	}
	public String [] getAppNames() {
		
		int nApps = waApps.length;
		
		String [] appNames = new String[nApps];
		
		for(int appIndex = 0; appIndex < nApps; appIndex++) {
			appNames[appIndex] = waApps[appIndex].getName();
		}
		
		return appNames;
	}
	
	public String getSelectedAppName() {
		return waApps[selectedAppIndex].getName();
	}
	
	/**
	 * Names are matched exactly. An unknown name leaves both the selection and the current log
	 * listing unchanged.
	 */
	public void setSelectedAppName(String appName) {
		int nApps = waApps.length;
		
		for(int appIndex = 0; appIndex < nApps; appIndex++) {
			if(appName.equals(waApps[appIndex].getName())) {
				selectedAppIndex = appIndex;
				// The listing is a snapshot of the directory taken at selection time. Files added
				// later appear only after the app is selected again.
				logFilesBean = LogFilesBeanFactory.createLogFilesBean(
						waApps[appIndex].getLogDirectoryPath());
				break;
			}
		}		
	}
	
	public LogFilesBean getLogFilesBean() {
		return logFilesBean;
	}
	
	/**
	 * Runs the app's probe command on every call, so each read starts a new process.
	 */
	public boolean getSelectedAppRunning() {
		WebAdminApp app = waApps[selectedAppIndex];
		return app.isRunning();
	}

	/**
	 * Any action other than start or stop, in any letter case, is ignored. Start does nothing if
	 * the probe reports that the app is already running.
	 */
	public void setSelectedAppAction(String action) {
		WebAdminApp app = waApps[selectedAppIndex];
		
		if("start".equalsIgnoreCase(action)) {
			app.startApp();
		}
		else if("stop".equalsIgnoreCase(action)) {
			app.stopApp();
		}
	}
	
	/**
	 * This order fixes the order returned by getAppNames and makes the first entry the default
	 * selection. Every log path ends with a slash, and the two FIX engines have no properties
	 * file.
	 */
	private static WebAdminApp[] createApps() {
		
		ArrayList al = new ArrayList();
		
		WebAdminApp app = new WebAdminApp();
		app.setName("Basket Server");
		app.setLogDirectoryPath(ROOT + "data/logs/server/");
		app.setPropertiesFilePath(ROOT + "conf/server.properties");
		app.setStartCmd("super bserver_start");		
		app.setStopCmd("super bserver_kill");
		app.setProbeCmd("super bserver_probe");
		al.add(app);
	
		app = new WebAdminApp();
		app.setName("Trade Monitor");
		app.setLogDirectoryPath(ROOT + "data/logs/trademonitor/");
		app.setPropertiesFilePath(ROOT + "conf/tm.properties");
		app.setStartCmd("super tm_start");		
		app.setStopCmd("super tm_kill");
		app.setProbeCmd("super tm_probe");
		al.add(app);

		app = new WebAdminApp();
		app.setName("Buy FIX Engine");
		app.setLogDirectoryPath(ROOT + "data/logs/fix/buy/");
		app.setPropertiesFilePath(null);
		app.setStartCmd("super buy_start");		
		app.setStopCmd("super buy_kill");
		app.setProbeCmd("super buy_probe");
		al.add(app);

		app = new WebAdminApp();
		app.setName("Sell FIX Engine");
		app.setLogDirectoryPath(ROOT + "data/logs/fix/sell/");
		app.setPropertiesFilePath(null);
		app.setStartCmd("super sell_start");		
		app.setStopCmd("super sell_kill");
		app.setProbeCmd("super sell_probe");
		al.add(app);

		WebAdminApp [] appArray = new WebAdminApp[al.size()];
		
		appArray = (WebAdminApp[]) al.toArray(appArray);
		
		return appArray;
	}
}
