package com.sydarex.bendthelight.grid;

import static com.sydarex.bendthelight.grid.Offset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OffsetTest {
    /** Shape by (x mod 4, y mod 4), as the residue pairs of shapeOf pair them up. */
    private static final int[][] SHAPES = {
            {ROT_31, ROT_30, ROT_22, ROT_28},
            {ROT_27, ROT_23, ROT_29, ROT_21},
            {ROT_22, ROT_28, ROT_31, ROT_30},
            {ROT_29, ROT_21, ROT_27, ROT_23}};
    /** Directions of light in turning order; each step is a 60 degree turn. */
    private static final int[] RING = {ROT_2, ROT_1, ROT_7, ROT_6, ROT_5, ROT_3};

    private static PathNode node(int x, int y, int row) {
        return new PathNode(new Offset(x, y), row, 0, 0);
    }

    private static int cross(Offset a, int x, int y) {
        return a.dx * y - a.dy * x;
    }

    @Test
    public void shapeOfFollowsResiduesAlsoForNegativeCoordinates() {
        for (int x = -9; x <= 9; x++) {
            for (int y = -9; y <= 9; y++) {
                int expected = SHAPES[Math.floorMod(x, 4)][Math.floorMod(y, 4)];
                assertEquals("(" + x + "," + y + ")", expected, shapeOf(new Offset(x, y)));
                assertEquals(expected, shapeOf(new Offset(x + 2, y + 2)));
            }
        }
        assertEquals(ROT_29, shapeOf(new Offset(-3, 2)));
        assertEquals(ROT_31, shapeOf(new Offset(-2, 2)));
    }

    @Test
    public void indexForInvertsTheLongMovesOnly() {
        for (int rot : new int[]{ROT_9, ROT_10, ROT_11, ROT_12, ROT_13, ROT_14}) {
            Offset o = offsetFor(rot);
            assertEquals(rot, indexFor(o.dx, o.dy));
        }
        for (int rot : new int[]{ROT_1, ROT_2, ROT_3, ROT_5, ROT_6, ROT_7}) {
            Offset o = offsetFor(rot);
            assertEquals(0, indexFor(o.dx, o.dy));
        }
        assertEquals(0, indexFor(0, 0));
        assertEquals(new Offset(0, 0), offsetFor(4));
    }

    @Test
    public void directionBetweenGivesDirectSegmentsOrFallsBackByNodeKind() {
        // direct segments from the three node shapes
        assertEquals(KIND_50, directionBetween(node(1, -1, 2), node(2, -4, 0)));
        assertEquals(KIND_73, directionBetween(node(1, -1, 2), node(3, -3, 0)));
        assertEquals(KIND_74, directionBetween(node(1, -1, 1), node(3, -3, 0)));
        assertEquals(KIND_79, directionBetween(node(0, 2, 3), node(0, 6, 0)));
        assertEquals(KIND_81, directionBetween(node(0, 2, 5), node(0, 6, 0)));
        assertEquals(KIND_49, directionBetween(node(1, 1, 2), node(3, 1, 0)));
        // no segment fits: the node kind of the shape and row decides
        assertEquals(KIND_59, directionBetween(node(1, -1, 6), node(1, -1, 0)));
        assertEquals(KIND_65, directionBetween(node(1, -1, 5), node(2, 2, 0)));
        assertEquals(KIND_70, directionBetween(node(0, 2, 3), node(0, 2, 0)));
        assertEquals(KIND_69, directionBetween(node(1, 1, 2), node(1, 1, 0)));
        assertEquals(KIND_64, directionBetween(node(-1, -1, 7), node(9, 9, 0)));
        // a row outside the node kind, or a cell instead of a node, gives KIND_40
        assertEquals(KIND_40, directionBetween(node(1, -1, 3), node(1, -1, 0)));
        assertEquals(KIND_40, directionBetween(node(0, 0, 1), node(1, -3, 0)));
    }

    @Test
    public void placeNodeBendsLightSixtyDegreesAroundTheCell() {
        int[][] nodes = {{1, -1}, {3, 1}, {0, 2}, {-2, 0}, {1, 1}, {-1, -1}};
        int count = 0;
        for (int[] n : nodes) {
            int shape = shapeOf(new Offset(n[0], n[1]));
            for (int i = 0; i < RING.length; i++) {
                int row = RING[i];
                if (turnIndex(shape, row) == 0) {
                    continue;
                }
                Offset off = offsetFor(row);
                Offset cell = shifted(new Offset(n[0] + off.dx / 2, n[1] + off.dy / 2));
                PathNode dest = node(0, 0, 0);
                placeNode(dest, node(n[0], n[1], row), cell);
                int dx = dest.tile.dx - cell.dx, dy = dest.tile.dy - cell.dy;
                assertTrue("corner of the cell", Math.abs(dx) == 1 && Math.abs(dy) == 1 || dx == 0 && Math.abs(dy) == 2);
                assertTrue("a light direction of the new node", turnIndex(shapeOf(dest.tile), dest.row) != 0);
                assertTrue("one step round the ring", dest.row == RING[(i + 1) % 6] || dest.row == RING[(i + 5) % 6]);
                Offset turned = offsetFor(dest.row);
                assertTrue("turned away from the cell", cross(off, cell.dx - n[0], cell.dy - n[1]) * cross(off, turned.dx, turned.dy) < 0);
                count++;
            }
        }
        assertEquals(24, count);
        // the node may be its own destination: its shape and row are read first
        PathNode same = node(-1, -1, 2);
        placeNode(same, same, new Offset(0, 0));
        assertEquals(new Offset(0, -2), same.tile);
        assertEquals(1, same.row);
        // a row outside the cycle leaves a copy of the cell and row 0
        Offset cell = new Offset(0, 0);
        PathNode dest = node(5, 5, 5);
        placeNode(dest, node(1, 1, 5), cell);
        assertEquals(cell, dest.tile);
        assertNotSame(cell, dest.tile);
        assertEquals(0, dest.row);
    }
}
