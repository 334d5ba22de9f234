/*
 * Shows the terms and conditions for the current product, with a title built from its description
 * in LMData. When OK is pressed it records that the terms were seen, closes itself and opens the
 * start dialog with the result and lock type it was given. Those two values are stored only to
 * pass them on. Nothing assigns result after the constructor, so open returns null.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.LMData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class UserTACDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private LM_UserTermsAndConditions m_UserTermsAndConditions;
	protected static boolean testMode = false;
	/**
	 * Not used here except to pass it unchanged to runStartDialog, together with originalLockType.
	 */
	protected int originalResult = 0;
	protected String originalLockType = null; 
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public UserTACDialog(Shell parent, int style) {
		super(parent, style);
		result = null;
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
		
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle() | SWT.ON_TOP);
		shell.setText(getText());
		
		shell.setLayout(new GridLayout(1, false));
		
		WindowTracker.adjustWindowPos(shell, true);
		
		m_UserTermsAndConditions = new LM_UserTermsAndConditions(shell, SWT.NONE);
		// Must follow panel creation and replaces the empty text set just above with the welcome
		// title.
		setTermsTitle();
		
		SelectionAdapter btnOk_listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reacts only when the event comes from the panel's OK button.
				if (e.getSource() == m_UserTermsAndConditions.btnOk) {
					LMData.setSeenTAC(true);
					// The shell is disposed before the start dialog runs. Because runStartDialog
					// is called inside this listener, open here does not return until that call
					// does.
					shell.dispose();
					LMUiUtils.runStartDialog(originalResult, originalLockType);
				}
			}
		};
		m_UserTermsAndConditions.btnOk.addSelectionListener(btnOk_listener);
	}

	/**
	 * Discards the dialog's result, unlike the Shell overload.
	 */
	public static void run(int originalResult, String originalLockType) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
		}
		
		run(new Shell(display), originalResult, originalLockType);
	}
	
	public static Object run(Shell parent, int originalResult, String originalLockType) {
		UserTACDialog dlg = new UserTACDialog(parent, SWT.DIALOG_TRIM);
		dlg.originalResult = originalResult;
		dlg.originalLockType = originalLockType;
		return dlg.open();
	}

	private void setTermsTitle() {
		// LMData must already hold product values; a null here throws NullPointerException while
		// the contents are built.
		ProductValues productValues = LMData.getProductValues();
		
		String title = "Welcome to " + productValues.getProductDesc() + "!";
		shell.setText(title);
	}
}
