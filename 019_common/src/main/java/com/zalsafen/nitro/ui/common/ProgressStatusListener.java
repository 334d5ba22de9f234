package com.zalsafen.nitro.ui.common;

import com.zalsafen.nitro.common.NitroProgressMessage;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;

import java.util.ArrayList;
import java.util.List;

public class ProgressStatusListener implements NitroStatusListener {
	/**
	 * This is a lazily created singleton.
	 */
	private static ProgressStatusListener thisInstance = null;
	private List<IProgressDisplay> dialogs = new ArrayList<IProgressDisplay>();
	
	private ProgressStatusListener() {
		// Do nothing
	}
	
	public static ProgressStatusListener getInstance() {
		if (thisInstance == null)
			thisInstance = new ProgressStatusListener();
		return thisInstance;
	}

	@Override
	public void handleStatus(NitroStatusMessage message) {
		// Each message goes to every registered dialog. A dialog added or removed from inside one
		// of these calls would break this for-each loop.
		for (IProgressDisplay d : dialogs) {
			if (message instanceof NitroProgressMessage) {
				// The checks run in order, so a message with a file name is shown as a status even
				// when it is also a start or end message.
				NitroProgressMessage pm = (NitroProgressMessage)message;
				// Messages with a file name are passed on as a status
				if (message.getFilename() != null)
					d.setStatus(message);
				// Start sets the progress to 0
				else if (message.isStart())
					d.setProgress(message.getMessage(), 0);
				// End sets the progress to 100
				else if (message.isEnd())
					d.setProgress(message.getMessage(), 100);
				// Status 5 carries the maximum value of the progress bar only;
				// the current progress does not move
				else if (message.getStatus() == 5)
					d.setMax(pm.getProgress());
				// Otherwise this is in fact a progress message
				// and we send the progress along
				else
					d.setProgress(message.getMessage(), pm.getProgress());
			}
			else {
				// Messages with a file name are passed on as a status
				if (message.getFilename() != null)
					d.setStatus(message);
				// Start sets the progress to 0
				else if (message.isStart())
					d.setProgress(message.getMessage(), 0);
				// End sets the progress to 100
				else if (message.isEnd())
					d.setProgress(message.getMessage(), 100);
				else if (message.getStatus() == 9) {
					// Ignore messages with status 9
				}
				// Otherwise just show the message text
				else
					d.setMessage(message.getMessage());
			}
		}
	}
	
	public void addDialog(IProgressDisplay dialog) {
		// No dialog is added twice, so each one gets a message only once.
		if (!dialogs.contains(dialog))
			dialogs.add(dialog);
	}
	
	public void removeDialog(IProgressDisplay dialog) {
		if (dialogs.contains(dialog))
			dialogs.remove(dialog);
	}
}
