package com.zalsafen.nitro.common;

/**
 * Exceptions thrown when a session has expired.
 */
public class SessionExpiredException extends NitroException {
	
	/**
	 * Catching this type lets callers handle an expired session separately from other
	 * NitroException failures.
	 */
	public SessionExpiredException() {
		super();
	}

	public SessionExpiredException(String message) {
		super(message);
	}
	
	/**
	 * Constructor with defining the error code and message to go with it.
	 * @param message to display to the user
	 * @param errorCode specific code for certain problems.
	 */
	public SessionExpiredException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public SessionExpiredException(Throwable cause) {
		super(cause);
	}

	public SessionExpiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
