package com.zalsafen.nitro.autostart;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroSetupDataHandler;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.socket.SocketUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.util.tracker.BundleTracker;
import org.osgi.util.tracker.BundleTrackerCustomizer;

/**
 * Starts the Nitro bundles, either directly or after running the setup step,
 * depending on the socket service status and the NITRO_STARTED environment
 * variable.
 */
public class Starter implements BundleTrackerCustomizer {
	/**
	 * Property added to the Program arguments to disregard the fact that a setup
	 * handler was unavailable
	 */
	public static final String PROP_ALLOW_NOSETUP = "sli.allow.nosetup";

	/** reference to the application's main error handler */
	INitroErrorHandler errorHandler;
	/** reference to the application's main setup data handler */
	INitroSetupDataHandler setupHandler;
	/** BundleTracker can track the launching of new bundles */
	BundleTracker tracker;
	
	/**
	 * Holds at most one startup job; null means none is scheduled. runStartupJob() returns early
	 * while it is set, and stopStartupJob() clears it after the job ends.
	 */
	private Job startupJob;
	
	/**
	 * Set once in start() and read later by the startup job and by addingBundle(), so start() must
	 * assign it before any tracker is opened.
	 */
	private int svcStatus;

	/**
	 * Redirects the console output to a log file and then either runs the
	 * startup job (non-service mode without NITRO_STARTED set, or socket client
	 * mode) or starts tracking and starting the installed bundles directly.
	 */
	public synchronized void start() {
		System.out.println("Running autostart Starter");

		// get the bundle context
		BundleContext bundleContext = com.zalsafen.nitro.autostart.bundle.Activator
				.getDefault().getBundleContext();

		// if no error handler was registered, quit as quickly as possible
		if (errorHandler == null) {
			System.err.println("Unable to set application error handler!");
			return;
		}
		
		boolean debug = "Y".equals(System.getenv("NITRO_DEBUG"));
		// check if we're running on the socket server and if the service is starting up
		svcStatus = SocketUtil.isOnSocketServer();
		if (svcStatus == SocketUtil.NON_SVC)
			System.out.println("svcStatus: NON_SVC");
		else if (svcStatus == SocketUtil.SVC_SERVER)
			System.out.println("svcStatus: SVC_SERVER");
		else if (svcStatus == SocketUtil.SVC_CLIENT)
			System.out.println("svcStatus: SVC_CLIENT");
		
		// see if NITRO_STARTED has been set
		String checkvar = System.getenv("NITRO_STARTED");
		// Any non-blank value other than exactly "N" counts as done, so "Y" and "n" both count,
		// while an unset, empty or all-blank value does not.
		boolean setupDone = (checkvar != null && checkvar.trim().length() != 0
				&& !checkvar.equals("N"));
		System.out.println("checkvar=" + checkvar);

		// && binds tighter than ||, so this reads (NON_SVC and setup not done) or SVC_CLIENT. A
		// socket client always runs the setup job, whatever NITRO_STARTED holds.
		if ((svcStatus == SocketUtil.NON_SVC) && !setupDone 
			|| (svcStatus == SocketUtil.SVC_CLIENT)
			) {
			// Redirecting first sends the version and environment lines below into the log file.
			// With NITRO_DEBUG=Y they stay on the console.
			if (!debug)
				redirect("bootlog.txt");

			System.out.println("Java version: " + System.getProperty("java.version"));
			System.out.println("os.name: " + System.getProperty("os.name"));
			
			System.out.println("NITRO_PROE_DIR = " + System.getenv("NITRO_PROE_DIR"));
			this.printVM();
			
			String nmsPort = System.getenv("PTCNMSPORT");
			if (nmsPort != null)
				System.out.println("PTCNMSPORT is detected as "+nmsPort);

			System.out.println("starting startup job");
			this.runStartupJob();
		}
		else {
			// This branch covers SVC_SERVER and a NON_SVC process that was launched with
			// NITRO_STARTED set. Each writes its own log name, so the first pass's bootlog.txt is
			// not truncated by the second.
			if (!debug) {
				if (svcStatus == SocketUtil.SVC_SERVER)
					redirect("svclog.txt");
				else
					redirect("bootlog2.txt");
			}

			System.out.println("Java version: " + System.getProperty("java.version"));
			System.out.println("os.name: " + System.getProperty("os.name"));
			System.out.println("NITRO_PROE_DIR = " + System.getenv("NITRO_PROE_DIR"));
			this.printVM();
			
			String nmsPort = System.getenv("PTCNMSPORT");
			if (nmsPort != null)
				System.out.println("PTCNMSPORT is detected as "+nmsPort);

			if (svcStatus == SocketUtil.SVC_SERVER)
				System.out.println("Starting all service bundles...");
			else
				System.out.println("Starting all bundles...");

			// set the osgi.noShutdown parameter to indicate that
			// we don't want the process to exit when we uninstall
			// the Autostart bundle
			System.setProperty("osgi.noShutdown", "true");
			
			// track bundles so we can start them up when they're added
			tracker = new BundleTracker(bundleContext, (Bundle.RESOLVED | Bundle.STARTING), this);
			// Opening calls addingBundle() for every bundle already in RESOLVED or STARTING, then
			// again for each bundle that later reaches one of those states.
			tracker.open();
		}
		
		System.out.println("done with start()");
	}

