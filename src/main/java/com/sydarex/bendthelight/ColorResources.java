/*
 * Holds 43 int constants in a final class with no methods or state; they are named after text and
 * foreground colors of sign-in buttons, place autocomplete and wallet views. The values are
 * distinct and together fill one run of consecutive integers, though declaration order does not
 * follow that run. As static final fields set to literals they are compile-time constants. A class
 * that reads them gets the value copied in when that class compiles, so changing one here means
 * recompiling those readers.
 */
package com.sydarex.bendthelight;

public final class ColorResources {
    public static final int black_overlay = 2131165220;
    public static final int common_action_bar_splitter = 2131165192;
    /**
     * This un-suffixed name holds a larger value than each of its default, disabled, focused and
     * pressed variants below. The same holds for the light and plus groups, so suffix order says
     * nothing about value order.
     */
    public static final int common_google_signin_btn_text_dark = 2131165221;
    public static final int common_google_signin_btn_text_dark_default = 2131165193;
    public static final int common_google_signin_btn_text_dark_disabled = 2131165195;
    public static final int common_google_signin_btn_text_dark_focused = 2131165196;
    public static final int common_google_signin_btn_text_dark_pressed = 2131165194;
    public static final int common_google_signin_btn_text_light = 2131165222;
    public static final int common_google_signin_btn_text_light_default = 2131165197;
    public static final int common_google_signin_btn_text_light_disabled = 2131165199;
    public static final int common_google_signin_btn_text_light_focused = 2131165200;
    public static final int common_google_signin_btn_text_light_pressed = 2131165198;
    public static final int common_plus_signin_btn_text_dark = 2131165223;
    public static final int common_plus_signin_btn_text_dark_default = 2131165184;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131165186;
    public static final int common_plus_signin_btn_text_dark_focused = 2131165187;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131165185;
    public static final int common_plus_signin_btn_text_light = 2131165224;
    public static final int common_plus_signin_btn_text_light_default = 2131165188;
    public static final int common_plus_signin_btn_text_light_disabled = 2131165190;
    public static final int common_plus_signin_btn_text_light_focused = 2131165191;
    public static final int common_plus_signin_btn_text_light_pressed = 2131165189;
    /**
     * The six place_autocomplete values form a consecutive run of their own, just above the values
     * of the sign-in variants.
     */
    public static final int place_autocomplete_prediction_primary_text = 2131165203;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131165204;
    public static final int place_autocomplete_prediction_secondary_text = 2131165205;
    public static final int place_autocomplete_search_hint = 2131165202;
    public static final int place_autocomplete_search_text = 2131165201;
    public static final int place_autocomplete_separator = 2131165206;
    /**
     * The wallet values mostly continue upward from the place_autocomplete run, but the last two
     * wallet fields sit above the un-suffixed sign-in values.
     */
    public static final int wallet_bright_foreground_disabled_holo_light = 2131165212;
    public static final int wallet_bright_foreground_holo_dark = 2131165207;
    public static final int wallet_bright_foreground_holo_light = 2131165213;
    public static final int wallet_dim_foreground_disabled_holo_dark = 2131165209;
    public static final int wallet_dim_foreground_holo_dark = 2131165208;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131165211;
    public static final int wallet_dim_foreground_inverse_holo_dark = 2131165210;
    public static final int wallet_highlighted_text_holo_dark = 2131165217;
    public static final int wallet_highlighted_text_holo_light = 2131165216;
    public static final int wallet_hint_foreground_holo_dark = 2131165215;
    public static final int wallet_hint_foreground_holo_light = 2131165214;
    public static final int wallet_holo_blue_light = 2131165218;
    public static final int wallet_link_text_light = 2131165219;
    public static final int wallet_primary_text_holo_light = 2131165225;
    public static final int wallet_secondary_text_holo_dark = 2131165226;
}
