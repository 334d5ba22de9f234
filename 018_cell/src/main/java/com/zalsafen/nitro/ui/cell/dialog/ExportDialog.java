/*
 * Shows a modal window where the user picks what to export from the active model to a worksheet,
 * and returns those choices as an ExportConfig. The static run methods build the dialog, hand it
 * the caller's bounds for placement, and call open. open builds the widgets, shows the shell and
 * pumps the display's events until the shell is disposed. The checkbox listeners call
 * enableButtons to keep the Export Data button and the parameter options in step with the three
 * top-level checkboxes. Export Data fills result through getConfig before disposing the shell,
 * while Cancel or closing the window leaves result null.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExportDialog extends Dialog {
	/**
	 * Stays null unless Export Data is pressed: getConfig is the only place that fills it and
	 * Cancel sets it back to null, so callers must treat null as cancelled.
	 */
	protected ExportConfig result;
	protected Shell shell;
	private Button chkExportParameters;
	private Button radioAllParameters;
	private Button radioOnlyNondesignated;
	private Button radioOnlyDesignated;
	private Button chkString;
	private Button chkBool;
	private Button chkDouble;
	private Button chkInteger;
	private Button chkExportSymbolicDimensions;
	private Button chkExportNotes;
	private Button btnCancel;
	private Button btnExportData;
	
	/**
	 * Set by run(Shell, Rectangle) before open() and read only in createContents to place the
	 * window.
	 */
	private Rectangle callerBounds;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExportDialog(Shell parent, int style) {
		super(parent, style);
		// This text is not shown as the window title, because createContents gives the shell its
		// own title. The style passed here is not used for that shell either.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public ExportConfig open() {
		// The widgets must exist before the calls below, since they all act on this.shell.
		createContents();
		this.shell.open();
		this.shell.layout();
		this.shell.forceActive();
		this.shell.forceFocus();
		// pack() resizes the shell to the layout's preferred size, replacing the 442 by 477 set in
		// createContents. It runs before ensureOnMonitor so that call gets the final size.
		this.shell.pack();
		WindowTracker.ensureOnMonitor(this.shell);
		
		Display display = this.getParent().getDisplay();
		
		// Modal SWT event loop that blocks the caller until a button handler or the window frame
		// disposes the shell. It must run on the display's own thread.
		while (this.shell.isDisposed() == false) {
			if (display.readAndDispatch() == false) {
				display.sleep();
			}
		}
		
		return this.result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
	    // The shell gets its own fixed style bits here, so the style given to the constructor has
	    // no effect on it.
	    this.shell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shell.setSize(442, 477);
		shell.setText("Export Model to Workbook");
		// The shell grid has three columns. Each row holds a left filler, the content in the
		// middle column and a right filler, and rows made only of filler labels add vertical
		// space. Every bare new Label(shell) below fills one cell, so adding or removing one
		// shifts all later content into the wrong column.
		shell.setLayout(new GridLayout(3, false));
		
		// Called while the shell still has the fixed size set above; pack() in open() changes that
		// size later.
		WindowTracker.centerWindow(shell, this.callerBounds);
		
		Label label = new Label(shell, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 20;
		label.setLayoutData(gd_label);
		
		// Five-column strip of images: model icon, 10-pixel spacer, arrow, 10-pixel spacer,
		// worksheet icon.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(5, false));
		
		Label lblcubesModel = new Label(composite, SWT.NONE);
		lblcubesModel.setImage(SWTResourceManager.getImage(ExportDialog.class, "/images/cubes.png"));
		lblcubesModel.setBounds(0, 0, 55, 15);
		
		Label label_4 = new Label(composite, SWT.NONE);
		GridData gd_label_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_4.widthHint = 10;
		label_4.setLayoutData(gd_label_4);
		
		Label lblarrowRight = new Label(composite, SWT.NONE);
		lblarrowRight.setImage(SWTResourceManager.getImage(ExportDialog.class, "/images/arrow_right_blue_64.png"));
		
		Label label_5 = new Label(composite, SWT.NONE);
		GridData gd_label_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_5.widthHint = 10;
		label_5.setLayoutData(gd_label_5);
		
		Label lbltableWorksheet = new Label(composite, SWT.NONE);
		lbltableWorksheet.setSize(64, 64);
		lbltableWorksheet.setImage(SWTResourceManager.getImage(ExportDialog.class, "/images/table2.png"));
		
		// Right filler of the first row, 20 wide to match the left one. The next label is the left
		// filler of the second row.
		Label label_2 = new Label(shell, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 20;
		label_2.setLayoutData(gd_label_2);
		new Label(shell, SWT.NONE);
		
		Label lblThisWillExport = new Label(shell, SWT.NONE);
		lblThisWillExport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblThisWillExport.setText("This will export the Active Model's Values to an Excel Worksheet.");
		// Right filler of row two, then a full row of three empty cells for spacing, then the left
		// filler of the warning row.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Composite composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayout(new GridLayout(2, false));
		
		Label lblWarning = new Label(composite_2, SWT.NONE);
		lblWarning.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblWarning.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
		lblWarning.setText("WARNING:");
		
		Label lblTheTarget = new Label(composite_2, SWT.NONE);
		lblTheTarget.setText("The target Worksheet MUST be a \"Data Worksheet\"");
		// Right filler of the warning row, an empty spacing row, then the left filler of the next
		// text row.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label lblSimplySelectA = new Label(shell, SWT.NONE);
		lblSimplySelectA.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblSimplySelectA.setText("Simply select a target Data Worksheet and Row,");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label lblThenPressExport = new Label(shell, SWT.NONE);
		lblThenPressExport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblThenPressExport.setAlignment(SWT.CENTER);
		lblThenPressExport.setText("then Press \"Export Data\" button to Start the Export");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label label_3 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Filling horizontally, the separator spans the middle column's width, which the widest
		// content row sets.
		label_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		// Options panel with five columns. Column 1 indents the radio buttons, column 3 is a
		// vertical separator spanning the first five rows, and columns 4 and 5 hold the type
		// checkboxes.
		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		composite_1.setLayout(new GridLayout(5, false));
		
		// Checking or unchecking this enables or disables every type and designation option below.
		this.chkExportParameters = new Button(composite_1, SWT.CHECK);
		this.chkExportParameters.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtons();
			}
		});
		this.chkExportParameters.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		this.chkExportParameters.setBounds(0, 0, 93, 16);
		this.chkExportParameters.setText("Export Parameters");
		
		Label label_1 = new Label(composite_1, SWT.SEPARATOR | SWT.VERTICAL);
		// Spans five rows, so columns 1–2 and 4–5 of those rows lay out on either side of it.
		label_1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 5));
		
		Label lblLimitToParameter = new Label(composite_1, SWT.NONE);
		lblLimitToParameter.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblLimitToParameter.setText("Limit to Parameter Types:");
		// Empty column-1 cell that indents the radio button; the two rows after this repeat the
		// pattern.
		new Label(composite_1, SWT.NONE);
		
		// The three radio buttons share composite_1 as their parent, so SWT keeps at most one of
		// them selected.
		this.radioAllParameters = new Button(composite_1, SWT.RADIO);
		this.radioAllParameters.setText("ALL Parameters");
		
		this.chkString = new Button(composite_1, SWT.CHECK);
		this.chkString.setText("String");
		
		this.chkBool = new Button(composite_1, SWT.CHECK);
		this.chkBool.setText("Bool");
		new Label(composite_1, SWT.NONE);
		
		this.radioOnlyNondesignated = new Button(composite_1, SWT.RADIO);
		this.radioOnlyNondesignated.setText("Only Non-Designated");
		
		this.chkDouble = new Button(composite_1, SWT.CHECK);
		this.chkDouble.setText("Double");
		
		this.chkInteger = new Button(composite_1, SWT.CHECK);
		this.chkInteger.setText("Integer");
		new Label(composite_1, SWT.NONE);
		
		this.radioOnlyDesignated = new Button(composite_1, SWT.RADIO);
		this.radioOnlyDesignated.setText("Only Designated");
		// Two empty cells fill columns 4 and 5 of the last radio row.
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);
		
		Label label_6 = new Label(composite_1, SWT.NONE);
		// Spacer row 10 pixels high, made of two 2-column cells on either side of the separator.
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_label_6.heightHint = 10;
		label_6.setLayoutData(gd_label_6);
		
		Label label_7 = new Label(composite_1, SWT.NONE);
		GridData gd_label_7 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_label_7.heightHint = 10;
		label_7.setLayoutData(gd_label_7);
		
		this.chkExportSymbolicDimensions = new Button(composite_1, SWT.CHECK);
		this.chkExportSymbolicDimensions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtons();
			}
		});
		// Spans all five columns, so it sits below the rows the vertical separator covers.
		this.chkExportSymbolicDimensions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.chkExportSymbolicDimensions.setText("Export Symbolic Dimensions");
		
		this.chkExportNotes = new Button(composite_1, SWT.CHECK);
		this.chkExportNotes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtons();
			}
		});
		this.chkExportNotes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.chkExportNotes.setText("Export Notes");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label label_8 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Composite composite_3 = new Composite(shell, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_3.setLayout(new GridLayout(3, false));
		
		this.btnCancel = new Button(composite_3, SWT.NONE);
		// Cancel sets result to null and disposes the shell, which ends the loop in open().
		this.btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		this.btnCancel.setImage(SWTResourceManager.getImage(ExportDialog.class, "/images/delete.png"));
		this.btnCancel.setBounds(0, 0, 75, 25);
		this.btnCancel.setText("Cancel");
		
		Label label_9 = new Label(composite_3, SWT.NONE);
		GridData gd_label_9 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_9.widthHint = 30;
		label_9.setLayoutData(gd_label_9);
		
		this.btnExportData = new Button(composite_3, SWT.NONE);
		// getConfig must run before dispose(), because it reads the widgets' selections and a
		// disposed widget cannot be read.
		this.btnExportData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getConfig();
				shell.dispose();
			}
		});
		this.btnExportData.setImage(SWTResourceManager.getImage(ExportDialog.class, "/images/arrow_right_blue_32.png"));
		this.btnExportData.setText("Export Data");
		new Label(shell, SWT.NONE);
		
		// Starts with ALL selected, so a designation choice exists from the start.
		this.radioAllParameters.setSelection(true);
		
		// Every checkbox starts unchecked, so this disables Export Data and the parameter options
		// until the user checks something.
		enableButtons();
		
		this.shell.setDefaultButton(this.btnExportData);
	}
	
	/**
	 * Export Data is enabled only if at least one of Export Parameters, Export Notes or Export
	 * Symbolic Dimensions is checked, so getConfig is never reached with nothing chosen. The seven
	 * parameter options follow the Export Parameters checkbox alone, and their selections are kept
	 * while they are disabled.
	 */
	private void enableButtons() {
		// enable or disable the Export Data button
		if (!this.chkExportParameters.getSelection() && !this.chkExportNotes.getSelection() && !this.chkExportSymbolicDimensions.getSelection())
			this.btnExportData.setEnabled(false);
		else 
			this.btnExportData.setEnabled(true);
		
		// enable or disable the parameter options
		boolean enable = this.chkExportParameters.getSelection();
		this.radioAllParameters.setEnabled(enable);
		this.radioOnlyNondesignated.setEnabled(enable);
		this.radioOnlyDesignated.setEnabled(enable);
		this.chkString.setEnabled(enable);
		this.chkBool.setEnabled(enable);
		this.chkDouble.setEnabled(enable);
		this.chkInteger.setEnabled(enable);
	}
	
	/**
	 * Builds result from the current widget state. The four type flags and the designation code
	 * are set only when Export Parameters is checked; otherwise they keep whatever ExportConfig's
	 * constructor gives them. For example, checking parameters with Only Designated and Double
	 * gives designation 2, Double true and the other three types false.
	 */
	private void getConfig() {
		this.result = new ExportConfig();
		this.result.setExportParameters(this.chkExportParameters.getSelection());
		if (this.result.isExportParameters()) {
			this.result.setExportBoolParams(this.chkBool.getSelection());
			this.result.setExportDoubleParams(this.chkDouble.getSelection());
			this.result.setExportIntegerParams(this.chkInteger.getSelection());
			this.result.setExportStringParams(this.chkString.getSelection());
			// 0 = all, 1 = only non-designated, 2 = only designated
			if (this.radioAllParameters.getSelection())
				this.result.setExportDesignated(0);
			else if (this.radioOnlyNondesignated.getSelection())
				this.result.setExportDesignated(1);
			else if (this.radioOnlyDesignated.getSelection())
				this.result.setExportDesignated(2);
			else
				this.result.setExportDesignated(0);
		}
		// Dimensions and notes are set whether or not parameters are exported.
		this.result.setExportDimensions(this.chkExportSymbolicDimensions.getSelection());
		this.result.setExportNotes(this.chkExportNotes.getSelection());
	}
	
	/**
	 * Launches the export dialog
	 * 
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 * @return The export config settings chosen by the user
	 */
	public static ExportConfig run(Rectangle callerBounds) {
		// Display.getCurrent() is null when the calling thread has no SWT display; a new Display
		// is then made on this thread.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// A fresh top-level Shell serves as the parent and is never opened itself.
		return run(new Shell(display), callerBounds);
	}
	
	/**
	 * Launch the export dialog
	 * 
	 * @param parent The parent Shell
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 * @return The export config selected by the user
	 */
	public static ExportConfig run(Shell parent, Rectangle callerBounds) {
		// Each call makes a new dialog, and open() blocks until the user closes it.
		ExportDialog window = new ExportDialog(parent, SWT.DIALOG_TRIM);
		// Must be set before open(), since createContents reads it.
		window.callerBounds = callerBounds;
		return window.open();
	}
}
