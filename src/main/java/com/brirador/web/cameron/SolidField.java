/*
 * Holds a display text and a colour, keeping the colour as a string. A java.awt.Color is turned
 * into a "#rrggbb" hex string.
 */
package com.brirador.web.cameron;

import java.awt.Color;

public class SolidField {

	private String text;
	private String color;

	public SolidField() {
		super();
	}

	public SolidField(String text, Color color) {
		super();
		setText(text);
		setColor(color);
	}

	public SolidField(String text, String color) {
		super();
		setText(text);
		setColor(color);
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Writes the low 8 bits of x as two lowercase hex digits, padding a single digit with a
	 * leading zero: 10 gives "0a" and 255 gives "ff".
	 */
	private void appendHexString(StringBuffer sb, int x) {
		String str = Integer.toHexString(x & 0xff);
		switch (str.length()) {
		case 0:
			sb.append("00");
			break;
		case 1:
			sb.append("0").append(str);
			break;
		default:
			sb.append(str);
			break;
		}
	}

	/**
	 * Alpha is dropped. Color(255, 128, 0) becomes "#ff8000".
	 */
	public void setColor(Color color) {
		StringBuffer sb = new StringBuffer("#");
		appendHexString(sb, color.getRed());
		appendHexString(sb, color.getGreen());
		appendHexString(sb, color.getBlue());
		this.color = sb.toString();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
