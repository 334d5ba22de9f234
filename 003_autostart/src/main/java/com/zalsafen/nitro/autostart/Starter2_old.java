package com.zalsafen.nitro.autostart;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroSetupDataHandler;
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
 * Starts the Nitro bundles depending on the socket service status.
 */
public class Starter2_old implements BundleTrackerCustomizer {
	/** reference to the application's main error handler */
	INitroErrorHandler errorHandler;
	/** reference to the application's main setup data handler */
	INitroSetupDataHandler setupHandler;
	/** BundleTracker can track the launching of new bundles */
	BundleTracker tracker;
	
	private Job startupJob;
	
	/**
	 * Assigned in start() and read by addingBundle(), so it must be set before the tracker opens.
	 */
	private int svcStatus;

	/**
	 * Redirects the console output to a log file and then either runs the
	 * startup job (non-service or socket client mode) or starts tracking and
	 * starting the installed bundles directly.
	 */
	public synchronized void start() {
		System.out.println("Running autostart Starter");
		System.out.println("Java version: " + System.getProperty("java.version"));
		System.out.println("os.name: " + System.getProperty("os.name"));

		// get the bundle context
		BundleContext bundleContext = com.zalsafen.nitro.autostart.bundle.Activator
				.getDefault().getBundleContext();

		// Printed before the redirect below, so the VM args and version lines go to the original
		// console rather than the log file.
		this.printVM();
		
		// if no error handler was registered, quit as quickly as possible
		if (errorHandler == null) {
			System.err.println("Unable to set application error handler!");
			return;
		}
		
		boolean debug = "Y".equals(System.getenv("NITRO_DEBUG"));
		// check if we're running on the socket server and if the service is starting up
		svcStatus = SocketUtil.isOnSocketServer();
		
		
		// NON_SVC and SVC_CLIENT both go through the setup job; NITRO_STARTED is not consulted.
		if (svcStatus == SocketUtil.NON_SVC || svcStatus == SocketUtil.SVC_CLIENT) {
			if (!debug)
				redirect("bootlog.txt");

			String nmsPort = System.getenv("PTCNMSPORT");
			if (nmsPort != null)
				System.out.println("PTCNMSPORT is detected as "+nmsPort);

			System.out.println("starting startup job");
			this.runStartupJob();
		}
		else {
			// Reached only for statuses other than NON_SVC and SVC_CLIENT: svclog.txt for
			// SVC_SERVER, bootlog2.txt for any other value.
			if (!debug) {
				if (svcStatus == SocketUtil.SVC_SERVER)
					redirect("svclog.txt");
				else
					redirect("bootlog2.txt");
			}

			String nmsPort = System.getenv("PTCNMSPORT");
			if (nmsPort != null)
				System.out.println("PTCNMSPORT is detected as "+nmsPort);

			System.out.println("Starting all service bundles...");

			// set the osgi.noShutdown parameter to indicate that
			// we don't want the process to exit when we uninstall
			// the Autostart bundle
			System.setProperty("osgi.noShutdown", "true");
			
			// track bundles so we can start them up when they're added
			tracker = new BundleTracker(bundleContext, (Bundle.RESOLVED | Bundle.STARTING), this);
			// Opening calls addingBundle() for each bundle already in RESOLVED or STARTING, and
			// again as others reach those states.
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
		// The job never exits the process. On success the process stays up with the tracker opened
		// by runStartupProcess().
		startupJob = new Job("NitroStartup") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runStartupProcess();
				} catch(Throwable t) {
					t.printStackTrace();
				}
				System.out.println("done running startup");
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
		// cancel() only stops a job not yet running; join() waits for one that is, and an
		// interrupt is ignored.
		startupJob.cancel();
		try {
			startupJob.join();
		} catch (InterruptedException e) {
		}
		startupJob = null;
	}

