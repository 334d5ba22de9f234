/*
 * Builds a panel that offers four choices, each an image button above a centered caption: a
 * registered user who needs a license, a new user with a confirmation code, a new user who needs
 * to register, and a registered user who forgot the password. No listeners are attached here. The
 * buttons are protected fields, so what each choice does comes from code that works with these
 * fields. All widgets are created in the constructor on a seven-column grid.
 */
package com.zalsafen.nitro.ui.lm.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Composite that displays the buttons for who the user is.
 * 
 */
public class LM_WhoAmI extends Composite {
	
	/**
	 * The constructor sets only the size, image and tooltip of these buttons; selection handling
	 * has to be added by code that can reach the fields.
	 */
	protected Button btnNewUser;
	protected Button btnConfirm;
	protected Button btnLogin;
	protected Button btnPassword;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_WhoAmI(Composite parent, int style) {
		super(parent, style);
		// Seven columns: the two heading lines span all 7, and "I AM ..." spans 3, with four empty
		// labels filling the other 4 cells. The last row holds the four choices with a cell
		// between each pair, 4 + 3 = 7 cells.
		setLayout(new GridLayout(7, false));
		
		Label label1 = new Label(this, SWT.NONE);
		GridData gd_label1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1);
		label1.setLayoutData(gd_label1);
		label1.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		label1.setText("Thank you for accepting the Terms and Conditions");
		
		Label label2 = new Label(this, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
		label2.setText("Now tell us about what you want to do next:");
		label2.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		
		Label lblIAm = new Label(this, SWT.NONE);
		// A new GridData is made for each control even though the variable is reused, since SWT
		// layout data must not be shared between controls.
		gd_label1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		lblIAm.setLayoutData(gd_label1);
		lblIAm.setText("I AM ...");
		lblIAm.setFont(SWTResourceManager.getFont("Arial", 18, SWT.NORMAL));
		
		// These four empty labels complete the row begun by the 3-column "I AM ..." label, so the
		// choices start on a new row.
		Label label_8 = new Label(this, SWT.NONE);
		Label label_9 = new Label(this, SWT.NONE);
		Label label_10 = new Label(this, SWT.NONE);
		Label label_11 = new Label(this, SWT.NONE);
		
		// Each choice is a one-column composite that stacks a 75x75 image button above its
		// caption.
		Composite composite_3 = new Composite(this, SWT.NONE);
		composite_3.setLayout(new GridLayout(1, false));
		
		btnLogin = new Button(composite_3, SWT.NONE);
		btnLogin.setToolTipText("Click Me if you are a REGISTERED USER and need a License!");
		GridData gd_btnNewButton = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_btnNewButton.widthHint = 75;
		gd_btnNewButton.heightHint = 75;
		btnLogin.setLayoutData(gd_btnNewButton);
		btnLogin.setImage(SWTResourceManager.getImage(LM_WhoAmI.class, "/images/user_existing48.png"));
		
		Label label1a = new Label(composite_3, SWT.NONE);
		label1a.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		// The newline splits the caption into two lines, and center alignment lines them up under
		// the button.
		label1a.setText("Already Registered\nand Need a License");
		label1a.setAlignment(SWT.CENTER);
		
		// Vertical separator between the first choice and the next; the later choices are divided
		// by 5-pixel empty labels instead.
		Label label_7 = new Label(this, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_label_7 = new GridData(SWT.CENTER, SWT.FILL, false, false, 1, 1);
		gd_label_7.widthHint = 5;
		label_7.setLayoutData(gd_label_7);
		
		Composite composite_4 = new Composite(this, SWT.NONE);
		composite_4.setLayout(new GridLayout(1, false));
		
		btnConfirm = new Button(composite_4, SWT.NONE);
		btnConfirm.setToolTipText("Click Me if you are a NEW USER and have a Confirmation Code!");
		GridData gd_button1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_button1.widthHint = 75;
		gd_button1.heightHint = 75;
		btnConfirm.setLayoutData(gd_button1);
		btnConfirm.setImage(SWTResourceManager.getImage(LM_WhoAmI.class, "/images/user_lock48.png"));
		
		Label label_2 = new Label(composite_4, SWT.NONE);
		label_2.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		label_2.setText("a New User w/\nConfirmation Code");
		label_2.setAlignment(SWT.CENTER);
		
		// Empty 5-pixel cell that keeps the second and third choices apart.
		Label label3 = new Label(this, SWT.NONE);
		gd_label1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label1.widthHint = 5;
		label3.setLayoutData(gd_label1);
		
		Composite composite_5 = new Composite(this, SWT.NONE);
		composite_5.setLayout(new GridLayout(1, false));
		
		btnNewUser = new Button(composite_5, SWT.NONE);
		btnNewUser.setToolTipText("Click Me if you are a NEW USER and want to Register!");
		gd_button1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_button1.heightHint = 75;
		gd_button1.widthHint = 75;
		btnNewUser.setLayoutData(gd_button1);
		btnNewUser.setImage(SWTResourceManager.getImage(LM_WhoAmI.class, "/images/user_new48.png"));
		
		Label label_6 = new Label(composite_5, SWT.NONE);
		label_6.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		label_6.setAlignment(SWT.CENTER);
		label_6.setText("a New User\nNeed to Register");
		
		// Empty 5-pixel cell before the last choice, the seventh cell of the row.
		Label label_1 = new Label(this, SWT.NONE);
		gd_label1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label1.widthHint = 5;
		label_1.setLayoutData(gd_label1);
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		
		btnPassword = new Button(composite_1, SWT.NONE);
		btnPassword
				.setToolTipText("Click Me if you are a REGISTERED USER who forgot your Password!");
		GridData gd_button = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_button.widthHint = 75;
		gd_button.heightHint = 75;
		btnPassword.setLayoutData(gd_button);
		btnPassword.setImage(SWTResourceManager.getImage(LM_WhoAmI.class, "/images/user_refresh48.png"));
		
		Label label = new Label(composite_1, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		label.setText("a User who FORGOT\nmy Password");
		label.setAlignment(SWT.CENTER);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Composite#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
