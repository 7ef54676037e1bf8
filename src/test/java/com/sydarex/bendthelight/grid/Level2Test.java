/*
 * Tests Level2 through its map cells, pieces and info attributes. The tests cover text parsing,
 * the codes returned by the add methods, tracing the light through pieces, the ordering that moves
 * free pieces between cells, saving and loading files, mirroring and label text. The helpers build
 * levels from int arrays and give every piece other than 11 and 12 a type-1 cell, because
 * addObjectElement refuses a piece with no cell under it. lit calls enableMirror and then reads
 * collectedItems, so the light tests depend on that call filling collectedItems and pendingItems.
 */
package com.sydarex.bendthelight.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Level2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Colour 1 light at node (-5,-1) heading east (dir 2); it meets cell (0,0) from node (-1,-1). */
    private static final int[] EAST = {11, -5, -1, 1, 2};

    /**
     * Gives {kind, x, y, colour}; level() then gives it direction 0 and pinned 0.
     */
    private static int[] piece(int kind, int x, int y, int color) {
        return new int[]{kind, x, y, color};
    }

    /**
     * Same as piece, plus direction 0 and the pinned flag 1 in the sixth slot.
     */
    private static int[] pinned(int kind, int x, int y, int color) {
        return new int[]{kind, x, y, color, 0, 1};
    }

    private static int[] target(int x, int y, int color) {
        return new int[]{12, x, y, color};
    }

    /** Entries {kind, x, y, colour[, dir[, pinned]]}; pieces other than 11 and 12 get a cell below them. */
    private static Level2 level(int[]... objects) {
        Level2 l = new Level2("t");
        for (int[] o : objects) {
            Offset at = new Offset(o[1], o[2]);
            if (o[0] != 11 && o[0] != 12) {
                l.addMapElement(new MapObject(1, new Offset(o[1], o[2])));
            }
            // The Piece arguments are kind, position, colour, pinned and direction, so pinned
            // comes from o[5] and direction from o[4], which is not the array order.
            l.addObjectElement(new Piece(o[0], at, o[3], o.length > 5 ? o[5] : 0, o.length > 4 ? o[4] : 0), false);
        }
        return l;
    }

    /** Traces the light and lists the targets it reached as "x,y/colour". */
    private static String lit(Level2 l) {
        l.enableMirror();
        StringBuilder s = new StringBuilder();
        // Targets are listed in collectedItems order, so tests comparing these strings also fix
        // that order, e.g. "3,-1/1 -3,-7/1" for the splitter.
        for (Object o : l.collectedItems) {
            Piece p = (Piece) o;
            s.append(p.position.dx).append(',').append(p.position.dy).append('/').append(p.color).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Cells, then pieces, then info 11 and 12 (null when absent) as strings, so a saved level can
     * be compared line by line with the level loaded back.
     */
    private static List<String> lines(Level2 l) {
        List<String> out = new ArrayList<>();
        for (Object o : l.mapElements) out.add(o.toString());
        for (Object o : l.objects) out.add(o.toString());
        for (int type : new int[]{11, 12}) {
            Attribute a = l.findInfoElement(type);
            out.add(a == null ? null : a.toString());
        }
        return out;
    }

    @Test
    public void parseStreamReadsMapObjectAndInfoLinesAndSkipsBadWords() {
        String text = "map type=1 posx=0 posy=0\n"
                + "object type=101 posx=0 posy=0 color=3 pinned=1\n"
                + "object type=105 posx=4 posy=0\n"        // no cell there yet: dropped
                + "MAP Type=1 PosX=4 posy=0\n"
                + "object type=11 posx=-5 posy=-1 color=x dir=2\n"
                + "object type=12 posx=-3 junk a=b=c posy=-7 color=1\n"
                + "info type=11 value=first\n"
                + "info type=11 value=second\n"
                + "info type=12 value=0;-2\n"
                + "single\n\nfoo bar\n";
        // Going by the text: "MAP Type=1 PosX=4" is still read as a map line, a non-numeric colour
        // reads as 0, the words "junk" and "a=b=c" do not stop posy and color from being read, a
        // repeated info type keeps its last value, and one-word, blank or unknown lines add
        // nothing, yet the result is still 0.
        Level2 l = new Level2("t");
        assertEquals(0, l.parseStream("t", new ByteArrayInputStream(text.getBytes())));
        assertEquals(2, l.mapElements.size());
        // Three objects: the block, the source and the target; the 105 at (4,0) came before its
        // cell and stays out even after that cell is added, so a cell must precede its piece.
        assertEquals(3, l.objects.size());
        Piece block = l.findObjectAt(new Offset(0, 0));
        assertEquals(101, block.kind);
        assertEquals(3, block.color);
        assertEquals(1, block.getPinned());
        assertNull(l.findObjectAt(new Offset(4, 0)));
        Piece source = l.findObjectAt(new Offset(-5, -1));
        assertEquals(0, source.color);
        assertEquals(2, source.dir);
        assertEquals(1, l.findObjectAt(new Offset(-3, -7)).color);
        assertEquals("second", l.findInfoElement(11).value);
        assertEquals("0;-2", l.findInfoElement(12).value);

        // A stream whose read always fails makes parseStream return -2 rather than throw.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("disk");
            }
        };
        assertEquals(-2, new Level2("t").parseStream("t", broken));
    }

    @Test
    public void addMethodsRefuseBusyCellsAndMissingMapElements() {
        Level2 l = new Level2("t");
        // Return codes: 0 when added, -2 for a second cell on a taken position, -4 for a piece
        // with no cell below it, and -3 for a piece on a cell that already holds one; the kind-12
        // target needs no cell.
        assertEquals(0, l.addMapElement(new MapObject(1, new Offset(0, 0))));
        assertEquals(-2, l.addMapElement(new MapObject(2, new Offset(0, 0))));
        assertEquals(-4, l.addObjectElement(new Piece(101, new Offset(4, 0), 0, 0, 0), true));
        assertEquals(0, l.addObjectElement(new Piece(101, new Offset(0, 0), 0, 0, 0), true));
        assertEquals(-3, l.addObjectElement(new Piece(105, new Offset(0, 0), 0, 0, 0), false));
        assertEquals(0, l.addObjectElement(new Piece(12, new Offset(4, 0), 1, 0, 0), false));
        assertEquals(1, l.mapElements.size());
        assertEquals(2, l.objects.size());
        // addInfoElement returns 0 for a new type and 1 when it replaces one, and the newer value
        // is kept.
        assertEquals(0, l.addInfoElement(new Attribute(11, "a")));
        assertEquals(1, l.addInfoElement(new Attribute(11, "b")));
        assertEquals("b", l.findInfoElement(11).value);
    }

    @Test
    public void lightIsTurnedSplitShiftedBentAndFilteredByThePieces() {
        // With nothing in the way, the east-going light from (-5,-1) reaches the colour-1 target
        // at (5,-1).
        assertEquals("5,-1/1", lit(level(EAST, target(5, -1, 1))));
        // A 104 on the cell (0,0) stops the light, so the target just past it at (1,-1) is never
        // reached.
        assertEquals("", lit(level(EAST, piece(104, 0, 0, 0), target(1, -1, 1))));
        // 101 turns the light up-left; a coloured one also dyes it
        Level2 turn = level(EAST, piece(101, 0, 0, 0), target(-3, -7, 1), target(3, -1, 1));
        assertEquals("-3,-7/1", lit(turn));
        // One of the two targets stays unreached, so isSolved is false and that target is left in
        // pendingItems.
        assertFalse(turn.isSolved());
        assertEquals(1, turn.pendingItems.size());
        assertEquals("-3,-7/5", lit(level(EAST, piece(101, 0, 0, 5), target(-3, -7, 5), target(-2, -4, 1))));
        // 105 lets the light pass and turns a copy
        Level2 split = level(EAST, piece(105, 0, 0, 0), target(3, -1, 1), target(-3, -7, 1));
        // The light that passes straight through is listed before the turned copy, and with both
        // targets reached the level is solved.
        assertEquals("3,-1/1 -3,-7/1", lit(split));
        assertTrue(split.isSolved());
        // 102 shifts it to the parallel line, 103 bends it round the cell
        assertEquals("3,1/1", lit(level(EAST, piece(102, 0, 0, 0), target(3, 1, 1), target(3, -1, 1))));
        assertEquals("1,-5/1", lit(level(EAST, piece(103, 0, 0, 0), target(1, -5, 1), target(3, -1, 1))));
        // 123 and 124 turn it and colour it by the direction it came from
        assertEquals("-3,-7/11", lit(level(EAST, piece(123, 0, 0, 0), target(-3, -7, 11), target(-2, -4, 1))));
        assertEquals("-3,-7/12", lit(level(EAST, piece(124, 0, 0, 0), target(-3, -7, 12))));
        // 125 passes (and turns) light of some directions only
        assertEquals("-3,-7/1", lit(level(EAST, piece(125, 0, 0, 0), target(-3, -7, 1))));
        // The mirror image of EAST through the origin: colour 1 at (5,1) with direction 6; 125
        // lets this direction neither pass nor turn, while 123 turns it and colours it 5, not 11.
        int[] west = {11, 5, 1, 1, 6};
        assertEquals("", lit(level(west, piece(125, 0, 0, 0), target(2, 4, 1), target(-3, 1, 1))));
        assertEquals("2,4/5", lit(level(west, piece(123, 0, 0, 0), target(2, 4, 5))));
    }

    @Test
    public void orderingOfPiecesRoundTripsThroughApplyOrder() {
        Level2 l = level(EAST, target(-3, -7, 1), pinned(104, 4, 0, 0), piece(101, 0, 0, 0), piece(105, 4, 4, 0));
        l.addMapElement(new MapObject(1, new Offset(0, 4)));
        // cells in map order (4,0) pinned, (0,0) 101, (4,4) 105, (0,4) empty
        l.solution = l.buildOrdering(l);
        assertEquals(Arrays.asList(-2, 3, 4, -1), l.solution.items);

        // moved has the same cells but no pieces. applyOrder keeps the pinned piece and the
        // off-map source and target, and fills the free cells in map order: (0,0) gets nothing,
        // (4,4) gets object 3 and (0,4) gets object 4.
        Level2 moved = new Level2("");
        moved.mapElements.addAll(l.mapElements);
        l.applyOrder(moved, new int[]{-1, 3, 4});
        assertEquals(5, moved.objects.size());
        assertEquals(1, moved.findObjectAt(new Offset(4, 0)).getPinned());
        assertNull(moved.findObjectAt(new Offset(0, 0)));
        assertEquals(101, moved.findObjectAt(new Offset(4, 4)).kind);
        assertEquals(105, moved.findObjectAt(new Offset(0, 4)).kind);
        assertEquals(11, moved.findObjectAt(new Offset(-5, -1)).kind);
        assertEquals(Arrays.asList(-2, -1, 3, 4), moved.buildOrdering(l).items);
        // several pinned cells in a row: each free cell still gets its own piece
        Level2 gaps = level(EAST, pinned(104, 0, 0, 0), piece(101, 2, 2, 0), pinned(104, 4, 0, 0),
                pinned(104, 2, -2, 0), piece(105, 4, 4, 0), piece(102, 0, 4, 0));
        // Objects are 0 EAST, 1 pinned (0,0), 2 the 101, 3 pinned (4,0), 4 pinned (2,-2), 5 the
        // 105 and 6 the 102; the free cells in map order are (2,2), (4,4) and (0,4).
        gaps.solution = gaps.buildOrdering(gaps);
        Level2 placed = new Level2("");
        placed.mapElements.addAll(gaps.mapElements);
        // {6, 5, 2} puts the 102 on (2,2), the 105 on (4,4) and the 101 on (0,4), skipping the
        // pinned cells in between.
        gaps.applyOrder(placed, new int[]{6, 5, 2});
        assertEquals(102, placed.findObjectAt(new Offset(2, 2)).kind);
        assertEquals(105, placed.findObjectAt(new Offset(4, 4)).kind);
        assertEquals(101, placed.findObjectAt(new Offset(0, 4)).kind);

        // Without info 12 there are no solutions; with "3;-2;0" there is one Sequenced of those
        // numbers, and a second call does not add a duplicate.
        l.computeSolutions();
        assertTrue(l.solutions.isEmpty());
        l.addInfoElement(new Attribute(12, "3;-2;0"));
        l.computeSolutions();
        l.computeSolutions();
        assertEquals(1, l.solutions.size());
        assertEquals(Arrays.asList(3, -2, 0), ((Sequenced) l.solutions.get(0)).items);
        // Entries are read as integers with nothing catching the failure, so the "x" throws out of
        // computeSolutions.
        l.addInfoElement(new Attribute(12, "3;x"));
        try {
            l.computeSolutions();
            fail("a non-numeric solution entry must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void remapIndicesAndNextPermutation() {
        Level2 l = level(piece(101, 0, 0, 5), piece(105, 4, 0, 3), piece(102, 0, 4, 5), piece(104, 4, 4, 0));
        // Non-zero colours are renumbered in place by first appearance (5 becomes 1, 3 becomes 2,
        // 0 stays 0), and each number in the list maps back to its old colour: [1, 2] gives [5,
        // 3].
        assertEquals(Arrays.asList(5, 3), l.remapIndices(new ArrayList<>(Arrays.asList(1, 2))));
        int[] colors = new int[4];
        for (int i = 0; i < 4; i++) colors[i] = ((Piece) l.objects.get(i)).color;
        assertArrayEquals(new int[]{1, 2, 1, 0}, colors);

        // nextPermutation moves to the next lexicographic order; the 4! = 24 orders come out
        // strictly increasing, and when it returns false the array is left at [3, 2, 1, 0].
        int[] p = {0, 1, 2, 3};
        List<String> seen = new ArrayList<>();
        do {
            String s = Arrays.toString(p);
            assertTrue(seen.isEmpty() || s.compareTo(seen.get(seen.size() - 1)) > 0);
            seen.add(s);
        } while (l.nextPermutation(p));
        assertEquals(24, seen.size());
        assertArrayEquals(new int[]{3, 2, 1, 0}, p);
        // With a repeated value only the 3 distinct orders of {1, 1, 2} appear, and a single
        // element has no next order.
        int[] twice = {1, 1, 2};
        int n = 1;
        while (l.nextPermutation(twice)) n++;
        assertEquals(3, n);
        assertFalse(l.nextPermutation(new int[]{7}));
    }

    @Test
    public void saveToFileAndLoadBack() throws Exception {
        Level2 l = level(EAST, pinned(101, 0, 0, 0), piece(105, 4, 0, 4), target(-3, -7, 1));
        l.addInfoElement(new Attribute(11, "hello"));
        l.addInfoElement(new Attribute(12, "1;-2"));
        File file = new File(tmp.getRoot(), "level.txt");
        // The file saved here and loaded through a Level2 built on its path gives the same cells,
        // pieces and info strings and still lights the same target.
        assertEquals(0, l.saveToFile(file.getPath()));

        Level2 back = new Level2(file.getPath());
        assertEquals(0, back.loadFromFile());
        assertEquals(lines(l), lines(back));
        assertEquals("-3,-7/1", lit(back));

        // A path in a missing directory gives -1 and a null path gives -10, but a missing file
        // throws FileNotFoundException instead of returning a code.
        assertEquals(-1, l.saveToFile(new File(tmp.getRoot(), "no/such/dir.txt").getPath()));
        assertEquals(-10, new Level2((String) null).loadFromFile());
        try {
            new Level2(new File(tmp.getRoot(), "missing.txt").getPath()).loadFromFile();
            fail("a missing file must throw");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void flipsMirrorPiecesAndDirectionsSoTheLevelStaysSolved() {
        Level2 l = level(EAST, piece(101, 0, 0, 0), target(-3, -7, 1));
        Piece source = (Piece) l.objects.get(0);
        // The horizontal flip sets mirrored, moves the source from x = -5 to 5 and its direction
        // from 2 to 6, and the level remains solved.
        l.flipHorizontal();
        assertTrue(l.mirrored);
        assertEquals(5, source.position.dx);
        assertEquals(6, source.dir);
        assertTrue(l.isSolved());
        // The vertical flip moves y from -1 to 1 and leaves direction 6 unchanged.
        l.flipVertical();
        assertEquals(1, source.position.dy);
        assertEquals(6, source.dir);
        assertTrue(l.isSolved());
        // Doing both flips again restores the source's position and direction, and the cell at
        // (0,0) maps onto itself.
        l.flipVertical();
        l.flipHorizontal();
        assertEquals(new Offset(-5, -1), source.position);
        assertEquals(2, source.dir);
        assertEquals(new Offset(0, 0), ((MapObject) l.mapElements.get(0)).position);

        // The asserted directions fit d to 8 - d for the horizontal flip (5, 1, 7 to 3, 7, 1) and
        // d to 12 - d mod 8 for the vertical flip (3, 7, 1 to 1, 5, 3).
        Level2 slanted = level(new int[]{11, 1, -1, 1, 5}, new int[]{11, 3, 1, 1, 1}, new int[]{11, -1, -1, 1, 7});
        slanted.flipHorizontal();
        assertArrayEquals(new int[]{3, 7, 1}, dirs(slanted));
        slanted.flipVertical();
        assertArrayEquals(new int[]{1, 5, 3}, dirs(slanted));
    }

    private static int[] dirs(Level2 l) {
        int[] dirs = new int[l.objects.size()];
        for (int i = 0; i < dirs.length; i++) dirs[i] = ((Piece) l.objects.get(i)).dir;
        return dirs;
    }

    @Test
    public void describeLabelsCountsLinesFromTheCentreAndSortsAsText() {
        Level2 l = level(EAST, new int[]{11, 1, -1, 1, 5}, new int[]{11, 3, 1, 1, 1}, new int[]{11, -1, -1, 1, 7},
                new int[]{11, 0, -10, 1, 3}, new int[]{11, 1, -39, 1, 6}, piece(101, 0, 0, 0));
        // Six sources give six labels, the 101 adds none, and the labels are sorted as strings, so
        // "20F" comes before "3B"; each label is followed by a space.
        assertEquals("1A 1C 1E 20F 3B 3D ", l.describeLabels());
    }

    @Test
    public void freeCellsOnTheLightAndThoseBeforeALitTarget() {
        // The cells (-4,0), (0,0) and (4,0) lie on the light's line; (-4,4) is off it, and the
        // pinned 102 sits at (8,0).
        Level2 l = level(EAST, target(1, -1, 1), pinned(102, 8, 0, 0));
        for (int[] c : new int[][]{{-4, 0}, {0, 0}, {4, 0}, {-4, 4}}) {
            l.addMapElement(new MapObject(1, new Offset(c[0], c[1])));
        }
        l.enableMirror();
        PathNode root = (PathNode) l.rootNodes.get(0);
        ArrayList border = new ArrayList();
        // The light from the only source passes the three free cells on its line; neither the
        // off-line cell nor the pinned one is listed.
        l.collectBorderPoints(root, border);
        assertEquals(Arrays.asList(new Offset(-4, 0), new Offset(0, 0), new Offset(4, 0)), border);
        ArrayList reachable = new ArrayList();
        ArrayList pending = new ArrayList();
        // The cells split at the lit target (1,-1): those before it are reachable, and (4,0) after
        // it is pending.
        l.collectReachable(root, reachable, pending);
        assertEquals(Arrays.asList(new Offset(-4, 0), new Offset(0, 0)), reachable);
        assertEquals(Arrays.asList(new Offset(4, 0)), pending);
    }
}
