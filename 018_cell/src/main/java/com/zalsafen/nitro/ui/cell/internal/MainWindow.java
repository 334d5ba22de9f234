/*
 * Builds the main SWT panel of image labels used as buttons, and runs each chosen workbook action
 * on its own worker thread. A click goes through handleButton to addSheet, exportModel,
 * upgradeWorkbook, execAutomation or stopAutomation; all but the last first call
 * validateExportFile for a workbook path, and any input is gathered through dialogs on the UI
 * thread. Every worker except the stop thread disables the controls through EnableButtonsThread
 * before calling the INitroCell, posts its result dialogs back with syncExec, and re-enables the
 * controls in a finally block. setCell and setErrorHandler must be called before any button is
 * used, because both fields start out null.
 */
package com.zalsafen.nitro.ui.cell.internal;

import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.common.internal.KillFile;
import com.zalsafen.nitro.ui.cell.dialog.AddSheetDialog;
import com.zalsafen.nitro.ui.cell.dialog.AddSheetFailDialog;
import com.zalsafen.nitro.ui.cell.dialog.AddSheetSuccessDialog;
import com.zalsafen.nitro.ui.cell.dialog.AddSubSheetDialog;
import com.zalsafen.nitro.ui.cell.dialog.ExportDialog;
import com.zalsafen.nitro.ui.cell.dialog.ExportFailDialog;
import com.zalsafen.nitro.ui.cell.dialog.ExportNoDataDialog;
import com.zalsafen.nitro.ui.cell.dialog.ExportSuccessDialog;
import com.zalsafen.nitro.ui.cell.dialog.UpgradeDialog;
import com.zalsafen.nitro.ui.cell.dialog.UpgradeFailDialog;
import com.zalsafen.nitro.ui.cell.dialog.UpgradeSuccessDialog;
import com.zalsafen.nitro.ui.common.NitroDisplaySender;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This class creates the main UI window. It is an SWT Composite, so it needs
 * to be created with an SWT composite parent.
 */
public class MainWindow extends Composite {
	/**
	 * The backend that does the workbook work, null until setCell is called; the add, export,
	 * upgrade and automation actions all dereference it.
	 */
	private INitroCell cell = null;
	/**
	 * Receives user-facing errors and messages, null until setErrorHandler is called; it is called
	 * from worker threads as well as from the UI thread.
	 */
	private INitroErrorHandler errHandler = null;
	FileSelectionBar fileSelectionBar = null;
	/**
	 * Optional; when set, EnableButtonsThread enables and disables it together with the buttons.
	 */
	private Menu menuBar = null;
	private Shell shell = null;
	/**
	 * Optional target for the exit and activate-log messages; each use checks it for null first.
	 */
	private NitroDisplaySender displaySender = null;
	/**
	 * Image labels that act as buttons; handleButton tells them apart by object identity.
	 */
	Label btnAddBatch;
	Label btnAddData;
	Label btnAddExecute;
	Label btnExport;
	Label btnUpgrade;
	Label btnDoit;
	Label lblDoIt;

	/**
	 * True while an ExecAutomationThread is running. It is written on that worker thread and read
	 * on the UI thread by handleButton and setDoitImage to choose between starting and stopping.
	 */
	boolean automationRunning = false;
	
