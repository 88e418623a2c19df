package com.brirador.web.cameron;

import java.util.ArrayList;
import java.util.List;

/**
 * A model for a Web table. The model holds the table information, column
 * types, column names, and field names. It also holds messages for the
 * various action commands such as the New, Modify, Delete, Advanced.
 */
public class WebTableModel {
	
	/**
	 * A normal text column with no additional formatting.
	 */
	public static final Integer NORMAL = Integer.valueOf(0);
	
	/**
	 * A column that represents a URL.
	 */
	public static final Integer URL = Integer.valueOf(1);
	
	/**
	 * A column that contains strong (bold) text.
	 */
	public static final Integer STRONG = Integer.valueOf(2);
	
	/**
	 * A column which is a solid color.
	 */
	public static final Integer SOLID = Integer.valueOf(3);
	
	/** The name of the internal or external form. */
	private String formName;
	
	/** The name of the table. This title is used on the form. */
	private String tableTitle;
	
	/**
	 * The columns to put on the table heading. The columns are contained in a list
	 * to support an arbitrary number of columns.
	 */
	private List columnNames;
	
	/**
	 * The data type of the column. The columns are contained in a list
	 * to support an arbitrary number of columns.
	 */
	private List columnTypes;
	
	/**
	 * The field name of the column's data. The columns are contained in a list
	 * to support an arbitrary number of columns.
	 */
	private List fieldNames;
	
	/**
	 * The rows of data. The rows are contained in a list
	 * to support an arbitrary number of rows.
	 */
	private List rows;
	
	/**
	 * A toggle for showing the action buttons. The action buttons are the New, Modify,
	 * Advanced, and Delete buttons. If <code>true</code> the buttons will be
	 * present. The default value is <code>true</code>.
	 */
	private boolean showActionButtons = true;
	
	/**
	 * A toggle for showing commands. If <code>true</code> the buttons will be
	 * present. The default value is <code>false</code>.
	 */
	private boolean showCommands;
	
	/**
	 * A toggle for showing the radio buttons. If <code>true</code> the buttons will be
	 * present. The default value is <code>false</code>.
	 */
	private boolean showRadioButtons;
	
	/**
	 * A list of commands that can be executed upon any selection.
	 */
	private List commands;
	
	/** The title of the command buttons. */
	private String commandName;
	
	/** The title of the new button. */
	private String addTitle;
	
	/** The title of the advanced button. */
	private String advancedTitle;
	
	/** The title of the delete button. */
	private String deleteTitle;
	
	/** The title of the modify button. */
	private String modifyTitle;
	
	/**
	 * Empty constructor.
	 */
	public WebTableModel() { }
	
	/**
	 * The instance getters return the shared static type codes so they can be read as bean
	 * properties. Each call returns the same Integer instance.
	 */
	public Integer getNormal() { return NORMAL; }
	
	public Integer getUrl() { return URL; }
	
	public Integer getStrong() { return STRONG; }
	
	public Integer getSolid() { return SOLID; }
	
	/**
	 * All list fields stay null until set, so getRowCount and getColumnCount throw
	 * NullPointerException before that.
	 */
	public List getRows() { return this.rows; }
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show in the table.
	 */
	public void setRows(List rows) { this.rows = rows; }
	
	/**
	 * Copies the array into a new ArrayList in the same order. A null array throws
	 * NullPointerException, and later changes to the array do not reach the model.
	 */
	public void setRows(Object[] rows) {
		this.rows = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			this.rows.add(rows[i]);
		}
	}
	
	public List getColumnNames() { return this.columnNames; }
	
	public void setColumnNames(List columnNames) { this.columnNames = columnNames; }
	
	/**
	 * Same copying rule as setRows(Object[]).
	 */
	public void setColumnNames(String[] columnNames) {
		this.columnNames = new ArrayList();
		for (int i = 0; i < columnNames.length; i++) {
			this.columnNames.add(columnNames[i]);
		}
	}
	
	public List getColumnTypes() { return this.columnTypes; }
	
	public void setColumnTypes(List columnTypes) { this.columnTypes = columnTypes; }
	
	/**
	 * Same copying rule as setRows(Object[]). The entries are expected to be NORMAL, URL, STRONG
	 * or SOLID.
	 */
	public void setColumnTypes(Integer[] columnTypes) {
		this.columnTypes = new ArrayList();
		for (int i = 0; i < columnTypes.length; i++) {
			this.columnTypes.add(columnTypes[i]);
		}
	}
	
	public List getFieldNames() { return this.fieldNames; }
	
	public void setFieldNames(List fieldNames) { this.fieldNames = fieldNames; }
	
	/**
	 * Same copying rule as setRows(Object[]).
	 */
	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = new ArrayList();
		for (int i = 0; i < fieldNames.length; i++) {
			this.fieldNames.add(fieldNames[i]);
		}
	}
	
	public String getAddTitle() { return this.addTitle; }
	
	public void setAddTitle(String addTitle) { this.addTitle = addTitle; }
	
	public String getAdvancedTitle() { return this.advancedTitle; }
	
	public void setAdvancedTitle(String advancedTitle) { this.advancedTitle = advancedTitle; }
	
	public String getDeleteTitle() { return this.deleteTitle; }
	
	public void setDeleteTitle(String deleteTitle) { this.deleteTitle = deleteTitle; }
	
	public String getModifyTitle() { return this.modifyTitle; }
	
	public void setModifyTitle(String modifyTitle) { this.modifyTitle = modifyTitle; }
	
	public String getTableTitle() { return this.tableTitle; }
	
	public void setTableTitle(String tableTitle) { this.tableTitle = tableTitle; }
	
	/**
	 * The count comes from the column names alone. columnNames must be set first, or this throws
	 * NullPointerException.
	 */
	public int getColumnCount() { return this.columnNames.size(); }
	
	/**
	 * rows must be set first, or this throws NullPointerException.
	 */
	public int getRowCount() { return this.rows.size(); }
	
	public String getFormName() { return this.formName; }
	
	public void setFormName(String formName) { this.formName = formName; }
	
	public List getCommands() { return this.commands; }
	
	public void setCommands(List commands) { this.commands = commands; }
	
	/**
	 * Same copying rule as setRows(Object[]).
	 */
	public void setCommands(String[] commands) {
		this.commands = new ArrayList();
		for (int i = 0; i < commands.length; i++) {
			this.commands.add(commands[i]);
		}
	}
	
	public boolean isShowActionButtons() { return this.showActionButtons; }
	
	public void setShowActionButtons(boolean showActionButtons) { this.showActionButtons = showActionButtons; }
	
	public boolean isShowCommands() { return this.showCommands; }
	
	public void setShowCommands(boolean showCommands) { this.showCommands = showCommands; }
	
	public String getCommandName() { return this.commandName; }
	
	public void setCommandName(String commandName) { this.commandName = commandName; }
	
	/**
	 * Uses get rather than is, unlike the other two toggles. The default is false.
	 */
	public boolean getShowRadioButtons() { return this.showRadioButtons; }
	
	public void setShowRadioButtons(boolean showRadioButtons) { this.showRadioButtons = showRadioButtons; }
}
