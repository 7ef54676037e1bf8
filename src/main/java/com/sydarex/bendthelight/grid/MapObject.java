/*
 * Level object that prints with the leading object tag replaced by map; its copy constructor
 * shares the source's Offset.
 */
package com.sydarex.bendthelight.grid;

public class MapObject extends LevelObject {

	public static final int MAP_KIND = 11;

	static final String MAP_TAG = "map";

	public MapObject(int kind, Offset position) {
		super(kind, position);
	}

	public MapObject(final MapObject that) {
		super(that.kind, that.position);
	}

	@Override
	public String toString() {
		return super.toString().replaceFirst(OBJECT_TAG, MAP_TAG);
	}
}
