/*
 * Holds a typed attribute value and writes it as one tagged text line, using the separator and tag
 * constants of LevelObject.
 */
package com.sydarex.bendthelight.grid;

public class Attribute {
	static final String INFO_TAG = "info";
	static final String VALUE_TAG = "value";
	public int type;
	public String value;
	public static final int NONE_TYPE = 0;
	public static final int TYPE_11 = 11;
	public static final int TYPE_SOLUTION = 12;

	public Attribute(int type, String value) {
		super();
		this.type = type;
		this.value = value;
	}

	@Override
	public String toString() {
		// For type 12 and value "abc" this yields "info type=12 value=abc"; a null value is
		// written as the text null.
		StringBuffer str = new StringBuffer(128);
		str.append(INFO_TAG).append(LevelObject.SEPARATOR);
		str.append(LevelObject.TYPE_TAG).append(LevelObject.EQUALS_TAG).append(type).append(LevelObject.SEPARATOR);
		str.append(VALUE_TAG).append(LevelObject.EQUALS_TAG).append(value);
		return str.toString();
	}
}
