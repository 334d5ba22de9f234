/*
 * Shows a fixed, modal performance tip about parameter maps and reports whether the user ticked
 * "Don't Show This Again". run supplies the application name, and open builds the widgets, centres
 * the packed shell over the parent and runs the event loop until the shell is disposed. The "Got
 * It!" handler copies the checkbox state into result before disposing the shell. As a result, open
 * returns true only if the box was ticked at that moment, and result stays false if the shell is
 * closed any other way.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.ui.common.WindowTracker;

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

public class TipsDialog extends Dialog {

	/**
	 * True when the checkbox was ticked at the time "Got It!" was pressed.
	 */
	protected boolean result;
	protected Shell shell;
	private Button btnDontShowMe;
	/**
	 * Replaces each %appname% placeholder; when null, the placeholder text is shown as is.
	 */
	private String appname;
	
	public TipsDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	public boolean open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		shell.forceActive();
		// Packing before centring means the shell already has its content-fitted size when it is
		// centred.
		shell.pack();
		
		WindowTracker.centerWindow(shell, getParent());

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		// The style has a title and border but no SWT.CLOSE, so there is no title-bar close
		// button, and "Got It!" is the control provided for dismissing the dialog.
		shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(481, 408);
		// %appname% is a placeholder that is replaced at the end of createContents when appname is
		// set.
		shell.setText("%appname% - Performance Tip!");
		shell.setLayout(new GridLayout(1, false));
		
		// Single-column grid; the empty labels here and the 5-pixel-high labels below act as
		// vertical spacers between the paragraphs.
		new Label(shell, SWT.NONE);
		
		Label lblPerformanceTip = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblPerformanceTip = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		// With SWT.WRAP, the width hint fixes the line width so that pack can compute the wrapped
		// height.
		gd_lblPerformanceTip.widthHint = 420;
		lblPerformanceTip.setLayoutData(gd_lblPerformanceTip);
		lblPerformanceTip.setText("Defining and Applying a Parameter Map can DRAMATICALLY IMPROVE the Export/Import performance of BOM Data between Creo Assemblies and Excel!!");
		
		new Label(shell, SWT.NONE);
		
		Label lblUseA = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblUseA = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_lblUseA.widthHint = 427;
		lblUseA.setLayoutData(gd_lblUseA);
		lblUseA.setText("Use a Parameter Map to easily FILTER and ARRANGE Parameters from each Creo Model to be reported in the Excel BOM Report(s) / ALL_PARAMS Report.");
		
		Label label = new Label(shell, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.heightHint = 5;
		label.setLayoutData(gd_label);
		
		Label lblSimplyAddA = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblSimplyAddA = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSimplyAddA.widthHint = 400;
		lblSimplyAddA.setLayoutData(gd_lblSimplyAddA);
		lblSimplyAddA.setText("Simply add a Parameter Name(s) to the Parameter Map then enable the \"Apply Map on Export\" Option.");
		
		Label label_1 = new Label(shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.heightHint = 5;
		label_1.setLayoutData(gd_label_1);
		
		Label lblEachParameterName = new Label(shell, SWT.WRAP | SWT.CENTER);
		GridData gd_lblEachParameterName = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_lblEachParameterName.widthHint = 423;
		lblEachParameterName.setLayoutData(gd_lblEachParameterName);
		lblEachParameterName.setText("Each Parameter Name can be optionally \"mapped\" to a new Column Name when exported to the Standard BOM Reports in Excel.");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Three columns: the checkbox, an empty label that grabs the spare width, and the button,
		// so the filler pushes "Got It!" to the right edge.
		composite.setLayout(new GridLayout(3, false));
		
		btnDontShowMe = new Button(composite, SWT.CHECK);
		// The grid layout assigns the checkbox's bounds when the composite is laid out, so these
		// bounds do not last.
		btnDontShowMe.setBounds(0, 0, 93, 16);
		btnDontShowMe.setText("Don't Show This Again");
		
		new Label(composite, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnGotIt = new Button(composite, SWT.NONE);
		btnGotIt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = btnDontShowMe.getSelection();
				shell.dispose();
			}
		});
		btnGotIt.setImage(SWTResourceManager.getImage(TipsDialog.class, "/images/check.png"));
		btnGotIt.setText("Got It!");
		
		// Replacement runs after all texts are set. String.replaceAll treats appname as a
		// replacement string, in which "$" and backslash have special meaning.
		if (appname != null) {
			shell.setText(shell.getText().replaceAll("%appname%", appname));
			lblPerformanceTip.setText(lblPerformanceTip.getText().replaceAll("%appname%", appname));
			lblEachParameterName.setText(lblEachParameterName.getText().replaceAll("%appname%", appname));
		}
	}

	/**
	 * Same no-parent pattern as the colour dialogs: reuses the current Display or creates one,
	 * then parents the dialog on a new shell.
	 */
	public static boolean run(String appname) {
		Display disp = Display.getCurrent();
		if (disp == null) {
			disp = new Display();
		}
		return run(new Shell(disp), appname);
	}
	
	public static boolean run(Shell parent, String appname) {
		TipsDialog dialog = new TipsDialog(parent, SWT.DIALOG_TRIM);
		dialog.appname = appname;
		return dialog.open();
	}
}
