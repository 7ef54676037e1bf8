/*
 * Uses one host to step through stages 1 to 14 with sub-levels 1 to 20, 280 levels in all. Each
 * level is checked for objects, a light source and a target, and must be unsolved at the start.
 * The solution from hintLevel's ordering is then applied and must solve it. Any failed assertion
 * names the level as "level S-N".
 */
package com.sydarex.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydarex.bendthelight.BendTheLightView;
import com.sydarex.bendthelight.grid.Level2;
import com.sydarex.bendthelight.grid.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every shipped level of stages 1 to 14 with the game view's own loadLevel: each starts
 * unsolved, and its info 12 solution, restored the way saved progress is, lights every target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LevelDataTest {
    @Test
    public void everyLevelStartsUnsolvedAndItsSolutionSolvesIt() throws Exception {
        GameHost host = new GameHost();
        BendTheLightView view = host.view;
        try {
            for (int stage = 1; stage <= 14; stage++) {
                for (int sub = 1; sub <= 20; sub++) {
                    String name = "level " + stage + "-" + sub;
                    // the update thread loads levels under this lock too
                    synchronized (view.surfaceHolder) {
                        // The lock stays held from load to final check, so the update thread
                        // cannot replace view.state.level between these steps.
                        view.loadLevel(stage, sub, "");
                        Level2 level = view.state.level;
                        assertFalse(name + ": no objects (missing or unreadable file)", level.objects.isEmpty());
                        boolean source = false, target = false;
                        for (Object o : level.objects) {
                            // Kinds 11 and 12 are what the assertion messages call the light
                            // source and the target.
                            source |= ((Piece) o).kind == 11;
                            target |= ((Piece) o).kind == 12;
                        }
                        assertTrue(name + ": no light source", source);
                        assertTrue(name + ": no target", target);
                        // enableMirror is called before each isSolved check, at the start and
                        // again after the order is applied.
                        level.enableMirror();
                        assertFalse(name + ": solved at the start", level.isSolved());

                        // the solution, put back through the path that restores saved progress
                        List<Integer> kept = new ArrayList<>();
                        for (Object item : view.hintLevel.buildOrdering(view.hintLevel).items) {
                            // Items below -1 are dropped and the rest keep their order. For
                            // example, [3, -2, -1, 0] becomes [3, -1, 0].
                            if ((Integer) item >= -1) kept.add((Integer) item);
                        }
                        // applyOrder takes an int array, so the boxed list is copied into one.
                        int[] order = new int[kept.size()];
                        for (int i = 0; i < order.length; i++) order[i] = kept.get(i);
                        // The ordering hintLevel built from itself is applied to the level on
                        // screen, not to hintLevel.
                        view.hintLevel.applyOrder(view.state.level, order);
                        view.state.level.enableMirror();
                        assertTrue(name + ": its info 12 solution does not light every target", view.state.level.isSolved());
                    }
                }
            }
        } finally {
            host.release();
        }
    }
}