	public MainWindow(Composite parent, int style) {
		super(parent, style);
		// Three columns: the file bar and the first separator span all three, the vertical
		// separator and the automation panel take columns two and three across three rows, and the
		// remaining widgets stack in column one.
		setLayout(new GridLayout(3, false));
		shell = getShell();
		
		fileSelectionBar = new FileSelectionBar(this, SWT.NONE);
		fileSelectionBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Both fields are still null at this point, so the bar only gets real values when
		// setErrorHandler and setCell are called later.
		fileSelectionBar.setErrorHandler(errHandler);
		fileSelectionBar.setCell(cell);
		
		Label lblSeparator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Composite compPanel1 = new Composite(this, SWT.NONE);
		compPanel1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		// Five columns: three image buttons separated by two 30-pixel spacers, then a caption row
		// in which empty labels fill the spacer columns.
		compPanel1.setLayout(new GridLayout(5, false));
		
		Label lblAddNew = new Label(compPanel1, SWT.NONE);
		lblAddNew.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		lblAddNew.setText("Add New Worksheet Type");
		
		// One listener shared by all six buttons. A click counts only when a release follows a
		// press and lands inside the label, so dragging off the label before letting go cancels
		// the click.
		MouseAdapter clickListener = new MouseAdapter() {
			// A single flag for every button, because the adapter instance is shared.
			boolean downed = false;
			@Override
			public void mouseUp(MouseEvent e) {
				if (!downed) return;
				downed = false;
				
				// Event coordinates are relative to the label, so a negative value or one beyond
				// the label's size means the pointer has left it.
				if (e.x < 0 || e.y < 0) return;
				Control ctrl = (Control)e.getSource();
				if (e.x > ctrl.getSize().x || e.y > ctrl.getSize().y) return;
				
				handleButton((Control)e.getSource());
			}

			@Override
			public void mouseDown(MouseEvent e) {
				downed = true;
			}
		};
		
		btnAddExecute = new Label(compPanel1, SWT.NONE);
		btnAddExecute.addMouseListener(clickListener);
		btnAddExecute.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnAddExecute.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/Execute_Worksheet_64.png"));
		
		Label lblSpacer1 = new Label(compPanel1, SWT.NONE);
		GridData gd_lblSpacer1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSpacer1.widthHint = 30;
		lblSpacer1.setLayoutData(gd_lblSpacer1);
		
		btnAddData = new Label(compPanel1, SWT.NONE);
		btnAddData.addMouseListener(clickListener);
		btnAddData.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnAddData.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/Data_Worksheet_64.png"));

		Label lblSpacer2 = new Label(compPanel1, SWT.NONE);
		GridData gd_lblSpacer2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSpacer2.widthHint = 30;
		lblSpacer2.setLayoutData(gd_lblSpacer2);
		
		btnAddBatch = new Label(compPanel1, SWT.NONE);
		btnAddBatch.addMouseListener(clickListener);
		btnAddBatch.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnAddBatch.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/Batch_Worksheet_64.png"));

		Label lblAddExecute = new Label(compPanel1, SWT.NONE);
		lblAddExecute.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblAddExecute.setText("Execute Sheet");
		
		// Fills the spacer column so that the next caption sits under the data button.
		new Label(compPanel1, SWT.NONE);

		Label lblAddData = new Label(compPanel1, SWT.NONE);
		lblAddData.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblAddData.setText("Data Sheet");
		
		new Label(compPanel1, SWT.NONE);
		
		Label lblAddBatch = new Label(compPanel1, SWT.NONE);
		lblAddBatch.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblAddBatch.setText("Batch Sheet");
		
		Label verticalSeparator1 = new Label(this, SWT.SEPARATOR | SWT.VERTICAL);
		// Spans three rows so that it runs beside the first panel, the lower separator and the
		// special-functions panel.
		verticalSeparator1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 3));
		verticalSeparator1.setBounds(0, 0, 2, 64);
		
		Composite compPanel2 = new Composite(this, SWT.NONE);
		compPanel2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 3));
		compPanel2.setLayout(new GridLayout(1, false));
		
		Label lblDo1 = new Label(compPanel2, SWT.NONE);
		lblDo1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblDo1.setText("Execute Automation");
		
		btnDoit = new Label(compPanel2, SWT.NONE);
		btnDoit.addMouseListener(clickListener);
		btnDoit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnDoit.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/DoIt_128.png"));
		
		lblDoIt = new Label(compPanel2, SWT.NONE);
		lblDoIt.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblDoIt.setText("DO IT!");
		
		Label lblSeparator2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Composite compPanel3 = new Composite(this, SWT.NONE);
		compPanel3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		compPanel3.setSize(64, 64);
		// Same pattern as the first panel: two image buttons around a spacer, with their captions
		// in the row below.
		compPanel3.setLayout(new GridLayout(3, false));
		
		Label lblSpecial = new Label(compPanel3, SWT.NONE);
		lblSpecial.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		lblSpecial.setText("Special Functions");
		
		btnExport = new Label(compPanel3, SWT.NONE);
		btnExport.addMouseListener(clickListener);
		btnExport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnExport.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/Export_Model_64.png"));
		
		Label lblSpacer3 = new Label(compPanel3, SWT.NONE);
		GridData gd_lblSpacer3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSpacer3.widthHint = 30;
		lblSpacer3.setLayoutData(gd_lblSpacer3);
		
		btnUpgrade = new Label(compPanel3, SWT.NONE);
		btnUpgrade.addMouseListener(clickListener);
		btnUpgrade.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnUpgrade.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/Upgrade_Worksheet_64.png"));
		
		Label lblExportModel = new Label(compPanel3, SWT.NONE);
		lblExportModel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblExportModel.setText("Export Model");
		
		new Label(compPanel3, SWT.NONE);
		
		Label lblUpgrade = new Label(compPanel3, SWT.NONE);
		lblUpgrade.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblUpgrade.setText("Upgrade Workbook");
		
		// Brings the image and caption into line with automationRunning, which is false at this
		// point.
		setDoitImage();
	}

	/**
	 * SWT rejects subclasses of its widgets unless this check is overridden, so the empty body is
	 * what allows MainWindow to extend Composite.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Dispatches by comparing the event source with each button field; a source that matches none
	 * of them does nothing.
	 */
	private void handleButton(Control source) {
		if (source == btnAddExecute) {
			addSheet(NitroCellUiConstants.SHEET_EXECUTE);
			
		} else if (source == btnAddData) {
			addSheet(NitroCellUiConstants.SHEET_DATA);
			
		} else if (source == btnAddBatch) {
			// batch sheets are not available in the Freemium version
			if (cell.getProductData().isFreemium()) {
				errHandler.error("Add New Batch Worksheet",
						"Sorry, this function is NOT available in the Freemium Version :(");
			} else {
				addSheet(NitroCellUiConstants.SHEET_BATCH);
			}
			
		} else if (source == btnExport) {
			exportModel();
			
		} else if (source == btnUpgrade) {
			upgradeWorkbook();
			
		} else if (source == btnDoit) {
			// The same button toggles: it starts the automation, or asks it to stop while it is
			// running.
			if (automationRunning) {
				stopAutomation();
			} else {
				execAutomation();
			}
		}
	}
	
	/**
	 * Passes the backend on to the file bar, which was built with a null one.
	 */
	public void setCell(INitroCell apiCell) {
		this.cell = apiCell;
		if (fileSelectionBar != null)
			fileSelectionBar.setCell(apiCell);
	}
	
	public void setErrorHandler(INitroErrorHandler errHandler) {
		this.errHandler = errHandler;
		if (fileSelectionBar != null)
			fileSelectionBar.setErrorHandler(errHandler);
	}
	
	/**
	 * Runs on the UI thread. It gathers the path and the sheet name through dialogs, then leaves
	 * the workbook change to an AddSheetThread.
	 */
	public void addSheet(int type) {
		String exportFile = validateExportFile();
		if (exportFile == null) return;
		
		String sheetName = null;
		boolean addToMain = false;
		// prompt for a sheetname parameter
		if (type == NitroCellUiConstants.SHEET_DATA || type == NitroCellUiConstants.SHEET_EXECUTE || type == NitroCellUiConstants.SHEET_BATCH) {
			AddSubSheetDialog.Result result =
					AddSubSheetDialog.run(shell.getBounds(), type);
			if (result != null) {
				sheetName = result.sheetName;
				addToMain = result.addToMain;
			} else {
				return;
			}
		} else {
			sheetName = AddSheetDialog.run(shell.getBounds(), type);
			if (sheetName == null) return;
		}
		
		// create the thread to add the sheet to the workbook
		AddSheetThread thread = new AddSheetThread();
		thread.filename = exportFile;
		thread.sheetName = sheetName;
		thread.addToMain = addToMain;
		thread.type = type;
		// The bounds are read here on the UI thread, because SWT lets only that thread touch the
		// shell; the worker passes them on to its dialogs.
		thread.bounds = shell.getBounds();
		thread.start();
	}
	
	/**
	 * The automation runs on a worker so that the UI thread stays free to handle the stop click
	 * while it runs.
	 */
	public void execAutomation() {
		String exportFile = validateExportFile();
		if (exportFile == null) return;
		
		// create the thread to execute the automation program
		ExecAutomationThread thread = new ExecAutomationThread();
		thread.filename = exportFile;
		thread.start();
	}
	
	public void stopAutomation() {
		// create the thread that will create a special file on the file system
		// to 'kill' the ExecAutomationThread
		Thread thread = new StopAutomationThread();
		thread.start();
	}
	
	public void upgradeWorkbook() {
		String exportFile = validateExportFile();
		if (exportFile == null) return;
		
		// Asks for the upgrade options; a null result ends the action before any thread starts.
		UpgradeDialog.ReturnData result =
				UpgradeDialog.run(shell.getBounds());
		if (result == null) return;
		
		// create the thread to upgrade the workbook
		UpgradeWorkbookThread thread = new UpgradeWorkbookThread();
		thread.filename = exportFile;
		thread.includeIfSample = result.includeIfSample;
		thread.noFormatUpdate = result.noFormatUpdate;
		thread.bounds = shell.getBounds();
		thread.start();
	}
	
	public void exportModel() {
		String exportFile = validateExportFile();
		if (exportFile == null) return;
		
		// create the thread to export the model
		ExportModelThread thread = new ExportModelThread();
		thread.filename = exportFile;
		thread.bounds = shell.getBounds();
		thread.start();
	}
	
	/**
	 * Returns the path to use, or null to abort. A path whose file name equals the backend's
	 * default filename is accepted without further checks, and any other non-null path is also
	 * returned as it is; only an empty selection leads to the prompt, the file chooser and the
	 * confirmation below.
	 */
	public String validateExportFile() {
		String exportFile = fileSelectionBar.getFilename();
		File exportFileObj = null;

		if (exportFile != null) {
			exportFileObj = new File(exportFile);
			if (exportFileObj.getName().equals(cell.getDefaultFilename())) return exportFile;
		}
		
		if (exportFile == null) {
			errHandler.message("NitroMation: Missing File", 
					"You must select an Excel File and Location to use.\n\n"+
					"If you do not have an excel file, press 'Cancel' in the next dialog,\n"+
					"and a default file '"+cell.getDefaultFilename()+"' will be created automatically.");
			
			fileSelectionBar.selectExcelFile();
			exportFile = fileSelectionBar.getFilename();
			if (exportFile != null)
				exportFileObj = new File(exportFile);
			// After the chooser, a path is accepted if its file name is the default one (that file
			// need not exist yet) or if it names an existing file. A still-null path fails both
			// tests. For example, picking a non-default file that does not exist gives the error
			// and returns null.
			if ((exportFile == null || !exportFileObj.getName().equals(cell.getDefaultFilename()))
				&& (exportFile == null || !exportFileObj.exists()) ) {
				errHandler.error("NitroMation: Missing Export Location", 
						"You must select an Excel File and Location before Exporting any reports.\n\n"+
						"Select the folder icon, if you do not have an excel file, press 'Cancel' "+
						"and it will default to '"+cell.getDefaultFilename()+"'");
				return null;
			}
			
			MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION | SWT.SYSTEM_MODAL);
			box.setText("NitroMation: Continue Execution?");
			String msg = "Selected file will now be used for the execution process you have selected.\n\n"+
						"Do you want to continue?";
			box.setMessage(msg);
			int rc = box.open();
			// Any answer other than Yes aborts with null.
			if (rc != SWT.YES) {
				return null;
			}
		}
		
		return exportFile;
	}
	
	/**
	 * Must run on the UI thread; it is called from the constructor and from EnableButtonsThread
	 * when swapDoit is set.
	 */
	private void setDoitImage() {
		if (automationRunning) {
			btnDoit.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/StopIt_128.png"));
			lblDoIt.setText("STOP!");
		} else {
			btnDoit.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/DoIt_128.png"));
			lblDoIt.setText("DO IT!");
		}
	}
	
	public void setMenuBar(Menu menuBar) {
		this.menuBar = menuBar;
	}
	
	/**
	 * A Runnable that the workers hand to syncExec. With swapDoit set, the Doit label is left
	 * enabled and only its image and caption are swapped, so the automation can still be stopped
	 * while every other control is disabled.
	 */
	private class EnableButtonsThread implements Runnable {
		public boolean enabled;
		public boolean swapDoit;
		
		public void run() {
			btnAddBatch.setEnabled(enabled);
			btnAddData.setEnabled(enabled);
			btnAddExecute.setEnabled(enabled);
			btnExport.setEnabled(enabled);
			btnUpgrade.setEnabled(enabled);

			fileSelectionBar.setEnabled(enabled);
			if (swapDoit) {
				setDoitImage();
			} else {
				btnDoit.setEnabled(enabled);
			}
			
			if (menuBar != null) {
				NitroUiUtilities.enableMenuBar(menuBar, enabled);
			}
		}
	}
	
	private class ExecAutomationThread extends Thread {
		public String filename;
		
		public void run() {
			// Its swapDoit stays true for both calls, so the finally block restores the DoIt image
			// rather than touching the label's enabled state.
			EnableButtonsThread enableThread = new EnableButtonsThread();
			// A one-element array lets the dialog Runnable set a flag that this method reads
			// later, since a captured local variable must be effectively final.
			final boolean[] upgradeRequested = { false };
			
			try {
				// set the flag that the automation is running
				automationRunning = true;
				// disable the other controls and swap the 'Doit' image to 'Stop'
				enableThread.enabled = false;
				enableThread.swapDoit = true;
				// The flag is set before this call so that setDoitImage, which runs inside it,
				// already shows the stop image.
				getDisplay().syncExec(enableThread);
			
				// execute the automation program
				int status = cell.execAutomation(filename);
				
				// the workbook has no Main sheet
				if (status == INitroCell.ERROR_NON_NITROCELL) {
					// Blocks the worker until the user answers, because the box has to be opened
					// on the UI thread.
					getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION | SWT.SYSTEM_MODAL);
							box.setText("Upgrade workbook?");
							box.setMessage("This workbook does not have a Main sheet.  Do you want to upgrade it?");
							int rc = box.open();
							if (rc == SWT.YES) {
								// The upgrade starts once the controls have been re-enabled
								// below; upgradeWorkbook starts its own worker thread.
								upgradeRequested[0] = true;
							}
						}
					});
				}
				
			} catch (NitroException err) {
				// An exit request from the backend closes the application instead of reporting an
				// error. The finally block still re-enables the controls before the return takes
				// effect, and the upgrade check below is skipped.
				if (err.getType() == NitroException.TYPE_EXIT) {
					getDisplay().syncExec(new Runnable() {
						public void run() {
							if (displaySender != null) {
								displaySender.sendExitApplicationMessage();
							}
						}
					});
					return;
				} else if (err instanceof SpreadsheetException) {
					// Spreadsheet failures get the extra hints added by formatSpreadsheetError.
					errHandler.error("Automation error", formatSpreadsheetError((SpreadsheetException)err));
				} else {
					errHandler.error("Automation error", err);
				}
				err.printStackTrace();
			} catch (Throwable t) {
				errHandler.error("Automation error", t);
				t.printStackTrace();
			} finally {
				// set the flag that the automation is finished
				automationRunning = false;
				// enable the other controls and restore the 'Doit' image
				enableThread.enabled = true;
				// The flag was cleared before this call, so setDoitImage switches back to the DoIt
				// image.
				getDisplay().syncExec(enableThread);
			}
			// Run through syncExec because upgradeWorkbook opens dialogs and reads the shell.
			if (upgradeRequested[0]) {
				getDisplay().syncExec(new Runnable() {
					public void run() {
						upgradeWorkbook();
					}
				});
			}
		}
	}
	
	/**
	 * Only creates the kill file; the controls are restored by the ExecAutomationThread's finally
	 * block once execAutomation returns, not here.
	 */
	private class StopAutomationThread extends Thread {
		public void run() {
			try {
				// write the kill file to the file system to signal the ExecAutomationThread
				// to stop
				KillFile.create();
				
			} catch (Throwable t) {
				errHandler.error("Stop Automation error", t);
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * addSheet sets its fields before start, and they are only read after that.
	 */
	private class AddSheetThread extends Thread {
		public String filename;
		public int type;
		public String sheetName;
		public boolean addToMain;
		public Rectangle bounds;

		public void run() {
			EnableButtonsThread enableThread = new EnableButtonsThread();
			
			try {
				enableThread.enabled = false;
				getDisplay().syncExec(enableThread);

				// Picks the backend call by sheet type; the addToMain flag is passed through
				// unchanged.
				if (type == NitroCellUiConstants.SHEET_BATCH) {
					cell.addBatchSheet(filename, sheetName, addToMain);
				} else if (type == NitroCellUiConstants.SHEET_DATA) {
					cell.addDataSheet(filename, sheetName, addToMain);
				} else if (type == NitroCellUiConstants.SHEET_EXECUTE) {
					cell.addExecuteSheet(filename, sheetName, addToMain);
				}
				
				// The success dialog is reached only when the backend call returned without
				// throwing.
				getDisplay().syncExec(new Runnable() {
					public void run() {
						AddSheetSuccessDialog.run(bounds, type, addToMain);
					}
				});
				
			} catch (Throwable t) {
				// Any failure, checked or not, shows the fail dialog; the error handler is not
				// called in this thread.
				getDisplay().syncExec(new Runnable() {
					public void run() {
						AddSheetFailDialog.run(bounds, type);
					}
				});
				
				t.printStackTrace();
			} finally {
				// enable the buttons so the UI is usable again
				enableThread.enabled = true;
				getDisplay().syncExec(enableThread);
			}
		}
	}

	/**
	 * Its fields come from upgradeWorkbook and from the UpgradeDialog result.
	 */
	private class UpgradeWorkbookThread extends Thread {
		public String filename;
		public boolean includeIfSample;
		public boolean noFormatUpdate;
		public Rectangle bounds;
		
		public void run() {
			EnableButtonsThread enableThread = new EnableButtonsThread();
			
			try {
				enableThread.enabled = false;
				getDisplay().syncExec(enableThread);

				int error = cell.upgradeWorkbook(filename, includeIfSample, noFormatUpdate);

				getDisplay().syncExec(new Runnable() {
					public void run() {
						// A return of 4 shows the warning box, which then asks the display sender
						// to bring up the log; any other value shows the success dialog.
						if (error == 4) {
							getDisplay().syncExec(new Runnable() {
								public void run() {
									MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING | SWT.SYSTEM_MODAL);
									box.setText("Upgrade workbook warning");
									box.setMessage("OK, DON'T Freak Out!\n\n"+ 
											"We are just notifying you that your Workbook HAS BEEN SUCCESSFULLY UPGRADED. BUT, "+
											"we found some worksheets that are NOT used directly by Nitro-CELL.\n\n"+
											"This is very likely NOT a problem, but IF you are using an -OLD- Nitro-CELL Excel Workbook, "+
											"you may need to adjust your Data and/or Execution Worksheet Headers so that Nitro-CELL can detect"+
											" them and execute properly.\n\n"+
											"The list of worksheets has been logged that we DID NOT Upgrade. Please review and fix if necessary.\n");
									box.open();
									if (displaySender != null) {
										displaySender.sendActivateLogMessage();
									}
								}
							});
						} else {
							UpgradeSuccessDialog.run(bounds);
						}
					}
				});
				
			} catch (Throwable t) {
				// Failures here go both to the error handler and to the fail dialog.
				errHandler.error("Upgrade error", t);
				
				getDisplay().syncExec(new Runnable() {
					public void run() {
						UpgradeFailDialog.run(bounds);
					}
				});
				
				t.printStackTrace();
			} finally {
				// enable the buttons so the UI is usable again
				enableThread.enabled = true;
				getDisplay().syncExec(enableThread);
			}
		}
	}
	
	/**
	 * Runs in four steps: the backend check, the options dialog on the UI thread, the export
	 * itself, then the result dialog.
	 */
	private class ExportModelThread extends Thread {
		public String filename;
		public Rectangle bounds;
		
		public void run() {
			EnableButtonsThread enableThread = new EnableButtonsThread();
			
			try {
				enableThread.enabled = false;
				getDisplay().syncExec(enableThread);

				String checkError = cell.exportModelCheck(filename);
				// A non-null string is the check's error text. The return still passes through
				// finally, which re-enables the controls.
				if (checkError != null) {
					errHandler.error("Export error", checkError);
					return;
				}
				ExportDialogThread dialogThread = new ExportDialogThread();
				// syncExec blocks until the dialog has closed, so the field is already set when it
				// is read on the next line.
				getDisplay().syncExec(dialogThread);
				ExportConfig exportConfig = dialogThread.exportConfig;
				
				// A null config ends the export with no result dialog.
				if (exportConfig == null) {
					return;
				}
				
				int error = cell.exportModel(filename, exportConfig);
				
				// present the result of the export to the user
				getDisplay().syncExec(new ExportResultThread(error, bounds));
				
			} catch (Throwable t) {
				if (t instanceof SpreadsheetException) {
					errHandler.error("Export error", formatSpreadsheetError((SpreadsheetException)t));
				} else {
					errHandler.error("Export error", t);
				}
				// Code 1 is neither 0 nor 5, so ExportResultThread shows the fail dialog.
				getDisplay().syncExec(new ExportResultThread(1, bounds));
				t.printStackTrace();
			} finally {
				// enable the buttons so the UI is usable again
				enableThread.enabled = true;
				getDisplay().syncExec(enableThread);
			}
		}
	}
	
	/**
	 * A Runnable that carries the dialog's result back to the worker thread through its field.
	 */
	private class ExportDialogThread implements Runnable {
		ExportConfig exportConfig;
		
		public void run() {
			exportConfig = ExportDialog.run(shell.getBounds());
		}
	}
	
	/**
	 * A Runnable that maps an export result code to one of three dialogs on the UI thread.
	 */
	private class ExportResultThread implements Runnable {
		int error;
		Rectangle bounds;
		
		public ExportResultThread(int error, Rectangle bounds) {
			this.error = error;
			this.bounds = bounds;
		}
		
		public void run() {
			// 5: nothing to export, 0: success, anything else: failure
			if (error == 5) {
				ExportNoDataDialog.run(bounds);
			} else if (error == 0) {
				ExportSuccessDialog.run(bounds);
			} else {
				ExportFailDialog.run(bounds);
			}
		}
	}

	/**
	 * Creates a user-friendly error message from a SpreadsheetException
	 * 
	 * @param err The SpreadsheetException to format
	 * 
	 * @return A formatted error message. <b>NOTE:</b> all error messages
	 * created by this method are specialized for the case when the
	 * SpreadsheetException was thrown as a result of user actions with Excel
	 * open.
	 */
	public static String formatSpreadsheetError(SpreadsheetException err) {
		StringBuffer buf = new StringBuffer();
		buf.append(err.getMessage());
		// Ensures exactly one closing period before the hints: "Write failed" becomes "Write
		// failed.", "Write failed." is kept as it is, and an empty message becomes ".". A null
		// message is appended by StringBuffer as "null".
		if (buf.length() == 0 || buf.charAt(buf.length()-1) != '.' ) buf.append(".");
		buf.append("\n\n");
		buf.append("Lost access to Excel File!\n");
		buf.append("Are you editing something in Excel?\n");
		buf.append("Are you 'Previewing' the File in Windows File Explorer?");
		return buf.toString();
	}

	/**
	 * Null unless setDisplaySender has been called.
	 */
	public NitroDisplaySender getDisplaySender() {
		return displaySender;
	}

	public void setDisplaySender(NitroDisplaySender displaySender) {
		this.displaySender = displaySender;
	}
}
