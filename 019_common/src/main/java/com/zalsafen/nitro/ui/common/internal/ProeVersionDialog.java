/*
 * Shows a modal picker that asks which Creo version to target and returns the choice as an int.
 * The static run methods build a parent shell and call open, which builds the widgets, centers the
 * window on its monitor and spins an event loop until the shell is disposed. The OK handler is the
 * only code that disposes the shell: it rejects an empty choice, maps the selected radio button to
 * a number in the result field, and then disposes the shell, which ends the loop.
 */
package com.zalsafen.nitro.ui.common.internal;

import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.WindowTracker;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProeVersionDialog extends Dialog {

	/**
	 * Chosen version returned by open: 7 to 10 for those buttons, 6 for the older-range button,
	 * and 0 if the shell is disposed before OK accepts a choice.
	 */
	protected int result;
	protected Shell shell;
	private Button btnCreoOld;
	private Button btnCreo7;
	private Button btnCreo8;
	private Button btnCreo9;
	private Button btnCreo10;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ProeVersionDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open() {
		createContents();

		shell.open();
		shell.layout();
		shell.pack();
		// Centering comes after pack so it uses the final window size.
		shell.forceActive();
		WindowTracker.centerWindowOnMonitor(shell);
		// Extra filler label added after the window has been laid out
		new Label(shell,SWT.NONE);

		Display display = getParent().getDisplay();
		// Blocks the caller while still dispatching events, so open returns only after the OK
		// handler disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create the dialog contents.
	 */
	private void createContents() {

		// The style has no SWT.CLOSE, so the title bar gives no close control, and
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// up.
		shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		shell.setText("Select Creo Version");
		// In this three-column grid, each empty Label fills one cell. The number of filler labels
		// therefore decides which column and row the next widget lands in.
		shell.setLayout(new GridLayout(3, false));

		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblNewLabel.setText("Please select your Creo version");

		/*
		 * Filler to add white space.
		 */
		Label label = new Label(shell, SWT.NONE);
		
		Label label_2 = new Label(shell, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 20;
		label_2.setLayoutData(gd_label_2);
		
		Label lblCreoVersionspecific = new Label(shell, SWT.NONE);
		lblCreoVersionspecific.setText("Creo Version-Specific Execution");
		
		Label label_3 = new Label(shell, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 20;
		label_3.setLayoutData(gd_label_3);
				
		/*
		 * Filler to add white space.
		 */
		Label label_1 = new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		Label lblOlderProeVersions = new Label(shell, SWT.NONE);
		lblOlderProeVersions.setText("If you need to change this later, go to the Settings option on the menu bar.");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		// Seven columns: the first row holds four radios and three spacers (4+3=7). Creo 10 wraps
		// to the second row, and the six empty labels that follow fill it (1+6=7).
		composite.setLayout(new GridLayout(7, false));
		
		// Radio buttons that share one Composite parent are mutually exclusive in SWT, so at most
		// one of the five reads as selected.
		btnCreoOld = new Button(composite, SWT.RADIO);
		btnCreoOld.setBounds(0, 0, 90, 16);
		btnCreoOld.setText("Creo 4 - Creo 6");
		
		Label label_5 = new Label(composite, SWT.NONE);
		GridData gd_label_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_5.widthHint = 30;
		label_5.setLayoutData(gd_label_5);
		
		btnCreo7 = new Button(composite, SWT.RADIO);
		btnCreo7.setText("Creo 7");
		
		Label label_6 = new Label(composite, SWT.NONE);
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.widthHint = 30;
		label_6.setLayoutData(gd_label_6);
		
		btnCreo8 = new Button(composite, SWT.RADIO);
		btnCreo8.setText("Creo 8");
		
		Label label_7 = new Label(composite, SWT.NONE);
		GridData gd_label_7 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_7.widthHint = 30;
		label_7.setLayoutData(gd_label_7);
		
		btnCreo9 = new Button(composite, SWT.RADIO);
		btnCreo9.setText("Creo 9");
		
		btnCreo10 = new Button(composite, SWT.RADIO);
		btnCreo10.setText("Creo 10");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		/*
		 * Horizontal line 
		 */
		Label label_4 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(shell, SWT.NONE);

		Composite composite_1 = new Composite(shell, SWT.NONE);
		RowLayout rl_composite_1 = new RowLayout(SWT.HORIZONTAL);
		rl_composite_1.justify = true;
		rl_composite_1.center = true;
		composite_1.setLayout(rl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Button btnDone = new Button(composite_1, SWT.NONE);
		btnDone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, the handler shows an error and returns without disposing,
				// so the dialog stays open and result is unchanged.
				if (!btnCreoOld.getSelection() &&
					!btnCreo7.getSelection() &&
					!btnCreo8.getSelection() &&
					!btnCreo9.getSelection() &&
					!btnCreo10.getSelection()) {
					NitroUiUtilities.errorStatic("Must select", "Must select an option");
					return;
				}
				// Only one radio can be selected, so the order of checks doesn't change the
				// outcome. The older-range button falls through to the final else and maps to 6.
				if (btnCreo7.getSelection())
					result = 7;
				else if (btnCreo8.getSelection())
					result = 8;
				else if (btnCreo9.getSelection())
					result = 9;
				else if (btnCreo10.getSelection())
					result = 10;
				else
					result = 6;
				
				shell.dispose();
			}		
		});
		btnDone.setText("OK");
		
		// Posted to the Swing event queue, which then uses syncExec to clear all five radios on
		// the SWT display thread after createContents has returned. The dialog therefore starts
		// with no button preselected, and the Swing thread waits until the clearing is done.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	shell.getDisplay().syncExec( new Runnable() {
		    	      public void run() {
		    	    	  btnCreoOld.setSelection(false);
		    	  		  btnCreo7.setSelection(false);
		    	  		  btnCreo8.setSelection(false);
		    	  		  btnCreo9.setSelection(false);
		    	  		  btnCreo10.setSelection(false);
			    	    }
		    	});
		    }
		});
		
		// Pressing Enter in the dialog triggers OK, with the same validation.
		shell.setDefaultButton(btnDone);
	}

	/**
	 * Reuses the display of the calling thread, or creates one if the thread has none. The new
	 * Shell serves only as the parent and is never opened.
	 */
	public static int run() {
		Display display = Display.getCurrent();
		if (display==null)
			display = new Display();
		Shell shell = new Shell(display);
		return run(shell);
	}
	
	public static int run(Shell shell) {
		ProeVersionDialog dialog = new ProeVersionDialog(shell,SWT.DIALOG_TRIM);
		return dialog.open();
	}
}
