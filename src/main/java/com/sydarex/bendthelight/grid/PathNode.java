package com.sydarex.bendthelight.grid;

import java.util.ArrayList;

/**
 * Tree node. Matching in hasPath uses only tile and column; row and depth are ignored.
 */
public class PathNode {
	public Offset tile;
	public int row;
	public int column;
	public int depth;
	public ArrayList children;

	public PathNode(Offset p, int row, int column, int depth) {
		this.tile = p;
		this.row = row;
		this.column = column;
		this.depth = depth;
		this.children = new ArrayList(1);
	}

	/**
	 * True when some node in this subtree matches source and has a direct child that matches
	 * target. Deeper descendants of the source node do not count.
	 */
	public boolean hasPath(PathNode source, PathNode target) {
		boolean hasRootPath = tile.equals(source.tile) && column == source.column;
		if (hasRootPath) {
			 for (Object aChildren : children) {
				 PathNode child = (PathNode) aChildren;
				 if (child.tile.equals(target.tile) && child.column == target.column) return true;
			 }
		}
		for (Object aChildren : children) {
			PathNode child = (PathNode) aChildren;
			if (child.hasPath(source, target))
				return true;
		}
		return false;
	}
}
