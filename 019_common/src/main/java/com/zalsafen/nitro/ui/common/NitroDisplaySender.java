package com.zalsafen.nitro.ui.common;

/**
 * Sends requests to change the display of an
 * application.
 */
public interface NitroDisplaySender {

	/**
	 * Bring an application's primary display to the
	 * forefront and ensure that it is not minimized.
	 */
	void sendActivateDisplayMessage();

	/**
	 * Bring an application's log display to the
	 * forefront and ensure that it is not minimized.
	 */
	void sendActivateLogMessage();

	/**
	 * Clear the contents of the application's log file so that
	 * only the messages since calling this call will be available.
	 */
	void sendClearLogMessage();

	/**
	 * Exit the application.
	 */
	void sendExitApplicationMessage();
}
