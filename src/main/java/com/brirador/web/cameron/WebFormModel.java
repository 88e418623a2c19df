package com.brirador.web.cameron;

import java.util.ArrayList;
import java.util.List;

/**
 * A model for a Web form. A form is created with the addTextField, addCheckbox,
 * and addCombobox methods.
 */
public class WebFormModel {
	
	/**
	 * The name of the form.
	 */
	private String formName;
	
	/**
	 * The title of the form.
	 */
	private String title;
	
	/**
	 * The method name that will be invoked when the user presses the
	 * submit (execute) button.
	 */
	private String executeName;
	
	/**
	 * The prefix that will be used for all fields by default. Individual fields can
	 * have different prefixes but will default to this prefix if they don't have
	 * explicit prefixes.
	 */
	private String prefix;
	
	/**
	 * The bean backing this form.
	 */
	private Object bean;
	
	/**
	 * Error messages to display with the form.
	 */
	private String[] errorMessages;
	
	/**
	 * A simple toggle indicating whether this form requires a cancel button. The default
	 * value is <code>true</code>.
	 */
	private boolean showCancel = true;
	
	/**
	 * A simple toggle indicating whether this form should write hidden input tags
	 * to hold the current values. The default value is <code>true</code>.
	 */
	private boolean createHiddenTags = true;
	
	/**
	 * The list of controls that make up the form.
	 */
	private List webFieldList = new ArrayList();
	
	/**
	 * Add a text field to this form.
	 * @param displayName The name to display to the user.
	 * @param id The name of the getter and setter.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addTextField(String displayName, String id, boolean required) {
		// Same as the four-argument form with a null prefix.
		addTextField(displayName,null,id,required);
	}

	/**
	 * Add a text field to this form.
	 * @param displayName The name to display to the user.
	 * @param prefix The prefix to override the global form prefix. This parameter may be <code>null</code>.
	 * @param id The name of the getter and setter.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addTextField(String displayName, String prefix, String id, boolean required) {
		// Type code 0 marks a text field. The other add methods use 1 for a checkbox, 2 for a
		// combo box and 3 for a multicheckbox.
		this.webFieldList.add(new WebField(0,displayName,prefix,id,required));
	}

	/**
	 * Add a combo box to this form.
	 * @param displayName The name to display to the user.
	 * @param id The name of the getter and setter.
	 * @param options The options list.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addCombobox(String displayName, String id, String[] options, boolean required) {
		// Same as the five-argument form with a null prefix.
		addCombobox(displayName,null,id,options,required);
	}

	/**
	 * Add a combo box to this form.
	 * @param displayName The name to display to the user.
	 * @param prefix The prefix to override the global form prefix. This parameter may be <code>null</code>.
	 * @param id The name of the getter and setter.
	 * @param options The options list.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addCombobox(String displayName, String prefix, String id, String[] options, boolean required) {
		// Type code 2 marks a combo box. The options array is handed to the field as given, and
		// fields keep the order in which they were added.
		WebField webField =	new WebField(2,displayName,prefix,id,required);
		webField.setOptions(options);
		this.webFieldList.add(webField);
	}

	/**
	 * Add a checkbox to this form.
	 * @param displayName The name to display to the user.
	 * @param id The name of the getter and setter.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addCheckbox(String displayName, String id, boolean required) {
		// Same as the four-argument form with a null prefix.
		addCheckbox(displayName,null,id,required);
	}

	/**
	 * Add a checkbox to this form.
	 * @param displayName The name to display to the user.
	 * @param prefix The prefix to override the global form prefix. This parameter may be <code>null</code>.
	 * @param id The name of the getter and setter.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addCheckbox(String displayName, String prefix, String id, boolean required) {
		// Type code 1 marks a checkbox.
		this.webFieldList.add(new WebField(1,displayName,prefix,id,required));
	}

	/**
	 * Add a multiselect control to this form.
	 * @param displayName The name to display to the user.
	 * @param sourceID The name of the get and set source field to populate from.
	 * @param destinationID The name of the get and set destination field.
	 * @param options The options list.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addMulticheckbox(String displayName, String sourceID, String destinationID, String[] options, boolean required) {
		// Passes a null prefix, which the six-argument form never reads anyway.
		addMulticheckbox(displayName,null,sourceID,destinationID,options,required);
	}

	/**
	 * Add a multiselect control to this form.
	 * @param displayName The name to display to the user.
	 * @param prefix Not used by this control.
	 * @param sourceID The name of the get and set source field to populate from.
	 * @param destinationID The name of the get and set destination field.
	 * @param options The options list.
	 * @param required <code>true</code> if this field must be validated.
	 */
	public void addMulticheckbox(String displayName, String prefix, String sourceID, String destinationID, String[] options, boolean required) {
		// The prefix argument is never used. sourceID goes into the constructor position where the
		// other add methods pass the prefix, and destinationID goes where they pass the id. Type
		// code 3 marks a multicheckbox.
		WebField webField = new WebField(3,displayName,sourceID,destinationID,required);
		webField.setOptions(options);
		this.webFieldList.add(webField);
	}
	
	public Object getBean() { return this.bean; }
	
	public void setBean(Object bean) { this.bean = bean; }
	
	/**
	 * Null until setErrorMessages is called.
	 */
	public String[] getErrorMessages() { return this.errorMessages; }
	
	public void setErrorMessages(String[] errorMessages) { this.errorMessages = errorMessages; }
	
	public String getPrefix() { return this.prefix; }
	
	public void setPrefix(String prefix) { this.prefix = prefix; }
	
	/**
	 * Returns the live list, not a copy. Fields appended through it become part of the form, in
	 * list order.
	 */
	public List getWebFieldList() { return this.webFieldList; }
	
	public String getTitle() { return this.title; }
	
	public void setTitle(String title) { this.title = title; }
	
	public String getExecuteName() { return this.executeName; }
	
	public void setExecuteName(String executeName) { this.executeName = executeName; }
	
	public String getFormName() { return this.formName; }
	
	public void setFormName(String formName) { this.formName = formName; }
	
	/**
	 * Uses the get prefix for a boolean, so bean access reads it as the showCancel property.
	 */
	public boolean getShowCancel() { return this.showCancel; }
	
	public void setShowCancel(boolean showCancel) { this.showCancel = showCancel; }
	
	public boolean getCreateHiddenTags() { return this.createHiddenTags; }
	
	public void setCreateHiddenTags(boolean createHiddenTags) { this.createHiddenTags = createHiddenTags; }
}
