/*
 * Shows a modal dialog that lists installed OSGi bundles from selected vendors, with columns for
 * name, version and symbolic id. open() builds the widgets through createContents(), which calls
 * loadData() to fill the table from NitroUiCore.getBundles(). It then centres the shell on its
 * parent and runs a nested event loop until the Close button disposes the shell. Rows are sorted
 * by bundle name before they are added.
 */
package com.zalsafen.nitro.ui.core2;

import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.core2.bundle.NitroUiCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class PluginList extends Dialog {

	protected Object result;
	protected Shell shell;
	private Table table;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PluginList(Shell parent, int style) {
		// The dialog always gets title-bar trim and application-modal style.
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setText("Plugin List");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents() must run first because it assigns shell; layout and pack then size the
		// window to its packed columns before it is centred.
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		WindowTracker.centerWindow(shell, getParent());
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, normally by the Close button, then
		// returns the result field.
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
		// ON_TOP keeps the list above other windows; the 526x350 size is replaced by pack() in
		// open().
		shell = new Shell(getParent(), getStyle()|SWT.ON_TOP);
		shell.setSize(526, 350);
		shell.setText(getText());
		shell.setLayout(new GridLayout(1,false));
		
		table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		GridData tlochk = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		table.setLayoutData(tlochk);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(200);
		tableColumn.setText("Name");
		
		TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
		tableColumn_1.setWidth(100);
		tableColumn_1.setText("Version");
		
		TableColumn tableColumn_2 = new TableColumn(table, SWT.NONE);
		tableColumn_2.setWidth(200);
		tableColumn_2.setText("Id");
		
		Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Disposing the shell ends the event loop in open().
				shell.dispose();
			}
		});
		GridData okbguycn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		okButton.setLayoutData(okbguycn);
		okButton.setText("Close");
		// Pressing Enter in the dialog activates Close.
		shell.setDefaultButton(okButton);
		
		// load the data after the shell is basically built
		loadData();
		
		// Packing after loadData() sizes each column to its header and the loaded rows, replacing
		// the fixed widths set above.
		tableColumn.pack();
		tableColumn_1.pack();
		tableColumn_2.pack();
	}
	
	private void loadData() {
		// Null when the NitroUiCore activator has not started, in which case the table stays
		// empty.
		Bundle[] bundles = NitroUiCore.getBundles();
		if (bundles == null) {
			return;
		}
		List<String[]> data = new ArrayList<String[]>();
		
		for (int i=0; i<bundles.length; i++) {
			Dictionary<String, String> headers = bundles[i].getHeaders();
			String vendor = headers.get("Bundle-Vendor");
			// Only bundles whose Bundle-Vendor header matches one of the two vendor checks are
			// listed; bundles with no vendor header are skipped.
			if (vendor != null && (vendor.equals("ZALSAFEN") || vendor.startsWith("Simplified Logic"))) {
				String name = headers.get("Bundle-Name");
				Version version = bundles[i].getVersion();
				String id = bundles[i].getSymbolicName();
				// Element order matches the Name, Version and Id columns, so setText(item) fills
				// one cell each.
				data.add(new String[] { name, version.toString(), id });
			}
		}
		
		Collections.sort(data, new Comparator<String[]>() {
			public int compare(String[] o1, String[] o2) {
				if (o1 == null || o1.length == 0) {
					return 0;
				}
				if (o2 == null || o2.length == 0) {
					return 0;
				}
				// Rows are ordered with String.compareTo, so uppercase names sort before lowercase
				// ones, e.g. "Zeta" before "alpha".
				return o1[0].compareTo(o2[0]);
			}
		});
		
		for (String[] item : data) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			// showItem scrolls the table so the newest row is visible.
			table.showItem(tableItem);
			tableItem.setText(item);
		}
	}
}
