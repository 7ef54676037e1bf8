/*
 * Holds thirteen integer color codes, a set of color pattern tables, and helpers that read them or
 * turn a code into a paint color. initTables fills the static allValues and patterns arrays and
 * must run before getPattern or getCandidates, which index those arrays with 1-based numbers and
 * would throw a NullPointerException before it. getCandidates builds on getPattern: it orders the
 * twelve non-white codes so that the chosen pattern's codes come first. applyColor sets an opaque
 * ARGB color on an Android Paint for a code. pickNonZero and mapToPartner are pure functions over
 * codes that touch no shared state.
 */
package com.sydarex.bendthelight.grid;

import android.graphics.Paint;

import java.util.ArrayList;

public class LevelTables {
	/**
	 * Color codes run from 0 to 12 with no gaps, which lets applyColor's switch cover each one.
	 * WHITE (0) is the only code left out of allValues, so getCandidates never offers it, and 0 is
	 * also the result mapToPartner gives when a code has no partner.
	 */
	static public final int COLOR_WHITE = 0;
	static public final int COLOR_RED = 1;
	static public final int COLOR_ORANGE = 2;
	static public final int COLOR_YELLOW = 3;
	static public final int COLOR_LIME = 4;
	static public final int COLOR_LIGHT_GREEN = 5;
	static public final int COLOR_GREEN = 6;
	static public final int COLOR_CYAN = 7;
	static public final int COLOR_SKY_BLUE = 8;
	static public final int COLOR_BLUE = 9;
	static public final int COLOR_VIOLET = 10;
	static public final int COLOR_MAGENTA = 11;
	static public final int COLOR_PINK = 12;
	/**
	 * One more than the highest code, so it equals the number of codes, 0 through 12.
	 */
	static public final int COLOR_COUNT = 13;
	/**
	 * Filled by initTables with codes 1 to 12 in ascending order. getCandidates walks this array
	 * to find the codes a pattern lacks, so this order becomes the order of those codes in its
	 * result.
	 */
	public static int allValues[];
	/**
	 * The first index picks one of 40 tables and the second picks a row in it. Each row is a
	 * possibly empty list of color codes. Stays null until initTables runs.
	 */
	public static int patterns[][][];
	public static int[][] tableQ, tableR, tableS, tableT, tableU, tableV, tableW, tableX, tableY, tableZ;

	/**
	 * Prefers v2 and falls back to v1 only when v2 is 0 and v1 is not. For example, (3, 0) gives
	 * 3, (3, 5) gives 5, (0, 5) gives 5 and (0, 0) gives 0. Nonzero inputs are compared only
	 * against zero, so negative values count as set.
	 */
	public static int pickNonZero(int v1, int v2) {
		if (v1 != 0 && v2 == 0) return v1;
		return v2;
	}

	/**
	 * Maps each of six codes onto one of three: GREEN and LIME give LIGHT_GREEN, PINK and ORANGE
	 * give RED, VIOLET and SKY_BLUE give BLUE. Every other code, including the three targets
	 * themselves, gives 0. So mapping twice, as in LIME to LIGHT_GREEN to 0, never returns to the
	 * first result.
	 */
	static private int mapToPartner(int value) {
		int newValue;
		switch (value) {
			case COLOR_GREEN:
			case COLOR_LIME:
				newValue = COLOR_LIGHT_GREEN;
				break;
			case COLOR_PINK:
			case COLOR_ORANGE:
				newValue = COLOR_RED;
				break;
			case COLOR_VIOLET:
			case COLOR_SKY_BLUE:
				newValue = COLOR_BLUE;
				break;
			default:
				newValue = 0;
		}
		return newValue;
	}

