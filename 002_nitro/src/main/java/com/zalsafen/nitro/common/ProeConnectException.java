package com.zalsafen.nitro.common;

/**
 * An exception class for connection problems
 */
public class ProeConnectException extends NitroException {

	private static final long serialVersionUID = 1L;

	public ProeConnectException() {
		super();
	}

	public ProeConnectException(String message) {
		super(message);
	}

	/**
	 * Constructor with defining the error code and message to go with it.
	 * @param message to display to the user
	 * @param errorCode specific code for certain problems.
	 */
	public ProeConnectException(final String message, final int errorCode) {
		// Carries a numeric code alongside the message, so callers can tell specific connection
		// problems apart without parsing the text.
		super(message, errorCode);
	}

	public ProeConnectException(Throwable cause) {
		super(cause);
	}

	public ProeConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
