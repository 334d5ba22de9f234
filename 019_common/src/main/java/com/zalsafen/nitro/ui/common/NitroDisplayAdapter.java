package com.zalsafen.nitro.ui.common;

/**
 * Defines a basic NitroDisplayListener implementation that
 * any class can extend.  This adapter does nothing with the
 * incoming events so that unneeded methods aren't required
 * in the more limited implementation classes.
 */
public class NitroDisplayAdapter implements NitroDisplayListener {

	/**
	 * Every handler is a no-op, so subclasses override only the events they need.
	 */
	@Override
	public void activateDisplay(NitroDisplayMessage message) {
		// Do nothing
	}

	@Override
	public void clearLog(NitroDisplayMessage message) {
		// Do nothing
	}

	@Override
	public void exitApplication(NitroDisplayMessage message) {
		// Do nothing
	}

}
