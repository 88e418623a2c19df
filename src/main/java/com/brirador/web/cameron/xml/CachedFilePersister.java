/*
 * Holds the class name and the outdb and indb attributes of a cached file persister element.
 * ConfigCodec sets them from XML through the String setters and writes back only non-blank values.
 */
package com.brirador.web.cameron.xml;

/**
 * This class represents a configuration for a cached file persister.
 */
public class CachedFilePersister implements IElement {

	public static final String[] ATTRIBUTES = new String[] { "class","outdb","indb" };
	public static final String[] CHILD_ELEMENTS = new String[] { };
	
	public static final String DEFAULT_class = "com.cameronsystems.fix.util.persistence.CachedFilePersister";
	
	public String[] getAttributes() { return ATTRIBUTES; }
	
	public String[] getChildElements() { return CHILD_ELEMENTS; }
	
	private String _class = DEFAULT_class;
	public String get_class() {	return this._class; }
	public void set_class(String _class) { this._class = _class; }

	/**
	 * Has no default, so if the XML lacks this attribute it stays null and is omitted when
	 * written.
	 */
	private String outdb;
	public String getIndb() { return this.indb; }
	public void setIndb(String indb) { this.indb = indb; }
	
	private String indb;
	public String getOutdb() { return this.outdb; }
	public void setOutdb(String outdb) { this.outdb = outdb; }
}
