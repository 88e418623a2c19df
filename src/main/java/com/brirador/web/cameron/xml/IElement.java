package com.brirador.web.cameron.xml;

/**
 * This interface represents an XML abstract with elements and attributes.
 */
public interface IElement {
	/**
	 * Names of XML attributes, each backed by a String getter and setter; "class" uses get_class
	 * and set_class.
	 */
	public String[] getAttributes();
	/**
	 * Names of child elements, each backed by a getter.
	 */
	public String[] getChildElements();
}
