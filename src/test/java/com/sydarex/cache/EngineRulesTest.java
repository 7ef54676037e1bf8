/*
 * Tests engine helpers against Robolectric resources: SoundManager's rate limit and record expiry,
 * BitmapCache's budget and eviction order, StageInfo's names and lock counts, and BlockImages'
 * choice of drawable, rotation and flag icon. The cache tests check hits with assertSame and
 * evictions with Bitmap.isRecycled. Each load sleeps 5 ms first, so successive uses happen at
 * different times for the longest-unused rule.
 */
package com.sydarex.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sydarex.bendthelight.BlockImages;
import com.sydarex.bendthelight.R;
import com.sydarex.bendthelight.SoundManager;
import com.sydarex.bendthelight.StageInfo;
import com.sydarex.bendthelight.grid.Offset;
import com.sydarex.bendthelight.grid.PathNode;
import com.sydarex.bendthelight.grid.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private String name(int id) {
        return res.getResourceEntryName(id);
    }

    /** Room for three 10x10 entries: a fourth needs 14 bytes a pixel free, so one goes. */
    private BitmapCache cache() {
        return new BitmapCache(RuntimeEnvironment.getApplication(), 0, res, 2400);
    }

    private static Bitmap load(BitmapCache cache, int id) throws InterruptedException {
        Thread.sleep(5);
        return cache.get(id, 10, 10);
    }

    @Test
    public void soundPlaysAtMostFiveTimesIn25MsAndRecordsExpireAfter500Ms() {
        SoundManager sounds = new SoundManager();
        // Each record is added only after canPlay allows it, as playSound does, so the list never
        // holds a play that was refused.
        for (long t : new long[]{980, 990, 1000, 1000, 970}) {
            // as playSound does: play only if allowed, then record it
            assertTrue(sounds.canPlay(1, 1000));
            sounds.activeRecords.add(sounds.newRecord(1, t));
        }
        assertTrue(sounds.canPlay(1, 1000)); // the play at 970 is outside the window
        sounds.activeRecords.add(sounds.newRecord(1, 1000));
        // Records at 980, 990, 1000, 1000 and 1000 fill the window. At 1005 the one at 980 is
        // still 25 ms back and counts, at 1006 it is 26 ms back and does not, and sound 2 has its
        // own count.
        assertFalse(sounds.canPlay(1, 1000));
        assertFalse(sounds.canPlay(1, 1005));
        assertTrue(sounds.canPlay(1, 1006));
        assertTrue(sounds.canPlay(2, 1000));

        // Records stay while now - t is at most 500: at 1470 all six remain (970 is exactly 500
        // back), at 1481 those at 970 and 980 go, and at 1501 the rest go.
        assertTrue(sounds.pruneExpired(1470));
        assertEquals(6, sounds.activeRecords.size());
        sounds.pruneExpired(1481);
        assertEquals(4, sounds.activeRecords.size());
        sounds.pruneExpired(1501);
        assertTrue(sounds.activeRecords.isEmpty());

        // After release, both calls return false.
        sounds.release();
        assertFalse(sounds.canPlay(1, 2000));
        assertFalse(sounds.pruneExpired(2000));
    }

    @Test
    public void cacheEvictsTheLeastUsedEntryThenTheLongestUnused() throws Exception {
        // Before the tick a and b are used three times each and c once, so c's lower count decides
        // the eviction even though c was used most recently.
        BitmapCache cache = cache();
        Bitmap a = load(cache, R.drawable.light0), b = load(cache, R.drawable.light1), c = load(cache, R.drawable.light2);
        for (int i = 0; i < 2; i++) {
            assertSame(a, load(cache, R.drawable.light0));
            assertSame(b, load(cache, R.drawable.light1));
        }
        cache.tick();
        // light2 was used last, but least in the period before the tick
        assertSame(c, load(cache, R.drawable.light2));
        // A fourth 10x10 entry exceeds the budget, so one cached bitmap is recycled.
        load(cache, R.drawable.light3);
        assertTrue(c.isRecycled());
        assertSame(a, load(cache, R.drawable.light0));
        assertSame(b, load(cache, R.drawable.light1));

        // equal use: the entry used longest ago goes, even though light0 was loaded first
        cache = cache();
        // Each entry is used once before the tick and a once after it, so c and b tie on count and
        // b, whose last use is oldest, is the one evicted.
        a = load(cache, R.drawable.light0);
        b = load(cache, R.drawable.light1);
        c = load(cache, R.drawable.light2);
        cache.tick();
        assertSame(a, load(cache, R.drawable.light0));
        // Loading light1 again after its eviction gives a new Bitmap, not the recycled one.
        load(cache, R.drawable.light3);
        assertTrue(b.isRecycled());
        assertFalse(a.isRecycled());
        assertFalse(c.isRecycled());
        assertNotSame(b, load(cache, R.drawable.light1));
    }

    @Test
    public void cacheRefusesARequestLargerThanItsBudget() throws Exception {
        BitmapCache cache = cache();
        load(cache, R.drawable.light0);
        // A 20x20 request exceeds the whole budget and resource id 0 loads nothing; both return
        // null, and a 10x10 light1 still loads afterwards.
        assertNull(cache.get(R.drawable.light1, 20, 20));
        assertNull(cache.get(0, 10, 10));
        Bitmap small = cache.get(R.drawable.light1, 10, 10);
        assertEquals(10, small.getWidth());
    }

    @Test
    public void stageNamesTitlesAndLocks() {
        // levelName joins the stage and a two-digit sub-level ((14, 20) gives "1420"), and title
        // separates them with a dash.
        assertEquals("101", StageInfo.levelName(1, 1));
        assertEquals("1420", StageInfo.levelName(14, 20));
        assertEquals("3-7", StageInfo.title(3, 7));
        int[] locks = new int[16];
        for (int stage = 1; stage <= 16; stage++) locks[stage - 1] = StageInfo.lockCount(stage);
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 2, 1, 1, 2, 2, 1, 2, 3, 3, 3}, locks);
    }

    @Test
    public void blockImagesMatchKindColourAndLanguage() {
        // init runs before any lookup. Kinds 11, 12 and 13 map to drawables named by prefix plus
        // colour for colours 0 to 12, and path kinds 41 to 82 all end in "c" plus the colour.
        BlockImages.init();
        for (int color = 0; color <= 12; color++) {
            assertEquals("startc" + color, name(BlockImages.imageFor(new Piece(11, new Offset(0, 0), color, 0, 0))));
            assertEquals("endg" + color, name(BlockImages.imageFor(new Piece(12, new Offset(0, 0), color, 0, 0))));
            assertEquals("light" + color, name(BlockImages.imageFor(new Piece(13, new Offset(0, 0), color, 0, 0))));
            // Colour 0 on a 101 uses "blockwhite5" rather than "blockc0".
            assertEquals(color == 0 ? "blockwhite5" : "blockc" + color,
                    name(BlockImages.imageFor(new Piece(101, new Offset(0, 0), color, 0, 0))));
            PathNode node = new PathNode(new Offset(0, 0), 0, color, 0);
            for (int kind = 41; kind <= 82; kind++) {
                assertTrue(kind + "/" + color, name(BlockImages.pathImage(kind, node)).endsWith("c" + color));
            }
        }
        // A 104 ignores its colour and a 105 gets one image; 107 and path kind 40 have no drawable
        // and give 0.
        assertEquals("blockbwbwbw", name(BlockImages.imageFor(new Piece(104, new Offset(0, 0), 3, 0, 0))));
        assertEquals("blockmirror", name(BlockImages.imageFor(new Piece(105, new Offset(0, 0), 0, 0, 0))));
        assertEquals(0, BlockImages.imageFor(new Piece(107, new Offset(0, 0), 0, 0, 0)));
        assertEquals("chord13c3", name(BlockImages.pathImage(45, new PathNode(new Offset(0, 0), 0, 3, 0))));
        assertEquals(0, BlockImages.pathImage(40, new PathNode(new Offset(0, 0), 0, 3, 0)));
        int[] kinds = {41, 42, 60, 63, 76, 83};
        int[] turns = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) turns[i] = BlockImages.pathRotation(kinds[i]);
        // Rotations are multiples of 60 degrees, and kind 83, past the range given images, gets 0.
        assertArrayEquals(new int[]{0, 180, 300, 120, 60, 0}, turns);

        // flags in the order of the languages of handler codes 20 to 34
        String[] flags = {"us", "ru", "es", "de", "fr", "br", "it", "nl", "ko", "jp", "zh", "hi", "ar", "in", "tr"};
        for (int lang = 0; lang < flags.length; lang++) {
            // Language indexes 0 to 14 map to these flags in order, and 15 gives 0.
            assertEquals("uilc" + flags[lang], name(BlockImages.localeIcon(lang)));
        }
        assertEquals(0, BlockImages.localeIcon(15));
    }
}
