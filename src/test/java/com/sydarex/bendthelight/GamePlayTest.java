/*
 * Drives the game through Robolectric. Each test builds a GameHost, presses its buttons or drags
 * pieces between grid cells, and then polls the view's state under the surface holder lock until a
 * level, dialog or win appears. It then checks saved preferences, played sounds, started intents
 * and rendered pixels. setUp clears purchases and takes the default SharedPreferences, which
 * preset fills before start so the game reads them on launch. tearDown releases the host and
 * restores the default Locale, which the language button changes. Every wait has a timeout and
 * reports host.stateLine() on failure, so a hang shows the game's state.
 */
package com.sydarex.bendthelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarex.bendthelight.grid.Level;
import com.sydarex.bendthelight.grid.Level2;
import com.sydarex.bendthelight.grid.Offset;
import com.sydarex.bendthelight.grid.PathNode;
import com.sydarex.bendthelight.grid.Piece;
import com.sydarex.cache.GameActivity;
import com.sydarex.cache.GameHost;
import com.sydarex.cache.GameSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The game played through GameActivity and touches on its view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {
    /**
     * Created by start() rather than setUp, so a test can preset preferences first; the first test
     * builds its own activity and leaves it null, which tearDown allows.
     */
    private GameHost host;
    private BendTheLightView view;
    private SharedPreferences prefs;
    /**
     * Captured when the instance is built, before any locale button press, so tearDown can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        GameHost.forgetPurchases();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (host != null) host.release();
        Locale.setDefault(locale);
    }

    // ---- helpers ----

    void start() {
        host = new GameHost();
        view = host.view;
    }

    /** Saved values the game finds on start: key, value, key, value... */
    void preset(Object... pairs) {
        SharedPreferences.Editor e = prefs.edit();
        // Keys sit at even indexes and Integer values at odd ones; commit writes synchronously, so
        // the game sees the values as soon as it starts.
        for (int i = 0; i < pairs.length; i += 2) e.putInt((String) pairs[i], (Integer) pairs[i + 1]);
        e.commit();
    }

    int saved(String key) {
        // -99 marks a missing key and differs from the 0 and -1 values these checks expect.
        return prefs.getInt(key, -99);
    }

    void press(Button b) {
        host.press(b);
    }

    static Button row(int stage) {
        return GameHost.stageRow(stage);
    }

    void option(int id) {
        for (StoreItem o : view.state.dialog.options) {
            if (o.getId() == id) {
                press(o.button);
                return;
            }
        }
        // Fails with the dialog type when no option matches, instead of pressing nothing.
        fail("dialog " + view.state.dialog.type + " has no option " + id);
    }

    boolean dialog(int type) {
        return view.state.dialogOpen && view.state.dialog != null && view.state.dialog.type == type;
    }

    void awaitDialog(int type) {
        // dialog() reads three fields together, so it runs under the lock and cannot see a dialog
        // that is half set up.
        assertTrue("dialog " + type + ": " + host.stateLine(), host.waitFor(() -> locked(() -> dialog(type)), 8000));
    }

    /** Reads the game's state under the lock its threads hold while they load and update. */
    boolean locked(BooleanSupplier condition) {
        synchronized (view.surfaceHolder) {
            return condition.getAsBoolean();
        }
    }

    /** Waits until level stage*100+sub is loaded, evaluated and shown, and the slide has ended. */
    void awaitLevel(int code) {
        // The level is matched by file name, e.g. code 102 expects levels/102.txt for stage 1,
        // sublevel 2.
        String file = "levels/" + code + ".txt";
        // The screen, the level file, levelChanged and needsUpdate must all hold at once, so a
        // level that is still loading or waiting for evaluation keeps the wait going for up to 10
        // seconds.
        assertTrue("level " + code + ": " + host.stateLine(), host.waitFor(() -> locked(() -> view.levelReady && view.state.getScreen() == Level.SCREEN_GAME
                && view.state.level != null && file.equals(view.state.level.fileName) && !view.levelChanged && !view.needsUpdate), 10000));
        host.settle();
    }

    void awaitWin() {
        assertTrue("win dialog: " + host.stateLine(), host.waitFor(() -> locked(() -> view.state.winDialogOpen), 8000));
    }

    Piece at(int dx, int dy) {
        // Arguments are grid offsets, not screen pixels; null means the cell holds no piece.
        return view.state.level.findObjectAt(new Offset(dx, dy));
    }

    /** Drags the piece of one cell to another and waits until the game has evaluated the move. */
    void move(int x1, int y1, int x2, int y2) {
        host.settle();
        host.dragCell(x1, y1, x2, y2);
        // Done when needsUpdate is clear and the target cell holds a piece, so a drag that lands
        // elsewhere times out after 5 seconds.
        assertTrue("move to " + x2 + "," + y2, host.waitFor(() -> locked(() -> !view.needsUpdate && at(x2, y2) != null), 5000));
    }

    static void trace(PathNode node, StringBuilder out) {
        // Writes the cell as dx,dy followed by > when the node has children or ; at a leaf, depth
        // first: a source at -3,3 with one child at -2,3 gives "-3,3>-2,3;".
        out.append(node.tile.dx).append(',').append(node.tile.dy).append(node.children.isEmpty() ? ";" : ">");
        for (Object child : node.children) trace((PathNode) child, out);
    }

    static String trace(Level2 level) {
        StringBuilder out = new StringBuilder();
        // All roots are joined, so two traces are equal only when the whole light path, branch
        // order included, is unchanged.
        for (Object root : level.rootNodes) trace((PathNode) root, out);
        return out.toString();
    }

    // ---- the game ----

    /** The loading layout shows while the game loads in the background, then the stage menu. */
    @Test
    public void startShowsTheLoadingScreenThenTheMenuOfFifteenStages() throws Exception {
        // Pausing the executor keeps the background load from finishing before the loading layout
        // is checked.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup loading = (ViewGroup) content.getChildAt(0);
        assertTrue(loading instanceof LinearLayout);
        assertEquals(activity.getString(R.string.loading), ((TextView) loading.getChildAt(1)).getText().toString());

        // Running the queued work and then idling the main looper delivers the load's result,
        // which swaps the loading layout for the game view.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        BendTheLightView game = (BendTheLightView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        try {
            assertTrue(game.state.started);
            assertEquals(Level.SCREEN_MENU, game.state.getScreen());
            assertEquals(15, GameSurfaceView.cachedBeams.size());
            // getTransitionTime is compared with currentTimeMillis, so it is an absolute clock
            // value; the sleep ends 500 ms after it.
            Thread.sleep(Math.max(0, game.state.getTransitionTime() + 500 - System.currentTimeMillis())); // the menu slides in
            Bitmap frame = GameHost.frame(game, 1080, 1920);
            int painted = 0;
            for (int stage = 1; stage <= 15; stage++) {
                Button b = row(stage);
                assertEquals(stage, b.getId());
                int y = b.getY() + b.getHeight() / 10;
                // Rows whose probe point falls under the bottom bar are skipped, which is why only
                // 13 of the 15 must be painted.
                if (y >= 1920 - game.barHeight) continue;
                // a row is filled over the background; the gap above it is not
                assertNotEquals("row " + stage, frame.getPixel(10, b.getY() - game.rowGap / 2), frame.getPixel(10, y));
                painted++;
            }
            assertTrue("rows drawn: " + painted, painted >= 13);
        } finally {
            // Released in finally because host stays null here, so tearDown would not release this
            // view.
            game.release();
        }
    }

    /** An open stage row loads its next level; the light is traced and drawn. */
    @Test
    public void anOpenStageRowLoadsItsNextLevelAndTheLightIsTracedAndDrawn() {
        start();
        press(row(1));
        awaitLevel(101);
        assertEquals(1, view.stageCode);
        assertEquals(1, view.stageSubCode);
        Level2 level = view.state.level;
        assertEquals(1, level.rootNodes.size());
        assertFalse(((PathNode) level.rootNodes.get(0)).children.isEmpty());
        assertEquals(1, level.pendingItems.size());

        // the light leaves the source (-3,3) to the left, in colour 1 as its images draw it
        Bitmap frame = host.frame();
        float[] source = host.cellOnScreen(-3, 3);
        int lit = 0;
        // Counts pixels of that exact colour in a 31-pixel band along the light's row, from the
        // left edge to 60 pixels short of the source cell's centre.
        for (int x = 0; x < source[0] - 60; x++) {
            for (int y = (int) source[1] - 15; y <= source[1] + 15; y++) {
                if (frame.getPixel(x, y) == 0xFFE6FF00) lit++;
            }
        }
        assertTrue("light pixels: " + lit, lit > 500);
    }

    /** A block dragged to an empty cell moves, the light is traced again and the level saved. */
    @Test
    public void draggingABlockToAnEmptyCellRetracesCountsAndSavesTheLevel() {
        // With one star on stage 1, pressing its row opens sublevel 2, so the level is 102.
        preset("stage1.stars", 1);
        start();
        press(row(1));
        awaitLevel(102);
        String before = trace(view.state.level);
        assertEquals(0, view.state.level.currentIndex);

        move(2, 2, -2, 2);
        Level2 level = view.state.level;
        assertNull(at(2, 2));
        assertNotEquals(before, trace(level));
        assertEquals(1, level.currentIndex);
        assertFalse(level.modified);
        // An unsolved move leaves a saved game with its stage, sublevel and piece layout string.
        assertEquals(1, saved("save.state"));
        assertEquals(1, saved("save.stage"));
        assertEquals(2, saved("save.sublevel"));
        assertEquals("-1;2;2;-1;", prefs.getString("save.label", ""));
    }

    /** A block dropped on a taken cell goes to the nearest free map cell beside it, not off the board. */
    @Test
    public void aBlockDroppedOnATakenCellGoesToTheNearestFreeCell() {
        preset("stage1.stars", 1);
        start();
        press(row(1));
        awaitLevel(102);
        // over the taken cell (-2,-2), leaning toward (-4,-4), which is off the board
        float[] from = host.cellOnScreen(2, 2), taken = host.cellOnScreen(-2, -2), off = host.cellOnScreen(-4, -4);
        host.settle();
        // Dropped 30% of the way from the taken cell toward the off-board one, so the nearest cell
        // by distance would be off the board.
        host.drag(from[0], from[1], taken[0] + (off[0] - taken[0]) * 0.3f, taken[1] + (off[1] - taken[1]) * 0.3f);
        assertTrue(host.waitFor(() -> locked(() -> !view.needsUpdate && at(-2, 2) != null), 5000));
        assertNull(at(2, 2));
        assertEquals(1, view.state.level.currentIndex);
    }

    /** Lighting every target saves the star, opens the win dialog, whose Next opens the next level. */
    @Test
    public void lightingEveryTargetSavesTheStarAndNextOpensTheFollowingLevel() {
        start();
        press(row(1));
        awaitLevel(101);
        // This drag solves 101, so the star is saved at once, and save.state 0 shows that a solved
        // level leaves no saved game.
        move(-2, 2, 2, -10);
        assertTrue(view.state.level.modified);
        assertEquals(1, saved("stage1.stars"));
        assertEquals(0, saved("save.state"));
        awaitWin();
        press(view.winDialogButton);
        awaitLevel(102);
        assertEquals(2, view.stageSubCode);
        assertFalse(view.state.winDialogOpen);
    }

    /** Previous and next level, back to the menu, continue, and continue after a restart. */
    @Test
    public void levelButtonsMenuAndContinueAlsoAfterARestart() {
        preset("stage1.stars", 1);
        start();
        press(row(1));
        awaitLevel(102);
        press(view.nextLevelButton); // 1-3 is not open yet
        // A fixed wait, since an ignored press changes nothing to poll for.
        host.waitMs(300);
        assertEquals(2, view.stageSubCode);
        press(view.prevLevelButton);
        awaitLevel(101);
        press(view.nextLevelButton);
        awaitLevel(102);

        move(2, 2, -2, 2);
        press(view.backButton);
        assertTrue(host.waitFor(() -> view.state.getScreen() == Level.SCREEN_MENU, 3000));
        assertTrue(view.state.hasSavedGame);
        press(view.levelInfoButton);
        awaitLevel(102);
        assertNull(at(2, 2));
        assertNotNull(at(-2, 2));

        // A fresh host after release restores the saved level without any press, so the save must
        // survive a restart.
        host.release();
        start();
        awaitLevel(102);
        assertNull(at(2, 2));
        assertNotNull(at(-2, 2));
        assertNotNull(at(-2, -2));
    }

    /** A confirmed hint places a block for one hint; with none left the store is offered. */
    @Test
    public void aConfirmedHintPlacesABlockAndWithNoHintsLeftTheStoreIsOffered() {
        preset("hints", 1);
        start();
        press(row(1));
        awaitLevel(101);
        press(view.hintButton);
        // Dialog 3 asks before a hint is used; option 203 accepts it, as it does for the exit and
        // reset dialogs below.
        awaitDialog(3);
        assertNull(at(2, -10));
        option(203);
        assertTrue(host.waitFor(() -> locked(() -> !view.needsUpdate && at(2, -10) != null), 5000));
        assertNull(at(-2, 2));
        assertEquals(0, saved("hints"));
        assertTrue(view.state.level.modified);

        awaitWin();
        press(view.winDialogButton);
        awaitLevel(102);
        press(view.hintButton);
        // With no hints left, the same button opens dialog 51, and accepting it opens the store
        // without placing or spending anything.
        awaitDialog(51);
        option(203);
        assertTrue(view.state.storeOpen);
        assertEquals(0, saved("hints"));
        assertNotNull(at(2, 2));
        assertNotNull(at(-2, -2));
    }

    /** Clicks, moves and a solve play their sounds; with sound off nothing plays. */
    @Test
    public void clicksMovesAndSolvingPlaySoundsUnlessSoundIsOff() throws Exception {
        start();
        // Polled for up to 10 seconds because the pool is not there right after start.
        assertTrue(host.waitFor(() -> host.soundPool() != null, 10000));
        ShadowSoundPool pool = shadowOf(host.soundPool());
        press(row(1));
        assertTrue(pool.wasResourcePlayed(R.raw.bloop));
        awaitLevel(101);
        move(-2, 2, 2, -10); // a white block
        assertTrue(pool.wasResourcePlayed(R.raw.knee_joint_bone_crack));
        assertTrue(host.waitFor(() -> pool.wasResourcePlayed(R.raw.glass_ping), 3000));

        awaitWin();
        press(view.backButton);
        press(view.settingsButton);
        press(view.soundButton);
        assertFalse(view.state.soundOn);
        // Clears the record so only sounds played after muting count.
        pool.clearPlayed();
        press(view.backButton);
        press(row(1));
        awaitLevel(102);
        move(2, 2, -2, 2);
        move(-2, -2, 2, -6);
        awaitWin();
        // Reflection over R.raw covers every sound resource, so a newly added sound is checked
        // too.
        for (Field f : R.raw.class.getFields()) {
            assertFalse(f.getName(), pool.wasResourcePlayed(f.getInt(null)));
        }
    }

    /** The settings toggles, the language cycle, reset, more games and about. */
    @Test
    public void settingsToggleSoundAndHintsCycleTheLanguageResetAndOpenMoreGamesAndAbout() {
        preset("stage1.stars", 5);
        start();
        press(view.settingsButton);
        assertTrue(host.waitFor(() -> view.state.getScreen() == Level.SCREEN_SETTINGS, 3000));
        press(view.soundButton);
        assertFalse(view.state.soundOn);
        assertEquals(0, saved("settings.sound"));
        press(view.confHintButton);
        assertFalse(view.state.confirmHints);
        assertEquals(0, saved("settings.confirmhints"));
        press(view.localeButton);
        // The first press moves the index from 0 to 1, which LOCALE_CODES lists as ru.
        assertEquals(1, saved("locale.index"));
        assertEquals("ru", Locale.getDefault().getLanguage());

        press(view.resetButton);
        awaitDialog(2);
        // Stars stay until the reset dialog is accepted.
        assertEquals(5, saved("stage1.stars"));
        option(203);
        assertEquals(0, saved("stage1.stars"));
        assertFalse(view.state.dialogOpen);

        press(view.moreGamesButton);
        assertEquals("market://developer?id=examplestudio", shadowOf(host.activity).getNextStartedActivity().getDataString());
        press(view.infoButton);
        awaitDialog(4);
        option(202);
        assertFalse(view.state.dialogOpen);
    }

    /** After an earlier press, the 16 presses of the settings toggles give stars and hints. */
    @Test
    public void theSixteenPressCodeOfTheSettingsTogglesGivesStarsAndHints() {
        start();
        press(view.settingsButton); // the earlier press
        Button[] toggles = {view.soundButton, view.confHintButton, view.localeButton};
        // Ids 151 to 153 pick the toggle by id - 151: sound, confirm hints, locale.
        for (int id : new int[]{152, 153, 151, 151, 152, 153, 152, 152, 152, 153, 151, 153, 153, 152, 151, 153}) {
            // Checked before every press, so a code that takes effect early fails here.
            assertEquals(0, prefs.getInt("stage14.stars", 0)); // not before the last press
            press(toggles[id - 151]);
        }
        for (int stage = 1; stage <= 14; stage++) assertEquals(20, saved("stage" + stage + ".stars"));
        assertEquals(GameSaveData.START_HINTS + 20, saved("hints"));
        // gridX of 0 for stage 14 is what the test takes as the open stage.
        assertEquals(0, view.gridX[14]); // the stage list is read again: stage 14 is open
    }

    /** The rate, share and like buttons of the stage menu. */
    @Test
    public void rateShareAndLikeButtonsOpenTheStorePageTheChooserAndFacebook() {
        start();
        ShadowActivity shadow = shadowOf(host.activity);
        // Drains every intent started so far, so the next one read is the one the button opened.
        while (shadow.getNextStartedActivity() != null) { /* nothing the start-up opened counts */ }
        String page = "market://details?id=" + host.activity.getPackageName();
        press(view.rateButton);
        awaitDialog(15);
        option(203);
        // Accepting sets msg.rategame to -1; postponing, below, stores a star count instead.
        assertEquals(-1, saved("msg.rategame"));
        assertEquals(page, shadow.getNextStartedActivity().getDataString());

        press(view.shareButton);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(host.activity.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id="
                + host.activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        press(view.facebookButton);
        assertEquals("https://www.facebook.com/examplestudio", shadow.getNextStartedActivity().getDataString());
    }

    /** The rate prompt at 30 stars put off by "later", then the like prompt at 70 stars confirmed. */
    @Test
    public void winsWithEnoughStarsPromptToRateAndToLike() {
        // 20 + 20 + 20 + 9 = 69 stars before the first solve, so winning 101 makes 70.
        preset("stage2.stars", 20, "stage3.stars", 20, "stage4.stars", 20, "stage5.stars", 9);
        start();
        press(row(1));
        awaitLevel(101);
        move(-2, 2, 2, -10); // 70 stars
        awaitDialog(11);
        option(201);
        // Later stores 60 more than the 70 stars now held.
        assertEquals(70 + 60, saved("msg.rategame"));
        assertFalse(view.state.dialogOpen);

        press(view.winDialogButton);
        awaitLevel(102);
        move(2, 2, -2, 2);
        move(-2, -2, 2, -6); // 71 stars: under the rate threshold, over the like one
        awaitDialog(12);
        option(203);
        assertEquals(-1, saved("msg.facelike"));
        assertEquals(130, saved("msg.rategame"));
        assertEquals("https://www.facebook.com/examplestudio", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    /** Winning sublevel 20 shows the stage dialog with 2 bonus hints, or part 1's once stages 1-9 are full. */
    @Test
    public void winningSublevel20ShowsTheStageDialogThenThePartOneDialog() {
        // Stages 1 and 9 are one star short of 20 and stages 2 to 8 are full, so finishing 120
        // completes stage 1 and finishing 920 fills stages 1 to 9; confirmhints 0 lets hint
        // presses act without a dialog.
        preset("stage1.stars", 19, "stage2.stars", 20, "stage3.stars", 20, "stage4.stars", 20, "stage5.stars", 20,
                "stage6.stars", 20, "stage7.stars", 20, "stage8.stars", 20, "stage9.stars", 19,
                "hints", 10, "settings.confirmhints", 0);
        start();
        press(row(1));
        awaitLevel(120);
        move(4, 4, 0, 0);
        move(2, 6, -2, 6);
        assertEquals(20, saved("stage1.stars"));
        awaitDialog(21);
        // The 10 preset hints plus the 2 bonus hints.
        assertEquals(12, saved("hints"));
        option(202);

        press(view.backButton);
        press(row(9));
        awaitLevel(920);
        // Presses up to eight hints until the level counts as solved, waiting for evaluation after
        // each one.
        for (int i = 0; i < 8 && !view.state.level.modified; i++) {
            press(view.hintButton);
            host.waitFor(() -> locked(() -> !view.needsUpdate), 3000);
        }
        assertEquals(20, saved("stage9.stars"));
        // Read after the hints are spent, so the bonus is checked as +2 on that count.
        int hints = saved("hints");
        awaitDialog(22);
        assertEquals(hints + 2, saved("hints"));
    }

    /** The exit button asks, and Yes finishes the activity. */
    @Test
    public void exitAsksAndYesFinishesTheActivity() {
        start();
        press(view.exitButton);
        awaitDialog(1);
        // The open dialog alone leaves the activity running; only accepting finishes it.
        assertFalse(host.activity.isFinishing());
        option(203);
        assertTrue(host.activity.isFinishing());
    }
}
