/*
 * Stand-in for the CAD connector library: the answer to IJLConnection.connect.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class JLStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String message;
	private boolean expired;

	/**
	 * @param sessionId id to open the session with, null when the connect failed
	 * @param message why the connect failed, null when it succeeded
	 * @param expired true when the connector's own session time has run out
	 */
	public JLStatus(String sessionId, String message, boolean expired) {
		this.sessionId = sessionId;
		this.message = message;
		this.expired = expired;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getMessage() {
		return message;
	}

	public boolean isExpired() {
		return expired;
	}
}
