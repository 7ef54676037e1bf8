/*
 * Sets a Paint's color from a small set of int codes by writing fixed ARGB values into it; the
 * three white codes share one opaque white.
 */
package com.sydarex.bendthelight;

import android.graphics.Paint;

public class PaintColors {
	public static final int WHITE_KIND_A=101;
	public static final int WHITE_KIND_B=102;
	public static final int WHITE_KIND_C=103;
	public static final int TRANSLUCENT_WHITE=104;
	public static final int LIGHT_GRAY=105;
	
	public static final int BLACK=201;
				
	public static void applyColor(Paint p,int kind) {
		// A code matching no case leaves the Paint's color unchanged, and translucent white uses
		// alpha 64 of 255, about a quarter opacity.
		switch(kind) {
			case WHITE_KIND_A:
			case WHITE_KIND_B:
			case WHITE_KIND_C:
				p.setARGB(255, 255, 255, 255);
				break;
			case TRANSLUCENT_WHITE:
				p.setARGB(64, 255, 255, 255);
				break;
			case LIGHT_GRAY:
				p.setARGB(255, 204, 204, 204);
				break;
			case BLACK:
				p.setARGB(255, 0, 0, 0);
				break;
		}
	}
}
