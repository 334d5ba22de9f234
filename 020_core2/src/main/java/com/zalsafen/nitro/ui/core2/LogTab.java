package com.zalsafen.nitro.ui.core2;

import com.zalsafen.nitro.common.DebugHandler;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.ui.common.NitroDisplayListener;
import com.zalsafen.nitro.ui.common.NitroDisplayMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Tab area with one shared "Application Log" tab fed by every sender, plus an optional "Debug" tab
 * that is kept last.
 */
public class LogTab extends Composite {
	private List<INitroStatusSender> senders = new ArrayList<INitroStatusSender>();
	private List<NitroDisplayListener> displayListeners;
	private CTabFolder tabFolder;
	private static final String APP_LOG_TAB = "Application Log";
	private LogView debugView = null;
	
	/**
	 * Create the composite.
	 */
	public LogTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		tabFolder = new CTabFolder(this, SWT.BORDER);
		tabFolder.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabFolder.setSimple(false);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.setImage(SWTResourceManager.getImage(LogTab.class, "/images/floppy_disk.png"));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast assumes every tab's control is a LogView. Both kinds of tab added by
				// this class are.
				if (tabFolder.getSelection() != null)
					((LogView)tabFolder.getSelection().getControl()).saveLog();
			}
		});
		btnNewButton.setText("Save Log on Open Tab");
		
		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(LogTab.class, "/images/delete.png"));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (tabFolder.getSelection() != null) {
					((LogView)tabFolder.getSelection().getControl()).clear();
					// Listeners are told only after the tab has been cleared. Saving a log sends
					// no message.
					sendClearLogMessage();
				}
			}
		});
		btnNewButton_1.setText("Clear Open Tab");
		
		// In debug mode the Debug tab is created at construction. Otherwise addDebugTab can add it
		// later.
		if (DebugHandler.getInstance().isDebug()) {
			addDebugTab();
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Adds a status sender, which will send status messages that are added to the log
	 * @param sender the object implementing INitroStatusSender that will return status messages.
	 */
	public void addStatusSender(INitroStatusSender sender) {
		// do not add duplicates
		if (senders.contains(sender)) return;
		// Duplicates are detected with equals() through List.contains.
		senders.add(sender);
		// insert the tab for the Log View if one does not exist already.
		LogView appLogTab = null;
		
		// search for any existing log view
		int tabcnt = tabFolder.getItemCount();
		for (int i=0; i<tabcnt; i++) {
			// The application log tab is found by its title, so all senders share a single tab.
			if (tabFolder.getItem(i).getText().equals(APP_LOG_TAB)) {
				appLogTab = (LogView)tabFolder.getItem(i).getControl();
				break;
			}
		}
		if (appLogTab == null) {
			// no log tab was found, so insert one
			appLogTab = new LogView(tabFolder, SWT.CENTER, false);
			
			// insert the log view before the debug view, if one is open
			int pos = tabFolder.getItemCount();
			// The log tab goes just before the Debug tab, which is assumed to be last. With only
			// Debug open, the count is 1 and pos is 0.
			if (debugView != null) pos --;
			
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE, pos);
			tabItem.setText(APP_LOG_TAB);
			appLogTab.setParent(tabFolder);
			tabItem.setControl(appLogTab);
			appLogTab.setLogTab(this);
			tabFolder.pack();
			// The tab is selected only when it became the first tab.
			if (pos == 0) tabFolder.setSelection(0);
		}
		// A new sender also feeds an existing debug view. This mirrors addDebugTab, which
		// subscribes the senders already registered.
		sender.addStatusListener(appLogTab);
		if (debugView != null) {
			sender.addStatusListener(debugView);
		}
	}
	
	public void removeStatusSender(INitroStatusSender sender) {
		if (!senders.contains(sender)) return;
		// The sender leaves the list at once, but its listeners are detached later on the UI
		// thread. Until then it may still deliver messages.
		senders.remove(sender);
						
		// searching through the list of tabs requires it to be done in the same thread
		// as the one that created the controls, so use asyncExec()
		if (tabFolder.isDisposed()) return;
		RemoveSender removeSender = new RemoveSender(sender);
		Display display = getDisplay();
		display.asyncExec(removeSender);
		
	}
	
	/**
	 * Runs on the display thread. It detaches the sender from every tab, including Debug, because
	 * one sender may feed both.
	 */
	private class RemoveSender implements Runnable {
		INitroStatusSender sender;
		
		public RemoveSender(INitroStatusSender sender) {
			this.sender = sender;
		}

		@Override
		public void run() {
			int tabcnt = tabFolder.getItemCount();
			for (int i=0; i<tabcnt; i++) {
				LogView tab = (LogView)tabFolder.getItem(i).getControl();
				// An item with no control set is skipped.
				if (tab != null) {
					sender.removeStatusListener(tab);
				}
			}
		}		
	}
	
	/**
	 * Returns the number of senders this LogTab is listening to
	 * @return the number of senders
	 */
	public int senderCount() {
		return senders.size();
	}
	
	/**
	 * Each call appends another Debug tab and replaces debugView, so this is meant to run at most
	 * once.
	 */
	public void addDebugTab() {
		debugView = new LogView(tabFolder, SWT.CENTER, true);
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Debug");
		debugView.setParent(tabFolder);
		tabItem.setControl(debugView);
		debugView.setLogTab(this);
		tabFolder.pack();
		// The Debug tab is selected only when it is the only tab.
		if (tabFolder.getItemCount() == 1) tabFolder.setSelection(0);
		// add this tab as a listener for any debug messages
		DebugHandler.getInstance().addDebugListener(debugView);
		// add this tab as a listener for messages to all open senders
		for (INitroStatusSender sender : senders) {
			sender.addStatusListener(debugView);
		}
	}
	
	/**
	 * Selects a log and/or status tab in the dialog
	 * @param index the 0-based index of the tab to select
	 */
	public void selectTab(int index) {
		tabFolder.setSelection(index);
	}
	
	/**
	 * Selects a log and/or status tab in the dialog
	 * @param tabName the name of the tab to select
	 */
	public void selectTab(String tabName) {
		if (tabName == null) return;
		CTabItem [] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			// The first tab with an exactly matching title is selected. If none matches, the
			// selection is unchanged.
			if (items[i].getText().equals(tabName)) {
				selectTab(i);
				break;
			}
		}
	}
	
	public void selectTab(LogView tab) {
		if (tab == null) return;
		CTabItem [] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			// Matching is by identity on the tab's control.
			if (items[i].getControl() == tab) {
				selectTab(i);
				break;
			}
		}		
	}
	
	/**
	 * Adds a DisplayListener to listen for messages from the Log tab
	 * @param listener a class implementing the NitroDisplayListener interface
	 */
	public synchronized void addDisplayListener(NitroDisplayListener listener) {
		// A null listener is ignored. Duplicates are kept, and each copy is notified.
		if (listener == null) return;
		if (displayListeners == null) {
			displayListeners = new ArrayList<NitroDisplayListener>();
		}
		displayListeners.add(listener);
	}
	
	/**
	 * Removes a DisplayListener from the list of listeners
	 * @param listener the listener to remove
	 */
	public synchronized void removeDisplayListener(NitroDisplayListener listener) {
		if (listener == null || displayListeners == null) return;
		// Only the first occurrence is removed.
		int pos = displayListeners.indexOf(listener);
		if (pos >= 0) {
			displayListeners.remove(pos);
		}
	}
	
	/**
	 * Sends a message saying that the Log tab is activating
	 */
	public void sendActivateDisplayMessage() {
		// Nothing is sent until a listener has been added, since the list is created lazily.
		if (displayListeners != null) {
			NitroDisplayMessage msg = new NitroDisplayMessage(0);
			msg.setDisplayName("log");
			for (NitroDisplayListener listener : displayListeners) {
				listener.activateDisplay(msg);
			}
		}
	}
	
	/**
	 * Sends a message saying that the log is being cleared
	 */
	public void sendClearLogMessage() {
		if (displayListeners != null) {
			NitroDisplayMessage msg = new NitroDisplayMessage(1);
			for (NitroDisplayListener listener : displayListeners) {
				listener.clearLog(msg);
			}
		}
	}
}
