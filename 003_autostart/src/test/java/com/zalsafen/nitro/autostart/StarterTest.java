/*
 * Drives the Starter's first pass end to end. setUp lays out an install area with a Creo folder
 * for the Linux platform and an executable shell launcher, and sets the OSGi area properties. It
 * also installs a security manager that records each System.exit call and blocks it by throwing.
 * Each test calls start() and waits for all Eclipse jobs to finish. It then inspects the recorded
 * exits, error messages and setup calls, and, for the relaunch, what the launcher wrote.
 */
package com.zalsafen.nitro.autostart;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.autostart.bundle.Activator;
import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroSetupDataHandler;
import com.zalsafen.nitro.common.NitroSetupData;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first pass of the start (NON_SVC, NITRO_STARTED unset): the setup step and the relaunch.
 * The launcher in the install area is a script that records its arguments and environment, and
 * System.exit is caught, so the test JVM lives on.
 */
@SuppressWarnings("removal")
public class StarterTest {

	@TempDir
	File dir;
	File creo;
	File record;
	/**
	 * Captured before any test, so tearDown can restore the streams after start() has run.
	 */
	PrintStream out = System.out, err = System.err;
	List<String> errors = new ArrayList<String>();
	List<Integer> exits = new ArrayList<Integer>();
	/**
	 * Counts calls to getSetupDataAtStartup so each test can check that setup was asked exactly
	 * once.
	 */
	int setupCalls;

	@BeforeEach
	public void setUp() throws Exception {
		assertNull(System.getenv("NITRO_STARTED"));
		creo = new File(dir, "creo");
		new File(creo, NitroSetupData.OS_LINUX64).mkdirs();
		record = new File(dir, "record.txt");
		File launcher = new File(dir, "nitro");
		// The script writes to a .tmp file and then renames it, so the polling loop only sees the
		// record once it is complete. Being a sh script, it also limits this test to Unix-like
		// systems.
		Files.writeString(launcher.toPath(), "#!/bin/sh\n{ echo \"ARGS $*\"; env; } > " + record + ".tmp; mv "
				+ record + ".tmp " + record + "\n");
		launcher.setExecutable(true);
		// appname matches the launcher's file name, nitro, in the install area. The relaunch check
		// depends on the two agreeing.
		System.setProperty("appname", "nitro");
		System.setProperty("osgi.install.area", dir.toURI().toString());
		System.setProperty("osgi.configuration.area", new File(dir, "configuration").toURI().toString());
		new Activator().start(null);
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the manager out of the way of file and thread
			// access.
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				exits.add(status);
				// Throwing keeps the test JVM alive and ends the job that asked to exit. The
				// status is recorded first, so the test can still check it.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterEach
	public void tearDown() {
		System.setSecurityManager(null);
		System.setOut(out);
		System.setErr(err);
	}

	private Starter starter(final NitroSetupData data) {
		Starter starter = new Starter();
		starter.setErrorHandler(new INitroErrorHandler() {
			public void error(String title, String message) {
				errors.add(message);
			}
			public void error(String title, Throwable e) {
				errors.add(e.toString());
			}
			public void error(String title, String message, Throwable e) {
				errors.add(message);
			}
			public void warning(String title, String message) {
			}
			public void message(String title, String message) {
			}
		});
		starter.setSetupHandler(new INitroSetupDataHandler() {
			public void setErrorHandler(INitroErrorHandler handler) {
			}
			public Object getSetupDataAtStartup() {
				setupCalls++;
				// Returning null simulates a cancelled setup.
				return data;
			}
			public Object getSetupData(boolean showBatchFields, boolean proeRequired) {
				return null;
			}
			public Object getSetupData() {
				return null;
			}
		});
		return starter;
	}

	@Test
	public void firstPassAsksSetupAndRelaunchesWithCadEnvironment() throws Exception {
		NitroSetupData data = new NitroSetupData();
		data.setProeDir(creo.getAbsolutePath());
		assertNull(data.validateProe());
		Starter starter = starter(data);
		starter.start();
		// the startup job ends with System.exit(0)
		Job.getJobManager().join(null, null);
		assertEquals(1, setupCalls);
		assertEquals(List.of(0), exits);
		assertTrue(errors.isEmpty(), errors.toString());
		assertTrue(new File(dir, "configuration/bootlog.txt").isFile());

		// Polls up to 100 times at 100 ms, about ten seconds, for the relaunched script to finish
		// writing.
		for (int i = 0; i < 100 && !record.exists(); i++)
			Thread.sleep(100);
		List<String> lines = Files.readAllLines(record.toPath());
		assertEquals("ARGS -noSplash", lines.get(0));
		String os = creo.getAbsolutePath() + File.separator + NitroSetupData.OS_LINUX64;
		assertTrue(lines.contains("NITRO_STARTED=Y"));
		assertTrue(lines.contains("NITRO_PROE_DIR=" + creo.getAbsolutePath()));
		assertTrue(lines.contains("NITRO_PROE_OS_DIR=" + NitroSetupData.OS_LINUX64));
		assertTrue(lines.contains("PRO_COMM_MSG_EXE=" + os + "/obj/pro_comm_msg.exe"));
		// The platform lib folder is prepended to the inherited PATH with ':' as separator.
		// PTCNMSPORT must not be set by this run.
		assertTrue(lines.contains("PATH=" + os + "/lib:" + System.getenv("PATH")));
		assertFalse(lines.stream().anyMatch(l -> l.startsWith("PTCNMSPORT=")));
	}

	@Test
	public void cancelledSetupReportsAndExits() throws Exception {
		Starter starter = starter(null);
		starter.start();
		Job.getJobManager().join(null, null);
		assertEquals(1, setupCalls);
		// With null setup data the error is reported, and the process still exits with 0.
		assertEquals("Application setup was not completed.  Exiting application...", errors.get(0));
		assertEquals(0, (int) exits.get(0));
		// Waits half a second to give any relaunch time to write the record, then checks that none
		// happened.
		Thread.sleep(500);
		assertFalse(record.exists());
	}
}
