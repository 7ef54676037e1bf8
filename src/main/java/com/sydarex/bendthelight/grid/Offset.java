/*
 * Integer coordinates on a hexagonal grid whose cell centres are the points where dx and dy are
 * both 0 or both 2 modulo 4, plus static tables that steer a path across that grid. shapeOf
 * classifies any point by its residues. entrySide, turnedDirection and placeNode combine that
 * shape with a travel direction to find the cell side crossed and the node after it.
 * segmentBetween turns two consecutive PathNodes into a segment kind, which pivotFor, stepFor,
 * weightOf and scaleOf then map to fixed offsets. offsetFor hands out one shared cached Offset per
 * direction code, while most other factories build a new instance.
 */
package com.sydarex.bendthelight.grid;

public class Offset {

	/* The sixth cell side (the other five are below), then segment kinds */
	public final static int SIDE_DOWN_RIGHT = 37;
	/**
	 * Sentinel result of segmentBetween; pivotFor, stepFor and scaleOf map it to (0, 0) and
	 * weightOf to (1, 1), as they do any code they do not list.
	 */
	public final static int NO_SEGMENT = 40;
	public final static int KIND_41 = 41;
	public final static int KIND_42 = 42;
	public final static int KIND_43 = 43;
	public final static int KIND_44 = 44;
	public final static int KIND_45 = 45;
	public final static int KIND_46 = 46;
	public final static int KIND_47 = 47;
	public final static int KIND_48 = 48;
	public final static int KIND_49 = 49;
	public final static int KIND_50 = 50;
	public final static int KIND_51 = 51;
	public final static int KIND_52 = 52;
	public final static int KIND_53 = 53;
	public final static int KIND_54 = 54;
	public final static int KIND_55 = 55;
	public final static int KIND_56 = 56;
	public final static int KIND_57 = 57;
	public final static int KIND_58 = 58;
	public final static int KIND_59 = 59;
	public final static int KIND_60 = 60;
	public final static int KIND_61 = 61;
	public final static int KIND_62 = 62;
	public final static int KIND_63 = 63;
	public final static int KIND_64 = 64;
	public final static int KIND_65 = 65;
	public final static int KIND_66 = 66;
	public final static int KIND_67 = 67;
	public final static int KIND_68 = 68;
	public final static int KIND_69 = 69;
	public final static int KIND_70 = 70;
	public final static int KIND_71 = 71;
	public final static int KIND_72 = 72;
	public final static int KIND_73 = 73;
	public final static int KIND_74 = 74;
	public final static int KIND_75 = 75;
	public final static int KIND_76 = 76;
	public final static int KIND_77 = 77;
	public final static int KIND_78 = 78;
	public final static int KIND_79 = 79;
	public final static int KIND_80 = 80;
	public final static int KIND_81 = 81;
	public final static int KIND_82 = 82;

	/**
	 * Piece.toString leaves out dir when it equals this value, and offsetFor maps it to the shared
	 * (0, 0) offset.
	 */
	public final static int NO_DIRECTION = 0;

	/* Lazily created offsets, one per direction */
	private static Offset cachedOffset7;
	private static Offset cachedOffset9;
	private static Offset cachedOffset10;
	private static Offset cachedOffset11;
	private static Offset cachedOffset12;
	private static Offset cachedOffset13;
	private static Offset cachedOffset14;
	private static Offset cachedOffsetZero;
	private static Offset cachedOffset1;
	private static Offset cachedOffset2;
	private static Offset cachedOffset3;
	private static Offset cachedOffset5;
	private static Offset cachedOffset6;

