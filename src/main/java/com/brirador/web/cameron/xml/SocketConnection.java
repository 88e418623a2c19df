/*
 * Describes a plain socket connection with six string attributes and no children. "class" is held
 * in _class and starts at DEFAULT_class. The remote fields (hostname, port, listenport) and the
 * local-side fields (localport, localhost) have no defaults and are null until set. Compared with
 * SSLSocketConnection, it adds the two local fields.
 */
package com.brirador.web.cameron.xml;

public class SocketConnection implements IElement{

	
	/**
	 * Attribute names in declaration order. The localport and localhost entries are what
	 * distinguish this from the SSL variant.
	 */
	public static final String[] ATTRIBUTES = {"class","hostname","port","listenport","localport","localhost"};

	public static final String[] CHILD_ELEMENTS = {};

	public static final String DEFAULT_class = "com.cameronsystems.fix.connection.SocketConnection";
	
	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class = "com.cameronsystems.fix.connection.SocketConnection";
		
	
	private String hostname;
		
	
	private String port;
		
	
	private String listenport;
		
	
	private String localport;
		
	
	private String localhost;
		
	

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
	 * The "class" attribute cannot be a Java field name, so it is stored in _class.
	 */
	public void set_class(String _class){this._class = _class;}

	public String getHostname(){return hostname;}
	public void setHostname(String hostname){this.hostname = hostname;}

	public String getListenport(){return listenport;}
	public void setListenport(String listenport){this.listenport = listenport;}

	public String getLocalhost(){return localhost;}
	public void setLocalhost(String localhost){this.localhost = localhost;}

	public String getLocalport(){return localport;}
	/**
	 * Any string is stored, including null or non-numeric text.
	 */
	public void setLocalport(String localport){this.localport = localport;}

	public String getPort(){return port;}
	public void setPort(String port){this.port = port;}

}
