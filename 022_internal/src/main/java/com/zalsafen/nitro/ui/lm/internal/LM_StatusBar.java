/*
 * Shows application status in a strip of SWT widgets: a read-only message box, an error counter
 * and a license expiration field share one row, with a thin progress bar spanning all three
 * columns beneath. handleStatus sorts each NitroStatusMessage by status code on the UI thread. A
 * code either resets the strip, moves the progress bar, or shows the text with a background colour
 * chosen by severity. setErrcnt keeps the counter's text and colours in step with errcnt, and
 * clearLog repeats the reset that status 4 performs.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.common.NitroProgressMessage;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.ui.common.NitroDisplayMessage;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.IStatusBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

public class LM_StatusBar extends Composite implements IStatusBar
{
	/**
	 * Colour fields left null reset the widget to its default colours when passed to
	 * setBackground, so info, warning and debug messages get no highlight.
	 */
	private Color errorColor = new Color ( getDisplay(), 255, 0, 0 ); 
	private Color warningColor = null; 
	private Color infoColor = null; 
	private Color startColor = new Color ( getDisplay(), 255, 165, 0 ); 
	private Color endColor = new Color ( getDisplay(), 144, 238, 144 ); 
	private Color debugColor = null; 
	private Color whitefg = new Color(getDisplay(), 255, 255, 255);
	
	private Text statusMessage; 
	private Text licenseExpirationDate;
	private ProgressBar progressBar;
	private int errcnt = 0;
	private String expDate = "";
	DateFormat dfmt = new SimpleDateFormat("MM/dd/yyyy");
	private Text errorCount;

	public LM_StatusBar(Composite parent, int style)
	{
		super(parent, style);
		setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false, 1, 1 ) );
		// The three columns hold the message, the error count and the expiration date; the
		// progress bar's horizontal span of 3 puts it on its own row.
		setLayout(new GridLayout(3,false));

		statusMessage = new Text(this,SWT.BORDER);
		statusMessage.setEditable(false);
		statusMessage.setToolTipText("Application Status");
		statusMessage.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false, 1, 1 ) );

		errorCount = new Text(this,SWT.BORDER);
		errorCount.setEditable(false);
		GridData errorCountData = new GridData ( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		errorCountData.widthHint = 75;
		errorCount.setLayoutData ( errorCountData );

		licenseExpirationDate = new Text(this,SWT.CENTER | SWT.BORDER);
		licenseExpirationDate.setEditable(false);
		licenseExpirationDate.setText("XX/XX/XXXX");
		licenseExpirationDate.setToolTipText("License Expiration Date");
		GridData expireData = new GridData ( SWT.CENTER, SWT.CENTER, false, false, 1, 1 );
		expireData.widthHint = 100;
		licenseExpirationDate.setLayoutData ( expireData );
		
		progressBar = new ProgressBar(this,SWT.SMOOTH);
		GridData progressData = new GridData ( SWT.FILL, SWT.CENTER, true, false, 3, 1 );
		progressData.heightHint = 5;
		progressBar.setLayoutData ( progressData );
	}
	
	/**
	 * The empty override lets this class extend Composite, which SWT otherwise refuses outside its
	 * own packages.
	 */
	@Override
	protected void checkSubclass() 
	{
	}

	public void setExpireDate(String expDate)
	{
		this.expDate = expDate;
    	// A null date is stored as an empty string because Text.setText rejects null.
    	if (expDate==null) this.expDate = "";

    	// set the text on the main UI thread
    	getDisplay().syncExec(new Runnable()
    	{
    		@Override
			public void run()
    		{
    	    	licenseExpirationDate.setText(LM_StatusBar.this.expDate);
    		}
    	});
	}

	public void setExpireDate(Date date)
	{
		if (date==null) setExpireDate((String)null);
		else setExpireDate(dfmt.format(date));
	}
	
	public void setMessage(String message)
	{
    	// Unlike the other setters this touches the widget directly, so it must be called on the
    	// UI thread.
    	if (message==null) message = "";
    	statusMessage.setText(message);
	}

	public int getErrcnt() 
	{
		return errcnt;
	}

	public void setErrcnt(int errcnt) 
	{
		this.errcnt = errcnt;
		// Zero blanks the counter and restores default colours; otherwise 1 shows "1 error" and 3
		// shows "3 errors", in white on red.
		if ( errcnt == 0 )
		{
			errorCount.setText("");
			errorCount.setForeground(null);
			errorCount.setBackground(null);
		}
		else
		{
			errorCount.setText(errcnt + " error" + (errcnt > 1 ? "s" : ""));
			errorCount.setForeground(whitefg);
			errorCount.setBackground(errorColor);
		}
	}

	public void handleStatus(final NitroStatusMessage msg) 
	{
		getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
			        // Status 0 and 7 change nothing on the bar.
			        if (msg.getStatus() == 0 ||
			        		msg.getStatus() == 7) {
			        	return;
			        }
			        else
					if ( msg.getStatus() == 4 )
					{
						statusMessage.setText("");
						statusMessage.setBackground(null);
						setErrcnt ( 0 );
						if ( msg instanceof NitroProgressMessage )
						{
							progressBar.setSelection(0);
						}
					}
					else if ( msg.getStatus() == 5 )
					{
						if ( msg instanceof NitroProgressMessage )
						{
							// Status 5 sets the bar's maximum rather than its position, so 5 with
							// 200 followed by 6 with 50 shows a quarter-filled bar.
							progressBar.setMaximum(((NitroProgressMessage) msg).getProgress());
						}
					}
					else if ( msg.getStatus() == 6 )
					{
						if ( msg instanceof NitroProgressMessage )
						{
							int progress = ((NitroProgressMessage) msg).getProgress();
							// special value meaning "fill the bar"
							if ( progress == -4235 )
							{
								progress = progressBar.getMaximum();
							}
							progressBar.setSelection(progress);
						}
					}
					else
					{
						statusMessage.setText( msg.getMessage() != null ? msg.getMessage() : "" );
	
						Color background = null;
						Color foreground = null;
		
						// For status 1 the start flag is checked before the end flag, so a message
						// with both gets the start colour. Status 3 paints white on red and counts
						// one more error. Codes with no case keep both colours null, which means
						// the widget defaults.
						switch ( msg.getStatus() )	
						{
						case 0 :
							background = debugColor;
							break;
		
						case 1 : 
							if ( msg.isStart() )
								background = startColor;
							else if ( msg.isEnd() )
								background = endColor;
							else
								background = infoColor;
							break;
		
						case 2 :
							background = warningColor;
							break;
		
						case 3 :
							background = errorColor;
							foreground = whitefg;
							setErrcnt(getErrcnt()+1);
							break;
						}
		
						statusMessage.setBackground(background);
						statusMessage.setForeground(foreground);
		
						// A progress message shown as text also moves the bar, with the same
						// fill-to-maximum substitution as status 6.
						if ( msg instanceof NitroProgressMessage )
						{
							int progress = ((NitroProgressMessage) msg).getProgress();
							if ( progress == -4235 )
							{
								progress = progressBar.getMaximum();
							}
							progressBar.setSelection(progress);
						}
					}
				}
				catch (Throwable e)
				{
					NitroUiUtilities.errorStatic( "Status Bar error", e );
				}
			}
		});
	}
	
	public void addStatusClickListener(MouseListener listener) 
	{
		statusMessage.addMouseListener ( listener );
		errorCount.addMouseListener ( listener );
	}

	public void activateDisplay(NitroDisplayMessage message) 
	{
	}

	public void clearLog(NitroDisplayMessage message) 
	{
		// This is the same reset as status 4, but the bar is always zeroed; it runs on the
		// caller's thread, unlike handleStatus.
		statusMessage.setText("");
		statusMessage.setBackground(null);
		setErrcnt(0);
		progressBar.setSelection(0);
	}

	public void exitApplication(NitroDisplayMessage message) 
	{
	}
}
