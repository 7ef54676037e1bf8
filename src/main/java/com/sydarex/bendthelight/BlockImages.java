/*
 * Maps game kinds and color indexes to Android drawable resource ids. init fills the static color
 * tables. imageFor, pathImage and tintFor then index those tables with piece.color or node.color,
 * inside switches on a numeric kind, and return 0 for kinds they do not list. pathRotation takes
 * the same kinds that pathImage handles and returns a number per kind, with 0 for unlisted kinds.
 * smallImageFor, localeIcon and pinImage use fixed drawables only, so they give results even
 * before init runs.
 */
package com.sydarex.bendthelight;

import com.sydarex.bendthelight.grid.Piece;
import com.sydarex.bendthelight.grid.PathNode;

/**
 * Lookup tables of drawable ids for pieces, chords, hints and flags. init must run before
 * any lookup, since every table except pinImage stays null until then.
 */
public class BlockImages {

    /**
     * imageFor reads this table for kind 101. Unlike the other color tables, index 0 holds
     * blockwhite5 rather than a c0 drawable.
     */
    static int[] whiteBlockImages;
    /**
     * tintFor reads this table.
     */
    static int[] borderImages;
    /**
     * startImages, endImages and lightImages back imageFor kinds 11, 12 and 13 in that order. Each
     * is indexed by piece.color and has its c0 or 0 drawable at index 0.
     */
    static int[] startImages;
    static int[] endImages;
    static int[] lightImages;

    /**
     * pathImage reads these seven chord tables and maps several kinds onto each one.
     */
    static int[] chord12Images;
    static int[] chord13Images;
    static int[] chord14Images;
    static int[] chord15Images;
    static int[] chord16Images;
    static int[] chord26Images;
    static int[] chord36Images;

    static int[] GLOW_COLORS;

    /**
     * This field is assigned when the class loads rather than in init, so it holds its drawable
     * even before init runs.
     */
    static int pinImage = R.drawable.blockpin;

    /**
     * Each call builds new arrays and reassigns every field, so repeated calls leave the same
     * contents in place.
     */
    public static void init() {
        // Color-indexed tables hold 13 entries, indexes 0 to 12. They are read with piece.color or
        // node.color without a range check, so a value outside that range throws.
        whiteBlockImages = new int[] {
                R.drawable.blockwhite5,
                R.drawable.blockc1, R.drawable.blockc2, R.drawable.blockc3, R.drawable.blockc4, R.drawable.blockc5, R.drawable.blockc6,
                R.drawable.blockc7, R.drawable.blockc8, R.drawable.blockc9, R.drawable.blockc10, R.drawable.blockc11, R.drawable.blockc12,
        };

        // Index 0 is left at 0 because the loop starts at 1, so tintFor for color 0 gives 0
        // rather than the border drawable.
        borderImages = new int[13];
        for (int c=1; c<=12; c++) {
            borderImages[c] = R.drawable.border;
        }

        startImages = new int[] {
                R.drawable.startc0, R.drawable.startc1, R.drawable.startc2, R.drawable.startc3, R.drawable.startc4, R.drawable.startc5, R.drawable.startc6,
                R.drawable.startc7, R.drawable.startc8, R.drawable.startc9, R.drawable.startc10, R.drawable.startc11, R.drawable.startc12,
        };

        endImages = new int[] {
                R.drawable.endg0, R.drawable.endg1, R.drawable.endg2, R.drawable.endg3, R.drawable.endg4, R.drawable.endg5, R.drawable.endg6,
                R.drawable.endg7, R.drawable.endg8, R.drawable.endg9, R.drawable.endg10, R.drawable.endg11, R.drawable.endg12,
        };

        lightImages = new int[] {
                R.drawable.light0, R.drawable.light1, R.drawable.light2, R.drawable.light3, R.drawable.light4, R.drawable.light5, R.drawable.light6,
                R.drawable.light7, R.drawable.light8, R.drawable.light9, R.drawable.light10, R.drawable.light11, R.drawable.light12,
        };

        chord12Images = new int[] {
                R.drawable.chord12c0,
                R.drawable.chord12c1, R.drawable.chord12c2, R.drawable.chord12c3, R.drawable.chord12c4, R.drawable.chord12c5, R.drawable.chord12c6,
                R.drawable.chord12c7, R.drawable.chord12c8, R.drawable.chord12c9, R.drawable.chord12c10, R.drawable.chord12c11, R.drawable.chord12c12,
        };

        chord13Images = new int[] {
                R.drawable.chord13c0,
                R.drawable.chord13c1, R.drawable.chord13c2, R.drawable.chord13c3, R.drawable.chord13c4, R.drawable.chord13c5, R.drawable.chord13c6,
                R.drawable.chord13c7, R.drawable.chord13c8, R.drawable.chord13c9, R.drawable.chord13c10, R.drawable.chord13c11, R.drawable.chord13c12,
        };

        chord14Images = new int[] {
                R.drawable.chord14newc0,
                R.drawable.chord14newc1, R.drawable.chord14newc2, R.drawable.chord14newc3, R.drawable.chord14newc4, R.drawable.chord14newc5, R.drawable.chord14newc6,
                R.drawable.chord14newc7, R.drawable.chord14newc8, R.drawable.chord14newc9, R.drawable.chord14newc10, R.drawable.chord14newc11, R.drawable.chord14newc12,
        };

        chord15Images = new int[] {
                R.drawable.chord15c0,
                R.drawable.chord15c1, R.drawable.chord15c2, R.drawable.chord15c3, R.drawable.chord15c4, R.drawable.chord15c5, R.drawable.chord15c6,
                R.drawable.chord15c7, R.drawable.chord15c8, R.drawable.chord15c9, R.drawable.chord15c10, R.drawable.chord15c11, R.drawable.chord15c12,
        };

        chord16Images = new int[] {
                R.drawable.chord16c0,
                R.drawable.chord16c1, R.drawable.chord16c2, R.drawable.chord16c3, R.drawable.chord16c4, R.drawable.chord16c5, R.drawable.chord16c6,
                R.drawable.chord16c7, R.drawable.chord16c8, R.drawable.chord16c9, R.drawable.chord16c10, R.drawable.chord16c11, R.drawable.chord16c12,
        };

        chord26Images = new int[] {
                R.drawable.chord26c0,
                R.drawable.chord26c1, R.drawable.chord26c2, R.drawable.chord26c3, R.drawable.chord26c4, R.drawable.chord26c5, R.drawable.chord26c6,
                R.drawable.chord26c7, R.drawable.chord26c8, R.drawable.chord26c9, R.drawable.chord26c10, R.drawable.chord26c11, R.drawable.chord26c12,
        };

        chord36Images = new int[] {
                R.drawable.chord36newc0,
                R.drawable.chord36newc1, R.drawable.chord36newc2, R.drawable.chord36newc3, R.drawable.chord36newc4, R.drawable.chord36newc5, R.drawable.chord36newc6,
                R.drawable.chord36newc7, R.drawable.chord36newc8, R.drawable.chord36newc9, R.drawable.chord36newc10, R.drawable.chord36newc11, R.drawable.chord36newc12,
        };

        // Holds 12 entries, indexes 0 to 11, which is one fewer than the other color tables.
        // colorsq1 sits at index 0 and colorsq12 at index 11.
        GLOW_COLORS = new int[] {
                R.drawable.colorsq1, R.drawable.colorsq2, R.drawable.colorsq3, R.drawable.colorsq4,
                R.drawable.colorsq5, R.drawable.colorsq6, R.drawable.colorsq7, R.drawable.colorsq8,
                R.drawable.colorsq9, R.drawable.colorsq10, R.drawable.colorsq11, R.drawable.colorsq12,
        };
    }


