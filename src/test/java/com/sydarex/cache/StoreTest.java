/*
 * Buys from the store as a player would, through taps on the view. The first test opens stage 1,
 * taps store rows with and without approval, and checks preferences, the static flags, gridX and
 * the ad view. The second test taps a locked stage row, answers its dialog, buys the stage and
 * opens it. Each tap goes through GameHost.press, which settles first, and awaitLevel waits for a
 * level that the update thread loads.
 */
package com.sydarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.sydarex.bendthelight.BendTheLightView;
import com.sydarex.bendthelight.Button;
import com.sydarex.bendthelight.GameSaveData;
import com.sydarex.bendthelight.StoreItem;
import com.sydarex.bendthelight.grid.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The store and a locked stage, bought through taps on the game's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StoreTest {
    private GameHost host;
    private BendTheLightView view;
    private GameActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        GameHost.forgetPurchases();
        host = new GameHost();
        view = host.view;
        activity = host.activity;
        // Stored values are read straight from the default shared preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        host.idle();
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        host.release();
    }

    /** The view's buttons are package-private in its own package, so this test reads them by name. */
    private Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared on BendTheLightView itself. A missing name
        // throws NoSuchFieldException.
        Field f = BendTheLightView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    private void press(String button) throws Exception {
        host.press((Button) field(button));
    }

    private Button storeRow(int i) throws Exception {
        // Entry i of storeItems is store row i.
        return ((StoreItem[]) field("storeItems"))[i].button;
    }

    private void confirm(int dialog) {
        assertTrue(view.state.dialogOpen);
        // The dialog type is checked before Yes is pressed, so a wrong dialog fails without being
        // answered.
        assertEquals(dialog, view.state.dialog.type);
        host.press(view.state.dialog.options[0].button); // Yes
    }

    private void awaitLevel(int code) {
        String file = "levels/" + code + ".txt";
        assertTrue(host.stateLine(), host.waitFor(() -> {
            // The update thread loads levels under this lock. Requiring levelReady, the game
            // screen, the file name and rootNodes keeps a half-loaded level from passing. On
            // timeout, the failure message is stateLine.
            synchronized (view.surfaceHolder) {
                return view.levelReady && view.state.getScreen() == Level.SCREEN_GAME && view.state.level != null
                        && file.equals(view.state.level.fileName) && view.state.level.rootNodes != null;
            }
        }, 10000));
        // Settling after the load means the next press does not land during the slide.
        host.settle();
    }

    private boolean loading() {
        return activity.waitView.getVisibility() == View.VISIBLE;
    }

    private void assertUnpaid() {
        // The toast text is the failure message. If no toast was shown it is null, and startsWith
        // throws.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
        assertFalse(loading());
    }

    @Test
    public void storeRowsGrantNothingUnpaidAndGrantHintsPartTwoAndNoAdsWhenPaid() throws Exception {
        host.press(GameHost.stageRow(1));
        awaitLevel(101);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        press("storeButton");
        assertTrue(view.state.storeOpen);
        for (int row : new int[]{0, 5, 6}) { // 40 hints, part 2, remove ads
            host.press(storeRow(row));
            assertUnpaid();
        }
        // The "hints" key is absent until a paid hint purchase writes it.
        assertFalse(prefs.contains("hints"));
        assertFalse(GameActivity.hasPart2());
        assertFalse(GameActivity.hasAdFree());
        // gridX for stage 10 is 1 until part two is bought.
        assertEquals(1, view.gridX[10]);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        activity.billingHelper.approveNextPurchase();
        host.press(storeRow(0));
        // The first paid purchase writes the key: START_HINTS plus 40.
        assertEquals(GameSaveData.START_HINTS + 40, prefs.getInt("hints", 0));
        assertFalse(loading());
        assertFalse(view.state.storeOpen);

        press("storeButton");
        activity.billingHelper.approveNextPurchase();
        host.press(storeRow(5));
        assertTrue(GameActivity.hasPart2());
        assertEquals(23, prefs.getInt("purchase.part2", 0));
        for (int stage = 10; stage <= 14; stage++) assertEquals("stage " + stage, 0, view.gridX[stage]);
        assertEquals(1, view.gridX[9]);

        press("storeButton");
        activity.billingHelper.approveNextPurchase();
        host.press(storeRow(6));
        assertTrue(GameActivity.hasAdFree());
        assertEquals(224, prefs.getInt("purchase.premium", 0));
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertFalse(loading());
        // Going back and reopening stage 1 shows that the ads stay hidden for a newly loaded
        // level.
        press("backButton");
        host.press(GameHost.stageRow(1));
        awaitLevel(101);
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void aLockedStageRowOffersTheStageAndOpensItOncePaid() {
        host.press(GameHost.stageRow(2));
        // A locked stage opens dialog type 31 instead of a level, and Yes without approval fails.
        confirm(31);
        assertUnpaid();
        assertFalse(GameActivity.ownsStage(2));
        assertEquals(1, view.gridX[2]);

        host.press(GameHost.stageRow(2));
        // Approval is armed after the dialog opens but before Yes is pressed.
        activity.billingHelper.approveNextPurchase();
        confirm(31);
        assertTrue(GameActivity.ownsStage(2));
        assertEquals(422, prefs.getInt("purchase.stage2", 0));
        // Once the stage is owned, gridX for stage 2 goes from 1 to 0.
        assertEquals(0, view.gridX[2]);
        assertFalse(loading());

        host.press(GameHost.stageRow(2));
        // The same row now loads levels/201.txt.
        awaitLevel(201);
        assertEquals(2, view.stageCode);
    }
}
