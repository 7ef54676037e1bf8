package com.sydarex.bendthelight.grid;

import com.sydarex.cache.CopyableItem;

public class Level extends CopyableItem {

	public static final int KIND_1 = 1;
	public static final int KIND_5 = 5;
	public static final int KIND_8 = 8;
	public static final int KIND_15 = 15;

	public Level2 board;

	@Override
	public CopyableItem copy() throws CloneNotSupportedException {
		return deepCopy();
	}

	public Level() {
		super();
		init(1, 1);
	}

	/**
	 * Gives the copy its own board through the Level2 copy constructor, so changes to one level's
	 * board never reach the other. A null board stays whatever super.copy left.
	 */
	public Level deepCopy() throws CloneNotSupportedException {
		Level l = (Level) super.copy();
		if (this.board != null) {
			l.board = new Level2(this.board);
		}
		return l;
	}

}