    /**
     * Starts from blockbwbwbw, which only kinds 104 and 125 keep, since their case breaks without
     * assigning. Any kind the switch does not list returns 0. Only kinds 101, 11, 12 and 13 read a
     * color table, so those need init and a color in 0 to 12; the rest return fixed drawables. For
     * example, kind 12 with color 4 gives endg4.
     */
    public static int imageFor(Piece piece) {
        int image = R.drawable.blockbwbwbw;
        switch (piece.kind) {
        case 101: image = whiteBlockImages[piece.color]; break;
        case 102: image = R.drawable.blockshift19; break;
        case 106: image = R.drawable.blockblackhole; break;
        case 104:
        case 125: break;
        // Kinds 123 and 124 resolve to the same drawable.
        case 123:  image = R.drawable.blockrgbcmy; break;
        case 124:  image = R.drawable.blockrgbcmy; break;
        case 105: image = R.drawable.blockmirror; break;
        case 103: image = R.drawable.blockmagnet; break;
        case 11: image = startImages[piece.color]; break;
        case 12: image = endImages[piece.color]; break;
        case 13: image = lightImages[piece.color]; break;
        default: image = 0;
        }
        return image;
    }

    /**
     * Several kinds share one image set, and each set is indexed by node.color. For example, kind
     * 45 with color 3 gives chord13c3. Kinds outside 41 to 82 give 0.
     */
    public static int pathImage(int kind, PathNode node) {
        int image;
        switch (kind) {
        // Kinds 41 to 52 choose among chord13, chord26 and chord15, and each of the three appears
        // four times in this block.
        case 41: image = chord13Images[node.color]; break;
        case 42: image = chord26Images[node.color]; break;
        case 43: image = chord15Images[node.color]; break;
        case 44: image = chord15Images[node.color]; break;
        case 45: image = chord13Images[node.color]; break;
        case 46: image = chord26Images[node.color]; break;
        case 47: image = chord15Images[node.color]; break;
        case 48: image = chord26Images[node.color]; break;
        case 49: image = chord13Images[node.color]; break;
        case 50: image = chord15Images[node.color]; break;
        case 51: image = chord26Images[node.color]; break;
        case 52: image = chord13Images[node.color]; break;

        // Kinds 53 to 58 use only chord14 or chord36.
        case 53: image = chord14Images[node.color]; break;
        case 54: image = chord36Images[node.color]; break;
        case 55: image = chord14Images[node.color]; break;
        case 56: image = chord14Images[node.color]; break;
        case 57: image = chord36Images[node.color]; break;
        case 58: image = chord14Images[node.color]; break;

        // Kinds 59 to 70 use only chord12 or chord16.
        case 59: image = chord12Images[node.color]; break;
        case 60: image = chord12Images[node.color]; break;
        case 61: image = chord16Images[node.color]; break;
        case 62: image = chord12Images[node.color]; break;
        case 63: image = chord12Images[node.color]; break;
        case 64: image = chord16Images[node.color]; break;
        case 65: image = chord16Images[node.color]; break;
        case 66: image = chord12Images[node.color]; break;
        case 67: image = chord12Images[node.color]; break;
        case 68: image = chord16Images[node.color]; break;
        case 69: image = chord12Images[node.color]; break;
        case 70: image = chord12Images[node.color]; break;

        // Kinds 71 to 82 again split between chord14 and chord36, the same two sets as kinds 53 to
        // 58.
        case 71: image = chord14Images[node.color]; break;
        case 72: image = chord36Images[node.color]; break;
        case 73: image = chord14Images[node.color]; break;
        case 74: image = chord36Images[node.color]; break;
        case 75: image = chord36Images[node.color]; break;
        case 76: image = chord14Images[node.color]; break;
        case 77: image = chord36Images[node.color]; break;
        case 78: image = chord14Images[node.color]; break;
        case 79: image = chord36Images[node.color]; break;
        case 80: image = chord36Images[node.color]; break;
        case 81: image = chord14Images[node.color]; break;
        case 82: image = chord14Images[node.color]; break;
        default: image = 0;
        }
        return image;
    }

