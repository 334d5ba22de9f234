/*
 * Stand-in for the CAD connector library: the component tree IJLBom.getPaths returns.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class GetPathsOutput implements Serializable {
	private static final long serialVersionUID = 1L;

	private BomChild root;

	public GetPathsOutput(BomChild root) {
		this.root = root;
	}

	/**
	 * @return the top model; its component path is empty
	 */
	public BomChild getRoot() {
		return root;
	}
}
