/*
 * Checks GameSaveData against Robolectric's SharedPreferences file "save". It covers the state
 * each stage is in given stars, a bought stage or the part-two purchase, how markCompleted keeps
 * the best star count, and how saveProgress stores an unfinished level. Every GameSaveData here is
 * built on the same prefs object, so a second instance made inside a test shows that writes
 * reached the preferences.
 */
package com.sydarex.bendthelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSaveDataTest {
    /**
     * One preferences object backs every GameSaveData a test creates; the default values asserted
     * below rely on each test starting from empty preferences.
     */
    private SharedPreferences prefs;
    private GameSaveData data;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE);
        // GameSaveData is given both the preferences and an editor of them.
        data = new GameSaveData(prefs, prefs.edit());
    }

    /**
     * Index 0 stays unused, so s[i] is the state of stage i for stages 1 to 16.
     */
    private int[] states() {
        int[] s = new int[17];
        for (int i = 1; i <= 16; i++) s[i] = data.getStageState(i);
        return s;
    }

    @Test
    public void stagesOpenByStarsOwnershipOrPartTwo() {
        // With no stars or purchases, stage 1 is in state 0, stage 2 in state 1, and stages 15 and
        // 16 in state 3.
        assertEquals(0, data.getStageState(1));
        assertEquals(1, data.getStageState(2));
        assertEquals(3, data.getStageState(15));
        assertEquals(3, data.getStageState(16));
        // Stage 3's stars decide stage 4: 19 leave it at 1 and 20 move it to 0, while stage 5
        // stays at 1, so stars affect only the following stage.
        data.setStars(3, 19);
        assertEquals(1, data.getStageState(4));
        data.setStars(3, 20);
        assertEquals(0, data.getStageState(4));
        assertEquals(1, data.getStageState(5));

        // A stored 421 leaves stage 7 at 1; only 422 moves it to 0 and makes ownsStage(7) true,
        // and stage 8 stays unowned.
        data.putInt("purchase.stage7", 421);
        assertEquals(1, data.getStageState(7));
        data.putInt("purchase.stage7", 422);
        assertEquals(0, data.getStageState(7));
        assertTrue(data.ownsStage(7));
        assertFalse(data.ownsStage(8));

        // The value 22 leaves stage 10 at 1; 23 sets hasPart2, which moves stages 10 to 14 to 0
        // but leaves stage 9 at 1 and stage 15 at 3.
        data.putInt("purchase.part2", 22);
        assertEquals(1, data.getStageState(10));
        data.putInt("purchase.part2", 23);
        assertTrue(data.hasPart2());
        int[] s = states();
        for (int i = 10; i <= 14; i++) assertEquals("stage " + i, 0, s[i]);
        assertEquals(1, s[9]);
        assertEquals(3, s[15]);

        // Of the values tried (none, 1, 224), only 224 makes hasAdFree true.
        assertFalse(data.hasAdFree());
        data.putInt("purchase.premium", 1);
        assertFalse(data.hasAdFree());
        data.putInt("purchase.premium", 224);
        assertTrue(data.hasAdFree());
    }

    @Test
    public void markCompletedOnlyRaisesTheStarsAndOpensTheNextStage() {
        // A lower count never replaces a higher one: 5 stars and then 2 leave 5.
        data.markCompleted(1, 5);
        assertEquals(5, data.getStars(1));
        data.markCompleted(1, 2);
        assertEquals(5, data.getStars(1));
        // Twenty stars on stage 2 move stage 3 to 0, yet stage 2 stays at 1 because stage 1 has
        // only 5.
        data.markCompleted(2, 20);
        assertEquals(0, data.getStageState(3));
        assertEquals(1, data.getStageState(2));
        // Raising stage 1 to 20 moves stage 2 to 0, and a fresh instance on the same preferences
        // reads the 20 back.
        data.markCompleted(1, 20);
        assertEquals(20, data.getStars(1));
        assertEquals(0, data.getStageState(2));
        assertEquals(20, new GameSaveData(prefs, prefs.edit()).getStars(1));
    }

    @Test
    public void saveProgressKeepsTheUnfinishedLevelUntilCleared() {
        // Defaults before any save: state 0, stage 1, sub-level 1, an empty label and START_HINTS
        // hints.
        assertEquals(0, data.getSavedState());
        assertEquals(1, data.getSavedStage());
        assertEquals(1, data.getSavedSubLevel());
        assertEquals("", data.getSavedLabel());
        assertEquals(GameSaveData.START_HINTS, data.getHints());

        // "again" is built after this save and read again after a later one, so its getters cannot
        // be returning values copied at construction.
        data.saveProgress(1, 4, 7, "3;-1;5;");
        GameSaveData again = new GameSaveData(prefs, prefs.edit());
        assertEquals(1, again.getSavedState());
        assertEquals(4, again.getSavedStage());
        assertEquals(7, again.getSavedSubLevel());
        assertEquals("3;-1;5;", again.getSavedLabel());

        // Saving state 0 with an empty label overwrites the stored label as well as the state.
        data.saveProgress(0, 4, 7, "");
        assertEquals(0, again.getSavedState());
        assertEquals("", again.getSavedLabel());
    }
}
