/*
 * Drives GameActivity under Robolectric the way a device would and gives the other tests shared
 * helpers. The constructor builds the activity, waits until the view has started and is attached,
 * replays the surface callbacks, then settles; every other helper assumes this has happened.
 * Waiting is done by polling: run the main looper, test a condition, sleep briefly, because the
 * game's threads change state outside the looper. Touches go through dispatchTouchEvent and frames
 * through the view's render method, and every test ends by calling release.
 */
package com.sydarex.cache;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sydarex.bendthelight.BendTheLightView;
import com.sydarex.bendthelight.Button;
import com.sydarex.bendthelight.grid.Level;
import com.sydarex.bendthelight.grid.Offset;
import com.sydarex.engine.Timing;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host's part for the game under Robolectric and nothing more: it starts
 * GameActivity, makes the surface callbacks a device makes, runs the main looper, delivers touches
 * and draws frames with the view's own render method. The game runs on its own threads.
 */
public class GameHost {
    public final GameActivity activity;
    public final BendTheLightView view;

    public GameHost() {
        // setup() takes the activity through create, start and resume, so gameView is already set
        // when the next line reads it.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = activity.gameView;
        // The holder's callbacks must not be driven until the view has started and is attached.
        // The result is ignored, so after 20 seconds construction goes on regardless.
        waitFor(() -> view.state.started && view.getParent() != null, 20000);
        SurfaceHolder holder = view.getHolder();
        // The fake holder never calls its callbacks on its own. Each callback gets the created and
        // changed calls that a real surface sends, sized to the view's laid-out width and height.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        // Tests begin once the first level load and screen slide are over.
        settle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline uses wall-clock time, so timeoutMs bounds the real time spent polling.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            // The condition is tested after each idle and before the deadline. A zero timeout
            // therefore still checks once, and a condition that becomes true just at the deadline
            // still returns true.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each poll costs about 20 ms plus the time the looper takes to idle.
            SystemClock.sleep(20);
        }
    }

    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra second on the timeout means the wait normally ends by the condition, not by
        // the timeout. For example, waitMs(300) polls roughly 15 times, and the looper keeps
        // running throughout.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Waits, as a player would, until no level is loading and the screen has stopped sliding. */
    public void settle() {
        // This holds once gameStarted is false and more than ANIM_MS + 100 ms have passed since
        // the last transition. The 100 ms is a margin past the animation. After 10 seconds the
        // method returns quietly whether or not the condition was met.
        waitFor(() -> !view.gameStarted && System.currentTimeMillis() - view.state.getTransitionTime() > Timing.ANIM_MS + 100, 10000);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // metaState is 0, and downTime is set to the current uptime on every event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch returns.
        event.recycle();
    }

    public void tap(float x, float y) {
        // No time passes between down and up, so the view sees a zero-length tap at a single
        // point.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the centre of one of the game's buttons once the screen is still, then runs the looper. */
    public void press(Button b) {
        // Settling first makes the tap land on a still screen, as a player's would.
        settle();
        tap(b.getX() + b.getWidth() / 2f, b.getY() + b.getHeight() / 2f);
        idle();
    }

    /** The menu row of a stage. */
    public static Button stageRow(int stage) {
        // Stages count from 1 and the list from 0, so stage 1 is element 0. The cast requires that
        // element to be a Button.
        return (Button) GameSurfaceView.cachedBeams.get(stage - 1);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // The eight moves are evenly spaced and the last one reaches the end point. For x from 100
        // to 180, the moves fall at 110, 120 and so on up to 180, all before the UP event.
        for (int i = 1; i <= 8; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Screen point of a grid cell of the shown level, through the view's own transform. */
    public float[] cellOnScreen(int dx, int dy) {
        // This uses the camera and zoom current at the time of the call, so the point is right
        // only for the level and view position on screen then.
        Coordinates c = BendTheLightView.cellToScreen(new Offset(dx, dy), view.state.camera, view.state.zoom);
        return new float[]{c.getX(), c.getY()};
    }

    public void dragCell(int dx1, int dy1, int dx2, int dy2) {
        // Both end points are computed before the drag begins.
        float[] a = cellOnScreen(dx1, dy1);
        float[] b = cellOnScreen(dx2, dy2);
        drag(a[0], a[1], b[0], b[1]);
    }

    public Bitmap frame() {
        return frame(view, view.getWidth(), view.getHeight());
    }

    /** A frame of the given size drawn by the view's own render method. */
    public static Bitmap frame(BendTheLightView view, int width, int height) {
        // A new bitmap is made on every call, so width and height must be positive.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A surface's canvas has no density, so bitmaps draw at the size the game asks for.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        view.render(canvas);
        return bitmap;
    }

    public void savePng(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The frame is drawn at the moment of the call. PNG is lossless, so the quality value
            // of 100 has no effect.
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** One line of the game's state, read from the game's own objects. */
    public String stateLine() {
        com.sydarex.bendthelight.grid.Level state = view.state;
        // Store takes precedence over dialog, which also needs a dialog object; win dialog comes
        // next, and "none" is the fallback.
        String open = state.storeOpen ? "store" : state.dialogOpen && state.dialog != null ? "dialog " + state.dialog.type
                : state.winDialogOpen ? "win dialog" : "none";
        // The value reported as solved is the level's modified flag on the game screen, not a call
        // to isSolved.
        boolean solved = state.getScreen() == Level.SCREEN_GAME && state.level != null && state.level.modified;
        return "screen=" + state.getScreen() + " stage=" + view.stageCode + "-" + view.stageSubCode
                + " hints=" + view.saveData.getHints() + " stars=" + view.saveData.getStars(view.stageCode)
                + " solved=" + solved + " open=" + open;
    }

    /** Clears what earlier tests in this JVM bought: the activity keeps it in static fields. */
    public static void forgetPurchases() {
        // Call this before building a GameHost so the new activity starts owning nothing. Every
        // openedStages entry is reset.
        GameActivity.isPremium = false;
        GameActivity.isPart2Unlocked = false;
        java.util.Arrays.fill(GameActivity.openedStages, false);
    }

    /** The view's SoundPool, once LoadAssetsTask has loaded the sounds and enabled them; else null. */
    public android.media.SoundPool soundPool() {
        // This returns null when sound is off or when gameSounds has not been set yet.
        return view.soundEnabled && view.gameSounds != null ? view.gameSounds.soundPool : null;
    }

    public void release() {
        // Every test calls this in a finally block or an @After method so the next test gets a
        // fresh view.
        view.release();
    }
}
