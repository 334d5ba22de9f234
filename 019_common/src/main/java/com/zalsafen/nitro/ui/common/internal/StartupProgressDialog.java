/*
 * Shows the startup window, with a logo, a bold status line, a progress bar and a Cancel button,
 * while a ProgressRunnable runs on its own thread. open centers the window on the monitor, starts
 * the runnable and spins the event loop until closeMe disposes the shell, then returns the object
 * handed to closeMe. Text and bar updates are queued onto the display thread with asyncExec, and
 * setMax changes the bar directly. When the caller's thread has no display, run hands the whole
 * dialog to the default display's thread and waits for its result.
 */
package com.zalsafen.nitro.ui.common.internal;

import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class StartupProgressDialog extends Dialog implements IProgressDisplay {

	protected Object result;
	protected Shell shell;
	protected Shell parentDialog;
	protected ProgressRunnable runnable;
	protected boolean indeterminate;
	protected boolean canCancel;
	protected Label messageLabel;
	protected ProgressBar progressBar;
	private Label label;

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public StartupProgressDialog(Shell parent, int style) {
	    // The style argument is ignored: the dialog always uses DIALOG_TRIM with
	    // APPLICATION_MODAL, and createContents reads it back through getStyle().
	    super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setText("");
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
		WindowTracker.centerWindowOnMonitor(shell);

		Display display = getParent().getDisplay();
		if (runnable != null) {
			runnable.setDialog(this);
			// The runnable gets its own unnamed thread, so the event loop below keeps painting
			// while the runnable reports progress through the asyncExec-based setters.
			new Thread(runnable).start();
		}
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create the dialog contents.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle() | SWT.ON_TOP);
		shell.setSize(450, 300);
		shell.setText("Processing...");
		shell.setLayout(new GridLayout(1, false));
	
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setAlignment(SWT.CENTER);
		label.setImage(SWTResourceManager.getImage(StartupProgressDialog.class, "/images/NitroMation_Logo.png"));

		// Empty label that adds a blank row between the logo and the message.
		Label label_1 = new Label(shell, SWT.NONE);

		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setFont(SWTResourceManager.getFont("Arial", 12, SWT.BOLD));
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		messageLabel.setText("Processing...");

		int options = SWT.SMOOTH | SWT.HORIZONTAL;
		if (indeterminate) options |= SWT.INDETERMINATE;
		progressBar = new ProgressBar(shell, options);
		GridData gd_progressBar = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_progressBar.widthHint = 400;
		progressBar.setLayoutData(gd_progressBar);
		progressBar.setMaximum(100);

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

	
	/**
	 * Status messages are dropped here. Only the direct setMessage and setProgress calls change
	 * what is shown.
	 */
	public void setStatus(NitroStatusMessage message) {
	}
		
	/**
	 * Set the message on this status display
	 * @param text the message text
	 */
	public void setMessage(String text) {
		getParent().getDisplay().asyncExec(new UpdateMessage(text));
	}
	
	public void setTitle(String text) {
		getParent().getDisplay().asyncExec(new UpdateTitle(text) );
	}
	
	/**
	 * The update is queued without waiting. A negative position is skipped in UpdateBar.
	 */
	public void setProgress(int position) {
		getParent().getDisplay().asyncExec(new UpdateBar(position) );
	}

	/**
	 * Set the status of this progress bar and the message
	 * @param text the message text
	 * @param position an integer for the position within the completion percentage
	 */
	public void setProgress(String text, int position) {
		setMessage(text);
		setProgress(position);
	}

	
	public void setMax(int position) {
		// Unlike the other setters, this touches the widget directly, so SWT requires it to be
		// called on the display thread.
		progressBar.setMaximum(position);
	}
	
	/**
	 * Closes this dialog and disposes of its shell
	 * @param obj a custom object for interpretation by the runnable.  This is similar to a return code.
	 */
	public void closeMe(Object obj) {
		this.result = obj;
		// syncExec blocks the caller until the shell is disposed, and that disposal ends the loop
		// in open.
		getParent().getDisplay().syncExec( new Closeit() );
	}
	
	private class Closeit implements Runnable {
		public void run() {
			shell.dispose();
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
		public UpdateBar(int progress) {
			this.progress = progress;
		}
		public void run() {
			if (progressBar.isDisposed())
				return;
			if (progress >= 0)
				progressBar.setSelection(progress);
		}
	}

	public static Object run(ProgressRunnable runnable, boolean indeterminate, Shell parentDialog) {
		try {
			StartupProgressDialog dialog;
			Display display = Display.getCurrent();
			if (display==null) {
				// SWT on GTK allows one Display per process: off its thread the dialog runs through
				// syncExec
				display = Display.getDefault();
				// Called from a thread other than the default display's: the call reruns on that
				// thread and blocks here until the dialog closes. The one-element array carries
				// the result out of the anonymous Runnable.
				if (display.getThread() != Thread.currentThread()) {
					final Object[] result = new Object[1];
					display.syncExec(new Runnable() {
						public void run() {
							result[0] = StartupProgressDialog.run(runnable, indeterminate, parentDialog);
						}});
					return result[0];
				}
				dialog = new StartupProgressDialog(new Shell(display),SWT.DIALOG_TRIM);
			}
			else {
				dialog = new StartupProgressDialog(new Shell(display),SWT.DIALOG_TRIM);
			}
			dialog.parentDialog=parentDialog;
			dialog.runnable=runnable;
			// The Cancel button is always shown on this path, and pressing it makes open return
			// null.
			dialog.canCancel=true;
			dialog.indeterminate=indeterminate;			
			return dialog.open();
		} catch (Throwable e) {
			// Errors are shown in a dialog rather than thrown, and the caller receives null, the
			// same value a cancel gives.
			NitroUiUtilities.errorStatic("ProgressDialog error",e);
			return null;
		}
	}
}
