/*
 * Shows a resizable modal table with a given title, column headers and rows of strings, and blocks
 * until OK or the close box. The public run turns function infos into rows of name, syntax and
 * description. The package-level run, which ListSymbolsDialog also uses, stores the title, headers
 * and rows on a new dialog. It then calls open, which builds the table from them and runs its own
 * event loop until the shell is disposed.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.common.NitroFunctionInfo;
import com.zalsafen.nitro.ui.common.WindowTracker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the functions the Execute worksheets can call, in a table. ListSymbolsDialog shows its
 * table the same way.
 */
public class ListFunctionsDialog extends Dialog {
	protected Shell shell;
	/**
	 * title, headers and rows must be set before open, because createContents reads all three.
	 */
	private String title;
	private String[] headers;
	private List<String[]> rows;
	private Rectangle callerBounds;

	/**
	 * Create the dialog
	 */
	public ListFunctionsDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog; blocks until OK or the close box.
	 */
	public void open() {
		createContents();
		shell.open();
		shell.layout();
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create the dialog contents: the table, one row per entry, and OK
	 */
	private void createContents() {
		// This shell keeps its 800x450 size and can be resized; the table fills it and scrolls.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setSize(800, 450);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		WindowTracker.centerWindow(shell, callerBounds);

		Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The headers make the columns, and each row's strings go into them by position. For
		// example, a function's syntax lands under "Arguments".
		for (String header : headers)
			new TableColumn(table, SWT.NONE).setText(header);
		for (String[] row : rows)
			new TableItem(table, SWT.NONE).setText(row);
		// Packed after the rows are in, so each column fits its widest header or cell.
		for (TableColumn column : table.getColumns())
			column.pack();

		Button btnOk = new Button(shell, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnOk.setText("OK");
		// Enter presses OK.
		shell.setDefaultButton(btnOk);
	}

	/**
	 * Shows the supported functions
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 * @param funcs the functions
	 */
	public static void run(Rectangle callerBounds, List<NitroFunctionInfo> funcs) {
		List<String[]> rows = new ArrayList<String[]>();
		// The row order name, syntax, description matches the three headers.
		for (NitroFunctionInfo f : funcs)
			rows.add(new String[] { f.getName(), f.getSyntax(), f.getDescription() });
		run(callerBounds, "Supported Functions", new String[] { "Function", "Arguments", "Description" }, rows);
	}

	/**
	 * Shows a table
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	static void run(Rectangle callerBounds, String title, String[] headers, List<String[]> rows) {
		Display display = Display.getCurrent();
		// On a thread without a display, one is made for it.
		if (display == null)
			display = new Display();
		ListFunctionsDialog dlg = new ListFunctionsDialog(new Shell(display), SWT.DIALOG_TRIM);
		dlg.callerBounds = callerBounds;
		dlg.title = title;
		dlg.headers = headers;
		dlg.rows = rows;
		dlg.open();
	}
}
