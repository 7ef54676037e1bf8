/*
 * Carries a game's screen and interaction state: touch and camera points, particle and effect
 * lists, the open dialog, screen switching, text sizes and flags. copy produces an instance whose
 * lists and points are fresh containers, so changing positions or list membership in the copy
 * leaves the source alone, while list elements and other references stay shared. setScreen records
 * the current and previous screen with the time of the switch, and release drops the lists, after
 * which code that walks them has to check for null.
 */
package com.sydarex.cache;

import java.util.ArrayList;

import com.sydarex.bendthelight.DialogState;
import com.sydarex.bendthelight.Effect;
import com.sydarex.bendthelight.grid.Offset;

/**
 * Grid object whose clone gets its own lists and coordinate points, so the copy can be edited
 * without changing the source.
 */
public class CopyableItem implements Cloneable {
    /**
     * Screen value a new item starts with, for both its current and previous screen.
     */
    static int DEFAULT_ID = 0;
    public static int LIMIT = 450;
    /**
     * Read by the constructor; as non-final statics, a change affects every item constructed
     * afterwards.
     */
    public static int DEFAULT_DIRECTION = 1;
    public static int TOP_LAYER = 2;
    public static float DEFAULT_SCALE = 1.0f;
    public ArrayList particles;
    public Effect nextLevelEffect;
    public DialogState dialog;
    public Coordinates anchor;
    public Coordinates camera;
    public Coordinates prevCamera;
    public Coordinates touchStart;
    public Coordinates touchPos;
    public Offset dropCell;
    public int pressedId;
    public int localeIndex;
    public int touchMode;
    public int titleTextSize;
    public int numberTextSize;
    public int stageTextSize;
    public int hintCountTextSize;
    public int dialogTitleTextSize;
    public int dialogTextSize;
    public int dialogFooterTextSize;
    public int dialogButtonTextSize;
    public int settingsTextSize;
    public int adviceTextSize;
    public int winTextSize;
    public Coordinates lastTouch;
    public Coordinates touchTravel;
    public Coordinates listScroll;
    public ArrayList oldParticles;
    public ArrayList effects;
    public ArrayList overlayParticles;
    public ArrayList states;
    public int flags;
    private int screen;
    private int previousScreen;
    private long transitionTime;
    public int direction;
    public boolean pressActive;
    public boolean soundOn;
    public boolean loaded;
    public boolean winDialogOpen;
    public boolean dialogOpen;
    public float zoom;
    public float prevZoom;
    public boolean storeOpen;
    public boolean hasSavedGame;
    public boolean confirmHints;
    public int winButtonTextSize;
    public int storeTextSize;
    public boolean ready;
    public boolean started;
    public int adsTextSize;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone is copy; the class implements Cloneable, so super.clone does not throw.
        return copy();
    }

    /**
     * Protected, so items come from subclasses or copy; lists, points and the dialog stay null
     * until a caller sets them.
     */
    protected CopyableItem() {
        this.flags = 0;
        this.screen = DEFAULT_ID;
        this.previousScreen = DEFAULT_ID;
        this.transitionTime = 0;
        this.direction = DEFAULT_DIRECTION;
        this.pressActive = false;
        this.soundOn = false;
        this.loaded = true;
        this.winDialogOpen = false;
        this.dialogOpen = false;
        // zoom and prevZoom start equal at DEFAULT_SCALE, 1.0.
        this.zoom = DEFAULT_SCALE;
        this.prevZoom = DEFAULT_SCALE;
        this.storeOpen = false;
        this.hasSavedGame = false;
        this.confirmHints = false;
        this.winButtonTextSize = 0;
        this.storeTextSize = 0;
        this.ready = false;
        this.adsTextSize = 0;
    }

    public CopyableItem copy() throws CloneNotSupportedException {
        // super.clone copies every field shallowly; the steps below replace the shared lists and
        // points.
        CopyableItem other = (CopyableItem) super.clone();

        if (this.effects != null) {
            // The new lists hold the same element objects; elements are not copied.
            other.effects = new ArrayList(this.effects);
        }
        if (this.oldParticles != null) {
            other.oldParticles = new ArrayList(this.oldParticles);
        }
        if (this.overlayParticles != null) {
            other.overlayParticles = new ArrayList(this.overlayParticles);
        }
        if (this.states != null) {
            other.states = new ArrayList(this.states);
        }
        if (this.particles != null) {
            other.particles = new ArrayList(this.particles);
        }
        if (this.lastTouch != null) {
            other.lastTouch = new Coordinates(this.lastTouch);
        }
        if (this.touchTravel != null) {
            other.touchTravel = new Coordinates(this.touchTravel);
        }
        if (this.listScroll != null) {
            other.listScroll = new Coordinates(this.listScroll);
        }
        if (this.dialog != null) {
            // The new DialogState is built for the same dialog type as the source.
            other.dialog = new DialogState(this.dialog.type);
        }
        if (this.anchor != null) {
            other.anchor = new Coordinates(this.anchor);
        }
        if (this.camera != null) {
            other.camera = new Coordinates(this.camera);
        }
        if (this.prevCamera != null) {
            other.prevCamera = new Coordinates(this.prevCamera);
        }
        if (this.touchStart != null) {
            other.touchStart = new Coordinates(this.touchStart);
        }
        if (this.touchPos != null) {
            other.touchPos = new Coordinates(this.touchPos);
        }
        // Offset gets its own copy too, so moving the copy's drop cell leaves the source's cell as
        // it was.
        if (this.dropCell != null) {
            other.dropCell = new Offset(this.dropCell);
        }
        // nextLevelEffect and any field not replaced above stay shared with the source.
        return other;
    }

    public int getScreen() {
        return this.screen;
    }

    /**
     * Both screens come from the caller, so previousScreen is whatever is passed, not necessarily
     * the screen that was current before.
     */
    public void setScreen(int screen, int previousScreen) {
        this.screen = screen;
        this.previousScreen = previousScreen;
        // transitionTime is the wall-clock milliseconds of the last setScreen.
        this.transitionTime = System.currentTimeMillis();
    }

    public int getPreviousScreen() {
        return this.previousScreen;
    }

    /**
     * Subtracted from System.currentTimeMillis, this gives how long ago the last screen switch
     * happened.
     */
    public long getTransitionTime() {
        return this.transitionTime;
    }

    /**
     * Only the lists are dropped; points, the dialog and nextLevelEffect remain.
     */
    public void release() {
        // Lists become null, not empty; callers and copy must allow null.
        this.oldParticles = null;
        this.effects = null;
        this.overlayParticles = null;
        this.states = null;
        this.particles = null;
    }
}