	/**
	 * Rebuilds every table from literals on each call and assigns new arrays to the static fields.
	 * Any reference a caller kept from an earlier call still points at the old arrays. It must run
	 * before any lookup through getPattern or getCandidates.
	 */
	public static void initTables() {
		// Only codes 1 to 12 appear here. Adding a new color code means extending this list as
		// well, or getCandidates will never offer it.
		allValues = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		// Slots 0 to 16 get their own literal tables below. The loop at the end stores the single
		// array x into every slot from 17 to 39.
		patterns = new int[40][][];
		// Every row here is a zero-length array. Because slots 17 to 39 all hold this same object,
		// replacing a row through any one of those slots changes all of them. For those slots
		// getPattern returns an empty row, and getCandidates returns codes 1 to 12 in order.
		int[][] x = new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]};
		// Rows 1 to 20 hold one to four codes and rows 21 to 25 are empty. Row 26 lists PINK
		// twice, so getCandidates(1, 26) returns 7, 12, 8, 12, 4 followed by the eight codes not
		// in that row, thirteen items in all.
		patterns[0] = new int[][]{new int[]{COLOR_LIME},
				new int[]{COLOR_RED},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_YELLOW, COLOR_VIOLET},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_CYAN, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_BLUE, COLOR_YELLOW},
				new int[]{COLOR_VIOLET, COLOR_PINK, COLOR_LIME},
				new int[]{COLOR_PINK},
				new int[]{COLOR_LIME},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_RED, COLOR_BLUE, COLOR_YELLOW, COLOR_LIGHT_GREEN},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE},
				new int[]{COLOR_PINK, COLOR_SKY_BLUE, COLOR_VIOLET},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_LIGHT_GREEN, COLOR_BLUE},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{COLOR_CYAN, COLOR_PINK, COLOR_SKY_BLUE, COLOR_PINK, COLOR_LIME}
		};

		patterns[1] = new int[][]{new int[]{COLOR_MAGENTA},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_RED},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_PINK, COLOR_LIME},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE},
				new int[]{COLOR_GREEN, COLOR_YELLOW},
				new int[]{COLOR_LIGHT_GREEN, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_BLUE},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_PINK, COLOR_YELLOW},
				new int[]{COLOR_MAGENTA, COLOR_GREEN},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK,},
				new int[]{COLOR_VIOLET, COLOR_YELLOW},
				new int[]{COLOR_RED, COLOR_BLUE},
				new int[]{COLOR_PINK, COLOR_LIME},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_PINK, COLOR_VIOLET},
				new int[]{COLOR_PINK, COLOR_VIOLET, COLOR_LIME},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[2] = new int[][]{
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE},
				new int[]{COLOR_RED, COLOR_BLUE},
				new int[]{COLOR_VIOLET},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK,},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE},
				new int[]{COLOR_LIME},
				new int[]{COLOR_YELLOW, COLOR_VIOLET},
				new int[]{COLOR_MAGENTA, COLOR_LIGHT_GREEN},
				new int[]{COLOR_CYAN, COLOR_PINK,},
				new int[]{COLOR_RED, COLOR_LIME},
				new int[]{COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_CYAN},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK,},
				new int[]{COLOR_RED, COLOR_LIGHT_GREEN},
				new int[]{COLOR_YELLOW, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_PINK, COLOR_SKY_BLUE, COLOR_LIME},
				new int[]{COLOR_CYAN, COLOR_PINK,},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		// Unlike the tables around it, rows here hold up to six codes, and only the last row is
		// empty. For example, getPattern(4, 18) returns LIME, GREEN, SKY_BLUE, ORANGE, PINK,
		// VIOLET.
		patterns[3] = new int[][]{new int[]{COLOR_YELLOW, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_BLUE, COLOR_LIGHT_GREEN},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_GREEN, COLOR_VIOLET},
				new int[]{COLOR_VIOLET, COLOR_SKY_BLUE, COLOR_PINK,},
				new int[]{COLOR_CYAN, COLOR_MAGENTA},
				new int[]{COLOR_GREEN, COLOR_YELLOW, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_MAGENTA, COLOR_LIGHT_GREEN},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_GREEN, COLOR_BLUE},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_SKY_BLUE, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_YELLOW, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_LIGHT_GREEN, COLOR_BLUE, COLOR_VIOLET},
				new int[]{COLOR_LIME, COLOR_GREEN, COLOR_SKY_BLUE, COLOR_ORANGE, COLOR_PINK, COLOR_VIOLET},
				new int[]{COLOR_GREEN, COLOR_YELLOW, COLOR_PINK},
				new int[]{COLOR_SKY_BLUE, COLOR_YELLOW, COLOR_ORANGE, COLOR_VIOLET, COLOR_LIGHT_GREEN, COLOR_RED},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE},
				new int[]{COLOR_CYAN, COLOR_PINK,},
				new int[]{COLOR_ORANGE, COLOR_YELLOW, COLOR_LIME, COLOR_SKY_BLUE},
				new int[]{COLOR_YELLOW, COLOR_VIOLET},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE},
				new int[]{},
		};

		patterns[4] = new int[][]{new int[]{COLOR_PINK},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_RED},
				new int[]{COLOR_VIOLET},
				new int[]{COLOR_LIME},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_LIME},
				new int[]{COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE},
				new int[]{COLOR_LIME},
				new int[]{COLOR_YELLOW, COLOR_VIOLET},
				new int[]{COLOR_LIGHT_GREEN, COLOR_MAGENTA},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
		};

		patterns[5] = new int[][]{new int[]{COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_CYAN, COLOR_YELLOW},
				new int[]{COLOR_RED, COLOR_LIGHT_GREEN},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_PINK},
				new int[]{COLOR_LIME},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_LIGHT_GREEN, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_BLUE},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_LIME, COLOR_BLUE},
				new int[]{COLOR_LIME, COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
		};

		// The filled rows are not a strict prefix here. Rows 21 and 22 are empty, row 23 holds
		// CYAN and PINK, and rows 24 to 28 are empty again.
		patterns[6] = new int[][]{new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_PINK, COLOR_SKY_BLUE, COLOR_LIME},
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE, COLOR_VIOLET},
				new int[]{COLOR_GREEN, COLOR_YELLOW, COLOR_PINK,},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_GREEN, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_PINK, COLOR_VIOLET},
				new int[]{COLOR_YELLOW, COLOR_CYAN},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_YELLOW, COLOR_VIOLET},
				new int[]{COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_GREEN},
				new int[]{COLOR_RED, COLOR_BLUE},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_SKY_BLUE, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_GREEN, COLOR_YELLOW, COLOR_PINK, COLOR_SKY_BLUE},
				new int[]{},
				new int[]{},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
		};

		// Rows 11 to 20 repeat rows 1 to 10 exactly, each a single code. The table in slot 13
		// follows the same ten-then-repeat layout with a different sequence.
		patterns[7] = new int[][]{new int[]{COLOR_GREEN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_PINK},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_RED},
				new int[]{COLOR_LIME},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_PINK},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_RED},
				new int[]{COLOR_LIME},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[8] = new int[][]{new int[]{COLOR_MAGENTA},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_RED},
				new int[]{COLOR_VIOLET, COLOR_PINK, COLOR_LIGHT_GREEN},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_LIME},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_PINK},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_YELLOW, COLOR_CYAN},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_RED},
				new int[]{COLOR_MAGENTA, COLOR_LIME},
				new int[]{COLOR_YELLOW, COLOR_CYAN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_GREEN, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[9] = new int[][]{new int[]{COLOR_YELLOW, COLOR_CYAN},
				new int[]{COLOR_RED, COLOR_BLUE},
				new int[]{COLOR_LIME},
				new int[]{COLOR_SKY_BLUE, COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_MAGENTA, COLOR_LIGHT_GREEN},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_VIOLET,},
				new int[]{COLOR_RED, COLOR_SKY_BLUE, COLOR_GREEN},
				new int[]{COLOR_YELLOW, COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_BLUE, COLOR_RED},
				new int[]{COLOR_LIGHT_GREEN, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_VIOLET,},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_CYAN},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK,},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[10] = new int[][]{new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_SKY_BLUE},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_RED, COLOR_VIOLET},
				new int[]{COLOR_MAGENTA, COLOR_LIME},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_GREEN, COLOR_SKY_BLUE},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_LIGHT_GREEN, COLOR_MAGENTA},
				new int[]{COLOR_YELLOW, COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_YELLOW, COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE, COLOR_VIOLET},
				new int[]{COLOR_LIGHT_GREEN, COLOR_MAGENTA},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[11] = new int[][]{new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_YELLOW, COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_LIME},
				new int[]{COLOR_RED},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_PINK},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_LIME},
				new int[]{COLOR_RED},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_PINK},
				new int[]{COLOR_CYAN},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[12] = new int[][]{new int[]{COLOR_LIME},
				new int[]{COLOR_PINK},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_RED},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_PINK},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_LIME},
				new int[]{COLOR_RED},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_MAGENTA},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[13] = new int[][]{new int[]{COLOR_RED},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_LIME},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_PINK},
				new int[]{COLOR_RED},
				new int[]{COLOR_ORANGE},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_LIME},
				new int[]{COLOR_LIGHT_GREEN},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_CYAN},
				new int[]{COLOR_SKY_BLUE},
				new int[]{COLOR_MAGENTA},
				new int[]{COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[14] = new int[][]{new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_MAGENTA},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_YELLOW, COLOR_MAGENTA},
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_LIGHT_GREEN, COLOR_PINK},
				new int[]{COLOR_LIME, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_YELLOW, COLOR_MAGENTA},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[15] = new int[][]{new int[]{COLOR_YELLOW, COLOR_CYAN, COLOR_MAGENTA},
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_YELLOW},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_GREEN},
				new int[]{COLOR_LIME, COLOR_MAGENTA},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE, COLOR_VIOLET},
				new int[]{COLOR_ORANGE, COLOR_SKY_BLUE, COLOR_VIOLET, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_LIGHT_GREEN, COLOR_BLUE},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};

		patterns[16] = new int[][]{new int[]{COLOR_YELLOW, COLOR_MAGENTA},
				new int[]{COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_GREEN},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_MAGENTA},
				new int[]{COLOR_RED, COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_LIGHT_GREEN, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{COLOR_YELLOW, COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_CYAN, COLOR_PINK},
				new int[]{COLOR_RED, COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_ORANGE, COLOR_VIOLET},
				new int[]{COLOR_YELLOW, COLOR_SKY_BLUE, COLOR_PINK},
				new int[]{COLOR_YELLOW, COLOR_MAGENTA},
				new int[]{COLOR_LIME, COLOR_VIOLET},
				new int[]{COLOR_GREEN, COLOR_PINK},
				new int[]{COLOR_ORANGE, COLOR_LIME, COLOR_SKY_BLUE},
				new int[]{COLOR_RED, COLOR_YELLOW, COLOR_BLUE},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{},
				new int[]{}
		};
		//All the rest, empty
		for (int i = 17; i < 40; i++) patterns[i] = x;
	}

	/**
	 * Both indexes are 1-based. index1 must be 1 to 40, and index2 must be from 1 to the row count
	 * of that table, which differs between tables. Anything outside that range throws
	 * ArrayIndexOutOfBoundsException. The stored row array itself is returned, not a copy, so
	 * writing into it changes the table for later calls. For example, getPattern(1, 5) reads
	 * patterns[0][4] and returns YELLOW, VIOLET.
	 */
	public static int[] getPattern(int index1, int index2) {
		return patterns[index1 - 1][index2 - 1];
	}

	/**
	 * Returns a new raw list of boxed Integers: the pattern's codes in their own order, then every
	 * code from allValues the pattern lacks, in ascending order. It takes the same 1-based indexes
	 * as getPattern and has the same range and initialization rules. For a pattern of distinct
	 * codes from 1 to 12 the list always has twelve items.
	 */
	public static ArrayList getCandidates(int index1, int index2) {
		int[] pattern = getPattern(index1, index2);
		ArrayList candidates = new ArrayList();
		// A nested linear scan; with twelve codes and short rows the cost is negligible. A pattern
		// code that is not in allValues is never matched here, but it is still placed at the front
		// by the second loop.
		for (int c = 0; c < allValues.length; c++) {
			boolean found = false;
			for (int p = 0; p < pattern.length; p++) {
				if (pattern[p] == allValues[c]) {
					found = true;
					break;
				}
			}
			// Only codes absent from the pattern are appended at this stage. This is why a pattern
			// code never appears again in the tail of the result.
			if (!found)
				candidates.add(allValues[c]);
		}
		// Inserting pattern[i] at position i pushes the earlier tail right and keeps the pattern
		// in order. Worked example for getCandidates(1, 5), whose pattern is 3, 10: the tail is 1,
		// 2, 4, 5, 6, 7, 8, 9, 11, 12. Inserting 3 at index 0 and then 10 at index 1 gives 3, 10,
		// 1, 2, 4, 5, 6, 7, 8, 9, 11, 12.
		for (int i = 0; i < pattern.length; i++) {
			candidates.add(i, pattern[i]);
		}
		return candidates;
	}

	/**
	 * Sets full alpha (255) and fixed red, green and blue components for the given code. Each of
	 * the thirteen codes from 0 to 12 has its own case. Any other value matches no case and leaves
	 * the Paint holding whatever color it had before.
	 */
	public static void applyColor(Paint p, int value) {
		switch (value) {
			case COLOR_WHITE:
				p.setARGB(255, 255, 255, 255);
				break;
			case COLOR_MAGENTA:
				p.setARGB(255, 255, 0, 204);
				break;
			case COLOR_CYAN:
				p.setARGB(255, 0, 255, 230);
				break;
			case COLOR_GREEN:
				p.setARGB(255, 0, 255, 102);
				break;
			case COLOR_LIGHT_GREEN:
				p.setARGB(255, 153, 255, 0);
				break;
			case COLOR_LIME:
				p.setARGB(255, 230, 255, 0);
				break;
			case COLOR_YELLOW:
				p.setARGB(255, 255, 204, 0);
				break;
			case COLOR_ORANGE:
				p.setARGB(255, 255, 153, 0);
				break;
			case COLOR_PINK:
				p.setARGB(255, 255, 0, 102);
				break;
			case COLOR_RED:
				p.setARGB(255, 255, 51, 0);
				break;
			case COLOR_VIOLET:
				p.setARGB(255, 153, 51, 255);
				break;
			case COLOR_BLUE:
				p.setARGB(255, 51, 76, 255);
				break;
			case COLOR_SKY_BLUE:
				p.setARGB(255, 51, 153, 255);
				break;
		}
	}
}
