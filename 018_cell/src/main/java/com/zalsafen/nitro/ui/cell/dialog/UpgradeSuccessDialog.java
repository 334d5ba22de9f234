/*
 * Shows a modal, always-on-top notice that a workbook was upgraded and must now be saved, and
 * blocks the caller until it is closed. The static run methods find or create the Display, make a
 * parent shell and store the caller's bounds before calling open. open builds the widgets,
 * displays and sizes the shell, then dispatches events until OK disposes it. callerBounds must be
 * assigned before open, since createContents centers the shell with it.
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

public class UpgradeSuccessDialog extends Dialog 
{
	protected Object result;
	protected Shell shell;
	private Button btnOk;
	private Rectangle callerBounds;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public UpgradeSuccessDialog(Shell parent, int style) 
	{
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open() 
	{
		// The shell used by every following line only exists after createContents has run.
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.forceFocus();
		// Packing after open shrinks or grows the shell from its 450x300 start to fit the grid,
		// and the monitor check that follows sees that final size.
		shell.pack();
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		// The caller stays here until the shell is disposed; sleep runs only when readAndDispatch
		// finds nothing to process.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() 
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shell.setSize(450, 300);
		shell.setText("Upgrade Workbook");
		// Children take grid cells in creation order across three columns, so the unnamed labels
		// pad the outer columns. This keeps the image, the two messages, the separator and the
		// button centered in column two.
		shell.setLayout(new GridLayout(3, false));
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		
		// The shell is centered while still 450x300, before open packs it to its real size.
		WindowTracker.centerWindow(shell, callerBounds);
		
		Label label;
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setImage(SWTResourceManager.getImage(UpgradeSuccessDialog.class, "/images/check_64.png"));
		
		Label lblDummy = new Label(shell, SWT.NONE);
		Label lblFreeform = new Label(shell, SWT.NONE);
		GridData gd_lblFreeform = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A 30-pixel width hint reserves space on both sides of the middle text.
		gd_lblFreeform.widthHint = 30;
		lblFreeform.setLayoutData(gd_lblFreeform);
		Label lblQuestion = new Label(shell, SWT.NONE);
		lblQuestion.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblQuestion.setText("Successfully Upgraded your Workbook");
		
		Label lblFreeform2 = new Label(shell, SWT.NONE);
		GridData gd_lblFreeform2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFreeform2.widthHint = 30;
		lblFreeform2.setLayoutData(gd_lblFreeform2);
		new Label(shell, SWT.NONE);
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setText("YOU MUST SAVE THE WORKBOOK!");	
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		Label lblThinHorizontalLine = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblThinHorizontalLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		btnOk = new Button(shell, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				shell.dispose();
			}
		});
		btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnOk.setText("OK");
		new Label(shell, SWT.NONE);
		// Setting OK as the default button lets Enter close the dialog.
		shell.setDefaultButton(btnOk);
		
		// The focus call goes through the Swing thread and back into SWT with syncExec. As a
		// result it executes on the SWT thread after open has entered its event loop.
		SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                shell.getDisplay().syncExec(new Runnable() {
                    @Override
					public void run() {
						btnOk.setFocus();
                    }
                });
            }
        });
	}
	
	/**
	 * Opens a new dialog
	 */
	public static void run(Rectangle callerBounds) 
	{
		Display display = Display.getCurrent(); //display of the current thread, if any
		
		// no display on this thread yet, so create one
		if (display == null)
			display= new Display ();
		
		run(new Shell(display), callerBounds);  
	}
	
	/**
	 * Opens a new dialog
	 */
	public static void run(Shell shell, Rectangle callerBounds) 
	{		
		UpgradeSuccessDialog example = new UpgradeSuccessDialog(shell, SWT.DIALOG_TRIM);
		example.callerBounds = callerBounds;
		example.open();
	}
}
