/*
 * Nodes of a tree of colored tile steps, where each node keeps its own child list. hasPath runs a
 * depth-first search of a node's subtree for a parent-child link between two nodes.
 */
package com.sydarex.bendthelight.grid;

import java.util.ArrayList;

/**
 * Tree node. Matching in hasPath uses only tile and color; dir and depth are ignored.
 */
public class PathNode {
	public Offset tile;
	public int dir;
	public int color;
	public int depth;
	public ArrayList children;

	public PathNode(Offset p, int dir, int color, int depth) {
		this.tile = p;
		this.dir = dir;
		this.color = color;
		this.depth = depth;
		this.children = new ArrayList(1);
	}

	/**
	 * Checks the direct children only when this node matches source, then recurses into every
	 * child. It stops at the first match and returns false at leaves.
	 */
	public boolean hasPath(PathNode source, PathNode target) {
		boolean matchesSource = tile.equals(source.tile) && color == source.color;
		if (matchesSource) {
			 for (Object o : children) {
				 PathNode child = (PathNode) o;
				 if (child.tile.equals(target.tile) && child.color == target.color) return true;
			 }
		}
		for (Object o : children) {
			PathNode child = (PathNode) o;
			if (child.hasPath(source, target))
				return true;
		}
		return false;
	}
}
