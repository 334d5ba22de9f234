/*
 * Shows a modal confirmation after a worksheet has been generated: a check image, a success
 * message, an optional note that a reference went into the main sheet, and an OK button. The
 * static run overloads turn a numeric type code into the word used in the title and store the
 * caller's bounds and the add-to-main flag on a new instance. They then call open, which builds
 * the widgets, sizes and places the shell, and runs the SWT event loop. The calling UI thread is
 * blocked until OK or the close box disposes the shell.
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

/**
 * Dialog shown after a Worksheet has been successfully created and added to the Main Worksheet
 *
 */
public class AddSheetSuccessDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Button btnOk;

	/**
	 * createContents reads these three fields, so they must be set before open is called, as the
	 * static run does.
	 */
	private boolean addToMain;
	private String typeLabel;
	private Rectangle callerBounds;

	/**
	 * Create the dialog
	 */
	public AddSheetSuccessDialog(Shell parent, int style) {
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
		shell.forceFocus();
		// Packing after open resizes the shell to the preferred size of its widgets, replacing the
		// 450x300 set in createContents. The monitor check comes after this so it sees the final
		// size.
		shell.pack();
		// keep the packed dialog on a visible monitor
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		// Local modal loop: it dispatches pending events, sleeps when there are none, and returns
		// only after OK or the close box has disposed the shell.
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
		shell = new Shell(getParent(), SWT.ON_TOP | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		shell.setText("Add New " + typeLabel + " Worksheet");
		// Three columns: each row is a left cell, centered content and a right cell, and every
		// blank Label below fills one cell. Removing one shifts every later widget out of the
		// middle column.
		shell.setLayout(new GridLayout(3, false));
		new Label(shell, SWT.NONE);
		// Centering happens before pack, so it uses the 450x300 size; open later checks the packed
		// shell against the monitors.
		WindowTracker.centerWindow(shell, callerBounds);

		Label lblChecklarge = new Label(shell, SWT.NONE);
		lblChecklarge.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblChecklarge.setImage(SWTResourceManager.getImage(AddSheetSuccessDialog.class, "/images/check_64.png"));
		new Label(shell, SWT.NONE);

		Label label_2 = new Label(shell, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A fixed 30-pixel side column gives the message rows their horizontal margins.
		gd_label_2.widthHint = 30;
		label_2.setLayoutData(gd_label_2);

		final Label lblSuccessfullyGenerated = new Label(shell, SWT.NONE);
		lblSuccessfullyGenerated.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblSuccessfullyGenerated.setText("Successfully Generated New Worksheet!");

		Label label_3 = new Label(shell, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 30;
		label_3.setLayoutData(gd_label_3);
		new Label(shell, SWT.NONE);

		final Label lblHasBeenAdded = new Label(shell, SWT.NONE);
		lblHasBeenAdded.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHasBeenAdded.setText("A reference has been added to your MAIN Worksheet");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		final Label label = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		btnOk = new Button(shell, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnOk.setText("OK");
		new Label(shell, SWT.NONE);

		// The label keeps its grid cell but shows no text, so the layout is the same whether or
		// not a reference was added.
		if (!addToMain)
			lblHasBeenAdded.setText("");

		shell.setDefaultButton(btnOk);
		
	    // Focus is set later: the Runnable is queued on the Swing event thread. That thread then
	    // blocks in syncExec until the SWT UI thread runs setFocus while dispatching events in
	    // open's loop. By then the shell is already open.
	    SwingUtilities.invokeLater (new Runnable () {  
	        public void run () {
	            shell.getDisplay().syncExec (new Runnable () {
	                public void run () {
	                	btnOk.setFocus();
	                }
	            });   
	        }
	    });		
	}
	
	/**
	 * Call up the dialog
	 * @param callerBounds
	 * @param type
	 * @param addToMain
	 */
	public static void run(Rectangle callerBounds, int type, boolean addToMain) {
		Display display = Display.getCurrent();
		// Uses the calling thread's Display if it has one; otherwise it creates one, which makes
		// this thread the UI thread. The new Shell only serves as the parent and is not opened
		// here.
		if (display==null)
			display = new Display();
		run(new Shell(display), callerBounds, type, addToMain);
	}
	
	/**
	 * Call up the dialog
	 * @param shell
	 * @param callerBounds
	 * @param type
	 * @param addToMain
	 */
	public static void run(Shell shell, Rectangle callerBounds, int type, boolean addToMain) {
		AddSheetSuccessDialog dlg = new AddSheetSuccessDialog(shell, SWT.DIALOG_TRIM);
		// Maps the type code to the word in the title. For example, 2 gives "Add New Execute
		// Worksheet", while any code outside 0 to 4 leaves the word empty, giving "Add New
		// Worksheet".
		switch (type) {
		case 0:
			dlg.typeLabel = "Main";
			break;
		case 1:
			dlg.typeLabel = "Data";
			break;
		case 2:
			dlg.typeLabel = "Execute";
			break;
		case 3:
			dlg.typeLabel = "Batch";
			break;
		case 4:
			dlg.typeLabel = "Matrix";
			break;
		default:
			dlg.typeLabel = "";
			break;
		}
		dlg.addToMain = addToMain;
		dlg.callerBounds = callerBounds;
		dlg.open();
	}

}
