/*
 * Declares the operations on a model picked by name: export, import from text, list components,
 * regenerate, rename features and read selected dimensions, each of which may throw any Exception.
 */
package com.zalsafen.nitro.nitroprogram.common.internal;

import com.zalsafen.nitro.common.INitroShared;
import com.zalsafen.nitro.nitroprogram.FeatureRenameData;
import com.zalsafen.nitro.nitroprogram.ProgramExportValues;

import java.util.ArrayList;
import java.util.Vector;

public interface INitroProgram extends INitroShared {
	
	/**
	 * These codes, numbered 1 to 6, follow the order of the methods declared below.
	 */
	final static public int FUNC_EXPORT = 1;
	final static public int FUNC_IMPORT = 2;
	final static public int FUNC_COMPONENTS = 3;
	final static public int FUNC_REGEN = 4;
	final static public int FUNC_RENAME = 5;
	final static public int FUNC_SELDIMS = 6;

	final static public String HANDLERID = "nitroprogram";
	
	public ProgramExportValues exportProgram(String model_name) throws Exception;
	
	/**
	 * Takes the program as one string and reports the outcome as a boolean.
	 */
	public boolean importProgram(String model_name, String text) throws Exception;
	
	public ArrayList<String> getComponents(String model_name, String prefix, int grid_size) throws Exception;	

	public void regenModel(String model_name) throws Exception;
	
	public boolean renameFeatures(String model_name, Vector<FeatureRenameData> list) throws Exception;
	
	public ArrayList<String> getSelectedDimensions(String model_name, int options) throws Exception;
	
}
