/*
 * Runs the application's single SWT main window on an Eclipse Job thread and lets other threads
 * add tabs, status senders and licensed products to it. Calls that arrive before the window exists
 * are queued in preloadedTabs and preloadedSenders, and runMainDisplay drains those queues once
 * the shell and menu bar are built; later calls move onto the UI thread with display.syncExec.
 * Registering a new product starts a LicenseJob unless one is already pending. That job waits on
 * the displayReady latch and runs the licence check, then either activates parked tabs for that
 * product or starts a countdown, and ends the process on failure. Exit paths release licences,
 * dispose shared image resources and end the process through forceExit.
 */
package com.zalsafen.nitro.ui.core2;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.LicenseClientObject;
import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroLicensedProduct;
import com.zalsafen.nitro.common.INitroSetupDataHandler;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.socket.SocketUtil;
import com.zalsafen.nitro.ui.common.HelpLink;
import com.zalsafen.nitro.ui.common.IMainTab;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroDisplayAdapter;
import com.zalsafen.nitro.ui.common.NitroDisplayMessage;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.PTCImageManager;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.common.ServerTimeoutDialog;
import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.IStatusBar;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.LicenseCheck;
import com.zalsafen.nitro.ui.lm.ProxyFile;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Main class that shows the primary Nitro display window
 * 
 */
public class ShowDisplay implements NitroStatusListener {

	/**
	 * When this system property is set to any value, runMainDisplay builds a shell with only
	 * title, close and minimise trim instead of the full trim.
	 */
	private static final String SIZE_LOCKED_PROP = "sli.sizeLocked";
	/**
	 * Seconds for the tab countdown; read once by startTimer, which uses 10 when the property is
	 * absent or not an integer.
	 */
	private static final String TAB_TIMEOUT_PROP = "sli.tabTimeout";
	/**
	 * At most one licensing job exists at a time; it is null when none is pending, and the job
	 * clears it itself once its check returns.
	 */
	private LicenseJob licenseJob;

	/**
	 * Set on the job thread by runMainDisplay and nulled on shutdown; most UI calls here use it
	 * without a null check, so they rely on the window having been started.
	 */
	private Display display;
	/**
	 * Stays null until runMainDisplay builds the window; addActiveTab and addStatusSender test it
	 * to choose between queuing and acting at once.
	 */
	MainAppWindow main = null;
	IStatusBar bar = null;
	Menu menuBar = null;
	MenuItem topHelp = null;
	private INitroErrorHandler errHandler = null;
	private INitroSetupDataHandler setupHandler;
	private boolean checkedProxy = false;
	/**
	 * Tabs added before the window exists, drained in order by runMainDisplay. The Vector lists
	 * give synchronized access, since they are touched from job, timer and UI threads.
	 */
	List<IMainTab> preloadedTabs = new Vector<IMainTab>();
	/**
	 * Tabs shown in the window; handleStatus stops their servers.
	 */
	List<IMainTab> loadedTabs = new Vector<IMainTab>();	
	/**
	 * Tabs whose validation failed; LicenseJob moves those matching its product code into the
	 * window after a successful check.
	 */
	List<IMainTab> unlicensedTabs = new Vector<IMainTab>();	
	List<INitroStatusSender> preloadedSenders = new Vector<INitroStatusSender>();
	/**
	 * Registered products keyed by product code; addLicensedProduct ignores a second product with
	 * a known code.
	 */
	Map<String,ProductValues> productData = new Hashtable<String,ProductValues>();
	private Job displayJob;
	private Shell mainShell;
	/** Opened once the main window is up; dialogs from bind and job threads then use its one Display (GTK allows one). */
	private final CountDownLatch displayReady = new CountDownLatch(1);

	/**
	 * Show the display
	 */
	public synchronized void startup() {
		// Prints the pending tab count and starts the display job; a repeat call while the job
		// exists has no effect.
		System.out.println("startup: " + preloadedTabs.size());
		runDisplayJob();
	}

	public synchronized void shutdown() {
		stopTimer();
		stopDisplayJob();
		stopLicensingJob();		
	}

