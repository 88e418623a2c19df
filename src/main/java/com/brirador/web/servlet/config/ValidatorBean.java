/*
 * Form bean for the validator configuration page: it carries the chosen action, a status code and
 * message, and the new and old validator class names, and reports a fixed form URL and page title.
 */
package com.brirador.web.servlet.config;

public class ValidatorBean extends AbstractConfigBean {

	private static final String FORM_ACTION = "/aldavio/config/validator/";
	private static final String TITLE_BASE = "Validator";

	public static final String ACTION_CONFIRM_UPDATE = "Confirm Update";
	public static final String ACTION_DEPLOY = "Deploy";
	public static final String ACTION_UPDATE = "Update";
	public static final String ACTION_VIEW = "View";

	/**
	 * Status codes for this page; the constructor starts the status at 0, which none of these
	 * constants use.
	 */
	public static final int STATUS_DB_ERROR = 2;
	public static final int STATUS_NO_ACCESS = 3;
	public static final int STATUS_DEPLOYED = 4;
	public static final int STATUS_CONFIRMING_UPDATE = 5;
	public static final int STATUS_UPDATED = 6;

	private int status;
	private String statusString;
	private String newValidatorClass;
	private String oldValidatorClass;

	/**
	 * Initializes all fields to their defaults.
	 */
	public ValidatorBean() {
		setAction(ACTION_NONE);
		status = 0;
		statusString = STATUSMSG_NONE;
		newValidatorClass = null;
		oldValidatorClass = null;
	}

	/**
	 * Returns the URL of the servlet which processes this bean.
	 * 
	 * @return URL of target servlet
	 */
	public String getFormAction() {
		return FORM_ACTION;
	}

	public String getNewValidatorClass() {
		return newValidatorClass;
	}

	public void setNewValidatorClass(String validator) {
		newValidatorClass = validator;
	}

	public String getOldValidatorClass() {
		return oldValidatorClass;
	}

	public void setOldValidatorClass(String validator) {
		oldValidatorClass = validator;
	}

	/**
	 * Status and message live in this class's private fields; these overrides read and write them
	 * without calling the superclass versions.
	 */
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

	/**
	 * Returns the page title.
	 */
	public String getTitle() {
		return TITLE_BASE;
	}

}
