/*
 * Holds the state of the Environment config page: the properties being edited, a numeric status
 * with its message, and a fixed form action and title. The status starts at 0 and the message at
 * STATUSMSG_NONE.
 */
package com.brirador.web.servlet.config;

import java.util.Properties;

public class EnvironmentBean
	extends AbstractConfigBean
{
	// Constants...

	private static final String FORM_ACTION = "/aldavio/config/environment/";

	private static final String TITLE_BASE = "Environment";

	// Actions...
	public static final String ACTION_UPDATE	= "Update";

	public static final String ACTION_REVERT	= "Revert";

	// Statuses...
	public static final int STATUS_UPDATED		= 2;

	private int status = 0;

	private String statusString = STATUSMSG_NONE;

	private Properties environmentProps = new Properties();

	public EnvironmentBean() {
		// Do nothing...
	}

	public Properties getProperties() {
		return environmentProps;
	}

	public void setProperties(Properties props) {
		// A null argument is replaced by an empty Properties, so getProperties never returns null.
		if (props == null) { props = new Properties(); }
		this.environmentProps = props;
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

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public String getFormAction() {
		return FORM_ACTION;
	}

	public String getTitle() {
		return TITLE_BASE;
	}
	
}
