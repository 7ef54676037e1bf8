/*
 * Pairs a start and end path node for an owning Level2, copying both nodes and their tiles so the
 * originals can change independently.
 */
package com.sydarex.bendthelight.grid;

public class Wire {

	final Level2 owner;
	public PathNode start;
	public PathNode end;

	Wire(Level2 owner, PathNode start, PathNode end) {
		super();
		this.owner = owner;
		this.start = new PathNode(new Offset(start.tile.dx, start.tile.dy), start.dir, start.color, start.depth);
		this.end = new PathNode(new Offset(end.tile.dx, end.tile.dy), end.dir, end.color, end.depth);
	}
}
