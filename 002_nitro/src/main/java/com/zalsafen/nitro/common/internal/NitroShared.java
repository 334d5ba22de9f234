/*
 * Subclasses inherit a fan-out of status messages through sendStatusMessage. It delivers to every
 * status listener and, for debug and performance messages, also to the debug listeners. One
 * progress counter, shared by all the send methods, numbers the stepped info messages. sendStart,
 * sendClear and sendSetMax reset that counter to zero, and sendEnd leaves it unchanged. The static
 * getSetup reads and validates the setup file without using any instance state.
 */
package com.zalsafen.nitro.common.internal;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroProgressMessage;
import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the product services and tabs: keeps the status and debug listeners and sends them
 * status and progress messages.
 */
public abstract class NitroShared implements INitroStatusSender {

	/**
	 * Copy-on-write lists can be copied in sendStatusMessage while other threads register or
	 * remove listeners, with no ConcurrentModificationException.
	 */
	private final List<NitroStatusListener> statusListeners = new CopyOnWriteArrayList<NitroStatusListener>();
	private final List<NitroStatusListener> debugListeners = new CopyOnWriteArrayList<NitroStatusListener>();

	/** current progress step, counted by sendInfo(msg, true) */
	private int progress = 0;

	public NitroShared() {
	}

	/**
	 * Called when the component starts
	 */
	public void startup() {
	}

	public abstract String getName();

	/**
	 * Stop the service process, if there is one
	 */
	public void killServer() {
	}

	@Override
	public void addStatusListener(NitroStatusListener l) {
		// Duplicates are judged by equals, so registering the same listener twice still leaves one
		// entry.
		if (!statusListeners.contains(l)) {
			statusListeners.add(l);
		}
	}

	@Override
	public void removeStatusListener(NitroStatusListener l) {
		statusListeners.remove(l);
	}

	public void addDebugListener(NitroStatusListener l) {
		if (!debugListeners.contains(l)) {
			debugListeners.add(l);
		}
	}

	public void removeDebugListener(NitroStatusListener l) {
		debugListeners.remove(l);
	}

	/**
	 * Send the message to every status listener; debug (0) and performance (7) messages also
	 * go to the debug listeners. A listener in both lists gets the message once.
	 */
	@Override
	public void sendStatusMessage(NitroStatusMessage message) {
		// The set holds status listeners first, in registration order, and then the debug
		// listeners not already present. Delivery walks this copy, so a listener that removes
		// itself inside handleStatus does not disturb the message in flight.
		Set<NitroStatusListener> targets = new LinkedHashSet<NitroStatusListener>(statusListeners);
		if (message.getStatus() == NitroStatusMessage.DEBUG || message.getStatus() == NitroStatusMessage.PERFORMANCE) {
			targets.addAll(debugListeners);
		}
		for (NitroStatusListener l : targets) {
			l.handleStatus(message);
		}
	}

	public void sendError(String message) {
		sendStatusMessage(new NitroStatusMessage(NitroStatusMessage.ERROR, message));
	}

	public void sendWarning(String message) {
		sendStatusMessage(new NitroStatusMessage(NitroStatusMessage.WARNING, message));
	}

	public void sendInfo(String message) {
		sendStatusMessage(new NitroStatusMessage(NitroStatusMessage.INFO, message));
	}

	/**
	 * @param step true to also move the progress bar one step
	 */
	public void sendInfo(String message, boolean step) {
		if (step) {
			// The counter is pre-incremented. After sendSetMax(3), the first stepped call sends 1
			// and the second sends 2, so the third step reaches the maximum.
			sendStatusMessage(new NitroProgressMessage(NitroStatusMessage.INFO, message, ++progress));
		} else {
			sendInfo(message);
		}
	}

	/**
	 * Send the start of a function (the socket client waits for it)
	 */
	public void sendStart(String message) {
		// Resetting here makes the next stepped sendInfo of the new function report 1.
		progress = 0;
		NitroStatusMessage msg = new NitroProgressMessage(NitroStatusMessage.INFO, message, 0);
		msg.setStart(true);
		sendStatusMessage(msg);
	}

	/**
	 * Clear the log and the progress bar
	 */
	public void sendClear() {
		progress = 0;
		sendStatusMessage(new NitroProgressMessage(NitroStatusMessage.CLEAR, null, 0));
	}

	/**
	 * Set the maximum of the progress bar and restart the step count
	 */
	public void sendSetMax(int max) {
		progress = 0;
		sendStatusMessage(new NitroProgressMessage(NitroStatusMessage.PROGRESS_MAX, null, max));
	}

	/**
	 * Send the end of a function; the progress bar is filled
	 */
	public void sendEnd(String message) {
		sendEnd(message, NitroProgressMessage.COMPLETE);
	}

	/**
	 * Send the end of a function with the final progress value
	 */
	public void sendEnd(String message, int progress) {
		// The parameter shadows the field, so the step counter is left as it was. A later stepped
		// sendInfo continues from the old count unless sendStart, sendClear or sendSetMax resets
		// it.
		NitroStatusMessage msg = new NitroProgressMessage(NitroStatusMessage.INFO, message, progress);
		msg.setEnd(true);
		sendStatusMessage(msg);
	}

	/**
	 * Load the setup from the user's setup file, or the default one when the user's is missing,
	 * and validate it (the batch fields when -Dsli.batch.support is set).
	 * @throws NitroException when setup was not completed or is incorrect
	 */
	public static NitroSetupData getSetup() throws NitroException {
        try {
	    	// reload the properties
			File file = NitroUtilities.getSettingsFile();
			File defFile = null;
			
			// The default file is looked up only when the user's file is absent. When neither file
			// exists, the else branch still loads the user's file, and either a null result or an
			// exception from load ends in the "not completed" error.
			if((file==null) || !file.exists()) {
				defFile = NitroUtilities.getDefaultSettingsFile();
			}
			File defaultPropertiesFile = null;
			NitroSetupData data = null;
			
			// If the actual properties file does not exist, load the default one
			if (defFile != null && defFile.exists()) {
				System.out.println("Loading client settings from default file");
				defaultPropertiesFile = defFile;
				data = NitroSetupData.load(defaultPropertiesFile);
			} else {
				System.out.println("Loading client settings from user's file");
				defaultPropertiesFile = file;
				data = NitroSetupData.load(defaultPropertiesFile);
			}
			
			// Only whether the property is present matters; any value turns on the batch checks in
			// validate.
			String batchModes = System.getProperty("sli.batch.support");
			
			if (data == null) {
				throw new NitroException("Application setup was not completed.  Could not start process.");
			}
			// Passing true as the second argument makes an empty setup fail. NitroSetupDataTest
			// shows that validate(false, true) fails on an empty setup while validate(false,
			// false) passes.
			String errorM = data.validate(batchModes!=null, true);
			if( errorM != null ) {
				throw new NitroException("Application setup is incorrect: "+errorM);
			}
			return data;
        }catch(NitroException e) {
        	throw e;
        }catch(Exception e) {
			throw new NitroException("Application setup was not completed.  Could not start process.  ", e);
		}
	}
}
