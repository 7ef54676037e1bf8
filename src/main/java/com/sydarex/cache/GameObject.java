package com.sydarex.cache;

import java.util.ArrayList;

import com.sydarex.bendthelight.DialogState;
import com.sydarex.bendthelight.Effect;
import com.sydarex.bendthelight.grid.Offset;

/**
 * Grid object whose clone gets its own lists and coordinate points, so the copy can be edited
 * without changing the source.
 */
public class GameObject implements Cloneable {
    static int DEFAULT_ID = 0;
    public static int LIMIT = 450;
    public static int DEFAULT_LAYER = 1;
    public static int TOP_LAYER = 2;
    public static float DEFAULT_SCALE = 1.0f;
    public ArrayList cells;
    public Effect effect;
    public DialogState dialogState;
    public Coordinates pointA;
    public Coordinates pointB;
    public Coordinates pointC;
    public Coordinates pointD;
    public Coordinates pointE;
    public Offset offset;
    public int cellX;
    public int cellY;
    public int rowIndex;
    public int colIndex;
    public int kind;
    public int turns;
    public int moves;
    public int phase;
    public int countdown;
    public int bounceCount;
    public int shiftX;
    public int shiftY;
    public int gridWidth;
    public int gridHeight;
    public Coordinates origin;
    public Coordinates target;
    public Coordinates center;
    public ArrayList neighbors;
    public ArrayList links;
    public ArrayList children;
    public ArrayList parents;
    public int flags;
    private int state;
    private int mode;
    private long stateTime;
    public int layer;
    public boolean selected;
    public boolean hidden;
    public boolean active;
    public boolean fixed;
    public boolean dirty;
    public float scaleX;
    public float scaleY;
    public boolean flipX;
    public boolean flipY;
    public boolean frozen;
    public int group;
    public int order;
    public boolean visited;
    public int depth;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone is deepCopy; the class implements Cloneable, so super.clone does not throw.
        return deepCopy();
    }

    protected GameObject() {
        this.flags = 0;
        this.state = DEFAULT_ID;
        this.mode = DEFAULT_ID;
        this.stateTime = 0;
        this.layer = DEFAULT_LAYER;
        this.selected = false;
        this.hidden = false;
        this.active = true;
        this.fixed = false;
        this.dirty = false;
        this.scaleX = DEFAULT_SCALE;
        this.scaleY = DEFAULT_SCALE;
        this.flipX = false;
        this.flipY = false;
        this.frozen = false;
        this.group = 0;
        this.order = 0;
        this.visited = false;
        this.depth = 0;
    }

    public GameObject deepCopy() throws CloneNotSupportedException {
        // super.clone copies every field shallowly; the steps below replace the shared lists and
        // points.
        GameObject other = (GameObject) super.clone();

        if (this.links != null) {
            // The new lists hold the same element objects; elements are not copied.
            other.links = new ArrayList(this.links);
        }
        if (this.neighbors != null) {
            other.neighbors = new ArrayList(this.neighbors);
        }
        if (this.children != null) {
            other.children = new ArrayList(this.children);
        }
        if (this.parents != null) {
            other.parents = new ArrayList(this.parents);
        }
        if (this.cells != null) {
            other.cells = new ArrayList(this.cells);
        }
        if (this.origin != null) {
            other.origin = new Coordinates(this.origin);
        }
        if (this.target != null) {
            other.target = new Coordinates(this.target);
        }
        if (this.center != null) {
            other.center = new Coordinates(this.center);
        }
        if (this.dialogState != null) {
            // The new DialogState is given the same data object as the source.
            other.dialogState = new DialogState(this.dialogState.data);
        }
        if (this.pointA != null) {
            other.pointA = new Coordinates(this.pointA);
        }
        if (this.pointB != null) {
            other.pointB = new Coordinates(this.pointB);
        }
        if (this.pointC != null) {
            other.pointC = new Coordinates(this.pointC);
        }
        if (this.pointD != null) {
            other.pointD = new Coordinates(this.pointD);
        }
        if (this.pointE != null) {
            other.pointE = new Coordinates(this.pointE);
        }
        if (this.offset != null) {
            other.offset = new Offset(this.offset);
        }
        // effect and any field not replaced above stay shared with the source.
        return other;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int aState, int aMode) {
        this.state = aState;
        this.mode = aMode;
        // stateTime is the wall-clock milliseconds of the last setState.
        this.stateTime = System.currentTimeMillis();
    }

    public int getMode() {
        return this.mode;
    }

    public long getStateTime() {
        return this.stateTime;
    }

    public void clearLists() {
        // Lists become null, not empty; callers and deepCopy must allow null.
        this.neighbors = null;
        this.links = null;
        this.children = null;
        this.parents = null;
        this.cells = null;
    }
}
