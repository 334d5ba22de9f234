/*
 * Shows a modal warning about a release requirement: a heading, a large warning image, two wrapped
 * paragraphs, a thank-you line and one acknowledge button. The static run overloads create the
 * dialog on a given or new parent shell and call open. open builds the contents, packs the shell
 * and centers it on its parent, then blocks in an SWT event loop until the button or the close box
 * disposes it. The button only closes the dialog, so callers use it as a blocking notice.
 */
package com.zalsafen.nitro.ui.cell.dialog;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Warning dialog shown for CREO 3.0
 * 
 */
public class Creo3WarningDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog
	 */
	public Creo3WarningDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		// Packing replaces the 531x688 size from createContents with the preferred size. Centering
		// follows it, so the packed size is what gets centered on the parent shell.
		shell.pack();
		Display display = getParent().getDisplay();
		WindowTracker.centerWindow(shell, getParent());
		new Label(shell, SWT.NONE);
		// Modal loop: dispatch events, sleep when idle, and return once the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create the dialog contents
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other shells while this warning is
		// open.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.BORDER);
		shell.setSize(531, 688);
		shell.setText("CREO 3.0 - SPECIFIC WARNING");
		// Three columns: a narrow left spacer, the content column and a right filler. Each blank
		// Label fills one cell so the content stays in the middle column.
		shell.setLayout(new GridLayout(3, false));

		Label label = new Label(shell, SWT.NONE);
		final GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Gives every row a 15-pixel left margin.
		gd_label.widthHint = 15;
		label.setLayoutData(gd_label);
		new Label(shell, SWT.NONE);

		Label label_2 = new Label(shell, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 15;
		label_2.setLayoutData(gd_label_2);
		new Label(shell, SWT.NONE);

		Label lblNewLabel = new Label(shell, SWT.CENTER);
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		GridData gd_lblNewLabel = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		// The heading asks for 420 pixels, but the 500-pixel hints on the paragraphs below widen
		// the shared content column to 500.
		gd_lblNewLabel.widthHint = 420;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText("*** Nitro-CELL / pre-M040 CREO 3.0 WARNING ***");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblWarning128Png = new Label(shell, SWT.CENTER);
		lblWarning128Png.setImage(SWTResourceManager.getImage(Creo3WarningDialog.class, "/images/sign_warning128.png"));
		lblWarning128Png.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// SWT.WRAP together with a 500-pixel width hint makes the paragraph wrap at that width
		// instead of asking for one long line.
		Label lblThisVersionOf = new Label(shell, SWT.WRAP);
		GridData gd_lblThisVersionOf = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblThisVersionOf.widthHint = 500;
		lblThisVersionOf.setLayoutData(gd_lblThisVersionOf);
		lblThisVersionOf.setText("This version of Nitro-CELL supports CREO 3.0 FULLY from Release M040 and LATER. ");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// Narrow 5-pixel spacer rows separate the paragraphs.
		Label label_1 = new Label(shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 5;
		label_1.setLayoutData(gd_label_1);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblWarningIfYou = new Label(shell, SWT.WRAP);
		GridData gd_lblWarningIfYou = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblWarningIfYou.widthHint = 500;
		lblWarningIfYou.setLayoutData(gd_lblWarningIfYou);
		lblWarningIfYou.setText("WARNING: If you are using a version of CREO 3.0 -BEFORE- M040 you will experience problems specific to \"suppressed\" Family Table Instances. For further information, please see PTC (Case #13255104) which we filed as a bug in January 2015.");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label label_3 = new Label(shell, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 5;
		label_3.setLayoutData(gd_label_3);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblWeThankYou = new Label(shell, SWT.NONE);
		lblWeThankYou.setText("We thank you for your business and continued support of our Products and Services!");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label label_4 = new Label(shell, SWT.NONE);
		GridData gd_label_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_4.widthHint = 5;
		label_4.setLayoutData(gd_label_4);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// The only button; it disposes the shell, which ends the loop in open.
		Button btnIUnderstand = new Button(shell, SWT.NONE);
		btnIUnderstand.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		btnIUnderstand.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnIUnderstand.setText("I Understand, Please Continue...");

	}

	/**
	 * Drive the warning dialog
	 */
	public static void run() {
		// Reuses the calling thread's Display, creating one if none exists, and uses a new Shell
		// that is not opened as the parent to center on.
		Display display = Display.getCurrent();
		if (display==null)
			display = new Display();
		run(new Shell(display));
	}
	
	/**
	 * Drive the warning dialog
	 * @param shell
	 */
	public static void run(Shell shell) {
		Creo3WarningDialog dlg = new Creo3WarningDialog(shell, SWT.DIALOG_TRIM);
		dlg.open();
	}
}
