/*
 * Shows a modal welcome window that stays on top, hosts the terms-and-conditions panel and blocks
 * until the window is closed. open builds the shell through createContents, then runs the SWT
 * event loop until the OK listener records acceptance in LMData and disposes the shell. The static
 * run helpers supply a parent shell and the dialog style.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.wrapped.UserTermsAndConditions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class UserTACDialog extends Dialog {

	protected Object result = null;
	protected Shell shell;
	private UserTermsAndConditions m_UserTermsAndConditions;


	public UserTACDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Blocks the caller: the loop keeps dispatching events until the shell is disposed, either by
	 * the OK handler or by closing the window through its trim.
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();

		WindowTracker.centerWindowOnMonitor(shell);

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		// ON_TOP is OR-ed onto the caller's style so the terms stay above other windows.
		shell = new Shell(getParent(), getStyle() | SWT.ON_TOP);
		shell.setText(getText());
		shell.setLayout(new GridLayout(1, false));
				
		m_UserTermsAndConditions = new UserTermsAndConditions(shell, 0);
		// Runs after setText(getText()), so the product welcome title replaces whatever text the
		// dialog was given.
		setTermsTitle();
		
		SelectionAdapter listener = new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(e.getSource() == m_UserTermsAndConditions.btnOk)
				{
					LMData.setSeenTAC(true);
					shell.dispose();
				}
			}
		};
		
		m_UserTermsAndConditions.btnOk.addSelectionListener(listener);
	}
	
	public static void run()
	{
		// Reuses the UI thread's display when there is one; otherwise it creates a new Display,
		// and the new shell becomes the dialog's parent.
		Display display = Display.getCurrent();
        if (display == null)
            display = new Display();

        Shell shell = new Shell(display);
       
		run(shell);
	}
	
	public static Object run(Shell parent)
	{
		int style = SWT.DIALOG_TRIM;

		UserTACDialog dlg = new UserTACDialog(parent, style);
		return dlg.open();
	}
	
	/**
	 * Set the shell title to the 'welcome' text for the product
	 */
	private void setTermsTitle() {
		ProductValues vals = LMData.getProductValues();
		shell.setText("Welcome to " + vals.getProductDesc() + "!");
	}
}
