/*
 * Builds a flowchart-style panel that walks a user toward a license: enter and re-enter an email,
 * verify it against the license server, then follow the register, confirm, password, get or
 * purchase steps. The constructor lays out all widgets once on a four-column grid, and a single
 * static state value decides which of them are visible and which arrows show their On image. Every
 * state change goes through showState, which dispatches to one setState method. Edits to either
 * email field run modifyText, which moves between STATE_START and STATE_VERIFY, while the VERIFY
 * handler runs a Runner under a progress display and lets the returned code pick the next state.
 * The state and the re-entered email are static, so a screen built later reopens where the
 * previous one left off.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements ModifyListener itself so that both email Text widgets report their edits to
 * modifyText.
 */
public class LM_UserNavigationScreen extends Composite implements ModifyListener {
	/**
	 * Values for the shared state field; showState maps each to a layout, with
	 * STATE_REGISTER_APPLY and STATE_VERIFY reusing the methods for STATE_REGISTER_NO and
	 * STATE_START with their flag set to true.
	 */
	private static final int STATE_START          = 0;
	private static final int STATE_REGISTER_YES   = 1;
	private static final int STATE_REGISTER_NO    = 2;
	private static final int STATE_PASSWORD_YES   = 3;
	private static final int STATE_PASSWORD_NO    = 4;
	private static final int STATE_REGISTER_APPLY = 5;
	private static final int STATE_VERIFY         = 6;

	/**
	 * Texts that setStateRegisterNo swaps into lblRegWarn: the first for STATE_REGISTER_NO, the
	 * second for STATE_REGISTER_APPLY.
	 */
	private static final String REG_WARN_1 = "You have not registered; you must register to continue";
	private static final String REG_WARN_2 = "You have not yet confirmed your registration";
	/**
	 * Static, so all instances read and write the same value and a screen built later starts in
	 * the state the previous one left; the constructor protects it while filling the email fields.
	 */
	private static int    state = STATE_START;
	/**
	 * Re-entered email saved once the VERIFY checks pass, used by the constructor to refill
	 * email2; null until then.
	 */
	private static String savedEmail2 = null;

	/**
	 * Set once in the constructor; when false the purchase widgets are never created and stay
	 * null, so each setState method checks this flag before touching them.
	 */
	private boolean       canPurchase = true;

	Label lblStart                   = null;
	Label lblKnowPassword            = null;
	Label lblPurchaseOrGet           = null;
	Label lblPaypal                  = null;
	Label lblImmediateDelivery       = null;
	
	Label lblRegWarn = null;

	Label lblArrowStart   = null;
	Label lblArrowEmail   = null;
	Label lblArrowRegNo   = null;
	Label lblArrowRegYes  = null;
	Label lblArrowPasswordNo1  = null;
	Label lblArrowPasswordNo2  = null;
	Label lblArrowPasswordYes1 = null;
	Label lblArrowPasswordYes2 = null;
	Label lblArrowPurchase = null;
	Label lblArrowGet      = null;

	Button btnPasswordNo    = null;
	Button btnPasswordYes   = null;

	Composite compVerify        = null;
	Composite compRegisterApply = null;
	Composite compRegister      = null;
	Composite compApply         = null;
	Composite compReset         = null;
	Composite compReset2        = null;
	Composite compPurchase      = null;
	Composite compGet           = null;

	/**
	 * Layout data of the REGISTER and APPLY panels; setStateRegisterNo flips their exclude flags
	 * so a hidden panel also gives up its space in the row.
	 */
	RowData rd_compRegister    = null;
	RowData rd_compApply       = null;

	Button btnRegister    = null;
	Button btnApply       = null;
	Button btnReset       = null;
	Button btnPurchase    = null;
	Button btnGetLicense  = null;
	Button btnVerify      = null;

	private Text email;
	private Text email2;

	/**
	 * On and Off variant of each arrow shape; the setState methods draw the path taken with On
	 * images and reset the other arrows to Off.
	 */
	Image imgHeadHorzOn     = null;
	Image imgHeadHorzOff    = null;
	Image imgTailHorzOn     = null;
	Image imgTailHorzOff    = null;
	Image imgHeadVertOn     = null;
	Image imgHeadVertOff    = null;
	Image imgTailVertOn     = null;
	Image imgTailVertOff    = null;

	public LM_UserNavigationScreen(Composite parent, int style) {
		super(parent, style);
		GridLayout gl_this = new GridLayout(4, false);
		gl_this.horizontalSpacing = 0;
		gl_this.verticalSpacing = 0;
		setLayout(gl_this);

		ProductValues values = LMData.getProductValues();
		// A purchase step is offered only when product values exist and carry a non-empty purchase
		// URL; a null values object, a null URL or a URL of length 0 all give false.
		canPurchase = (values != null && values.getPurchaseURL() != null && values.getPurchaseURL().length() > 0);
		
		Composite compHeaderLeft = new Composite(this, SWT.NONE);
		GridLayout gl_compHeaderLeft = new GridLayout(2, false);
		gl_compHeaderLeft.verticalSpacing = 1;
		gl_compHeaderLeft.marginHeight = 1;
		compHeaderLeft.setLayout(gl_compHeaderLeft);
		GridData gd_compHeaderLeft = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		compHeaderLeft.setLayoutData(gd_compHeaderLeft);

		Label lblLyrasLogo = new Label(compHeaderLeft, SWT.NONE);
		GridData gd_lblLyrasLogo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2);
		lblLyrasLogo.setLayoutData(gd_lblLyrasLogo);
		lblLyrasLogo.setSize(64, 64);
		lblLyrasLogo.setImage(SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/LM_TransLogo.png"));

		Label lblTitle = new Label(compHeaderLeft, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 1));
		lblTitle.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		lblTitle.setText("Nitro-LM License Process");

