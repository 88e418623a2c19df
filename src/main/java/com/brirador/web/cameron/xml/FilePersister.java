/*
 * Holds the class name and base log file path of a file persister element. It has no child
 * elements, so ConfigCodec ignores any nested nodes when parsing it.
 */
package com.brirador.web.cameron.xml;

/**
 * This class represents a configuration for a file persister.
 */
public class FilePersister implements IElement {

	public static final String[] ATTRIBUTES = new String[] { "class","baselogfile" };
	public static final String[] CHILD_ELEMENTS = new String[] { };
	
	public static final String DEFAULT_class = "com.cameronsystems.fix.util.persistence.FilePersister";
	
	public String[] getAttributes() { return ATTRIBUTES; }
	
	public String[] getChildElements() { return CHILD_ELEMENTS; }
	
	private String _class = DEFAULT_class;
	public String get_class() {	return this._class; }
	public void set_class(String _class) { this._class = _class; }

	/**
	 * Has no default, so it stays null unless the XML supplies it, and a null value is skipped on
	 * write.
	 */
	private String baselogfile;
	public String getBaselogfile() { return this.baselogfile; }
	public void setBaselogfile(String baselogfile) { this.baselogfile = baselogfile; }
}
