/*
 * Shows status messages as rows in an SWT table, each with an icon, colours and a prefix chosen by
 * its status kind. handleStatus may be called from any thread: it queues a StatusUpdate on the
 * display thread, and that update does all the work. Each update trims old rows, adds a new row
 * and appends a plain-text copy of the line to logData, which saveLog writes out. In debug mode,
 * PERFORMANCE messages are also collected in perfLogData for the CSV export button. A CLEAR
 * status, or a direct call to clear(), resets the table and both lists together.
 */
package com.zalsafen.nitro.ui.core2;

import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class LogView extends Composite implements NitroStatusListener
{
	private static final boolean showTimestamp = false;
	/**
	 * Used only inside StatusUpdate.run, so it is always called on the display thread.
	 */
	private static final DateFormat tsFmt = new SimpleDateFormat("HH:mm:ss.SSS");
	/**
	 * System property that overrides the 100-row default; a value of 0 or less turns trimming off,
	 * because run only trims when maxLogLines is greater than 0.
	 */
	private static final String MAX_LINES_PROP = "sli.maxLogLines";

	private static final String[] FILTER_NAMES = { "Text Files (*.txt)" };
	private static final String[] FILTER_NAMES_CSV = { "CSV Files (*.csv)" };
	private static final String[] FILTER_EXTS = { "*.txt" };
	private static final String[] FILTER_EXTS_CSV = { "*.csv" };

	Composite me = this;
	private Table table;
	/**
	 * Created only in debug mode; when present it shifts the icon and message columns one index to
	 * the right.
	 */
	private TableColumn tsColumn;
	private TableColumn iconColumn;
	private TableColumn msgColumn;

	private Image errorImage;
	private Image warningImage;
	private Image infoImage;
	private Image startImage;
	private Image endImage;
	private Image debugImage;
	private Image messageImage;

	// colors
	private Color errorColor =	new Color(getDisplay(), 255, 0, 0);
	/**
	 * A null colour means run makes no setBackground call, so the row keeps the table's default
	 * background.
	 */
	private Color warningColor = null;
	private Color infoColor   = null;
	private Color startColor = new Color(getDisplay(), 255, 165, 0);
	private Color endColor = new Color(getDisplay(), 144, 238, 144);
	private Color debugColor = null;
	private Color messageColor = new Color(getDisplay(), 0, 0, 255);
	private Color whitefg = new Color(getDisplay(), 255, 255, 255);

	private LogTab logTab = null;

	private boolean debug = false;
	/**
	 * Largest number of comma-separated arguments in any PERFORMANCE message since the last clear;
	 * it sets how many Arg columns the CSV has, and 0 blocks the export.
	 */
	private int maxPerformArgs = 0;
	private Button btnExportPerformanceData;
	private GridLayout gridLayout;

	private int maxLogLines = 100;

	// plain text copy of the log lines, used when saving the log to a text file
	private Vector<String> logData = new Vector<String>();

	/**
	 * One entry per PERFORMANCE message, only collected in debug mode because run drops those
	 * messages otherwise.
	 */
	private Vector<PerformanceData> perfLogData = new Vector<PerformanceData>();

	public LogView(Composite parent, int style, boolean debug) {
		super(parent, SWT.NONE);

		this.debug = debug;

		// A value that does not parse as an integer is ignored and the default stays.
		String logsProp = System.getProperty(MAX_LINES_PROP);
		if (logsProp != null) {
			try {
				this.maxLogLines = Integer.parseInt(logsProp);
			} catch (Exception e) {}
		}

		this.gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing =1;
		setLayout(gridLayout);

		table = new Table(this, SWT.BORDER|SWT.FULL_SELECTION);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Excluded from GridLayout so the layout leaves the table alone; controlResized below
		// places it by hand.
		layoutData.exclude = true;
		table.setLayoutData(layoutData);
		table.setLinesVisible(true);
		table.setHeaderVisible(false);
		// With debug on, the columns are timestamp 0, icon 1 and message 2; without it they are
		// icon 0 and message 1.
		if (debug) {
			tsColumn = new TableColumn(table, SWT.RIGHT);
			tsColumn.setImage(null);
			tsColumn.setWidth(150);
		}
		iconColumn = new TableColumn(table, 0);
		iconColumn.setWidth(20);
		msgColumn = new TableColumn(table, SWT.LEFT);
		msgColumn.setImage(null);
		msgColumn.setWidth(300);

		if (debug) {
			btnExportPerformanceData = new Button(this, SWT.NONE);
			GridData gd_btnExportPerformanceData = new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 1);
			btnExportPerformanceData.setLayoutData(gd_btnExportPerformanceData);
			btnExportPerformanceData.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (maxPerformArgs==0) {
						NitroUiUtilities.errorStatic("No performance data", "No Performance Data in log");
						return;
					}
					savePerformance();
				}
			});
			btnExportPerformanceData.setText("Export Performance Data");
		}
		addControlListener(new ControlAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			@Override
			public void controlResized(ControlEvent e) {
				if (table != null) {
					// Example: for a 400x300 composite the table goes at (3,3) with size 394x294;
					// with a 25px button and spacing 1 the height becomes 294-25-1-3=265, and the
					// button sits at y=3+265+1=269.
					Rectangle rect = ((Composite)e.getSource()).getBounds();
					rect.x = 3;
					rect.y = 3;
					rect.width -= 2*3;
					rect.height -= 2*3;
					if (btnExportPerformanceData != null)  {
						Rectangle rectButton = btnExportPerformanceData.getBounds();
						rect.height -= rectButton.height;
						rect.height -= gridLayout.verticalSpacing;
						rect.height -= 3;
						btnExportPerformanceData.setLocation(rect.x, rect.y + rect.height + gridLayout.verticalSpacing);
					}
					table.setBounds(rect);
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Each image getter loads its image on first use and then returns the stored field.
	 */
	private Image getErrorImage() {
		if (errorImage == null) {
			synchronized (this) {
				errorImage = SWTResourceManager.getImage(LogView.class, "/images/message_error.png");
			}
		}
		return errorImage;
	}

	private Image getWarningImage() {
		if (warningImage == null) {
			synchronized (this) {
				warningImage = SWTResourceManager.getImage(LogView.class, "/images/message_warning.png");
			}
		}
		return warningImage;
	}

	private Image getInfoImage() {
		if (infoImage == null) {
			synchronized (this) {
				infoImage = SWTResourceManager.getImage(LogView.class, "/images/message_pointer.png");
			}
		}
		return infoImage;
	}

	private Image getStartImage() {
		if (startImage == null) {
			synchronized (this) {
				startImage = SWTResourceManager.getImage(LogView.class, "/images/gear_run.png");
			}
		}
		return startImage;
	}

	private Image getEndImage() {
		if (endImage == null) {
			synchronized (this) {
				endImage = SWTResourceManager.getImage(LogView.class, "/images/gear_stop.png");
			}
		}
		return endImage;
	}

	private Image getDebugImage() {
		if (debugImage == null) {
			synchronized (this) {
				debugImage = SWTResourceManager.getImage(LogView.class, "/images/debug.png");
			}
		}
		return debugImage;
	}

	private Image getMessageImage() {
		if (messageImage == null) {
			synchronized (this) {
				messageImage = SWTResourceManager.getImage(LogView.class, "/images/user.png");
			}
		}
		return messageImage;
	}

	/**
	 * Touches the table, so it must run on the display thread, as it does when a CLEAR status
	 * reaches StatusUpdate.run.
	 */
	public void clear() {
		table.removeAll();
		maxPerformArgs = 0;
		logData.clear();
		perfLogData.clear();
	}

	public void saveLog() {
		FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
		fd.setText("Select file name to save log to");
		fd.setFilterNames(FILTER_NAMES);
		fd.setFilterExtensions(FILTER_EXTS);
		fd.setOverwrite(true);
		String selected = fd.open();
		// A null result means the dialog was cancelled, so nothing is written.
		if (selected == null) {
			return;
		}

		// write log

		FileWriter fw = null;
		try {
			fw = new FileWriter(selected);
			fw.write("Logfile written at: " + new Timestamp(System.currentTimeMillis()));
			fw.write(NitroUtilities.NEWLINE);
			fw.write(NitroUtilities.NEWLINE);
			// Writes one line per logged row, after a header line with the current time and a
			// blank line.
			for (String logline : logData) {
				fw.write(logline);
				fw.write(NitroUtilities.NEWLINE);
			}
			fw.close();
			fw = null;
		}

		catch (IOException ex) {
			NitroUiUtilities.errorStatic("Save log error", "Error writing log file: " + ex.getMessage());
			return;
		}
	}

	/**
	 * Writes CSV columns: Time only when the timestamp column exists, then Duration(sec), key, and
	 * Arg 1 to Arg maxPerformArgs.
	 */
	private void savePerformance() {
		FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
		fd.setText("Select file name to save log to");
		fd.setFilterNames(FILTER_NAMES_CSV);
		fd.setFilterExtensions(FILTER_EXTS_CSV);
		fd.setOverwrite(true);
		String selected = fd.open();
		if (selected == null) {
			return;
		}

		// write log

		FileWriter fw = null;
		try {
			fw = new FileWriter(selected);
			fw.write("Logfile written at: " + new Timestamp(System.currentTimeMillis()));
			fw.write(NitroUtilities.NEWLINE);
			fw.write(NitroUtilities.NEWLINE);

			// write the header
			if (tsColumn != null) {
				fw.write("Time");
				fw.write(", ");
			}
			fw.write("Duration(sec)");
			fw.write(", ");
			fw.write("key");
			for (int i=1; i<=maxPerformArgs; i++) {
				fw.write(", ");
				fw.write("Arg "+i);
			}
			fw.write(NitroUtilities.NEWLINE);

			// write the data
			for (PerformanceData data : perfLogData) {

				if (tsColumn != null) {
					fw.write(data.timeText);
					fw.write(", ");
				}
				// The duration is divided by 1000 for seconds; for example, 250 is written as
				// 0.25.
				fw.write(String.valueOf(data.duration/1000.));
				fw.write(", ");
				fw.write(data.key);
				// Each row is padded to maxPerformArgs cells, leaving a cell empty for a missing,
				// null or "null" argument; with maxPerformArgs 3 and args [a,b] the tail is ", a,
				// b, ".
				for (int i=0; i<maxPerformArgs; i++) {
					fw.write(", ");
					if (data.args != null && data.args.length > i) {
						if (data.args[i] != null && !("null".equals(data.args[i]))) {
							fw.write(data.args[i]);
						}
					}
				}
				fw.write(NitroUtilities.NEWLINE);
			}

			fw.close();
			fw = null;
		}

		catch (IOException ex) {
			NitroUiUtilities.errorStatic("Save log error", "Error writing log file: " + ex.getMessage());
			return;
		}
	}

	public LogTab getLogTab() {
		return logTab;
	}

	public void setLogTab(LogTab logTab) {
		this.logTab = logTab;
	}

	@Override
	public void handleStatus(NitroStatusMessage message) {
		// The item is left null here and created in run; asyncExec returns at once, so rows appear
		// in the order the updates were queued.
		StatusUpdate update = new StatusUpdate(message, null, this);
		getDisplay().asyncExec(update);
	}

	private class StatusUpdate implements Runnable {
		NitroStatusMessage msg;
		TableItem item;
		LogView view;

		public StatusUpdate(NitroStatusMessage msg, TableItem item, LogView view)
		{
			this.msg = msg;
			this.item = item;
			this.view = view;
		}

		@Override
		public void run() {
			try {
				int status = msg.getStatus();

				// debug and function performance messages are only shown in debug mode
				if ((status == NitroStatusMessage.DEBUG || status == NitroStatusMessage.PERFORMANCE) && !debug) {
					return;
				}

				if (status == NitroStatusMessage.CLEAR) {
					// clear list
					clear();
					return;
				} else if (status == NitroStatusMessage.PROGRESS_MAX || status == NitroStatusMessage.PROGRESS) {
					// ignore for logView
					return;
				}

				StringBuffer buf = new StringBuffer();

				// Removes count-maxLogLines+1 rows from the top so the table holds exactly
				// maxLogLines after the add; with a limit of 100 and 100 rows, one row is removed
				// (i=100 only) and the new row brings it back to 100.
				if (maxLogLines>0) {
					int count = table.getItemCount();
					if (count >= maxLogLines) {
						for (int i=maxLogLines; i<=count; i++)
							table.remove(0); // always remove the top one
					}
				}

				// The formatted time is reused for cell 0 and for the performance record's
				// timeText.
				String ts = null;
				if (tsColumn != null) {
					ts = tsFmt.format(msg.getTimestamp());
					buf.append(ts);
					buf.append("\t");
				}
				// The new row is appended at the bottom and scrolled into view.
				item = new TableItem(table, 0);
				table.showItem(item);

				Image image = null;
				Color bg = null;
				Color fg = null;
				switch(status)
				{
					case NitroStatusMessage.DEBUG:
					case NitroStatusMessage.PERFORMANCE:
						image = getDebugImage();
						bg = debugColor;
						buf.append("DEBUG: ");
						break;
					case NitroStatusMessage.INFO:
						if (msg.isStart()) {
							image = getStartImage();
							bg = startColor;
							buf.append("START: ");
						} else if (msg.isEnd()) {
							image = getEndImage();
							bg = endColor;
							buf.append("END: ");
						} else {
							image = getInfoImage();
							bg = infoColor;
							buf.append("INFO: ");
						}
						break;
					case NitroStatusMessage.WARNING:
						image = getWarningImage();
						bg = warningColor;
						buf.append("WARN: ");
						break;
					case NitroStatusMessage.ERROR:
						image = getErrorImage();
						bg = errorColor;
						fg = whitefg;
						buf.append("ERROR: ");
						break;
					case NitroStatusMessage.MESSAGE:
						image = getMessageImage();
						bg = messageColor;
						fg = whitefg;
						buf.append("MESSAGE: ");
						break;
					case NitroStatusMessage.START_TIMEOUT:
						image = getErrorImage();
						bg = errorColor;
						fg = whitefg;
						buf.append("START-TIMEOUT: ");
						break;
					// Any other status gets no icon, colour or prefix, but the message text is
					// still shown.
					default:
						break;
				}

				// Column offset: 1 when the timestamp column is present, else 0.
				int idx = 0;
				if (tsColumn != null) {
					idx++;
					item.setText(0, ts);
				}
				if (msg.getMessage() != null) {
					if (status == NitroStatusMessage.PERFORMANCE) {
						// A PERFORMANCE row also shows the duration in seconds, e.g. "load: 1.5s"
						// for a duration of 1500.
						item.setText(1+idx, msg.getMessage()+": "+(msg.getDuration()/1000.)+"s");
					} else {
						item.setText(1+idx, msg.getMessage());
					}
					// The plain-text line takes its text from the cell just set; for START_TIMEOUT
					// with no message the fixed text goes into the cell only, so the line holds
					// just the prefix.
					buf.append(item.getText(1+idx));
				} else if (status == NitroStatusMessage.START_TIMEOUT) {
					item.setText(1+idx, "Server function timeout");
				}
				if (image != null)
					item.setImage(0+idx, image);

				if (bg != null) {
					item.setBackground(1+idx, bg);
				}

				if (fg != null) {
					item.setForeground(1+idx, fg);
				}

				// Resizes the columns to fit their content after each new row.
				msgColumn.pack();
				if (tsColumn != null) tsColumn.pack();

				logData.add(buf.toString());

				// Outside debug mode an error brings the log forward: it selects this view's tab,
				// sends the activate-display message and forces the shell active.
				if (status == NitroStatusMessage.ERROR) {
					if (!debug && logTab != null) {
						if (view != null) {
							logTab.selectTab(view);
						}
						logTab.sendActivateDisplayMessage();
						getShell().forceActive();
					}
				}
				if (status == NitroStatusMessage.PERFORMANCE) {
					PerformanceData data = new PerformanceData();
					if (tsColumn != null) {
						data.timeText = ts;
					}
					data.key = msg.getDebugKey();
					data.duration = msg.getDuration();
					if (msg.getMessage() != null) {
						// Arguments are the message split on commas; a null message leaves args
						// null and maxPerformArgs unchanged.
						data.args = msg.getMessage().split(",");
						if (data.args.length > maxPerformArgs) {
							maxPerformArgs = data.args.length;
						}
					}
					perfLogData.add(data);
				}
			} catch (Throwable t) {
				NitroUiUtilities.errorStatic("LogView error", t);
			}
		}
	}

	/**
	 * One CSV row for savePerformance; timeText is set only when the timestamp column exists.
	 */
	private class PerformanceData
	{
		public String timeText;
		public String key;
		public long duration;
		public String[] args;
	}
}
