/*
 * Puts a modal timeout question on the screen and blocks until it is answered, closed or killed.
 * run makes a throwaway parent shell on the current thread's display, sets mode and calls open,
 * which records itself in the static openDialog for the length of its event loop. killDialog reads
 * that reference from any thread and queues disposal of the shell on the dialog's display, so the
 * loop in open ends and returns the untouched result of 0.
 */
package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shown when a server function has timed out. Mode 0 asks whether to keep waiting (1) or stop
 * (2); mode 1 confirms the stop: 3 stops the servers, 1 keeps waiting. Closing the window, or
 * killDialog, returns 0.
 */
public class ServerTimeoutDialog extends Dialog {

	public static final int MODE_PROMPT = 0;
	public static final int MODE_CONFIRM = 1;

	public static final int KEEP_WAITING = 1;
	public static final int STOP = 2;
	public static final int STOP_CONFIRMED = 3;

	/**
	 * The dialog now open, if any, so that killDialog can close it from another thread.
	 */
	private static volatile ServerTimeoutDialog openDialog = null;

	protected int result = 0;
	protected Shell shell;
	private Display display;
	/**
	 * Read by createContents and the Stop listener, so it must be set before open; the default 0
	 * is MODE_PROMPT.
	 */
	private int mode;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ServerTimeoutDialog(Shell parent, int style) {
		super(parent, style);
		setText("Server Timeout");
	}

	/**
	 * Open the dialog, centered on the given bounds.
	 * @param parentBounds the bounds of the main window
	 * @return the result
	 */
	public int open(Rectangle parentBounds) {
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		WindowTracker.centerWindow(shell, parentBounds);
		// display is assigned before the volatile write of openDialog, so a thread that sees
		// openDialog in killDialog also sees this display.
		display = getParent().getDisplay();
		openDialog = this;
		try {
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		finally {
			// Cleared in finally so a failed loop does not leave killDialog pointing at a dead
			// dialog.
			openDialog = null;
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.ON_TOP);
		shell.setText(mode == MODE_CONFIRM ? "Stop Servers" : "Server Function Timeout");
		shell.setLayout(new GridLayout(1, false));

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		lblTitle.setText(mode == MODE_CONFIRM ? "Stop Servers?" : "Server Function Timeout");

		Label lblSeparator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblMessage = new Label(shell, SWT.WRAP);
		GridData gd_lblMessage = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblMessage.widthHint = 400;
		lblMessage.setLayoutData(gd_lblMessage);
		if (mode == MODE_CONFIRM) {
			lblMessage.setText("This will stop the servers of all open applications.  Any work they are doing will be lost.  Do you want to stop the servers?");
		}
		else {
			lblMessage.setText("A server function has not answered in time.  You may keep waiting, or stop the servers.");
		}

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(2, true));

		Button btnWait = new Button(composite, SWT.NONE);
		btnWait.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnWait.setText("Keep Waiting");
		btnWait.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = KEEP_WAITING;
				shell.dispose();
			}
		});

		Button btnStop = new Button(composite, SWT.NONE);
		btnStop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnStop.setText(mode == MODE_CONFIRM ? "Stop Servers" : "Stop");
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same button means different things by mode: in MODE_PROMPT it yields STOP
				// (2), in MODE_CONFIRM STOP_CONFIRMED (3).
				result = (mode == MODE_CONFIRM ? STOP_CONFIRMED : STOP);
				shell.dispose();
			}
		});

		// Enter keeps waiting.
		shell.setDefaultButton(btnWait);
	}

	/**
	 * Runs the dialog on the calling (UI) thread.
	 * @param parentBounds the bounds to center on
	 * @param mode MODE_PROMPT or MODE_CONFIRM
	 * @return KEEP_WAITING, STOP, STOP_CONFIRMED, or 0 when closed or killed
	 */
	public static int run(Rectangle parentBounds, int mode) {
		// getCurrent is null off a UI thread; a new Display is then made, which makes the caller
		// that display's thread.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// The parent is a fresh shell that is never opened, not an application window, so the
		// dialog is centred only on the bounds passed in.
		ServerTimeoutDialog dlg = new ServerTimeoutDialog(new Shell(display), SWT.DIALOG_TRIM);
		dlg.mode = mode;
		try {
			return dlg.open(parentBounds);
		}
		finally {
			// Disposes the parent shell made above, whether open returns or throws.
			dlg.getParent().dispose();
		}
	}

	/**
	 * Closes the open dialog, if any. May be called from any thread.
	 */
	public static void killDialog() {
		// Copied to a local once, because open may clear openDialog on the UI thread at any
		// moment.
		final ServerTimeoutDialog dlg = openDialog;
		if (dlg == null)
			return;
		Display display = dlg.display;
		if (display == null || display.isDisposed())
			return;
		// Widgets may only be disposed on their display's thread, so disposal is queued there; the
		// shell is checked again because it may already be gone when the runnable runs.
		display.asyncExec(new Runnable() {
			public void run() {
				if (dlg.shell != null && !dlg.shell.isDisposed())
					dlg.shell.dispose();
			}
		});
	}
}
