/*
 * Stand-in for the CAD connector library: the exception every connector call throws when the CAD
 * session refuses it (unknown model, feature, file or session).
 */
package com.zalsafen.nitro.rpc;

public class JLIException extends Exception {
	private static final long serialVersionUID = 1L;

	public JLIException(String message) {
		super(message);
	}

	public JLIException(String message, Throwable cause) {
		super(message, cause);
	}

	public JLIException(Throwable cause) {
		super(cause);
	}
}
