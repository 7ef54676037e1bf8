/*
 * Game piece with a kind, position, colour, pin flag and direction. It converts to and from a
 * packed int code and writes itself as a tagged text line. rotate reads the piece's shape from its
 * position through Offset.shapeOf, so a source piece turns only while it sits on an edge shape.
 * nextColor cycles the colour through LevelTables.COLOR_COUNT values.
 */
package com.sydarex.bendthelight.grid;

public class Piece extends LevelObject {

	static final String COLOR_TAG = "color";

	static final String PINNED_TAG = "pinned";
	static final String DIR_TAG = "dir";

	public static final int TYPE_1 = 1;

	public static final int TYPE_SOURCE = 11;

	public static final int TYPE_TARGET = 12;

	public static final int TYPE_LIT_TARGET = 13;

	public static final int TYPE_MIRROR = 101;

	public static final int TYPE_102 = 102;

	public static final int TYPE_103 = 103;

	public static final int TYPE_104 = 104;

	public static final int TYPE_SPLITTER = 105;

	public static final int TYPE_106 = 106;

	public static final int TYPE_124 = 124;

	public static final int TYPE_125 = 125;

	public static final int TYPE_121 = 121;

	public static final int TYPE_122 = 122;

	public static final int TYPE_123 = 123;

	public int color = 0;
	private int pinned = 0;

	int dir = 0;
	int extraState = 0;

	/**
	 * The packed code holds the kind above the low byte and the colour in it: 101 * 256 + 3 =
	 * 25859 gives kind 101 and colour 3. Position starts at (0, 0), and pinned and dir at 0.
	 */
	public Piece(int code) {
		super(code / 256, new Offset(0, 0));
		this.color = code % 256;
	}

	public Piece(int type, Offset position, int color, int pinned, int dir) {
		super(type, position);
		this.color = color;
		this.setPinned(pinned);
		this.dir = dir;
	}

	public Piece(final Piece p) {
		// Shares p's position Offset rather than copying it, so changing that Offset in place
		// moves both pieces; extraState is not copied and starts at 0.
		super(p.kind, p.position);
		this.color = p.color;
		this.setPinned(p.pinned);
		this.dir = p.dir;
	}

	public void setPosition(Offset position) {
		this.position = position;
	}

	@Override
	public String toString() {
		final StringBuffer str = new StringBuffer(128);
		str.append(super.toString());
		// Colour, pinned and dir are written only when non-zero, so a plain piece prints just the
		// base text.
		if (color != NONE)
			str.append(SEPARATOR).append(COLOR_TAG).append(EQUALS_TAG).append(color);
		if (getPinned() != NONE)
			str.append(SEPARATOR).append(PINNED_TAG).append(EQUALS_TAG).append(getPinned());
		if (dir != Offset.NO_DIRECTION)
			str.append(SEPARATOR).append(DIR_TAG).append(EQUALS_TAG).append(dir);
		return str.toString();
	}

	/**
	 * Inverse of the int constructor for unpinned pieces, e.g. kind 101 with colour 3 gives 25859.
	 * A piece with pinned 1 encodes as -1, dropping kind and colour. A colour of 256 or more would
	 * spill into the kind part.
	 */
	public int encode() {
		return getPinned() == 1 ? -1 : (this.kind * 256) + this.color;
	}

	/**
	 * Only TYPE_SOURCE pieces turn. Each shape cycles through its own four directions, and any dir
	 * outside that cycle resets to the first one. Other shapes leave dir as it is.
	 */
	public void rotate() {
		if (this.kind == Piece.TYPE_SOURCE) {
			// For example, a source at (1, 3), shape EDGE_UP_RIGHT, facing DIR_RIGHT turns to
			// DIR_DOWN_LEFT. Centre and mid-cell shapes match no case.
			switch (Offset.shapeOf(this.position)) {
				case Offset.EDGE_UP_RIGHT: {
					if (this.dir == Offset.DIR_UP_RIGHT) {
						this.dir = Offset.DIR_RIGHT;
					} else if (this.dir == Offset.DIR_RIGHT) {
						this.dir = Offset.DIR_DOWN_LEFT;
					} else if (this.dir == Offset.DIR_DOWN_LEFT) {
						this.dir = Offset.DIR_LEFT;
					} else if (this.dir == Offset.DIR_LEFT) {
						this.dir = Offset.DIR_UP_RIGHT;
					} else
						this.dir = Offset.DIR_UP_RIGHT;
				}
					break;

				case Offset.EDGE_UP_LEFT: {
					if (this.dir == Offset.DIR_RIGHT) {
						this.dir = Offset.DIR_DOWN_RIGHT;
					} else if (this.dir == Offset.DIR_DOWN_RIGHT) {
						this.dir = Offset.DIR_LEFT;
					} else if (this.dir == Offset.DIR_LEFT) {
						this.dir = Offset.DIR_UP_LEFT;
					} else if (this.dir == Offset.DIR_UP_LEFT) {
						this.dir = Offset.DIR_RIGHT;
					} else
						this.dir = Offset.DIR_RIGHT;
				}
					break;

				case Offset.EDGE_UP: {
					if (this.dir == Offset.DIR_UP_RIGHT) {
						this.dir = Offset.DIR_DOWN_RIGHT;
					} else if (this.dir == Offset.DIR_DOWN_RIGHT) {
						this.dir = Offset.DIR_DOWN_LEFT;
					} else if (this.dir == Offset.DIR_DOWN_LEFT) {
						this.dir = Offset.DIR_UP_LEFT;
					} else if (this.dir == Offset.DIR_UP_LEFT) {
						this.dir = Offset.DIR_UP_RIGHT;
					} else
						this.dir = Offset.DIR_UP_RIGHT;
				}
					break;
			}
		}
	}

	public void nextColor() {
		// Wraps to 0 after COLOR_COUNT - 1.
		this.color = (this.color + 1) % LevelTables.COLOR_COUNT;
	}

	public boolean isSameAs(final Piece p) {
		// Position and dir are ignored, so pieces of the same kind, colour and pin state match
		// wherever they sit.
		return (this.kind == p.kind && this.color == p.color && this.getPinned() == p.getPinned());
	}

	public int getPinned() {
		return pinned;
	}

	public void setPinned(int p) {
		pinned = p;
	}
}
