/*
 * Carries one display request as an integer action code and an optional display name; the class
 * itself does not check that the code is 0, 1 or 2.
 */
package com.zalsafen.nitro.ui.common;

import java.io.Serializable;

/**
 * A request passed from a NitroDisplaySender to its NitroDisplayListeners. The action is 0 to
 * activate a display, 1 to clear the log and 2 to exit the application; the display name tells
 * which display is meant ("log" for the log display).
 */
public class NitroDisplayMessage implements Serializable {

	/**
	 * Fixed at 1, so serialized messages keep one version ID.
	 */
	private static final long serialVersionUID = 1L;

	private int action;
	/**
	 * Stays null unless setDisplayName is called, since the constructor sets only the action.
	 */
	private String displayName;

	/**
	 * @param action 0 activate, 1 clear log, 2 exit
	 */
	public NitroDisplayMessage(int action) {
		this.action = action;
	}

	/**
	 * @return 0 activate, 1 clear log, 2 exit
	 */
	public int getAction() {
		return action;
	}

	/**
	 * @return the name of the display the message is meant for
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the name of the display the message is meant for
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
