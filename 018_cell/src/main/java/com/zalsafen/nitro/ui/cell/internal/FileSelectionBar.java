package com.zalsafen.nitro.ui.cell.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.nitro.nitrocell.common.internal.CellConfig;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.ui.common.PTCImageManager;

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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements a display panel in the main NitroCell window that lets users
 * select a new output Excel file, and displays the filename that was selected
 *
 */
public class FileSelectionBar extends Composite 
{
	/**
	 * Must be set before any selection or open error occurs; it is used without a null check.
	 */
	private INitroErrorHandler errHandler=null;
	private INitroCell cell=null;
	File initialFile = null;
	Label excelFileName;
	
	String fullFileName;
	/**
	 * getFilename() returns null until setFilename() has run at least once.
	 */
	boolean fileSelected = false;
	
	private static final String[] FILTER_NAMES = {
		"Microsoft Excel Spreadsheet Files (*.xls,*.xlsx,*.xlsm)",
		};
	
	/**
	 * Matched to FILTER_NAMES by index; one filter may list several patterns separated by
	 * semicolons.
	 */
	private static final String[] FILTER_EXTS = {
		"*.xls;*.xlsx;*.xlsm",
		};

	public FileSelectionBar(Composite parent, int style) 
	{
		super(parent, style);
		createContents(parent.getShell());
	}
	public void createContents(final Shell parent)
	{		
		setLayout(new GridLayout(2, false));
		
		Label programTitle = new Label(this,SWT.NONE);
		programTitle.setText("Write to this Excel File:");
		
		new Label(this,SWT.NONE);
		
		// a selected Excel file
		excelFileName = new Label(this,SWT.CENTER | SWT.BORDER | SWT.HORIZONTAL | SWT.SHADOW_IN);
		excelFileName.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent arg0) {
				// Double-click acts only after a cell is set and a file has been recorded.
				if (cell != null && fullFileName!=null) {
					// throw the Excel launch operation in a thread to avoid freezing the UI
					(new Thread() { public void run() {
						// Runs off the SWT UI thread, so errHandler is called from this background
						// thread.
						try {
		    				cell.openSpreadsheet(fullFileName);
		    			} catch (Exception e) {
		    				if (e instanceof SpreadsheetException)
		    					errHandler.error("Error opening file", MainWindow.formatSpreadsheetError((SpreadsheetException)e));
		    				else
		    					errHandler.error("Error opening file", e);
		    				e.printStackTrace();
		    			}
		    		} } ).start();
				}
			}
		});
		excelFileName.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		GridData gd_tbPastedCodeSnippet = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_tbPastedCodeSnippet.widthHint = 450;
		excelFileName.setLayoutData(gd_tbPastedCodeSnippet);
		
		// a button to select a new Excel file
		Button btnSelectFile = new Button(this, SWT.FLAT | SWT.CENTER);
		btnSelectFile.setToolTipText("Click to Select Existing Excel for Export");
		
		btnSelectFile.setImage(SWTResourceManager.getImage(FileSelectionBar.class, "/images/folder.png"));
		
		btnSelectFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectExcelFile();
			}
		});
	}
	
	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public String getFilename()
	{
		if(!fileSelected)
			return null;
		else
			return fullFileName;
	}
	
	public void setErrorHandler(INitroErrorHandler errHandler) 
	{
		this.errHandler = errHandler;
	}
	
	/**
	 * The cell is assigned before the last file is restored because setFilename() reads
	 * cell.getConfig().
	 */
	public void setCell(INitroCell cell)
	{
		this.cell = cell;
		
		if(cell!=null) {
			CellConfig config = cell.getConfig();
			
			if (config != null) {
				if (config.getLastfile() != null)
					setFilename(new File(config.getLastfile()));
			}
		}
	}
	
	/**
	 * On cancel, falls back to the cell's default file name in the desktop directory, or the temp
	 * directory if the desktop lookup throws. The process exits if neither is found. Needs a
	 * non-null cell for the fallback.
	 */
	public void selectExcelFile()
	{
	    File file = selectFileLoop();
	    
	    if (file != null)
	    {
	    	setFilename(file);
	    }
	    else 
	    {
	    	// user cancelled out of file dialog
	    	String desktopDir = null;
			try {
				desktopDir = NitroUtilities.getUserDesktopDir();
			} catch(Exception e)
			{
				errHandler.warning("NitroMation: Desktop Detection Error", "Could not Determine Desktop Directory Path - Using User Temp Directory");
				if (cell != null)
				{
					desktopDir = cell.getUserTempDir();
				}
				else
				{
					desktopDir = NitroUtilities.getUserTempDir();
				}				
				if(desktopDir==null) {
					errHandler.warning("NitroMation: Desktop Detection Error",
							"Could not Determine User's TEMP Directory Path! - This a pretty major, contact support!\n\nEXITING APPLICATION");
					// Shared images and fonts are released before the process exits.
					PTCImageManager.dispose();
					SWTResourceManager.dispose();
					System.exit(0);
				}
			}
	    	
	    	setFilename(new File(desktopDir + File.separatorChar + cell.getDefaultFilename()));
	    }
	}
	
	/**
	 * Returns an existing writable file, a new path picked in the file dialog (not created here),
	 * or the default file in a chosen directory (created if missing). Returns null when both
	 * dialogs are cancelled. Repeats only when the chosen path is a directory or not writable.
	 */
	private File selectFileLoop()
	{
		// show the primary Selection dialog box multiple times to reformulate the file selection text
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		if (initialFile != null) {
			dialog.setFileName(initialFile.getAbsolutePath());
	    }
	    dialog.setText("Select Excel to Reference");
	    dialog.setFilterNames(FILTER_NAMES);
	    dialog.setFilterExtensions(FILTER_EXTS);
	    
	    // This local variable shadows the field; only setFilename() sets the field.
	    boolean fileSelected = false;
		File returnFile = null;
	    while (!fileSelected)
	    {
		    String newPath = dialog.open(); // open the file picker dialog box
		    
		    if (newPath != null) {
		    	File f = new File(newPath);
		    	// A path that does not exist is accepted as a new file before the isFile and
		    	// canWrite checks, since both would fail for it.
		    	if (!f.exists())
		    	{
		    		returnFile = f;
		    		break;
		    	}
		    	if (!f.isFile()) {
		    		errHandler.error("NitroMation: File selection error", "Selection is not a file; please select another");
		    		continue;
		    	}
		    	else if (!f.canWrite()) {
		    		errHandler.error("NitroMation: File selection error", "File cannot be written; please select another");
		    		continue;
		    	}
		    	returnFile = f;
		    	fileSelected=true;
		    } else {
		    	// user cancelled out of the Default File selection box;
		    	// now the program should save to the Default Filename in a
		    	// user-selected user-specified directory
		    	DirectoryDialog dlg = new DirectoryDialog(this.getShell());

		    	// Set the initial filter path according
		    	// to anything they've selected or typed in
		    	if (initialFile != null) {
		    		dlg.setFilterPath(initialFile.getParentFile().getAbsolutePath());
		    	} else {
		    		dlg.setFilterPath(System.getProperty("user.dir"));
		    	}

		    	// Change the title bar text
		    	dlg.setText("Select location for default file");

		    	// Customizable message displayed in the dialog
		    	dlg.setMessage("You have cancelled file selection; you must select a location for default file");

		    	// Calling open() will open and run the dialog.
		    	// It will return the selected directory, or
		    	// null if user cancels
		    	String dir = dlg.open();
		    	if (dir != null) {
		    		// For example, the directory "C:\out" joined with the cell's default file
		    		// name.
		    		File f = new File(dir + File.separator + cell.getDefaultFilename());
		    		returnFile = f;
		    		fileSelected = true;
		    		
		    		// there is a chance that the file doesn't exist yet (typical, actually)
		    		if (!f.exists())
		    		{
		    			// A creation failure is reported, but the file is still returned as the
		    			// selection.
		    			try {
		    				cell.createNewSpreadsheet(f.getAbsolutePath());
		    			} catch (Exception e) {
		    				if (e instanceof SpreadsheetException)
		    					errHandler.error("Error creating file", MainWindow.formatSpreadsheetError((SpreadsheetException)e));
		    				else
		    					errHandler.error("Error creating file", e);
		    				e.printStackTrace();
		    			}
		    		}
		    	} else {
		    		// user hit 'cancel' again
		    		returnFile = null;
		    		fileSelected = true;
		    	}
		    }
	    } // end while
	    return returnFile;
	}
	
	/**
	 * Records the selected file, shows its name and remembers it in the config
	 */
	private void setFilename(File f) 
	{
		fullFileName = f.getAbsolutePath();
		initialFile = f;
		
		String file = f.getName();
		String dir = f.getParent();
    
		if (excelFileName != null) {
	    	excelFileName.setText(file);
	    	excelFileName.setToolTipText(fullFileName);
	    }
	    
		// remember selections for future loads
		CellConfig config = cell.getConfig();
		// The config file is rewritten only when the directory or file name actually changes.
		if (!dir.equals(config.getLastdir()) || !fullFileName.equals(config.getLastfile())) {
			config.setLastfile(fullFileName);
			config.setLastdir(dir);
			try {
		        config.writeFileValues();
	        } catch (Exception e) {
	        	this.errHandler.error("Error saving file settings", e);
	        }
		}
		
		// make the file's directory the current user directory
		System.setProperty("user.dir", dir);
		
		fileSelected = true;
	}
		
	/**
	 * Sub-window for testing the logic of this control
	 */
	public static void run() 
	{
	    // Creates its own Display, so this can only run on a thread that does not already have
	    // one.
	    Display display = new Display();
	    Shell shell = new Shell(display);
	    shell.setText("File Dialog");

	    FileSelectionBar w = new FileSelectionBar(shell, 0);
	    
	    shell.pack();
	    shell.open();

	    while (!shell.isDisposed()) 
	    {
	    	if (!display.readAndDispatch())
	    	{
	    		display.sleep();
	    	}
	    }

	    display.dispose();
	}
	
	/**
	 * Sub-window launcher for testing the logic of this control
	 * @param args [not used]
	 */
	public static void main(String[] args) 
	{
		run();
	}
}
