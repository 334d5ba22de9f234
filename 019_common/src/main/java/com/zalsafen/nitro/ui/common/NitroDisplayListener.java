package com.zalsafen.nitro.ui.common;

/**
 * Listens for requests to change the display of an
 * application.
 */
public interface NitroDisplayListener {

	/**
	 * Bring an application's primary display to the
	 * forefront and ensure that it is not minimized.
	 * 
	 * @param message the event from the event passer
	 */
	void activateDisplay(NitroDisplayMessage message);

	/**
	 * Clear the contents of the application's log file so that
	 * only the messages since calling this call will be available.
	 * 
	 * @param message the event from the event passer
	 */
	void clearLog(NitroDisplayMessage message);

	/**
	 * Exit the application.
	 * 
	 * @param message the event from the event passer
	 */
	void exitApplication(NitroDisplayMessage message);
}
