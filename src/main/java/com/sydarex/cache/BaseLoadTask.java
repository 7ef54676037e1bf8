/*
 * Runs the game's startup as an AsyncTask: onPreExecute shows the main layout on the UI thread,
 * loadInBackground reports the screen size, initializes the game and sets up billing off that
 * thread, and onLoaded then swaps in the activity's own layout.
 */
package com.sydarex.cache;

import android.os.AsyncTask;

import com.sydarex.bendthelight.R;

import java.net.URL;

abstract class BaseLoadTask extends AsyncTask {
    final GameActivity activity;

    protected Object doInBackground(Object[] params) {
        return loadInBackground((URL[]) params);
    }

    protected void onPostExecute(Object result) {
        onLoaded((Long) result);
    }

    BaseLoadTask(GameActivity activity) {
        this.activity = activity;
    }

    protected Long loadInBackground(URL... urlArr) {
        activity.reportScreenSize();
        activity.gameView.initGame();
        activity.setupBilling();
        // The returned value reaches onLoaded, which ignores it.
        return 100L;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        activity.setContentView(R.layout.main);
    }

    protected void onLoaded(Long result) {
        activity.setContentView(activity.layout);
    }
}
