/*
 * Shows a modal, always-on-top notice that a workbook upgrade failed, and blocks the caller until
 * it is closed. The static run methods supply a parent shell, creating a Display first if the
 * current thread has none, store the caller's bounds and call open. open builds the widgets, shows
 * and sizes the shell, then pumps events until the OK button disposes it. callerBounds must be set
 * before open, because createContents reads it when centering.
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

public class UpgradeFailDialog extends Dialog 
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
	public UpgradeFailDialog(Shell parent, int style) 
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
		// createContents must come first, because it creates the shell that every later call here
		// uses.
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.forceFocus();
		// pack resizes the shell to the grid's preferred size, replacing the 450x300 set earlier,
		// so the WindowTracker call below works on the final size.
		shell.pack();
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		// readAndDispatch returns false when no event is waiting, and sleep then parks the thread
		// until one arrives; the loop ends once OK disposes the shell.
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
		// Widgets fill the three columns left to right, row by row, and the blank labels act as
		// fillers; as a result the image, both messages, the separator and the OK button all land
		// in the middle column.
		shell.setLayout(new GridLayout(3, false));
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		
		// Centering uses the fixed 450x300 size, because pack only changes it later in open.
		WindowTracker.centerWindow(shell, callerBounds);
		
		Label label;
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setImage(SWTResourceManager.getImage(UpgradeFailDialog.class, "/images/delete_64.png"));
		
		Label lblDummy = new Label(shell, SWT.NONE);
		Label lblFreeform = new Label(shell, SWT.NONE);
		GridData gd_lblFreeform = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The 30-pixel width hint keeps a margin column on each side of the message.
		gd_lblFreeform.widthHint = 30;
		lblFreeform.setLayoutData(gd_lblFreeform);
		Label lblQuestion = new Label(shell, SWT.NONE);
		lblQuestion.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblQuestion.setText("OOPS!  Something did NOT go right!");
		
		Label lblFreeform2 = new Label(shell, SWT.NONE);
		GridData gd_lblFreeform2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFreeform2.widthHint = 30;
		lblFreeform2.setLayoutData(gd_lblFreeform2);
		new Label(shell, SWT.NONE);
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setText("A problem was encountered while Upgrading your Workbook");	
		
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
		shell.setDefaultButton(btnOk);
		
		// The focus request is queued on the Swing event thread, which then waits in syncExec
		// until the SWT thread runs it. setFocus therefore runs on the SWT thread once open's
		// event loop is dispatching.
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
		UpgradeFailDialog example = new UpgradeFailDialog(shell, SWT.DIALOG_TRIM);
		example.callerBounds = callerBounds;
		example.open();
	}
}
