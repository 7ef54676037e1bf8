/*
 * Base for grid objects that carry an integer kind and an Offset position. It writes them as a
 * tagged text line, which subclasses rewrite or extend.
 */
package com.sydarex.bendthelight.grid;

public abstract class LevelObject {

	static final int NONE = 0;

	static final String OBJECT_TAG = "object";
	public static final String SEPARATOR = " ";
	static final String EQUALS_TAG = "=";
	static final String TYPE_TAG = "type";
	static final String POSX_TAG = "posx";
	static final String POSY_TAG = "posy";
	public static final String END_TAG = ";";
	public int kind;
	public Offset position;

	public LevelObject(int kind, Offset position) {
		super();
		this.kind = kind;
		this.position = position;
	}

	@Override
	public String toString() {
		// The text always ends with a separator: kind 101 at (3, -1) gives "object type=101 posx=3
		// posy=-1 ". A null position throws NullPointerException.
		StringBuffer str = new StringBuffer(128);
		str.append(OBJECT_TAG).append(SEPARATOR);
		str.append(TYPE_TAG).append(EQUALS_TAG).append(this.kind).append(SEPARATOR);
		str.append(POSX_TAG).append(EQUALS_TAG).append(this.position.dx).append(SEPARATOR);
		str.append(POSY_TAG).append(EQUALS_TAG).append(this.position.dy).append(SEPARATOR);
		return str.toString();
	}
}
