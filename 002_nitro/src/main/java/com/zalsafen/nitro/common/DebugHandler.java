package com.zalsafen.nitro.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide debug switch (env NITRO_DEBUG=Y) and the listeners for debug (status 0) and
 * function performance (status 7) messages.
 */
public class DebugHandler {

	private static DebugHandler instance = null;

	private final boolean debug;
	private final List<NitroStatusListener> listeners = new CopyOnWriteArrayList<NitroStatusListener>();

	private DebugHandler() {
		debug = "Y".equals(System.getenv("NITRO_DEBUG"));
	}

	public static synchronized DebugHandler getInstance() {
		if (instance == null) {
			instance = new DebugHandler();
		}
		return instance;
	}

	public boolean isDebug() {
		return debug;
	}

	public void addDebugListener(NitroStatusListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeDebugListener(NitroStatusListener l) {
		listeners.remove(l);
	}

	/**
	 * Send a debug message (status 0) to the listeners, in debug mode only
	 */
	public void sendDebug(String message) {
		if (debug) {
			send(new NitroStatusMessage(NitroStatusMessage.DEBUG, message));
		}
	}

	/**
	 * Send a function performance message (status 7) to the listeners, in debug mode only
	 * @param key debug key, for example "cellfuncs"
	 * @param message the comma separated arguments
	 * @param duration in ms
	 */
	public void sendPerformance(String key, String message, long duration) {
		if (debug) {
			NitroStatusMessage msg = new NitroStatusMessage(NitroStatusMessage.PERFORMANCE, message);
			msg.setDebugKey(key);
			msg.setDuration(duration);
			send(msg);
		}
	}

	private void send(NitroStatusMessage msg) {
		for (NitroStatusListener l : listeners) {
			l.handleStatus(msg);
		}
	}
}
