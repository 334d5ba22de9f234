package com.zalsafen.nitro.common;

/**
 * Reports errors, warnings and messages to the user.
 */
public interface INitroErrorHandler {

	public void error(String title, String message);

	public void error(String title, Throwable e);

	public void error(String title, String message, Throwable e);

	public void warning(String title, String message);

	public void message(String title, String message);
}
