/*
 * Stand-in for the CAD connector library: one node of a model's component tree. The component
 * path holds the component ids from the top model down to this node (empty for the top model), so
 * a model used twice appears as two nodes with different paths.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BomChild implements Serializable {
	private static final long serialVersionUID = 1L;

	private String filename;
	private List<Integer> componentPath;
	private List<BomChild> children = new ArrayList<BomChild>();
	private boolean skeleton = false;
	private boolean suppressed = false;
	private boolean excluded = false;

	public BomChild(String filename, List<Integer> componentPath) {
		this.filename = filename;
		this.componentPath = componentPath;
	}

	/**
	 * @param skeleton the component is a skeleton model
	 * @param suppressed the component is suppressed in its assembly
	 * @param excluded the active simplified representation of its assembly leaves it out
	 */
	public BomChild(String filename, List<Integer> componentPath, boolean skeleton, boolean suppressed, boolean excluded) {
		this(filename, componentPath);
		this.skeleton = skeleton;
		this.suppressed = suppressed;
		this.excluded = excluded;
	}

	public String getFilename() {
		return filename;
	}

	public List<Integer> getComponentPath() {
		return componentPath;
	}

	public boolean isSkeleton() {
		return skeleton;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public List<BomChild> getChildren() {
		return children;
	}

	public void addChild(BomChild child) {
		children.add(child);
	}

	/**
	 * Walks this subtree parents first: handleNode for this node, then for each child the walker
	 * accepts with isDescend, the same walk one level deeper.
	 */
	public void prefixWalk(BomWalker walker) {
		prefixWalk(walker, 0, null);
	}

	private void prefixWalk(BomWalker walker, int depth, Object data) {
		walker.handleNode(this, depth, data);
		for (BomChild child : children) {
			if (walker.isDescend(this, child, depth + 1, data))
				child.prefixWalk(walker, depth + 1, data);
		}
	}
}
