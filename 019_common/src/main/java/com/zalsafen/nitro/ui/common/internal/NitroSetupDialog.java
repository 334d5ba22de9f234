/*
 * Shows a modal SWT form that collects a Creo installation folder, an optional batch restart
 * program and folder, an optional WindChill login and password, and a Creo version, and returns
 * them as a NitroSetupData. Callers use the static run methods, which build the dialog, store the
 * initial data through init, set the display flags and call open. open builds the widgets in
 * createContents, fills them from the stored data, and runs the event loop until the shell is
 * disposed. Each browse button checks its own pick right away and paints the field red on error,
 * while Apply copies every field into one object, validates it as a whole, and either closes or
 * restores the old values. The result field is the handoff: it holds the saved object after a
 * successful Apply and null after Cancel or a failed Apply.
 */
package com.zalsafen.nitro.ui.common.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A dialog for entering information about the Proe installation
 * 
 */
public class NitroSetupDialog extends Dialog implements SelectionListener {

	/**
	 * colorRed marks a field whose value failed validation; it is a system color fetched in
	 * createContents, not allocated here. colorNormal stays null, and in SWT a null background
	 * restores the widget's default color, which is how the browse handlers clear the red mark.
	 */
	private Color colorRed     = null;
	private Color colorNormal  = null;

