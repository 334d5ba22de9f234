/*
 * Shows a modal progress window with a message label and a progress bar while a ProgressRunnable
 * does its work, and returns whatever object that runnable passes to closeMe. The swtsync flag
 * picks the threading mode. When it is true, the runnable runs on the display thread and each
 * update call changes the widgets directly. When it is false, the runnable gets its own thread and
 * each update is queued with asyncExec. open builds the widgets, centers the window over the
 * optional parent, starts the runnable, and spins the event loop until closeMe disposes the shell.
 */
package com.zalsafen.nitro.ui.common.internal;

import com.zalsafen.nitro.common.NitroProgressMessage;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.common.ProgressStatusListener;
import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to display progress messages and run another thread.
 */
public class ProgressDialog extends Dialog implements IProgressDisplay {

	/**
	 * Object handed to closeMe and returned by open; the Cancel button passes null.
	 */
	protected Object result;
	protected Shell shell;
	protected Shell parentDialog;
	protected ProgressRunnable runnable;
	protected boolean indeterminate;
	protected boolean canCancel;
	protected boolean swtsync;
	/**
	 * Set by Closeit after disposal, so a later closeMe skips a second dispose on a dead shell.
	 */
	protected boolean closed;
	protected Label messageLabel;
	protected ProgressBar progressBar;

	// Bounds of the parent window, used to center the progress dialog on it
	private Rectangle parentBounds = null;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ProgressDialog(Shell parent, int style) {
		super(parent, style);
		setText("");
		closed = false;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();

		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		if (parentDialog != null) {
			if (swtsync) {
				// The parent's bounds are read on its display thread, and centering is queued with
				// asyncExec, so it runs once the event loop below starts dispatching.
				parentDialog.getDisplay().syncExec( new Runnable() {
					public void run() {
						parentBounds = parentDialog.getBounds();
					}
				});

				shell.getDisplay().asyncExec( new Runnable() {
					@Override
					public void run() {
						WindowTracker.centerWindow(shell,parentBounds);
					}
				});
			}
			else
				WindowTracker.centerWindow(shell,parentDialog);
		}

		Display display = getParent().getDisplay();
		if (runnable != null) {
			// The runnable gets this dialog before it starts, so its progress and close calls
			// reach this instance.
			runnable.setDialog(this);
			if (swtsync)
				new Thread("Progress") {
					public void run() {
						shell.getDisplay().asyncExec(runnable);
					}
				}.start();
			else
				new Thread(runnable,"Progress").start();
		}
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Removes this dialog from the shared listener after the shell is gone, matching the
		// optional addDialog in run.
		ProgressStatusListener.getInstance().removeDialog(this);
		return result;
	}

	/**
	 * Create the dialog contents.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);

		shell.setSize(450, 300);
		shell.setText("Processing...");
		shell.setLayout(new GridLayout(1, false));

		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		messageLabel.setText("Processing...");

		int options = SWT.SMOOTH | SWT.HORIZONTAL;
		if (indeterminate) options |= SWT.INDETERMINATE;
		progressBar = new ProgressBar(shell, options);
		GridData gd_progressBar = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_progressBar.widthHint = 400;
		progressBar.setLayoutData(gd_progressBar);
		// The default maximum of 100 lets positions read as percentages until setMax changes it.
		progressBar.setMaximum(100);

		// The static run sets canCancel to false, so no Cancel button is built on that path.
		if (canCancel) {
			Button cancelButton = new Button(shell, SWT.NONE);
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					closeMe(null);
				}
			});
			cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			cancelButton.setText("Cancel");
		}
	}

	@Override
	public void setStatus(NitroStatusMessage message) {
		// Progress messages update both the text and the bar. Any other status message changes
		// only the text.
		if (message instanceof NitroProgressMessage) {
			NitroProgressMessage progress = (NitroProgressMessage) message;
			setProgress(progress.getMessage(), progress.getProgress());
		}
		else {
			setMessage(message.getMessage());
		}			
	}
		
	/**
	 * Set the message on this status display
	 * @param text the message text
	 */
	@Override
	public void setMessage(String text) {
		Runnable runner = new UpdateMessage(text);
		// In swtsync mode the caller is already on the display thread, so the update runs in
		// place. Otherwise it is queued for that thread.
		if (swtsync)
			runner.run();
		else
			getParent().getDisplay().asyncExec(runner);
	}
	
