package com.brirador.web.webadmin;

/**
 * The two arrays are parallel: entry i of completeFileNames is the full path of
 * displayFileNames[i].
 */
public class LogFilesBean {
	/**
	 * Starts empty rather than null, so getContainsNames works before any setter is called.
	 */
	private String [] displayFileNames = new String [] { };
	private String [] completeFileNames = new String [] { };

	public boolean getContainsNames() {
		return displayFileNames.length != 0;
	}
	
	/**
	 * @return Returns the completeFileNames.
	 */
	public String[] getCompleteFileNames() {
		return completeFileNames;
	}
	/**
	 * @param completeFileNames The completeFileNames to set.
	 */
	public void setCompleteFileNames(String[] completeFileNames) {
		this.completeFileNames = completeFileNames;
	}
	/**
	 * @return Returns the displayFileNames.
	 */
	public String[] getDisplayFileNames() {
		return displayFileNames;
	}
	/**
	 * @param displayFileNames The displayFileNames to set.
	 */
	public void setDisplayFileNames(String[] displayFileNames) {
		this.displayFileNames = displayFileNames;
	}
}