	/* Light directions, steps to a neighbouring cell, position shapes and the cell sides a light enters */
	public final static int DIR_UP_RIGHT = 1;
	/**
	 * offsetFor gives the six direction codes short offsets, e.g. (2, 0) for DIR_RIGHT and (1, -3)
	 * for DIR_UP_RIGHT; no code 4 exists, so offsetFor(4) falls to (0, 0).
	 */
	public final static int DIR_RIGHT = 2;
	public final static int DIR_DOWN_RIGHT = 3;
	public final static int DIR_DOWN_LEFT = 5;
	public final static int DIR_LEFT = 6;
	public final static int DIR_UP_LEFT = 7;
	/**
	 * The six NEIGHBOUR codes map in offsetFor to the steps between adjacent cell centres, (±2,
	 * ±2) and (0, ±4), and indexFor maps those steps back.
	 */
	public final static int NEIGHBOUR_UP_RIGHT = 9;
	public final static int NEIGHBOUR_DOWN_RIGHT = 10;
	public final static int NEIGHBOUR_UP_LEFT = 11;
	public final static int NEIGHBOUR_DOWN_LEFT = 12;
	public final static int NEIGHBOUR_UP = 13;
	public final static int NEIGHBOUR_DOWN = 14;
	/**
	 * shapeOf returns exactly one of the eight shape codes 21 to 23 and 27 to 31. The three EDGE
	 * shapes are the midpoints between adjacent centres, e.g. (1, -1) between (0, 0) and (2, -2).
	 */
	public final static int EDGE_UP_RIGHT = 21;
	public final static int EDGE_UP = 22;
	public final static int EDGE_UP_LEFT = 23;
	public final static int RIGHT_OF_CENTRE = 27;
	public final static int ABOVE_CENTRE = 28;
	public final static int LEFT_OF_CENTRE = 29;
	public final static int BELOW_CENTRE = 30;
	public final static int CELL_CENTRE = 31;
	/**
	 * The six SIDE codes 32 to 37 are what entrySide returns and what placeNode cycles through;
	 * e.g. SIDE_UP lies (0, -2) from the centre.
	 */
	public final static int SIDE_UP_RIGHT = 32;
	public final static int SIDE_UP = 33;
	public final static int SIDE_UP_LEFT = 34;
	public final static int SIDE_DOWN_LEFT = 35;
	public final static int SIDE_DOWN = 36;

	public int dx;

	public int dy;

