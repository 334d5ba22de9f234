/*
 * Stand-in for the CAD connector library: where IJLTransfer.exportProgram wrote the program file.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class ExportResults implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dirname;
	private String filename;

	public ExportResults(String dirname, String filename) {
		this.dirname = dirname;
		this.filename = filename;
	}

	public String getDirname() {
		return dirname;
	}

	public String getFilename() {
		return filename;
	}
}
