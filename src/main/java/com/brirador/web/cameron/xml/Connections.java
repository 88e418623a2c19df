/*
 * Groups socket connection elements in two lists. ConfigCodec fills them in document order and
 * later flattens them back into child nodes of an element with no attributes.
 */
package com.brirador.web.cameron.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a configuration for connections.
 */
public class Connections implements IElement {

	public static final String[] ATTRIBUTES = new String[] { };
	public static final String[] CHILD_ELEMENTS = new String[] { "SocketConnection","SSLSocketConnection" }; 

	/**
	 * Created non-null because ConfigCodec appends parsed children to the list returned by the
	 * getter instead of calling the setter.
	 */
	private List socketConnection = new ArrayList();
	private List sSLSocketConnection = new ArrayList();
	
	public String[] getAttributes() { return ATTRIBUTES; }
	
	public String[] getChildElements() { return CHILD_ELEMENTS; }
	
	public List getSocketConnection() { return this.socketConnection; }
	public void setSocketConnection(List socketConnection) { this.socketConnection = socketConnection; }
	
	public List getSSLSocketConnection() { return this.sSLSocketConnection; }
	public void setSSLSocketConnection(List socketConnection) { this.sSLSocketConnection = socketConnection; }
}
