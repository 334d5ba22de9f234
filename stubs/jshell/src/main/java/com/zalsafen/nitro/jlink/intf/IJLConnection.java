/*
 * Stand-in for the CAD connector library: opening and closing connections to the CAD session.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.JLStatus;
import com.zalsafen.nitro.rpc.JLIException;

public interface IJLConnection {

	/**
	 * Connects to the running CAD session.
	 * @param host the kind of CAD session, "pro/e"
	 * @return a status with a session id, or with the message why no session could be reached
	 */
	public JLStatus connect(String host) throws JLIException;

	/**
	 * @return the session opened by connect under this id
	 * @throws JLIException if no such session is open
	 */
	public AbstractJLISession getSession(String sessionId) throws JLIException;

	/**
	 * Closes the session.
	 * @throws JLIException if the session is not open
	 */
	public void disconnect(AbstractJLISession session) throws JLIException;
}
