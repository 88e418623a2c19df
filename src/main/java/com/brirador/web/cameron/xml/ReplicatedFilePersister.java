/*
 * Describes a persister element with two attributes. "class" is held in _class and starts at
 * DEFAULT_class, while baselogfile has no default and stays null until set. The element has no
 * child elements.
 */
package com.brirador.web.cameron.xml;

public class ReplicatedFilePersister implements IElement{

	
	public static final String[] ATTRIBUTES = {"class","baselogfile"};

	public static final String[] CHILD_ELEMENTS = {};

	public static final String DEFAULT_class = "com.cameronsystems.fix.util.persistence.ReplicatedFilePersister";
	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class = "com.cameronsystems.fix.util.persistence.ReplicatedFilePersister";
		
	
	private String baselogfile;
		
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS
	_____________________________________________________________*/
	
	public String[] getAttributes(){
		return ATTRIBUTES;
	}
	
	public String[] getChildElements(){
		return CHILD_ELEMENTS;
	}
	
	/*_____________________________________________________________
	METHODS FOR ATTRIBUTES
	_____________________________________________________________*/
	
	
	public String get_class(){return _class;}
	/**
	 * Any string is accepted, including null, which replaces the default.
	 */
	public void set_class(String _class){this._class = _class;}

	public String getBaselogfile(){return baselogfile;}
	public void setBaselogfile(String baselogfile){this.baselogfile = baselogfile;}

}
