/*
 * Builds a technical support request form and sends it to the license server. The email row exists
 * only when LMData has no remembered address. A null user_email then decides the focus, the
 * required-field and format checks, and which address is sent. Submit validates, then sendRequest
 * appends the product title and runs a Runner under a progress display. It reports the Runner's
 * result code, and the wrapper dialog, if one was set, is closed.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.FlowLayout;

public class LM_SupportRequest extends Composite implements DialogContents
{
	/**
	 * Set through setWrapper; both buttons close it only when present.
	 */
	private WrapperDialog wrapper;
	
	private Text user_email;

	private Text text;
	Button btnSubmitRequest;
	Button btnCancel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_SupportRequest(Composite parent, int style) 
	{
		super(parent, style);
		
		setLayout(new GridLayout(2, false));
		
		Label label = new Label(this, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(LM_SupportRequest.class, "/images/request_support.png"));
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel.setText("Support Request");
		
		Label label_2 = new Label(this, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_2.setText("Please enter your request details below and Press \"Submit Request\"");

		// With no remembered address an email row is added; otherwise user_email stays null and
		// the stored address is sent.
		if (LMData.getLastEmail()==null)
		{
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

			Label lblNewLabel_1 = new Label(composite, SWT.NONE);
			lblNewLabel_1.setText("&eMail:");
			
			user_email = new Text(composite, SWT.BORDER);
			user_email.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}

		text = new Text(this, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		text.setToolTipText("Enter the details of your request here.");
		GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd_text.widthHint = 400;
		gd_text.heightHint = 200;
		text.setLayoutData(gd_text);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		btnSubmitRequest = new Button(composite, SWT.NONE);
		btnSubmitRequest.setText("&Submit Request");
		btnSubmitRequest.addSelectionListener(new SelectionAdapter() 
		{	
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// An invalid email stops here and leaves the dialog open; once sent, the dialog
				// closes whatever the result, since sendRequest has already shown it.
				if (!validate()) return;
				sendRequest();
				if ( wrapper != null )
					wrapper.closeMe( null );
			}
		});
		
		btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				if ( wrapper != null )
					wrapper.closeMe( null );
			}
		});
		// Enter in any field triggers Submit, which still validates first.
		getShell().setDefaultButton(btnSubmitRequest);
		
		if (LMData.getLastEmail()==null)
			user_email.setFocus();
		else
			text.setFocus();
	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public String getTitle() 
	{
		return "Technical Support Request";
	}

	private void sendRequest()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.getText());
		// A typed address is trimmed; the remembered one is sent unchanged.
		String email = (user_email != null) ? user_email.getText().trim() : LMData.getLastEmail();
		ProductValues productValues = LMData.getProductValues();
		// The version line is added only when a product description exists, so the body "help"
		// becomes "help", a blank line, then "Product Version: " and the full title.
		if ( productValues.getProductDesc() != null )
		{
			buffer.append("\n\nProduct Version: ");
			buffer.append( productValues.getFullTitle() );
		}
		Runner runner = new Runner(email, buffer.toString(), productValues);
		NitroUiUtilities.makeProgressDisplay(runner, true, getShell());

		// Runner.run stores this code: 0 confirms sending, codes NLMErrors treats as info appear
		// as a plain message, and all others as an error.
		int op_return = runner.op_return;
		
		if ( op_return == 0 )
		{
			LMUiUtils.message("Your request has been sent.");
		}
		else if ( NLMErrors.isInfoMessage ( op_return ) )
		{
			LMUiUtils.message( NLMErrors.responseToString ( op_return ) );
		}
		else
		{
			LMUiUtils.error( NLMErrors.responseToString ( op_return ) );
		}
	}

	public void modifyText(ModifyEvent e) 
	{
		btnSubmitRequest.setEnabled( checkRequiredFields() );
	}

	// Enable submit only if all required fields have values
	protected boolean checkRequiredFields() 
	{
		// Email is required only when its field was created.
		if (user_email != null)
		{
			if (!LMUiUtils.hasValue(user_email))
				return false;
		}
		if (!LMUiUtils.hasValue(text))
			return false;
		return true;
	}

	protected boolean validate() 
	{
		// Only the email format is checked here; the request text is not.
		if (user_email != null)
		{
			if (!LMUiUtils.validateEmail(user_email.getText())) 
			{
				user_email.setFocus();
				LMUiUtils.error("Invalid email address");
				return false;
			}
		}
		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) 
	{
		this.wrapper = wrapper;
	}

	/**
	 * op_return carries the server's result back to sendRequest, and both the normal and the
	 * exception path end with closeMe(op_return), so the progress display closes either way.
	 */
	private class Runner implements ProgressRunnable
	{
		IProgressDisplay dlg;
		String email;
		String text;
		ProductValues vals;
		int op_return;
		
		public Runner(String email, String text, ProductValues vals)
		{
			this.email = email; this.text = text; this.vals = vals; 
		}
		
		/**
		 * run calls dlg without a null check, so this must be set before run.
		 */
		public void setDialog( IProgressDisplay dlg )
		{
			this.dlg = dlg;
		}

		public void run()
		{
			try
			{
				dlg.setMessage("Submitting request...");
				// Sends the version, product code, email, the category "technical" and the body;
				// the code returned also records whether the server was reachable.
				op_return = LicenseClientProvider.getLM().emailSupport(vals.getFullVersion(), vals.getProductCode(), email, "technical", text);
				// 26: could not connect to the license server
				if ( op_return == 26 )
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				dlg.closeMe( op_return );
			}
			catch (Throwable e)
			{
				NitroUiUtilities.errorStatic( "Technical Support error", e );
				// No result code came back, so report it as a failed connection
				if ( op_return == 0 )
					op_return = 26;
				dlg.closeMe( op_return );
			}
		}
	}
}
