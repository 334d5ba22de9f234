package com.zalsafen.nitro.ui.common;

/**
 * Defines an interface for attaching a progress dialog to a child
 * thread to do display related work as the thread runs.  See also the IProgressDisplay.
 * Note that you have to implement the run() function here.
 * 
 */
public interface ProgressRunnable extends Runnable {
	
	
	/**
	 * The dialog to set for providing calls to the user by this thread.
	 * @param dialog the dialog that implements the IProgressDisplay interface
	 */
	void setDialog(IProgressDisplay dialog);

}