	/**
	 * Value returned by open: the saved object after a successful Apply, otherwise null.
	 */
	protected NitroSetupData result;
	protected Shell shell;
	/**
	 * Text fields for the three paths; textProeDir is created read-only, so it changes only
	 * through its browse button or the initial data.
	 */
	private Text textProeDir;
	private Text txtProeExe;
	private Button btnBrowseProeExe;
	private Text txtProeRunDir;
	private Button btnBrowseProeRunDir;
	private Button btnCreoOld;
	private Button btnCreo7;
	private Button btnCreo8;
	private Button btnCreo9;
	private Button btnCreo10;
	Button btnSave;
	Button btnCancel;
	/**
	 * Data passed to init; createContents reads it to fill the fields, and Apply writes the edited
	 * values into this same object when it is non-null.
	 */
	private NitroSetupData initialData = null;
	/**
	 * These four flags are set by run after init and before open, and createContents reads them
	 * while building the form. showBatchFields and showWindChillFields decide whether those
	 * sections' widgets exist at all, so their widget fields stay null when a flag is false;
	 * center picks centering over adjustWindowPos, and proeRequired is passed on to validate.
	 */
	private boolean center = true;
	private boolean showBatchFields = true;
	private boolean showWindChillFields = true;
	private boolean proeRequired = true;
	private Composite composite;
	private Label lblNewLabel_1;
	private Label label;
	private Label label_1;
	private Label label_2;
	private Label label_3;
	private Label lblBatchModeProe;
	private Label lblThisApplicationWill;
	private Label lblPleaseSelectProe;
	private Label lblThisMayBe;
	private Composite composite_3;
	private Label label_5;
	private Label lblTheSimplestWay;
	private Label lbladminOnly;
	private Label lblWindchillSettings;
	private Label lblWindchillLogin;
	private Text txtWCLogin;
	private Label lblWindchillPassword;
	private Text txtWCPassword;
	private Label lblCreoVersion;
	private Label label_4;
	private Composite composite_4;
	private Label label_7;
	private Label label_8;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public NitroSetupDialog(Shell parent, int style) {
		// The dialog style is fixed to a titled, application-modal window; createContents reads it
		// back with getStyle and adds ON_TOP.
		super(parent, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
	}
	
	/**
	 * When run calls this, createContents has not run yet, so every text field is still null and
	 * only initialData is stored; the null checks let that case pass, and the fields are filled
	 * from initialData later in createContents. If the widgets do exist, each field gets its value
	 * (null shown as empty) and is painted red with an error popup when its validator returns a
	 * message.
	 */
	private void init(NitroSetupData data) {
		if (data != null) {
			initialData = data;
			if (textProeDir != null) {
				textProeDir.setText(data.getProeDir() != null ? data.getProeDir() : "");
				String errorMsg = data.validateProe();
				if (errorMsg != null) {
					textProeDir.setBackground(colorRed);
					NitroUiUtilities.errorStatic("", errorMsg);
				}
			}
			if (txtProeExe != null) {
				txtProeExe.setText(data.getProeExe() != null ? data.getProeExe() : "");
				String errorMsg = data.validateProeExe();
				if (errorMsg != null) {
					txtProeExe.setBackground(colorRed);
					NitroUiUtilities.errorStatic("", errorMsg);
				}
			}
			if (txtProeRunDir != null) {
				txtProeRunDir.setText(data.getProeRunDir() != null ? data.getProeRunDir() : "");
				String errorMsg = data.validateProeRunDir();
				if (errorMsg != null) {
					txtProeRunDir.setBackground(colorRed);
					NitroUiUtilities.errorStatic("", errorMsg);
				}
			}
		}
		else {
			// With no initial data, Apply later starts from a new NitroSetupData instead.
			initialData = null;
		}
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The widgets must be built before the shell can be opened or sized.
		createContents();

		shell.open();
		shell.layout();
		// pack resizes the shell to its preferred size, replacing the 481 by 305 size set in
		// createContents, and runs before positioning so the window is centered or adjusted with
		// its final size.
		shell.pack();
		shell.forceActive();
		
		if (center) {
			WindowTracker.centerWindowOnMonitor(shell);
		}
		else {
			WindowTracker.adjustWindowPos(shell);
		}

		// Modal event loop: this returns only once the shell is disposed, which happens on a
		// successful Apply, on Cancel, or when the user closes the window. In the last case result
		// is null, because it becomes non-null only just before a successful Apply disposes the
		// shell.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle() | SWT.ON_TOP);
		shell.setSize(481, 305);
		shell.setText("NitroMation Service Settings");
		// The shell uses a two-column grid: headings and the button row span both columns, and
		// every other row pairs a narrow left cell (an empty label or the 30-pixel spacer) with
		// its content on the right. Each content widget therefore needs a filler label created
		// before it to keep the columns aligned.
		shell.setLayout(new GridLayout(2, false));
		
		// System colors are owned by the display and must not be disposed by this dialog.
		colorRed     = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		{
			composite = new Composite(shell, SWT.NONE);
			GridData gd_composite = new GridData(SWT.LEAD, SWT.CENTER, true, false, 2, 1);
			composite.setLayoutData(gd_composite);
			RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);  
			rl_composite.center = true;
			composite.setLayout(rl_composite);

			{
				lblNewLabel_1 = new Label(composite, SWT.NONE);
				lblNewLabel_1.setImage(SWTResourceManager.getImage(NitroSetupDialog.class, "/images/folder_gear.png"));
			}
			{
				Label lblNewLabel = new Label(composite, SWT.NONE);
				lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
				lblNewLabel.setText("NitroMation Service Settings");
			}
		}

		{
			Label label = new Label(shell, SWT.NONE);
		}
		{
			label_3 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData gd_label_3 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			label_3.setLayoutData(gd_label_3);
		}
		{
			label = new Label(shell, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, false, false, 2, 1));
			label.setText("Please select where Creo is installed.");
			label.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		}
		{
			// The 30-pixel width hint sets the left column's width, so the right-column text is
			// indented under the heading.
			label_5 = new Label(shell, SWT.NONE);
			GridData gd_label_5 = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
			gd_label_5.widthHint = 30;
			label_5.setLayoutData(gd_label_5);
		}
		{
			label_1 = new Label(shell, SWT.NONE);
			label_1.setText("Wildfire Typically Located in: c:\\ptc\\wildfire");
		}
		{
			Label label = new Label(shell, SWT.NONE);
		}
		{
			label_2 = new Label(shell, SWT.NONE);
			label_2.setText("for Creo, something like: c:\\ptc\\creo2\\Common Files\\<version>");
		}
		{
			Label label = new Label(shell, SWT.NONE);
		}
		{
			label_3 = new Label(shell, SWT.NONE);
			label_3.setText("       or: c:\\ptc\\creo3\\<version>\\Common Files");
		}
		{
			Label label = new Label(shell, SWT.NONE);
		}
		{
			Composite composite_1 = new Composite(shell, SWT.NONE);
			composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			composite_1.setLayout(new GridLayout(2, false));
			{
				textProeDir = new Text(composite_1, SWT.BORDER | SWT.READ_ONLY);
				textProeDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}
			{
				Button browseForDirBtn = new Button(composite_1, SWT.FLAT | SWT.CENTER);
				browseForDirBtn.setToolTipText("Click to Select Creo Location");
				browseForDirBtn.setImage(SWTResourceManager.getImage(NitroSetupDialog.class, "/images/folder.png"));
				browseForDirBtn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// The browser opens at the current path. After a pick, the value is
						// checked on a separate NitroSetupData holding only the folder, so these
						// checks never touch initialData.
						DirectoryDialog dlg = new DirectoryDialog(shell, SWT.NONE);
						dlg.setMessage("Select Creo Installation Directory");
						dlg.setFilterPath(textProeDir.getText());
						String selected = dlg.open();
						if (selected != null) {
							textProeDir.setText(selected);
							textProeDir.setToolTipText(selected);
							// Reset first so that a folder that passes validation loses any red
							// mark left by an earlier pick or by the initial data.
							textProeDir.setBackground(colorNormal);
							NitroSetupData data = new NitroSetupData();
							data.setProeDir(selected);
							String errorMsg = data.validateProe();
							if (errorMsg != null) {
								textProeDir.setBackground(colorRed);
								NitroUiUtilities.errorStatic("", errorMsg);
							}
							else if (NitroSetupData.deriveOsFromJVM() != data.getProeOsDir()) {
								// If the folder passes validateProe but getProeOsDir differs from
								// the platform derived from the running JVM, the field is marked
								// red and the user is asked. Yes clears the mark and No leaves it
								// red, but in both cases the chosen path stays in the field and is
								// judged again by validate on Apply.
								textProeDir.setBackground(colorRed);
								MessageBox msgdlg = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION | SWT.SYSTEM_MODAL);
								msgdlg.setMessage("This version of Creo appears to be for a different platform than this version of NitroMation.  Are you sure?");
								int action = msgdlg.open();
								if (action == SWT.YES) {
									textProeDir.setBackground(colorNormal);
								}
							}
						}
					}
				});
			}
		}

		// Everything in this block is created only when batch fields are shown; otherwise
		// txtProeExe and txtProeRunDir stay null, and the later code that reads them checks
		// showBatchFields first.
		if (showBatchFields) {
			{
				lblBatchModeProe = new Label(shell, SWT.NONE);
				lblBatchModeProe.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
				lblBatchModeProe.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, false, false, 2, 1));
				lblBatchModeProe.setText("Batch Mode Creo Restart");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lbladminOnly = new Label(shell, SWT.NONE);
				lbladminOnly.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
				lbladminOnly.setText("(Admin only)");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lblThisApplicationWill = new Label(shell, SWT.WRAP);
				GridData gd_lblThisApplicationWill = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
				gd_lblThisApplicationWill.widthHint = 399;
				lblThisApplicationWill.setLayoutData(gd_lblThisApplicationWill);
				lblThisApplicationWill.setText("Creo may need to be restarted when running batch jobs.  This application will need to know how to restart Creo on your system.  ");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lblPleaseSelectProe = new Label(shell, SWT.NONE);
				lblPleaseSelectProe.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
				lblPleaseSelectProe.setText("Please select Creo startup program:");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lblThisMayBe = new Label(shell, SWT.NONE);
				lblThisMayBe.setText("This may be a .EXE, .BAT, .PSF, or other executable file.");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				composite_3 = new Composite(shell, SWT.NONE);
				composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				composite_3.setLayout(new GridLayout(2, false));
				txtProeExe = new Text(composite_3, SWT.BORDER);
				txtProeExe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				// The grid layout sets the final position and size, so these bounds hold only
				// until the first layout.
				txtProeExe.setBounds(0, 0, 78, 26);
				{
					btnBrowseProeExe = new Button(composite_3, SWT.NONE);
					btnBrowseProeExe.setImage(SWTResourceManager.getImage(NitroSetupDialog.class, "/images/folder.png"));
					btnBrowseProeExe.setBounds(0, 0, 90, 30);
					btnBrowseProeExe.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							FileDialog dlg = new FileDialog(shell, SWT.NONE);
							dlg.setText("Select Creo Runnable");
							// The current text seeds both the start folder and the file name, so
							// reopening the browser points at the program already chosen.
							dlg.setFilterPath(txtProeExe.getText());
							dlg.setFileName(txtProeExe.getText());
							// The first filter joins three patterns with semicolons so one entry
							// shows .exe, .bat and .psf files together; index 0 makes it the
							// default over All files.
							dlg.setFilterExtensions(new String[] { "*.exe;*.bat;*.psf", "*.*" });
							dlg.setFilterNames(new String[] { "Executables", "All files" });
							dlg.setFilterIndex(0);
							String selected = dlg.open();
							if (selected != null) {
								txtProeExe.setText(selected);
								txtProeExe.setToolTipText(selected);
								txtProeExe.setBackground(colorNormal);
								NitroSetupData data = new NitroSetupData();
								data.setProeExe(selected);
								String errorMsg = data.validateProeExe();
								if (errorMsg != null) {
									txtProeExe.setBackground(colorRed);
									NitroUiUtilities.errorStatic("", errorMsg);
								}
							}
						}
					});
				}
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				Label lblPleaseSelectProe_1 = new Label(shell, SWT.NONE);
				lblPleaseSelectProe_1.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
				lblPleaseSelectProe_1.setText("Please select Creo startup folder:");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				Composite composite_2 = new Composite(shell, SWT.NONE);
				composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				composite_2.setLayout(new GridLayout(2, false));
				{
					txtProeRunDir = new Text(composite_2, SWT.BORDER);
					txtProeRunDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					txtProeRunDir.setBounds(0, 0, 78, 26);
				}
				{
					btnBrowseProeRunDir = new Button(composite_2, SWT.NONE);
					btnBrowseProeRunDir.setImage(SWTResourceManager.getImage(NitroSetupDialog.class, "/images/folder.png"));
					btnBrowseProeRunDir.setBounds(0, 0, 90, 30);
					btnBrowseProeRunDir.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							// Same pattern as the program browser: clear the mark, then validate
							// the pick alone with validateProeRunDir.
							DirectoryDialog dlg = new DirectoryDialog(shell, SWT.NONE);
							dlg.setMessage("Select Creo Run Folder");
							dlg.setFilterPath(txtProeRunDir.getText());
							String selected = dlg.open();
							if (selected != null) {
								txtProeRunDir.setText(selected);
								txtProeRunDir.setToolTipText(selected);
								txtProeRunDir.setBackground(colorNormal);
								NitroSetupData data = new NitroSetupData();
								data.setProeRunDir(selected);
								String errorMsg = data.validateProeRunDir();
								if (errorMsg != null) {
									txtProeRunDir.setBackground(colorRed);
									NitroUiUtilities.errorStatic("", errorMsg);
								}
							}
						}
					});
				}
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lblTheSimplestWay = new Label(shell, SWT.WRAP);
				GridData gd_lblTheSimplestWay = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
				gd_lblTheSimplestWay.widthHint = 400;
				lblTheSimplestWay.setLayoutData(gd_lblTheSimplestWay);
				lblTheSimplestWay.setText("The simplest way to set these values is to locate the icon that you usually use to start Creo, view the icon's Properties, and copy those properties into the above fields.");
			}
		}

		// Created only when WindChill fields are shown; otherwise txtWCLogin and txtWCPassword
		// stay null, and Apply and the populate step check showWindChillFields before touching
		// them.
		if (showWindChillFields) {
			{
				lblWindchillSettings = new Label(shell, SWT.NONE);
				lblWindchillSettings.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
				lblWindchillSettings.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, false, false, 2, 1));
				lblWindchillSettings.setText("WindChill Settings");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lblWindchillLogin = new Label(shell, SWT.NONE);
				lblWindchillLogin.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
				lblWindchillLogin.setText("WindChill login:");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				txtWCLogin = new Text(shell, SWT.BORDER);
				txtWCLogin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				lblWindchillPassword = new Label(shell, SWT.NONE);
				lblWindchillPassword.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
				lblWindchillPassword.setText("WindChill Password:");
			}
			{
				Label label = new Label(shell, SWT.NONE);
			}
			{
				// PASSWORD style masks the typed characters on screen; Apply still reads the value
				// as plain text with getText.
				txtWCPassword = new Text(shell, SWT.BORDER | SWT.PASSWORD);
				txtWCPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}
		}

		{
			Label label = new Label(shell, SWT.NONE);
		}
		{
			Label lblSeparator2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData gd_lblSeparator2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			lblSeparator2.setLayoutData(gd_lblSeparator2);
		}
		{
			lblCreoVersion = new Label(shell, SWT.NONE);
			lblCreoVersion.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
			lblCreoVersion.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, false, false, 2, 1));
			lblCreoVersion.setText("Creo Version");
		}
		{
			Label lblSelectTheIcon = new Label(shell, SWT.NONE);
		}
		{
			Label lblCreoVersionSpecific = new Label(shell, SWT.NONE);
			lblCreoVersionSpecific.setText("Creo Version-Specific Execution");
		}
		{
			Label lblSelectTheIcon = new Label(shell, SWT.NONE);
		}
		{
			composite_4 = new Composite(shell, SWT.NONE);
			composite_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Seven columns lay out the version row. The old-range button, Creo 7, Creo 8 and Creo
			// 9, with a 30-pixel spacer after each of the first three, fill the first row (4
			// buttons + 3 spacers). Creo 10 starts the second row, and the six empty labels fill
			// its remaining six cells.
			GridLayout gl_composite_4 = new GridLayout(7, false);
			composite_4.setLayout(gl_composite_4);
			{
				// All five RADIO buttons share composite_4 as parent, so SWT keeps at most one of
				// them selected; none is selected until the initial data picks one.
				btnCreoOld = new Button(composite_4, SWT.RADIO);
				btnCreoOld.setBounds(0, 0, 90, 16);
				btnCreoOld.setText("Creo 4 - Creo 6");
			}
			{
				Label label_6 = new Label(composite_4, SWT.NONE);
				GridData gd_label_6 = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
				gd_label_6.widthHint = 30;
				label_6.setLayoutData(gd_label_6);
			}
			{
				btnCreo7 = new Button(composite_4, SWT.RADIO);
				btnCreo7.setText("Creo 7");
			}
			{
				label_7 = new Label(composite_4, SWT.NONE);
				GridData gd_label_7 = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
				gd_label_7.widthHint = 30;
				label_7.setLayoutData(gd_label_7);
			}
			{
				btnCreo8 = new Button(composite_4, SWT.RADIO);
				btnCreo8.setText("Creo 8");
			}
			{
				label_8 = new Label(composite_4, SWT.NONE);
				GridData gd_label_8 = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
				gd_label_8.widthHint = 30;
				label_8.setLayoutData(gd_label_8);
			}
			{
				btnCreo9 = new Button(composite_4, SWT.RADIO);
				btnCreo9.setText("Creo 9");
			}
			{
				btnCreo10 = new Button(composite_4, SWT.RADIO);
				btnCreo10.setText("Creo 10");
			}
			{
				Label lblNewLabel = new Label(composite_4, SWT.NONE);
			}
			{
				Label lblNewLabel = new Label(composite_4, SWT.NONE);
			}
			{
				Label lblNewLabel = new Label(composite_4, SWT.NONE);
			}
			{
				Label lblNewLabel = new Label(composite_4, SWT.NONE);
			}
			{
				Label lblNewLabel = new Label(composite_4, SWT.NONE);
			}
			{
				Label lblNewLabel = new Label(composite_4, SWT.NONE);
			}
		}

		{
			Label label = new Label(shell, SWT.NONE);
		}
		{
			label_4 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData gd_label_4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			label_4.setLayoutData(gd_label_4);
		}

		{
			Composite composite = new Composite(shell, SWT.NONE);
			{
				RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);
				composite.setLayout(rl_composite);
			}
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
			{
				btnSave = new Button(composite, SWT.NONE);
				btnSave.addSelectionListener(this);
				btnSave.setText("Apply");
			}
			{
				btnCancel = new Button(composite, SWT.NONE);
				btnCancel.addSelectionListener(this);
				btnCancel.setText("Cancel");
			}
		}

		// populate any initialized fields
		if (initialData != null) {
			// This does the field filling that init skips when it runs before the widgets exist.
			// The batch and WindChill fields are guarded by the same flags that decided whether
			// they were created.
			textProeDir.setText(initialData.getProeDir() != null ? initialData.getProeDir() : "");
			String errorMsg = initialData.validateProe();
			if (errorMsg != null) {
				textProeDir.setBackground(colorRed);
				NitroUiUtilities.errorStatic("", errorMsg);
			}
			if (showBatchFields) {
				txtProeExe.setText(initialData.getProeExe() != null ? initialData.getProeExe() : "");
				errorMsg = initialData.validateProeExe();
				if (errorMsg != null) {
					txtProeExe.setBackground(colorRed);
					NitroUiUtilities.errorStatic("", errorMsg);
				}
				txtProeRunDir.setText(initialData.getProeRunDir() != null ? initialData.getProeRunDir() : "");
				errorMsg = initialData.validateProeRunDir();
				if (errorMsg != null) {
					txtProeRunDir.setBackground(colorRed);
					NitroUiUtilities.errorStatic("", errorMsg);
				}
			}
			if (showWindChillFields) {
				txtWCLogin.setText(initialData.getWindChillLogin() != null ? initialData.getWindChillLogin() : "");
				txtWCPassword.setText(initialData.getWindChillPassword() != null ? initialData.getWindChillPassword() : "");
			}
			// Version mapping: 7, 8, 9 and 10 select their own buttons, and any other positive
			// value selects the Creo 4 - Creo 6 button, so a stored 5 shows as the old range and
			// is saved back as 6 on Apply. Zero or less leaves all buttons clear, so Apply then
			// needs a manual choice.
			if (initialData.getProeVersion() > 0) {
				if (initialData.getProeVersion() == 7) {
					btnCreo7.setSelection(true);
				}
				else if (initialData.getProeVersion() == 8) {
					btnCreo8.setSelection(true);
				}
				else if (initialData.getProeVersion() == 9) {
					btnCreo9.setSelection(true);
				}
				else if (initialData.getProeVersion() == 10) {
					btnCreo10.setSelection(true);
				}
				else {
					btnCreoOld.setSelection(true);
				}
			}
		}
	}

	/**
	 * Default selection, such as pressing Enter on a focused button, is handled exactly like a
	 * click.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}

	/**
	 * Only Apply and Cancel register this listener; the browse buttons have their own adapters.
	 */
	public void widgetSelected(SelectionEvent event) {
		if (event.getSource() == btnSave) {
			// Edits are written into the caller's initialData object itself, before validation. If
			// validation fails, its previous values are put back.
			result = initialData;
			if (result == null) {
				result = new NitroSetupData();
			}
			// The old values are captured before any setter runs, so a failed validation can put
			// every field back and leave the caller's object as it was.
			String oldProeDir = result.getProeDir();
			String oldProeExe = result.getProeExe();
			String oldProeRunDir = result.getProeRunDir();
			String oldWCLogin = result.getWindChillLogin();
			String oldWCPassword = result.getWindChillPassword();
			int oldProeVersion = result.getProeVersion();
			// Fields of hidden sections are not written, so the object keeps their values from the
			// initial data.
			result.setProeDir(textProeDir.getText());
			if (showBatchFields) {
				result.setProeExe(txtProeExe.getText());
				result.setProeRunDir(txtProeRunDir.getText());
			}
			if (showWindChillFields) {
				// Login and password are trimmed, and an empty result is stored as null; a login
				// of three spaces, for example, is saved as null rather than as an empty string.
				result.setWindChillLogin(txtWCLogin.getText().trim());
				if (result.getWindChillLogin().length() == 0) {
					result.setWindChillLogin(null);
				}
				result.setWindChillPassword(txtWCPassword.getText().trim());
				if (result.getWindChillPassword().length() == 0) {
					result.setWindChillPassword(null);
				}
			}
			// If no radio button is selected, the version keeps its earlier value, so a zero from
			// new or initial data reaches the check below.
			if (btnCreo7.getSelection()) {
				result.setProeVersion(7);
			}
			else if (btnCreo8.getSelection()) {
				result.setProeVersion(8);
			}
			else if (btnCreo9.getSelection()) {
				result.setProeVersion(9);
			}
			else if (btnCreo10.getSelection()) {
				result.setProeVersion(10);
			}
			else if (btnCreoOld.getSelection()) {
				result.setProeVersion(6);
			}

			// validate receives both flags so it judges only what was shown and required. The
			// version check runs only after validate passes, so each Apply shows at most one
			// message.
			String msg = result.validate(showBatchFields,proeRequired);
			if (msg == null && result.getProeVersion() == 0) {
				msg = "Must select a Creo version";
			}
			if (msg != null) {
				result.setProeDir(oldProeDir);
				result.setProeExe(oldProeExe);
				result.setProeRunDir(oldProeRunDir);
				result.setWindChillLogin(oldWCLogin);
				result.setWindChillPassword(oldWCPassword);
				result.setProeVersion(oldProeVersion);
				// result is cleared so that closing the window after a failed Apply makes open
				// return null; the dialog stays open for correction.
				result = null;
				NitroUiUtilities.errorStatic("", msg);
			}
			else {
				// Disposing the shell ends the event loop in open, which then returns result.
				shell.dispose();
			}
		}
		else if (event.getSource() == btnCancel) {
			// Cancel leaves initialData as it was, since nothing has been written to it.
			result = null;
			shell.dispose();
		}
	}

	/**
	 * Display.getCurrent returns null on a thread with no display, in which case a new Display is
	 * created for this thread; a fresh Shell on it then serves as the dialog's parent.
	 */
	public static Object run(NitroSetupData initialData, INitroErrorHandler errorHandler, boolean center, boolean showBatchFields, boolean proeRequired, boolean showWindchillFields) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
		}
		Shell shell = new Shell(display);
		return run(shell, initialData, errorHandler, center, showBatchFields, proeRequired, showWindchillFields);
	}
	
	/**
	 * The order matters: init stores the data, then the flags are set, and open comes last,
	 * because createContents reads initialData and all four flags. The return value is open's
	 * result, a NitroSetupData or null.
	 */
	public static Object run(Shell shell, NitroSetupData initialData, INitroErrorHandler errorHandler, boolean center, boolean showBatchFields, boolean proeRequired, boolean showWindchillFields) {
		NitroSetupDialog dlg = new NitroSetupDialog(shell, SWT.DIALOG_TRIM);
		dlg.init(initialData);
		dlg.center           = center;
		dlg.showBatchFields  = showBatchFields;
		dlg.showWindChillFields = showWindchillFields;
		dlg.proeRequired     = proeRequired;
		return dlg.open();
	}
}
