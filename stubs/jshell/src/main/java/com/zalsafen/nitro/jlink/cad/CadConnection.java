/*
 * Stand-in for the CAD connector library: IJLConnection over the in-memory CAD session.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.JLStatus;
import com.zalsafen.nitro.jlink.intf.IJLConnection;
import com.zalsafen.nitro.rpc.JLIException;

import java.io.IOException;

public class CadConnection implements IJLConnection {
	private CadSession cad;

	public CadConnection(CadSession cad) {
		this.cad = cad;
	}

	/**
	 * A session that can't be read is a CAD system that is not running: the status carries the
	 * reason. The stand-in's sessions do not expire.
	 */
	public JLStatus connect(String host) throws JLIException {
		try {
			return new JLStatus(cad.open(), null, false);
		}
		catch (IOException e) {
			return new JLStatus(null, "No " + host + " session found: " + e.getMessage(), false);
		}
	}

	public AbstractJLISession getSession(String sessionId) throws JLIException {
		return cad.getConnection(sessionId);
	}

	public void disconnect(AbstractJLISession session) throws JLIException {
		cad.close(session);
	}
}
