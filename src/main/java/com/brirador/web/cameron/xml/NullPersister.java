/*
 * Describes a persister element whose only setting is the "class" attribute, held in _class
 * because class is a Java keyword. The attribute starts at DEFAULT_class and has no child
 * elements.
 */
package com.brirador.web.cameron.xml;

public class NullPersister implements IElement{

	
	public static final String[] ATTRIBUTES = {"class"};

	public static final String[] CHILD_ELEMENTS = {};

	/**
	 * This is the same string that _class is initialised with, so a new instance reports the
	 * default until set_class replaces it.
	 */
	public static final String DEFAULT_class = "com.cameronsystems.fix.util.persistence.MemorySeqNoOnlyPersister";
	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class = "com.cameronsystems.fix.util.persistence.MemorySeqNoOnlyPersister";
		
	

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
	public void set_class(String _class){this._class = _class;}

}
