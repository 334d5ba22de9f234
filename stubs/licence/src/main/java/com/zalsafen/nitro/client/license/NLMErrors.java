package com.zalsafen.nitro.client.license;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the licence server's client library: texts for the response codes that the
 * LicenseClientObject calls return. The codes are those the program's screens compare against.
 */
public class NLMErrors
{
	private static final Map<Integer, String> messages = new HashMap<Integer, String>();

	static {
		messages.put(0, "OK");
		messages.put(3, "The user registration has not been confirmed yet.");
		messages.put(5, "No licenses are available for this product.");
		messages.put(6, "The demo license cannot be extended.");
		messages.put(15, "The user does not exist.");
		messages.put(17, "There is no license to release.");
		messages.put(18, "The license has been released.");
		messages.put(19, "The license has expired.");
		messages.put(23, "The request has been sent and is awaiting action.");
		messages.put(25, "The demo license has expired.");
		messages.put(26, "Could not connect to the license server.");
		messages.put(55, "The registration has already been confirmed.");
		messages.put(59, "The demo license has expired.");
		messages.put(72, "No licenses are available for this product.");
		messages.put(75, "All licenses are in use; you may wait in the queue for the next free one.");
		messages.put(80, "The license server is busy, please try again.");
		messages.put(84, "A password reset has been sent.");
		messages.put(500, "Connected to the license server.");
	}

	/**
	 * Never null: a code without a text of its own is named by its number.
	 */
	public static String responseToString(int code)
	{
		String msg = messages.get(code);
		return msg != null ? msg : "License server response code " + code;
	}

	/**
	 * True for codes that report a finished request rather than a failure.
	 */
	public static boolean isInfoMessage(int code)
	{
		return code == 18 || code == 23 || code == 55 || code == 84;
	}
}
