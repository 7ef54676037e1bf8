/*
 * Concrete load task using BaseLoadTask's startup sequence unchanged.
 */
package com.sydarex.cache;

class GameLoadTask extends BaseLoadTask {
    final GameActivity activity;

    GameLoadTask(GameActivity activity) {
        super(activity);
        this.activity = activity;
    }
}
