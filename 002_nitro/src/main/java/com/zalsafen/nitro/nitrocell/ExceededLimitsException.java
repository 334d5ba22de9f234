package com.zalsafen.nitro.nitrocell;

import com.zalsafen.nitro.common.NitroException;

/** Indicates that a NitroCell operation exceeded its allowed limits */
public class ExceededLimitsException extends NitroException {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public ExceededLimitsException() {
		// Every constructor only delegates to the matching NitroException constructor, and this
		// class adds no fields, so message, status and cause handling all come from there.
		super();
	}

	/**
	 * Creates a new instance of this exception with a custom message
	 * @param message custom message
	 */
	public ExceededLimitsException(String message) {
		super(message);
	}

	/**
	 * Creates a new instance of this exception with a custom message
	 * @param message custom message
	 * @param pdmReturnStatus return status
	 */
	public ExceededLimitsException(String message, int pdmReturnStatus) {
		// pdmReturnStatus is forwarded unchanged.
		super(message, pdmReturnStatus);
	}

	/**
	 * Creates a new instance of this exception, wrapping the given exception
	 * @param cause the wrapped exception
	 */
	public ExceededLimitsException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates a new instance of this exception with a custom message,
	 * wrapping the given exception
	 * @param message custom message
	 * @param cause the wrapped exception
	 */
	public ExceededLimitsException(String message, Throwable cause) {
		super(message, cause);
	}
}
