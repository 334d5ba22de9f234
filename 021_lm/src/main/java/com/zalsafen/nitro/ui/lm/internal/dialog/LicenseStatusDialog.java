/*
 * Shows a table of the users who currently hold licenses, with their email, name, product and
 * machine, under a heading saying no license is free, and a single button that closes the dialog.
 * A static run method stores the status in a field and calls open. open builds the widgets, adds
 * one table row per license record and then runs the SWT event loop until the shell is disposed. A
 * mouse-down listener puts a read-only text over the clicked cell through a shared TableEditor so
 * its contents can be selected and copied. That text is disposed when it loses focus or on Enter
 * or Escape.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.internal.data.LicenseStatusOutput;
import com.zalsafen.nitro.ui.lm.internal.data.LicenseStatusOutputRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LicenseStatusDialog extends Dialog {

	/**
	 * Not assigned anywhere in this class, so open returns null.
	 */
	protected Object result;
	protected Shell shell;
    private Table table;
    /**
     * Shared by every cell click; it places each new read-only text over the clicked cell.
     */
    private TableEditor editor;
    /**
     * Set by run before open; read at the end of createContents to fill the table.
     */
    private LicenseStatusOutput status = null;
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public LicenseStatusDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		// pack sizes the shell to its content's preferred size, replacing the 478x300 set in
		// createContents.
		shell.pack();
		shell.forceActive();
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		// Blocks the caller, dispatching events until the button or the window's close control
		// disposes the shell.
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
		shell = new Shell(getParent(), getStyle());
		shell.setSize(478, 300);
		shell.setText("Current License Usage");
		// Three columns: full-width rows span 3, and the other controls fill cells in threes, so
		// empty labels keep the text and the table in the middle column, with the exit button on a
		// last row that spans all 3.
		shell.setLayout(new GridLayout(3, false));
		WindowTracker.adjustWindowPos(shell);
		
		Composite composite_3 = new Composite(shell, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		RowLayout rl_composite_3 = new RowLayout(SWT.HORIZONTAL);
		composite_3.setLayout(rl_composite_3);
		
		Label label_1 = new Label(composite_3, SWT.NONE);
		label_1.setImage(SWTResourceManager.getImage(LicenseStatusDialog.class, "/images/certificate_broken 2.png"));
		
		Label label = new Label(composite_3, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label.setText("No free licenses available");
		
		Label label_4 = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		Label label_11 = new Label(shell, SWT.NONE);
		GridData gd_label_11 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_11.widthHint = 20;
		label_11.setLayoutData(gd_label_11);
		
		Label lblYouHaveNever = new Label(shell, SWT.NONE);
		lblYouHaveNever.setText("The following users currently have licenses:");
		
		Label label_12 = new Label(shell, SWT.NONE);
		gd_label_11 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_11.widthHint = 20;
		label_12.setLayoutData(gd_label_11);
		
		Label label_8 = new Label(shell, SWT.NONE);
		
	    // Middle cell of its row; FILL with grab in both directions gives it spare space, and the
	    // height hint asks for 150 pixels.
	    table  = new Table (shell, SWT.BORDER | SWT.FULL_SELECTION);
	    GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
	    gd_table.heightHint = 150;
		table.setLayoutData(gd_table);
	    table.setHeaderVisible (true);
	    table.setLinesVisible (true);
	    TableColumn column1 = new TableColumn (table, SWT.NONE);
	    column1.setWidth (100);
	    column1.setText ("Email");
	    TableColumn column2 = new TableColumn (table, SWT.NONE);
	    column2.setWidth (100);
	    column2.setText ("Name");
	    TableColumn column3 = new TableColumn (table, SWT.NONE);
	    column3.setWidth (100);
	    column3.setText ("Product");
	    TableColumn column4 = new TableColumn (table, SWT.NONE);
	    column4.setWidth (100);
	    column4.setText ("Machine");
	    editor = new TableEditor (table);
	    editor.horizontalAlignment = SWT.LEFT;
	    // grabHorizontal makes each overlay as wide as its cell.
	    editor.grabHorizontal = true;
	    // clicking a cell opens a read-only text over it so its contents can be copied
	    table.addListener (SWT.MouseDown, new Listener () {
	public void handleEvent (Event event) {
		Rectangle clientArea = table.getClientArea ();
		Point pt = new Point (event.x, event.y);
		// Starts at the first visible row, since rows scrolled out above cannot be under the
		// pointer.
		int index = table.getTopIndex ();
		while (index < table.getItemCount ()) {
			// Records whether any cell of this row overlaps the visible client area.
			boolean visible = false;
			final TableItem item = table.getItem (index);
			for (int i=0; i<table.getColumnCount (); i++) {
				// Bounds for each column match the click to one cell rather than to the whole row.
				Rectangle rect = item.getBounds (i);
				if (rect.contains (pt)) {
					final Text text = new Text (table, SWT.NONE);
					// Read-only, so the overlay lets the user select and copy the cell's text but
					// not change it.
					text.setEditable (false);
					Listener textListener = new Listener () {
						public void handleEvent (final Event e) {
							switch (e.type) {
								// Clicking another cell gives focus to that cell's new overlay, so
								// this one is disposed and only one overlay exists at a time.
								case SWT.FocusOut:
									text.dispose ();
									break;
								case SWT.Traverse:
									switch (e.detail) {
										case SWT.TRAVERSE_RETURN:
											//FALL THROUGH
										case SWT.TRAVERSE_ESCAPE:
											text.dispose ();
											// Cancels the key's normal traversal, so Enter or
											// Escape only removes the overlay.
											e.doit = false;
									}
									// Any other traversal key reaches here and leaves the overlay
									// in place.
									break;
							}
						}
					};
					text.addListener (SWT.FocusOut, textListener);
					text.addListener (SWT.Traverse, textListener);
					editor.setEditor (text, item, i);
					text.setText (item.getText (i));
					// Selecting all the text and focusing it lets a single copy take the whole
					// cell value.
					text.selectAll ();
					text.setFocus ();
					return;
				}
				if (!visible && rect.intersects (clientArea)) {
					visible = true;
				}
			}
			// A row with no cell in the client area lies below the view, so the search stops
			// there; a click below the last row ends when index reaches the item count.
			if (!visible) return;
			index++;
		}
	}
});
		
		Label label_9 = new Label(shell, SWT.NONE);
		
		Label label_10 = new Label(shell, SWT.NONE);
		
		Label lblYouCan = new Label(shell, SWT.NONE);
		lblYouCan.setText("Please contact one of the above users to release their license.");
		
		Label label_3 = new Label(shell, SWT.NONE);
		
		Label lblTo = new Label(shell, SWT.NONE);
		
		Label label_7 = new Label(shell, SWT.NONE);
		
		Label label_2 = new Label(shell, SWT.NONE);
		
		Label label_7a = new Label(shell, SWT.NONE);
		
		// This label lands in the middle column, under the contact message, while the blank labels
		// around it fill the outer cells.
		lblTo = new Label(shell, SWT.NONE);
		lblTo.setText("You may click in any cell to copy their email address or other info.");

		Label label_5 = new Label(shell, SWT.NONE);
		
		Label label_6 = new Label(shell, SWT.NONE);
		
		Label label_7b = new Label(shell, SWT.NONE);
		
		Label label_7c = new Label(shell, SWT.NONE);
		
		Button btnExitApplication = new Button(shell, SWT.NONE);
		btnExitApplication.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposes only this dialog's shell, which ends the loop in open; anything after
				// that is left to the caller of run.
				shell.dispose();
			}
		});
		btnExitApplication.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		btnExitApplication.setText("Exit Application");

		
		// All widgets are built before this check, so when there is no status or license list the
		// dialog still opens with an empty table.
		if (status == null || status.getLicenses() == null)
			return;
		
		for (LicenseStatusOutputRecord record : status.getLicenses()) {
			TableItem item = new TableItem (table, 0);
			// Null fields are skipped because TableItem.setText rejects null, so those cells stay
			// empty; indexes 0 to 3 follow the column order Email, Name, Product, Machine.
			if (record.getEmail() != null)
				item.setText(0, record.getEmail());
			if (record.getUsername() != null)
				item.setText(1, record.getUsername());
			if (record.getProduct() != null)
				item.setText(2, record.getProduct());
			if (record.getMachineName() != null)
				item.setText(3, record.getMachineName());
		}
	}
	
	/**
	 * Launch this dialog
	 * @see #run(Shell, LicenseStatusOutput)
	 */
	public static Object run(LicenseStatusOutput status) {
		// Uses the calling thread's display, creating one if this thread has none, and then a new
		// top-level shell as the owner.
		Display display = Display.getCurrent();
		if( display == null ) {
			display = new Display();
		}
		Shell shell = new Shell(display);
		return run(shell, status);
	}
	
	/**
	 * Launch this dialog
	 * @param parent the parent shell (dialog owner)
	 * @param status the license status information to be included in the dialog
	 */
	public static Object run(Shell parent, LicenseStatusOutput status) {
		// Only DIALOG_TRIM is given, with no modal flag; the call still blocks in open's event
		// loop until the shell is disposed.
		LicenseStatusDialog dialog = new LicenseStatusDialog(parent,
				SWT.DIALOG_TRIM);
		dialog.status = status;
		return dialog.open();
	}
}
