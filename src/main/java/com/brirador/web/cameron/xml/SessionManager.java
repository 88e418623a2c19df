/*
 * Wraps the single MessageProcessors child of a session manager and has no attributes. The child
 * starts as null and is replaced wholesale by the setter.
 */
package com.brirador.web.cameron.xml;

public class SessionManager implements IElement{

	
	public static final String[] ATTRIBUTES = {};

	public static final String[] CHILD_ELEMENTS = {"MessageProcessors" };

	
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private MessageProcessors messageProcessors;
	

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
	
	
	public MessageProcessors getMessageProcessors(){return messageProcessors;}
	/**
	 * No adapter is created here. Adapter creation happens inside MessageProcessors' own getters.
	 */
	public void setMessageProcessors(MessageProcessors messageProcessors){this.messageProcessors = messageProcessors;}

}
