/*
 * Holds the class name, base log file path and cache setting of a limited memory file persister
 * element, which ConfigCodec reads and writes through the String accessors.
 */
package com.brirador.web.cameron.xml;

/**
 * This class represents a configuration for a limited memory file persister.
 */
public class LimitedMemoryFilePersister implements IElement {

	public static final String[] ATTRIBUTES = new String[] { "class","baselogfile","cache" };
	public static final String[] CHILD_ELEMENTS = new String[] { };
	
	public static final String DEFAULT_class = "com.cameronsystems.fix.util.persistence.LimitedMemoryFilePersister";
	/**
	 * Kept as text like every attribute. ConfigCodec passes the raw attribute value to setCache,
	 * so a non-numeric value is stored as given.
	 */
	public static final String DEFAULT_cache = "1000";
	
	public String[] getAttributes() { return ATTRIBUTES; }
	
	public String[] getChildElements() { return CHILD_ELEMENTS; }
	
	private String _class = DEFAULT_class;
	public String get_class() {	return this._class; }
	public void set_class(String _class) { this._class = _class; }

	private String baselogfile;
	public String getBaselogfile() { return this.baselogfile; }
	public void setBaselogfile(String baselogfile) { this.baselogfile = baselogfile; }
	
	private String cache = DEFAULT_cache;
	public String getCache() { return this.cache; }
	public void setCache(String cache) { this.cache = cache; }
}
