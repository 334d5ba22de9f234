/*
 * Asks the user how a new worksheet will be used and what it should be named, and returns the
 * answer as a Result, or null when the dialog closes without creating. The static run overloads
 * store the type code, the labels derived from it and the caller bounds on a new instance, then
 * call open. open builds the widgets and blocks in an SWT event loop until a button or the close
 * box disposes the shell. Two toggle buttons choose between running by the main sheet and by a
 * function. enableDisable keeps the name field and Create It! disabled until one toggle is on, and
 * the Create It! handler validates the name and fills result.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.WindowTracker;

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

/**
 * Dialog shown when adding a new Worksheet
 *
 */
public class AddSubSheetDialog extends Dialog {

	protected Shell shell;

	private Text text;
	private Button btnMain;
	private Button btnFunction;
	private Button btnCreateIt;

	/**
	 * Type code set by run; createContents uses it to pre-fill a fixed, read-only name for codes 0
	 * and 4.
	 */
	private int type;
	/**
	 * createContents calls toUpperCase on this, so it must be non-null before open, as run
	 * ensures.
	 */
	private String typeLabel;
	private String functionLabel;
	/**
	 * Stays null unless Create It! passes validation, which is how callers tell a cancel from a
	 * create.
	 */
	private Result result;
	private Rectangle callerBounds;

