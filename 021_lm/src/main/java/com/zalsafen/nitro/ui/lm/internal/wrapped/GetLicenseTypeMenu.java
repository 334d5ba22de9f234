/*
 * Lays out a heading and two image buttons with captions on a three-column grid whose outer cells
 * hold blank labels. Each button hands its ScreenController code to the wrapper's closeMe, which
 * ends the wrapping dialog. The wrapper arrives through setWrapper after construction, so a click
 * before then does nothing.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.ScreenController;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Menu page shown for "PURCHASED OR DEMO LICENSE": the purchased choice closes the wrapper with
 * SHOW_LOGIN_DLG (4), the demo choice with SHOW_LOGIN_DEMO_DLG (11).
 */
public class GetLicenseTypeMenu extends Composite implements DialogContents {
	/**
	 * Null until setWrapper runs; the button listeners check it.
	 */
	private WrapperDialog wrapper;

	private Button btnPurchased = null;
	private Button btnDemo = null;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public GetLicenseTypeMenu(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(3, false));

		// Blank labels fill the outer cells so the heading and the option panel sit in the
		// middle column.
		new Label(this, SWT.NONE);
		// Together with the blank above, three of these fill row one, and the fourth starts row
		// two before the heading.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblHeading = new Label(this, SWT.NONE);
		lblHeading.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblHeading.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHeading.setText("Which License would you like to Get?");

		// A fixed 20 px right cell for row two; the blank after it starts row three before the
		// option panel.
		Label label_2 = new Label(this, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 20;
		label_2.setLayoutData(gd_label_2);
		new Label(this, SWT.NONE);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Button, 50 px spacer, button; the captions below use the same three columns.
		GridLayout layout = new GridLayout(3, false);
		layout.marginRight = 20;
		layout.marginLeft = 20;
		composite.setLayout(layout);

		btnPurchased = new Button(composite, SWT.CENTER);
		btnPurchased.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no wrapper set, the click is ignored.
				if (wrapper != null)
					wrapper.closeMe(ScreenController.SHOW_LOGIN_DLG);
			}
		});
		btnPurchased.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// The buttons carry only an image; each caption is a separate label in the row below.
		btnPurchased.setImage(SWTResourceManager.getImage(GetLicenseTypeMenu.class, "/images/fa-certificate_64.png"));

		Label label_3 = new Label(composite, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The 50 px gap between the two buttons; the blank label between the captions keeps this
		// column in the second row.
		gd_label_3.widthHint = 50;
		label_3.setLayoutData(gd_label_3);

		btnDemo = new Button(composite, SWT.CENTER);
		btnDemo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(ScreenController.SHOW_LOGIN_DEMO_DLG);
			}
		});
		btnDemo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnDemo.setImage(SWTResourceManager.getImage(GetLicenseTypeMenu.class, "/images/fa-hand-paper-o_64.png"));

		Label lblPurchased = new Label(composite, SWT.NONE);
		lblPurchased.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		lblPurchased.setAlignment(SWT.CENTER);
		lblPurchased.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// The \r\n splits the caption over two lines, and the centre alignment centres each line.
		lblPurchased.setText("I HAVE A \r\nPURCHASED LICENSE");

		new Label(composite, SWT.NONE);

		Label lblDemo = new Label(composite, SWT.NONE);
		lblDemo.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		lblDemo.setAlignment(SWT.CENTER);
		lblDemo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblDemo.setText("REQUEST A \r\nDEMO LICENSE");

		// The first blank closes row three after the option panel; the other three fill row four
		// as a bottom margin.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		// Title for the wrapping dialog, as DialogContents requires.
		return "License Type";
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
}
