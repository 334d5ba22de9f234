package com.zalsafen.nitro.nitroprogram;

import java.io.Serializable;

/**
 * Class containing exported program values
 */
public class ProgramExportValues  implements Serializable {
	private static final long serialVersionUID = 2L;
	
	/**
	 * All three fields stay null until set, so each getter may return null.
	 */
	private String filename;
	private ParamValue[] params;
	private DimValue[] dims;
	
	/**
	 * Gets the file name of the program
	 * @return file name of the program
	 */
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Gets the exported parameter values
	 * @return exported parameter values
	 */
	public ParamValue[] getParams() {
		return params;
	}
	public void setParams(ParamValue[] params) {
		// Stores the caller's array without copying, as setDims does; later changes to it show
		// through the getter.
		this.params = params;
	}
	
	/**
	 * Gets the exported dimension values
	 * @return exported dimension values
	 */
	public DimValue[] getDims() {
		return dims;
	}
	public void setDims(DimValue[] dims) {
		this.dims = dims;
	}
}
