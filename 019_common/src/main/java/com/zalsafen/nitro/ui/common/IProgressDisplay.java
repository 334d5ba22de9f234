package com.zalsafen.nitro.ui.common;

import com.zalsafen.nitro.common.NitroStatusMessage;

/**
 * Progress display driven by ProgressStatusListener: a start message sets progress to 0, an end
 * message sets it to 100, and setMax sets the upper bound.
 */
public interface IProgressDisplay {
	/**
	 * Set the current message to display to the user
	 * @param message the message to display
	 */
	void setMessage(String message);
	/**
	 * Set the dialog title
	 * @param title the title to display
	 */
	void setTitle(String title);
	/**
	 * Set the current progress value
	 * @param progress the progress value
	 */
	void setProgress(int progress);
	/**
	 * Set the current progress and message values
	 * @param message the message to display
	 * @param progress the progress value
	 */
	void setProgress(String message, int progress);
	/**
	 * Set the status to display to the user
	 * @param message the message to display
	 */
	void setStatus(NitroStatusMessage message);
	/**
	 * Set the maximum value for the progress
	 * @param max the maximum progress
	 */
	void setMax(int max);
	/**
	 * Close the dialog
	 * @param key the close key
	 */
	void closeMe(Object key);
}
