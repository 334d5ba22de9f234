/*
 * Asks the user whether to export the application's settings and returns the answer as a boolean.
 * The static run methods store the application name in appname and call open. open builds the
 * widgets, positions the shell with WindowTracker.centerWindow relative to its parent, and blocks
 * in the event loop until a button or the window close disposes the shell. createContents writes
 * text containing %appname% placeholders and replaces them with appname when it is set. Only the
 * Save button sets result to true; Cancel and closing the window both leave it false.
 */
package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExportSettingsDialog extends Dialog {
	/**
	 * Starts false, so closing the window from its trim counts as declining.
	 */
	protected boolean result = false;
	/**
	 * Read only inside createContents, so it has to be set before open is called.
	 */
	private String appname;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExportSettingsDialog(Shell parent, int style) {
		super(parent, style);
		// createContents sets the shell's own title and style, so neither this text nor the
		// constructor style shapes the window shown.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		// pack runs after open and layout. It replaces the 496x540 size from createContents with
		// the size the content needs, which the 500-pixel width hints on the text labels largely
		// decide. The shell is then positioned relative to its parent once its final size is
		// known.
		shell.pack();
		WindowTracker.centerWindow(shell, this.getParent());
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
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.ON_TOP);
		shell.setSize(496, 540);
		shell.setText("Export App Settings");
		shell.setLayout(new GridLayout(1, false));
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		lblNewLabel.setText("Export Settings");
		
		Label lblNewLabel_2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblNewLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Each text label wraps within a 500-pixel width hint. The text keeps literal %appname%
		// placeholders until the replacement at the end of this method.
		Label lblNewLabel_1 = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblNewLabel_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.widthHint = 500;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
		lblNewLabel_1.setText("This will export your current %appname% Settings to a special settings file called \"%appname%.sup\".");
		
		// Empty labels with a 10-pixel height hint act as vertical gaps between the paragraphs.
		Label lblN = new Label(shell, SWT.NONE);
		GridData gd_lblN = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN.heightHint = 10;
		lblN.setLayoutData(gd_lblN);
		
		Label lblNewLabel_1_1 = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblNewLabel_1_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1_1.widthHint = 500;
		lblNewLabel_1_1.setLayoutData(gd_lblNewLabel_1_1);
		lblNewLabel_1_1.setText("After the %appname%.sup File has been exported, it can be distributed to other %appname% users and loaded in their %appname% installation directory (in the same directory where the %appname%.exe is located).");
		
		Label lblN_1 = new Label(shell, SWT.NONE);
		GridData gd_lblN_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_1.heightHint = 10;
		lblN_1.setLayoutData(gd_lblN_1);
		
		Label lblNewLabel_1_2 = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblNewLabel_1_2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1_2.widthHint = 500;
		lblNewLabel_1_2.setLayoutData(gd_lblNewLabel_1_2);
		lblNewLabel_1_2.setText("After the %appname%.sup has been installed by the user, it will be referenced by %appname% on startup.  If there is a difference between the user's last known settings and the %appname%.sup content, the User will be asked to choose which settings to use.");
		
		Label lblN_2 = new Label(shell, SWT.NONE);
		GridData gd_lblN_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_2.heightHint = 10;
		lblN_2.setLayoutData(gd_lblN_2);
		
		Label lblNewLabel_1_3 = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblNewLabel_1_3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1_3.widthHint = 500;
		lblNewLabel_1_3.setLayoutData(gd_lblNewLabel_1_3);
		lblNewLabel_1_3.setText("If the user chooses to use the %appname%.sup file, their current settings will be overwritten.  This will be prompted every time there is a difference between their last saved user settings and the %appname%.sup.");
		
		Label lblN_3 = new Label(shell, SWT.NONE);
		GridData gd_lblN_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_3.heightHint = 10;
		lblN_3.setLayoutData(gd_lblN_3);
		
		Label lblNewLabel_1_4 = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblNewLabel_1_4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1_4.widthHint = 500;
		lblNewLabel_1_4.setLayoutData(gd_lblNewLabel_1_4);
		lblNewLabel_1_4.setText("Do you wish to export your settings?");
		
		Label lblN_4 = new Label(shell, SWT.NONE);
		GridData gd_lblN_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_4.heightHint = 10;
		lblN_4.setLayoutData(gd_lblN_4);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Three columns hold Cancel, a 20-pixel spacer label and Save on one row.
		composite.setLayout(new GridLayout(3, false));
		
		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ExportSettingsDialog.this.result = false;
				ExportSettingsDialog.this.shell.dispose();
			}
		});
		// The composite's GridLayout sets the button's position and size when it lays out, so
		// these bounds are replaced.
		btnNewButton.setBounds(0, 0, 90, 30);
		btnNewButton.setText("Cancel");
		
		Label lblN_5 = new Label(composite, SWT.NONE);
		GridData gd_lblN_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_5.widthHint = 20;
		lblN_5.setLayoutData(gd_lblN_5);
		
		Button btnSavea = new Button(composite, SWT.NONE);
		btnSavea.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ExportSettingsDialog.this.result = true;
				ExportSettingsDialog.this.shell.dispose();
			}
		});
		btnSavea.setText("Save %appname%.sup");
		
		// Enter triggers Cancel, so pressing it leaves result false and nothing is exported.
		shell.setDefaultButton(btnNewButton);
		
		// replaceAll changes every occurrence. For example, with appname Foo the button text Save
		// %appname%.sup becomes Save Foo.sup. The final question label and the title have no
		// placeholder and are not touched. With a null appname the placeholders stay visible as
		// written.
		if (appname != null) {
			lblNewLabel_1.setText(lblNewLabel_1.getText().replaceAll("%appname%", appname));
			lblNewLabel_1_1.setText(lblNewLabel_1_1.getText().replaceAll("%appname%", appname));
			lblNewLabel_1_2.setText(lblNewLabel_1_2.getText().replaceAll("%appname%", appname));
			lblNewLabel_1_3.setText(lblNewLabel_1_3.getText().replaceAll("%appname%", appname));
			btnSavea.setText(btnSavea.getText().replaceAll("%appname%", appname));
		}
	}
	
	/**
	 * Runs the dialog and prompt the user to export the application settings.
	 * @param appName the application name
	 * @return true, if the user agreed to export settings; false otherwise.
	 */
	public static boolean run(String appName) {
		// Reuses the current thread's Display or creates one, and creates a new parent Shell on it
		// for each call.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		
		Shell parent = new Shell(display);
		return run(parent, appName);
	}
	
	/**
	 * Runs the dialog and prompt the user to export the application settings.
	 * @param parent the parent shell.
	 * @param appname the application name
	 * @return true, if the user agreed to export settings; false otherwise.
	 */
	public static boolean run(Shell parent, String appname) {
		ExportSettingsDialog dlg = new ExportSettingsDialog(parent, SWT.DIALOG_TRIM);
		dlg.appname = appname;
		return dlg.open();
	}
}
