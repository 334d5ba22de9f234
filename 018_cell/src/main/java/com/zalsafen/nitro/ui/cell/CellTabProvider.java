/*
 * Supplies the Nitro-CELL tab to a host window. The first call to getTabContent builds a
 * MainWindow, and the cell, error handler and menu bar are passed to it whether they arrive before
 * or after that. Each setter stores its value in a field so getTabContent can apply it later, and
 * forwards it at once if the window already exists. The class also sends activate, clear-log and
 * exit messages to registered display listeners. It adds two entries to the last menu of the menu
 * bar that list the cell's functions and symbols. It shows a Getting Started dialog unless the
 * cell's config records that the user turned it off.
 */
package com.zalsafen.nitro.ui.cell;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroFunctionInfo;
import com.zalsafen.nitro.common.NitroSymbolInfo;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.ui.cell.dialog.Creo3WarningDialog;
import com.zalsafen.nitro.ui.cell.dialog.ListFunctionsDialog;
import com.zalsafen.nitro.ui.cell.dialog.ListSymbolsDialog;
import com.zalsafen.nitro.ui.cell.internal.MainWindow;
import com.zalsafen.nitro.ui.common.GettingStartedDialog;
import com.zalsafen.nitro.ui.common.HelpLink;
import com.zalsafen.nitro.ui.common.IMainTab;
import com.zalsafen.nitro.ui.common.NitroDisplayListener;
import com.zalsafen.nitro.ui.common.NitroDisplayMessage;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class CellTabProvider implements IMainTab {
	/**
	 * Created on the first addDisplayListener call, so it stays null until a listener is added;
	 * the send methods check for null and do nothing in that case.
	 */
	private List<NitroDisplayListener> displayListeners;
	private INitroCell cell = null;
	private INitroErrorHandler errHandler = null;
	private MainWindow mainWin = null;
	private Menu menuBar = null;
	
	public synchronized void startup() {
		System.out.println("CellTabProvider startup");
	}
	
	/**
	 * Builds the window only on the first call; later calls return the same instance and ignore
	 * the given parent and style.
	 */
	public Composite getTabContent(Composite parent, int style) {
		if (mainWin==null) {
			mainWin = new MainWindow(parent, style);
			if (cell!=null)
				mainWin.setCell(cell);
			// The menu bar may still be null here if customizeMenu has not run yet; customizeMenu
			// passes it to the window when it does run.
			mainWin.setMenuBar(menuBar);
			mainWin.setErrorHandler(errHandler);
			mainWin.setDisplaySender(this);
			// display the Getting Started dialog
			if (cell!=null)
				displayGettingStarted();
		}
		return mainWin;
	}

	/**
	 * Uses the product's full title once a cell is set, and falls back to the plain tab name
	 * before that.
	 */
	public String getWindowTitle() {
		if (cell!=null)
			return cell.getProductData().getFullTitle();
		else
			return "Nitro-CELL";
	}
	
	public String getTitle() {
		return "Nitro-CELL";
	}

	/**
	 * Storing the cell covers the case where the window is built later, because getTabContent
	 * applies it then; if the window already exists, the cell is pushed to it and Getting Started
	 * is shown straight away.
	 */
	public void setNitroCell(INitroCell cell) {
		this.cell = cell;
		if (mainWin!=null) {
			mainWin.setCell(cell);
			displayGettingStarted();
		}
	}
	
	public void setErrorHandler(INitroErrorHandler errHandler) {
		this.errHandler = errHandler;
		if (mainWin!=null)
			mainWin.setErrorHandler(errHandler);
	}
	
	/**
	 * Returns null until a cell has been set.
	 */
	public String getLicenseProductCode() {
		return (cell!=null) ? cell.getProductData().getProductCode() : null;
	}
	
	/**
	 * Builds a new list on every call; the three SEPARATOR entries split the links into four
	 * groups.
	 */
	public List<HelpLink> getHelpLinks() {
		List<HelpLink> list = new ArrayList<HelpLink>();
		list.add(new HelpLink("Videos: v7.0 Release Notes", "https://videos.example/playlist?list=release-notes"));
		list.add(new HelpLink("Videos: Getting Started", "https://videos.example/playlist?list=getting-started"));
		list.add(new HelpLink("Videos: Use Cases", "https://videos.example/playlist?list=use-cases"));
		list.add(new HelpLink("Videos: Execution Functions", "https://videos.example/playlist?list=execution-functions"));
		list.add(HelpLink.SEPARATOR);
		
		list.add(new HelpLink("Videos: Pro/PROGRAM", "https://videos.example/playlist?list=pro-program"));
		list.add(new HelpLink("Videos: Nitro-PROGRAM", "https://videos.example/playlist?list=nitro-program"));
		list.add(HelpLink.SEPARATOR);
		
		list.add(new HelpLink("Videos: Parameters", "https://videos.example/playlist?list=parameters"));
		list.add(new HelpLink("Videos: Relations", "https://videos.example/playlist?list=relations"));
		list.add(HelpLink.SEPARATOR);
		
		list.add(new HelpLink("Videos: Vendor Video Channel", "https://videos.example/channel"));
		
		return list;
	}
	
	/**
	 * Null listeners are ignored. Duplicates are not checked, so a listener added twice gets every
	 * message twice.
	 */
	public synchronized void addDisplayListener(NitroDisplayListener l)
	{  
		if (l==null)
			return;
		if (displayListeners==null)
			displayListeners = new ArrayList<NitroDisplayListener>();
		displayListeners.add(l);
	}
	
	public synchronized void removeDisplayListener(NitroDisplayListener l) {   
		if (l==null || displayListeners==null)
			return;
		// indexOf removes only the first match, so a listener that was added twice must be removed
		// twice.
		int index = displayListeners.indexOf(l);
		if (index>=0)
			displayListeners.remove(index);
	}

	public void sendActivateDisplayMessage() {
		if (displayListeners!=null) {
			// action 0: activate
			NitroDisplayMessage msg = new NitroDisplayMessage(0);
			// The display name is this tab's title, so listeners can tell which display asked to
			// be activated.
			msg.setDisplayName(getTitle());
			for (NitroDisplayListener listener : displayListeners) {
				listener.activateDisplay(msg);
			}
		}
	}
	
	@Override
	public void sendActivateLogMessage() {
		if (displayListeners!=null) {
			// action 0: activate
			NitroDisplayMessage msg = new NitroDisplayMessage(0);
			// Uses the same activate code as sendActivateDisplayMessage, but names the display
			// "log" instead of this tab.
			msg.setDisplayName("log");
			for (NitroDisplayListener listener : displayListeners) {
				listener.activateDisplay(msg);
			}
		}
	}
	
	public void sendClearLogMessage() {
		if (displayListeners!=null) {
			// action 1: clear log
			NitroDisplayMessage msg = new NitroDisplayMessage(1);
			// Calls clearLog rather than activateDisplay on each listener, with this tab's title
			// as the display name.
			msg.setDisplayName(getTitle());
			for (NitroDisplayListener listener : displayListeners) {
				listener.clearLog(msg);
			}
		}
	}
	
	@Override
	public void sendExitApplicationMessage() {
		if (displayListeners!=null) {
			// action 2: exit application
			NitroDisplayMessage msg = new NitroDisplayMessage(2);
			// Each listener's exitApplication is called in the order the listeners were added.
			msg.setDisplayName(getTitle());
			for (NitroDisplayListener listener : displayListeners) {
				listener.exitApplication(msg);
			}
		}
	}
	
	/**
	 * Keeps the menu bar for a window built later. It then takes the dropdown of the last
	 * top-level item and adds a separator and two entries to it. For example, with File, Edit and
	 * Help, index 3-1=2 picks Help.
	 */
	public void customizeMenu(Menu menuBar) {
		this.menuBar = menuBar;
		if (mainWin!=null)
			mainWin.setMenuBar(menuBar);
		// If that item has no dropdown, nothing is added, but the menu bar has already been stored
		// and forwarded.
		MenuItem item = menuBar.getItem(menuBar.getItemCount()-1);
		if (item==null)
			return;
		Menu pm = item.getMenu();
		if (pm==null)
			return;
		item = new MenuItem(pm, SWT.SEPARATOR);
		item = new MenuItem(pm, SWT.NONE);
		item.setText("Supported Functions");
		item.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent event) {
				try {
					// The list is fetched when the entry is clicked, so it reflects the cell at
					// that moment. Any Throwable from fetching or from the dialog is reported
					// through errorStatic and printed.
					List<NitroFunctionInfo> funcs = cell.listFunctions();
					// A null or empty list shows an error through the handler, if one is set, and
					// opens no dialog.
					if (funcs==null || funcs.size()==0) {
						if (errHandler!=null)
							errHandler.error("Suppored Functions", "No supported functions found");
						return;
					}
					// The dialog is placed using the bounds of the main window's shell.
					ListFunctionsDialog.run(mainWin.getShell().getBounds(), funcs);
				} catch (Throwable ex) {
					NitroUiUtilities.errorStatic("Nitro-CELL error", ex);
					ex.printStackTrace();
				}
			}
		});
		item = new MenuItem(pm, SWT.NONE);
		item.setText("ProE/Creo Text Symbols");
		item.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent event) {
				try {
					// Works the same way as the functions entry, but fetches the cell's text
					// symbols.
					List<NitroSymbolInfo> sym = cell.listSymbols();
					if (sym==null || sym.size()==0) {
						if (errHandler!=null)
							errHandler.error("Text Symbols", "No symbols found");
						return;
					}
					ListSymbolsDialog.run(mainWin.getShell().getBounds(), sym);
				} catch (Throwable ex) {
					NitroUiUtilities.errorStatic("Nitro-CELL error", ex);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Callers must have set both cell and mainWin, because both are dereferenced here. asyncExec
	 * queues the dialog on the UI thread, so it runs after the current event, such as building the
	 * window, has finished.
	 */
	private void displayGettingStarted() {
		if (cell.getConfig().isNoGettingStarted())
			return;
		mainWin.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				boolean hidewelcome = GettingStartedDialog.run(mainWin.getShell(), cell.getConfig().getAppname());
				// If the user ticks hide, the flag is set in memory before the config is written.
				// If writing fails, the exception is only printed, so the dialog stays hidden for
				// this session but may return next time.
				if (hidewelcome) {
					cell.getConfig().setNoGettingStarted(true);
					try {
						cell.getConfig().write();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}
	private void displayGettingStartedForCreo3() {
		mainWin.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Creo3WarningDialog.run(mainWin.getShell());
				
				if (cell.getConfig().isNoGettingStarted())
					return;
				boolean hidewelcome = GettingStartedDialog.run(mainWin.getShell(), cell.getConfig().getAppname());
				if (hidewelcome) {
					cell.getConfig().setNoGettingStarted(true);
					try {
						cell.getConfig().write();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Does nothing when no cell has been set.
	 */
	public void killServer() {
		if (cell != null) {
			cell.killServer();
		}
	}
}