	@Override
	public void setTitle(String text) {
		Runnable runner = new UpdateTitle(text);
		if (swtsync)
			runner.run();
		else
			getParent().getDisplay().asyncExec(runner);
	}
	
	@Override
	public void setProgress(int position) {
		// -1 marks the maximum as unused, so UpdateBar only moves the selection.
		Runnable runner = new UpdateBar(position,-1);
		if (swtsync)
			runner.run();
		else
			getParent().getDisplay().asyncExec(runner);
	}

	/**
	 * Set the status of this progress bar and the message
	 * @param text the message text
	 * @param position an integer for the position within the completion percentage
	 */
	@Override
	public void setProgress(String text, int position) {
		setMessage(text);
		setProgress(position);
	}
	
	@Override
	public void setMax(int position) {
		Runnable runner = new UpdateBar(-1,position);
		if (swtsync)
			runner.run();
		else
			getParent().getDisplay().asyncExec(runner);
	}
	
	/**
	 * Closes this dialog and disposes of its shell
	 * @param obj a custom object for interpretation by the runnable.  This is similar to a return code.
	 */
	@Override
	public void closeMe(Object obj) {
		this.result = obj;
		// result is stored before the check, so it can still be changed after the dialog has
		// closed. syncExec blocks the caller until the shell is disposed.
		if (!closed)
			getParent().getDisplay().syncExec( new Closeit() );
	}
	
	private class Closeit implements Runnable {
		public void run() {
			shell.dispose();
			closed = true;
		}
	}

	private class UpdateMessage implements Runnable {
		private String message;
		public UpdateMessage(String message) {
			this.message = message;
		}
		public void run() {
			if (messageLabel.isDisposed())
				return;
			if (message!=null)
				messageLabel.setText(message);
			else
				messageLabel.setText("Processing...");
		}
	}
	
	private class UpdateTitle implements Runnable {
		private String title;
		public UpdateTitle(String title) {
			this.title = title;
		}
		public void run() {
			if (shell.isDisposed())
				return;
			if (title!=null)
				shell.setText(title);
			else
				shell.setText("Processing...");
		}
	}
	
	private class UpdateBar implements Runnable {
		private int progress;
		private int max;
		public UpdateBar(int progress, int max) {
			this.progress = progress;
			this.max = max;
		}
		public void run() {
			if (progressBar.isDisposed())
				return;
			// A positive max wins, and a negative progress is ignored. For example, setMax(50)
			// becomes UpdateBar(-1,50), which sets the maximum. setProgress(30) becomes
			// UpdateBar(30,-1), which selects 30. setMax(0) does nothing.
			if (max > 0)
				progressBar.setMaximum(max);
			else if (progress >= 0)
				progressBar.setSelection(progress);
		}
	}
	
	public static Object run(ProgressRunnable runnable, boolean indeterminate, Shell parentDialog, boolean swtsync, boolean addToListener) {
		try {
			ProgressDialog dialog;
			Display display = Display.getCurrent();
			// Both branches build the same parent shell. A new Display is created only when the
			// calling thread has none.
			if (display==null) {
				display = new Display();
				dialog = new ProgressDialog(new Shell(display),SWT.TITLE | SWT.BORDER);
			}
			else {
				dialog = new ProgressDialog(new Shell(display),SWT.TITLE | SWT.BORDER);
			}
			dialog.parentDialog=parentDialog;
			dialog.runnable=runnable;
			dialog.canCancel=false;
			dialog.indeterminate=indeterminate;
			dialog.swtsync = swtsync;
			if (addToListener)
				ProgressStatusListener.getInstance().addDialog(dialog);
			
			return dialog.open();
		} catch (Throwable e) {
			e.printStackTrace();
			NitroUiUtilities.errorStatic("ProgressDialog error",e);
			return null;
		}
	}
}
