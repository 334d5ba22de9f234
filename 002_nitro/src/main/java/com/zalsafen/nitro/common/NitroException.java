package com.zalsafen.nitro.common;

/**
 * Checked exception for the application's own errors. It is also sent back over the socket, so
 * it stays serializable.
 */
public class NitroException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Type codes for getType(). An error is reported as an error, any other type as a status
	 * message; TYPE_EXIT asks the application to exit.
	 */
	public static final int TYPE_ERROR = 0;
	public static final int TYPE_EXIT = 2;

	private int type = TYPE_ERROR;

	public NitroException() {
		super();
	}

	public NitroException(String message) {
		super(message);
	}

	/**
	 * @param message to display to the user
	 * @param type specific code for certain problems, see TYPE_ERROR and TYPE_EXIT
	 */
	public NitroException(String message, int type) {
		super(message);
		this.type = type;
	}

	public NitroException(Throwable cause) {
		super(cause);
	}

	public NitroException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return the type code given at construction, TYPE_ERROR by default
	 */
	public int getType() {
		return type;
	}
}
