/*
 * Stand-in for the CAD connector library: the models open in the CAD session, the active one
 * first.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class FileOpenResults implements Serializable {
	private static final long serialVersionUID = 1L;

	private String[] filenames;

	public FileOpenResults(String[] filenames) {
		this.filenames = filenames;
	}

	public boolean hasFile() {
		return filenames != null && filenames.length > 0;
	}

	public String[] getFilenames() {
		return filenames;
	}
}