	/**
	 * Loads the user's setup data, then starts tracking and starting the
	 * bundles.
	 */
	private void runStartupProcess() {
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
		// A null result means setup was not completed, and no bundles are tracked.
		NitroSetupData data = (NitroSetupData) setupHandler.getSetupData();
		System.out.println("got setup data: "+data);

		// if setup data was returned, start the other bundles
		if (data != null) {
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

		// if there was no setup data returned, we can't continue-
		// return an error message describing the situation.
		else {
			// Without the property the error is reported, but this method does not end the
			// process. In either case no tracker is opened.
			if (System.getProperty(Starter.PROP_ALLOW_NOSETUP) == null) 
				errorHandler.error("NitroMation startup error",
						"Application setup was not completed.  Exiting application...");
		}
	}

	/**
	 * Stop this bundle's startup job, if it was started.
	 */
	public synchronized void stop() {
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

	@SuppressWarnings("unused")
	private void reloadMe(NitroSetupData data) {
		System.out.println("Reloading application");
		boolean debug = "Y".equals(System.getenv("NITRO_DEBUG"));
 
		String dirname = null;
		// With NITRO_DEBUG=Y a fixed directory replaces user.dir as the location of the
		// executable.
		if (debug)
			dirname = "C:\\ptc\\osgi\\Nitro-BOM-Product\\Nitro-BOM-1.0g";
		else
			dirname = System.getProperty("user.dir");
		
		String appname = System.getProperty("appname");

		// re-launch the application with all the environment and other 
		// data necessary to persist through the second launch, but
		// set NITRO_STARTED to "Y" so we know we shouldn't create yet
		// another child process the next time this runs
		Runtime r = Runtime.getRuntime();
		
		String path = System.getenv("PATH");
		if (data.getProeDir() != null && data.getProeOsDir() != null) {
			path = data.getProeDir() + File.separatorChar + data.getProeOsDir()
			+ File.separatorChar + "lib" + File.pathSeparatorChar + path;
		}

		String commProgramFile = null;
		if (data.getProeDir() != null && data.getProeOsDir() != null) {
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
		// The child sees this value, so the next run can tell the relaunch already happened.
		newEnv.put("NITRO_STARTED", "Y");
		
		// Only a positive port is written to newEnv.
		if (data.getPortNMS() > 0) {
			System.out.println("Setting PTCNMSPORT to "+data.getPortNMS());
			newEnv.put("PTCNMSPORT", String.valueOf(data.getPortNMS()));
		}
		
		String[] envArray = NitroUtilities.convertEnv(oldEnv, newEnv);

		String params = "-noSplash";
		File workingDir = new File(dirname);
		File proeFile = new File(workingDir, appname);
		// Returns without launching if the executable is not in the chosen directory.
		if (!proeFile.exists()) {
			System.err.println("Server program not found: "+proeFile.getAbsolutePath());
			return;
		}
		try {
			String tcmd = "\"" + dirname + File.separatorChar + appname + "\" " + params;
			r.exec(tcmd, envArray, workingDir);

			System.out.println("Done starting second pass");
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Unable to run executable file");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startBundle(Bundle b) {
		// Bundles whose symbolic name starts with org.eclipse. are never started by this tracker.
		if (b.getSymbolicName().startsWith("org.eclipse."))
			return;
		if (b.getHeaders().get("Fragment-Host") == null) {
			boolean isService = false;
			Object nitroService = b.getHeaders().get("NitroService");
			if (nitroService != null && nitroService.equals("true"))
				isService = true;
			// NitroService "true" starts on NON_SVC or SVC_SERVER, and any other value on NON_SVC
			// or SVC_CLIENT. A missing header starts in every mode.
			if ((isService && (svcStatus == SocketUtil.NON_SVC || svcStatus == SocketUtil.SVC_SERVER))
					|| (!isService && (svcStatus == SocketUtil.NON_SVC || svcStatus == SocketUtil.SVC_CLIENT))
					|| nitroService == null) {
				try {
					b.start();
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
		startBundle(b);
		// Returning the bundle, never null, keeps it tracked.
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
	 * Any value outside the six Bundle state constants gives "?".
	 */
	private String getStateLabel(int state) {
		switch(state) {
		case Bundle.UNINSTALLED: return "UNINSTALLED";
		case Bundle.INSTALLED: return "INSTALLED";
		case Bundle.RESOLVED: return "RESOLVED";
		case Bundle.STARTING: return "STARTING";
		case Bundle.STOPPING: return "STOPPING";
		case Bundle.ACTIVE: return "ACTIVE";
		}
		return "?";
	}
	
	/**
	 * Redirect application console output to a log file
	 */
	private void redirect(String logfileName) {
		File logDir = null;
		// Any failure, including a missing property, falls back to java.io.tmpdir.
		try {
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
				// An existing file is truncated. If it cannot be opened, output is left unchanged.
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
			String[] args = vmargs.split("\n");
			for(String arg : args)
				System.out.println("    "+arg);
		}
	}
}
