/*
 * Holds the state of a Deploy Java page across requests: the chosen file names, a fix password,
 * the text of the last deploy and a status code with its message, plus the form action and title
 * the page shows.
 */
package com.brirador.web.servlet.config;

import java.util.Map;
import java.util.TreeMap;

/**
 * A JavaBean holding the files selected for deployment, the fix password,
 * the deploy output and the current status of the Deploy Java page.
 */
public class DeployJavaBean extends AbstractConfigBean {
    public static final String ACTION_ADD = "Add";
    public static final String ACTION_REMOVE = "Remove";
    public static final String ACTION_REMOVE_ALL = "Remove All";
    public static final String ACTION_DEPLOY = "Deploy";

    /**
     * Status codes for the page; 0 is the starting value set in the constructor.
     */
    public static final int STATUS_ADDED = 2;
    public static final int STATUS_REMOVED = 3;
    public static final int STATUS_DEPLOYED = 4;

    /**
     * Shared empty array used as the nothing-selected value.
     */
    public static final String[] NO_FILES_SELECTED = new String[0];

    private static final String FORM_ACTION = "/aldavio/config/deployJava/";
    private static final String TITLE_BASE = "Deploy Java Files";

    private int status;
    private String statusString;
    private TreeMap deployMap;
    private String[] selectedFileNames;
    private String fixPassword;
    private String deployOutput;

    public DeployJavaBean() {
        // In a fresh bean every getter returns a non-null value except getFixPassword. The message
        // starts as STATUSMSG_NONE from the parent class.
        status = 0;
        statusString = STATUSMSG_NONE;
        deployMap = new TreeMap();
        selectedFileNames = NO_FILES_SELECTED;
        fixPassword = null;
        deployOutput = "";
    }

    ///
    /// Getters and setters
    ///

    public String getFixPassword() {
        return fixPassword;
    }

    public void setFixPassword(String password) {
        fixPassword = password;
    }

    public String[] getSelectedFileNames() {
        return selectedFileNames;
    }

    public void setSelectedFileNames(String[] fileNames) {
        // A null array becomes an empty one, so callers can loop over the selection without a null
        // check.
        if (fileNames == null) {
            fileNames = new String[0];
        }
        this.selectedFileNames = fileNames;
    }

    public Map getDeployMap() { // returns a Map
        // Returns the internal TreeMap itself, not a copy, so callers change the bean's entries
        // directly; keys stay in their natural order.
        return deployMap;
    }

    public int getDeployMapSize() {
        return deployMap.size();
    }

    public String getDeployOutput() {
        return deployOutput;
    }

    public void setDeployOutput(String output) {
        if (output == null) {
            output = "";
        }
        // Turns each <p> tag into a newline for plain-text display, e.g. "built<p>done" becomes
        // "built\ndone".
        output = output.replaceAll("\\<p\\>", "\n");
        this.deployOutput = output;
    }

    public String getFormAction() {
        return FORM_ACTION;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int code) {
        status = code;
    }

    @Override
    public String getStatusString() {
        return statusString;
    }

    @Override
    public void setStatusString(String status) {
        statusString = status;
    }

    public String getTitle() {
        return TITLE_BASE;
    }

}
