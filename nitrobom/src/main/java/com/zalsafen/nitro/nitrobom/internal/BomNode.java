/*
 * Tree node linked both ways: the constructor registers the node with its parent, so creating
 * nodes in walk order builds the tree.
 */
package com.zalsafen.nitro.nitrobom.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * One placement of a model in the walked assembly. A node marked noReport (NITRO_BOM_FILTER
 * NOREPORT) is left out of the reports but its children are not; a hidden node lies below a
 * NOWALK item and is only listed in ALL_PARAMS when the filtered items are included there.
 */
public class BomNode {
	BomModel model;
	BomNode parent;
	List<BomNode> children = new ArrayList<BomNode>();
	int depth;
	boolean noReport = false;
	boolean hidden = false;

	public BomNode(BomModel model, BomNode parent) {
		this.model = model;
		this.parent = parent;
		// The top has depth 0 and each child one more; the reports use it for indentation and for
		// the level and crumb columns.
		this.depth = parent == null ? 0 : parent.depth + 1;
		if (parent != null)
			parent.children.add(this);
	}
}
