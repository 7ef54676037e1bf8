/*
 * Pairs an id with a time; the manager also reuses it for limits.
 */
package com.sydarex.cache;

class SoundRecord {
	int soundId;
	long startTime;
	final SoundManager owner;

	public SoundRecord (SoundManager manager, int id, long time) {
		this.owner = manager;
		this.soundId = id;
		this.startTime = time;
	}
}
