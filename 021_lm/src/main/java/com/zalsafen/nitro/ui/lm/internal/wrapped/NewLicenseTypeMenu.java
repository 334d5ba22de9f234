/*
 * Shows a menu of license types and reports the user's choice only by closing the hosting dialog
 * with a distinct integer per button: 12, 10 or 9. The third choice and its caption are built only
 * when the product values report a free option, and the inner grid widens from three to five
 * columns to fit it. Until setWrapper has supplied the dialog, the buttons do nothing.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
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

public class NewLicenseTypeMenu extends Composite implements DialogContents {
	private WrapperDialog wrapper;
	
	private Button btnPurchasedDemo = null;
	private Button btnNewPurchase = null;
	/**
	 * Stays null when the product offers no free option, because the button is then never created.
	 */
	private Button btnFreeLicense = null;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public NewLicenseTypeMenu(Composite parent, int style) {
		super(parent, style);
		// Three outer columns, with plain labels filling cells so the title and the option grid
		// both sit in the middle column: label12, lblLicenseDetails and label fill row 1; label_1,
		// label_14 and label_2 fill row 2; four empty labels fill row 3 and the first cell of row
		// 4, which puts composite at row 4, column 2.
		setLayout(new GridLayout(3, false));
		
		Label label12 = new Label(this, SWT.NONE);
		
		// Read once here; the same object decides below both the column count and whether the free
		// option is built.
		ProductValues product = LMData.getProductValues();

		Label lblLicenseDetails = new Label(this, SWT.NONE);
		
		Label label = new Label(this, SWT.NONE);
		
		Label label_1 = new Label(this, SWT.NONE);
		
		Label label_14 = new Label(this, SWT.NONE);
		label_14.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label_14.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label_14.setText("Which Type of License would you like to Request?");
		
		Label label_2 = new Label(this, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 20;
		label_2.setLayoutData(gd_label_2);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Buttons and captions form two rows with a spacer between each pair: button, spacer,
		// button gives 3 columns, and the free option adds spacer, button for 5. This check and
		// the two later ones must agree, or captions would land under the wrong buttons.
		final int numColumns = product.isFreeOptionAvailable() ? 5 : 3;
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginRight = 20;
		layout.marginLeft = 20;
		composite.setLayout(layout);
		
		btnNewPurchase = new Button(composite, SWT.CENTER);
		// Each option closes the dialog with its own code (12 here, 10 and 9 below); these values
		// are the menu's only result, so they must stay distinct.
		btnNewPurchase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(12);
			}
		});
		btnNewPurchase.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnNewPurchase.setImage(SWTResourceManager.getImage(NewLicenseTypeMenu.class, "/images/fa-thumbs-o-up_64.png"));
		
		Label label_3 = new Label(composite, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// 50-pixel spacer column between the first two options; the caption row has a matching
		// empty label in the same column.
		gd_label_3.widthHint = 50;
		label_3.setLayoutData(gd_label_3);
		
		btnPurchasedDemo = new Button(composite, SWT.CENTER);
		btnPurchasedDemo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(10);
			}
		});
		btnPurchasedDemo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnPurchasedDemo.setImage(SWTResourceManager.getImage(NewLicenseTypeMenu.class, "/images/fa-certificate_64.png"));
		
		if (product.isFreeOptionAvailable()) {
			Label label_9 = new Label(composite, SWT.NONE);
			GridData gd_label_9 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_label_9.widthHint = 50;
			label_9.setLayoutData(gd_label_9);
			
			btnFreeLicense = new Button(composite, SWT.CENTER);
			btnFreeLicense.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (wrapper != null)
						wrapper.closeMe(9);
				}
			});
			btnFreeLicense.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			btnFreeLicense.setImage(SWTResourceManager.getImage(NewLicenseTypeMenu.class, "/images/fa-child_64.png"));
		}
		
		Label lblPurchaseALicense = new Label(composite, SWT.NONE);
		lblPurchaseALicense.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		lblPurchaseALicense.setAlignment(SWT.CENTER);
		lblPurchaseALicense.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblPurchaseALicense.setText("I WANT TO \r\nPURCHASE A LICENSE");
		
		// Caption-row spacer, keeping each caption directly under its button.
		new Label(composite, SWT.NONE);
		
		Label lblPurchasedOrDemo = new Label(composite, SWT.NONE);
		lblPurchasedOrDemo.setAlignment(SWT.CENTER);
		lblPurchasedOrDemo.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		lblPurchasedOrDemo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblPurchasedOrDemo.setText("PURCHASED OR \r\nDEMO LICENSE");
		
		if (product.isFreeOptionAvailable()) {
			new Label(composite, SWT.NONE);
			
			Label lblPurchasedOrDemo_1 = new Label(composite, SWT.NONE);
			lblPurchasedOrDemo_1.setAlignment(SWT.CENTER);
			lblPurchasedOrDemo_1.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
			lblPurchasedOrDemo_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblPurchasedOrDemo_1.setText("GIVE ME A \r\nFREE LICENSE");
			
			// Five empty labels fill one whole extra row of the five-column grid below the
			// captions; the three-column layout gets no such row.
			new Label(composite, SWT.NONE);
			new Label(composite, SWT.NONE);
			new Label(composite, SWT.NONE);
			new Label(composite, SWT.NONE);
			new Label(composite, SWT.NONE);
		}
		
		// These four labels finish row 4 after composite and fill row 5 of the outer three-column
		// grid.
		Label label_5 = new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
	}

	/**
	 * Without this empty override SWT would throw when this Composite subclass is constructed.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "License Options";
	}
	
	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
}
