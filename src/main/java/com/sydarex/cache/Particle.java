/*
 * Animates one sprite or line of text over time: each update call moves the position by the
 * velocity and grows the size, and once the frame delay has passed on the game or real clock it
 * fades alpha and, for sprites, advances one frame. A sprite finishes when its frames have looped
 * repeatCount times or when lifeTime has passed since startTime. The static updateAll walks a
 * list, dropping finished entries or updating the rest. Renderers read the current image and alpha
 * back through getFrameId and getFrameAlpha, which wrap the frame index by the frame count.
 */
package com.sydarex.cache;

import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A timed sprite or fading text that moves, grows and fades each step, and steps frames until its
 * repeat count or lifetime runs out.
 */
public class Particle {
    public static final int NO_VALUE = -1;
    public static final int ZERO_VALUE = 0;
    public int effectId;
    /**
     * Set true by update when the repeats or the lifetime run out, or directly through
     * setFinished; in this class only setFinished(false) clears it.
     */
    private boolean finished;
    /**
     * Compared with repeatsDone after each frame step; the default of 1 means one pass through the
     * frames ends the sprite.
     */
    public int repeatCount;
    public int repeatsDone;
    public boolean noPosition;
    /**
     * The least gap between steps, in the units of the clock values passed to update; defaults to
     * 1.
     */
    public int delay;
    /**
     * Clock value of the last step, or startTime before any step; update tests it against both
     * clocks.
     */
    public long lastFrameTime;
    public long startTime;
    public long lifeTime;
    public int height;
    public int subtype;
    public int frameIndex;
    /**
     * Kept within 0 to 255 by update, which adds alphaStep to it on each due step.
     */
    public int alpha;
    /**
     * Null until setFrames or setSingleFrame; while null, update skips the sprite branch and
     * getFrameId returns 0.
     */
    public AnimationFrame[] frames;
    public Coordinates size;
    public Coordinates offset;
    public Coordinates velocity;
    /**
     * Added to size on every update call, not only on due steps, so the growth rate depends on how
     * often update runs.
     */
    public Coordinates growth;
    /**
     * Lets the real clock also trigger steps, and is the only thing updateAll's toStatic pass
     * checks before touching a particle.
     */
    public boolean realTime;
    public int tag;
    public double angle;
    public boolean isText;
    public String text;
    public int width;
    public int textSize;
    public boolean pingPong;
    /**
     * The alpha renderers get; it is copied from alpha only on a due step, and since no
     * constructor sets it, it starts at 0.
     */
    public int drawAlpha;
    public boolean flagged;
    public Coordinates position;
    public int rotation;
    /**
     * Signed change to alpha per due step; 0 keeps alpha fixed, and pingPong flips its sign at the
     * bounds.
     */
    public int alphaStep;

    /**
     * With no position given, noPosition ends true and the position is a new origin.
     */
    public Particle(int id, long startTime) {
        this.effectId = 0;
        this.finished = false;
        this.repeatCount = 1;
        this.repeatsDone = 0;
        this.noPosition = false;
        this.delay = 1;
        this.lastFrameTime = 0;
        this.startTime = 0;
        this.lifeTime = 0;
        this.subtype = 0;
        this.frameIndex = 0;
        this.alpha = 255;
        // Each particle gets its own Coordinates for size and motion, because update changes size
        // in place through setX and setY.
        this.size = new Coordinates(0.1f, 0.1f);
        this.offset = new Coordinates(0.0f, 0.0f);
        this.velocity = new Coordinates(0.0f, 0.0f);
        this.growth = new Coordinates(0.0f, 0.0f);
        this.realTime = false;
        this.tag = 0;
        this.angle = 0.0d;
        this.isText = false;
        this.text = "";
        this.alphaStep = 0;
        this.pingPong = false;
        this.flagged = false;
        this.noPosition = true;
        this.position = new Coordinates(0.0f, 0.0f);
        init(id, startTime);
    }

    /**
     * The position object is kept, not copied, so later changes to pos move the sprite.
     */
    public Particle(int id, long startTime, Coordinates pos) {
        this.effectId = 0;
        this.finished = false;
        this.repeatCount = 1;
        this.repeatsDone = 0;
        this.noPosition = false;
        this.delay = 1;
        this.lastFrameTime = 0;
        this.startTime = 0;
        this.lifeTime = 0;
        this.subtype = 0;
        this.frameIndex = 0;
        this.alpha = 255;
        this.size = new Coordinates(0.1f, 0.1f);
        this.offset = new Coordinates(0.0f, 0.0f);
        this.velocity = new Coordinates(0.0f, 0.0f);
        this.growth = new Coordinates(0.0f, 0.0f);
        this.realTime = false;
        this.tag = 0;
        this.angle = 0.0d;
        this.isText = false;
        this.text = "";
        this.alphaStep = 0;
        this.pingPong = false;
        this.flagged = false;
        // update assigns a new Coordinates to position on every call, so pos is followed only
        // until the first update.
        this.position = pos;
        init(id, startTime);
    }

