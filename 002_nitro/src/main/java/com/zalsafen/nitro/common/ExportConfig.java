package com.zalsafen.nitro.common;

import java.io.Serializable;

/**
 * What a model export writes: parameters (by type and designation), dimensions and notes.
 */
public class ExportConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for exportDesignated
	 */
	public static final int DESIGNATED_ALL = 0;
	public static final int DESIGNATED_NON = 1;
	public static final int DESIGNATED_ONLY = 2;

	private boolean exportParameters = false;
	private boolean exportBoolParams = false;
	private boolean exportDoubleParams = false;
	private boolean exportIntegerParams = false;
	private boolean exportStringParams = false;
	private int exportDesignated = DESIGNATED_ALL;
	private boolean exportDimensions = false;
	private boolean exportNotes = false;

	public ExportConfig() {
	}

	public boolean isExportParameters() {
		return exportParameters;
	}

	public void setExportParameters(boolean exportParameters) {
		this.exportParameters = exportParameters;
	}

	public boolean isExportBoolParams() {
		return exportBoolParams;
	}

	public void setExportBoolParams(boolean exportBoolParams) {
		this.exportBoolParams = exportBoolParams;
	}

	public boolean isExportDoubleParams() {
		return exportDoubleParams;
	}

	public void setExportDoubleParams(boolean exportDoubleParams) {
		this.exportDoubleParams = exportDoubleParams;
	}

	public boolean isExportIntegerParams() {
		return exportIntegerParams;
	}

	public void setExportIntegerParams(boolean exportIntegerParams) {
		this.exportIntegerParams = exportIntegerParams;
	}

	public boolean isExportStringParams() {
		return exportStringParams;
	}

	public void setExportStringParams(boolean exportStringParams) {
		this.exportStringParams = exportStringParams;
	}

	/**
	 * @return 0 = all, 1 = only non-designated, 2 = only designated parameters
	 */
	public int getExportDesignated() {
		return exportDesignated;
	}

	public void setExportDesignated(int exportDesignated) {
		this.exportDesignated = exportDesignated;
	}

	public boolean isExportDimensions() {
		return exportDimensions;
	}

	public void setExportDimensions(boolean exportDimensions) {
		this.exportDimensions = exportDimensions;
	}

	public boolean isExportNotes() {
		return exportNotes;
	}

	public void setExportNotes(boolean exportNotes) {
		this.exportNotes = exportNotes;
	}
}
