package com.zalsafen.nitro.common;

/**
 * Adds no state of its own; catching it separates spreadsheet failures from other NitroException
 * errors.
 */
public class SpreadsheetException extends NitroException {
	
	private static final long serialVersionUID = 1L;

	public SpreadsheetException() {
		super();
	}

	public SpreadsheetException(String message) {
		super(message);
	}
	
	/**
	 * Constructor with defining the error code and message to go with it.
	 * @param message to display to the user
	 * @param errorCode specific code for certain problems.
	 */
	public SpreadsheetException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public SpreadsheetException(Throwable cause) {
		super(cause);
	}

	public SpreadsheetException(String message, Throwable cause) {
		super(message, cause);
	}
}