	/**
	 * Create the dialog
	 * 
	 */
	public AddSubSheetDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public Result open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.forceFocus();
		shell.pack();
		// keep the packed dialog on a visible monitor
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Null when Cancel or the close box disposed the shell.
		return result;
	}

	/**
	 * Create the dialog contents
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.ON_TOP | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		shell.setText("Add New " + typeLabel + " Worksheet");
		// Same three-column scheme as the success dialog: content sits in the middle column and
		// blank Labels fill the side cells, so every filler must stay or later rows shift.
		shell.setLayout(new GridLayout(3, false));
		WindowTracker.centerWindow(shell, callerBounds);

		// Every insertion into the name field, typed or pasted, is rewritten by replaceWhitespace
		// before the field applies it.
		VerifyListener verifyListener = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = NitroUtilities.replaceWhitespace(e.text);

			}
		};

		final Label label_5 = new Label(shell, SWT.NONE);
		final GridData gd_label_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_5.widthHint = 30;
		label_5.setLayoutData(gd_label_5);

		final Label messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		messageLabel.setText("How will your " + typeLabel.toUpperCase() + " Sheet be used?");

		Label label_6 = new Label(shell, SWT.NONE);
		final GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.widthHint = 30;
		label_6.setLayoutData(gd_label_6);
		new Label(shell, SWT.NONE);

		final Label separatorLabel = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// Inner three-column grid. The first row holds the two toggle images with a 20-pixel
		// spacer between them; the second row holds their captions with a blank middle cell.
		final Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(3, false));

		btnMain = new Button(composite, SWT.TOGGLE);
		btnMain.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// At most one toggle is on at a time. Turning this one on clears the other, but
				// clicking it again turns it off and leaves neither selected, which enableDisable
				// treats as no choice.
				if (btnMain.getSelection())
					btnFunction.setSelection(false);
				enableDisable();
			}
		});
		btnMain.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnMain.setImage(SWTResourceManager.getImage(AddSubSheetDialog.class, "/images/Execute_By_Main_64.png"));

		Label label_4 = new Label(composite, SWT.NONE);
		GridData gd_label_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_4.widthHint = 20;
		label_4.setLayoutData(gd_label_4);

		btnFunction = new Button(composite, SWT.TOGGLE);
		btnFunction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirror of the main toggle's handler.
				if (btnFunction.getSelection())
					btnMain.setSelection(false);
				enableDisable();
			}
		});
		btnFunction.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnFunction.setImage(SWTResourceManager.getImage(AddSubSheetDialog.class, "/images/Execute_SubTab_64.png"));

		Label label = new Label(composite, SWT.NONE);
		label.setBounds(0, 0, 55, 15);
		label.setText("By NitroCELL_MAIN");
		new Label(composite, SWT.NONE);

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setBounds(0, 0, 55, 15);
		// For example, type 1 gives the caption "By SEND_RESULTS Function".
		label_1.setText("By " + functionLabel + " Function");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Label separatorLabel_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Label enterTheNameLabel = new Label(shell, SWT.NONE);
		enterTheNameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		enterTheNameLabel.setText("Enter the Name for the Worksheet Below");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Label separatorLabel_2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_1.setLayout(new GridLayout(2, false));

		final Label newWorksheetNameLabel = new Label(composite_1, SWT.NONE);
		newWorksheetNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		newWorksheetNameLabel.setBounds(0, 0, 55, 15);
		newWorksheetNameLabel.setText("New Worksheet Name:");

		text = new Text(composite_1, SWT.BORDER);
		final GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text.widthHint = 200;
		text.setLayoutData(gd_text);
		// Names are limited to 50 characters.
		text.setTextLimit(50);
		text.addVerifyListener(verifyListener);

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Label separatorLabel_3 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Composite composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_2.setLayout(new GridLayout(3, false));

		final Button cancelButton = new Button(composite_2, SWT.NONE);
		cancelButton.setImage(SWTResourceManager.getImage(AddSubSheetDialog.class, "/images/delete.png"));
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Leaves result null, so open returns null.
				shell.dispose();
			}
		});
		cancelButton.setBounds(0, 0, 75, 25);
		cancelButton.setText("Cancel");

		Label label_2 = new Label(composite_2, SWT.NONE);
		final GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 30;
		label_2.setLayoutData(gd_label_2);

		btnCreateIt = new Button(composite_2, SWT.NONE);
		btnCreateIt.setImage(SWTResourceManager.getImage(AddSubSheetDialog.class, "/images/table_add_24.png"));
		btnCreateIt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A blank or whitespace-only name shows an error and returns with the dialog still
				// open. Accepted names are stored trimmed.
				if (text.getText().trim().length()==0) {
					NitroUiUtilities.errorStatic("Validation error", "You must specify a sheet name");
					return;
				}
				result = new Result();
				result.sheetName = text.getText().trim();
				// Create It! is enabled only while a toggle is on, so false here means the
				// function toggle was chosen.
				result.addToMain = btnMain.getSelection();
				shell.dispose();
			}
		});
		btnCreateIt.setText("Create It!");
		new Label(shell, SWT.NONE);

		// Types 0 and 4 get a fixed, read-only name; other types leave the field empty for the
		// user to fill.
		switch (type) {
		case 0:
			text.setText("NitroCELL_MAIN");
			text.setEditable(false);
			break;
		case 4:
			text.setText("NitroCELL_MATRIX");
			text.setEditable(false);
			break;
		}
		
		// Neither toggle is selected yet, so this starts the name field and Create It! disabled.
		enableDisable();
		// Pressing Enter triggers Create It!, and with it the same name validation.
		shell.setDefaultButton(btnCreateIt);
		
		text.setFocus();
	}

	/**
	 * Enables the name field and Create It! only while a toggle is selected, and moves focus to
	 * the field when it becomes usable. It runs once during construction and after each toggle
	 * click.
	 */
	public void enableDisable() {

		if (btnMain.getSelection() || btnFunction.getSelection()) {
			text.setEnabled(true);
			btnCreateIt.setEnabled(true);
			text.setFocus();
		} else {
			text.setEnabled(false);
			btnCreateIt.setEnabled(false);
		}

	}
	
	/**
	 * Call up the dialog
	 * @param callerBounds
	 * @param type
	 * @return the result, or null if the dialog was cancelled
	 */
	public static Result run(Rectangle callerBounds, int type) {
		// Uses the calling thread's Display, creating one if none exists, and a new Shell that is
		// not opened as the parent.
		Display display = Display.getCurrent();
		if (display==null)
			display = new Display();
		return run(new Shell(display), callerBounds, type);
	}
	
	/**
	 * Call up the dialog
	 * @param shell
	 * @param callerBounds
	 * @param type
	 * @return the result, or null if the dialog was cancelled
	 */
	public static Result run(Shell shell, Rectangle callerBounds, int type) {
		AddSubSheetDialog dlg = new AddSubSheetDialog(shell, SWT.DIALOG_TRIM);

		dlg.type = type;
		// Type 2, for example, gives the title "Add New Execute Worksheet", the question "How will
		// your EXECUTE Sheet be used?" and the caption "By EXECTAB or Batch Function". Codes other
		// than 1 to 3 get an empty type label and leave functionLabel unset.
		switch (type) {
		case 1:
			dlg.typeLabel = "Data";
			dlg.functionLabel = "SEND_RESULTS";
			break;
		case 2:
			dlg.typeLabel = "Execute";
			dlg.functionLabel = "EXECTAB or Batch";
			break;
		case 3:
			dlg.typeLabel = "Batch";
			dlg.functionLabel = "BATCH_START";
			break;
		default:
			dlg.typeLabel = "";
			break;
		}
		
		dlg.callerBounds = callerBounds;
		
		return dlg.open();
	}
	
	/**
	 * Value returned by open: the trimmed sheet name, plus whether the main-sheet toggle was
	 * chosen rather than the function toggle.
	 */
	public static class Result {
		public String sheetName;
		public boolean addToMain;
    }
}
