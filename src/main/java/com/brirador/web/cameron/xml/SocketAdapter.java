/*
 * Describes the plain socket adapter that MessageProcessors holds when its advancedType flag is
 * false. It has five string attributes and no children. class, port, ackTimeout and transformer
 * start at their DEFAULT_ values, and id starts as null. An extra advancedType boolean sits
 * outside ATTRIBUTES and is never set by MessageProcessors.
 */
package com.brirador.web.cameron.xml;

public class SocketAdapter implements IElement{

	
	public static final String[] ATTRIBUTES = {"class","id","port","ackTimeout","transformer"};

	public static final String[] CHILD_ELEMENTS = {};

	public static final String DEFAULT_class = "com.cameronsystems.fix.socketadapter.SocketAdapter";
		/**
		 * Port and timeout are kept as strings, so any numeric check must happen wherever they are
		 * read.
		 */
		public static final String DEFAULT_port = "5005";
		public static final String DEFAULT_ackTimeout = "0";
		public static final String DEFAULT_transformer = "com.cameronsystems.fix.message.RawTransformer";
	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class = "com.cameronsystems.fix.socketadapter.SocketAdapter";
		
	
	private String id;
		
	
	private String port = DEFAULT_port;
		
	
	private String ackTimeout = DEFAULT_ackTimeout;
		
	
	private String transformer = DEFAULT_transformer;
		
	
	/**
	 * advancedType is not listed in ATTRIBUTES, so it is plain Java state rather than an element
	 * attribute. It starts as false.
	 */
	private boolean advancedType = false;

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
	 * Backs the "class" attribute, replacing DEFAULT_class.
	 */
	public void set_class(String _class){this._class = _class;}

	public String getAckTimeout(){return ackTimeout;}
	public void setAckTimeout(String ackTimeout){this.ackTimeout = ackTimeout;}

	public String getId(){return id;}
	public void setId(String id){this.id = id;}

	public String getPort(){return port;}
	public void setPort(String port){this.port = port;}

	public String getTransformer(){return transformer;}
	public void setTransformer(String transformer){this.transformer = transformer;}
	
	public boolean getAdvancedType() {return advancedType;}
	public void setAdvancedType(boolean advancedType) {this.advancedType=advancedType;}

}
