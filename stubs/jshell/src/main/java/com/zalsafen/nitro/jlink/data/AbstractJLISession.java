/*
 * Stand-in for the CAD connector library: the handle of one open connection to the CAD session,
 * passed to every handler call.
 */
package com.zalsafen.nitro.jlink.data;

public abstract class AbstractJLISession {

	/**
	 * @return the id the connection was given by IJLConnection.connect
	 */
	public abstract String getSessionId();
}
