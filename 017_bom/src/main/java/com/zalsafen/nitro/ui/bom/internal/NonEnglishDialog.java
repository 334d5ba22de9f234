/*
 * Shows a modal warning that Excel is set to a language other than English, with steps to switch
 * it and a link to a language pack, and returns whether the user ticked "Don't show this again".
 * The static run methods build the dialog, and open() creates the widgets, sizes and centres the
 * shell, then blocks in an event loop until the shell is disposed. The "GOT IT!" handler copies
 * the checkbox state into result before disposing the shell, which ends the loop and lets open()
 * return that value.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.ui.common.BrowserErrorDialog;
import com.zalsafen.nitro.ui.common.WindowTracker;

import java.awt.Desktop;
import java.net.URI;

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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class NonEnglishDialog extends Dialog {
	/**
	 * Used both as the href shown in the link text and as the address the link's selection handler
	 * actually opens.
	 */
	public static final String LINK_URL = "https://support.office.com/en-us/article/language-accessory-pack-for-office-82ee1236-0f9a-45ee-9c72-05b026ee809f";
	
	/**
	 * Stays false unless the "GOT IT!" handler runs, so closing the window any other way returns
	 * false from open().
	 */
	protected boolean result;
	protected Shell shell;
	private Button chkDontShowThis;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public NonEnglishDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public boolean open() {
		createContents();
		shell.open();
		
		shell.layout();
		// Taken from the parent so the loop below pumps the same UI thread's events that the shell
		// lives on.
		Display display = getParent().getDisplay();
		shell.forceActive();
		// Packing recomputes the size from the widgets' preferred sizes, replacing the fixed size
		// set in createContents, and must come before centring so the centre is computed from the
		// final size.
		shell.pack();

		WindowTracker.centerWindow(shell, getParent());
		
		Label lblLine2 = new Label(shell, 0);
		// Blocks the caller here, sleeping when no events are pending, until the button handler or
		// the window close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		shell = new Shell(getParent(), 0x820);
		shell.setSize(450, 468);
		shell.setText("VISUAL FORMAT WARNING - ENGLISH LANGUAGE REQUIRED");
		// Every widget below fills the next free cell of this three-column grid in creation order,
		// so the labels must keep coming in groups of three for text to stay in the middle column;
		// for example lblLine2, its two margins form one blank row, then the bulb label, lblLine3
		// and lblLine4 form the next row, and adding or removing a single label shifts every later
		// widget one cell over.
		GridLayout gl_shell = new GridLayout(3, false);
		gl_shell.verticalSpacing = 0;
		shell.setLayout(gl_shell);
		
		// Text lines sit in the middle column of the 3-column grid; empty labels fill the other cells
		Label lblLine1 = new Label(shell, 0);
		Label lblLine1LeftMargin = new Label(shell, 0);
		Label lblLine1RightMargin = new Label(shell, 0);
		Label lblLine1a = new Label(shell, 0);
		GridData gd_lblLine1a = new GridData(16384, 16777216, false, false, 1, 1);
		gd_lblLine1a.widthHint = 10;
		lblLine1a.setLayoutData(gd_lblLine1a);
		Label lblLine1b = new Label(shell, 16777216);
		GridData gd_lblLine1b = new GridData(16777216, 16777216, false, false, 1, 1);
		lblLine1b.setLayoutData(gd_lblLine1b);
		lblLine1b.setText("Microsoft Excel is currently set to a language -OTHER- than English.");
		Label lblLine1c = new Label(shell, 0);
		GridData gd_lblLine1c = new GridData(16384, 16777216, false, false, 1, 1);
		gd_lblLine1c.widthHint = 10;
		lblLine1c.setLayoutData(gd_lblLine1c);
		
		Label lblLine2 = new Label(shell, 0);
		Label lblLine2LeftMargin = new Label(shell, 0);
		Label lblLine2RightMargin = new Label(shell, 0);
		Label lblLine3bulbGraphic = new Label(shell, 0);
		
		// The width hint is what makes wrapping happen; without it the label would ask for its
		// full single-line width and widen the whole middle column.
		Label lblLine3 = new Label(shell, 16777280); //SWT.CENTER | SWT.WRAP
		GridData gd_lblLine3 = new GridData(16777216, 16777216, false, false, 1, 1);
		gd_lblLine3.widthHint = 366;
		gd_lblLine3.heightHint = 35;
		lblLine3.setLayoutData(gd_lblLine3);
		lblLine3.setText("IF you continue, colorized report formatting -WILL BE DISABLED- due to language incompatibilities.");
		
		Label lblLine4 = new Label(shell, 0);
		Label lblLine5 = new Label(shell, 0);
		Label lblLine6 = new Label(shell, 0);
		Label lblLine7 = new Label(shell, 0);
		Label lblLine7a = new Label(shell, 0);
		Label lblLine7b = new Label(shell, 16777216);
		lblLine7b.setLayoutData(new GridData(16777216, 16777216, false, false, 1, 1));
		lblLine7b.setText("TO FIX this... do the following:");
		
		Label lblLine8 = new Label(shell, 0);
		Label lblLine9 = new Label(shell, 0);
		Label lblLine10 = new Label(shell, 0);
		Label lblLine11 = new Label(shell, 0);
		Label lblLine11a = new Label(shell, 0);
		
		Label lblLine12 = new Label(shell, 16777216);
		GridData gd_lblLine12 = new GridData(16777216, 16777216, false, false, 1, 1);
		lblLine12.setLayoutData(gd_lblLine12);
		lblLine12.setText("In Excel, go to \"File\"");
		
		Label lblLine13 = new Label(shell, 0);
		Label lblLine14 = new Label(shell, 0);
		Label lblLine15Arrow = new Label(shell, 0);
		GridData gd_lblLine15Arrow = new GridData(16777216, 16777216, false, false, 1, 1);
		lblLine15Arrow.setLayoutData(gd_lblLine15Arrow);
		lblLine15Arrow.setText("Select \"Options\"");
		Label lblLine16 = new Label(shell, 0);
		Label lblLine17 = new Label(shell, 0);
		Label lblLine17Arrow = new Label(shell, 0);
		GridData gd_lblLine17Arrow = new GridData(16777216, 16777216, false, false, 1, 1);
		lblLine17Arrow.setLayoutData(gd_lblLine17Arrow);
		lblLine17Arrow.setText("Select \"Language\"");
		Label lblLine18 = new Label(shell, 0);
		Label lblLine19 = new Label(shell, 0);
		Label lblLine20 = new Label(shell, 0);
		Label lblLine21 = new Label(shell, 0);
		Label lblLine22 = new Label(shell, 0);
		
		Label lblLine23 = new Label(shell, 0);
		GridData gd_lblLine23 = new GridData(16777216, 16777216, false, false, 1, 1);
		lblLine23.setLayoutData(gd_lblLine23);
		lblLine23.setText("Then select \"English\"");
		Label lblLine23a = new Label(shell, 0);
		Label lblLine23b = new Label(shell, 0);
		Label lblLine23Arrow = new Label(shell, 0);
		lblLine23Arrow.setLayoutData(new GridData(16777216, 16777216, false, false, 1, 1));
		lblLine23Arrow.setText("Press \"Move Up\" until English moves to the top of the list.");
		Label lblLine24 = new Label(shell, 0);
		Label lblLine25 = new Label(shell, 0);
		Label lblLine26 = new Label(shell, 0);
		Label lblLine26a = new Label(shell, 0);
		Label lblLine26b = new Label(shell, 0);
		
		Label lblLine27 = new Label(shell, 0);
		lblLine27.setLayoutData(new GridData(16777216, 16777216, false, false, 1, 1));
		lblLine27.setText("Finally : EXIT - and - RESTART Excel");
		Label lblLine28 = new Label(shell, 0);
		Label lblLine29 = new Label(shell, 0);
		Label lblLine30 = new Label(shell, 0);
		Label lblLine31 = new Label(shell, 0);
		Label lblLine31a = new Label(shell, 0);
		
		Label lblLine32 = new Label(shell, 0);
		lblLine32.setLayoutData(new GridData(16777216, 16777216, false, false, 1, 1));
		lblLine32.setText("NOTE: If English is -NOT- available ...");
		Label lblLine33 = new Label(shell, 0);
		Label lblLine34 = new Label(shell, 0);
		
		Label lblLine36 = new Label(shell, 0);
		lblLine36.setLayoutData(new GridData(16777216, 16777216, false, false, 1, 1));
		lblLine36.setText("click on the following link to obtain the optional");
		Label lblLine37 = new Label(shell, 0);
		Label lblLine38 = new Label(shell, 0);
		Label lblLine39 = new Label(shell, 0);
		Label lblLine40 = new Label(shell, 0);
		Label lblLine40a = new Label(shell, 0);
		
		// Lands in the middle cell because lblLine40a fills the left cell before it and lblLine41
		// fills the right cell after it.
		Link lnkLanguagePackLink = new Link(shell, 0);
		GridData gd_lnkLanguagePackLink = new GridData(16777216, 16777216, false, false, 1, 1);
		lnkLanguagePackLink.setLayoutData(gd_lnkLanguagePackLink);
		lnkLanguagePackLink.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		
		// The handler ignores which link text was clicked and always opens LINK_URL.
		lnkLanguagePackLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Any failure here, whether a bad URI, no desktop browsing support or an I/O
					// error, is caught below and falls back to BrowserErrorDialog with the same
					// URL.
					Desktop.getDesktop().browse(new URI(LINK_URL));
				}
				catch (Exception exception) {
					exception.printStackTrace();
					BrowserErrorDialog.run(LINK_URL);
				}
			}
		});

		lnkLanguagePackLink.setText("<a href=\"" + LINK_URL + "\">Microsoft Language Accessory Pack</a>");
		Label lblLine41 = new Label(shell, 0);
		Label lblLine43 = new Label(shell, 0);
		Label lblLine44 = new Label(shell, 0);
		Label lblLine45 = new Label(shell, 0);
		Label lblLine46 = new Label(shell, 0);
		Label lblLine47 = new Label(shell, 0);
		Label lblLine48 = new Label(shell, 0);
		Label lblLine49 = new Label(shell, 0);
		
		// The seven empty labels above fill two blank rows plus the left cell of the last row,
		// which places this button row in the middle column.
		Composite compButtons = new Composite(shell, 0);
		compButtons.setLayoutData(new GridData(4, 16777216, false, false, 1, 1));
		compButtons.setLayout(new GridLayout(3, false));
		
		chkDontShowThis = new Button(compButtons, SWT.CHECK);
		chkDontShowThis.setText("Don't show this again");
		
		Label spacer = new Label(compButtons, 0);
		// This cell grabs the spare horizontal space, which pushes the button to the right edge of
		// the composite and leaves the checkbox on the left.
		GridData gd_spacer = new GridData(4, 16777216, true, false, 1, 1);
		spacer.setLayoutData(gd_spacer);
		spacer.setBounds(0, 0, 55, 15);
		
		Button btnGotit = new Button(compButtons, SWT.NONE);
		btnGotit.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		btnGotit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The checkbox has to be read before dispose(), because querying a widget after it
				// is disposed throws.
				result = chkDontShowThis.getSelection();
				shell.dispose();
			}
		});
		// The padding spaces widen the button, since its size comes from the text.
		btnGotit.setText("       GOT IT!       ");

	}
	
	/**
	 * Open the dialog on the current Display, or create a new Display if none exists
	 */
	public static boolean run() {
		// getCurrent() returns null on a thread that has no Display, and creating one here makes
		// this thread the UI thread for the dialog.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		return run(new Shell(display));
	}

	/**
	 * Blocks until the dialog is closed and returns true only if the box was ticked when "GOT IT!"
	 * was pressed.
	 */
	public static boolean run(Shell parent) {
		NonEnglishDialog dialog = new NonEnglishDialog(parent, SWT.TITLE | SWT.BORDER | SWT.CLOSE);
		return dialog.open();
	}
}
