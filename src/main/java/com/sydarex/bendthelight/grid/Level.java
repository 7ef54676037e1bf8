package com.sydarex.bendthelight.grid;

import com.sydarex.cache.CopyableItem;

public class Level extends CopyableItem {

	public static final int KIND_1 = 1;
	public static final int KIND_5 = 5;
	public static final int KIND_8 = 8;
	public static final int KIND_15 = 15;

	public Level2 level;

	@Override
	public Level copy() throws CloneNotSupportedException {
		return deepCopy();
	}

	public Level() {
		super();
		setScreen(1, 1);
	}

	/**
	 * Gives the copy its own level through the Level2 copy constructor, so changes to one state's
	 * level never reach the other. A null level stays whatever super.copy left.
	 */
	public Level deepCopy() throws CloneNotSupportedException {
		Level l = (Level) super.copy();
		if (this.level != null) {
			l.level = new Level2(this.level);
		}
		return l;
	}

}
