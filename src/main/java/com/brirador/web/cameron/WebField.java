package com.brirador.web.cameron;

/**
 * A control of a Web form, as WebFormModel adds it: a text field (type 0), a checkbox (1), a
 * combo box (2) or a multicheckbox (3).
 */
public class WebField {

	/**
	 * The type code of the control.
	 */
	private int type;

	/**
	 * The name to display to the user.
	 */
	private String displayName;

	/**
	 * The prefix overriding the form prefix, or <code>null</code> to use the form prefix.
	 */
	private String prefix;

	/**
	 * The name of the getter and setter.
	 */
	private String id;

	/**
	 * <code>true</code> if this field must be validated.
	 */
	private boolean required;

	/**
	 * The options of a combo box or multicheckbox.
	 */
	private String[] options;

	public WebField(int type, String displayName, String prefix, String id, boolean required) {
		this.type = type;
		this.displayName = displayName;
		this.prefix = prefix;
		this.id = id;
		this.required = required;
	}

	public int getType() { return this.type; }

	public String getDisplayName() { return this.displayName; }

	public String getPrefix() { return this.prefix; }

	public String getId() { return this.id; }

	public boolean getRequired() { return this.required; }

	public String[] getOptions() { return this.options; }

	public void setOptions(String[] options) { this.options = options; }
}
