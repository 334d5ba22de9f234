package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shows the chosen Excel file name and a button that picks or creates a file. A double-click opens
 * the file. The choice is stored in the BomConfig as lastfile and lastdir.
 */
public class FileSelectionBar extends Composite {

	private INitroErrorHandler errHandler = null;
	private INitroBom bom = null;
	String initialFileName = null;
	Label excelFileName;
	String fullFileName;
	/**
	 * Set to true only in setFilename. getFilename returns null until then.
	 */
	boolean fileSelected = false;
	
	/**
	 * FILTER_NAMES and FILTER_EXTS are parallel arrays passed to FileDialog, with semicolons
	 * separating the patterns within one filter. FILE_EXTS lists the endings accepted as an
	 * existing extension.
	 */
	private static final String [] FILTER_NAMES = { "Microsoft Excel Spreadsheet Files (*.xls,*.xlsx,*.xlsm)"};
	private static final String [] FILTER_EXTS = { "*.xls;*.xlsx;*.xlsm" };
	private static final String [] FILE_EXTS = { ".xls", ".xlsx", ".xlsm" };
	
	/**
	 * Create the composite.
	 */
	public FileSelectionBar(Composite parent, int style) {
		super(parent, style);
		createContents(parent.getShell());
	}
	
	public void createContents(Shell shell) {
		setLayout(new GridLayout(2, false));
		
		Label label = new Label(this, SWT.NONE);
		label.setText("Write to this Excel File:");
		
		// An empty filler in the second column, so the file-name label and the button share the
		// next row.
		new Label(this, SWT.NONE);
		
		excelFileName = new Label(this, SWT.BORDER | SWT.SHADOW_IN | SWT.CENTER | SWT.HORIZONTAL);
		excelFileName.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (bom!=null && fullFileName!=null) {
					new Thread() {
						// open the spreadsheet on a separate thread
						@Override
						public void run() {
							try {
								bom.openSpreadsheet(fullFileName);
							} catch (Exception e) {
								if (e instanceof SpreadsheetException) {
									// A SpreadsheetException is shown as formatted text; any other
									// exception is passed whole. The handler is called from the
									// background thread.
									errHandler.error("Error opening file", MainWindow.formatSpreadsheetError((SpreadsheetException)e));
								} else {
									errHandler.error("Error opening file", e);
								}
							}
						}
					}.start();
				}
			}});
		excelFileName.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		GridData gd_excelFileName = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_excelFileName.widthHint = 450;
		excelFileName.setLayoutData(gd_excelFileName);
		
		Button selectFile = new Button(this, SWT.FLAT | SWT.CENTER);
		selectFile.setToolTipText("Click to Select Existing Excel for Export");
		selectFile.setImage(SWTResourceManager.getImage(FileSelectionBar.class, "/images/folder.png"));
		selectFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectExcelFile();
			}
		});

	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Returns the file path the user chose, or null if no file has yet been chosen.
	 */
	public String getFilename() {
		if (!fileSelected) {
			return null;
		}
		return fullFileName;
	}
	
	/**
	 * Sets the error handler to use in this file selection bar -- this should be set before displaying
	 * to the user
	 * @param errorHandler
	 */
	public void setErrorHandler(INitroErrorHandler errorHandler) {
		this.errHandler = errorHandler;
	}
	
	/**
	 * Assigns the bom object associated with the spreadsheet we're trying to interact with
	 * @param bom
	 */
	public void setBom(INitroBom bom) { 
		this.bom = bom;
		// Restores the last used file from the config so the bar shows it immediately.
		if (bom!=null) {
			BomConfig config = bom.getConfig();
			if (config!=null && config.getLastfile()!=null) {
				setFilename(config.getLastfile());
			}
		}
	}

	/**
	 * Brings up a selection dialog so the user can select a file to read or write to
	 */
	public void selectExcelFile() {
		File file = selectFileLoop();
		if (file!=null) {
			setFilename(file.getAbsolutePath());
		}
	}
	
	private File selectFileLoop() {
		// SAVE style lets the user type a name that does not exist yet; such a file is created
		// below.
		FileDialog fd = new FileDialog(this.getShell(), SWT.SAVE);
		
		if (initialFileName!=null)
			fd.setFileName(initialFileName);
		fd.setText("Select Excel to Reference");
		fd.setFilterNames(FILTER_NAMES);
		fd.setFilterExtensions(FILTER_EXTS);
		boolean goodExcel = false;
		File excelFile = null;
		
		// The dialog reopens after each rejected selection. Cancel returns null, which ends the
		// loop with a null result.
		while (!goodExcel) {
			String selectedFileName = fd.open();
			if (selectedFileName != null)
			{
				{
					goodExcel = true;
					boolean found = false;
					// A name without a known ending gets ".xlsx" appended, so "report" becomes
					// "report.xlsx".
					for (String ext : FILE_EXTS) {
						if (selectedFileName.endsWith(ext)) {
							found = true;
						}
					}
					if (!found) {
						selectedFileName = selectedFileName + ".xlsx";  //default to new excel version if the user doesn't specify an extension
					}
					
					excelFile = new File(selectedFileName);
					// An existing path must be a regular, writable file; otherwise an error is
					// shown and the dialog reopens.
					if (excelFile.exists())
					{
						if (!excelFile.isFile()) {
							errHandler.error("NitroMation: File selection error", "Selection is not a file; please select another");
							goodExcel = false;  // try again
						} else if (!excelFile.canWrite())
						{
							errHandler.error("NitroMation: File selection error", "File cannot be written; please select another");
							goodExcel = false;  // try again
						}
						
					}
					else
					{
						try
						{
							// A non-null returned name replaces the chosen one within the same
							// directory. A null return keeps the typed path.
							String newFileName = bom.createNewSpreadsheet(excelFile.getAbsolutePath());
							
							if (newFileName!=null) {
								excelFile = new File(excelFile.getParentFile(), newFileName);
							}
						} catch (Exception e) {
							if (e instanceof SpreadsheetException) {
								errHandler.error("Error creating file", MainWindow.formatSpreadsheetError((SpreadsheetException)e));
							} else {
								errHandler.error ("Error creating file: " + excelFile.getAbsolutePath(), e);
							}
							e.printStackTrace();
						}
					}
				}
			} else
			{
				excelFile = null;
				goodExcel = true;
			}
		}
		
		return excelFile;
	}
	
	private void setFilename(String fName) {
		this.fullFileName = fName;
		initialFileName = fName;
		
		// Splits at the last separator of either kind. "C:\data/bom.xlsx" gives fileOnly
		// "bom.xlsx" and fileDir "C:\data". With no separator, idx is -1, so the whole string is
		// fileOnly and fileDir stays "".
		int idx = fName.lastIndexOf('\\');
		int idx2 = fName.lastIndexOf('/');
		
		if (idx2>idx) {
			idx = idx2;  // whichever is later in the string, use that as the split
		}
		
		String fileOnly = fName.substring(idx+1);
		String fileDir = "";
		if (idx>0) {
			fileDir = fName.substring(0, idx);
		}
		
		if (excelFileName!=null) {
			excelFileName.setText(fileOnly);
			excelFileName.setToolTipText(this.fullFileName);
		}
		
		BomConfig config = bom.getConfig();
		if (!fileDir.equals(config.getLastdir()) || !this.fullFileName.equals(config.getLastfile())) {
			// only save the config if something has changed
			config.setLastfile(this.fullFileName);
			config.setLastdir(fileDir);
			// A failed write is reported, but the selection still completes.
			try {
				config.writeFileValues();
			} catch (Exception e) {
				errHandler.error("Error saving file settings", e);
			}
		}
		
		// set the current directory to the directory of the selected file
		System.setProperty("user.dir", fileDir);
		
		// Set last, so getFilename reports the path only after the label and config are updated.
		fileSelected = true;
	}
	

	/**
	 * Shows the selection bar in a standalone shell
	 */
	public static void run() {
		// Creates its own Display and disposes it once the shell is closed.
		Display display = new Display();  
		Shell shell = new Shell(display);  
		shell.setText("File Dialog");  
		new FileSelectionBar(shell, SWT.NONE);
		shell.pack();  
		shell.open();  
		 
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
	
	public static void main(String[] args)
	{
		run();
	}
}
