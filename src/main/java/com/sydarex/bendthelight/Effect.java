/*
 * Configures particles for the game's effects on top of the Particle base: the constructor sets
 * size, growth, delay, fading and repeat behaviour for the given kind. Frame arrays are shared
 * statically and built once by init, one four-step fading set per light colour plus a flash set,
 * so a burst or flash made before init reads a null array.
 */
package com.sydarex.bendthelight;

import com.sydarex.cache.AnimationFrame;
import com.sydarex.cache.Coordinates;
import com.sydarex.cache.Particle;

/**
 * Particle kinds of the game, timed in update ticks: 2 the pulsing glow on the next-level button,
 * 3 a star burst over a lit target, 4 a tutorial arrow (its caller sets image, size and repeat
 * count), 5 a flash where a hint moved a piece. init must run before kinds 3 and 5 are made.
 */
public class Effect extends Particle {
    /**
     * Alphas of the four fading frames, from opaque to faint; fading applies them to one image in
     * this order.
     */
    private static final int[] FADE = {255, 192, 128, 64};

    /** Star burst frames per colour 0 to 12: the lit image of that colour, fading. */
    static AnimationFrame[][] burstFrames;
    /**
     * Four fading frames of light0, used by every kind 5 flash.
     */
    static AnimationFrame[] flashFrames;

    public static void init() {
        // Index c of this array is colour c, so burstFrames[c] and setColor(c) line up with these
        // images.
        int[] lights = {R.drawable.light0, R.drawable.light1, R.drawable.light2, R.drawable.light3, R.drawable.light4,
                R.drawable.light5, R.drawable.light6, R.drawable.light7, R.drawable.light8, R.drawable.light9,
                R.drawable.light10, R.drawable.light11, R.drawable.light12};
        burstFrames = new AnimationFrame[lights.length][];
        for (int c = 0; c < lights.length; c++) {
            burstFrames[c] = fading(lights[c]);
        }
        flashFrames = fading(R.drawable.light0);
    }

    /**
     * Each call makes a new array of new frames, all with the same image and differing only in
     * alpha.
     */
    private static AnimationFrame[] fading(int image) {
        AnimationFrame[] frames = new AnimationFrame[FADE.length];
        for (int i = 0; i < FADE.length; i++) {
            frames[i] = new AnimationFrame(image, FADE[i]);
        }
        return frames;
    }

    public Effect(int kind, long time, Coordinates position) {
        super(kind, time, position);
        switch (kind) {
            case 2:
                // Fades between full and clear and back until it is finished from outside.
                this.alphaStep = -15;
                this.pingPong = true;
                this.repeatCount = -1;
                break;
            case 3:
                // Grows past the lit target while its four frames fade, then ends.
                setSize(new Coordinates(6.0f, 6.0f));
                this.growth = new Coordinates(0.5f, 0.5f);
                this.delay = 3;
                // Starts with colour 0; setColor replaces the frames with those of the target's
                // colour.
                setFrames(burstFrames[0]);
                break;
            case 5:
                // Starts at 8 by 8 and grows 0.3 per step with delay 2, against 6, 0.5 and 3 for a
                // burst.
                setSize(new Coordinates(8.0f, 8.0f));
                this.growth = new Coordinates(0.3f, 0.3f);
                this.delay = 2;
                setFrames(flashFrames);
                break;
            // Kind 4 and unknown kinds get only what the Particle constructor sets; for kind 4 the
            // caller supplies image, size and repeats.
            default:
                break;
        }
    }

    /**
     * Colours a star burst; colour is 0 to 12 as on the pieces.
     */
    public void setColor(int color) {
        // A colour outside 0 to 12 throws ArrayIndexOutOfBoundsException.
        setFrames(burstFrames[color]);
    }

    public static void setGlowColor(Effect effect, int image) {
        // Static helper that gives the effect a single image in place of a frame set.
        effect.setSingleFrame(image);
    }
}
