package com.zalsafen.nitro.common;

/**
 * Sends status messages to its listeners.
 */
public interface INitroStatusSender {

	public void addStatusListener(NitroStatusListener l);

	public void removeStatusListener(NitroStatusListener l);

	public void sendStatusMessage(NitroStatusMessage message);
}
