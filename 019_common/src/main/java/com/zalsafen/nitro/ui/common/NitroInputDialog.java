package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NitroInputDialog extends Dialog {

	protected String result;
	protected Shell shell;
	private Text text;
	private String intitle;
	private String inlabel;
	private Shell parentDialog;

	/**
	 * @wbp.parser.constructor
	 */
	public NitroInputDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		// This centers on parentDialog, not on the Shell passed to the constructor.
		WindowTracker.centerWindow(shell, this.parentDialog);
		Display display = getParent().getDisplay();
		// Blocks until OK or Cancel disposes the shell, or until it is closed from its title bar,
		// which leaves result null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 *
	 */
	private void createContents() {

		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		// A null title or label is shown as empty text.
		shell.setText(intitle != null ? intitle : "");
		shell.setLayout(new GridLayout(1, false));
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setText(inlabel != null ? inlabel : "");
		
		text = new Text(shell, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_text.widthHint = 300;
		text.setLayoutData(gd_text);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button btnOk = new Button(composite, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The input is trimmed, and blank input is reported as null, the same as Cancel.
				result = text.getText().trim();
				if (result.equals("")) // It didn't enter any text
					result = null;
				shell.dispose();
			}
		});
		btnOk.setText("OK");
		
		Label label = new Label(composite, SWT.NONE);
		// This is an empty 50-pixel-wide gap between OK and Cancel.
		label.setLayoutData(new RowData(50, SWT.DEFAULT));
		
		Button btnCancel = new Button(composite, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		btnCancel.setText("Cancel");
		
		// Pressing Enter in the text field triggers OK.
		shell.setDefaultButton(btnOk);
		text.setFocus();
	}
	
	/**
	 * Bring this dialog up with the current Display, or a new one if
	 * there is none.
	 * @param intitle the Window title of the dialog
	 * @param inlabel the Label of the input for the dialog
	 * @param parentDialog the parent dialog for the dialog
	 * @return String the value, if entered
	 */
	public static String run(String intitle, String inlabel, Shell parentDialog) {
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// The new Shell is only the parent and is never opened.
		return run(new Shell(display), intitle, inlabel, parentDialog);
	}
	
	/**
	 * Bring this dialog up with any given Shell.
	 * @param shell the Shell to use to assign for the parent
	 * @param intitle the Window title of the dialog
	 * @param inlabel the Label of the input for the dialog
	 * @param parentDialog the parent dialog for the dialog
	 * @return String the value, if entered
	 */
	public static String run(Shell shell, String intitle, String inlabel, Shell parentDialog) {
		NitroInputDialog d = new NitroInputDialog(shell, SWT.DIALOG_TRIM);
		d.intitle = intitle;
		d.inlabel = inlabel;
		d.parentDialog = parentDialog;
		return d.open();
	}

}
