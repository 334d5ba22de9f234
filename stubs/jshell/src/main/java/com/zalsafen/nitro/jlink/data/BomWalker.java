/*
 * Stand-in for the CAD connector library: a visitor for BomChild.prefixWalk.
 */
package com.zalsafen.nitro.jlink.data;

public interface BomWalker {

	/**
	 * Called once for each node reached, parents before their children.
	 * @param node the node
	 * @param depth 0 for the node the walk started at
	 * @param data the value handed to prefixWalk
	 */
	public void handleNode(BomChild node, int depth, Object data);

	/**
	 * @return true to walk into child (and its subtree)
	 */
	public boolean isDescend(BomChild parent, BomChild child, int depth, Object data);
}
