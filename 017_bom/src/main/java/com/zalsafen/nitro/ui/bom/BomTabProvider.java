/*
 * Supplies the BOM tab to a hosting main window. It builds a MainWindow lazily, hands it the BOM
 * service, the error handler and any function tabs registered so far, and adds export and import
 * entries to the host's file menu. The bom and mainWin fields can be set in either order.
 * Whichever of setNitroBom or getTabContent runs second pushes the bom into the window and queues
 * the getting-started dialogs and a check of the .sup settings file on the UI thread. Settings
 * move between the live BomConfig and .sup or .buc files by cloning the config's inner share
 * config into a temporary config object, then writing or reading that object.
 */
package com.zalsafen.nitro.ui.bom;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.nitrobom.common.BomBucConfig;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.BomShareConfig;
import com.zalsafen.nitro.nitrobom.common.BomSupConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.ui.bom.internal.MainWindow;
import com.zalsafen.nitro.ui.bom.internal.TipsDialog;
import com.zalsafen.nitro.ui.common.ExportSettingsDialog;
import com.zalsafen.nitro.ui.common.HelpLink;
import com.zalsafen.nitro.ui.common.IMainTab;
import com.zalsafen.nitro.ui.common.NitroDisplayListener;
import com.zalsafen.nitro.ui.common.NitroDisplayMessage;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ReplaceSettingsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class BomTabProvider extends NitroShared implements IMainTab, INitroStatusSender {

	/**
	 * BOM service; it stays null until setNitroBom is called, which may happen before or after the
	 * window is built.
	 */
	private INitroBom bom = null;
	private INitroErrorHandler errHandler = null;

	/**
	 * Created once by getTabContent and reused; it is null until the host first asks for the tab
	 * content, which every menu handler checks for.
	 */
	private MainWindow mainWin = null;

	private MenuItem mntmExportSettings = null;
	private MenuItem mntmExportSettings2 = null;
	private MenuItem mntmImportSettings = null;

	/**
	 * Function tabs registered through setFunctionTab, kept so they can be added to a window that
	 * is built later.
	 */
	private List<IFunctionTab> functionTabs = new ArrayList<IFunctionTab>();

	/**
	 * Created by the first addDisplayListener; while it is null, every send method does nothing.
	 */
	private List<NitroDisplayListener> displayListeners;

	public BomTabProvider() {
		super();
	}

	@Override
	public synchronized void startup() {
		System.out.println("BomTabProvider startup");
	}

	@Override
	public Composite getTabContent(Composite parent, int style) {

		// Builds the window only on the first call; later calls return the same instance without
		// reapplying any state.
		if (mainWin == null) {
			mainWin = new MainWindow(parent, style);
			if (bom != null)
				mainWin.setBom(bom);
			mainWin.setErrorHandler(errHandler);
			mainWin.setDisplaySender(this);
			if (functionTabs != null) {
				for (IFunctionTab fnTab: functionTabs) {
					mainWin.addPendingFunctionTab(fnTab);
				}
			}
			// The tips dialogs and the .sup check need a bom; if it is absent now, setNitroBom
			// queues them once it arrives.
			if (bom != null) {
				displayGettingStarted();
				// asyncExec runs the check after the current UI event, so the window exists before
				// any replace prompt can open.
				mainWin.getDisplay().asyncExec(new SupCheckRunner(bom.getConfig()));
			}
		}
		return mainWin;
	}

	@Override
	public String getWindowTitle() {
		if (bom != null) {
			return bom.getProductData().getFullTitle();
		}
		return "Nitro-BOM";
	}

	@Override
	public String getTitle() {
		return "Nitro-BOM";
	}

	public void setNitroBom(INitroBom bom) {
		this.bom = bom;
		if (mainWin != null)
			mainWin.setBom(bom);
		// Repeats the deferred step of getTabContent for a window built before the bom arrived;
		// bom must be non-null here because getConfig is called on it.
		if (mainWin != null) {
			displayGettingStarted();
			mainWin.getDisplay().asyncExec(new SupCheckRunner(bom.getConfig()));
		}
	}

	public void setErrorHandler(INitroErrorHandler errHandler) {
		this.errHandler = errHandler;
		if (mainWin != null)
			mainWin.setErrorHandler(errHandler);
	}

	public final static String DEFAULT_PRODUCT = "cp90Tjs8a03lCg092Au";

	@Override
	public String getLicenseProductCode() {
		// Falls back to the fixed product code while no bom is set.
		if (bom != null)
			return bom.getProductData().getProductCode();
		return DEFAULT_PRODUCT;
	}
	
	@Override
	public List<HelpLink> getHelpLinks() {
		List<HelpLink> list = new ArrayList<HelpLink>();
		list.add(new HelpLink(
				"How Do I Videos...",
				"https://www.youtube.com/playlist?list=PLcWd1Ea7i_txBgLkIOnYolaOFrPQ_oVzL"
				));
		return list;
	}

	@Override
	public synchronized void addDisplayListener(NitroDisplayListener listener) {
		if (listener == null)
			return;
		if (displayListeners == null) {
			displayListeners = new ArrayList<NitroDisplayListener>();
		}
		displayListeners.add(listener);
	}

	@Override
	public synchronized void removeDisplayListener(NitroDisplayListener listener) {
		if ((listener == null) || (displayListeners == null))
			return;
		// Removes only the first matching entry, so a listener added twice stays registered once.
		int idx = displayListeners.indexOf(listener);
		if (idx >= 0) {
			displayListeners.remove(idx);
		}
	}

	/**
	 * Tells all listeners to activate the current display
	 */
	public void sendActivateDisplayMessage() {
		if (displayListeners != null) {
			// sendActivateLogMessage uses the same code 0; only the display name, this tab's title
			// or "log", tells the two messages apart.
			NitroDisplayMessage msg = new NitroDisplayMessage(0);
			msg.setDisplayName(getTitle());
			for (NitroDisplayListener listener: displayListeners) {
				listener.activateDisplay(msg);
			}
		}
	}

	/**
	 * Tells all listeners to activate the log display
	 */
	public void sendActivateLogMessage() {
		if (displayListeners != null) {
			NitroDisplayMessage msg = new NitroDisplayMessage(0);
			msg.setDisplayName("log");
			for (NitroDisplayListener listener: displayListeners) {
				listener.activateDisplay(msg);
			}
		}
	}

	/**
	 * Tells all listeners to clear the log
	 */
	public void sendClearLogMessage() {
		if (displayListeners != null) {
			NitroDisplayMessage msg = new NitroDisplayMessage(1);
			msg.setDisplayName(getTitle());
			for (NitroDisplayListener listener: displayListeners) {
				listener.clearLog(msg);
			}
		}
	}

	/**
	 * Tells all listeners that the application should exit
	 */
	public void sendExitApplicationMessage() {
		if (displayListeners != null) {
			NitroDisplayMessage msg = new NitroDisplayMessage(2);
			msg.setDisplayName(getTitle());
			for (NitroDisplayListener listener: displayListeners) {
				listener.exitApplication(msg);
			}
		}
	}

	/**
	 * Adds new menu items to the menu displayed for the tab
	 * @param fileMenu
	 */
	@Override
	public void customizeMenu(Menu fileMenu) {

		// Treats the first item as the menu title whose cascade holds the file items; if it has no
		// submenu, nothing is added.
		MenuItem title = fileMenu.getItem(0);
		if (title == null)
			return;

		Menu menu = title.getMenu();
		if (menu == null)
			return;

		int cnt = menu.getItemCount();

		// find the last separator, new items go in front of it
		int i = cnt - 1;
		// Scans from the end, so i stops at the index of the last separator, or at -1 if there is
		// none.
		for (; i>=0; i--) {
			MenuItem item = menu.getItem(i);
			int iStyle = item.getStyle();
			if ((iStyle & SWT.SEPARATOR) > 0)
				break;
		}
		// With no separator the new items go at the top. Otherwise a separator is inserted at the
		// old one's index and i moves past it. Example: [Open, Sep, Exit] gives i=1, then [Open,
		// NewSep, Sep, Exit] with i=2, so Export lands at 2, between the two separators.
		if (i < 0) {
			i = 0;
		}
		else {
			new MenuItem(menu, SWT.SEPARATOR, i++);
		}

		// Each insertion uses i++, so the items appear in the order they are created.
		mntmExportSettings = new MenuItem(menu, SWT.NONE, i++);
		mntmExportSettings.setText("Export Nitro-BOM.sup File");
		mntmExportSettings.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				if (mainWin == null)
					return;

				// The user must confirm the export dialog before a directory is asked for.
				if (!ExportSettingsDialog.run(mainWin.getShell(), bom.getConfig().getAppname())) {
					return;
				}

				DirectoryDialog dlg = new DirectoryDialog(mainWin.getShell(), SWT.NONE);
				dlg.setMessage("Select .sup file directory");

				String res = dlg.open();
				if (res != null) {
					BomConfig config = bom.getConfig();

					// Copies the current tab values into the config first, so the exported file
					// includes edits not yet saved.
					mainWin.fillConfigFromTab(config);

					// A fresh BomSupConfig pointed at the chosen directory receives a clone of the
					// live inner settings, so writing it leaves the main config object's settings
					// unchanged.
					BomSupConfig tmpSup = new BomSupConfig();
					tmpSup.setPropDirectory(res);
					tmpSup.setInner(config.getInner().clone(tmpSup));

					try {
						tmpSup.write();
						NitroUiUtilities.messageStatic("Wrote .sup file", "Settings have been exported to " + tmpSup.getPropFilename());
					}
					catch (Exception e) {
						NitroUiUtilities.errorStatic("Error writing sup file", e);
					}
				}
			};
		});

		// Save buc
		new MenuItem(menu, SWT.SEPARATOR, i++);

		mntmExportSettings2 = new MenuItem(menu, SWT.NONE, i++);
		mntmExportSettings2.setText("Save User Config File");
		mntmExportSettings2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				if (mainWin == null)
					return;

				FileDialog fd = new FileDialog(mainWin.getShell(), SWT.SAVE);
				fd.setText("Select export file");
				String[] filterExt = { "*.buc" };
				fd.setFilterExtensions(filterExt);
				String[] filterNames = { "BOM User Config (*.buc)" };
				fd.setFilterNames(filterNames);

				String res = fd.open();
				if (res != null) {
					BomConfig config = bom.getConfig();

					mainWin.fillConfigFromTab(config);

					File resFile = new File(res);
					String tmpName = resFile.getName();
					// Strips the last extension to get the config name, e.g. "my.settings.buc"
					// gives "my.settings"; a name with no dot is used whole.
					int idx = tmpName.lastIndexOf('.');
					if (idx >= 0) {
						tmpName = tmpName.substring(0, idx);
					}
					String tmpDir = resFile.getParent();

					// The written file name comes from the config object and is reported back
					// through getPropFilename.
					BomBucConfig tmpConfig = new BomBucConfig(tmpName);
					tmpConfig.setPropDirectory(tmpDir);
					tmpConfig.setInner(config.getInner().clone(tmpConfig));

					try {
						tmpConfig.write();
						NitroUiUtilities.messageStatic("Wrote .buc file", "Settings have been exported to " + tmpConfig.getPropFilename());
					}
					catch (Exception e) {
						NitroUiUtilities.errorStatic("Error writing config file", e);
					}
				}
			};
		});

		// Load buc
		mntmImportSettings = new MenuItem(menu, SWT.NONE, i++);
		mntmImportSettings.setText("Import User Config File");
		mntmImportSettings.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				if (mainWin == null)
					return;

				FileDialog fd = new FileDialog(mainWin.getShell(), SWT.OPEN);
				fd.setText("Select import file");
				String[] filterExt = { "*.buc" };
				fd.setFilterExtensions(filterExt);
				String[] filterNames = { "BOM User Config (*.buc)" };
				fd.setFilterNames(filterNames);

				String res = fd.open();
				if (res != null) {
					File resFile = new File(res);
					String tmpName = resFile.getName();
					int idx = tmpName.lastIndexOf('.');
					if (idx >= 0) {
						tmpName = tmpName.substring(0, idx);
					}
					String tmpDir = resFile.getParent();

					BomBucConfig tmpConfig = new BomBucConfig(tmpName);
					tmpConfig.setPropDirectory(tmpDir);

					// A missing file is ignored without any message.
					if (!tmpConfig.fileExists()) {
						return;
					}

					try {
						tmpConfig.read();
					}
					catch (Exception e) {
						NitroUiUtilities.errorStatic("Error reading config file", e);
						return;
					}

					// If this thread has no current Display, a new one is created; syncExec then
					// runs the replacement on that display's thread.
					Display display = Display.getCurrent();
					Shell shell = null;
					if (display == null) {
						display = new Display();
					}
					shell = new Shell(display);
					// Unlike the .sup path, this replacement does not ask the user for
					// confirmation first.
					shell.getDisplay().syncExec(new BucReplaceRunnable(shell, bom.getConfig(), tmpConfig.getInner()));
				}
			};
		});

	}

	/**
	 * Overwrites the live config's inner settings with a clone of an imported .buc's settings,
	 * saves them and refreshes the window's tabs; a failed write is reported, but the in-memory
	 * change and the refresh still happen.
	 */
	private class BucReplaceRunnable implements Runnable {
		BomConfig config;
		BomShareConfig innerConfig;
		Shell shell = null;

		public BucReplaceRunnable(Shell shell, BomConfig config, BomShareConfig innerConfig) {
			this.config = config;
			this.innerConfig = innerConfig;
			this.shell = shell;
		}

		@Override
		public void run() {
			config.setInner(innerConfig.clone(config));
			try {
				config.write();
			}
			catch (Exception e) {
				NitroUiUtilities.errorStatic("Error saving updated settings", e);
			}
			if (mainWin != null) {
				mainWin.initTabFromConfig(config);
			}
		}
	}

	/**
	 * Runs on the UI thread through asyncExec. It compares the default .sup file with the live
	 * settings and, only if they differ and the user accepts, copies them in, saves them and
	 * refreshes the window.
	 */
	private class SupCheckRunner implements Runnable {
		private BomConfig config;

		public SupCheckRunner(BomConfig config) {
			this.config = config;
		}

		@Override
		public void run() {
			try {
				BomSupConfig tmpSup = new BomSupConfig();
				// Without a .sup file there is nothing to offer.
				if (!tmpSup.fileExists()) {
					return;
				}
				tmpSup.read();

				// Equal settings need no prompt.
				if (BomShareConfig.compareConfigs(config.getInner(), tmpSup.getInner())) {
					return;
				}

				// the sup is different from the current; offer to use it or ignore it
				Display display = Display.getCurrent();
				Shell shell = null;
				// Uses the window's shell as the dialog parent; a new Shell is created only when
				// no window exists.
				if (mainWin != null) {
					shell = mainWin.getShell();
				}
				else {
					if (display == null) {
						display = new Display();
					}
					shell = new Shell(display);
				}

				if (!ReplaceSettingsDialog.run(shell, config.getAppname())) {
					return;
				}

				config.setInner(tmpSup.getInner().clone(config));
				try {
					config.write();
				}
				catch (Exception e) {
					NitroUiUtilities.errorStatic("Error saving updated settings", e);
				}
				if (mainWin != null) {
					mainWin.initTabFromConfig(config);
				}
			}
			catch (Throwable t) {
				// Every failure, including a read error, is printed and swallowed, so a bad .sup
				// file does not propagate out of the UI runnable.
				t.printStackTrace();
			}
		}
	}

	private SupCheckJob supCheckJob;

	/**
	 * Job form of the .sup check: it reads and compares off the UI thread and hands the prompt to
	 * SupReplaceRunnable through syncExec. setValues must supply a config before the job runs.
	 */
	private class SupCheckJob extends Job {

		private BomConfig config;

		public SupCheckJob() {
			super("Nitro.Ui.Bom.SupCheck");
		}

		public void setValues(BomConfig config) {
			this.config = config;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				BomSupConfig tmpSup = new BomSupConfig();
				if (!tmpSup.fileExists()) {
					// With no .sup file the job cancels itself and clears the shared supCheckJob
					// reference.
					if (supCheckJob != null) {
						supCheckJob.cancel();
						supCheckJob = null;
					}
					return null;
				}
				tmpSup.read();

				if (BomShareConfig.compareConfigs(config.getInner(), tmpSup.getInner())) {
					return Status.OK_STATUS;
				}

				// the sup is different from the current; offer to use it or ignore it
				Display display = Display.getCurrent();
				Shell shell = null;
				if (display == null) {
					display = new Display();
				}
				shell = new Shell(display);
				shell.getDisplay().syncExec(new SupReplaceRunnable(shell, config, tmpSup.getInner()));

			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Asks whether to take the .sup settings. Declining cancels and clears supCheckJob; accepting
	 * copies, saves and refreshes as SupCheckRunner does.
	 */
	private class SupReplaceRunnable implements Runnable {
		BomConfig config;
		BomShareConfig innerConfig;
		Shell shell = null;

		public SupReplaceRunnable(Shell shell, BomConfig config, BomShareConfig innerConfig) {
			this.config = config;
			this.innerConfig = innerConfig;
			this.shell = shell;
		}

		@Override
		public void run() {
			if (!ReplaceSettingsDialog.run(shell, config.getAppname())) {
				if (supCheckJob != null) {
					supCheckJob.cancel();
					supCheckJob = null;
				}
				return;
			}
			config.setInner(innerConfig.clone(config));
			try {
				config.write();
			}
			catch (Exception e) {
				NitroUiUtilities.errorStatic("Error saving updated settings", e);
			}
			if (mainWin != null) {
				mainWin.initTabFromConfig(config);
			}
		}
	}

	/**
	 * The tab is recorded even when the window already exists, so removeFunctionTab and a later
	 * window build both see it; this provider becomes its status sender.
	 */
	public void setFunctionTab(IFunctionTab functionTab) {
		functionTabs.add(functionTab);
		functionTab.setStatusSender(this);
		if (mainWin != null) {
			mainWin.addPendingFunctionTab(functionTab);
		}
	}

	public void removeFunctionTab(IFunctionTab fnTab) {
		// List.remove drops only the first equal entry.
		functionTabs.remove(fnTab);
		if (mainWin != null) {
			mainWin.removeFunctionTab(fnTab);
		}
	}

	/**
	 * Queued on the UI thread. Unless the no-tips flag is set, it selects the parameter tab and
	 * shows the tips dialog; a true result sets and saves the flag so the dialog is skipped later.
	 * The export-tab question is then asked either way.
	 */
	private void displayGettingStarted() {
		mainWin.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (bom.getConfig().isNoTipsDialog()) {
					return;
				}
				mainWin.selectParamTab();
				if (TipsDialog.run(mainWin.getShell(), bom.getConfig().getAppname())) {
					bom.getConfig().setNoTipsDialog(true);
					try {
						bom.getConfig().write();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				MessageBox mb = new MessageBox(mainWin.getShell(), SWT.SYSTEM_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				mb.setText(bom.getConfig().getAppname() + " - Performance Tip!");
				mb.setMessage("Switch to\nMain Report Options Tab?");
				int res = mb.open();
				if (res != SWT.YES) {
					return;
				}
				mainWin.selectExportTab();
			}
		});
	}

	@Override
	public void killServer() {
		// Forwarded only when a bom is set.
		if (bom != null) {
			bom.killServer();
		}
	}

	@Override
	public String getName() {
		return "Nitro-BOM";
	}

}
