/*
 * Keeps one int and three boolean settings on top of AppConfig2 under the name "Nitro-PROGRAM".
 * setValue turns each stored key/value pair back into a field and hands control to the parent
 * first. writeValues writes the fields out as text that setValue can parse again.
 */
package com.zalsafen.nitro.nitroprogram.common.internal;

import com.zalsafen.nitro.common.AppConfig2;

import java.io.Serializable;

/** A class for managing NitroProgram's configuration
 * 
 *
 */
public class ProgramConfig extends AppConfig2 implements Serializable {
	private static final long serialVersionUID = 2L;
	private static final String FONT_SIZE = "program.fontSize";
	private static final String SHOW_FEAT_NUMS = "program.showFeatNums";
	private static final String SHOW_FEAT_IDS = "program.showFeatIds";
	/**
	 * Despite its name, this key is read and written for the collapseExport field.
	 */
	private static final String COLLAPSE_IMPORT = "program.collapseExport";

	private int fontSize;
	private boolean showFeatNums;
	private boolean showFeatIds;
	private boolean collapseExport;
	
	/** Constructs an empty configuration object
	 * 
	 */
	public ProgramConfig() {
		super("Nitro-PROGRAM");
		
		// These defaults stay in place for any key that never reaches setValue.
		this.fontSize = 0;
		this.showFeatNums = false;
		this.showFeatIds = false;
		this.collapseExport = false;
	}
	
	protected boolean setValue(String key, String value) {
		// The parent class gets the first claim on every key, so a key it accepts is never applied
		// here.
		if (super.setValue(key, value)) return true;
		if (key == null) return false;
		if (key.equals(FONT_SIZE)) {
			// A non-numeric value such as "12a" throws NumberFormatException, which is not caught
			// here.
			this.fontSize = Integer.parseInt(value);
		}
		else if (key.equals(SHOW_FEAT_NUMS)) {
			// parseBoolean gives true only for "true" in any case; null or any other text gives
			// false.
			this.showFeatNums = Boolean.parseBoolean(value);
		}
		else if (key.equals(SHOW_FEAT_IDS)) {
			this.showFeatIds = Boolean.parseBoolean(value);
		}
		else if (key.equals(COLLAPSE_IMPORT)) {
			this.collapseExport = Boolean.parseBoolean(value);
		}
		else {
			// Returning false tells the caller that no class recognised the key.
			return false;
		}
		return true;
	}
	
	protected void writeValues() {
		super.writeValues();
		// For example, a font size of 14 is written as "14" and read back through
		// Integer.parseInt.
		writeValue(FONT_SIZE, String.valueOf(this.fontSize));
		writeValue(SHOW_FEAT_NUMS, String.valueOf(this.showFeatNums));
		writeValue(SHOW_FEAT_IDS, String.valueOf(this.showFeatIds));
		writeValue(COLLAPSE_IMPORT, String.valueOf(this.collapseExport));
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isShowFeatNums() {
		return showFeatNums;
	}

	public void setShowFeatNums(boolean showFeatNums) {
		this.showFeatNums = showFeatNums;
	}

	public boolean isShowFeatIds() {
		return showFeatIds;
	}

	public void setShowFeatIds(boolean showFeatIds) {
		this.showFeatIds = showFeatIds;
	}

	public boolean isCollapseExport() {
		return collapseExport;
	}

	public void setCollapseExport(boolean collapseExport) {
		this.collapseExport = collapseExport;
	}
}
