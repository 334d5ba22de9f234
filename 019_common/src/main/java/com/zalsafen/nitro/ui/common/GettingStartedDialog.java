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
 * Dialog introducing the training videos, with a
 * "Don't show me this in the future" checkbox and an "OK" button.
 */

public class GettingStartedDialog extends Dialog {

	protected boolean result;
	protected Shell shell;
	private Button btnDontShowMe;
	private String appname;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public GettingStartedDialog(Shell parent, int style) {
		// The Dialog's own text is set here, but the window title comes from the Shell built in
		// createContents.
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		// The Shell is only built on open, so appname must be set before this call because
		// createContents reads it.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		shell.forceActive();
		// Packing after layout sizes the shell to its contents, and this must happen before
		// centering so the centering uses the final size.
		shell.pack();
		WindowTracker.centerWindow(shell, getParent());
		// Blocks here, running the event loop, until the OK handler disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// This stays false unless OK was pressed with the checkbox ticked; the shell has no close
		// button, so OK is the normal way out.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 *
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 421);
		// %appname% is a placeholder that is replaced at the end of createContents only when
		// appname is non-null; otherwise the literal text shows.
		shell.setText("Welcome to %appname%!");
		shell.setLayout(new GridLayout(1, false));
		
		// The layout has one column, so each widget is one row; bare Labels like this act as blank
		// spacer rows.
		new Label(shell, SWT.NONE);
		
		Label lblNewLabel_19 = new Label(shell, SWT.NONE);
		lblNewLabel_19.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_19.setImage(SWTResourceManager.getImage(GettingStartedDialog.class, "/images/YouTube_Splash2.png"));
		
		Label lblTraining = new Label(shell, SWT.NONE);
		lblTraining.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		lblTraining.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblTraining.setText("What?!  FREE Training?!?");
		
		new Label(shell, SWT.NONE);
		
		Label lblDescription = new Label(shell, SWT.CENTER | SWT.WRAP);
		GridData gd_lblDescription = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		// The widthHint makes the WRAP label wrap at this width; without it the label asks for one
		// long line.
		gd_lblDescription.widthHint = 409;
		lblDescription.setLayoutData(gd_lblDescription);
		lblDescription.setText("Yes!  We have created a series of videos to help you learn, apply and use %appname% on your own automation projects.");
		
		new Label(shell, SWT.NONE);
		
		Label lblByJetDoesNt = new Label(shell, SWT.CENTER | SWT.WRAP);
		GridData gd_lblByJetDoesNt = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_lblByJetDoesNt.widthHint = 427;
		lblByJetDoesNt.setLayoutData(gd_lblByJetDoesNt);
		lblByJetDoesNt.setText("The videos have been organized into specific YouTube Playlists which you should find very useful and handy.");
		
		Label label = new Label(shell, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// This is a 5-pixel-high spacer row.
		gd_label.heightHint = 5;
		label.setLayoutData(gd_label);
		
		Label lblNewLabel_20 = new Label(shell, SWT.NONE);
		lblNewLabel_20.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_20.setImage(SWTResourceManager.getImage(GettingStartedDialog.class, "/images/helparrow.png"));
		
		Label label_1 = new Label(shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.heightHint = 5;
		label_1.setLayoutData(gd_label_1);
		
		Label lblVideo = new Label(shell, SWT.CENTER | SWT.WRAP);
		GridData gd_lblVideo = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_lblVideo.widthHint = 423;
		lblVideo.setLayoutData(gd_lblVideo);
		lblVideo.setText("To access the videos, search for %appname% on YouTube, or access the Playlists from the \"Help\" in the %appname% Menu Bar.");
		
		new Label(shell, SWT.NONE);
		
		Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The three columns are the checkbox, a filler label that grabs the spare width, and the
		// OK button, which is pushed to the right.
		composite.setLayout(new GridLayout(3, false));
		
		btnDontShowMe = new Button(composite, SWT.CHECK);
		btnDontShowMe.setBounds(0, 0, 93, 16);
		btnDontShowMe.setText("Don't show me this in the future");
		
		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnOk = new Button(composite, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = btnDontShowMe.getSelection();
				shell.dispose();
			}
		});
		btnOk.setImage(SWTResourceManager.getImage(GettingStartedDialog.class, "/images/check.png"));
		btnOk.setText("OK");

		if (appname != null) {
			// replaceAll reads the replacement as a regex replacement string, so a '$' or '\' in
			// appname is taken as a group reference or escape, not as literal text.
			shell.setText(shell.getText().replaceAll("%appname%", appname));
			lblDescription.setText(lblDescription.getText().replaceAll("%appname%", appname));
			lblVideo.setText(lblVideo.getText().replaceAll("%appname%", appname));
		}
	}
	
	/**
	 * Bring this dialog up with the current Display, or a new one if
	 * there is none.
	 * @param appname the name to use for the application in the window title and labels
	 * @return boolean whether the "Don't show me this in the future" checkbox was checked
	 */
	public static boolean run(String appname) {
		// Display.getCurrent is null off the UI thread, and in that case a new Display is made.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// The new Shell is only a parent and is never opened.
		return run(new Shell(display), appname);
	}
	
	/**
	 * Bring this dialog up with any given Shell.
	 * @param shell the Shell to use to assign for the parent
	 * 
	 * @param appname the name to use for the application in the window title and labels
	 * @return boolean whether the "Don't show me this in the future" checkbox was checked
	 */
	public static boolean run(Shell shell, String appname) {
		GettingStartedDialog d = new GettingStartedDialog(shell, SWT.DIALOG_TRIM);
		// This is set before open because createContents reads it.
		d.appname = appname;
		return d.open();
	}

}
