package com.zalsafen.nitro.common;

/**
 * Asks the user for the CAD setup (NitroSetupData) and saves it.
 */
public interface INitroSetupDataHandler {

	/**
	 * @param handler where errors are reported
	 */
	public void setErrorHandler(INitroErrorHandler handler);

	/**
	 * Get the setup data at application start, asking the user when it is missing or invalid.
	 * @return the NitroSetupData, or null when setup was not completed
	 */
	public Object getSetupDataAtStartup();

	/**
	 * Let the user edit the setup data.
	 * @param showBatchFields true to show the batch mode fields
	 * @param proeRequired true when the CAD install directory must be given
	 * @return the changed and saved NitroSetupData, or null when nothing was changed
	 */
	public Object getSetupData(boolean showBatchFields, boolean proeRequired);

	/**
	 * @return the saved NitroSetupData, or null when there is none
	 */
	public Object getSetupData();
}