    /**
     * isText makes update fade alpha instead of stepping frames.
     */
    public Particle(int id, long startTime, Coordinates pos, String text, int textSize) {
        this.effectId = 0;
        this.finished = false;
        this.repeatCount = 1;
        this.repeatsDone = 0;
        this.noPosition = false;
        this.delay = 1;
        this.lastFrameTime = 0;
        this.startTime = 0;
        this.lifeTime = 0;
        this.subtype = 0;
        this.frameIndex = 0;
        this.alpha = 255;
        this.size = new Coordinates(0.1f, 0.1f);
        this.offset = new Coordinates(0.0f, 0.0f);
        this.velocity = new Coordinates(0.0f, 0.0f);
        this.growth = new Coordinates(0.0f, 0.0f);
        this.realTime = false;
        this.tag = 0;
        this.angle = 0.0d;
        this.isText = false;
        this.text = "";
        this.alphaStep = 0;
        this.pingPong = false;
        this.flagged = false;
        // Set after the shared defaults so update takes the text branch; frames stay null for
        // text.
        this.isText = true;
        this.position = pos;
        this.text = text;
        this.textSize = textSize;
        init(id, startTime);
    }

    /**
     * The object is kept and update changes it in place, so one Coordinates shared by several
     * particles gets the growth of each of them.
     */
    public void setSize(Coordinates s) {
        this.size = s;
    }

    public void setPosition(Coordinates pos) {
        this.position = pos;
    }

    public void setRealTime(boolean realtime) {
        this.realTime = realtime;
    }

    /**
     * Called last by each constructor, after the defaults, so startTime and lastFrameTime come
     * from the argument rather than the zeros set earlier.
     */
    private void init(int id, long startTime) {
        this.startTime = startTime;
        // Frame timing counts from the start time, so the first step is due delay units after it.
        this.lastFrameTime = startTime;
        this.effectId = id;
        if (!this.isText) {
        }
    }

