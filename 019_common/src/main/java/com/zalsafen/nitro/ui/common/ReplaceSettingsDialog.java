/*
 * Builds a modal Keep/Use question, blocks in its own event loop until a button or the close box
 * disposes the shell, then returns the choice. run is the entry point: it stores the application
 * name before open, because createContents substitutes that name into the message labels and the
 * Use button while building them. Each button writes result first and then disposes the shell,
 * which is what ends the loop in open.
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

/**
 * The companion of ExportSettingsDialog: asks whether the settings in %appname%.sup should
 * replace the user's current settings. open() returns true only when the Use button is pressed.
 */
public class ReplaceSettingsDialog extends Dialog {
	/**
	 * Defaults to false, so closing the window without pressing a button keeps the current
	 * settings.
	 */
	protected boolean result = false;
	/**
	 * When null, the %appname% placeholders are shown literally, since the substitution in
	 * createContents is skipped.
	 */
	private String appname;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ReplaceSettingsDialog(Shell parent, int style) {
		super(parent, style);
		// This Dialog text is not what the user sees; createContents gives the shell its own
		// title.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		// The shell must exist before it is opened, laid out, packed and centred; packing sizes
		// the window to the wrapped labels before centring uses that size.
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.pack();
		WindowTracker.centerWindow(shell, this.getParent());
		Display display = getParent().getDisplay();
		// Blocks the caller on the parent's display until a button or the close box disposes the
		// shell; sleep yields while no events are waiting.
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
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.ON_TOP);
		shell.setText("Replace App Settings");
		shell.setLayout(new GridLayout(1, false));

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		lblTitle.setText("Replace Settings");

		Label lblSeparator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblDiffers = new Label(shell, SWT.WRAP | SWT.CENTER);
		// The 500 px width hint gives the wrapping label a fixed width to wrap its text within.
		GridData gd_lblDiffers = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblDiffers.widthHint = 500;
		lblDiffers.setLayoutData(gd_lblDiffers);
		lblDiffers.setText("The settings file \"%appname%.sup\" in the %appname% installation directory differs from your last saved %appname% Settings.");

		// An empty label with a 10 px height hint acts as vertical space between the messages.
		Label lblN = new Label(shell, SWT.NONE);
		GridData gd_lblN = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN.heightHint = 10;
		lblN.setLayoutData(gd_lblN);

		Label lblOverwrite = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblOverwrite = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblOverwrite.widthHint = 500;
		lblOverwrite.setLayoutData(gd_lblOverwrite);
		lblOverwrite.setText("If you use the %appname%.sup settings, your current settings will be overwritten.");

		Label lblN_1 = new Label(shell, SWT.NONE);
		GridData gd_lblN_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_1.heightHint = 10;
		lblN_1.setLayoutData(gd_lblN_1);

		Label lblQuestion = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblQuestion = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblQuestion.widthHint = 500;
		lblQuestion.setLayoutData(gd_lblQuestion);
		lblQuestion.setText("Which settings do you wish to use?");

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Three cells: Keep, a 20 px spacer, then Use.
		composite.setLayout(new GridLayout(3, false));

		Button btnKeep = new Button(composite, SWT.NONE);
		btnKeep.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// result is set before dispose because disposing ends the loop in open, which then
				// returns it.
				ReplaceSettingsDialog.this.result = false;
				ReplaceSettingsDialog.this.shell.dispose();
			}
		});
		btnKeep.setText("Keep Current Settings");

		Label lblN_2 = new Label(composite, SWT.NONE);
		GridData gd_lblN_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_2.widthHint = 20;
		lblN_2.setLayoutData(gd_lblN_2);

		Button btnUse = new Button(composite, SWT.NONE);
		btnUse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReplaceSettingsDialog.this.result = true;
				ReplaceSettingsDialog.this.shell.dispose();
			}
		});
		btnUse.setText("Use %appname%.sup Settings");

		// Keep is the default button, so pressing Enter leaves the settings alone.
		shell.setDefaultButton(btnKeep);

		// Runs after all texts are set, so each placeholder is replaced in place: with appname
		// "BOM", "Use %appname%.sup Settings" becomes "Use BOM.sup Settings". The title and
		// question have no placeholder and are left alone.
		if (appname != null) {
			lblDiffers.setText(lblDiffers.getText().replace("%appname%", appname));
			lblOverwrite.setText(lblOverwrite.getText().replace("%appname%", appname));
			btnUse.setText(btnUse.getText().replace("%appname%", appname));
		}
	}

	/**
	 * Runs the dialog and asks the user whether to replace the current settings.
	 * @param parent the parent shell.
	 * @param appname the application name
	 * @return true, if the %appname%.sup settings are to be used; false otherwise.
	 */
	public static boolean run(Shell parent, String appname) {
		// appname is set between construction and open because createContents reads it.
		ReplaceSettingsDialog dlg = new ReplaceSettingsDialog(parent, SWT.DIALOG_TRIM);
		dlg.appname = appname;
		return dlg.open();
	}
}