    /**
     * Returns 60, 120, 180 or 300 for listed kinds and 0 otherwise, so kinds such as 41, 43 and
     * 53, which pathImage draws, still get 0. For example, kind 60 gives 300 while its neighbor 59
     * gives 0.
     */
    public static int pathRotation(int kind) {
        int duration = 0;
        switch(kind) {
        case 42: duration = 180; break;
        case 44: duration = 180; break;
        case 45: duration = 180; break;
        case 50: duration = 180; break;
        case 51: duration = 180; break;
        case 52: duration = 180; break;
        case 60: duration = 300; break;
        case 61: duration = 180; break;
        case 62: duration = 180; break;
        case 63: duration = 120; break;
        case 66: duration = 120; break;
        case 67: duration = 180; break;
        case 68: duration = 180; break;
        case 69: duration = 300; break;
        case 72: duration = 120; break;
        case 74: duration = 120; break;
        case 76: duration = 60; break;
        case 78: duration = 60; break;
        case 79: duration = 60; break;
        case 80: duration = 60; break;
        case 81: duration = 120; break;
        case 82: duration = 120; break;
        }
        return duration;
    }

    /**
     * Reads borderImages without a range check, so color must be 0 to 12. Colors 1 to 12 all map
     * to the border drawable, so the result only separates color 0 from the rest.
     */
    public static int tintFor(Piece piece) {
        return borderImages[piece.color];
    }


    /**
     * Ignores color and needs no init. Kinds 105 and 106 give hintblockbtr, 102 gives hintblockw
     * and 103 gives hintblockb. Every other kind, including 101 and 11 to 13, falls through to
     * hintblockwtr.
     */
    public static int smallImageFor(Piece piece) {
        return ((piece.kind == 105 || piece.kind == 106) ? R.drawable.hintblockbtr : 
            (piece.kind == 102 ? R.drawable.hintblockw : 
                (piece.kind == 103 ? R.drawable.hintblockb : R.drawable.hintblockwtr)));
    }


    /**
     * Covers lang values 0 to 14 with one flag drawable each. Any other value, negative values
     * included, returns 0.
     */
    public static int localeIcon(int lang) {
        switch (lang) {
        case 0: return R.drawable.uilcus;
        case 1: return R.drawable.uilcru;
        case 2: return R.drawable.uilces;
        case 3: return R.drawable.uilcde;
        case 4: return R.drawable.uilcfr;
        case 5: return R.drawable.uilcbr;
        case 6: return R.drawable.uilcit;
        case 7: return R.drawable.uilcnl;
        case 8: return R.drawable.uilcko;
        case 9: return R.drawable.uilcjp;
        case 10: return R.drawable.uilczh;
        case 11: return R.drawable.uilchi;
        case 12: return R.drawable.uilcar;
        case 13: return R.drawable.uilcin;
        case 14: return R.drawable.uilctr;
        default: return 0;
        }
    }

}