		Label lblMessage = new Label(compHeaderLeft, SWT.NONE);
		GridData gd_lbMessage = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1);
		gd_lbMessage.heightHint = 20;
		lblMessage.setLayoutData(gd_lbMessage);
		lblMessage.setText("Please answer the approperiate questions below to obtain a license.");

		// Captures the shared state before any field is filled, because setting the email texts
		// later fires modifyText, which can move the state to STATE_VERIFY or back to STATE_START.
		int state = LM_UserNavigationScreen.state;
		this.imgHeadHorzOn     = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Head_Green.png");
		this.imgHeadHorzOff    = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Head.png");
		this.imgTailHorzOn     = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Tail_Green.png");
		this.imgTailHorzOff    = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Tail.png");
		this.imgHeadVertOn     = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Vert_Head_Green.png");
		this.imgHeadVertOff    = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Vert_Head.png");
		this.imgTailVertOn     = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Vert_Tail_Green.png");
		this.imgTailVertOff    = SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/Arrow_Vert_Tail.png");

		
		// ROW 1
		new Label(this, SWT.NONE);
		// Each grid row must fill exactly four cells, so empty labels pad the rows; adding or
		// removing any widget below shifts every cell after it into another column.
		GridData gd_label_2_1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gd_label_2_1);

		new Label(this, SWT.NONE);

		// ROW 2
		this.lblStart = new Label(this, SWT.CENTER | SWT.WRAP);
		this.lblStart.setForeground(SWTResourceManager.getColor(6));
		this.lblStart.setFont(SWTResourceManager.getFont("Arial", 16, SWT.BOLD));
		GridData gd_lblStart = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblStart.setLayoutData(gd_lblStart);
		this.lblStart.setText("START!");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		// ROW 3
		new Label(this, SWT.NONE);
		this.lblArrowStart = new Label(this, SWT.NONE);
		GridData gd_lblArrowStart = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblArrowStart.setLayoutData(gd_lblArrowStart);
		// The start arrow is the only one drawn with its On image from the beginning, and no
		// setState method changes its image.
		this.lblArrowStart.setImage(this.imgHeadVertOn);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		// ROW 4
		Composite compEmail = new Composite(this, SWT.NONE);
		GridData gd_compEmail = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		compEmail.setLayoutData(gd_compEmail);
		GridLayout gl_compEmail = new GridLayout(2, false);
		compEmail.setLayout(gl_compEmail);

		Label lblEmail = new Label(compEmail, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmail.setText("Enter your eMail Address:");

		this.email = new Text(compEmail, SWT.BORDER);
		// Both fields report every edit to modifyText, which keeps the state and the field colours
		// in step with their content.
		this.email.addModifyListener(this);
		this.email.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		GridData ldtEmail = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		ldtEmail.widthHint = 275;
		this.email.setLayoutData(ldtEmail);
		// Caps each field at 100 characters, which validate and the server check then work with.
		this.email.setTextLimit(100);

		Label lblEmail2 = new Label(compEmail, SWT.NONE);
		lblEmail2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmail2.setText("Re-Enter eMail Address:");

		this.email2 = new Text(compEmail, SWT.BORDER);
		this.email2.addModifyListener(this);
		this.email2.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		GridData ldtEmail2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		ldtEmail2.widthHint = 275;
		this.email2.setLayoutData(ldtEmail2);
		this.email2.setTextLimit(100);

		// ROW 5
		new Label(this, SWT.NONE);
		this.lblArrowEmail = new Label(this, SWT.NONE);
		GridData gd_lblArrowEmail = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblArrowEmail.setLayoutData(gd_lblArrowEmail);
		this.lblArrowEmail.setImage(this.imgHeadVertOff);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		// ROW 6
		this.compVerify = new Composite(this, SWT.NONE);
		GridData gd_compVerify = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.compVerify.setLayoutData(gd_compVerify);
		GridLayout gl_compVerify = new GridLayout(1, false);
		compVerify.setLayout(gl_compVerify);

		this.btnVerify = new Button(compVerify, SWT.FLAT);
		this.btnVerify.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The checks run in order and each failure stops the handler: both fields filled,
				// trimmed values equal, then the format of the first field; only after all pass
				// are the emails remembered and the server asked.
				if (!checkRequiredFields()) {
					LMUiUtils.error("Not all required fields have been filled in.");
					return;
				}
				String email = LM_UserNavigationScreen.this.email.getText().trim();
				String email2 = LM_UserNavigationScreen.this.email2.getText().trim();
				if (!email.equals(email2)) {
					LMUiUtils.error("Email fields do not match");
					return;
				}

				if (!validate()) return;

				savePrefs();

				// Kept static so a screen built later can refill the re-entry field with this
				// value.
				savedEmail2 = email2;

				ProductValues values = LMData.getProductValues();
				String email_addr = LM_UserNavigationScreen.this.email.getText().trim();

				// Runner makes the checkUser call and stores its code in op_return, which is read
				// as soon as makeProgressDisplay returns.
				Runner runner = new Runner(email_addr, values.getSource(), values.getFullVersion());
				NitroUiUtilities.makeProgressDisplay(runner, true, getShell());
				int op_return = runner.op_return;

				// The result code chooses the next step: 0 moves to the password question, 15 to
				// the REGISTER prompt, 3 to the APPLY prompt, 26 reports no connection and leaves
				// the state unchanged, and any other code is shown as an info message or an error
				// depending on NLMErrors.
				if (op_return == 0) {
					LM_UserNavigationScreen.state = STATE_REGISTER_YES;
					showState();
				} else if (op_return == 26) {
					LMUiUtils.handleNoConnect();
				} else if (op_return == 15) {
					LM_UserNavigationScreen.state = STATE_REGISTER_NO;
					showState();
				} else if (op_return == 3) {
					LM_UserNavigationScreen.state = STATE_REGISTER_APPLY;
					showState();
				} else {
					if (NLMErrors.isInfoMessage(op_return)) {
						LMUiUtils.message(NLMErrors.responseToString(op_return));
					} else {
						LMUiUtils.error(NLMErrors.responseToString(op_return));
					}
				}
			}
		});//-- btnVerify.addSelectionListener()
		
		GridData gd_btnVerify = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.btnVerify.setLayoutData(gd_btnVerify);
		this.btnVerify.setText("VERIFY");
		this.btnVerify.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));

		Label lblEmailVerification = new Label(this.compVerify, SWT.NONE);
		lblEmailVerification.setAlignment(SWT.CENTER);
		GridData gd_lblEmailVerification = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		lblEmailVerification.setLayoutData(gd_lblEmailVerification);
		lblEmailVerification.setText("Your Existence \r\nin our System");

		// Spans the last two columns and lines up, in one row, the horizontal arrow panel, the
		// REGISTER panel, the APPLY panel and the warning label.
		this.compRegisterApply = new Composite(this, SWT.NONE);
		GridData gd_compRegisterApply = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		this.compRegisterApply.setLayoutData(gd_compRegisterApply);
		RowLayout rl_compRegisterApply = new RowLayout(SWT.HORIZONTAL);
		rl_compRegisterApply.spacing = 0;
		rl_compRegisterApply.center = true;
		compRegisterApply.setLayout(rl_compRegisterApply);

		// Holds the horizontal arrow that turns On when the flow branches to REGISTER or APPLY.
		Composite compRegNo = new Composite(compRegisterApply, SWT.NONE);
		GridLayout gl_compRegNo = new GridLayout(1, false);
		compRegNo.setLayout(gl_compRegNo);

		this.lblArrowRegNo = new Label(compRegNo, SWT.NONE);
		lblArrowRegNo.setSize(35, 20);
		this.lblArrowRegNo.setImage(this.imgHeadHorzOff);
		Label label_4 = new Label(compRegNo, SWT.NONE);
		label_4.setBounds(0, 0, 70, 20);
		Label label_5 = new Label(compRegNo, SWT.NONE);
		label_5.setBounds(0, 0, 70, 20);

		this.compRegister = new Composite(this.compRegisterApply, SWT.NONE);
		this.rd_compRegister = new RowData(SWT.DEFAULT, SWT.DEFAULT);
		// Both panels start included in the row; only setStateRegisterNo changes these flags.
		this.rd_compRegister.exclude = false;
		this.compRegister.setLayoutData(this.rd_compRegister);
		GridLayout gl_compRegister = new GridLayout(1, false);
		this.compRegister.setLayout(gl_compRegister);

		this.btnRegister = new Button(this.compRegister, SWT.FLAT);
		GridData gd_btnRegister = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.btnRegister.setLayoutData(gd_btnRegister);
		this.btnRegister.setText("REGISTER");
		this.btnRegister.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));

		Label lblRegistration = new Label(this.compRegister, SWT.NONE);
		lblRegistration.setAlignment(SWT.CENTER);
		GridData gd_lblRegistration = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		lblRegistration.setLayoutData(gd_lblRegistration);
		lblRegistration.setText("Yourself as a\r\nNew User");

		this.compApply = new Composite(this.compRegisterApply, SWT.NONE);
		this.rd_compApply = new RowData(SWT.DEFAULT, SWT.DEFAULT);
		this.rd_compApply.exclude = false;
		this.compApply.setLayoutData(this.rd_compApply);
		GridLayout gl_compApply = new GridLayout(1, false);
		this.compApply.setLayout(gl_compApply);

		this.btnApply = new Button(this.compApply, SWT.FLAT);
		GridData gd_btnApply = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.btnApply.setLayoutData(gd_btnApply);
		this.btnApply.setText("APPLY");
		this.btnApply.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));

		Label lblApply = new Label(this.compApply, SWT.NONE);
		lblApply.setAlignment(SWT.CENTER);
		GridData gd_lblApply = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		lblApply.setLayoutData(gd_lblApply);
		lblApply.setText("A Confirmation \r\nCode!");

		this.lblRegWarn = new Label(this.compRegisterApply, SWT.CENTER | SWT.WRAP);
		this.lblRegWarn.setLayoutData(new RowData(150, SWT.DEFAULT));
		this.lblRegWarn.setForeground(SWTResourceManager.getColor(3));
		this.lblRegWarn.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
		// Starts with the same text as REG_WARN_1; it stays hidden until a register state shows it
		// and sets the proper text.
		this.lblRegWarn.setText("You have not registered; you must register to continue");

		new Label(this, SWT.NONE);
		this.lblArrowRegYes = new Label(this, SWT.NONE);
		GridData gd_lblArrowRegYes = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblArrowRegYes.setLayoutData(gd_lblArrowRegYes);
		this.lblArrowRegYes.setImage(this.imgHeadVertOff);

		this.compReset = new Composite(this, SWT.NONE);
		// Spans two columns and three rows so the No branch and RESET panel sit beside the
		// password question and the Yes arrow below it.
		GridData gd_compReset = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 3);
		this.compReset.setLayoutData(gd_compReset);
		RowLayout rl_compReset = new RowLayout(SWT.HORIZONTAL);
		rl_compReset.center = true;
		rl_compReset.spacing = 0;
		compReset.setLayout(rl_compReset);

		// CLIENT HAS FORGOTTEN
		this.lblArrowPasswordNo1 = new Label(this.compReset, SWT.NONE);
		this.lblArrowPasswordNo1.setImage(this.imgTailHorzOff);

		this.btnPasswordNo = new Button(this.compReset, SWT.FLAT);
		// Answering No moves to STATE_PASSWORD_NO, which reveals the RESET panel and turns the two
		// No arrows On.
		this.btnPasswordNo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LM_UserNavigationScreen.state = STATE_PASSWORD_NO;
				showState();
			}
		});

		this.btnPasswordNo.setText("No");

		this.lblArrowPasswordNo2 = new Label(this.compReset, SWT.NONE);
		this.lblArrowPasswordNo2.setImage(this.imgHeadHorzOff);

		// Holds the RESET button and its caption; only STATE_PASSWORD_NO makes it visible.
		this.compReset2 = new Composite(this.compReset, SWT.NONE);
		GridLayout gl_compReset2 = new GridLayout(1, false);
		compReset2.setLayout(gl_compReset2);

		new Label(compReset2, SWT.NONE);
		
				this.btnReset = new Button(this.compReset2, SWT.FLAT);
				GridData gd_btnReset = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
				this.btnReset.setLayoutData(gd_btnReset);
				this.btnReset.setText("RESET");
				this.btnReset.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		
				Label lblResetPass = new Label(this.compReset2, SWT.NONE);
				GridData gd_lblResetPass = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
				lblResetPass.setLayoutData(gd_lblResetPass);
				lblResetPass.setText("Your Password!");
		new Label(this, SWT.NONE);
		this.lblKnowPassword = new Label(this, SWT.CENTER | SWT.WRAP);
		GridData gd_lblKnowPass = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblKnowPassword.setLayoutData(gd_lblKnowPass);
		this.lblKnowPassword.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
		this.lblKnowPassword.setText("Do you know\nyour Password?");
		new Label(this, SWT.NONE);

		// CLIENT REMEMBERS PASSWORD
		this.lblArrowPasswordYes1 = new Label(this, SWT.NONE);
		GridData gd_lblArrowPasswordYes1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblArrowPasswordYes1.setLayoutData(gd_lblArrowPasswordYes1);
		this.lblArrowPasswordYes1.setImage(this.imgTailVertOff);
		new Label(this, SWT.NONE);

		this.btnPasswordYes = new Button(this, SWT.FLAT);
		// Answering Yes moves to STATE_PASSWORD_YES, which reveals GET and, when purchase is
		// offered, the purchase widgets.
		this.btnPasswordYes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LM_UserNavigationScreen.state = STATE_PASSWORD_YES;
				showState();
			}
		});
		GridData gd_btnPasswordYes = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.btnPasswordYes.setLayoutData(gd_btnPasswordYes);
		this.btnPasswordYes.setText("Yes");
		new Label(this, SWT.NONE);
		// The image spans five rows of column four down to the first GET row; without a purchase
		// URL one empty label takes only this row's cell, since the later rows pad column four
		// themselves.
		if (this.canPurchase) {
			this.lblPaypal = new Label(this, SWT.NONE);
			this.lblPaypal.setImage(SWTResourceManager.getImage(LM_UserNavigationScreen.class, "/images/PalPal_Solution_Graphic.gif"));
			GridData gd_PaypalImg = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 5);
			this.lblPaypal.setLayoutData(gd_PaypalImg);
		} else {
			new Label(this, SWT.NONE);
		}
		new Label(this, SWT.NONE);
		this.lblArrowPasswordYes2 = new Label(this, SWT.NONE);
		GridData gd_lblArrowPasswordYes2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.lblArrowPasswordYes2.setLayoutData(gd_lblArrowPasswordYes2);
		this.lblArrowPasswordYes2.setImage(this.imgHeadVertOff);
		// compPurchase spans three rows of column three; without a purchase URL the two empty
		// labels fill columns three and four of this row instead.
		if (this.canPurchase) {
			this.compPurchase = new Composite(this, SWT.NONE);
			GridData gd_compPurchase = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 3);
			this.compPurchase.setLayoutData(gd_compPurchase);
			RowLayout rl_compPurchase = new RowLayout(SWT.HORIZONTAL);
			rl_compPurchase.spacing = 0;
			rl_compPurchase.center = true;
			this.compPurchase.setLayout(rl_compPurchase);

			this.lblArrowPurchase = new Label(this.compPurchase, SWT.NONE);
			this.lblArrowPurchase.setImage(this.imgHeadHorzOff);

			Composite compPurchaseInner = new Composite(this.compPurchase, SWT.NONE);
			GridLayout gl_compPurchaseInner = new GridLayout(1, false);
			compPurchaseInner.setLayout(gl_compPurchaseInner);

			new Label(compPurchaseInner, SWT.NONE);

			this.btnPurchase = new Button(compPurchaseInner, SWT.FLAT);
			GridData gd_btnPurchase = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			this.btnPurchase.setLayoutData(gd_btnPurchase);
			this.btnPurchase.setText("PURCHASE");
			this.btnPurchase.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));

			Label lblPurchase = new Label(compPurchaseInner, SWT.NONE);
			GridData gd_lblPurchase = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			lblPurchase.setLayoutData(gd_lblPurchase);
			lblPurchase.setText("a License!");

			Label label_13 = new Label(this.compPurchase, SWT.NONE);
			label_13.setLayoutData(new RowData(2, SWT.DEFAULT));
		} else {
			new Label(this, SWT.NONE);
			new Label(this, SWT.NONE);
		}
		// The purchase question row and the GET arrow row exist only when purchase is offered;
		// without them GET follows the Yes arrow row directly.
		if (this.canPurchase) {
			new Label(this, SWT.NONE);
			this.lblPurchaseOrGet = new Label(this, SWT.CENTER | SWT.WRAP);
			this.lblPurchaseOrGet.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
			GridData gd_lblLicenseChoice = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			this.lblPurchaseOrGet.setLayoutData(gd_lblLicenseChoice);
			this.lblPurchaseOrGet.setText("Purchase or Get\na License?");
			new Label(this, SWT.NONE);
			this.lblArrowGet = new Label(this, SWT.NONE);
			GridData gd_lblArrowGet = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			this.lblArrowGet.setLayoutData(gd_lblArrowGet);
			this.lblArrowGet.setImage(this.imgHeadVertOff);
		}
		new Label(this, SWT.NONE);
		this.compGet = new Composite(this, SWT.NONE);
		GridData gd_compGet = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 2);
		this.compGet.setLayoutData(gd_compGet);
		GridLayout gl_compGet = new GridLayout(1, false);
		compGet.setLayout(gl_compGet);

		this.btnGetLicense = new Button(this.compGet, SWT.FLAT);
		GridData gd_btnGetLicense = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		this.btnGetLicense.setLayoutData(gd_btnGetLicense);
		this.btnGetLicense.setText("GET");
		this.btnGetLicense.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));

		Label lblObtainLicense = new Label(this.compGet, SWT.NONE);
		GridData gd_lblObtainLicense = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		lblObtainLicense.setLayoutData(gd_lblObtainLicense);
		lblObtainLicense.setText("a License!");
		new Label(this, SWT.NONE);

		// Fills column four of the GET row, which the purchase image occupies when it exists.
		if (!this.canPurchase) {
			new Label(this, SWT.NONE);
		}
		// These two labels fill columns one and three beside the second row of compGet, leaving
		// column four for the delivery note under the image.
		if (this.canPurchase) {
			new Label(this, SWT.NONE);
			new Label(this, SWT.NONE);

			this.lblImmediateDelivery = new Label(this, SWT.WRAP);
			this.lblImmediateDelivery.setAlignment(SWT.CENTER);
			GridData gd_ImmediateDelivery = new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1);
			gd_ImmediateDelivery.widthHint = 200;
			gd_ImmediateDelivery.verticalIndent = 5;
			this.lblImmediateDelivery.setLayoutData(gd_ImmediateDelivery);
			this.lblImmediateDelivery.setText("NOTE: ALL On-Line Purchases are Delivered Immediately! :)");
		}

		// The fields are filled only after all widgets exist, because setText fires modifyText,
		// which calls showState and touches those widgets.
		if (LMData.getLastEmail() != null) {
			this.email.setText(LMData.getLastEmail());
		}
		if (savedEmail2 != null) {
			this.email2.setText(savedEmail2);
		}

		//-- Restore the state saved before the email fields were filled in
		LM_UserNavigationScreen.state = state;

		// Makes VERIFY the shell's default button, so pressing Enter selects it.
		getShell().setDefaultButton(this.btnVerify);

		//-- Init screen
		showState();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Dispatches on the static state to one setState method; any value outside the seven constants
	 * falls back to the start layout with VERIFY disabled.
	 */
	private void showState() {
		switch (state) {
		case STATE_START:
			setStateStart(false);
			break;
		case STATE_REGISTER_YES:
			setStateRegisterYes();
			break;
		case STATE_REGISTER_NO:
			setStateRegisterNo(false);
			break;
		case STATE_PASSWORD_YES:
			setStatePasswordYes();
			break;
		case STATE_PASSWORD_NO:
			setStatePasswordNo();
			break;
		case STATE_REGISTER_APPLY:
			setStateRegisterNo(true);
			break;
		case STATE_VERIFY:
			setStateStart(true);
			break;
		default:
			setStateStart(false);
			break;
		}
	}

	/**
	 * Shows only the email path and the VERIFY panel; with enableVerify true, as for STATE_VERIFY,
	 * the button is enabled and the email arrow turns On, otherwise both stay off. All later
	 * branches are hidden and their arrows reset to Off.
	 */
	private void setStateStart(boolean enableVerify) {
		this.compRegisterApply.setVisible(true);
		this.lblArrowStart.setVisible(true);
		this.lblArrowEmail.setVisible(true);
		this.compVerify.setVisible(true);
		this.btnVerify.setEnabled(enableVerify);

		this.lblArrowRegYes.setVisible(false);
		this.lblArrowRegNo.setVisible(false);
		this.compRegister.setVisible(false);
		this.lblRegWarn.setVisible(false);
		this.compApply.setVisible(false);
		this.lblKnowPassword.setVisible(false);
		this.compReset.setVisible(false);
		this.compReset2.setVisible(false);
		this.lblArrowPasswordYes1.setVisible(false);
		this.btnPasswordYes.setVisible(false);
		this.lblArrowPasswordYes2.setVisible(false);
		this.compGet.setVisible(false);
		// The purchase widgets exist only when canPurchase is true, so each setState method guards
		// them the same way.
		if (this.canPurchase) {
			this.lblPurchaseOrGet.setVisible(false);
			this.compPurchase.setVisible(false);
			this.lblArrowGet.setVisible(false);
			this.lblPaypal.setVisible(false);
			this.lblImmediateDelivery.setVisible(false);
		}

		this.lblArrowEmail.setImage(enableVerify ? this.imgHeadVertOn : this.imgHeadVertOff);
		this.lblArrowRegNo.setImage(this.imgHeadHorzOff);
		this.lblArrowRegYes.setImage(this.imgHeadVertOff);
		this.lblArrowPasswordNo1.setImage(this.imgTailHorzOff);
		this.lblArrowPasswordNo2.setImage(this.imgHeadHorzOff);
		this.lblArrowPasswordYes1.setImage(this.imgTailVertOff);
		this.lblArrowPasswordYes2.setImage(this.imgHeadVertOff);
		if (this.canPurchase) {
			this.lblArrowPurchase.setImage(this.imgHeadHorzOff);
			this.lblArrowGet.setImage(this.imgHeadVertOff);
		}
	}

	/**
	 * Used with registered true for STATE_REGISTER_APPLY, which shows APPLY with REG_WARN_2, and
	 * with false for STATE_REGISTER_NO, which shows REGISTER with REG_WARN_1; the horizontal
	 * branch arrow is On in both cases.
	 */
	private void setStateRegisterNo(boolean registered) {
		this.compRegisterApply.setVisible(true);
		this.lblArrowStart.setVisible(true);
		this.lblArrowRegNo.setVisible(true);

		if (registered) {
			this.compRegister.setVisible(false);
			this.compApply.setVisible(true);
			this.lblRegWarn.setVisible(true);
			this.lblRegWarn.setText(REG_WARN_2);
			// Excluding the hidden panel and packing compRegisterApply makes the visible panel sit
			// right after the arrow instead of leaving an empty slot where the hidden one was.
			this.rd_compRegister.exclude = true;
			this.rd_compApply.exclude = false;
			compRegisterApply.pack();
		} else {
			this.compRegister.setVisible(true);
			this.compApply.setVisible(false);
			this.lblRegWarn.setVisible(true);
			this.lblRegWarn.setText(REG_WARN_1);
			this.rd_compRegister.exclude = false;
			this.rd_compApply.exclude = true;
			compRegisterApply.pack();
		}
		this.lblArrowRegYes.setVisible(false);
		this.lblKnowPassword.setVisible(false);
		this.compReset.setVisible(false);
		this.compReset2.setVisible(false);
		this.lblArrowPasswordYes1.setVisible(false);
		this.btnPasswordYes.setVisible(false);
		this.lblArrowPasswordYes2.setVisible(false);
		this.compGet.setVisible(false);
		if (this.canPurchase) {
			this.lblPurchaseOrGet.setVisible(false);
			this.compPurchase.setVisible(false);
			this.lblArrowGet.setVisible(false);
			this.lblPaypal.setVisible(false);
			this.lblImmediateDelivery.setVisible(false);
		}

		this.lblArrowRegNo.setImage(this.imgHeadHorzOn);
		this.lblArrowRegYes.setImage(this.imgHeadVertOff);
		this.lblArrowPasswordNo1.setImage(this.imgTailHorzOff);
		this.lblArrowPasswordNo2.setImage(this.imgHeadHorzOff);
		this.lblArrowPasswordYes1.setImage(this.imgTailVertOff);
		this.lblArrowPasswordYes2.setImage(this.imgHeadVertOff);
		if (this.canPurchase) {
			this.lblArrowPurchase.setImage(this.imgHeadHorzOff);
			this.lblArrowGet.setImage(this.imgHeadVertOff);
		}
	}

	/**
	 * Known user: shows the downward arrow in its On image and the password question with both
	 * answers, while RESET, the register panels and the get and purchase steps stay hidden.
	 */
	private void setStateRegisterYes() {
		this.compRegisterApply.setVisible(true);
		this.lblArrowStart.setVisible(true);
		this.lblArrowRegYes.setVisible(true);
		this.lblKnowPassword.setVisible(true);
		this.compReset.setVisible(true);
		this.lblArrowPasswordYes1.setVisible(true);
		this.btnPasswordYes.setVisible(true);
		this.lblArrowPasswordYes2.setVisible(true);

		this.lblArrowRegNo.setVisible(false);
		this.compRegister.setVisible(false);
		this.lblRegWarn.setVisible(false);
		this.compApply.setVisible(false);
		this.compReset2.setVisible(false);
		this.compGet.setVisible(false);
		if (this.canPurchase) {
			this.lblPurchaseOrGet.setVisible(false);
			this.compPurchase.setVisible(false);
			this.lblArrowGet.setVisible(false);
			this.lblPaypal.setVisible(false);
			this.lblImmediateDelivery.setVisible(false);
		}

		this.lblArrowRegNo.setImage(this.imgHeadHorzOff);
		this.lblArrowRegYes.setImage(this.imgHeadVertOn);
		this.lblArrowPasswordNo1.setImage(this.imgTailHorzOff);
		this.lblArrowPasswordNo2.setImage(this.imgHeadHorzOff);
		this.lblArrowPasswordYes1.setImage(this.imgTailVertOff);
		this.lblArrowPasswordYes2.setImage(this.imgHeadVertOff);
		if (this.canPurchase) {
			this.lblArrowPurchase.setImage(this.imgHeadHorzOff);
			this.lblArrowGet.setImage(this.imgHeadVertOff);
		}
	}

	/**
	 * Like setStateRegisterYes, but also shows the RESET panel and turns both No arrows On,
	 * leaving the Yes arrows Off.
	 */
	private void setStatePasswordNo() {
		compRegisterApply.setVisible(true);
		this.lblArrowStart.setVisible(true);
		this.lblArrowRegYes.setVisible(true);
		this.lblKnowPassword.setVisible(true);
		this.compReset.setVisible(true);
		this.compReset2.setVisible(true);
		this.lblArrowPasswordYes1.setVisible(true);
		this.btnPasswordYes.setVisible(true);
		this.lblArrowPasswordYes2.setVisible(true);

		this.lblArrowRegNo.setVisible(false);
		this.compRegister.setVisible(false);
		this.lblRegWarn.setVisible(false);
		this.compApply.setVisible(false);
		this.compGet.setVisible(false);
		if (this.canPurchase) {
			this.lblPurchaseOrGet.setVisible(false);
			this.compPurchase.setVisible(false);
			this.lblArrowGet.setVisible(false);
			this.lblPaypal.setVisible(false);
			this.lblImmediateDelivery.setVisible(false);
		}

		this.lblArrowRegNo.setImage(this.imgHeadHorzOff);
		this.lblArrowRegYes.setImage(this.imgHeadVertOn);
		this.lblArrowPasswordNo1.setImage(this.imgTailHorzOn);
		this.lblArrowPasswordNo2.setImage(this.imgHeadHorzOn);
		this.lblArrowPasswordYes1.setImage(this.imgTailVertOff);
		this.lblArrowPasswordYes2.setImage(this.imgHeadVertOff);
		if (this.canPurchase) {
			this.lblArrowPurchase.setImage(this.imgHeadHorzOff);
			this.lblArrowGet.setImage(this.imgHeadVertOff);
		}
	}

	/**
	 * Shows GET and, when purchase is offered, the purchase question, panel, image and note; both
	 * Yes arrows turn On while the purchase and GET arrows stay Off.
	 */
	private void setStatePasswordYes() {
		compRegisterApply.setVisible(true);
		this.lblArrowStart.setVisible(true);
		this.lblArrowRegYes.setVisible(true);
		this.lblKnowPassword.setVisible(true);
		this.compReset.setVisible(true);
		this.lblArrowPasswordYes1.setVisible(true);
		this.btnPasswordYes.setVisible(true);
		this.lblArrowPasswordYes2.setVisible(true);
		this.compGet.setVisible(true);
		if (this.canPurchase) {
			this.lblPurchaseOrGet.setVisible(true);
			this.compPurchase.setVisible(true);
			this.lblArrowGet.setVisible(true);
			this.lblPaypal.setVisible(true);
			this.lblImmediateDelivery.setVisible(true);
		}

		this.lblArrowRegNo.setVisible(false);
		this.compRegister.setVisible(false);
		this.lblRegWarn.setVisible(false);
		this.compApply.setVisible(false);
		this.compReset2.setVisible(false);

		this.lblArrowRegNo.setImage(this.imgHeadHorzOff);
		this.lblArrowRegYes.setImage(this.imgHeadVertOn);
		this.lblArrowPasswordNo1.setImage(this.imgTailHorzOff);
		this.lblArrowPasswordNo2.setImage(this.imgHeadHorzOff);
		this.lblArrowPasswordYes1.setImage(this.imgTailVertOn);
		this.lblArrowPasswordYes2.setImage(this.imgHeadVertOn);
		if (this.canPurchase) {
			this.lblArrowPurchase.setImage(this.imgHeadHorzOff);
			this.lblArrowGet.setImage(this.imgHeadVertOff);
		}
	}

	/**
	 * Stores the trimmed first email through LMData, which the constructor reads back to prefill
	 * the field the next time the screen is built.
	 */
	protected void savePrefs() {
		if (this.email != null) {
			LMData.setLastEmail(this.email.getText().trim());
		}
	}

	public void modifyText(ModifyEvent e) {
		if (checkRequiredFields()) {
			if (state == STATE_START) {
				state = STATE_VERIFY;
				showState();
			}
		} else {
			if (state != STATE_START) {
				state = STATE_START;
				showState();
			}
		}
		if (!this.email.getText().trim().equals(this.email2.getText().trim())) {
			// Mismatched fields are both shown with a red background and white text until they
			// match again.
			this.email.setBackground(SWTResourceManager.getColor(255, 0, 0));
			this.email.setForeground(SWTResourceManager.getColor(255, 255, 255));
			this.email2.setBackground(SWTResourceManager.getColor(255, 0, 0));
			this.email2.setForeground(SWTResourceManager.getColor(255, 255, 255));

			if (state != STATE_START) {
				state = STATE_START;
				showState();
			}
		} else {
			this.email.setBackground(SWTResourceManager.getColor(255, 250, 205));
			this.email.setForeground(SWTResourceManager.getColor(0, 0, 0));
			this.email2.setBackground(SWTResourceManager.getColor(255, 250, 205));
			this.email2.setForeground(SWTResourceManager.getColor(0, 0, 0));
		}
	}

	/**
	 * Requires only that both fields have a value according to LMUiUtils.hasValue; equality is
	 * checked separately by modifyText and the VERIFY handler.
	 */
	protected boolean checkRequiredFields() {
		if (!LMUiUtils.hasValue(this.email)) return false;
		if (!LMUiUtils.hasValue(this.email2)) return false;

		return true;
	}

	/**
	 * Checks the format of the first field only, which is enough because the VERIFY handler has
	 * already required the trimmed second field to equal it; on failure focus moves to that field
	 * before the error is shown.
	 */
	protected boolean validate() {
		if (!LMUiUtils.validateEmail(this.email.getText())) {
			this.email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		return true;
	}

	public String getEmail() {
		if (this.email == null) return null;
		String s = this.email.getText();
		if (s == null) return null;
		s = s.trim();
		return "".equals(s) ? null : s;
	}

	/**
	 * Carries the email, source and version into run() and carries the server's result code back
	 * in op_return for the VERIFY handler to read.
	 */
	private class Runner implements ProgressRunnable {
		IProgressDisplay dlg;
		String email;
		String source;
		String version;
		int op_return;

		public Runner(String email, String source, String version) {
			this.email   = email;
			this.source  = source;
			this.version = version;
		}

		/**
		 * run() dereferences dlg, so the dialog must be supplied here before run is called.
		 */
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		public void run() {
			try {
				this.dlg.setMessage("Verifying user...");

				// The code returned here is both recorded as a connection success or failure and
				// passed to closeMe.
				op_return = LicenseClientProvider.getLM().checkUser(this.email, this.source, this.version, true, null);
				// 26: no connection to the license server
				if (op_return == 26) {
					LicenseClientProvider.setConnectFail();
				} else {
					// Any other code, error or not, counts as having reached the server.
					LicenseClientProvider.setConnectSucceed();
				}

				// Hands the same result code to the progress display as it closes.
				this.dlg.closeMe(op_return);
			} catch (Throwable e) {
				// Any failure in this block, including one from the dialog or the license client,
				// is reported here instead of propagating to the caller.
				NitroUiUtilities.errorStatic("Registration error", e);
			}
		}
	}
}
