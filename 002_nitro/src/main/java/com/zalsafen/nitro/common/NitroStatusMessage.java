package com.zalsafen.nitro.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A status message sent to NitroStatusListeners, also across the socket.
 */
public class NitroStatusMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Status codes
	 */
	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int CLEAR = 4;
	/** NitroProgressMessage: the progress is the maximum */
	public static final int PROGRESS_MAX = 5;
	/** NitroProgressMessage: the progress is the current value */
	public static final int PROGRESS = 6;
	/** function performance: debug key and duration */
	public static final int PERFORMANCE = 7;
	public static final int MESSAGE = 8;
	/** the server did not start the function in time; no message */
	public static final int START_TIMEOUT = 9;

	private int status;
	private String message;
	private boolean start = false;
	private boolean end = false;
	private String filename = null;
	private long duration = 0;
	private String debugKey = null;
	private Date timestamp = new Date();

	/**
	 * @param status one of the status codes
	 * @param message the text, may be null
	 */
	public NitroStatusMessage(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return true when this message marks the start of a function
	 */
	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	/**
	 * @return true when this message marks the end of a function
	 */
	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	/**
	 * @return the file this message is about, or null
	 */
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @return duration in ms of a PERFORMANCE message
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @return the key of a PERFORMANCE message
	 */
	public String getDebugKey() {
		return debugKey;
	}

	public void setDebugKey(String debugKey) {
		this.debugKey = debugKey;
	}

	/**
	 * @return when the message was created
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return status + ": " + message;
	}
}
