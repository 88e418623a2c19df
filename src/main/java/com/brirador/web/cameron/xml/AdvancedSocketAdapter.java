/*
 * Holds the settings of one advanced socket adapter element as strings, which ConfigCodec reads
 * from and writes to XML by reflection. Each name in ATTRIBUTES becomes a getter or setter name by
 * capitalizing its first letter, so "ackTimeout" maps to getAckTimeout, while "class" maps to
 * get_class and set_class. Attributes missing from the XML leave the field defaults in place.
 */
package com.brirador.web.cameron.xml;

/**
 * This class represents a configuration for an advanced socket adapter source.
 */
public class AdvancedSocketAdapter implements IElement {

	/**
	 * This order sets the order in which ConfigCodec writes the attributes, and any null or blank
	 * value is left out.
	 */
	public static final String[] ATTRIBUTES = new String[] { "class","id","port","ackTimeout","transformer" };
	public static final String[] CHILD_ELEMENTS = new String[] { };
	
	public static final String DEFAULT_class = "com.cameronsystems.fix.socketadapter.advanced.SocketAdapterSourceListener";
	public static final String DEFAULT_port = "5005";
	public static final String DEFAULT_ackTimeout = "10000";
	public static final String DEFAULT_transformer = "com.cameronsystems.fix.message.RawTransformer";
	
	public String[] getAttributes() { return ATTRIBUTES; }
	
	public String[] getChildElements() { return CHILD_ELEMENTS; }
	
	private String _class = DEFAULT_class;
	public String get_class() {	return this._class; }
	public void set_class(String _class) { this._class = _class; }

	private String id;
	public String getId() { return this.id; }
	public void setId(String id) { this.id = id;	}
	
	private String port = DEFAULT_port;
	public String getPort() { return this.port; }
	public void setPort(String port) { this.port = port;	}
	
	private String transformer = DEFAULT_transformer;
	public String getTransformer() { return this.transformer; }
	public void setTransformer(String transformer) { this.transformer = transformer;	}
	
	private String ackTimeout = DEFAULT_ackTimeout;
	public String getAckTimeout() { return this.ackTimeout; }
	public void setAckTimeout(String ackTimeout) { this.ackTimeout = ackTimeout;	}
	
	/**
	 * Not listed in ATTRIBUTES, so ConfigCodec neither reads nor writes it.
	 */
	private boolean advancedType = true;
	
	public boolean getAdvancedType() { return this.advancedType; }
	public void setAdvancedType(boolean advancedType) { this.advancedType = advancedType;	}
}
