/*
 * Shows a "License is Valid" heading, a large red elapsed-time label and a two-line "Attempting
 * Application Initialization" caption, stacked in one centered column. Callers pass a count of
 * seconds to setTimer, which rewrites the time label as minutes:seconds.
 */
package com.zalsafen.nitro.ui.core2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class AppTimerPanel extends Composite {
	/**
	 * This is the only widget kept in a field because it is the only one changed after
	 * construction, and only by setTimer.
	 */
	private Label lblTime = null;

	/**
	 * Create the composite.
	 */
	public AppTimerPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		
		Label lblLicenseIsValid = new Label(this, SWT.NONE);
		lblLicenseIsValid.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblLicenseIsValid.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblLicenseIsValid.setText("License is Valid");
		
		lblTime = new Label(this, SWT.CENTER);
		lblTime.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblTime.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblTime.setFont(SWTResourceManager.getFont("Arial", 48, SWT.NORMAL));
		lblTime.setText("0:00");
		
		// The \r\n in the text, together with WRAP, splits the caption onto two centered lines.
		Label lblAttemptingApplicationInitialization = new Label(this, SWT.CENTER | SWT.WRAP);
		lblAttemptingApplicationInitialization.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblAttemptingApplicationInitialization.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblAttemptingApplicationInitialization.setText("Attempting\r\nApplication Initialization");
		
		setTimer(0);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Sets the timer text.
	 * @param second the number of seconds to display
	 */
	public void setTimer(int second) {
		// Remainder and integer division split the count, e.g. 125 gives sec 5 and min 2. Minutes
		// are not capped, so 3600 shows "60:00". A non-negative count is expected.
		int sec = second % 60;
		int min = second / 60;
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf(min));
		sb.append(":");
		// Seconds below 10 are padded so that 65 shows "1:05" and not "1:5".
		if (sec < 10) sb.append("0");
		sb.append(String.valueOf(sec));
		// SWT allows widget access only on the display thread, so a timer running elsewhere must
		// route this call through the Display.
		lblTime.setText(sb.toString());
	}

}
