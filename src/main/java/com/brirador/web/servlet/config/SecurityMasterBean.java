/*
 * Holds the state of the password change page across requests: the status code and message shown
 * to the user, and the new and confirmation passwords from the form. reset clears all four, and
 * the constructor starts from that state. It also supplies the form's target path and the page
 * title.
 */
package com.brirador.web.servlet.config;

/**
 * Backing bean for the Security Master page.
 */
public class SecurityMasterBean extends AbstractConfigBean {
	private static final String FORM_ACTION = "/aldavio/config/securitymaster/";
	private static final String TITLE = "Security Master Manager";

	public static final String ACTION_UPDATE_PASSWORD = "Update Password";

	// general bean states
	public static final int STATUS_UPDATE_SUCCESS = 2;
	/**
	 * SecurityMasterServlet uses 0 for a plain page load and 1 when a handler throws.
	 */
	public static final int STATUS_UPDATE_FAILURE = 3;

	private int status;
	private String statusString;

	private String newPassword;
	private String confirmPassword;

	public SecurityMasterBean() {
		reset();
	}

	public void reset() {
		status = 0;
		statusString = null;

		newPassword = null;
		confirmPassword = null;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String password) {
		confirmPassword = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String password) {
		newPassword = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String status) {
		statusString = status;
	}

	public String getFormAction() {
		return FORM_ACTION;
	}

	public String getTitle() {
		return TITLE;
	}
}
