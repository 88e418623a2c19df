package com.brirador.web.webadmin;

import java.io.File;

public class WebAdminApp {
	
	private String name;
	private File logDir = null;
	private File propFile;
	private String startCmd;
	private String stopCmd;
	private String probeCmd;
	private Process process;
	
	public WebAdminApp() {
		name = null;
		propFile = null;
		startCmd = null;
		stopCmd = null;
		process = null;
	}
	
	/**
	 * Launches the probe command on every call. It expects the probe to print a single integer; a
	 * value above zero means the app is running.
	 */
	public boolean isRunning() {
		Process p = Terminal.exec(probeCmd);
		
		if(p == null)
			return false;
		
		String result = Terminal.getOutput(p, 100);
		result = result.trim();
		
		// A probe that prints nothing reports no running app.
		if(result.length() == 0)
			return false;
		
		int status = Integer.parseInt(result);
		
		if(status > 0)
			return true;
		else
			return false;
	}

	/**
	 * Does nothing if the probe reports the app as running. process is replaced only when the
	 * launch succeeds.
	 */
	public void startApp() {
		if(isRunning())
			return;
		
		Process p = Terminal.exec(startCmd);
		
		if(p != null)
			process = p;
	}
	
	/**
	 * The stop command is launched without waiting for it or reading its result.
	 */
	public void stopApp() {
		Terminal.exec(stopCmd);
	}

	/**
	 * The path is held as a File; a null path is stored as null, and getLogDirectoryPath then
	 * returns null.
	 */
	public String getLogDirectoryPath() {
		if (logDir == null) {
			return null;
		}
		else {
			return logDir.getPath();
		}
	}

	/**
	 * @param logDirPath The logDirPath to set.
	 */
	public void setLogDirectoryPath(String logDirPath) {
		if (logDirPath == null) {
			logDir = null;
		}
		else {
			logDir = new File(logDirPath);
		}
	}

	public String getName() {
		return name;
	}
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getPropertiesFilePath() {
		if (propFile == null) {
			return null;
		}
		else {
			return propFile.getPath();
		}
	}
	
	/**
	 * @param propFilePath The propFilePath to set.
	 */
	public void setPropertiesFilePath(String propFilePath) {
		if (propFilePath == null) {
			propFile = null;
		}
		else {
			propFile = new File(propFilePath);
		}
	}
	/**
	 * @return Returns the startCmd.
	 */
	public String getStartCommand() {
		return startCmd;
	}
	/**
	 * @param startCmd The startCmd to set.
	 */
	public void setStartCmd(String startCmd) {
		this.startCmd = startCmd;
	}
	/**
	 * @return Returns the stopCmd.
	 */
	public String getStopCmd() {
		return stopCmd;
	}
	/**
	 * @param stopCmd The stopCmd to set.
	 */
	public void setStopCmd(String stopCmd) {
		this.stopCmd = stopCmd;
	}
	/**
	 * @return Returns the probeCmd.
	 */
	public String getProbeCmd() {
		return probeCmd;
	}
	/**
	 * @param probeCmd The probeCmd to set.
	 */
	public void setProbeCmd(String probeCmd) {
		this.probeCmd = probeCmd;
	}
	
	public static void main(String[] args) {
		WebAdminApp app = new WebAdminApp();
		app.setName("TestApp");
		app.setLogDirectoryPath("/usr/test");
		app.setStartCmd("/usr/test/startTestApp.bash");
		app.setStopCmd("/usr/test/stopTestApp.bash");
		
		app.startApp();
		System.out.println("isRunning()=" + app.isRunning());
		app.stopApp();
	}
}