	/**
	 * The job is created only while displayJob is null, so startup, waitForDisplay and
	 * addActiveTab can all call this. Errors escaping runMainDisplay go to errHandler, which must
	 * be set before the job runs.
	 */
	private synchronized void runDisplayJob() {
		System.out.println("runDisplayJob: " + displayJob);
		if (displayJob != null) {
			return;
		}
		displayJob = new Job("Nitro.Ui.Core") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runMainDisplay();
				} catch (Throwable e) {
					errHandler.error("Core Display error", e);
				}
				return Status.OK_STATUS;
			}
		};
		displayJob.schedule();
	}

	private void stopDisplayJob() {
		// The event loop ends when the display is disposed, so this comes before joining the job.
		// The dispose runs on the UI thread, as SWT requires.
		if (display != null) {
			display.asyncExec(display::dispose);
			display = null;
		}
		if (displayJob != null) {
			// Cancel only flags the job; join returns once the event loop has ended after the
			// dispose above, and an interrupt is ignored so shutdown continues.
			displayJob.cancel();
			try {
				displayJob.join();
			} catch (InterruptedException e) {
			}
			displayJob = null;
		}		
	}
	
	/**
	 * Starts the display job if needed and waits until the main window is up.
	 */
	private void waitForDisplay() {
		// The latch opens once and stays open, so later calls return at once; it also opens when
		// window setup fails, so callers cannot assume the shell exists.
		runDisplayJob();
		try {
			displayReady.await();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * If a licensing job is still pending, this returns and the new values are not checked by a
	 * job.
	 */
	private void runLicensingJob(ProductValues values) {
		System.out.println("runLicensingJob: " + licenseJob);
		if (licenseJob != null) {
			return;
		}
		licenseJob = new LicenseJob();
		licenseJob.setValues(values);
		licenseJob.schedule();		
	}

	/**
	 * Cancels and waits for the pending licensing job; an interrupt while waiting is ignored.
	 */
	private void stopLicensingJob() {
		if (licenseJob != null) {
			licenseJob.cancel();
			try {
				licenseJob.join();
			} catch (InterruptedException e) {
			}
			licenseJob = null;
		}		
	}

	/**
	 * Countdown length in seconds; 0 means it has not yet been read from TAB_TIMEOUT_PROP.
	 */
	private int tabTimeout = 0;
	protected Timer tmr = null;
	protected TimerTask task = null;

	/**
	 * Only one countdown runs at a time: a call while task is set returns without restarting it.
	 */
	public void startTimer() {
		if (task != null) {
			return;
		}
		if (tabTimeout==0) {
			// An unparsable property value leaves this default of 10 in place.
			tabTimeout = 10;
			String timeout = System.getProperty(TAB_TIMEOUT_PROP);
			if (timeout!=null) {
				try {
					tabTimeout = Integer.parseInt(timeout);
				} catch (Exception ex) {
				}
			}
		}
		// Shows the starting value on the UI thread before the first tick.
		if (main!=null) {
			display.syncExec(new Runnable() {
				public void run() {
					main.showTimer(tabTimeout);					
				}});
		}
		// The daemon timer thread is created once, reused across countdowns, and does not keep the
		// VM alive.
		if (tmr==null) {
			tmr = new Timer("TabTimer", true); 
		}
        task = new TabTimerTask(tabTimeout);
        // First tick after one second, then every second. With a timeout of 10, ticks one to nine
        // show 9 down to 1, and tick ten calls showTimeout and cancels the task.
        tmr.schedule(task, 1000, 1000);
	}

	/**
	 * Cancels only the current task; the Timer thread stays for the next startTimer call.
	 */
	public void stopTimer() {
		if (task != null) {
            task.cancel(); 
            task = null;
		}
	}

	/**
	 * Counts down on the timer thread and pushes each value to the window through syncExec, which
	 * blocks the tick until the UI thread has run it.
	 */
	public class TabTimerTask extends TimerTask {
		private int secs;
		public TabTimerTask(int secsLeft) {
			secs = secsLeft;
		}
		public void run() {
			secs--;
			if (secs<=0) {
				if (main!=null) {
					display.syncExec(new Runnable() {
						public void run() {
							main.showTimeout();							
						}});
				}
				// Clearing task lets a later startTimer begin a fresh countdown.
				stopTimer();
			} else {
				if (main!=null) {
					display.syncExec(new Runnable() {
						public void run() {
							main.setTimer(secs);						
						}});
				}
			}
		}
	}
	
	
	/**
	 * Reuses a display already bound to this thread, else creates one, making this job thread the
	 * UI thread that all syncExec and asyncExec calls in this class run on.
	 */
	private void runMainDisplay() {
		System.out.println("new display in ShowDisplay");
		display = Display.getCurrent();
		if (display==null) {
			display = new Display();
		}
		
		try {
			Shell shell;
			if (System.getProperty(SIZE_LOCKED_PROP) != null) {
				shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.MIN);
			} else {
				shell = new Shell(SWT.SHELL_TRIM);
			}
			mainShell = shell;
			shell.setSize(500, 500);
			shell.setLayout(new GridLayout(1, false));

			main = new MainAppWindow(shell, SWT.NONE);
			main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Disposing the main composite ends the process: shared images are freed and forceExit
			// is called, so code after the loop may not run once the window closes.
			main.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					System.out.println("MainWindow disposed");
					PTCImageManager.dispose();
					SWTResourceManager.dispose();
					forceExit(0);
				}
			});

			// The same LicenseCheck is shared with checkLicensingNew, which creates it only if it
			// is still null.
			if (chk==null) {
				chk = new LicenseCheck();				
			}
			bar = chk.getStatusBar(shell);
			updateBarExpire();

			// Clicking the status area opens the log tab.
			bar.addStatusClickListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					main.selectLogTab();
				}
			});
			main.setStatusBar(bar);

			// Built after the status bar and before the queued tabs are drained, since
			// addActiveTab hands menuBar to each tab's customizeMenu.
			createMenuBar(chk, shell);

			// preloadedTabs notification (occurs when a tab is added before the display is created)
			if (preloadedTabs.size() > 0) {
				// addActiveTab calls display.syncExec, which SWT runs directly when called on the
				// UI thread, so draining here does not block; main is set by now, so no tab is
				// queued again.
				while (preloadedTabs.size() > 0) {
					addActiveTab(preloadedTabs.remove(0));					
				}
			}
			// preload message senders
			if (preloadedSenders.size() > 0) {
				// main and bar are both set here, so each queued sender is wired to them rather
				// than queued again.
				while (preloadedSenders.size() > 0) {
					addStatusSender(preloadedSenders.get(0));
					preloadedSenders.remove(0);
				}
			}
			// The first product whose icons are applied ends the loop before its own title is set.
			// The title therefore comes from a product visited earlier in Hashtable order, and the
			// LMData product below overrides it when present.
			if (productData!=null) {
				for (String code : productData.keySet()) {
					ProductValues vals = productData.get(code);
					if (vals!=null) {
						if (vals.getShellImageLocations()!=null) {
							if (setShellImages(vals.getShellImageLocations())) {
								break;
							}
						}
						mainShell.setText(getVersionedTitle(vals.getFullTitle()));						
					}
				}
			}
			if (LMData.getProductValues()!=null) {
				mainShell.setText(getVersionedTitle(LMData.getProductValues().getFullTitle()));
			}
			shell.open();
			WindowTracker.adjustWindowPos(shell, true);
			// Posted to run after open: the UI thread sleeps 300 ms before forcing focus onto the
			// window.
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						Thread.sleep(300);
					} catch (Exception ex) {
						
					}
					mainShell.forceActive();
				}
			});
			// Releases waiters in waitForDisplay once the window is open; the finally repeats
			// countDown so they are released even when setup throws.
			displayReady.countDown();
			// Dispatches events, sleeping when none are queued, until the shell is disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			System.out.println("After main loop");
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			displayReady.countDown();
			if (display != null) {
				display.dispose();
				display = null;
			}
		}
		// Reached when the loop ends or setup fails; the process is ended either way.
		PTCImageManager.dispose();
		SWTResourceManager.dispose();
		forceExit(0);
	}
	
	
	/**
	 * Runs on the licensing job thread. Returns true only when the UI licence check passes and
	 * validate for the full version and product code returns 0.
	 */
	private boolean checkLicensingNew(ProductValues vals) {
		System.out.println("checking licensing for " + vals.getProductCode());
		// The proxy file is loaded on the first check only.
		if (!checkedProxy) {
			ProxyFile.loadProxyFile();
			checkedProxy = true;
		}
		LicenseClientObject lm = LicenseClientProvider.getLM();
		LMData.setProductValues(vals);
		// The product's public key, when supplied, is registered with the licence client before
		// any validation.
		if (vals.getKey() != null) {
			lm.putPublicKey(vals.getProductCode(), vals.getKey());
		}
		updateMenu(vals);

		if (chk==null) {
			chk = new LicenseCheck();			
		}
		// The licence screens open on the UI thread of the one Display
		final boolean[] valid = new boolean[1];
		display.syncExec(new Runnable() {
			public void run() {
				valid[0] = chk.runLicenseCheck();
			}});
		// On failure the menu is refreshed and no validate call is made.
		if (!valid[0]) {
			updateMenu(vals);
			return false;
		}
		int status = LicenseClientProvider.getLM().validate(vals.getFullVersion(), vals.getProductCode(), null);
		// Refreshes the expiry date in the status bar and the licence menu after validation.
		updateBarExpire();
		updateMenu(vals);
		return status == 0;
	}

	private LicenseCheck chk = null;
	
	/**
	 * Skipped when no display exists yet; otherwise rebuilds the licence menu items and resets the
	 * window title from the product's full title on the UI thread.
	 */
	private void updateMenu(final ProductValues vals) {
		if (display!=null) {
			display.syncExec(new Runnable() {
				public void run() {
					if (chk!=null) {
						chk.updateMenu(menuBar);						
					}
					mainShell.setText(getVersionedTitle(vals.getFullTitle()));
				}});
		}
	}

	/**
	 * Tabs needing a licence wait for the window, then validate behind a startup progress display.
	 * A true result activates the tab, null exits the process, and false adds nothing here. Tabs
	 * without a product code are added at once.
	 */
	public void addTab(IMainTab panel) {
		if (panel==null) {
			return;
		}
		if (panel.getLicenseProductCode()!=null) {
			// The progress display needs the UI thread, so this blocks until the main window is
			// open.
			waitForDisplay();
			Boolean status = (Boolean) NitroUiUtilities.makeStartupProgressDisplay(new TabRunner(panel), true, null);
			if (status!=null && status.booleanValue()) {
				System.out.println("addTab 1: " + panel.getTitle());
				addActiveTab(panel);
			} else 
			if (status==null) {
				if (errHandler!=null) {
					errHandler.message("NitroMation", "Exiting application.");
				}
				PTCImageManager.dispose();
				SWTResourceManager.dispose();
				forceExit(0);				
			}
		} else {
			System.out.println("addTab 2: " + panel.getTitle());
			addActiveTab(panel);
		}
	}
	
	/**
	 * Validates the tab's product code through the licence client. A nonzero result parks the tab
	 * in unlicensedTabs and closes the dialog with false; otherwise the dialog closes with true.
	 * dlg must be set through setDialog before run.
	 */
	private class TabRunner implements ProgressRunnable {

		private IMainTab panel;
		IProgressDisplay dlg;
		
		public TabRunner(IMainTab panel) {
			this.panel = panel;
		}
		
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		public void run() {
			try {
				System.out.println("TabRunner: " + panel.getTitle());
				if (panel.getLicenseProductCode()!=null) {
					dlg.setMessage("Validating license for " + panel.getTitle() + "...");
					int status = LicenseClientProvider.getLM().validate("", panel.getLicenseProductCode(), null);
					if (status != 0) {
						addInactiveTab(panel);
						dlg.closeMe(false);
						return;
					}
				}
				dlg.closeMe(true);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
	}

	/**
	 * When the window is not yet built, the tab is queued and the display job started;
	 * runMainDisplay later calls this again for each queued tab.
	 */
	private void addActiveTab(final IMainTab panel) {
		if (panel==null) {
			return;
		}
		System.out.println("adding active tab: " + panel.getTitle());
		if (main==null) {
			preloadedTabs.add(panel);
			runDisplayJob();
		} else {
			display.syncExec(new Runnable() {
				public void run() {
					// setFreeVersion caches each product's free flag. Only the first free product
					// with a promo image shows its promo dialog, and that happens once per tab
					// added.
					for (ProductValues vals : productData.values()) {
						setFreeVersion(vals);
						if (vals.getFreeVersion()==1 && vals.getFreePromoImage()!=null) {
							chk.runPromoDialog(vals.getFreePromoImage());
							break;
						}					
					}
					Composite comp = panel.getTabContent(main.getShell(), SWT.NONE);
					main.addTab(comp, panel.getTitle());
					if (panel.getHelpLinks()!=null) {
						addHelpLinks(panel.getHelpLinks());
					}
					// Index 0 is selected only when the first tab arrives, so later tabs do not
					// change the selection.
					if (main.getTabCount() == 1) {
						// Always start out with the first tab on the left side
						main.selectTab(0);
					}
					if (mainShell!=null) {
						mainShell.setText(getVersionedTitle(panel.getWindowTitle()));
					}
					panel.customizeMenu(menuBar);
					// The shell is repacked and recentred after every tab, because the new content
					// changes its preferred size.
					main.getShell().pack();
					WindowTracker.centerWindowOnMonitor(main.getShell());
				}});
			// Recorded so handleStatus can stop this tab's server.
			loadedTabs.add(panel);
			// The tab can ask the window to raise it, exit the application or clear the log; each
			// request runs on the UI thread.
			panel.addDisplayListener(new NitroDisplayAdapter() {
				@Override
				public void activateDisplay(final NitroDisplayMessage msg0) {
					display.syncExec(new Runnable() {
						public void run() {
							main.selectTab(msg0.getDisplayName());
							mainShell.forceActive();
						}});
				}
				@Override
				public void exitApplication(final NitroDisplayMessage msg0) {
					display.syncExec(new Runnable() {
						public void run() {
							performExit(null, true);
						}});
				}
				@Override
				public void clearLog(final NitroDisplayMessage msg0) {
					if (bar!=null) {
						display.syncExec(new Runnable() {
							public void run() {
								bar.clearLog(msg0);
								main.clearLogTab();
							}});
					}					
				}
			});
		}
	}

	/**
	 * Parks a tab whose licence failed; LicenseJob activates it when a later check for the same
	 * product code succeeds.
	 */
	private void addInactiveTab(IMainTab panel) {
		if (panel==null) {
			return;
		}
		System.out.println("adding inactive tab: " + panel.getTitle());
		unlicensedTabs.add(panel);		
	}

	public void removeTab(IMainTab panel) {
		if (panel==null) {
			return;
		}
	}

	/**
	 * Senders arriving before the window and bar both exist are queued for runMainDisplay. This
	 * object listens to the sender in either case, so handleStatus sees its messages.
	 */
	public void addStatusSender(INitroStatusSender sender) {
		if (sender==null) {
			return;
		}
		if (main!=null && bar!=null) {
			if (main!=null) {
				main.addStatusSender(sender);				
			}
			if (bar!=null) {
				sender.addStatusListener(bar);				
			}
		} else {
			preloadedSenders.add(sender);		
		}
		sender.addStatusListener(this);
	}

	/**
	 * Removes the sender from the queue, and detaches it from the window and bar when they exist.
	 */
	public void removeStatusSender(INitroStatusSender sender) {
		if (sender==null) {
			return;
		}
		preloadedSenders.remove(sender);
		if (main!=null) {
			main.removeStatusSender(sender);				
		}
		if (bar!=null) {
			sender.removeStatusListener(bar);
		}
	}

	/**
	 * Products without values or a product code, and repeats of a known code, are ignored. Shell
	 * icons are set here only if the window already exists; otherwise runMainDisplay applies them
	 * from productData.
	 */
	public void addLicensedProduct(INitroLicensedProduct prod) {
		System.out.println("addLicensedProduct: "
				+ (prod.getProductValues() == null ? null : prod.getProductValues().getProductCode()));
		ProductValues vals = prod.getProductValues();
		if (vals==null) {
			return;
		}
		String code = vals.getProductCode();
		if (code==null) {
			return;
		}
		if (productData.get(code)!=null) {
			return;
		}
		productData.put(code, vals);
		setShellImages(vals.getShellImageLocations());
		runLicensingJob(vals);
	}

	public void setErrorHandler(INitroErrorHandler errHandler) {
		this.errHandler = errHandler;
	}

	/**
	 * Shows the first non-null expiry in productData's iteration order, or clears the date when no
	 * product has one.
	 */
	private void updateBarExpire() {
		if (bar==null) {
			return;
		}
		for (ProductValues vals : productData.values()) {
			if (vals.getCurrentExpire()!=null) {
				bar.setExpireDate(vals.getCurrentExpire());
				return;
			}
		}
		bar.setExpireDate((String)null);
	}

	/**
	 * Create the menubar
	 */
	private void createMenuBar(LicenseCheck check, final Shell shell) {
		// Closing the window releases licences without ending the process; the dispose listener on
		// main then ends it.
		Menu menu = new Menu(shell, SWT.BAR);
		menu.setLocation(new Point(0, 0));
		shell.setMenuBar(menu);
		menuBar = menu;
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				performExit(shell, false);
			}});

		// LicenseCheck fills the bar first. If it added any item, that first item's submenu is
		// reused as the File menu; otherwise a new File menu is created.
		check.getMenu(menu, productData);

		MenuItem eachMenu = null;
		if (menu.getItemCount()>0) {
			eachMenu = menu.getItem(0);
		}
		Menu fileMenu = null;
		if (eachMenu == null) {
			MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
			fileItem.setText("&File");
			fileMenu = new Menu(fileItem);
			fileItem.setMenu(fileMenu);
		} else {
			fileMenu = eachMenu.getMenu();
		}

		// Add in Settings under new File menu
		new MenuItem(fileMenu, SWT.SEPARATOR);

		MenuItem settings = new MenuItem(fileMenu, SWT.NONE);
		settings.setText("&Settings");
		settings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A non-null result from getSetupData is treated as changed settings that need a
				// restart.
				if (setupHandler==null) {
					errHandler.message("NitroMation", "No setup handler defined.");
					return;
				}
				setupHandler.setErrorHandler(errHandler);
				if (setupHandler.getSetupData(true, true)!=null) {
					int status = SocketUtil.isOnSocketServer();
					// Outside the socket client only a warning that a restart is needed; the client
					// sets a forced restart.
					if (status==SocketUtil.NON_SVC || status==SocketUtil.SVC_SERVER) {
						errHandler.message("NitroMation", "Change will not take effect until application is restarted");					
					} else {
						SocketUtil.setForceRestart(true);
					}
				}
			}});

		MenuItem exit = new MenuItem(fileMenu, SWT.NONE);
		exit.setText("E&xit");
		exit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				errHandler.message("NitroMation", "Exiting application.");
				performExit(shell, true);
			}});

		// The Help menu starts with About alone; help links added later test for that single item
		// to insert one separator.
		topHelp = new MenuItem(menu, SWT.CASCADE);
		topHelp.setText("&HELP");

		Menu menuHelp = new Menu(topHelp);
		topHelp.setMenu(menuHelp);

		MenuItem about = new MenuItem(menuHelp, SWT.NONE);
		about.setText("&About");
		about.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AboutDialog dlg = new AboutDialog(display.getActiveShell(), 
						SWT.DIALOG_TRIM);
				for (ProductValues vals : productData.values()) {
					dlg.addProductInfo(vals);
				}
				dlg.open();
			}});
	}

	/**
	 * Opens the URL in the window's document view, titled with the clicked menu item's text.
	 */
	private class HelpSelection extends SelectionAdapter {
		String url;

		public HelpSelection(String url0) {
			url = url0;
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			MenuItem item = (MenuItem)e.getSource();
			main.showDoc(item.getText(), url);
		}
	}

	/**
	 * Blank URLs, and calls before the menu bar exists, are skipped. While About is the only item
	 * a separator goes in first, so the first link gets a separator and later ones do not. A blank
	 * label gives the plain manual label.
	 */
	private void addHelpItem(String label, String url) {
		if (url==null || url.trim().length()==0) {
			return;
		}
		if (topHelp==null) {
			return;
		}
		Menu hm = topHelp.getMenu();
		if (hm.getItemCount()==1) {
			new MenuItem(hm, SWT.SEPARATOR);
		}

		MenuItem pdf = new MenuItem(hm, SWT.NONE);
		if (label!=null && label.trim().length()>0) {
			pdf.setText(label.trim() + " On-Line Manual");
		} else {
			pdf.setText("On-Line Manual");
		}
		pdf.addSelectionListener(new HelpSelection(url));
	}

	/**
	 * Same rules as addHelpItem, with a fixed label.
	 */
	private void addVideoItem(String label, String url) {
		if (url==null || url.trim().length()==0) {
			return;
		}
		if (topHelp==null) {
			return;
		}
		Menu hm = topHelp.getMenu();
		if (hm.getItemCount()==1) {
			new MenuItem(hm, SWT.SEPARATOR);
		}

		MenuItem videos = new MenuItem(hm, SWT.NONE);
		videos.setText("How Do I Videos...");
		videos.addSelectionListener(new HelpSelection(url));
	}

	/**
	 * HelpLink.SEPARATOR is compared by identity and becomes a separator item; other links use
	 * their own label and URL.
	 */
	private void addHelpLinks(List<HelpLink> links) {
		if (links==null || links.size()==0) {
			return;
		}
		if (topHelp==null) {
			return;
		}
		Menu hm = topHelp.getMenu();
		if (hm.getItemCount()==1) {
			new MenuItem(hm, SWT.SEPARATOR);
		}

		for (HelpLink link : links) {
			if (link == HelpLink.SEPARATOR) {
				new MenuItem(hm, SWT.SEPARATOR);
			} else {
				MenuItem pdf = new MenuItem(hm, SWT.NONE);
				pdf.setText(link.getLabel());
				pdf.addSelectionListener(new HelpSelection(link.getUrl()));				
			}
		}
	}

	public void setSetupHandler(INitroSetupDataHandler setupHandler0) {
		setupHandler = setupHandler0;
	}

	/**
	 * Releases licences first when auto-release is on, then shuts the licence client down. With
	 * killApp false the process keeps running, so the shell can close normally.
	 */
	public void performExit(Shell shell, boolean killApp) {
		if (chk!=null && LMData.isAutoReleaseLicense()) {
			chk.releaseLicenses(shell);
		}
		LicenseClientProvider.getLM().gracefulShutdown();
		if (killApp) {
			PTCImageManager.dispose();
			SWTResourceManager.dispose();
			forceExit(0);
		}		
	}

	/**
	 * The one-second timer halts the VM if shutdown stalls, since its non-daemon thread keeps
	 * running during System.exit; a throw from exit halts with status 0.
	 */
	private void forceExit(final int code) {
		try {
			Timer tm = new Timer();
			tm.schedule(new TimerTask() {
				public void run() {
					Runtime.getRuntime().halt(code);							
				}}, 1000);
			System.exit(code);
		} catch (Throwable t) {
			Runtime.getRuntime().halt(0);
		} finally {
			Runtime.getRuntime().halt(code);			
		}
	}

	/**
	 * Returns false only when there is no shell or no URLs. Otherwise it returns true even when
	 * some images fail to load, leaving null entries in the array handed to setImages.
	 */
	private boolean setShellImages(final URL[] urls) {
		if (mainShell==null || urls==null || urls.length==0) {
			return false;
		}
		display.syncExec(new Runnable() {
			public void run() {
				Image[] images = new Image[urls.length];
				for (int i=0; i<urls.length; i++) {
					try {
						InputStream is = urls[i].openStream();
						ImageData data = new ImageData(is);
						Image image;
						// A transparentPixel of -1 means the image data names no transparent
						// pixel, so no mask is built.
						if (data.transparentPixel != -1) {
							image = new Image(display, data, data.getTransparencyMask());
						} else {
							image = new Image(display, data);
						}
						images[i] = image;
					} catch (Exception ex) {
						NitroUiUtilities.errorStatic("Product icon error", ex);
					}
				}
				mainShell.setImages(images);
			}});
		return true;
	}
	
	/**
	 * -1 marks an unqueried flag. The licence client's custom value is read once and cached as 1
	 * or 0, and a missing value counts as 0.
	 */
	private void setFreeVersion(ProductValues vals) {
		if (vals.getFreeVersion()==-1){						
			Object free = LicenseClientProvider.getLM().getCustomValue(vals
					.getFullVersion(), vals.getProductCode(),
					"SLI_FREE_SOFTWARE");
			if (free == null) {
				vals.setFreeVersion(0);
			} else {
				vals.setFreeVersion(NitroUtilities.getBooleanValue(free)?1:0);
			}
		}
	}

	/**
	 * Appends the setup's version after a slash: a fixed range suffix below 7, otherwise the
	 * number itself, so version 9 adds 9. The title is unchanged when the setup cannot be read.
	 */
	private String getVersionedTitle(String title) {
		NitroSetupData setup;
		try {
			setup = NitroShared.getSetup();
		} catch (Exception ex) {
			setup = null;
		}
		if (setup!=null) {
			if (setup.getProeVersion() < 7) {
				title = title + " / Creo 4-6";
			} else {
				title = title + " / Creo " + setup.getProeVersion();
			}
		}
		return title;
	}

	private class LicenseJob extends Job {
		private ProductValues vals;

		public LicenseJob() {
			super("Nitro.Ui.Core.Licensing");
		}
		public void setValues(ProductValues vals0) {
			vals = vals0;
		}
		protected IStatus run(IProgressMonitor monitor) {
			try {
				waitForDisplay();
				boolean status = checkLicensingNew(vals);
				System.out.println("checkLicensing returned " + status);
				// Clearing licenseJob before the tab work lets the next addLicensedProduct start
				// its own job.
				licenseJob.cancel();
				licenseJob = null;
				if (status) {
					// License validation succeeded
					boolean tabSucceeded = false;
					System.out.println("unlicensed tabs: " + unlicensedTabs.size());
					// Matched tabs are collected and removed after the loop, because removing from
					// unlicensedTabs while iterating it would throw
					// ConcurrentModificationException.
					List<IMainTab> slated = new ArrayList<IMainTab>();
					for (IMainTab panel : unlicensedTabs) {
						System.out.println("checking tab " + panel.getTitle());
						if (vals.getProductCode().equals(panel.getLicenseProductCode())) {
							addActiveTab(panel);
							slated.add(panel);
							tabSucceeded = true;
						}
					}
					for (IMainTab panel : slated) {
						unlicensedTabs.remove(panel);
					}
					// No parked tab belonged to this product, so the countdown starts.
					if (!tabSucceeded) {
						startTimer();
					}
				} else {
					// License validation failed, exit program
					PTCImageManager.dispose();
					SWTResourceManager.dispose();
					forceExit(0);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return Status.OK_STATUS;			
		}
		
	}

	/**
	 * Called for each message from every sender this object listens to. For status 9 a dialog runs
	 * on the UI thread; a choice of 2 opens a second dialog, and a choice of 3 there stops each
	 * loaded tab's server. A start message closes any open dialog.
	 */
	public void handleStatus(NitroStatusMessage msg0) {
		if (msg0.getStatus()==9) {
			display.syncExec(new Runnable() {
				public void run() {
					int sel = ServerTimeoutDialog.run(mainShell.getBounds(), 0);
					if (sel==2) {
						sel = ServerTimeoutDialog.run(mainShell.getBounds(), 1);
						if (sel==3) {
							// stop the servers of all loaded tabs
							for (IMainTab tab : loadedTabs) {
								tab.killServer();
							}
							return;
						}
					}
				}});
		} else if (msg0.isStart()) {
			// kill the dialog if user has successfully started
			ServerTimeoutDialog.killDialog();
		}
	}
	
}
