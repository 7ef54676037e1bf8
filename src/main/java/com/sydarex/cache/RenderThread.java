/*
 * Runs a fixed-step game loop on its own thread. On each pass, under the surface holder lock, it
 * calls the game's update once per elapsed frame interval, at most ten times, then locks the
 * canvas, renders if the surface is valid and posts it. The interval is 1000 / (25 × speedFactor)
 * ms, so a factor of 1 gives 40 ms and 2 gives 20 ms, and speedFactor must be at least 1. It
 * sleeps 100 ms while the game state is not loaded and ready. setRunning(false) ends the loop, and
 * setPaused(false) resets the schedule to now.
 */
package com.sydarex.cache;

import android.graphics.Canvas;

import com.sydarex.bendthelight.BendTheLightView;

public class RenderThread extends Thread {

	private BendTheLightView game;
	private volatile boolean running = false;
	private boolean paused = false;
	private int speedFactor = 1;
	
	public RenderThread (BendTheLightView game) {
		this.game = game;
	}

	public void setRunning (boolean running) {
		this.running = running;
	}

	public boolean isRunning () {
		return running;
	}
	
	public void setPaused (boolean paused) {
		if (this.paused != paused) {
			this.paused = paused;			
		}
		if (!paused) {
			nextFrameTime = System.currentTimeMillis();
		}
	}

	public boolean isPaused () {
		return paused;
	}

	public int getDelta() {
		return speedFactor;
	}

	public void setSpeedFactor(int speedFactor) {
		this.speedFactor  = speedFactor;
	}

	int frameRate = 25;
	int frameDelay = 1000 / frameRate;
	int maxCatchUp = 10;
	public long nextFrameTime = System.currentTimeMillis();
	
	@Override
	public void run () {
		running = true;
		while (running) {
			if (game.surfaceReady) {
				if (game.state.loaded && game.state.ready) {
					if (game.surfaceHolder != null) {
						Canvas c = null;
						try {					
							synchronized (game.surfaceHolder) {
								int catchUp = 0;
								// When more than ten frames behind, nextFrameTime stays in the
								// past and the rest is caught up on later passes.
								while (System.currentTimeMillis() > nextFrameTime && catchUp < maxCatchUp) {
									game.update();
			
									frameRate = 25 * speedFactor;
									frameDelay = 1000 / frameRate;
									nextFrameTime += frameDelay;
									
									catchUp++;
								}
							}

							c = game.surfaceHolder.lockCanvas(null);
							if (game.surfaceValid && c != null)
								game.render(c);
						} finally {
							if (c != null) {
								game.surfaceHolder.unlockCanvasAndPost(c);
							}
						}
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

}
