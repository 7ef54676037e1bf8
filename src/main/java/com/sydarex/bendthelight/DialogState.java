/*
 * Builds the content of one dialog from its type code: the constructor picks the body lines,
 * footer text and image, then lays out one or two option buttons along the footer strip. The
 * layout comes from static fields shared by every dialog, so they must hold real sizes before any
 * DialogState is made, or the options get zero size. Each option is a StoreItem whose Button
 * carries the option code, so pressing an option reports 201, 202 or 203.
 */
package com.sydarex.bendthelight;

/**
 * An open dialog: its texts, image and option buttons, chosen by type. Types: 1 quit, 2 reset,
 * 3 use a hint, 4 about, 11 and 15 rate, 12 and 13 like, 21 stage completed, 22 part 1
 * completed, 23 part 2 completed, 31 buy a locked stage, 33 stage not yet available, 51 no hints
 * left. Option 203 confirms, 202 closes and 201 closes for later.
 */
public class DialogState {
    /**
     * Option codes are also the ids given to each option's Button, so a press on an option yields
     * one of these three values.
     */
    public static final int OPTION_LATER = 201;
    public static final int OPTION_CLOSE = 202;
    public static final int OPTION_CONFIRM = 203;

    // Layout shared by every dialog and the store, set by initGame.
    public static int width;
    /**
     * With left and top, width and height give the dialog's outer rectangle; the footer strip is
     * its bottom footerHeight pixels, which is where setOptions places the option buttons.
     */
    public static int height;
    public static int headerHeight;
    public static int footerHeight;
    public static int bodyHeight;
    public static int imageSize;
    public static int lineHeight;
    public static int left;
    public static int top;

    /**
     * Final, so a dialog's type never changes; CopyableItem.copy rebuilds a dialog from this value
     * alone.
     */
    public final int type;
    /**
     * No case in the constructor changes the title, so every type shows the app name.
     */
    public int title = R.string.app_name;
    /**
     * String resource ids; a type not listed in the switch leaves these and image at 0.
     */
    public int line1;
    public int line2;
    public int line3;
    public int footer;
    public int image;
    /**
     * Left null for an unknown type; otherwise it holds one option for OK dialogs or two, confirm
     * first, for the others.
     */
    public StoreItem[] options;

    public DialogState(int type) {
        this.type = type;
        // setOptions reads the static layout while the constructor runs, so a later change to the
        // layout does not move the buttons of an existing dialog.
        switch (type) {
            case 1:
                setTexts(R.string.dialog_exit_text1, R.string.dialog_exit_text2, R.string.dialog_exit_text3, R.string.dialog_exit_text4);
                image = R.drawable.uibutexit;
                setYesNo();
                break;
            case 2:
                setTexts(R.string.dialog_reset_text1, R.string.dialog_reset_text2, R.string.dialog_reset_text3, R.string.dialog_reset_text4);
                image = R.drawable.uibutreset;
                setYesNo();
                break;
            case 3:
                setTexts(R.string.dialog_confhint_text1, R.string.dialog_confhint_text2, R.string.dialog_confhint_text3, R.string.dialog_confhint_text4);
                image = R.drawable.uibuttonusehint2;
                setYesNo();
                break;
            case 4:
                setTexts(R.string.dialog_about_text1, R.string.dialog_about_text2, R.string.dialog_about_text3, R.string.dialog_about_text4);
                image = R.drawable.logoray49;
                setOk();
                break;
            case 11:
            case 15:
                setTexts(R.string.dialog_rate_text1, R.string.dialog_rate_text2, R.string.dialog_rate_text3, R.string.dialog_rate_text4);
                image = R.drawable.uibutrate;
                // The prompt after a win can be put off; the rate button's dialog just closes.
                setOptions(new int[]{OPTION_CONFIRM, type == 11 ? OPTION_LATER : OPTION_CLOSE},
                        new int[]{R.string.dialog_but_rate, R.string.dialog_but_notnow});
                break;
            case 12:
            case 13:
                setTexts(R.string.dialog_facelike_text1, R.string.dialog_facelike_text2, R.string.dialog_facelike_text3, R.string.dialog_facelike_text4);
                image = R.drawable.uibutfacebook;
                // As with rate: type 12 offers later, while type 13 just closes.
                setOptions(new int[]{OPTION_CONFIRM, type == 12 ? OPTION_LATER : OPTION_CLOSE},
                        new int[]{R.string.dialog_but_like, R.string.dialog_but_notnow});
                break;
            case 21:
                setTexts(R.string.dialog_congrstage_text1, R.string.dialog_congrstage_text2, R.string.dialog_congrstage_text3, R.string.dialog_congrstage_text4);
                image = R.drawable.uistar3;
                setOk();
                break;
            case 22:
                setTexts(R.string.dialog_congrpart1_text1, R.string.dialog_congrpart1_text2, R.string.dialog_congrpart1_text3, R.string.dialog_congrpart1_text4);
                image = R.drawable.uistar3;
                setOk();
                break;
            case 23:
                setTexts(R.string.dialog_congrpart2_text1, R.string.dialog_congrpart2_text2, R.string.dialog_congrpart2_text3, R.string.dialog_congrpart2_text4);
                image = R.drawable.uistar3;
                setOk();
                break;
            case 31:
                setTexts(R.string.dialog_lockpart2_text1, R.string.dialog_lockpart2_text2, R.string.dialog_lockpart2_text3, R.string.dialog_lockpart2_text4);
                image = R.drawable.uilock;
                setYesNo();
                break;
            case 33:
                setTexts(R.string.dialog_lockupdate_text1, R.string.dialog_lockupdate_text2, R.string.dialog_lockupdate_text3, R.string.dialog_lockupdate_text45);
                image = R.drawable.uitimer;
                setOk();
                break;
            case 51:
                setTexts(R.string.dialog_prophint_text1, R.string.dialog_prophint_text2, R.string.dialog_prophint_text3, R.string.dialog_prophint_text4);
                image = R.drawable.uibutstore2;
                setYesNo();
                break;
            default:
                break;
        }
    }

    /**
     * The fourth text goes to the footer, not to a body line.
     */
    private void setTexts(int text1, int text2, int text3, int text4) {
        line1 = text1;
        line2 = text2;
        line3 = text3;
        footer = text4;
    }

    /**
     * Confirm sits on the left and close on the right, labelled yes and no.
     */
    private void setYesNo() {
        setOptions(new int[]{OPTION_CONFIRM, OPTION_CLOSE}, new int[]{R.string.dialog_but_yes, R.string.dialog_but_no});
    }

    /**
     * A single close option, which therefore takes the whole footer width.
     */
    private void setOk() {
        setOptions(new int[]{OPTION_CLOSE}, new int[]{R.string.dialog_but_ok});
    }

    // Options share the footer side by side, from left to right.
    private void setOptions(int[] ids, int[] names) {
        options = new StoreItem[ids.length];
        // Integer division: for width 600 and two options each is 300 wide, placed at left and
        // left + 300; for width 601 the last pixel on the right stays uncovered.
        int optionWidth = width / ids.length;
        for (int i = 0; i < ids.length; i++) {
            // Only the confirm option gets the confirm fill; every other option gets the option
            // fill. The button's image is 0, as the option is described by the StoreItem's colour
            // and name.
            options[i] = new StoreItem(ids[i] == OPTION_CONFIRM ? StoreItem.COLOR_CONFIRM : StoreItem.COLOR_OPTION, ids[i], names[i]);
            options[i].button = new Button(ids[i], left + optionWidth * i, top + height - footerHeight, optionWidth, footerHeight, 0);
        }
    }
}
