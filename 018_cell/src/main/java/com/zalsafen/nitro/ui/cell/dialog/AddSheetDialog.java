/*
 * Modal dialog that asks for the name of a new worksheet of a numeric type. The static run methods
 * map the type to a label and set type and callerBounds. open then builds the shell and pumps
 * events until the shell is disposed. It returns the trimmed name, or null if the user cancels or
 * closes the window. Types 0 and 4 come pre-filled with a fixed, read-only name.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.WindowTracker;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddSheetDialog extends Dialog {

	protected Shell shell;
	private Text text;
	/**
	 * The sheet type code; createContents reads it to decide whether the name is fixed.
	 */
	private int type;
	/**
	 * Must be non-null before open, because createContents calls toUpperCase on it; both run
	 * methods always set it.
	 */
	private String typeLabel;
	/**
	 * Set only when Create It accepts a name, so Cancel or closing the window leaves it null.
	 */
	private String result;
	private Rectangle callerBounds;
	
	public AddSheetDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Blocks the caller by running a nested event loop until a button or the window close disposes
	 * the shell. pack runs after open and resizes the shell to its preferred size, replacing the
	 * 450x300 set earlier. ensureOnMonitor then checks the final size.
	 */
	public String open() {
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

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		
		shell.setText("Add New "+typeLabel+" Worksheet");
		// In a three-column grid, children fill cells row by row. The blank Labels are spacers
		// that keep the text, field and buttons in the middle column; each row is spacer, content,
		// spacer.
		shell.setLayout(new GridLayout(3, false));
		
		WindowTracker.centerWindow(shell, callerBounds);

		// Each typed or pasted chunk is passed through replaceWhitespace before it reaches the
		// field.
		VerifyListener commaListener = new VerifyListener() {
			public void verifyText(VerifyEvent ev) {
				ev.text = NitroUtilities.replaceWhitespace(ev.text);
			}
		};

		Label sepH = new Label(shell, SWT.NONE);
		GridData gd_sepH = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sepH.widthHint = 30;
		sepH.setLayoutData(gd_sepH);

		Label descHdr = new Label(shell, SWT.NONE);
		descHdr.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		descHdr.setText("Generate a NEW "+typeLabel.toUpperCase()+" TYPE Worksheet in Excel");
		
		Label sepH2 = new Label(shell, SWT.NONE);
		GridData gd_sepH2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sepH2.widthHint = 30;
		sepH2.setLayoutData(gd_sepH2);
		
		new Label(shell, SWT.NONE);
		
		Label descHdrB = new Label(shell, SWT.NONE);
		descHdrB.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		descHdrB.setText("Enter the Name for the Worksheet Below");

		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		Composite composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_2.setLayout(new GridLayout(2, false));

		Label wsLabel = new Label(composite_2, SWT.NONE);
		wsLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		wsLabel.setBounds(0, 0, 55, 15);
		wsLabel.setText("New Worksheet Name:");

		text = new Text(composite_2, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text.widthHint = 200;
		text.setLayoutData(gd_text);
		// Names are capped at 50 characters.
		text.setTextLimit(50);
		text.addVerifyListener(commaListener);

		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		Label separator_1 = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(3, false));

		Button btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setImage(SWTResourceManager.getImage(AddSheetDialog.class,
				"/images/delete.png"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				shell.dispose();
			}
		});
		btnCancel.setBounds(0, 0, 75, 25);
		btnCancel.setText("Cancel");

		Label sepBtns = new Label(composite, SWT.NONE);
		GridData gd_sepBtns = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sepBtns.widthHint = 30;
		sepBtns.setLayoutData(gd_sepBtns);

		Button btnAddSheet = new Button(composite, SWT.NONE);
		btnAddSheet.setImage(SWTResourceManager.getImage(AddSheetDialog.class,
				"/images/table_add_24.png"));
		btnAddSheet.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// A blank or whitespace-only name shows an error and leaves the dialog open. A
				// valid name is trimmed, so "  Sheet1 " is stored as "Sheet1".
				if (text.getText().trim().length()==0) {
					NitroUiUtilities.errorStatic("Validation error", "You must specify a sheet name");
				} else {
					result = text.getText().trim();
					shell.dispose();
				}
			}
		});

		btnAddSheet.setText("Create It!");

		new Label(shell, SWT.NONE);

		// Main (0) and Matrix (4) sheets have fixed names
		switch (type) {
			// Made read-only so the user cannot change the fixed name; all other types start with
			// an empty, editable field.
			case 0:
				text.setText("NitroCELL_MAIN");
				text.setEditable(false);
				break;
			case 4:
				text.setText("NitroCELL_MATRIX");
				text.setEditable(false);
				break;
		}
		
		// Pressing Enter triggers Create It.
		shell.setDefaultButton(btnAddSheet);
		// The focus request is posted to the Swing event thread, which then runs it on the SWT
		// thread with syncExec. By then open is running its loop, so the field gets focus after
		// the shell is shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						text.setFocus();
					}
				});
			}
		});
	}
	
	/**
	 * Uses the current thread's Display, or creates one if there is none, and parents the dialog
	 * to a new shell that is not opened itself.
	 */
	public static String run(Rectangle caller, int type) {
		Display disp = Display.getCurrent();
		if (disp==null)
			disp = new Display();
		return run(new Shell(disp), caller, type);
	}
	
	/**
	 * Maps type to the label used in the title and header. For example, 2 gives "Add New Execute
	 * Worksheet"; an unknown type gets an empty label and an editable, empty field.
	 */
	public static String run(Shell parent, Rectangle caller, int type) {
		AddSheetDialog dialog = new AddSheetDialog(parent, SWT.DIALOG_TRIM);
		dialog.type = type;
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
		return (String)dialog.open();
	}
}
