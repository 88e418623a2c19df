/*
 * Models an event list element with id and refid attributes and no child elements. getAttributes
 * and getChildElements return the shared static name arrays, so changing an entry in one changes
 * it for every instance.
 */
package com.brirador.web.cameron.xml;

/**
 * An event list of a Scheduling element, with no children.
 */
public class EventList implements IElement{

	
	public static final String[] ATTRIBUTES = {"id","refid"};

	/**
	 * Empty, so code that walks child elements finds nothing to visit here.
	 */
	public static final String[] CHILD_ELEMENTS = {};

	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String id;
		
	private String refid;
	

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
	

	public String getId(){return id;}
	public void setId(String id){this.id = id;}

	public String getRefid(){return refid;}
	public void setRefid(String refid){this.refid = refid;}
}