	public Offset(int dx, int dy) {
		super();
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * Copies the coordinates, so later changes to either Offset leave the other alone; a null o
	 * throws NullPointerException.
	 */
	public Offset(Offset o) {
		this.dx = o.dx;
		this.dy = o.dy;
	}

	/**
	 * The first call for a code builds its Offset and stores it in a static field, and later calls
	 * return that same instance. Every unlisted code, NO_DIRECTION included, shares the (0, 0)
	 * instance. Calling set, setDx or setDy on a result therefore changes it for every later
	 * caller.
	 */
	public static Offset offsetFor(int dir) {
		Offset result = null;
		switch(dir) {
			case NEIGHBOUR_DOWN:
				if (cachedOffset14 == null) cachedOffset14 = new Offset(0, 4);
				result = cachedOffset14;
				break;
			case NEIGHBOUR_UP:
				if (cachedOffset13 == null) cachedOffset13 = new Offset(0, -4);
				result = cachedOffset13;
				break;
			case NEIGHBOUR_DOWN_LEFT:
				if (cachedOffset12 == null) cachedOffset12 = new Offset(-2, 2);
				result = cachedOffset12;
				break;
			case NEIGHBOUR_UP_LEFT:
				if (cachedOffset11 == null) cachedOffset11 = new Offset(-2, -2);
				result = cachedOffset11;
				break;
			case DIR_RIGHT:
				if (cachedOffset2 == null) cachedOffset2 = new Offset(2, 0);
				result = cachedOffset2;
				break;
			case DIR_LEFT:
				if (cachedOffset6 == null) cachedOffset6 = new Offset(-2, 0);
				result = cachedOffset6;
				break;
			case DIR_UP_RIGHT:
				if (cachedOffset1 == null) cachedOffset1 = new Offset(1, -3);
				result = cachedOffset1;
				break;
			case NEIGHBOUR_DOWN_RIGHT:
				if (cachedOffset10 == null) cachedOffset10 = new Offset(2, 2);
				result = cachedOffset10;
				break;
			case NEIGHBOUR_UP_RIGHT:
				if (cachedOffset9 == null) cachedOffset9 = new Offset(2, -2);
				result = cachedOffset9;
				break;
			case DIR_UP_LEFT:
				if (cachedOffset7 == null) cachedOffset7 = new Offset(-1, -3);
				result = cachedOffset7;
				break;
			case DIR_DOWN_LEFT:
				if (cachedOffset5 == null) cachedOffset5 = new Offset(-1, 3);
				result = cachedOffset5;
				break;
			case DIR_DOWN_RIGHT:
				if (cachedOffset3 == null) cachedOffset3 = new Offset(1, 3);
				result = cachedOffset3;
				break;
			default:
				if (cachedOffsetZero == null) cachedOffsetZero = new Offset(0, 0);
				result = cachedOffsetZero;
				break;
		}
		return result;
	}

	// Segment kind for the step from nodeA to nodeB; NO_SEGMENT when no segment fits
	public static int segmentBetween(final PathNode nodeA, final PathNode nodeB) {
		int rv = 0;
		// For example, nodeA at (1, -1) and nodeB at (2, -4) differ by (1, -3), which is the
		// DIR_UP_RIGHT offset. (1, -1) has shape EDGE_UP_RIGHT, so the result below is KIND_50.
		final Offset diff = new Offset(nodeB.tile.dx - nodeA.tile.dx, nodeB.tile.dy - nodeA.tile.dy);
		// If no direction offset matches the difference, rv stays 0. Every shape branch below then
		// turns that into NO_SEGMENT.
		for (final int r : new int[] { DIR_UP_RIGHT, DIR_RIGHT, DIR_DOWN_RIGHT, DIR_DOWN_LEFT, DIR_LEFT, DIR_UP_LEFT, NEIGHBOUR_UP_RIGHT, NEIGHBOUR_DOWN_RIGHT, NEIGHBOUR_UP_LEFT, NEIGHBOUR_DOWN_LEFT, NEIGHBOUR_UP, NEIGHBOUR_DOWN })
			if (diff.equals(offsetFor(r))) {
				// The first match wins, but all twelve offsets differ, so the order of the list
				// does not change the result.
				rv = r;
				break;
			}
		// Only shapes EDGE_UP_RIGHT, EDGE_UP and EDGE_UP_LEFT can yield a direct segment kind. Any
		// other shape goes straight to NO_SEGMENT.
		final int shape = shapeOf(nodeA.tile);
		switch (shape) {
			case EDGE_UP_RIGHT:
				// For the long diagonal moves nodeA.dir picks one of two kinds: NEIGHBOUR_UP_RIGHT
				// gives KIND_73 when travelling DIR_RIGHT and KIND_74 for any other dir.
				if (rv == Offset.DIR_UP_RIGHT) rv = Offset.KIND_50;
				else if (rv == Offset.DIR_LEFT) rv = Offset.KIND_41;
				else if (rv == Offset.DIR_DOWN_LEFT) rv = Offset.KIND_47;
				else if (rv == Offset.DIR_RIGHT) rv = Offset.KIND_45;
				else if (rv == Offset.NEIGHBOUR_UP_RIGHT) rv = ((nodeA.dir == DIR_RIGHT) ? Offset.KIND_73 : Offset.KIND_74);
				else if (rv == Offset.NEIGHBOUR_DOWN_LEFT) rv = ((nodeA.dir == DIR_LEFT) ? Offset.KIND_71 : Offset.KIND_72);
				else rv = Offset.NO_SEGMENT;
				break;
			case EDGE_UP:
				// EDGE_UP's long moves are vertical, (0, 4) and (0, -4), and again nodeA.dir picks
				// between two kinds.
				if (rv == Offset.DIR_DOWN_LEFT) rv = Offset.KIND_44;
				else if (rv == Offset.DIR_DOWN_RIGHT) rv = Offset.KIND_48;
				else if (rv == Offset.DIR_UP_LEFT) rv = Offset.KIND_51;
				else if (rv == Offset.DIR_UP_RIGHT) rv = Offset.KIND_43;
				else if (rv == Offset.NEIGHBOUR_DOWN) rv = ((nodeA.dir == DIR_DOWN_RIGHT) ? Offset.KIND_79 : Offset.KIND_81);
				else if (rv == Offset.NEIGHBOUR_UP) rv = ((nodeA.dir == DIR_UP_RIGHT) ? Offset.KIND_82 : Offset.KIND_80);
				else rv = Offset.NO_SEGMENT;
				break;
			case EDGE_UP_LEFT:
				// EDGE_UP_LEFT's long moves are NEIGHBOUR_DOWN_RIGHT and NEIGHBOUR_UP_LEFT; e.g.
				// DIR_LEFT with NEIGHBOUR_UP_LEFT gives KIND_77, and any other dir gives KIND_78.
				if (rv == Offset.DIR_RIGHT) rv = Offset.KIND_49;
				else if (rv == Offset.DIR_DOWN_RIGHT) rv = Offset.KIND_42;
				else if (rv == Offset.DIR_LEFT) rv = Offset.KIND_52;
				else if (rv == Offset.DIR_UP_LEFT) rv = Offset.KIND_46;
				else if (rv == Offset.NEIGHBOUR_DOWN_RIGHT) rv = ((nodeA.dir == DIR_RIGHT) ? Offset.KIND_75 : Offset.KIND_76);
				else if (rv == Offset.NEIGHBOUR_UP_LEFT) rv = ((nodeA.dir == DIR_LEFT) ? Offset.KIND_77 : Offset.KIND_78);
				else rv = Offset.NO_SEGMENT;
				break;
			default:
				rv = Offset.NO_SEGMENT;
				break;
		}

		// Fallback when no direct segment fits: the side entered from nodeA's shape and direction
		// chooses the kind instead. For example, shape EDGE_UP_RIGHT with DIR_LEFT enters
		// SIDE_UP_RIGHT, so the result is KIND_59. A direction not listed for that side leaves
		// NO_SEGMENT.
		if (rv == Offset.NO_SEGMENT) {
			// Shapes other than the three edges make entrySide return 0, which falls to the
			// default branch and keeps NO_SEGMENT.
			final int side = Offset.entrySide(shape, nodeA.dir);
			switch (side) {
				// Each case lists exactly the two directions that entrySide maps onto that side,
				// so any non-zero side here yields one of KIND_59 to KIND_70.
				case Offset.SIDE_UP_RIGHT:
					if (nodeA.dir == DIR_LEFT) rv = Offset.KIND_59;
					else if (nodeA.dir == DIR_DOWN_LEFT) rv = Offset.KIND_65;
					break;
				case Offset.SIDE_UP:
					if (nodeA.dir == DIR_DOWN_RIGHT) rv = Offset.KIND_70;
					else if (nodeA.dir == DIR_DOWN_LEFT) rv = Offset.KIND_60;
					break;
				case Offset.SIDE_UP_LEFT:
					if (nodeA.dir == DIR_DOWN_RIGHT) rv = Offset.KIND_61;
					else if (nodeA.dir == DIR_RIGHT) rv = Offset.KIND_69;
					break;
				case Offset.SIDE_DOWN_LEFT:
					if (nodeA.dir == DIR_UP_RIGHT) rv = Offset.KIND_68;
					else if (nodeA.dir == DIR_RIGHT) rv = Offset.KIND_62;
					break;
				case Offset.SIDE_DOWN:
					if (nodeA.dir == DIR_UP_RIGHT) rv = Offset.KIND_63;
					else if (nodeA.dir == DIR_UP_LEFT) rv = Offset.KIND_67;
					break;
				case Offset.SIDE_DOWN_RIGHT:
					if (nodeA.dir == DIR_LEFT) rv = Offset.KIND_66;
					else if (nodeA.dir == DIR_UP_LEFT) rv = Offset.KIND_64;
					break;

				default:
					break;
			}

		}
		return rv;
	}

	/**
	 * Returns a new Offset on each call. Kinds 59 to 70, NO_SEGMENT and any other unlisted code
	 * give (0, 0), as do KIND_55, KIND_57, KIND_75, KIND_76, KIND_79 and KIND_81 explicitly; e.g.
	 * KIND_51 gives (-4, -7).
	 */
	public static Offset pivotFor(int kind) {
		Offset offset = new Offset(0, 0);
		switch(kind) {
			case KIND_41:
			case KIND_52:
				offset = new Offset(-7, -1);
				break;
			case KIND_47:
			case KIND_44:
				offset = new Offset(-2, 0);
				break;
			case KIND_42:
				offset = new Offset(-1, -1);
				break;
			case KIND_45:
			case KIND_49:
				offset = new Offset(-1, -1);
				break;
			case KIND_43:
			case KIND_50:
				offset = new Offset(0, -4);
				break;
			case KIND_48:
				offset = new Offset(-1, 0);
				break;
			case KIND_51:
				offset = new Offset(-4, -7);
				break;
			case KIND_46:
				offset = new Offset(-4, -6);
				break;
			case KIND_53:
			case KIND_71:
			case KIND_72:
				offset = new Offset(-3, 0);
				break;
			case KIND_54:
			case KIND_78:
			case KIND_77:
				offset = new Offset(-3, -3);
				break;
			case KIND_82:
			case KIND_80:
			case KIND_56:
				offset = new Offset(0, -4);
				break;
			case KIND_79:
			case KIND_81:
			case KIND_55:
				offset = new Offset(0, 0);
				break;
			case KIND_74:
			case KIND_73:
			case KIND_58:
				offset = new Offset(0, -3);
				break;
			case KIND_76:
			case KIND_75:
			case KIND_57:
				offset = new Offset(0, 0);
				break;
		}
		return offset;
	}

	/**
	 * Returns a new Offset on each call. Each kind from 41 to 82 has a case, so only codes outside
	 * that range, NO_SEGMENT among them, give (0, 0). Every value is a single side offset, e.g.
	 * KIND_50 and KIND_45 both give (1, -1).
	 */
	public static Offset stepFor(int kind) {
		Offset offset = new Offset(0, 0);
		switch(kind) {
			case KIND_47:
			case KIND_41:
				offset = new Offset(-1, 1);
				break;
			case KIND_49:
			case KIND_42:
				offset = new Offset(1, 1);
				break;
			case KIND_45:
			case KIND_50:
				offset = new Offset(1, -1);
				break;
			case KIND_51:
			case KIND_43:
				offset = new Offset(0, -2);
				break;
			case KIND_48:
			case KIND_44:
				offset = new Offset(0, 2);
				break;
			case KIND_52:
			case KIND_46:
				offset = new Offset(-1, -1);
				break;
			case KIND_53:
			case KIND_59:
			case KIND_65:
			case KIND_71:
			case KIND_72:
				offset = new Offset(-1, 1);
				break;
			case KIND_64:
			case KIND_66:
			case KIND_77:
			case KIND_78:
			case KIND_54:
				offset = new Offset(-1, -1);
				break;
			case KIND_63:
			case KIND_67:
			case KIND_80:
			case KIND_82:
			case KIND_56:
				offset = new Offset(0, -2);
				break;
			case KIND_60:
			case KIND_70:
			case KIND_79:
			case KIND_81:
			case KIND_55:
				offset = new Offset(0, 2);
				break;
			case KIND_62:
			case KIND_68:
			case KIND_74:
			case KIND_73:
			case KIND_58:
				offset = new Offset(1, -1);
				break;
			case KIND_61:
			case KIND_69:
			case KIND_76:
			case KIND_75:
			case KIND_57:
				offset = new Offset(1, 1);
				break;
		}
		return offset;
	}

	/**
	 * Only DIR_UP_RIGHT and DIR_RIGHT depend on shape. For example, moveFor(DIR_UP_RIGHT,
	 * EDGE_UP_RIGHT) gives (1, -1), while DIR_UP_RIGHT with any other shape gives (0, -2). Every
	 * other code, known or not, gives (1, -1).
	 */
	public static Offset moveFor(int dir, int shape) {
		Offset offset = null;
		switch(dir) {
			case DIR_UP_RIGHT:
				offset = (shape == EDGE_UP_RIGHT) ? new Offset(1, -1) : new Offset(0, -2);
				break;
			case DIR_LEFT:
				offset = new Offset(1, -1);
				break;
			case DIR_RIGHT:
				offset = (shape == EDGE_UP_LEFT) ? new Offset(1, 1) : new Offset(1, -1);
				break;
			case DIR_DOWN_LEFT:
				offset = new Offset(1, -1);
				break;
			case DIR_DOWN_RIGHT:
			case DIR_UP_LEFT:
				offset = new Offset(1, -1);
				break;
			default:
				offset = new Offset(1, -1);
				break;
		}
		return offset;
	}

	public static int shapeOf(Offset offset) {
		int result = CELL_CENTRE;
		// Adding 40000, a multiple of 4, keeps the remainder non-negative for coordinates down to
		// -40000. For example, dx = -3 gives 39997 % 4 = 1. Below -40000, Java's % returns a
		// negative remainder, no branch matches, and the result stays CELL_CENTRE.
		final int modX = (offset.dx + 40000) % 4;
		final int modY = (offset.dy + 40000) % 4;
		// Each of the 16 residue pairs falls into exactly one branch. Adding (2, 2) to a position
		// never changes its shape. For example, (-3, 2) gives residues (1, 2), which is LEFT_OF_CENTRE.
		if (((modX == 0) && (modY == 0)) || ((modX == 2) && (modY == 2))) {
			result = CELL_CENTRE;
		} else if (((modX == 1) && (modY == 0)) || ((modX == 3) && (modY == 2))) {
			result = RIGHT_OF_CENTRE;
		} else if (((modX == 0) && (modY == 3)) || ((modX == 2) && (modY == 1))) {
			result = ABOVE_CENTRE;
		} else if (((modX == 3) && (modY == 0)) || ((modX == 1) && (modY == 2))) {
			result = LEFT_OF_CENTRE;
		} else if (((modX == 0) && (modY == 1)) || ((modX == 2) && (modY == 3))) {
			result = BELOW_CENTRE;
		} else if (((modX == 1) && (modY == 3)) || ((modX == 3) && (modY == 1))) {
			result = EDGE_UP_RIGHT;
		} else if (((modX == 0) && (modY == 2)) || ((modX == 2) && (modY == 0))) {
			result = EDGE_UP;
		} else if (((modX == 1) && (modY == 1)) || ((modX == 3) && (modY == 3))) {
			result = EDGE_UP_LEFT;
		}
		return result;
	}

	/**
	 * Side of the next cell that a light on a position of this shape enters when it travels in
	 * dir. Other shapes, or directions outside the listed pairs, give 0. For example,
	 * entrySide(EDGE_UP, DIR_DOWN_LEFT) is SIDE_UP.
	 */
	public static int entrySide(int shape, int dir) {
		int result = 0;
		if (shape == EDGE_UP_RIGHT) {
			// Two directions lead to each side: on EDGE_UP_RIGHT both DIR_RIGHT and DIR_UP_RIGHT
			// enter SIDE_DOWN_LEFT, and DIR_LEFT and DIR_DOWN_LEFT enter SIDE_UP_RIGHT.
			if ((dir == DIR_RIGHT) || (dir == DIR_UP_RIGHT)) {
				result = Offset.SIDE_DOWN_LEFT;
			} else if ((dir == DIR_LEFT) || (dir == DIR_DOWN_LEFT)) {
				result = Offset.SIDE_UP_RIGHT;
			}
		} else if (shape == EDGE_UP) {
			if ((dir == DIR_DOWN_RIGHT) || (dir == DIR_DOWN_LEFT)) {
				result = Offset.SIDE_UP;
			} else if ((dir == DIR_UP_RIGHT) || (dir == DIR_UP_LEFT)) {
				result = Offset.SIDE_DOWN;
			}
		} else if (shape == EDGE_UP_LEFT) {
			if ((dir == DIR_RIGHT) || (dir == DIR_DOWN_RIGHT)) {
				result = Offset.SIDE_UP_LEFT;
			} else if ((dir == DIR_LEFT) || (dir == DIR_UP_LEFT)) {
				result = Offset.SIDE_DOWN_RIGHT;
			}
		}
		return result;
	}

	/**
	 * Always returns 0, whatever dir is.
	 */
	public static int zeroFor(int dir) {
		return 0;
	}

	/**
	 * For CELL_CENTRE this returns the argument itself, not a copy. Shapes RIGHT_OF_CENTRE to
	 * BELOW_CENTRE move by one unit onto a CELL_CENTRE position, e.g. (1, 0) becomes (0, 0). Shapes
	 * EDGE_UP_RIGHT, EDGE_UP and EDGE_UP_LEFT return null.
	 */
	public static Offset shifted(Offset offset) {
		Offset result = null;
		final int shape = Offset.shapeOf(offset);
		if (shape == Offset.CELL_CENTRE) result = offset;
		else if (shape == Offset.RIGHT_OF_CENTRE) result = new Offset(offset.dx - 1, offset.dy);
		else if (shape == Offset.ABOVE_CENTRE) result = new Offset(offset.dx, offset.dy + 1);
		else if (shape == Offset.LEFT_OF_CENTRE) result = new Offset(offset.dx + 1, offset.dy);
		else if (shape == Offset.BELOW_CENTRE) result = new Offset(offset.dx, offset.dy - 1);
		return result;
	}

	/**
	 * Direction after a turn, for a shape and direction. Any pair not listed returns 0.
	 */
	public static int turnedDirection(int shape, int dir) {
		int result = 0;
		// On each edge shape the mapping swaps directions in pairs, so turning twice restores dir.
		// On EDGE_UP_RIGHT, DIR_UP_RIGHT and DIR_LEFT swap, as do DIR_RIGHT and DIR_DOWN_LEFT.
		if (shape == EDGE_UP_RIGHT) {
			if (dir == Offset.DIR_UP_RIGHT) result = DIR_LEFT;
			else if (dir == Offset.DIR_RIGHT) result = DIR_DOWN_LEFT;
			else if (dir == Offset.DIR_LEFT) result = DIR_UP_RIGHT;
			else if (dir == Offset.DIR_DOWN_LEFT) result = DIR_RIGHT;

		} else if (shape == EDGE_UP) {
			if (dir == Offset.DIR_UP_RIGHT) result = DIR_DOWN_RIGHT;
			else if (dir == Offset.DIR_UP_LEFT) result = DIR_DOWN_LEFT;
			else if (dir == Offset.DIR_DOWN_RIGHT) result = DIR_UP_RIGHT;
			else if (dir == Offset.DIR_DOWN_LEFT) result = DIR_UP_LEFT;

		} else if (shape == EDGE_UP_LEFT) {
			if (dir == Offset.DIR_RIGHT) result = DIR_UP_LEFT;
			else if (dir == Offset.DIR_LEFT) result = DIR_DOWN_RIGHT;
			else if (dir == Offset.DIR_DOWN_RIGHT) result = DIR_LEFT;
			else if (dir == Offset.DIR_UP_LEFT) result = DIR_RIGHT;
		}
		return result;
	}

	/**
	 * Inverse of offsetFor for the four diagonal and two vertical long moves. For example,
	 * indexFor(2, -2) is NEIGHBOUR_UP_RIGHT and offsetFor of that is (2, -2). Every other pair gives 0.
	 */
	public static int indexFor(int dx, int dy) {
		int rv = 0;
		if (dx == -2) {
			if (dy == -2) rv = NEIGHBOUR_UP_LEFT;
			else if (dy == 2) rv = NEIGHBOUR_DOWN_LEFT;
			else rv = 0;
		} else if (dx == 2) {
			if (dy == -2) rv = NEIGHBOUR_UP_RIGHT;
			else if (dy == 2) rv = NEIGHBOUR_DOWN_RIGHT;
			else rv = 0;
		} else if (dx == 0) {
			if (dy == -4) rv = NEIGHBOUR_UP;
			else if (dy == 4) rv = NEIGHBOUR_DOWN;
			else rv = 0;
		}
		return rv;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares coordinates only, which is how segmentBetween matches a difference against the
		// cached offsets. The argument is cast without a check: a non-Offset throws
		// ClassCastException and null throws NullPointerException.
		final Offset o = (Offset) obj;
		return ((dx == o.dx) && (dy == o.dy));
	}

	// Offset from a cell's centre to the given side of the cell
	private static Offset sideOffset(int side) {
		// Codes that are not sides, including 0, give (0, 0).
		Offset result = null;
		// Each side offset is half of the matching NEIGHBOUR step, e.g. SIDE_UP_RIGHT is (1, -1)
		// against NEIGHBOUR_UP_RIGHT's (2, -2).
		if (side == SIDE_UP_RIGHT) result = new Offset(1, -1);
		else if (side == SIDE_UP) result = new Offset(0, -2);
		else if (side == SIDE_UP_LEFT) result = new Offset(-1, -1);
		else if (side == SIDE_DOWN_LEFT) result = new Offset(-1, 1);
		else if (side == SIDE_DOWN) result = new Offset(0, 2);
		else if (side == SIDE_DOWN_RIGHT) result = new Offset(1, 1);
		else result = new Offset(0, 0);
		return result;
	}

	/**
	 * Returns a new Offset on each call. The four direct kinds 41, 45, 49 and 52 give (8, 2), and
	 * the other eight direct kinds give (5, 7). Kinds 53 to 58 and 71 to 82 give (2, 2), and 59 to
	 * 70 or any other code give (1, 1).
	 */
	public static Offset weightOf(int segmentKind) {
		Offset result = null;
		switch(segmentKind) {
			case KIND_41:
			case KIND_45:
			case KIND_49:
			case KIND_52:
				result = new Offset(8, 2);
				break;
			case KIND_42:
			case KIND_43:
			case KIND_44:
			case KIND_46:
			case KIND_47:
			case KIND_48:
			case KIND_50:
			case KIND_51:
				result = new Offset(5, 7);
				break;
			case KIND_53:
			case KIND_54:
			case KIND_55:
			case KIND_56:
			case KIND_57:
			case KIND_58:
			case KIND_71:
			case KIND_72:
			case KIND_77:
			case KIND_78:
			case KIND_73:
			case KIND_74:
			case KIND_79:
			case KIND_81:
			case KIND_80:
			case KIND_82:
			case KIND_75:
			case KIND_76:
				result = new Offset(2, 2);
				break;
			default:
				result = new Offset(1, 1);
		}
		return result;
	}

	/**
	 * Groups kinds exactly as weightOf does, with (4, 1), (5, 3) and (2, 2), but gives (0, 0)
	 * rather than (1, 1) for kinds 59 to 70 and any other code.
	 */
	public static Offset scaleOf(int segmentKind) {
		Offset result = null;
		switch(segmentKind) {
			case KIND_41:
			case KIND_45:
			case KIND_49:
			case KIND_52:
				result = new Offset(4, 1);
				break;
			case KIND_42:
			case KIND_43:
			case KIND_44:
			case KIND_46:
			case KIND_47:
			case KIND_48:
			case KIND_50:
			case KIND_51:
				result = new Offset(5, 3);
				break;
			case KIND_53:
			case KIND_54:
			case KIND_55:
			case KIND_56:
			case KIND_57:
			case KIND_58:
			case KIND_71:
			case KIND_72:
			case KIND_77:
			case KIND_78:
			case KIND_73:
			case KIND_74:
			case KIND_79:
			case KIND_81:
			case KIND_80:
			case KIND_82:
			case KIND_75:
			case KIND_76:
				result = new Offset(2, 2);
				break;
			default:
				result = new Offset(0, 0);
		}
		return result;
	}

	public void setDx(int dx) {
		this.dx = dx;
	}

	public void setDy(int dy) {
		this.dy = dy;
	}

	public void set(final int dx, final int dy) {
		setDx(dx);
		setDy(dy);
	}

	/**
	 * cell should be the centre of the cell being crossed, because the new tile is cell plus the
	 * exit side's offset; nSrc.tile only supplies the shape.
	 */
	public static void placeNode(final PathNode nDest, PathNode nSrc, Offset cell) {
		// Shape, side and direction of nSrc are all read before nDest is written, so nDest and nSrc
		// may be the same node.
		final int shape = shapeOf(nSrc.tile);
		final int entrySide = entrySide(shape, nSrc.dir);
		int exitSide = 0;
		int nextDirection = 0;
		// Moves to the next side in a six-side cycle. For example, shape EDGE_UP_RIGHT with
		// DIR_LEFT enters SIDE_UP_RIGHT, so the destination is SIDE_UP with DIR_UP_LEFT and tile
		// cell + (0, -2). A side or direction not covered leaves exitSide and nextDirection at 0, so
		// the tile is a copy of cell and the direction is 0.
		if (entrySide == SIDE_UP_RIGHT) {
			if (nSrc.dir == DIR_LEFT) {
				exitSide = SIDE_UP;
				nextDirection = DIR_UP_LEFT;
			} else if (nSrc.dir == DIR_DOWN_LEFT) {
				exitSide = SIDE_DOWN_RIGHT;
				nextDirection = DIR_DOWN_RIGHT;
			}
		} else if (entrySide == SIDE_UP) {
			if (nSrc.dir == DIR_DOWN_RIGHT) {
				exitSide = SIDE_UP_RIGHT;
				nextDirection = DIR_RIGHT;
			} else if (nSrc.dir == DIR_DOWN_LEFT) {
				exitSide = SIDE_UP_LEFT;
				nextDirection = DIR_LEFT;
			}
		} else if (entrySide == SIDE_UP_LEFT) {
			if (nSrc.dir == DIR_DOWN_RIGHT) {
				exitSide = SIDE_DOWN_LEFT;
				nextDirection = DIR_DOWN_LEFT;
			} else if (nSrc.dir == DIR_RIGHT) {
				exitSide = SIDE_UP;
				nextDirection = DIR_UP_RIGHT;
			}
		} else if (entrySide == SIDE_DOWN_LEFT) {
			if (nSrc.dir == DIR_UP_RIGHT) {
				exitSide = SIDE_UP_LEFT;
				nextDirection = DIR_UP_LEFT;
			} else if (nSrc.dir == DIR_RIGHT) {
				exitSide = SIDE_DOWN;
				nextDirection = DIR_DOWN_RIGHT;
			}
		} else if (entrySide == SIDE_DOWN) {
			if (nSrc.dir == DIR_UP_RIGHT) {
				exitSide = SIDE_DOWN_RIGHT;
				nextDirection = DIR_RIGHT;
			} else if (nSrc.dir == DIR_UP_LEFT) {
				exitSide = SIDE_DOWN_LEFT;
				nextDirection = DIR_LEFT;
			}
		} else if (entrySide == SIDE_DOWN_RIGHT) {
			if (nSrc.dir == DIR_UP_LEFT) {
				exitSide = SIDE_UP_RIGHT;
				nextDirection = DIR_UP_RIGHT;
			} else if (nSrc.dir == DIR_LEFT) {
				exitSide = SIDE_DOWN;
				nextDirection = DIR_DOWN_LEFT;
			}
		}
		final Offset exitOffset = sideOffset(exitSide);
		// This is always a new Offset, so nDest shares no instance with cell or nSrc; e.g. cell
		// (4, 4) with exit SIDE_UP_RIGHT gives tile (5, 3).
		nDest.tile = new Offset(cell.dx + exitOffset.dx, cell.dy + exitOffset.dy);
		nDest.dir = nextDirection;
	}

}
