package com.zalsafen.nitro.common;

/**
 * A status message that also moves a progress bar. With status PROGRESS_MAX the progress is the
 * maximum of the bar, otherwise it is the current value (COMPLETE fills the bar).
 */
public class NitroProgressMessage extends NitroStatusMessage {

	private static final long serialVersionUID = 1L;

	/** progress value meaning "complete" */
	public static final int COMPLETE = -4235;

	private int progress;

	public NitroProgressMessage(int status, String message, int progress) {
		super(status, message);
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}
}
