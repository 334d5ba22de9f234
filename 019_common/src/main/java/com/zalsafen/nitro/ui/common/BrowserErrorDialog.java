/*
 * Shows a window with a URL in a read-only text field, so the user can open it by hand, plus a
 * button that puts the URL on the system clipboard. A caller uses one of the static run methods,
 * which build the dialog, store the URL in urlString and call open. open builds the widgets
 * through createContents, which copies urlString into the field, and then runs the SWT event loop
 * until the Close button or the window trim disposes the shell. The copy button calls
 * exportURLToClipboard, which reports success or failure through NitroUiUtilities.
 */
package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class BrowserErrorDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * Must be set before open, because createContents copies it into txtUrl only once, when the
	 * widgets are built. exportURLToClipboard reads this field directly, not the text field's
	 * contents.
	 */
	private String urlString;

	private Text txtUrl;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public BrowserErrorDialog(Shell parent, int style) {
		super(parent, style);
		// createContents gives the shell its own title, so this text is not what the window shows.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The widgets must exist before the shell opens. pack after layout resizes the shell to
		// its preferred size, replacing the 450x300 set in createContents, and the positioning
		// call runs after pack so any size it reads is the packed one.
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();

		WindowTracker.centerWindowOnMonitor(shell);

		Label lbl = new Label(shell, 0);

		Display display = getParent().getDisplay();
		// Blocks the caller by dispatching events until the shell is disposed by the Close button
		// or the window trim.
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
		shell.setSize(450, 300);
		shell.setText("Error opening Browser");
		// Three columns: empty labels fill the outer cells of every row so each visible widget
		// lands in the middle column. The two 20-pixel labels in the second row set the side
		// column widths. Adding or removing a widget without its spacers shifts every later row.
		shell.setLayout(new GridLayout(3, false));
		
		WindowTracker.adjustWindowPos(shell, true);
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label lblN = new Label(shell, SWT.NONE);
		GridData gd_lblN = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN.widthHint = 20;
		lblN.setLayoutData(gd_lblN);
		
		Label lblNewLabel_3 = new Label(shell, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_3.setText("An error occurred opening the browser, probably due to security");
		
		Label lblN_1 = new Label(shell, SWT.NONE);
		GridData gd_lblN_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblN_1.widthHint = 20;
		lblN_1.setLayoutData(gd_lblN_1);
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Please copy this URL and paste it into your browser:");
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		txtUrl = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		txtUrl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnNewButton = new Button(shell, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportURLToClipboard();
			}
		});
		btnNewButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnNewButton.setText("Copy to Clipboard");
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label lblpressingCtrlC = new Label(shell, SWT.NONE);
		lblpressingCtrlC.setFont(SWTResourceManager.getFont("Arial", 7, SWT.NORMAL));
		lblpressingCtrlC.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblpressingCtrlC.setText("If the Copy button doesn't work, try highlighting the text field and pressing Ctrl+C");
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnNewButton_1 = new Button(shell, SWT.NONE);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		btnNewButton_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnNewButton_1.setText("Close");
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// A null URL leaves the field empty, and the copy button then does nothing because
		// exportURLToClipboard returns early on null or empty.
		if (urlString != null)
			txtUrl.setText(urlString);
	}

	private void exportURLToClipboard() {
		if (urlString == null || urlString.length() == 0)
			return;
		
		try {
			// Any exception from creating the clipboard or setting its contents is caught and
			// shown as an error with its message instead of reaching the caller.
			Clipboard cb = new Clipboard(shell.getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			
			cb.setContents(new Object[] { urlString }, new Transfer[] { textTransfer });
			NitroUiUtilities.messageStatic("Export complete", "Finished copying to clipboard");
		} catch (Exception e) {
			NitroUiUtilities.errorStatic("Error writing data to clipboard", e.getMessage());
		}
	}
	
	public static void run(String url) {
		// Reuses the calling thread's Display if there is one, otherwise creates a new one; a
		// fresh parent Shell is created on it for each call.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		
		Shell parent = new Shell(display);
		run(parent, url);
	}
	
	public static void run(Shell parent, String url) {
		// urlString is assigned between construction and open so that createContents can put it in
		// the text field; open blocks until the dialog is closed.
		BrowserErrorDialog dlg = new BrowserErrorDialog(parent, SWT.DIALOG_TRIM | SWT.ON_TOP);
		dlg.urlString = url;
		dlg.open();
	}

}
