/*
 * Holds two floats that callers change in place through the setters, so one instance shared
 * between owners moves for all of them.
 */
package com.sydarex.cache;

/**
 * Mutable pair of floats: a screen point, a size or a velocity.
 */
public class Coordinates {
    private float x;
    private float y;

    public Coordinates() {
        this(0.0f, 0.0f);
    }

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The new instance is independent of c, which CopyableItem.copy relies on to detach its points
     * from the source.
     */
    public Coordinates(Coordinates c) {
        this(c.x, c.y);
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Coordinates c) {
        set(c.x, c.y);
    }
}
