/*
 * Holds named int constants and no methods, so it only supplies names for numbers. The
 * declarations are sorted by name as text, but the values follow another order, so a neighbor in
 * the listing is often not a neighbor in value. The 155 values all differ from one another and
 * together fill every integer from 2131099648 through 2131099802 with no gap, which matters before
 * any number here is reused or moved.
 */
package com.sydarex.bendthelight;

/**
 * Every field is a static final int set from a literal, so Java treats it as a compile-time
 * constant and copies its value into each class that reads it; changing a number here reaches
 * those classes only when they are recompiled as well.
 */
public final class StringIds {
    /**
     * accept and decline hold 2131099650 and 2131099651, one apart, even though many names
     * separate them in the listing.
     */
    public static final int accept = 2131099650;
    /**
     * The three advice_101 values step by one from 2131099722 to 2131099724, and advice_hints
     * takes the next value, 2131099725.
     */
    public static final int advice_101_1 = 2131099722;
    public static final int advice_101_2 = 2131099723;
    public static final int advice_101_3 = 2131099724;
    public static final int advice_hints = 2131099725;
    public static final int app_name = 2131099693;
    /**
     * The two auth entries are listed in name order but hold values in the reverse order: the
     * facebook one is 2131099655 and the google one is 2131099654.
     */
    public static final int auth_google_play_services_client_facebook_display_name = 2131099655;
    public static final int auth_google_play_services_client_google_display_name = 2131099654;
    /**
     * The three cast entries are consecutive, 2131099684 to 2131099686, but by value they run
     * connecting, connected, disconnect rather than in the listed order.
     */
    public static final int cast_notification_connected_message = 2131099685;
    public static final int cast_notification_connecting_message = 2131099684;
    public static final int cast_notification_disconnect = 2131099686;
    /**
     * The common_google_play_services block holds 26 constants with values scattered from
     * 2131099656 to 2131099687; for example, install_title is 2131099657, while install_button,
     * listed before it, is 2131099660.
     */
    public static final int common_google_play_services_api_unavailable_text = 2131099677;
    public static final int common_google_play_services_enable_button = 2131099663;
    public static final int common_google_play_services_enable_text = 2131099662;
    public static final int common_google_play_services_enable_title = 2131099661;
    public static final int common_google_play_services_install_button = 2131099660;
    public static final int common_google_play_services_install_text_phone = 2131099658;
    public static final int common_google_play_services_install_text_tablet = 2131099659;
    public static final int common_google_play_services_install_title = 2131099657;
    public static final int common_google_play_services_invalid_account_text = 2131099672;
    public static final int common_google_play_services_invalid_account_title = 2131099671;
    public static final int common_google_play_services_network_error_text = 2131099670;
    public static final int common_google_play_services_network_error_title = 2131099669;
    public static final int common_google_play_services_notification_ticker = 2131099656;
    public static final int common_google_play_services_restricted_profile_text = 2131099681;
    public static final int common_google_play_services_restricted_profile_title = 2131099680;
    public static final int common_google_play_services_sign_in_failed_text = 2131099679;
    public static final int common_google_play_services_sign_in_failed_title = 2131099678;
    public static final int common_google_play_services_unknown_issue = 2131099687;
    public static final int common_google_play_services_unsupported_text = 2131099674;
    public static final int common_google_play_services_unsupported_title = 2131099673;
    public static final int common_google_play_services_update_button = 2131099675;
    public static final int common_google_play_services_update_text = 2131099665;
    public static final int common_google_play_services_update_title = 2131099664;
    public static final int common_google_play_services_updating_text = 2131099668;
    public static final int common_google_play_services_updating_title = 2131099667;
    public static final int common_google_play_services_wear_update_text = 2131099666;
    public static final int common_open_on_phone = 2131099676;
    public static final int common_signin_button_text = 2131099682;
    public static final int common_signin_button_text_long = 2131099683;
    public static final int create_calendar_message = 2131099653;
    public static final int create_calendar_title = 2131099652;
    public static final int decline = 2131099651;
    public static final int density = 2131099691;
    /**
     * From here the 60 dialog constants take the 60 consecutive values 2131099743 through
     * 2131099802, and most groups take four values in a row, so a group's text1 plus 3 gives its
     * text4; dialog_about, for instance, runs from 2131099798 to 2131099801.
     */
    public static final int dialog_about_text1 = 2131099798;
    public static final int dialog_about_text2 = 2131099799;
    public static final int dialog_about_text3 = 2131099800;
    public static final int dialog_about_text4 = 2131099801;
    /**
     * The six dialog_but values follow a different order than their names: yes 2131099743, no
     * 2131099744, ok 2131099745, notnow 2131099746, rate 2131099747 and like 2131099752.
     */
    public static final int dialog_but_like = 2131099752;
    public static final int dialog_but_no = 2131099744;
    public static final int dialog_but_notnow = 2131099746;
    public static final int dialog_but_ok = 2131099745;
    public static final int dialog_but_rate = 2131099747;
    public static final int dialog_but_yes = 2131099743;
    /**
     * dialog_confhint is the only dialog group with five texts, so it spans 2131099769 through
     * 2131099773.
     */
    public static final int dialog_confhint_text1 = 2131099769;
    public static final int dialog_confhint_text2 = 2131099770;
    public static final int dialog_confhint_text3 = 2131099771;
    public static final int dialog_confhint_text4 = 2131099772;
    public static final int dialog_confhint_text5 = 2131099773;
    public static final int dialog_congrpart1_text1 = 2131099782;
    public static final int dialog_congrpart1_text2 = 2131099783;
    public static final int dialog_congrpart1_text3 = 2131099784;
    public static final int dialog_congrpart1_text4 = 2131099785;
    public static final int dialog_congrpart2_text1 = 2131099786;
    public static final int dialog_congrpart2_text2 = 2131099787;
    public static final int dialog_congrpart2_text3 = 2131099788;
    public static final int dialog_congrpart2_text4 = 2131099789;
    public static final int dialog_congrstage_text1 = 2131099778;
    public static final int dialog_congrstage_text2 = 2131099779;
    public static final int dialog_congrstage_text3 = 2131099780;
    public static final int dialog_congrstage_text4 = 2131099781;
    public static final int dialog_exit_text1 = 2131099761;
    public static final int dialog_exit_text2 = 2131099762;
    public static final int dialog_exit_text3 = 2131099763;
    public static final int dialog_exit_text4 = 2131099764;
    public static final int dialog_facelike_text1 = 2131099753;
    public static final int dialog_facelike_text2 = 2131099754;
    public static final int dialog_facelike_text3 = 2131099755;
    public static final int dialog_facelike_text4 = 2131099756;
    public static final int dialog_lockpart2_text1 = 2131099790;
    public static final int dialog_lockpart2_text2 = 2131099791;
    public static final int dialog_lockpart2_text3 = 2131099792;
    public static final int dialog_lockpart2_text4 = 2131099793;
    public static final int dialog_lockupdate_text1 = 2131099794;
    public static final int dialog_lockupdate_text2 = 2131099795;
    public static final int dialog_lockupdate_text3 = 2131099796;
    /**
     * dialog_lockupdate has no text4; text45 takes the group's fourth value, 2131099797, right
     * after text3 at 2131099796.
     */
    public static final int dialog_lockupdate_text45 = 2131099797;
    public static final int dialog_prophint_text1 = 2131099774;
    public static final int dialog_prophint_text2 = 2131099775;
    public static final int dialog_prophint_text3 = 2131099776;
    public static final int dialog_prophint_text4 = 2131099777;
    public static final int dialog_rate_text1 = 2131099748;
    public static final int dialog_rate_text2 = 2131099749;
    public static final int dialog_rate_text3 = 2131099750;
    public static final int dialog_rate_text4 = 2131099751;
    public static final int dialog_reset_text1 = 2131099765;
    public static final int dialog_reset_text2 = 2131099766;
    public static final int dialog_reset_text3 = 2131099767;
    public static final int dialog_reset_text4 = 2131099768;
    public static final int dialog_stagebonus_text1 = 2131099757;
    public static final int dialog_stagebonus_text2 = 2131099758;
    public static final int dialog_stagebonus_text3 = 2131099759;
    public static final int dialog_stagebonus_text4 = 2131099760;
    /**
     * dialog_thanks has a single entry, 2131099802, which is the highest value in the class.
     */
    public static final int dialog_thanks_text1 = 2131099802;
    public static final int disable_ads = 2131099727;
    public static final int lang = 2131099692;
    public static final int loading = 2131099726;
    public static final int place_autocomplete_clear_button = 2131099689;
    public static final int place_autocomplete_search_hint = 2131099688;
    public static final int pleasewait = 2131099739;
    public static final int share_header = 2131099741;
    public static final int share_text = 2131099740;
    public static final int space = 2131099742;
    /**
     * stage01_name through stage16_name are consecutive, so stage n has the value 2131099696 + n;
     * stage07_name, for example, is 2131099696 + 7 = 2131099703.
     */
    public static final int stage01_name = 2131099697;
    public static final int stage02_name = 2131099698;
    public static final int stage03_name = 2131099699;
    public static final int stage04_name = 2131099700;
    public static final int stage05_name = 2131099701;
    public static final int stage06_name = 2131099702;
    public static final int stage07_name = 2131099703;
    public static final int stage08_name = 2131099704;
    public static final int stage09_name = 2131099705;
    public static final int stage10_name = 2131099706;
    public static final int stage11_name = 2131099707;
    public static final int stage12_name = 2131099708;
    public static final int stage13_name = 2131099709;
    public static final int stage14_name = 2131099710;
    public static final int stage15_name = 2131099711;
    public static final int stage16_name = 2131099712;
    /**
     * The four stage_ names after the numbered stages hold values in the order lock 2131099713, ea
     * 2131099714, update 2131099715 and bonus 2131099716, which is not their listed order.
     */
    public static final int stage_bonus_name = 2131099716;
    public static final int stage_ea_name = 2131099714;
    public static final int stage_lock_name = 2131099713;
    public static final int stage_update_name = 2131099715;
    /**
     * The store amounts are sorted as text, so store100 comes before store15, but their values
     * rise with the amount: store15 2131099730, store40 2131099731, store100 2131099732, store200
     * 2131099733, store500 2131099734 and store1500 2131099735.
     */
    public static final int store100 = 2131099732;
    public static final int store15 = 2131099730;
    public static final int store1500 = 2131099735;
    public static final int store200 = 2131099733;
    public static final int store40 = 2131099731;
    public static final int store500 = 2131099734;
    /**
     * store_picture_title, at 2131099648, is the lowest value in the class, and
     * store_picture_message sits one above it.
     */
    public static final int store_picture_message = 2131099649;
    public static final int store_picture_title = 2131099648;
    public static final int storepart2 = 2131099736;
    public static final int storeremads = 2131099737;
    public static final int title_menu_main = 2131099694;
    /**
     * The five title_sett values run from 2131099717 to 2131099721 in the order sound, confhint,
     * locale, reset, more_games, which differs from the alphabetical listing.
     */
    public static final int title_sett_confhint = 2131099718;
    public static final int title_sett_locale = 2131099719;
    public static final int title_sett_more_games = 2131099721;
    public static final int title_sett_reset = 2131099720;
    public static final int title_sett_sound = 2131099717;
    public static final int title_settings = 2131099695;
    public static final int title_store = 2131099696;
    public static final int wallet_buy_button_place_holder = 2131099690;
    public static final int win_dialog_but = 2131099729;
    public static final int win_dialog_text = 2131099728;
    public static final int youalreadyhaveit = 2131099738;
}
