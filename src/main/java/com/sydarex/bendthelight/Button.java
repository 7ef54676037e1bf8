/*
 * Holds one on-screen button's fixed rectangle, image and id, plus a state that can change;
 * contains tests a touch point against the rectangle, and the id of the hit button is what its
 * handler receives.
 */
package com.sydarex.bendthelight;

/**
 * A screen button: an id that onButtonPressed handles, its rectangle, its image and a state.
 * State 0 is usable; any other state draws dimmed.
 */
public class Button {
    private final int id;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int image;
    /**
     * Starts at 0, so every new button is usable until setState changes it.
     */
    private int state = 0;

    public Button(int id, int x, int y, int width, int height, int image) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getImage() {
        return image;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Edges count as inside.
     */
    public boolean contains(float px, float py) {
        // The right and bottom edges are x + width and y + height, so a button at x 10 with width
        // 20 accepts px from 10 to 30 inclusive.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
