/*
 * Shows its stored message as a short toast over the activity when run, so the display can be
 * deferred by posting this runnable.
 */
package com.sydarex.cache;

import android.widget.Toast;

class ShortToastRunnable implements Runnable {
    private final String message;
    final GameActivity activity;

    ShortToastRunnable(GameActivity activity, String msg) {
        this.activity = activity;
        this.message = msg;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
