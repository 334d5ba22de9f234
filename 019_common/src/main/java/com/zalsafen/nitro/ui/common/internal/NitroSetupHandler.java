/*
 * Settings are read through load, which prefers the user's file and falls back to the install
 * default. getSetupData() returns that as it is, while the startup and editing routes write
 * whatever the user accepts to the user's file through save, returning null on cancel or on a
 * failed save.
 */
package com.zalsafen.nitro.ui.common.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroSetupDataHandler;
import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.io.File;

/**
 * The INitroSetupDataHandler service: loads the user's setup file (or the default one from the
 * install area), shows NitroSetupDialog when it is missing or invalid, asks for the Creo version
 * with ProeVersionDialog when only that is missing, and saves what the user applies to the user's
 * setup file.
 */
public class NitroSetupHandler implements INitroSetupDataHandler {

	/**
	 * Set by -Dsli.batch.support; the batch mode fields are then shown and checked at startup.
	 */
	private static final String PROP_BATCH_SUPPORT = "sli.batch.support";

	private INitroErrorHandler errorHandler = null;

	public NitroSetupHandler() {
		System.out.println("Starting INitroSetupDataHandler service");
	}

	@Override
	public void setErrorHandler(INitroErrorHandler handler) {
		errorHandler = handler;
	}

	@Override
	public Object getSetupData() {
		return load();
	}

	@Override
	public Object getSetupDataAtStartup() {
		// Only the presence of the property matters; any value turns the batch fields on.
		boolean showBatchFields = System.getProperty(PROP_BATCH_SUPPORT) != null;
		NitroSetupData data = load();
		// Valid saved settings are used as they are; only a missing Creo version is asked for.
		if (data != null && data.validate(showBatchFields, true) == null) {
			if (data.getProeVersion() == 0) {
				int version = ProeVersionDialog.run();
				// 0 from ProeVersionDialog means no version was chosen, and startup then gives up
				// with null.
				if (version == 0) {
					return null;
				}
				data.setProeVersion(version);
				if (!save(data)) {
					return null;
				}
			}
			return data;
		}
		return edit(data, showBatchFields, true);
	}

	@Override
	public Object getSetupData(boolean showBatchFields, boolean proeRequired) {
		return edit(load(), showBatchFields, proeRequired);
	}

	/**
	 * Shows the setup dialog and saves what is applied.
	 * @return the saved data, or null on Cancel or when it could not be saved
	 */
	private NitroSetupData edit(NitroSetupData data, boolean showBatchFields, boolean proeRequired) {
		// data may be null here when nothing could be loaded; the dialog is given it as it is.
		NitroSetupData result = (NitroSetupData) NitroSetupDialog.run(data, errorHandler, true,
				showBatchFields, proeRequired, true);
		if (result == null || !save(result)) {
			return null;
		}
		return result;
	}

	/**
	 * @return the user's settings, else the default settings, else null
	 */
	private NitroSetupData load() {
		try {
			File file = NitroUtilities.getSettingsFile();
			// Falls back to the install default only when the user's file is absent; a user's file
			// that fails to parse is not retried against the default.
			if (!file.exists()) {
				file = NitroUtilities.getDefaultSettingsFile();
			}
			return NitroSetupData.load(file);
		} catch (Exception ex) {
			System.err.println("Unable to load the setup file: "+ex);
			return null;
		}
	}

	/**
	 * @return true when the data was written to the user's settings file
	 */
	private boolean save(NitroSetupData data) {
		try {
			data.save(NitroUtilities.getSettingsFile());
			return true;
		} catch (Exception ex) {
			// Errors go to the registered handler once setErrorHandler has been called, else to
			// the static UI error display.
			if (errorHandler != null) {
				errorHandler.error("NitroMation setup error", "Unable to save the settings", ex);
			} else {
				NitroUiUtilities.errorStatic("NitroMation setup error", "Unable to save the settings", ex);
			}
			return false;
		}
	}
}
