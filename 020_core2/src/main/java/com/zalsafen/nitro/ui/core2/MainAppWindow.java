/*
 * Holds a CTabFolder that starts with a "Waiting..." tab, whose inner composite shows exactly one
 * of a wait, timer or timeout panel. The first addTab call disposes that placeholder, and each
 * added tab is inserted just before the log tab if there is one. The log tab is created lazily on
 * the first addStatusSender, on the display thread, and is always found by scanning the tabs for a
 * LogTab control. The status bar is kept in a field so it can be attached to a log tab created
 * later, or moved when a different bar replaces it.
 */
package com.zalsafen.nitro.ui.core2;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.ui.common.DocWindow;
import com.zalsafen.nitro.ui.common.NitroDisplayAdapter;
import com.zalsafen.nitro.ui.common.NitroDisplayMessage;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.IStatusBar;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainAppWindow extends Composite
{
	private CTabFolder tabFolder = null;

	private IStatusBar bar = null;
	/**
	 * Placeholder tab; it becomes null once addTab has disposed it.
	 */
	private CTabItem tbtmWaiting = null;
	/**
	 * Parent of whichever wait, timer or timeout panel is currently shown.
	 */
	private Composite composite = null;
	private AppWaitPanel compWait = null;
	private AppTimerPanel compTimer = null;
	private AppTimeoutPanel compTimeout = null;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MainAppWindow(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		tabFolder = new CTabFolder(this, SWT.TOP | SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabFolder.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
		tabFolder.setUnselectedCloseVisible(false);
		tabFolder.setSimple(false);

		tbtmWaiting = new CTabItem(tabFolder, SWT.NONE);
		tbtmWaiting.setText("Waiting...");
		composite = new Composite(tabFolder, SWT.NONE);
		tbtmWaiting.setControl(composite);
		composite.setLayout(new GridLayout(1, false));

		// Starts in the wait state with the placeholder tab (index 0) selected.
		showWait();

		selectTab(0);
	}

	/**
	 * Each show method disposes the other two panels and creates its own only if absent, so
	 * repeated calls keep the existing panel; layout() places a newly created panel.
	 */
	public void showWait() {
		if (compTimer != null) {
			compTimer.dispose();
			compTimer = null;
		}
		if (compTimeout != null) {
			compTimeout.dispose();
			compTimeout = null;
		}
		if (compWait == null) {
			compWait = new AppWaitPanel(composite, SWT.NONE);
			compWait.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			composite.layout();
		}
	}

	public void showTimer(int timer) {
		if (compWait != null) {
			compWait.dispose();
			compWait = null;
		}
		if (compTimeout != null) {
			compTimeout.dispose();
			compTimeout = null;
		}
		if (compTimer == null) {
			compTimer = new AppTimerPanel(composite, SWT.NONE);
			compTimer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			composite.layout();
		}
		// Updates the panel that was just shown or that already existed.
		setTimer(timer);
	}

	public void showTimeout() {
		if (compWait != null) {
			compWait.dispose();
			compWait = null;
		}
		if (compTimer != null) {
			compTimer.dispose();
			compTimer = null;
		}
		if (compTimeout == null) {
			compTimeout = new AppTimeoutPanel(composite, SWT.NONE);
			compTimeout.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			composite.layout();
		}
	}

	/**
	 * Does nothing unless the timer panel is currently shown.
	 */
	public void setTimer(int timer) {
		if (compTimer != null) {
			compTimer.setTimer(timer);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * A null component is ignored before the placeholder tab is touched.
	 */
	public void addTab(Composite comp, String title) {
		if (comp == null) {
			return;
		}
		if (tbtmWaiting != null) {
			tbtmWaiting.dispose();
			tbtmWaiting = null;
		}

		CTabItem item = null;
		CTabItem item2 = findLogTabItem();
		if (item2 != null) {
			// Inserting at the log tab's index puts the new tab just before it, so the log tab
			// stays after every tab added here; with no log tab the new tab is appended.
			int idx = tabFolder.indexOf(item2);
			item = new CTabItem(tabFolder, SWT.NONE, idx);
		} else {
			item = new CTabItem(tabFolder, SWT.NONE);
		}
		if (title != null) {
			item.setText(title);
		}
		comp.setParent(tabFolder);
		item.setControl(comp);
		tabFolder.pack();
	}

	public int getTabCount() {
		return tabFolder.getItemCount();
	}

	public void selectTab(int num) {
		tabFolder.setSelection(num);
	}

	public void selectTab(String title) {
		if (title == null) {
			return;
		}
		// The log tab's text is "Log View", so "log" in any case is routed to selectLogTab; other
		// titles need an exact match, and the first match wins.
		if (title.equalsIgnoreCase("log")) {
			selectLogTab();
			return;
		}

		CTabItem[] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getText().equals(title)) {
				selectTab(i);
				break;
			}
		}
	}

	public void addStatusSender(final INitroStatusSender sender) {
		// syncExec runs the lookup and creation on the display thread and waits, so callers on
		// other threads get a registered sender on return.
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				LogTab tab = findLogTab();
				addLogTab(tab, sender);
			}
		});
	}

	/////////////////////////////////////////////

	public LogTab findLogTab() {
		CTabItem item = findLogTabItem();
		if (item != null) {
			// The cast relies on findLogTabItem having matched with instanceof LogTab.
			return (LogTab) item.getControl();
		}
		return null;
	}

	public CTabItem findLogTabItem() {
		CTabItem[] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getControl() instanceof LogTab) {
				return items[i];
			}
		}
		return null;
	}

	/**
	 * Creates the log tab only when none exists; the sender is registered in both cases.
	 */
	private void addLogTab(LogTab tab, INitroStatusSender sender) {
		if (tab == null) {
			tab = new LogTab(tabFolder, SWT.NONE);
			CTabItem item = new CTabItem(tabFolder, SWT.NONE);
			item.setText("Log View");
			tab.setParent(tabFolder);
			item.setControl(tab);

			if (bar != null) {
				tab.addDisplayListener(bar);
			}

			// When the log tab asks to activate a display, the tab whose title matches the
			// message's display name is selected on the display thread.
			tab.addDisplayListener(new NitroDisplayAdapter() {
				@Override
				public void activateDisplay(final NitroDisplayMessage msg) {
					MainAppWindow.this.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							MainAppWindow.this.selectTab(msg.getDisplayName());
						}
					});
				}
			});
		}

		tab.addStatusSender(sender);
	}

	/**
	 * Does nothing when there is no log tab.
	 */
	public void removeStatusSender(INitroStatusSender sender) {
		LogTab tab = null;
		CTabItem[] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getControl() instanceof LogTab) {
				tab = (LogTab) items[i].getControl();
				break;
			}
		}

		if (tab != null) {
			tab.removeStatusSender(sender);
			tab.senderCount();
		}
	}

	/**
	 * Opens the path in the system browser; on any failure it prints the error, shows a dialog,
	 * and then opens the page in DocWindow.
	 */
	public void showDoc(String title, String path) {
		try {
			Desktop.getDesktop().browse(new URI(path));
		} catch (Exception e) {
			e.printStackTrace();
			NitroUiUtilities.errorStatic("Help display error", "An error occurred browsing web page: "+e.getMessage()+"\n\nOpening the page in the application's internal browser.");
			DocWindow.run(title, path);
		}
	}

	public void selectLogTab() {
		CTabItem[] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getControl() instanceof LogTab) {
				selectTab(i);
				break;
			}
		}
	}

	/**
	 * Clears through the tab's clear message rather than touching its views directly; does nothing
	 * when there is no log tab.
	 */
	public void clearLogTab() {
		CTabItem[] items = tabFolder.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getControl() instanceof LogTab) {
				((LogTab) items[i].getControl()).sendClearLogMessage();
				break;
			}
		}
	}

	/////////////////////////////////////////////

	public void setStatusBar(IStatusBar bar) {
		if (tabFolder != null) {
			CTabItem[] items = tabFolder.getItems();
			for (int i=0; i<items.length; i++) {
				if (items[i].getControl() instanceof LogTab) {
					if (this.bar != null) {
						((LogTab) items[i].getControl()).removeDisplayListener(this.bar);
					}
					((LogTab) items[i].getControl()).addDisplayListener(bar);
					break;
				}
			}
		}
		this.bar = bar;
	}
}
