/*
 * Modal notice that creating a worksheet failed, using the same three-column layout and event-loop
 * pattern as the add-sheet dialog. run maps the type to a label for the title, sets the caller
 * bounds and opens the dialog. open blocks until OK or the window close disposes the shell, and
 * run ignores what it returns.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;

import javax.swing.SwingUtilities;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddSheetFailDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Button btnOk;
	private String typeLabel;
	private Rectangle callerBounds;

	/**
	 * Create the dialog.
	 */
	public AddSheetFailDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.forceFocus();
		shell.pack();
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
		// createContents reads typeLabel and callerBounds, so run sets both before open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		
		shell.setText("Add New "+typeLabel+" Worksheet");
		shell.setLayout(new GridLayout(3, false));
		
		// This blank first cell pushes the icon into the middle column of the first row.
		new Label(shell, SWT.NONE);
		WindowTracker.centerWindow(shell, callerBounds);
		
		// Rows follow the pattern spacer, content, spacer: icon, header, message, separator, then
		// the OK button.
		Label iconLabel = new Label(shell, SWT.NONE);
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		iconLabel.setImage(SWTResourceManager.getImage(AddSheetFailDialog.class, "/images/delete_64.png"));

		new Label(shell, SWT.NONE);

		Label sepH = new Label(shell, SWT.NONE);
		GridData gd_sepH = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sepH.widthHint = 30;
		sepH.setLayoutData(gd_sepH);

		Label headerLabel = new Label(shell, SWT.NONE);
		headerLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		headerLabel.setText("OOPS!  Something did NOT go right!");

		Label sepH2 = new Label(shell, SWT.NONE);
		GridData gd_sepH2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sepH2.widthHint = 30;
		sepH2.setLayoutData(gd_sepH2);

		new Label(shell, SWT.NONE);

		Label contentLabel = new Label(shell, SWT.NONE);
		contentLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		contentLabel.setText("A problem was encountered while creating your new Worksheet");

		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		Label sep = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		btnOk = new Button(shell, SWT.NONE);
		// Disposing the shell ends the loop in open.
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				shell.dispose();
			}
		});
		btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnOk.setText("OK");
		
		new Label(shell, SWT.NONE);
		
		// Pressing Enter closes the dialog through OK.
		shell.setDefaultButton(btnOk);
		// Focus is deferred through the Swing thread and back onto the SWT thread, so the button
		// gets focus after the shell is open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						btnOk.setFocus();
					}
				});
			}
		});
	}

	/**
	 * Uses the current thread's Display, or creates one if needed, and parents the dialog to a
	 * new, unopened shell.
	 */
	public static void run(Rectangle caller, int type) {
		Display disp = Display.getCurrent();
		if (disp==null)
			disp = new Display();
		run(new Shell(disp), caller, type);
	}
	
	/**
	 * The type only picks the title label and is not stored. For example, 3 gives "Add New Batch
	 * Worksheet", while an unknown type gives an empty label and a title with a double space.
	 */
	public static void run(Shell parent, Rectangle caller, int type) {
		AddSheetFailDialog dialog = new AddSheetFailDialog(parent, SWT.DIALOG_TRIM);
		switch (type) {
			case 0:
				dialog.typeLabel = "Main"; break;
			case 1:
				dialog.typeLabel = "Data"; break;
			case 2:
				dialog.typeLabel = "Execute"; break;
			case 3:
				dialog.typeLabel = "Batch"; break;
			case 4:
				dialog.typeLabel = "Matrix"; break;
			default:
				dialog.typeLabel = ""; break;
		}
		dialog.callerBounds = caller;
		dialog.open();
	}
}
