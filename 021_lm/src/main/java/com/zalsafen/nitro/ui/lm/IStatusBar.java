package com.zalsafen.nitro.ui.lm;

import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.ui.common.NitroDisplayListener;

import java.util.Date;

import org.eclipse.swt.events.MouseListener;

/**
 * The main window's status bar: it shows status messages, the error count and the licence
 * expiry date, and it is cleared by the log's display messages.
 */
public interface IStatusBar extends NitroStatusListener, NitroDisplayListener {

	/**
	 * Show the licence expiry date.
	 * @param expDate the date text; null clears it
	 */
	void setExpireDate(String expDate);

	/**
	 * Show the licence expiry date.
	 * @param date the date; null clears it
	 */
	void setExpireDate(Date date);

	/**
	 * Add a listener for clicks on the status bar.
	 * @param listener the listener to add
	 */
	void addStatusClickListener(MouseListener listener);
}
