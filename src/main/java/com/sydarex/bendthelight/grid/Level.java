package com.sydarex.bendthelight.grid;

import com.sydarex.cache.CopyableItem;

public class Level extends CopyableItem {

	public static final int SCREEN_SPLASH = 1;
	public static final int SCREEN_MENU = 5;
	public static final int SCREEN_SETTINGS = 8;
	public static final int SCREEN_GAME = 15;

	public Level2 level;

	@Override
	public Level copy() throws CloneNotSupportedException {
		return deepCopy();
	}

	public Level() {
		super();
		setScreen(SCREEN_SPLASH, SCREEN_SPLASH);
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
