/*
 * Pairs a Button with a fill-colour code and a string resource for one store row or dialog option;
 * applyColor turns the colour code into the Paint's fill. The id is fixed at construction, while
 * the button is assigned afterwards, as DialogState does.
 */
package com.sydarex.bendthelight;

import android.graphics.Paint;

/**
 * A row of the store or an option of a dialog: its button, fill colour and name string.
 */
public class StoreItem {
    public static final int COLOR_ROW = 0;
    public static final int COLOR_CONFIRM = 1;
    public static final int COLOR_OPTION = 2;
    public static final int COLOR_PRESSED = 4;
    public static final int COLOR_STRIPE = 5;

    /**
     * Null until a caller assigns it; the item's id and the button's id are set separately.
     */
    public Button button;
    public final int color;
    public final int nameRes;
    private final int id;

    public StoreItem(int color, int id, int nameRes) {
        this.color = color;
        this.id = id;
        this.nameRes = nameRes;
    }

    public int getId() {
        return id;
    }

    /**
     * Light fills, so the black text drawn over them stays readable. A colour with no case leaves
     * the paint unchanged.
     */
    public static void applyColor(Paint p, int color) {
        // Code 3 has no case, so it, like any unknown code, leaves the paint's previous colour in
        // place.
        switch (color) {
            case COLOR_ROW:
                p.setARGB(255, 240, 240, 240);
                break;
            case COLOR_CONFIRM:
                p.setARGB(255, 170, 230, 170);
                break;
            case COLOR_OPTION:
                p.setARGB(255, 205, 205, 215);
                break;
            case COLOR_PRESSED:
                p.setARGB(255, 255, 210, 100);
                break;
            case COLOR_STRIPE:
                p.setARGB(255, 215, 225, 240);
                break;
        }
    }
}
