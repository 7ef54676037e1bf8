package com.sydarex.bendthelight.grid;

/**
 * Mutable two-component integer offset, plus static tables that map direction, shape and
 * segment-kind codes to offsets. Both fields are public and can be changed through the setters.
 */
public class Offset {

	/* Segment kinds */
	public final static int KIND_37 = 37;
	public final static int KIND_40 = 40;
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

	public final static int ORIGIN = 0;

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

	/* Direction, shape and node kind codes */
	public final static int ROT_1 = 1;
	public final static int ROT_2 = 2;
	public final static int ROT_3 = 3;
	public final static int ROT_5 = 5;
	public final static int ROT_6 = 6;
	public final static int ROT_7 = 7;
	public final static int ROT_9 = 9;
	public final static int ROT_10 = 10;
	public final static int ROT_11 = 11;
	public final static int ROT_12 = 12;
	public final static int ROT_13 = 13;
	public final static int ROT_14 = 14;
	public final static int ROT_21 = 21;
	public final static int ROT_22 = 22;
	public final static int ROT_23 = 23;
	public final static int ROT_27 = 27;
	public final static int ROT_28 = 28;
	public final static int ROT_29 = 29;
	public final static int ROT_30 = 30;
	public final static int ROT_31 = 31;
	public final static int KIND_32 = 32;
	public final static int KIND_33 = 33;
	public final static int KIND_34 = 34;
	public final static int KIND_35 = 35;
	public final static int KIND_36 = 36;

	public int dx;

	public int dy;

	public Offset(int dx, int dy) {
		super();
		this.dx = dx;
		this.dy = dy;
	}

	public Offset(Offset o) {
		this.dx = o.dx;
		this.dy = o.dy;
	}

