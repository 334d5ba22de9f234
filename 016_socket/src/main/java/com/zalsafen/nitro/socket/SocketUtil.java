/*
 * Tells which socket role the process has, from an environment variable and a system property, and
 * holds two process-wide flags for the socket client's restart handling.
 */
package com.zalsafen.nitro.socket;

/**
 * Which side of the local socket this process is on, and the process-wide restart flags of the
 * socket client.
 */
public class SocketUtil {

	/** not in socket mode: everything runs in this process */
	public static final int NON_SVC = 0;
	/** the UI process, calling the service process over the socket */
	public static final int SVC_CLIENT = 1;
	/** the service process, serving socket calls */
	public static final int SVC_SERVER = 2;

	/** system property that puts the UI process in socket client mode */
	public static final String CLIENT_PROP = "sli.socket.client";
	/** environment variable set to Y for the service process */
	public static final String SERVER_ENV = "NITRO_RUN_SVC";

	/**
	 * volatile, so a flag set on one thread is seen by the next read on any other. Nothing here
	 * resets them; they change only through their setters.
	 */
	private static volatile boolean forceRestart = false;
	private static volatile boolean skipCounter = false;

	/**
	 * @return SVC_SERVER when env NITRO_RUN_SVC=Y, SVC_CLIENT when the system property
	 * sli.socket.client is set, else NON_SVC
	 */
	public static int isOnSocketServer() {
		// The environment variable is checked first, so a process with NITRO_RUN_SVC=Y is the
		// server even when sli.socket.client is also set. The property only has to exist; its
		// value is never read.
		if ("Y".equals(System.getenv(SERVER_ENV))) {
			return SVC_SERVER;
		}
		if (System.getProperty(CLIENT_PROP) != null) {
			return SVC_CLIENT;
		}
		return NON_SVC;
	}

	/**
	 * @return true when the next call must restart the service process
	 */
	public static boolean isForceRestart() {
		return forceRestart;
	}

	public static void setForceRestart(boolean force) {
		forceRestart = force;
	}

	/**
	 * @return true when the next call must not count towards the restart limit
	 */
	public static boolean isSkipCounter() {
		return skipCounter;
	}

	public static void setSkipCounter(boolean skip) {
		skipCounter = skip;
	}
}
