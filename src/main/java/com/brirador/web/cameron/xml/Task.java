/*
 * Holds the three attribute values of a task element, which has no child elements, and reports the
 * attribute names and the empty child list through getAttributes and getChildElements.
 */
package com.brirador.web.cameron.xml;

/**
 * A task of a Scheduling element, with no children.
 */
public class Task implements IElement{

	
	/**
	 * The XML attribute names. The "class" attribute is held in _class because class is a reserved
	 * word in Java.
	 */
	public static final String[] ATTRIBUTES = {"class","id","refid"};

	/**
	 * Zero-length because a task has no children, so callers that loop over it do nothing.
	 */
	public static final String[] CHILD_ELEMENTS = {};

	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class;
		
	private String id;
		
	private String refid;
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS
	_____________________________________________________________*/
	
	public String[] getAttributes(){
		// Returns the shared static array itself, so a write into it is seen by every Task.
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

	public String getId(){return id;}
	public void setId(String id){this.id = id;}

	public String getRefid(){return refid;}
	public void setRefid(String refid){this.refid = refid;}
}
