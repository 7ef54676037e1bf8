/*
 * Holds ten int constants, named for place autocomplete dimensions, in a final class with no
 * methods. The values are distinct consecutive integers. As static final literals, they are copied
 * into any class that reads them when that class compiles.
 */
package com.sydarex.bendthelight;

public final class DimenResources {
    public static final int place_autocomplete_button_padding = 2131296256;
    public static final int place_autocomplete_powered_by_google_height = 2131296264;
    public static final int place_autocomplete_powered_by_google_start = 2131296265;
    public static final int place_autocomplete_prediction_height = 2131296259;
    public static final int place_autocomplete_prediction_horizontal_margin = 2131296260;
    public static final int place_autocomplete_prediction_primary_text = 2131296261;
    public static final int place_autocomplete_prediction_secondary_text = 2131296262;
    public static final int place_autocomplete_progress_horizontal_margin = 2131296258;
    public static final int place_autocomplete_progress_size = 2131296257;
    public static final int place_autocomplete_separator_start = 2131296263;
}