	/**
	 * Returns one shared instance per direction code, created on first request. Callers must not
	 * change the result, or every later call with that code sees the new value. Any code other
	 * than the twelve directions returns (0, 0).
	 */
	public static Offset offsetFor(int rot) {
		Offset result = null;
		switch(rot) {
			case ROT_14:
				if (cachedOffset14 == null) cachedOffset14 = new Offset(0, 4);
				result = cachedOffset14;
				break;
			case ROT_13:
				if (cachedOffset13 == null) cachedOffset13 = new Offset(0, -4);
				result = cachedOffset13;
				break;
			case ROT_12:
				if (cachedOffset12 == null) cachedOffset12 = new Offset(-2, 2);
				result = cachedOffset12;
				break;
			case ROT_11:
				if (cachedOffset11 == null) cachedOffset11 = new Offset(-2, -2);
				result = cachedOffset11;
				break;
			case ROT_2:
				if (cachedOffset2 == null) cachedOffset2 = new Offset(2, 0);
				result = cachedOffset2;
				break;
			case ROT_6:
				if (cachedOffset6 == null) cachedOffset6 = new Offset(-2, 0);
				result = cachedOffset6;
				break;
			case ROT_1:
				if (cachedOffset1 == null) cachedOffset1 = new Offset(1, -3);
				result = cachedOffset1;
				break;
			case ROT_10:
				if (cachedOffset10 == null) cachedOffset10 = new Offset(2, 2);
				result = cachedOffset10;
				break;
			case ROT_9:
				if (cachedOffset9 == null) cachedOffset9 = new Offset(2, -2);
				result = cachedOffset9;
				break;
			case ROT_7:
				if (cachedOffset7 == null) cachedOffset7 = new Offset(-1, -3);
				result = cachedOffset7;
				break;
			case ROT_5:
				if (cachedOffset5 == null) cachedOffset5 = new Offset(-1, 3);
				result = cachedOffset5;
				break;
			case ROT_3:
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

	// Segment kind for the step from nodeA to nodeB; KIND_40 when no segment fits
	public static int directionBetween(final PathNode nodeA, final PathNode nodeB) {
		int rv = 0;
		final Offset diff = new Offset(nodeB.tile.dx - nodeA.tile.dx, nodeB.tile.dy - nodeA.tile.dy);
		// If no direction offset matches the difference, rv stays 0. Every shape branch below then
		// turns that into KIND_40.
		for (final int r : new int[] { ROT_1, ROT_2, ROT_3, ROT_5, ROT_6, ROT_7, ROT_9, ROT_10, ROT_11, ROT_12, ROT_13, ROT_14 })
			if (diff.equals(offsetFor(r))) {
				rv = r;
				break;
			}
		// Only shapes ROT_21, ROT_22 and ROT_23 can yield a direct segment kind. Any other shape
		// goes straight to KIND_40.
		final int shape = shapeOf(nodeA.tile);
		switch (shape) {
			case ROT_21:
				if (rv == Offset.ROT_1) rv = Offset.KIND_50;
				else if (rv == Offset.ROT_6) rv = Offset.KIND_41;
				else if (rv == Offset.ROT_5) rv = Offset.KIND_47;
				else if (rv == Offset.ROT_2) rv = Offset.KIND_45;
				else if (rv == Offset.ROT_9) rv = ((nodeA.row == 2) ? Offset.KIND_73 : Offset.KIND_74);
				else if (rv == Offset.ROT_12) rv = ((nodeA.row == 6) ? Offset.KIND_71 : Offset.KIND_72);
				else rv = Offset.KIND_40;
				break;
			case ROT_22:
				if (rv == Offset.ROT_5) rv = Offset.KIND_44;
				else if (rv == Offset.ROT_3) rv = Offset.KIND_48;
				else if (rv == Offset.ROT_7) rv = Offset.KIND_51;
				else if (rv == Offset.ROT_1) rv = Offset.KIND_43;
				else if (rv == Offset.ROT_14) rv = ((nodeA.row == 3) ? Offset.KIND_79 : Offset.KIND_81);
				else if (rv == Offset.ROT_13) rv = ((nodeA.row == 1) ? Offset.KIND_82 : Offset.KIND_80);
				else rv = Offset.KIND_40;
				break;
			case ROT_23:
				if (rv == Offset.ROT_2) rv = Offset.KIND_49;
				else if (rv == Offset.ROT_3) rv = Offset.KIND_42;
				else if (rv == Offset.ROT_6) rv = Offset.KIND_52;
				else if (rv == Offset.ROT_7) rv = Offset.KIND_46;
				else if (rv == Offset.ROT_10) rv = ((nodeA.row == 2) ? Offset.KIND_75 : Offset.KIND_76);
				else if (rv == Offset.ROT_11) rv = ((nodeA.row == 6) ? Offset.KIND_77 : Offset.KIND_78);
				else rv = Offset.KIND_40;
				break;
			default:
				rv = Offset.KIND_40;
				break;
		}

		// Fallback when no direct segment fits: the node kind for nodeA's shape and row chooses
		// the kind instead. For example, shape ROT_21 at row 6 gives KIND_32, so the result is
		// KIND_59. A row not listed for that node kind leaves KIND_40.
		if (rv == Offset.KIND_40) {
			final int kind = Offset.kindAt(shape, nodeA.row);
			switch (kind) {
				case Offset.KIND_32:
					if (nodeA.row == 6) rv = Offset.KIND_59;
					else if (nodeA.row == 5) rv = Offset.KIND_65;
					break;
				case Offset.KIND_33:
					if (nodeA.row == 3) rv = Offset.KIND_70;
					else if (nodeA.row == 5) rv = Offset.KIND_60;
					break;
				case Offset.KIND_34:
					if (nodeA.row == 3) rv = Offset.KIND_61;
					else if (nodeA.row == 2) rv = Offset.KIND_69;
					break;
				case Offset.KIND_35:
					if (nodeA.row == 1) rv = Offset.KIND_68;
					else if (nodeA.row == 2) rv = Offset.KIND_62;
					break;
				case Offset.KIND_36:
					if (nodeA.row == 1) rv = Offset.KIND_63;
					else if (nodeA.row == 7) rv = Offset.KIND_67;
					break;
				case Offset.KIND_37:
					if (nodeA.row == 6) rv = Offset.KIND_66;
					else if (nodeA.row == 7) rv = Offset.KIND_64;
					break;

				default:
					break;
			}

		}
		return rv;
	}

	/**
	 * Returns a new object on every call. Kinds not listed give (0, 0), and several kinds share
	 * the same pivot.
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
	 * Single step for a segment kind: a diagonal of one unit or a vertical of two. Kinds not
	 * listed give (0, 0). The result is a new object on every call.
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
	 * Only ROT_1 and ROT_2 depend on value. For example, moveFor(ROT_1, ROT_21) gives (1, -1),
	 * while ROT_1 with any other value gives (0, -2). Every other code, known or not, gives (1,
	 * -1).
	 */
	public static Offset moveFor(int rot, int value) {
		Offset offset = null;
		switch(rot) {
			case ROT_1:
				offset = (value == ROT_21) ? new Offset(1, -1) : new Offset(0, -2);
				break;
			case ROT_6:
				offset = new Offset(1, -1);
				break;
			case ROT_2:
				offset = (value == ROT_23) ? new Offset(1, 1) : new Offset(1, -1);
				break;
			case ROT_5:
				offset = new Offset(1, -1);
				break;
			case ROT_3:
			case ROT_7:
				offset = new Offset(1, -1);
				break;
			default:
				offset = new Offset(1, -1);
				break;
		}
		return offset;
	}

	public static int shapeOf(Offset offset) {
		int result = ROT_31;
		// Adding 40000, a multiple of 4, keeps the remainder non-negative for coordinates down to
		// -40000. For example, dx = -3 gives 39997 % 4 = 1. Below -40000, Java's % returns a
		// negative remainder, no branch matches, and the result stays ROT_31.
		final int modX = (offset.dx + 40000) % 4;
		final int modY = (offset.dy + 40000) % 4;
		// Each of the 16 residue pairs falls into exactly one branch. Adding (2, 2) to a position
		// never changes its shape. For example, (-3, 2) gives residues (1, 2), which is ROT_29.
		if (((modX == 0) && (modY == 0)) || ((modX == 2) && (modY == 2))) {
			result = ROT_31;
		} else if (((modX == 1) && (modY == 0)) || ((modX == 3) && (modY == 2))) {
			result = ROT_27;
		} else if (((modX == 0) && (modY == 3)) || ((modX == 2) && (modY == 1))) {
			result = ROT_28;
		} else if (((modX == 3) && (modY == 0)) || ((modX == 1) && (modY == 2))) {
			result = ROT_29;
		} else if (((modX == 0) && (modY == 1)) || ((modX == 2) && (modY == 3))) {
			result = ROT_30;
		} else if (((modX == 1) && (modY == 3)) || ((modX == 3) && (modY == 1))) {
			result = ROT_21;
		} else if (((modX == 0) && (modY == 2)) || ((modX == 2) && (modY == 0))) {
			result = ROT_22;
		} else if (((modX == 1) && (modY == 1)) || ((modX == 3) && (modY == 3))) {
			result = ROT_23;
		}
		return result;
	}

	/**
	 * Node kind for a shape and row. Other shapes, or rows outside the listed pairs, give 0. For
	 * example, kindAt(ROT_22, 5) is KIND_33.
	 */
	public static int kindAt(int shape, int n) {
		int result = 0;
		if (shape == ROT_21) {
			if ((n == 2) || (n == 1)) {
				result = Offset.KIND_35;
			} else if ((n == 6) || (n == 5)) {
				result = Offset.KIND_32;
			}
		} else if (shape == ROT_22) {
			if ((n == 3) || (n == 5)) {
				result = Offset.KIND_33;
			} else if ((n == 1) || (n == 7)) {
				result = Offset.KIND_36;
			}
		} else if (shape == ROT_23) {
			if ((n == 2) || (n == 3)) {
				result = Offset.KIND_34;
			} else if ((n == 6) || (n == 7)) {
				result = Offset.KIND_37;
			}
		}
		return result;
	}

	/**
	 * Always returns 0, whatever rot is.
	 */
	public static int zeroFor(int rot) {
		int result = 0;
		return result;
	}

	/**
	 * For ROT_31 this returns the argument itself, not a copy. Shapes ROT_27 to ROT_30 move by one
	 * unit onto a ROT_31 position, e.g. (1, 0) becomes (0, 0). Shapes ROT_21, ROT_22 and ROT_23
	 * return null.
	 */
	public static Offset shifted(Offset offset) {
		Offset result = null;
		final int shape = Offset.shapeOf(offset);
		if (shape == Offset.ROT_31) result = offset;
		else if (shape == Offset.ROT_27) result = new Offset(offset.dx - 1, offset.dy);
		else if (shape == Offset.ROT_28) result = new Offset(offset.dx, offset.dy + 1);
		else if (shape == Offset.ROT_29) result = new Offset(offset.dx + 1, offset.dy);
		else if (shape == Offset.ROT_30) result = new Offset(offset.dx, offset.dy - 1);
		return result;
	}

	/**
	 * Row index for a shape and direction. Any pair not listed returns 0.
	 */
	public static int turnIndex(int shape, int rot) {
		int result = 0;
		if (shape == ROT_21) {
			if (rot == Offset.ROT_1) result = 6;
			else if (rot == Offset.ROT_2) result = 5;
			else if (rot == Offset.ROT_6) result = 1;
			else if (rot == Offset.ROT_5) result = 2;

		} else if (shape == ROT_22) {
			if (rot == Offset.ROT_1) result = 3;
			else if (rot == Offset.ROT_7) result = 5;
			else if (rot == Offset.ROT_3) result = 1;
			else if (rot == Offset.ROT_5) result = 7;

		} else if (shape == ROT_23) {
			if (rot == Offset.ROT_2) result = 7;
			else if (rot == Offset.ROT_6) result = 3;
			else if (rot == Offset.ROT_3) result = 6;
			else if (rot == Offset.ROT_7) result = 2;
		}
		return result;
	}

	/**
	 * Inverse of offsetFor for the four diagonal and two vertical long moves. For example,
	 * indexFor(2, -2) is 9 and offsetFor(9) is (2, -2). Every other pair gives 0.
	 */
	public static int indexFor(int dx, int dy) {
		int rv = 0;
		if (dx == -2) {
			if (dy == -2) rv = 11;
			else if (dy == 2) rv = 12;
			else rv = 0;
		} else if (dx == 2) {
			if (dy == -2) rv = 9;
			else if (dy == 2) rv = 10;
			else rv = 0;
		} else if (dx == 0) {
			if (dy == -4) rv = 13;
			else if (dy == 4) rv = 14;
			else rv = 0;
		}
		return rv;
	}

	/**
	 * obj must be a non-null Offset. Anything else throws on the cast or the field access.
	 */
	@Override
	public boolean equals(Object obj) {
		final Offset o = (Offset) obj;
		return ((dx == o.dx) && (dy == o.dy));
	}

	// Unit offset towards the neighbouring node of the given kind
	private static Offset moveOffset(int unitNode) {
		// Kinds that are not node kinds, including 0, give (0, 0).
		Offset result = null;
		if (unitNode == KIND_32) result = new Offset(1, -1);
		else if (unitNode == KIND_33) result = new Offset(0, -2);
		else if (unitNode == KIND_34) result = new Offset(-1, -1);
		else if (unitNode == KIND_35) result = new Offset(-1, 1);
		else if (unitNode == KIND_36) result = new Offset(0, 2);
		else if (unitNode == KIND_37) result = new Offset(1, 1);
		else result = new Offset(0, 0);
		return result;
	}

	/**
	 * Same three kind groups as scaleOf. Unlisted kinds fall back to (1, 1) here but to (0, 0) in
	 * scaleOf.
	 */
	public static Offset weightOf(int nodeKind) {
		Offset result = null;
		switch(nodeKind) {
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

	public static Offset scaleOf(int nodeKind) {
		Offset result = null;
		switch(nodeKind) {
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

	public static void placeNode(final PathNode nDest, PathNode nSrc, Offset unitOffset) {
		// Shape, kind and row of nSrc are all read before nDest is written, so nDest and nSrc may
		// be the same node.
		final int shape = shapeOf(nSrc.tile);
		final int prev = kindAt(shape, nSrc.row);
		int next = 0;
		int nextRow = 0;
		// Moves to the next node in a six-kind cycle. For example, shape ROT_21 at row 6 is
		// KIND_32, so the destination is KIND_33 at row 7 with tile unitOffset + (0, -2). A kind
		// or row not covered leaves next and nextRow at 0, so the tile is a copy of unitOffset and
		// the row is 0.
		if (prev == KIND_32) {
			if (nSrc.row == 6) {
				next = KIND_33;
				nextRow = 7;
			} else if (nSrc.row == 5) {
				next = KIND_37;
				nextRow = 3;
			}
		} else if (prev == KIND_33) {
			if (nSrc.row == 3) {
				next = KIND_32;
				nextRow = 2;
			} else if (nSrc.row == 5) {
				next = KIND_34;
				nextRow = 6;
			}
		} else if (prev == KIND_34) {
			if (nSrc.row == 3) {
				next = KIND_35;
				nextRow = 5;
			} else if (nSrc.row == 2) {
				next = KIND_33;
				nextRow = 1;
			}
		} else if (prev == KIND_35) {
			if (nSrc.row == 1) {
				next = KIND_34;
				nextRow = 7;
			} else if (nSrc.row == 2) {
				next = KIND_36;
				nextRow = 3;
			}
		} else if (prev == KIND_36) {
			if (nSrc.row == 1) {
				next = KIND_37;
				nextRow = 2;
			} else if (nSrc.row == 7) {
				next = KIND_35;
				nextRow = 6;
			}
		} else if (prev == KIND_37) {
			if (nSrc.row == 7) {
				next = KIND_32;
				nextRow = 1;
			} else if (nSrc.row == 6) {
				next = KIND_36;
				nextRow = 5;
			}
		}
		final Offset unitOffsetTile = moveOffset(next);
		nDest.tile = new Offset(unitOffset.dx + unitOffsetTile.dx, unitOffset.dy + unitOffsetTile.dy);
		nDest.row = nextRow;
	}

}
