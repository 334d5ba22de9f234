/*
 * Shows an always-on-top notice of how many evaluation days remain and returns the choice the user
 * clicked: PURCHASE, ALREADY_PURCH or CONTINUE. The static run methods store the expiry date on a
 * new instance before calling open, because createContents reads it to replace the placeholder day
 * count. open then blocks in an event loop until a button handler records its constant and
 * disposes the shell.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;

import java.util.Date;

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

public class DemoRemainingDialog extends Dialog {

	/**
	 * Return codes of open; each button stores one of these just before disposing the shell.
	 */
	public static final int PURCHASE = 0;
	public static final int ALREADY_PURCH = 1;
	public static final int CONTINUE = 2;

	/**
	 * Stays -1 if the shell is closed from its title bar, a value that matches none of the return
	 * constants.
	 */
	protected int result = -1;
	protected Shell shell;
	private Label lblDays;
	/**
	 * Assigned by run before open; when null, the days label keeps its placeholder text.
	 */
	private Date currentExpire;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DemoRemainingDialog(Shell parent, int style) {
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
		shell.forceActive();
		WindowTracker.centerWindowOnMonitor(shell);
		new Label(shell, SWT.NONE);
		// Blocks here, dispatching events, until a button or the title bar disposes the shell;
		// whatever result holds by then is returned.
		Display display = getParent().getDisplay();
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
		shell.setText("Days Remaining Notice");
		// Three columns: each content row puts its widget in the middle column with empty or
		// fixed-width labels on either side, so these labels are positional and removing one
		// shifts every later widget into a different cell.
		shell.setLayout(new GridLayout(3, false));

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label horizontalSpacer_4 = new Label(shell, SWT.NONE);
		GridData gd_horizontalSpacer_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_horizontalSpacer_4.widthHint = 20;
		horizontalSpacer_4.setLayoutData(gd_horizontalSpacer_4);

		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Just so you are aware ... you have");

		Label horizontalSpacer_5 = new Label(shell, SWT.NONE);
		GridData gd_horizontalSpacer_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_horizontalSpacer_5.widthHint = 20;
		horizontalSpacer_5.setLayoutData(gd_horizontalSpacer_5);

		// Spans all three columns with a 7-pixel height hint, adding a gap between rows.
		Label verticalSpacer_1 = new Label(shell, SWT.NONE);
		GridData gd_verticalSpacer_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gd_verticalSpacer_1.heightHint = 7;
		verticalSpacer_1.setLayoutData(gd_verticalSpacer_1);

		Label verticalSpacer_2 = new Label(shell, SWT.NONE);
		lblDays = new Label(shell, SWT.NONE);
		lblDays.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblDays.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblDays.setFont(SWTResourceManager.getFont("Arial", 15, SWT.BOLD));
		lblDays.setText("XX Days Left");
		new Label(shell, SWT.NONE);

		Label verticalSpacer_3 = new Label(shell, SWT.NONE);
		GridData gd_verticalSpacer_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gd_verticalSpacer_3.heightHint = 7;
		verticalSpacer_3.setLayoutData(gd_verticalSpacer_3);

		// Fills the first column so the button panel lands in the middle one.
		Label verticalSpacer_4 = new Label(shell, SWT.NONE);

		Composite buttonComposite = new Composite(shell, SWT.NONE);
		// Five columns: the first row holds the three buttons with 80- and 100-pixel spacers
		// between them, the second row the caption under each button in the same columns, the
		// third the contact link under the first button followed by fillers.
		buttonComposite.setLayout(new GridLayout(5, false));

		Button btnPurchase = new Button(buttonComposite, SWT.NONE);
		btnPurchase.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnPurchase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The choice is recorded before disposing because open returns result only once
				// the shell is gone.
				result = PURCHASE;
				shell.dispose();
			}
		});
		btnPurchase.setImage(SWTResourceManager.getImage(DemoRemainingDialog.class, "/images/fa-thumbs-o-up_64.png")); //$NON-NLS-1$
		btnPurchase.setBounds(0, 0, 75, 25);

		Label horizontalSpacer_1 = new Label(buttonComposite, SWT.NONE);
		GridData gd_horizontalSpacer_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_horizontalSpacer_1.widthHint = 80;
		horizontalSpacer_1.setLayoutData(gd_horizontalSpacer_1);

		Button btnIAlreadyPurchased = new Button(buttonComposite, SWT.NONE);
		btnIAlreadyPurchased.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnIAlreadyPurchased.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = ALREADY_PURCH;
				shell.dispose();
			}
		});
		btnIAlreadyPurchased
				.setImage(SWTResourceManager.getImage(DemoRemainingDialog.class, "/images/fa-certificate_64.png")); //$NON-NLS-1$

		Label horizontalSpacer_3 = new Label(buttonComposite, SWT.NONE);
		GridData gd_horizontalSpacer_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_horizontalSpacer_3.widthHint = 100;
		horizontalSpacer_3.setLayoutData(gd_horizontalSpacer_3);

		Button btnIContinueMy = new Button(buttonComposite, SWT.NONE);
		btnIContinueMy.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnIContinueMy.setImage(SWTResourceManager.getImage(DemoRemainingDialog.class, "/images/fa-car_64.png")); //$NON-NLS-1$
		btnIContinueMy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = CONTINUE;
				shell.dispose();
			}
		});

		Label lblIWantTo = new Label(buttonComposite, SWT.CENTER);
		lblIWantTo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblIWantTo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblIWantTo.setText("I WANT TO \r\nPURCHASE A LICENSE");

		Label horizontalSpacer_2 = new Label(buttonComposite, SWT.NONE);

		Label lblIAlreadyPurchased = new Label(buttonComposite, SWT.CENTER);
		lblIAlreadyPurchased.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblIAlreadyPurchased.setText("I ALREADY PURCHASED\r\nA LICENSE");

		Label horizontalSpacer_6 = new Label(buttonComposite, SWT.NONE);

		Label lblIContinueMy = new Label(buttonComposite, SWT.CENTER);
		lblIContinueMy.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblIContinueMy.setText("CONTINUE MY \r\nEVALUATION");

		Link link = new Link(buttonComposite, SWT.NONE);
		link.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		link.setText("<a>Contact Sales</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens a mail link to sales through LMUiUtils; the dialog stays open and result
				// is unchanged.
				LMUiUtils.openBrowser("mailto:sales@vendor.example");
			}
		});
		new Label(buttonComposite, SWT.NONE);
		Label horizontalSpacer_7 = new Label(buttonComposite, SWT.NONE);

		new Label(buttonComposite, SWT.NONE);
		new Label(buttonComposite, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		// Whole days come from integer division of the milliseconds left by 86,400,000, truncating
		// toward zero. Example: 36 hours left gives 129,600,000 / 86,400,000 = 1, shown as 1 Day
		// Left; 3.5 days gives 3 Days Left.
		if (currentExpire != null) {
			long daysLeft = (currentExpire.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
			// An expiry already passed, or less than a full day away, gives 0 or less and is shown
			// as 1 Day Left instead of zero or a negative count.
			if (daysLeft <= 0)
				daysLeft = 1;
			if (daysLeft == 1) {
				lblDays.setText(daysLeft + " Day Left");
			} else {
				lblDays.setText(daysLeft + " Days Left");
			}
		}
	}

	/**
	 * Uses the thread's current Display or creates one, with a new hidden Shell as parent.
	 */
	public static int run(Date currentExpire)
	{
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		final Shell shell = new Shell(display);
		return run(shell, currentExpire);
	}
	
	/**
	 * The date is assigned before open because createContents reads it while building the label.
	 */
	public static int run (Shell parent, Date currentExpire)
	{
		DemoRemainingDialog dlg = new DemoRemainingDialog(parent, SWT.DIALOG_TRIM | SWT.ON_TOP);
		dlg.currentExpire = currentExpire;
		return dlg.open();
	}
}