    private void setAppearance(int drawAlpha, int width, int height, int rotation) {
        this.drawAlpha = drawAlpha;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Elements are cast to Particle, so anything else in the list throws ClassCastException.
     */
    public static void updateAll(ArrayList list, boolean toStatic, long startTime, long realtime, int width, int height, boolean removeFinished) {
        if (list != null) {
            ListIterator i = list.listIterator();
            while (i.hasNext()) {
                Particle anim = (Particle) i.next();
                // With toStatic, only realTime sprites are touched; null entries are always
                // skipped.
                if (anim != null && (!toStatic || (toStatic && anim.realTime))) {
                    // Finished sprites are removed only when removeFinished is set; otherwise they
                    // keep moving and growing.
                    if (anim.isFinished() && removeFinished) {
                        // Removing through the iterator keeps the loop valid; calling list.remove
                        // here would make the next call to next throw
                        // ConcurrentModificationException.
                        i.remove();
                    } else {
                        // startTime becomes update's w (the game clock), realtime its h, width its
                        // delay and height its countdown, so height is the movement multiplier.
                        anim.update(startTime, realtime, width, height);
                    }
                }
            }
        }
    }

    /**
     * Copies the array into a list so removals leave the array unchanged; arguments pass through
     * by position.
     */
    private static void updateAll(Particle[] anims, boolean hasString, long w, long h, int delay, int animFrames, boolean removeEmpty) {
        if (anims != null) {
            ArrayList list = new ArrayList();
            // Null elements are copied too, and the list version then skips them.
            for (Particle anim : anims) {
                list.add(anim);
            }
            updateAll(list, hasString, w, h, delay, animFrames, removeEmpty);
        }
    }

    /**
     * Called once per frame: movement and growth run on every call, while fading, frame stepping
     * and the lastFrameTime stamp wait for the delay.
     */
    public void update(long w, long h, int delay, int countdown) {
        // Moves by velocity times the last argument, e.g. velocity (2, 0) with 3 gives +6 on x.
        this.position = new Coordinates(this.position.getX() + (this.velocity.getX() * ((float) countdown)), this.position.getY() + (this.velocity.getY() * ((float) countdown)));
        // A growth step that would make a size negative is skipped, not clamped: 0.1 with growth
        // -0.15 stays 0.1.
        if (this.size.getX() + this.growth.getX() >= 0.0f) {
            this.size.setX(this.size.getX() + this.growth.getX());
        }
        if (this.size.getY() + this.growth.getY() >= 0.0f) {
            this.size.setY(this.size.getY() + this.growth.getY());
        }
        // A step is due once the frame delay has passed on the game clock, or on the real clock for real-time sprites.
        boolean flag = this.lastFrameTime + ((long) this.delay) <= w;
        boolean flag2 = this.realTime && this.lastFrameTime + ((long) this.delay) <= h;
        // Unless the real clock triggered the step, the game time is what gets stored as the last
        // frame time.
        if (!flag2) {
            h = w;
        }
        if (this.isText) {
            if ((flag || flag2) && !isFinished()) {
                // Text ignores frames and repeat counts; in update only the lifetime check can end
                // it.
                this.alpha += this.alphaStep;
                if (this.alpha > 255) {
                    this.alpha = 255;
                } else if (this.alpha < 0) {
                    this.alpha = 0;
                }
                this.drawAlpha = this.alpha;
                this.lastFrameTime = h;
            }
        } else if (this.frames != null && (flag || flag2)) {
            // Runs one step per call, however much time has passed.
            for (int j = 0; j < 1; j++) {
                if (!isFinished()) {
                    this.alpha += this.alphaStep;
                    if (this.alpha > 255) {
                        this.alpha = 255;
                        // With pingPong the fade reverses at 0 and 255; without it alpha stays at
                        // the bound.
                        if (this.pingPong) {
                            this.alphaStep = -this.alphaStep;
                        }
                    } else if (this.alpha < 0) {
                        this.alpha = 0;
                        if (this.pingPong) {
                            this.alphaStep = -this.alphaStep;
                        }
                    }
                    this.drawAlpha = this.alpha;
                    // With 3 frames the index runs 0, 1, 2, and the wrap back to 0 counts one
                    // repeat.
                    this.frameIndex++;
                    if (this.frameIndex >= this.frames.length) {
                        this.repeatsDone++;
                        this.frameIndex = 0;
                    }
                    // With 4 frames and repeatCount 2 this happens on the 8th step; repeatCount 0
                    // ends after the first step, and a negative count never ends by frames.
                    if (this.repeatsDone == this.repeatCount) {
                        setFinished(true);
                    }
                    // The clock value is stored instead of adding delay, so late calls do not make
                    // up missed steps: with delay 50 and a step at 0, a call at 130 steps once and
                    // the next step waits until 180.
                    this.lastFrameTime = h;
                }
            }
        }
        // lifeTime 0 means no time limit; the check uses the same clock value stored above.
        if (this.lifeTime != 0 && h >= this.startTime + this.lifeTime) {
            setFinished(true);
        }
    }

    public int getFrameId() {
        try {
            // A negative frameIndex gives a negative remainder, so the catch logs and 0 is
            // returned.
            if (this.frames != null) {
                // The modulo keeps an over-large index in range; without frames the id is 0.
                return this.frames[this.frameIndex % this.frames.length].imageId;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("Effect", "Arrindofboundexc in getAnimationId");
        }
        return 0;
    }

    public int getFrameAlpha() {
        try {
            if (this.isText) {
                return this.drawAlpha;
            }
            if (this.frames != null) {
                int temp = this.frames[this.frameIndex % this.frames.length].alpha;
                // A negative frame alpha, as setSingleFrame uses, defers to drawAlpha.
                return temp < 0 ? this.drawAlpha : temp;
            }
            return this.drawAlpha;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("Effect", "Arrindofboundexc in getAnimationAlpha");
        }
        // Reached only after the catch, so an out-of-range index reads as alpha 0.
        return 0;
    }

    public void setFrameIndex(int index) {
        if (this.frames != null) {
            // Wraps the index into range; does nothing before frames are set.
            this.frameIndex = index % this.frames.length;
        }
    }

    public void setFrames(AnimationFrame[] anim) {
        // frameIndex is not reset, so after a switch to a shorter array the modulo in the getters
        // keeps reads in range.
        this.frames = anim;
    }

    public void setSingleFrame(int bitmap) {
        // With one frame, every due step wraps the index to 0 and counts a repeat, so with the
        // default repeatCount of 1 the particle finishes on its first due step.
        this.frames = new AnimationFrame[]{new AnimationFrame(bitmap, -1)};
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
