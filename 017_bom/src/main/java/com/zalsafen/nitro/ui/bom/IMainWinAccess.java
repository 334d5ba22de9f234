package com.zalsafen.nitro.ui.bom;

import java.io.File;

/**
 * Main-window operations that function tabs may call; it reaches them through setMainWinAccess.
 */
public interface IMainWinAccess {

	/**
	 * Gets the file selected according to the Export Options section
	 */
	public File getSelectedFile();

	/**
	 * Checks the selected output options for errors
	 * @return An error string, or null if there were no errors
	 */
	public String validateExportFile();
	
	public void resetConfig();
	
	public void minimize();

	public void maximize();
	
	public void checkNonEnglish() throws Exception;
	
	public boolean isFreeVersion();

}
