package com.sydarex.cache;

import com.sydarex.bendthelight.BendTheLightView;

public class UpdateThread extends Thread {

	private BendTheLightView game;
	private volatile boolean running = false;
	
	public UpdateThread (BendTheLightView game) {
		this.game = game;
	}

	public void setRunning (boolean running) {
		this.running = running;
	}

	public boolean isRunning () {
		return running;
	}

	/**
	 * Every 100 ms, under the holder lock, it calls markInitialized until the game is initialized.
	 * After that it loads the current level while levelReady is false.
	 */
	@Override
	public void run () {
		running = true;
		while (running) {
			if (game.surfaceReady) {
				synchronized (game.surfaceHolder) {
					if (game.gameStarted) {
						if (!game.initialized) {
							game.markInitialized();
						}
						if (!game.levelReady) {
							game.loadLevel(game.stageCode, game.stageSubCode, game.stageLabel);
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
