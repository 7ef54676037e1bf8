/*
 * Checks Offset's static grid geometry. shapeOf classifies a point by its coordinates mod 4, and
 * offsetFor and indexFor translate between moves and offsets. segmentBetween picks a segment kind
 * for two PathNodes, and placeNode turns light round a cell onto a corner node. SHAPES holds the
 * expected shape for each residue pair, and RING is used to check that placeNode turns the
 * direction by exactly one step.
 */
package com.sydarex.bendthelight.grid;

import static com.sydarex.bendthelight.grid.Offset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OffsetTest {
    /** Shape by (x mod 4, y mod 4), as the residue pairs of shapeOf pair them up. */
    private static final int[][] SHAPES = {
            {CELL_CENTRE, BELOW_CENTRE, EDGE_UP, ABOVE_CENTRE},
            {RIGHT_OF_CENTRE, EDGE_UP_LEFT, LEFT_OF_CENTRE, EDGE_UP_RIGHT},
            {EDGE_UP, ABOVE_CENTRE, CELL_CENTRE, BELOW_CENTRE},
            {LEFT_OF_CENTRE, EDGE_UP_RIGHT, RIGHT_OF_CENTRE, EDGE_UP_LEFT}};
    /** Directions of light in turning order; each step is a 60 degree turn. */
    private static final int[] RING = {DIR_RIGHT, DIR_UP_RIGHT, DIR_UP_LEFT, DIR_LEFT, DIR_DOWN_LEFT, DIR_DOWN_RIGHT};

    private static PathNode node(int x, int y, int dir) {
        return new PathNode(new Offset(x, y), dir, 0, 0);
    }

    private static int cross(Offset a, int x, int y) {
        return a.dx * y - a.dy * x;
    }

    @Test
    public void shapeOfFollowsResiduesAlsoForNegativeCoordinates() {
        for (int x = -9; x <= 9; x++) {
            for (int y = -9; y <= 9; y++) {
                // floorMod keeps negative coordinates on the right residue, e.g. x = -3 gives 1,
                // so (-3,2) reads SHAPES[1][2], LEFT_OF_CENTRE.
                int expected = SHAPES[Math.floorMod(x, 4)][Math.floorMod(y, 4)];
                assertEquals("(" + x + "," + y + ")", expected, shapeOf(new Offset(x, y)));
                // The table repeats when both residues rise by 2, so moving by (2,2) never changes
                // the shape.
                assertEquals(expected, shapeOf(new Offset(x + 2, y + 2)));
            }
        }
        assertEquals(LEFT_OF_CENTRE, shapeOf(new Offset(-3, 2)));
        assertEquals(CELL_CENTRE, shapeOf(new Offset(-2, 2)));
    }

    @Test
    public void indexForInvertsTheLongMovesOnly() {
        // indexFor inverts offsetFor only for the six NEIGHBOUR moves; the offsets of the DIR
        // values and (0,0) all give 0.
        for (int rot : new int[]{NEIGHBOUR_UP_RIGHT, NEIGHBOUR_DOWN_RIGHT, NEIGHBOUR_UP_LEFT, NEIGHBOUR_DOWN_LEFT, NEIGHBOUR_UP, NEIGHBOUR_DOWN}) {
            Offset o = offsetFor(rot);
            assertEquals(rot, indexFor(o.dx, o.dy));
        }
        for (int rot : new int[]{DIR_UP_RIGHT, DIR_RIGHT, DIR_DOWN_RIGHT, DIR_DOWN_LEFT, DIR_LEFT, DIR_UP_LEFT}) {
            Offset o = offsetFor(rot);
            assertEquals(0, indexFor(o.dx, o.dy));
        }
        assertEquals(0, indexFor(0, 0));
        assertEquals(new Offset(0, 0), offsetFor(4));
    }

    @Test
    public void directionBetweenGivesDirectSegmentsOrFallsBackByNodeKind() {
        // direct segments from the three node shapes
        assertEquals(KIND_50, segmentBetween(node(1, -1, 2), node(2, -4, 0)));
        assertEquals(KIND_73, segmentBetween(node(1, -1, 2), node(3, -3, 0)));
        assertEquals(KIND_74, segmentBetween(node(1, -1, 1), node(3, -3, 0)));
        assertEquals(KIND_79, segmentBetween(node(0, 2, 3), node(0, 6, 0)));
        assertEquals(KIND_81, segmentBetween(node(0, 2, 5), node(0, 6, 0)));
        assertEquals(KIND_49, segmentBetween(node(1, 1, 2), node(3, 1, 0)));
        // no segment fits: the side entered, given by shape and direction, decides
        assertEquals(KIND_59, segmentBetween(node(1, -1, 6), node(1, -1, 0)));
        assertEquals(KIND_65, segmentBetween(node(1, -1, 5), node(2, 2, 0)));
        assertEquals(KIND_70, segmentBetween(node(0, 2, 3), node(0, 2, 0)));
        assertEquals(KIND_69, segmentBetween(node(1, 1, 2), node(1, 1, 0)));
        // The far node (9,9) does not change the fallback, which depends only on the first node's
        // shape and direction.
        assertEquals(KIND_64, segmentBetween(node(-1, -1, 7), node(9, 9, 0)));
        // a direction that enters no side, or a cell instead of a node, gives NO_SEGMENT
        assertEquals(NO_SEGMENT, segmentBetween(node(1, -1, 3), node(1, -1, 0)));
        // (0,0) is a CELL_CENTRE, so no segment starts there.
        assertEquals(NO_SEGMENT, segmentBetween(node(0, 0, 1), node(1, -3, 0)));
    }

    @Test
    public void placeNodeBendsLightSixtyDegreesAroundTheCell() {
        // Two nodes of each edge shape: (1,-1) and (3,1) are EDGE_UP_RIGHT, (0,2) and (-2,0) are
        // EDGE_UP, and (1,1) and (-1,-1) are EDGE_UP_LEFT.
        int[][] nodes = {{1, -1}, {3, 1}, {0, 2}, {-2, 0}, {1, 1}, {-1, -1}};
        int count = 0;
        for (int[] n : nodes) {
            int shape = shapeOf(new Offset(n[0], n[1]));
            for (int i = 0; i < RING.length; i++) {
                int dir = RING[i];
                if (turnedDirection(shape, dir) == 0) {
                    continue;
                }
                // The cell lies half a step ahead along the direction, passed through shifted
                // before use.
                Offset off = offsetFor(dir);
                Offset cell = shifted(new Offset(n[0] + off.dx / 2, n[1] + off.dy / 2));
                PathNode dest = node(0, 0, 0);
                // Four of the six directions turn at each of the six nodes, giving the 24 cases
                // counted.
                placeNode(dest, node(n[0], n[1], dir), cell);
                int dx = dest.tile.dx - cell.dx, dy = dest.tile.dy - cell.dy;
                assertTrue("corner of the cell", Math.abs(dx) == 1 && Math.abs(dy) == 1 || dx == 0 && Math.abs(dy) == 2);
                assertTrue("a light direction of the new node", turnedDirection(shapeOf(dest.tile), dest.dir) != 0);
                assertTrue("one step round the ring", dest.dir == RING[(i + 1) % 6] || dest.dir == RING[(i + 5) % 6]);
                Offset turned = offsetFor(dest.dir);
                assertTrue("turned away from the cell", cross(off, cell.dx - n[0], cell.dy - n[1]) * cross(off, turned.dx, turned.dy) < 0);
                count++;
            }
        }
        assertEquals(24, count);
        // the node may be its own destination: its shape and direction are read first
        PathNode same = node(-1, -1, 2);
        // Light at (-1,-1) with direction 2, turned round cell (0,0), ends at the corner (0,-2)
        // with direction 1.
        placeNode(same, same, new Offset(0, 0));
        assertEquals(new Offset(0, -2), same.tile);
        assertEquals(1, same.dir);
        // a direction outside the cycle leaves a copy of the cell and direction 0
        Offset cell = new Offset(0, 0);
        // dest starts at (5,5) with direction 5, so the asserts show both fields are overwritten.
        PathNode dest = node(5, 5, 5);
        placeNode(dest, node(1, 1, 5), cell);
        assertEquals(cell, dest.tile);
        assertNotSame(cell, dest.tile);
        assertEquals(0, dest.dir);
    }
}
