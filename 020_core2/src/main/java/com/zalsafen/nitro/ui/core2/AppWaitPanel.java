/*
 * Shows one centered "Waiting for Licensing...." label in a single-column grid. The panel sets its
 * own GridData, so it assumes its parent uses a GridLayout. setTimer takes a seconds count in the
 * same way as AppTimerPanel's and builds the same minutes:seconds text.
 */
package com.zalsafen.nitro.ui.core2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class AppWaitPanel extends Composite {
	private Label lblTime = null;

	/**
	 * Create the composite.
	 */
	public AppWaitPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel.setText("Waiting for Licensing....");
		
		setTimer(0);
	}
	
	public void setTimer(int second) {
		// the formatted time is built but not displayed
		int sec = second % 60;
		// Integer division and remainder split the count; e.g. 75 gives min 1 and sec 15, which
		// becomes "1:15", while 5 is padded to "0:05".
		int min = second / 60;
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf(min));
		sb.append(":");
		if (sec < 10) sb.append("0");
		sb.append(String.valueOf(sec));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
