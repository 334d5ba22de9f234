package com.zalsafen.nitro.ui.common;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Basic interface to build an application tab
 */
public interface IMainTab extends NitroDisplaySender {

	/**
	 * Create the content of the tab.
	 * 
	 * @param parent the parent Composite
	 * @param style the SWT flags to go with the widget
	 * @return the created Composite
	 */
	Composite getTabContent(Composite parent, int style);

	/**
	 * @return the window title
	 */
	String getWindowTitle();

	/**
	 * @return the title
	 */
	String getTitle();

	/**
	 * @return the product code
	 */
	String getLicenseProductCode();

	/**
	 * @return the list of Help Links
	 */
	List<HelpLink> getHelpLinks();

	/**
	 * Add a display listener.
	 * 
	 * @param listener the listener to add
	 */
	void addDisplayListener(NitroDisplayListener listener);

	/**
	 * Remove a display listener.
	 * 
	 * @param listener the listener to remove
	 */
	void removeDisplayListener(NitroDisplayListener listener);

	/**
	 * Allows the tab to modify the menuBar passed in with menus
	 * and items that will be handled at the tab level.
	 * 
	 * @param menuBar the menu to add items to
	 */
	void customizeMenu(Menu menuBar);

	/**
	 * Kill the tool's running clients and servers.
	 */
	void killServer();
}
