/*
 * Describes an SSL socket connection with four string attributes and no children. "class" is held
 * in _class and starts at DEFAULT_class. The hostname, port and listenport attributes have no
 * defaults and remain null until set. Ports are kept as strings, so nothing here checks that they
 * are numeric.
 */
package com.brirador.web.cameron.xml;

public class SSLSocketConnection implements IElement{

	
	public static final String[] ATTRIBUTES = {"class","hostname","port","listenport"};

	public static final String[] CHILD_ELEMENTS = {};

	public static final String DEFAULT_class = "com.cameronsystems.fix.connection.SSLSocketConnection";
	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class = "com.cameronsystems.fix.connection.SSLSocketConnection";
		
	
	private String hostname;
		
	
	private String port;
		
	
	private String listenport;
		
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS
	_____________________________________________________________*/
	
	public String[] getChildElements(){
		return CHILD_ELEMENTS;
	}
	public String[] getAttributes(){
		return ATTRIBUTES;
	}
	/*_____________________________________________________________
	METHODS FOR ATTRIBUTES
	_____________________________________________________________*/
	
	
	public String get_class(){return _class;}
	/**
	 * Backs the "class" attribute; the field keeps DEFAULT_class until this is called.
	 */
	public void set_class(String _class){this._class = _class;}

	public String getHostname(){return hostname;}
	public void setHostname(String hostname){this.hostname = hostname;}

	public String getListenport(){return listenport;}
	public void setListenport(String listenport){this.listenport = listenport;}

	public String getPort(){return port;}
	public void setPort(String port){this.port = port;}

}
