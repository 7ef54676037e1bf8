package com.sydarex.engine;

/**
 * Code tables the game view sends to the activity's handler.
 */
public final class Codes {
    /**
     * The language cycle of the locale button. Entries 0 to 14 are the languages of handler
     * messages 20 to 34: en, ru, es, de, fr, pt, it, nl, ko, ja, zh, hi, ar, in, tr.
     */
    public static final int[] LOCALE_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

    /**
     * Indexed by stage number: the handler code that buys stages 2 to 14 ("stage2" to "stage14").
     * Stage 1 is always open and stage 15 is not for sale, so they have no code.
     */
    public static final int[] STAGE_MESSAGES = {0, 0, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214};
}
