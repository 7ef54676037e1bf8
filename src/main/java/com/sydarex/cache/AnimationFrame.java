/*
 * Immutable pair of a drawable resource id and an alpha, so one frame can be shared by many
 * particles.
 */
package com.sydarex.cache;

/**
 * One frame of a Particle: the drawable to show and its alpha, where -1 defers to the particle's
 * own alpha.
 */
public class AnimationFrame {
    public final int imageId;
    public final int alpha;

    public AnimationFrame(int imageId, int alpha) {
        this.imageId = imageId;
        this.alpha = alpha;
    }
}
