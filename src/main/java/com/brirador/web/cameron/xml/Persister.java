/*
 * Wraps a single LimitedMemoryFilePersister child and has no attributes. The child is null until
 * the setter is called.
 */
package com.brirador.web.cameron.xml;

public class Persister implements IElement{

	
	public static final String[] ATTRIBUTES = {};

	public static final String[] CHILD_ELEMENTS = {"LimitedMemoryFilePersister" };

	
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private LimitedMemoryFilePersister limitedMemoryFilePersister;
	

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
	METHODS FOR ELEMENTS
	_____________________________________________________________*/
	
	
	public LimitedMemoryFilePersister getLimitedMemoryFilePersister(){return limitedMemoryFilePersister;}
	/**
	 * Replaces the child outright; passing null removes it.
	 */
	public void setLimitedMemoryFilePersister(LimitedMemoryFilePersister limitedMemoryFilePersister){this.limitedMemoryFilePersister = limitedMemoryFilePersister;}

}
