package com.zalsafen.nitro.common;

/**
 * Receives status messages.
 */
public interface NitroStatusListener {

	public void handleStatus(NitroStatusMessage message);
}
