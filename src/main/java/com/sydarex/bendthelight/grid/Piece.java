package com.sydarex.bendthelight.grid;

public class Piece extends LevelObject {

	static final String COLOR_TAG = "color";

	static final String PINNED_TAG = "pinned";
	static final String DIR_TAG = "dir";

	public static final int TYPE_1 = 1;

	public static final int TYPE_11 = 11;

	public static final int TYPE_12 = 12;

	public static final int TYPE_13 = 13;

	public static final int TYPE_101 = 101;

	public static final int TYPE_102 = 102;

	public static final int TYPE_103 = 103;

	public static final int TYPE_104 = 104;

	public static final int TYPE_105 = 105;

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
	 * Unpacks kind and color from one int: 773 = 3*256 + 5 gives kind 3 and color 5.
	 */
	public Piece(int i) {
		super(i / 256, new Offset(0, 0));
		this.color = i % 256;
	}

	public Piece(int type, Offset position, int color, int pinned, int dir) {
		super(type, position);
		this.color = color;
		this.setPinned(pinned);
		this.dir = dir;
	}

	/**
	 * Shares p's position object instead of copying it. extraState is left at 0.
	 */
	public Piece(final Piece p) {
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
		if (color != NONE)
			str.append(SEPARATOR).append(COLOR_TAG).append(EQUALS_TAG).append(color);
		if (getPinned() != NONE)
			str.append(SEPARATOR).append(PINNED_TAG).append(EQUALS_TAG).append(getPinned());
		if (dir != Offset.ORIGIN)
			str.append(SEPARATOR).append(DIR_TAG).append(EQUALS_TAG).append(dir);
		return str.toString();
	}

	/**
	 * Inverse of Piece(int) for unpinned pieces: kind 3 with color 5 gives 773. A piece with
	 * pinned equal to 1 encodes as -1, which drops its kind and color.
	 */
	public int encode() {
		int result = getPinned() == 1 ? -1 : (this.kind * 256) + this.color;
		return result;
	}

	/**
	 * Only TYPE_11 pieces turn. Each shape cycles through its own four directions, and any dir
	 * outside that cycle resets to the first one. Other shapes leave dir as it is.
	 */
	public void rotate() {
		if (this.kind == Piece.TYPE_11) {
			switch (Offset.shapeOf(this.position)) {
				case Offset.ROT_21: {
					if (this.dir == Offset.ROT_1) {
						this.dir = Offset.ROT_2;
					} else if (this.dir == Offset.ROT_2) {
						this.dir = Offset.ROT_5;
					} else if (this.dir == Offset.ROT_5) {
						this.dir = Offset.ROT_6;
					} else if (this.dir == Offset.ROT_6) {
						this.dir = Offset.ROT_1;
					} else
						this.dir = Offset.ROT_1;
				}
					break;

				case Offset.ROT_23: {
					if (this.dir == Offset.ROT_2) {
						this.dir = Offset.ROT_3;
					} else if (this.dir == Offset.ROT_3) {
						this.dir = Offset.ROT_6;
					} else if (this.dir == Offset.ROT_6) {
						this.dir = Offset.ROT_7;
					} else if (this.dir == Offset.ROT_7) {
						this.dir = Offset.ROT_2;
					} else
						this.dir = Offset.ROT_2;
				}
					break;

				case Offset.ROT_22: {
					if (this.dir == Offset.ROT_1) {
						this.dir = Offset.ROT_3;
					} else if (this.dir == Offset.ROT_3) {
						this.dir = Offset.ROT_5;
					} else if (this.dir == Offset.ROT_5) {
						this.dir = Offset.ROT_7;
					} else if (this.dir == Offset.ROT_7) {
						this.dir = Offset.ROT_1;
					} else
						this.dir = Offset.ROT_1;
				}
					break;
			}
		}
	}

	public void nextColor() {
		// Colors run 0 to 12, and 12 wraps back to 0.
		this.color = (this.color + 1) % 13;
	}

	/**
	 * Ignores position and dir.
	 */
	public boolean isSameAs(final Piece p) {
		return (this.kind == p.kind && this.color == p.color && this.getPinned() == p.getPinned());
	}

	public int getPinned() {
		return pinned;
	}

	public void setPinned(int p) {
		pinned = p;
	}
}
