package com.sydarex.engine;

/**
 * Screen transition timing and slide directions.
 */
public final class Timing {
    /** Length of a screen slide in milliseconds; touches are ignored meanwhile. */
    public static final int ANIM_MS = 400;
    /** Slide toward a level. */
    public static final int DIR_FORWARD = 0;
    /** Slide back toward the menu; Level.DEFAULT_DIRECTION. */
    public static final int DIR_BACK = 1;
}
