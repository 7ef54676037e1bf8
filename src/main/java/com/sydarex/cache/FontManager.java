/*
 * Lazily creates one shared instance whose constructor loads two fonts from the app assets through
 * GameSurfaceView.resources. main() and numbers() return those fonts, or the bold default when a
 * load failed.
 */
package com.sydarex.cache;

import android.graphics.Typeface;

public class FontManager {
	private FontManager() {
		// Any exception, including one from resources still being null, leaves the font fields
		// null, so callers get the fallback.
		try {
			bankGothicFont = Typeface.createFromAsset(GameSurfaceView.resources.getAssets(), "fonts/bankgothic.ttf");
			garaFont = Typeface.createFromAsset(GameSurfaceView.resources.getAssets(), "fonts/gara.ttf");
		} catch (Exception e) {
		}
	}

	public static FontManager instance;

	public static FontManager get() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public static Typeface bankGothicFont;
	public static Typeface garaFont;

	public Typeface getDefaultFont() {
		return Typeface.DEFAULT;
	}

	public Typeface title() {
		return Typeface.DEFAULT_BOLD;
	}

	public Typeface main() {
		return (bankGothicFont != null) ? bankGothicFont : title();
	}

	public Typeface numbers() {
		return (garaFont != null) ? garaFont : title();
	}
}
