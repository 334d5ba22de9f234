/*
 * Asks a user who has never obtained a license for the email address of a second user who already
 * has one, and returns that address. A static run method builds the dialog, stores the caller's
 * own email and an optional error message in fields, and calls open. open builds the widgets and
 * then runs the SWT event loop until the shell is disposed. OK checks the trimmed entry and stores
 * it in result before disposing the shell; Cancel disposes it without setting result, so open
 * returns null. Each edit of the text field turns OK on or off through modifyText.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
import com.zalsafen.nitro.ui.lm.internal.data.LicenseStatusOutput;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Registers itself as the ModifyListener of the email field, so modifyText runs on every edit of
 * that field.
 */
public class LicenseStatusCorrobDialog extends Dialog implements ModifyListener {

    /**
     * Returned by open; it stays null unless OK accepts an entry, so null means the user cancelled
     * or closed the window.
     */
    protected String result;
    protected Shell shlUnknownUserSupply;
    private Text txtCorrobEmail;
    private Label lblError;
    private Button btnOk;
    private LicenseStatusOutput status = null;
    /**
     * The caller's own address; OK rejects an entry equal to it ignoring case. When it is null,
     * equalsIgnoreCase returns false and this check never rejects anything.
     */
    private String email1;
    /**
     * Optional message put into the red error label when the contents are created; any later
     * validation message replaces it.
     */
    private String errorMessage;
    
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public LicenseStatusCorrobDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		// Widgets must exist before the shell opens; pack then sizes the shell to its content's
		// preferred size, replacing the 450x300 set in createContents.
		createContents();
		shlUnknownUserSupply.open();
		shlUnknownUserSupply.layout();
		shlUnknownUserSupply.pack();
		shlUnknownUserSupply.forceActive();
		WindowTracker.ensureOnMonitor(shlUnknownUserSupply);
		Display display = getParent().getDisplay();
		// Blocks the caller, dispatching events on the parent's display until OK, Cancel or the
		// window's close control disposes the shell; sleep waits while no event is queued.
		while (!shlUnknownUserSupply.isDisposed()) {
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
		shlUnknownUserSupply = new Shell(getParent(), getStyle());
		shlUnknownUserSupply.setSize(450, 300);
		shlUnknownUserSupply.setText("Unknown User");
		// Three columns: full-width rows span 3, and the other controls fill cells in threes, so
		// empty labels keep the text in the middle column. The rows are spacer, message, spacer;
		// then three blanks; then blank, instruction, blank; then blank, email field, blank; then
		// blank, error label, blank; then the buttons.
		shlUnknownUserSupply.setLayout(new GridLayout(3, false));
		WindowTracker.adjustWindowPos(shlUnknownUserSupply);
		
		Composite composite_3 = new Composite(shlUnknownUserSupply, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		RowLayout rl_composite_3 = new RowLayout(SWT.HORIZONTAL);
		composite_3.setLayout(rl_composite_3);
		
		Label label_1 = new Label(composite_3, SWT.NONE);
		label_1.setImage(SWTResourceManager.getImage(LicenseStatusCorrobDialog.class, "/images/certificate_broken 2.png"));
		
		Label label = new Label(composite_3, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label.setText("Unknown User");
		
		Label label_4 = new Label(shlUnknownUserSupply, SWT.HORIZONTAL | SWT.SEPARATOR);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		Label label_11 = new Label(shlUnknownUserSupply, SWT.NONE);
		GridData gd_label_11 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_11.widthHint = 20;
		label_11.setLayoutData(gd_label_11);
		
		Label lblYouHaveNever = new Label(shlUnknownUserSupply, SWT.NONE);
		lblYouHaveNever.setText("You have never obtained a license.");
		
		Label label_12 = new Label(shlUnknownUserSupply, SWT.NONE);
		gd_label_11 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_11.widthHint = 20;
		label_12.setLayoutData(gd_label_11);
		
		// Three empty labels form a blank row between the two messages.
		Label label_8 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		Label label_9 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		Label label_10 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		Label label_13 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		// SWT.WRAP with a 300-pixel width hint breaks the long instruction onto a second line, and
		// the 37-pixel height hint leaves room for it.
		Label lblYouMustFill = new Label(shlUnknownUserSupply, SWT.WRAP);
		GridData gd_lblYouMustFill = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblYouMustFill.widthHint = 300;
		gd_lblYouMustFill.heightHint = 37;
		lblYouMustFill.setLayoutData(gd_lblYouMustFill);
		lblYouMustFill.setText("You must supply the email address of a second user who has already obtained a license to continue.");
		
		Label label_3 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		Label lblEmailAddress = new Label(shlUnknownUserSupply, SWT.NONE);
		
		txtCorrobEmail = new Text(shlUnknownUserSupply, SWT.BORDER);
		// Every edit calls modifyText, which enables OK only while LMUiUtils.hasValue reports a
		// value in this field.
		txtCorrobEmail.addModifyListener(this);
		
		GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_text.widthHint = 300;
		txtCorrobEmail.setLayoutData(gd_text);
		
		Label label_7 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		Label label_2 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		lblError = new Label(shlUnknownUserSupply, SWT.NONE);
		lblError.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblError.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
		lblError.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		Label label_14 = new Label(shlUnknownUserSupply, SWT.NONE);
		
		Composite composite_2 = new Composite(shlUnknownUserSupply, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		RowLayout rl_composite_2 = new RowLayout(SWT.HORIZONTAL);
		rl_composite_2.justify = true;
		rl_composite_2.center = true;
		rl_composite_2.fill = true;
		composite_2.setLayout(rl_composite_2);
		
		btnOk = new Button(composite_2, SWT.NONE);
		btnOk
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Checks the trimmed text again, so an entry of only spaces still gets an
						// error message even when OK is enabled.
						String check = txtCorrobEmail.getText().trim();
						if (check.length() == 0) {
							lblError.setText("Must fill in an email address");
							return;
						}
						// The comparison ignores case, so an entry that differs from the caller's
						// own address only in letter case is also rejected.
						if (check.equalsIgnoreCase(email1)) {
							lblError.setText("Email address must be different from your email");
							return;
						}
						// result is set before dispose because disposal ends the loop in open,
						// which then returns the accepted address.
						result = check;
						shlUnknownUserSupply.dispose();
					}
				});
		// Starts disabled because the field starts empty; modifyText enables it once there is
		// text.
		btnOk.setEnabled(false);
		btnOk.setText("OK");
		
		Button button = new Button(composite_2, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Disposes without touching result, so open returns null.
						shlUnknownUserSupply.dispose();
					}
				});
		button.setText("Cancel");
		// Enter presses OK, but only while OK is enabled.
		shlUnknownUserSupply.setDefaultButton(btnOk);
		
		
		// Runs last, after lblError exists; run sets errorMessage before open calls
		// createContents.
		if (errorMessage != null)
			this.lblError.setText(errorMessage);

	}

	/**
	 * Launch this dialog
	 * @see #run(Shell, LicenseStatusOutput, String, String)
	 */
	public static String run(LicenseStatusOutput status, String email1, String errorMessage) {
		// Uses the calling thread's display, creating one if this thread has none, and then a new
		// top-level shell as the owner.
		Display display = Display.getCurrent();
		if( display == null ) {
			display = new Display();
		}
		Shell shell = new Shell(display);
		return run(shell, status, email1, errorMessage);
	}
	
	/**
	 * Launch this dialog
	 * @param parent the parent shell (dialog owner)
	 * @param status the license status information to be included in the dialog
	 */
	public static String run(Shell parent, LicenseStatusOutput status, String email1, String errorMessage) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		LicenseStatusCorrobDialog dialog = new LicenseStatusCorrobDialog(parent,
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// These fields must be set before open, because createContents reads email1 and
		// errorMessage while it builds the widgets.
		dialog.status = status;
		dialog.email1 = email1;
		dialog.errorMessage = errorMessage;
		return (String)dialog.open();
	}
	public void modifyText(ModifyEvent e) {
		// Keeps OK in step with the field: an edit that empties it disables OK again.
		boolean hasValue = LMUiUtils.hasValue(this.txtCorrobEmail);
		this.btnOk.setEnabled(hasValue);
	}
}