	/**
	 * Run the startup process as a background job. If the startup job already
	 * exists, makes no action.
	 */
	@SuppressWarnings("serial")
	private void runStartupJob() {
		// quit if the job is already running
		if (startupJob != null)
			return;

		// create the job
		System.out.println("creating startupJob");
		// Runs the setup step on a job thread, so start() returns without waiting on the setup
		// screen.
		startupJob = new Job("NitroStartup") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runStartupProcess();
				} catch(Throwable t) {
					// Throwable is caught so that the exit below is still reached after any
					// failure.
					t.printStackTrace();
				}
				System.out.println("done running startup");
				// A non-service process always ends here, whether or not reloadMe() launched a
				// child. A socket client keeps running with its tracker.
				if (svcStatus == SocketUtil.NON_SVC)
					System.exit(0);
				return Status.OK_STATUS;
			}
		};
		startupJob.schedule();
	}

	/**
	 * Stop the startup job, if it's running
	 */
	private void stopStartupJob() {
		System.out.println("stopStartupJob");
		if (startupJob == null)
			return;
		// cancel() only prevents a job that has not yet run. join() then waits for a running job
		// to return, and an interrupt during the wait is ignored.
		startupJob.cancel();
		try {
			startupJob.join();
		} catch (InterruptedException e) {
		}
		startupJob = null;
	}

	/**
	 * Loads the user's setup data, then either re-launches the application
	 * (non-service mode) or starts tracking and starting the bundles.
	 * 
	 * @throws NitroException
	 */
	private void runStartupProcess() throws NitroException {
		System.out.println("runStartupProcess");

		// if the error handler isn't set, quit the process
		if (errorHandler == null) {
			System.err.println("Unable to set application error handler!");
			return;
		}

		// if the setup handler isn't set, report an error
		if (setupHandler == null)
			errorHandler.error("NitroMation startup error",
					"Setup screen could not be found.");

		// get the setup data from the setup handler
		setupHandler.setErrorHandler(errorHandler);
		// A null result means setup was not completed.
		NitroSetupData data = (NitroSetupData) setupHandler.getSetupDataAtStartup();
		System.out.println("got setup data: "+data);


		// if setup data was returned, either re-launch the application
		// with the Nitro setup environment variables or start the bundles
		if (data != null) {
			if (svcStatus == SocketUtil.NON_SVC) {
				// The non-service process is meant to end after relaunching; the exit itself
				// happens in the job once this method returns.
				System.setProperty("osgi.noShutdown", "false");
				// re-launch the whole application, which will create a child
				// process and cause this one to exit
				reloadMe(data);
			}
			else {
				// in socket service mode, start the other bundles directly
				System.out.println("starting all non-service bundles...");
	
				// set the osgi.noShutdown parameter to indicate that
				// we don't want the process to exit when we uninstall
				// the Autostart bundle
				System.setProperty("osgi.noShutdown", "true");
	
				// get the bundle context
				BundleContext bundleContext = com.zalsafen.nitro.autostart.bundle.Activator
						.getDefault().getBundleContext();
	
				// track bundles so we can start them up when they're added
				tracker = new BundleTracker(bundleContext,
						(Bundle.RESOLVED | Bundle.STARTING), this);
				tracker.open();
			}
		}

		// if there was no setup data returned, we can't continue-
		// return an error message describing the situation.
		else {
			// Setting -Dsli.allow.nosetup to any value skips the error and exit. No tracker is
			// opened, and a NON_SVC process still exits when the job finishes.
			if (System.getProperty(PROP_ALLOW_NOSETUP) == null) {
				errorHandler.error("NitroMation startup error",
						"Application setup was not completed.  Exiting application...");
				System.exit(0);
			}
		}
	}

	/**
	 * Stop this bundle's startup job, if it was started.
	 */
	public synchronized void stop() {
		// The job is joined before the handlers are cleared.
		stopStartupJob();
		errorHandler = null;
		setupHandler = null;
	}

	/**
	 * Assign the error handler to use with this bundle
	 */
	public void setErrorHandler(INitroErrorHandler handler) {
		errorHandler = handler;
	}

	/**
	 * Assign the setup data handler to use with this bundle
	 */
	public void setSetupHandler(INitroSetupDataHandler handler) {
		setupHandler = handler;
	}
	
	private void reloadMe(NitroSetupData data) throws NitroException {
		System.out.println("Reloading application");
		boolean debug = "Y".equals(System.getenv("NITRO_DEBUG"));
		// The "appname" property names the executable, which is resolved against the install area.
		String appname = System.getProperty("appname");
	
		// re-launch the application with all the environment and other 
		// data necessary to persist through the second launch, but
		// set NITRO_STARTED to "Y" so we know we shouldn't create yet
		// another child process the next time this runs
		Runtime r = Runtime.getRuntime();
		
		String path = System.getenv("PATH");
		// Prepended only when both directories are set. For example, with dirs "D" and "OS" on
		// Windows, PATH becomes "D\OS\lib;" followed by the old PATH.
		if (data.getProeDir() != null && data.getProeOsDir() != null) {
			path = data.getProeDir() + File.separatorChar + data.getProeOsDir()
			+ File.separatorChar + "lib" + File.pathSeparatorChar + path;
		}

		String commProgramFile = null;
		if (data.getProeDir() != null && data.getProeOsDir() != null) {
			// With the same values this gives "D\OS\obj\pro_comm_msg.exe".
			commProgramFile = data.getProeDir() + File.separatorChar
			+ data.getProeOsDir() + File.separatorChar + "obj"
			+ File.separatorChar + "pro_comm_msg.exe";
		}
		
		Map<String,String> oldEnv = System.getenv();
		
		Map<String,String> newEnv = new HashMap<String,String>();
		if (data.getProeDir() != null)
			newEnv.put("NITRO_PROE_DIR", data.getProeDir());
		if (data.getProeOsDir() != null)
			newEnv.put("NITRO_PROE_OS_DIR", data.getProeOsDir());
		newEnv.put("PATH", path);
		if (commProgramFile != null)
			newEnv.put("PRO_COMM_MSG_EXE", commProgramFile);
		// The child sees this value, takes the else branch in start() and does not relaunch again.
		newEnv.put("NITRO_STARTED", "Y");
		
		// Only a positive port is written; zero or a negative value leaves PTCNMSPORT out of
		// newEnv.
		if (data.getPortNMS() > 0) {
			System.out.println("Setting PTCNMSPORT to "+data.getPortNMS());
			newEnv.put("PTCNMSPORT", String.valueOf(data.getPortNMS()));
		}
		
		String[] envArray = NitroUtilities.convertEnv(oldEnv, newEnv);

		String params = "-noSplash";
		File workingDir = NitroUtilities.getInstallAreaAsFile();
		File proeFile = new File(workingDir, appname);
		// Returns without launching anything; the job still exits a NON_SVC process afterwards.
		if (!proeFile.exists()) {
			System.err.println("Server program not found: "+proeFile.getAbsolutePath());
			return;
		}
		try {
			// <program path> -noSplash, one array element each, so no quotes end up in the program name
			String[] tcmd = { proeFile.getAbsolutePath(), params };
			r.exec(tcmd, envArray, workingDir);

			System.out.println("Done starting second pass");
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Unable to run executable file");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startBundleNonService(Bundle b) {
		// fragments are not started
		// (each start is for this run only, not recorded: the next process on the same configuration
		// area, a first pass or the service process, starts what its own mode wants)
		if (b.getHeaders().get("Fragment-Host") == null)
			try {
				b.start(Bundle.START_TRANSIENT);
			} catch (BundleException e) {
			}
	}

	private void startBundleClientService(Bundle b) {
		// Bundles whose symbolic name starts with org.eclipse. are never started here.
		if (b.getSymbolicName().startsWith("org.eclipse."))
			return;
		if (b.getHeaders().get("Fragment-Host") == null) {
			boolean isService = false;
			Object nitroService = b.getHeaders().get("NitroService");
			if (nitroService != null && nitroService.equals("true"))
				isService = true;
			// NitroService "true" starts only on NON_SVC or SVC_SERVER, and any other value starts
			// only on NON_SVC or SVC_CLIENT. A bundle without the header starts in every mode.
			// Only non-NON_SVC statuses reach this method.
			if ((isService && (svcStatus == SocketUtil.NON_SVC || svcStatus == SocketUtil.SVC_SERVER))
					|| (!isService && (svcStatus == SocketUtil.NON_SVC || svcStatus == SocketUtil.SVC_CLIENT))
					|| nitroService == null) {
				try {
					b.start(Bundle.START_TRANSIENT);
				} catch (BundleException e) {
				}
			}
		}
	}

	/**
	 * Returns the bundle itself, then checks the bundle and starts it if
	 * necessary. This is part of the BundleTrackerCustomizer interface.
	 */
	public Object addingBundle(Bundle b, BundleEvent event) {
		// In NON_SVC mode every non-fragment bundle is started, including org.eclipse. ones, and
		// NitroService is ignored.
		if (svcStatus == SocketUtil.NON_SVC)
			startBundleNonService(b);
		else
			startBundleClientService(b);
		// A non-null return keeps the bundle tracked; returning null would make the tracker drop
		// it.
		return b;
	}

	/**
	 * Empty method. Part of the BundleTrackerCustomizer interface.
	 */
	public void modifiedBundle(Bundle bundle, BundleEvent event,
			Object object) {
	}

	/**
	 * Empty method. Part of the BundleTrackerCustomizer interface.
	 */
	public void removedBundle(Bundle bundle, BundleEvent event,
			Object object) {
	}

	/**
	 * Redirect application console output to a log file
	 */
	private void redirect(String logfileName) {
		File logDir = null;
		try {
			// Any failure here, including a missing property or a location that is not a file URI,
			// falls back to java.io.tmpdir.
			String location = System.getProperty("osgi.configuration.area");
			URI locationURI = new URI(null, location, null);
			logDir = new File(locationURI);
			logDir.mkdirs();
		} catch (Throwable e) {
			logDir = new File(System.getProperty("java.io.tmpdir"));
		}

		if (logDir != null) {
			try {
				File logFile = new File(logDir, logfileName);
				// An existing log file is truncated, so each run starts it fresh. If the file
				// cannot be opened, output stays where it was.
				PrintStream bootLog = new PrintStream(logFile);
				System.setOut(bootLog);
				System.setErr(bootLog);
			} catch (Exception e) {
				// do nothing
			}
		}
	}
	
	/**
	 * Prints the list of VM arguments
	 */
	private void printVM() {
		String vmargs = System.getProperty("eclipse.vmargs");

		System.out.println("VM Args: ");
		if (vmargs != null) {
			// The property holds one argument per line.
			String[] args = vmargs.split("\n");
			for(String arg : args)
				System.out.println("    "+arg);
		}
	}
}
