/*
 * Shows a one-row status strip with three read-only text fields (status message, error count,
 * license expiry date), and a thin progress bar on a second row beneath them. handleStatus is the
 * main entry point. It runs on the UI thread through syncExec and, by status code, ignores the
 * message, clears the strip, sets the progress maximum, moves the bar, or shows text with status
 * colours. Error and timeout statuses add to a running count that setErrcnt renders into the count
 * field. clearLog resets the same state that status 4 clears.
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

public class LM_StatusBar extends Composite implements IStatusBar {
	
	/**
	 * These colours are allocated from the composite's display at construction; the null ones make
	 * setBackground restore SWT's default colour.
	 */
	private final Color errorColor = new Color(getDisplay(), 255, 0, 0);
	private final Color warningColor = null;
	private final Color infoColor = null;
	private final Color startColor = new Color(getDisplay(), 255, 165, 0);
	private final Color endColor = new Color(getDisplay(), 144, 238, 144);
	private final Color debugColor = null;
	private final Color messageColor = new Color(getDisplay(), 0, 0, 255);
	private final Color whitefg = new Color(getDisplay(), 255, 255, 255);
	
	private Text statusMessage;
	private Text licenseExpirationDate;
	private ProgressBar progressBar;
	private int errcnt = 0;
	private String expDate = "";
	/**
	 * Used by setExpireDate(Date); it produces a zero-padded two-digit month and day, then a
	 * four-digit year.
	 */
	DateFormat dfmt = new SimpleDateFormat("MM/dd/yyyy");
	private Text errorCount;
	
	public LM_StatusBar(Composite parent, int style) {
		super(parent, style);
		// The bar takes its parent's full width but not extra height; the GridData only has an
		// effect when the parent uses a GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Three columns: the status text grows, while the count and expiry fields keep fixed width
		// hints.
		GridLayout gridLayout = new GridLayout(3, false);
		setLayout(gridLayout);
		
		statusMessage = new Text(this, SWT.BORDER);
		statusMessage.setEditable(false);
		statusMessage.setToolTipText("Application Status");
		statusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		errorCount = new Text(this, SWT.BORDER);
		errorCount.setEditable(false);
		GridData errorCountData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		errorCountData.widthHint = 75;
		errorCount.setLayoutData(errorCountData);
		
		licenseExpirationDate = new Text(this, SWT.CENTER | SWT.BORDER);
		licenseExpirationDate.setEditable(false);
		// This placeholder stays until setExpireDate is called.
		licenseExpirationDate.setText("XX/XX/XXXX");
		licenseExpirationDate.setToolTipText("License Expiration Date");
		GridData licenseData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		licenseData.widthHint = 100;
		licenseExpirationDate.setLayoutData(licenseData);
		
		progressBar = new ProgressBar(this, SWT.SMOOTH);
		// A span of 3 puts the bar on its own row under all three fields, and the height hint of 5
		// keeps it a thin strip.
		GridData progressData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		progressData.heightHint = 5;
		progressBar.setLayoutData(progressData);
	}

	protected void checkSubclass() {
		//Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * A null date is stored as "" so the field is blanked; syncExec blocks the caller until the UI
	 * thread has set the text, so this may be called from any thread.
	 */
	public void setExpireDate(String expDate) {
		this.expDate = expDate;
		if (this.expDate == null) {
			this.expDate = "";
		}
		
		getDisplay().syncExec(new Runnable() {
            public void run() {
        		licenseExpirationDate.setText(LM_StatusBar.this.expDate);
            }
        });
	}

	public void setExpireDate(Date date) {
		if (date == null) {
			// The cast picks the String overload, which turns null into ""; a bare null argument
			// would match both overloads and not compile.
			setExpireDate((String) null);
		} else
			setExpireDate(dfmt.format(date));
	}

	/**
	 * Unlike setExpireDate, this touches the widget directly, so it must be called on the UI
	 * thread.
	 */
	public void setMessage(String message) {
		if (message == null) {
			message = "";
		}
		statusMessage.setText(message);
	}
	
	/**
	 * Returns the result of a running tally of all errors received. Zeroed out when a
	 * status of CLEAR is received.
	 * @return Error count
	 */
	public int getErrcnt() {
		return errcnt;
	}

	/**
	 * Sets the error count
	 * @param errcnt Error count
	 */
	public void setErrcnt(int errcnt) {
		// Zero blanks the field and restores default colours; otherwise 1 shows "1 error" and 3
		// shows "3 errors", white on red.
		this.errcnt = errcnt;
		if (errcnt == 0) {
			errorCount.setText("");
			errorCount.setForeground(null);
			errorCount.setBackground(null);
		} else {
			errorCount.setText(""+errcnt + " error" + (errcnt > 1 ? "s" : ""));
			errorCount.setForeground(whitefg);
			errorCount.setBackground(errorColor);
		}
	}

	/**
	 * Statuses 0, 5, 6 and 7 return before the text or colours are touched, and status 4 clears
	 * them. Every other status sets the text, picks colours, and moves the bar if the message
	 * carries progress. Any exception is reported through errorStatic and is not passed on.
	 */
	public void handleStatus(final NitroStatusMessage msg) {
		getDisplay().syncExec(new Runnable() {
            public void run() {
    			try {
    				// statuses 0 and 7 are not shown in the status bar
    				if (msg.getStatus() == 0 || msg.getStatus() == 7) {
    					return;
    				} else if (msg.getStatus() == 4) {
    					// clear
    					statusMessage.setText("");
    					statusMessage.setBackground(null);
    					setErrcnt(0);
    					if (msg instanceof NitroProgressMessage) {
    						progressBar.setSelection(0);
    					}
    	    			return;
    				} else if (msg.getStatus() == 5) {
    					// progress initialization: the progress value is the maximum
    					if (msg instanceof NitroProgressMessage) {
    						// The value sent with status 5 becomes the maximum that later status 6
    						// updates are measured against.
    						progressBar.setMaximum(((NitroProgressMessage)msg).getProgress());
    					}
    	    			return;
    				} else if (msg.getStatus() == 6) {
    					if (msg instanceof NitroProgressMessage) {
    						int progress = ((NitroProgressMessage)msg).getProgress();
    						// -4235 means the progress is complete
    						if (progress == -4235) {
    							// The current maximum is substituted so the bar shows as full.
    							progress = progressBar.getMaximum();
    						}
    						progressBar.setSelection(progress);
    					}
    	    			return;
    				} else if (msg.getStatus() == 9) {
        				statusMessage.setText("Server function timeout");
    				} else {
    					statusMessage.setText(msg.getMessage()==null ? "" : msg.getMessage());
    				}
    				// Both colours start as null, so a status with no case below gets default
    				// colours.
    				Color bg = null;
    				Color fg = null;
        			switch (msg.getStatus()) {
        				case 0:
        					bg = debugColor;
        					break;
        				case 1:
        					// If a message is flagged both start and end, the start colour wins.
        					if (msg.isStart())
        						bg = startColor;
        					else if (msg.isEnd())
        						bg = endColor;
        					else
        						bg = infoColor;
        					break;
        				case 2:
        					bg = warningColor;
        					break;
        				case 3:
        					bg = errorColor;
        					fg = whitefg;
        					// Each error or timeout status adds one, so two errors and then a
        					// timeout show "3 errors".
        					setErrcnt(getErrcnt() + 1);
        					break;
        				case 9:
        					bg = errorColor;
        					fg = whitefg;
        					setErrcnt(getErrcnt() + 1);
        					break;
        				case 8:
        					bg = messageColor;
        					fg = whitefg;
        					break;
        			}
        			statusMessage.setBackground(bg);
        			statusMessage.setForeground(fg);
        			// Messages with a display status can also carry progress, so the bar moves
        			// here too.
        			if (msg instanceof NitroProgressMessage) {
        				int progress = ((NitroProgressMessage)msg).getProgress();
						if (progress == -4235) {
							progress = progressBar.getMaximum();
						}
						progressBar.setSelection(progress);
    				}
    			} catch (Throwable ex) {
    				NitroUiUtilities.errorStatic("Status Bar error", ex);
    			}
            }
		 });
	}

	/**
	 * Clicks on the message or count fields reach the listener; the expiry field and progress bar
	 * are not wired.
	 */
	public void addStatusClickListener(MouseListener listener) {
		statusMessage.addMouseListener(listener);
		errorCount.addMouseListener(listener);
	}

	public void activateDisplay(NitroDisplayMessage msg) {
	}
	
	/**
	 * Clears the status bar
	 */
	public void clearLog(NitroDisplayMessage msg) {
		// Unlike status 4, this resets the progress bar whatever the message type, and the msg
		// argument is not used.
		statusMessage.setText("");
		statusMessage.setBackground(null);
		setErrcnt(0);
		progressBar.setSelection(0);
	}

	public void exitApplication(NitroDisplayMessage msg) {
	}
}
