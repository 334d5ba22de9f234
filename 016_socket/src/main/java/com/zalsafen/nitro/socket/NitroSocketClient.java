/*
 * Connects to a local object-stream service on localhost, launches that service's executable when
 * no connection can be made, and relays one request per call while forwarding the status messages
 * sent back before the reply. callServer drives the whole path. It may first restart the service,
 * then calls createSocket (which can call startServer and retry the connection), starts the
 * start-message timer, writes the request, and reads objects until a reply that is not a status
 * message arrives. The socket, its streams, the call counter, the launched process and the timer
 * are instance state shared by every call. Port, call limit, retry count and start timeout are
 * read from system properties once, in the constructor.
 */
package com.zalsafen.nitro.socket;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.internal.NitroShared;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A wrapper around sockets, that connections to a Socket server and can launch
 * the server if not running
 *
 */
public class NitroSocketClient
{
	/**
	 * The property holds seconds; the constructor multiplies it by 1000 to get the millisecond
	 * value kept in startTimeout.
	 */
	private static final String START_TIMEOUT_PROP = "sli.startTimeout";
	/**
	 * Milliseconds, used both as the first delay and as the repeat period of the timeout timer.
	 */
	private static final long DEFAULT_START_TIMEOUT = 30000;

    Socket socket = null;
    ObjectOutputStream os = null;
    ObjectInputStream is = null;

    /**
     * After the constructor, -1 means never restart (the property was set to 0), and the default
     * when the property is unset is 5.
     */
    int maxServerCalls = 0;  // this is the max amount of calls to make to the server before restarting it
    /**
     * After the constructor, -1 means the retry loop in createSocket runs no iterations, and the
     * default when the property is unset is 3.
     */
    int retries = 0;  // this is the max amount of retries when connecting to the server
    /**
     * Counts requests sent over the current connection; it is reset when a new connection opens
     * and when the service is restarted.
     */
    int calls = 0;
    
    /**
     * Set only by reloadMe, so killServer can end only a process that this instance started.
     */
    Process savedProcess = null;  // saved process so that the client can close the server (mostly for testing)
	private String appname;
	
	// time allowed between calls to the application before restarting it
	long startTimeout = DEFAULT_START_TIMEOUT;
	/**
	 * Runs TimeoutTask; it is replaced on every call by startTimer and cancelled by killTimer.
	 */
	Timer tmr = null;
	TimeoutTask task = null;
	
    public NitroSocketClient(String appname)
    {
    	this.appname = appname;
    	port = 0;
        // A missing, non-numeric or zero port falls back to 9051, the same rule the server uses.
        String tmp = System.getProperty("sli.socket.port");
        if(tmp != null) {
	        try {
	            port = Integer.parseInt(tmp);
	        } catch (Exception e) {
	            port = 0;
	        }
        }
        if(port == 0) {
        	// fall back to the default port
        	port = 9051;
        }

        tmp = System.getProperty("sli.socket.maxCalls");
        if(tmp != null) {
	        try {
	            maxServerCalls = Integer.parseInt(tmp);
	            // An explicit 0 is stored as -1 so the default check below does not turn it into
	            // 5. The restart test requires maxServerCalls > 0, so -1 disables restarts: "0"
	            // gives -1 and no restarts, while an unset property gives 5.
	            if(maxServerCalls==0) maxServerCalls=-1;
	        } catch (Exception e) { }
        }
        if(maxServerCalls==0)
        	maxServerCalls = 5;

        tmp = System.getProperty("sli.socket.retries");
        if(tmp != null) {
	        try {
	            retries = Integer.parseInt(tmp);
	            // Mapped to -1 for the same reason; `i < retries` with -1 means createSocket makes
	            // no extra attempts after the first failed connect.
	            if(retries==0) retries=-1;
	        } catch (Exception e) { }
        }
        if(retries==0)
        	retries = 3;
        
		tmp = System.getProperty(START_TIMEOUT_PROP);
		if(tmp!=null) {
			try {
				// For example, "45" becomes 45000 ms. A value that cannot be parsed leaves the
				// 30000 ms default.
				startTimeout = Long.parseLong(tmp)*1000L;
			} catch(Exception e) {
			}
		}
    }

    /*
     * Send a request to the Nitro Server and wait for its response, passing status messages on to the sender
     * @throws Exception anything goes wrong
     */
    @SuppressWarnings("boxing")
    public Object callServer(SocketRequestData data, INitroStatusSender statusSender) throws Exception {
    	// The skip flag is consumed here, read and then cleared, so it applies to this call only.
    	// It is restored before the retry at the SocketException handler so the recursive call
    	// sees it again.
    	boolean skipCounter = false;
        if(SocketUtil.isSkipCounter()) {
        	skipCounter = true;
        	SocketUtil.setSkipCounter(false);
        }

    	// check to see if the server should be shut down and restarted
    	if( !SocketUtil.isForceRestart() && skipCounter ) {
    		// skip the timeout check during startup
    	}
    	else 
    	if( SocketUtil.isForceRestart() || 
   	    		((maxServerCalls > 0) && (calls >= maxServerCalls)) ) {
        	// A restart happens when one is forced or when the counted calls reach the limit. With
        	// the default limit of 5, the call that finds calls == 5 restarts the service first.
        	sendStatus(statusSender, "Restarting service");
        	calls = 0;
            if(socket!=null) socket.close();
			this.killServer();
			SocketUtil.setForceRestart(false);
        }
        try {
	        // Passing true lets a failed connect launch the service and then retry.
	        createSocket(true, statusSender);
        }catch(NitroException e) {
        	sendError(statusSender, "Error connecting to service: "+e.getMessage());
        	throw e;
        }
        
        // start the timer to make sure we receive a start message
        startTimer(statusSender);

        ObjectOutputStream out = this.getOutputStream();
        if (out == null) {
        	sendError(statusSender, "Output stream not set");
            return null;
        }
        
        // Status messages from here on go to the sender, or to the console when the sender is
        // null.
        sendStatus(statusSender, "Sending request to service...");
        try {
        	// A SocketException here means the existing connection has dropped. The connection is
        	// cleared and the whole call is repeated, so createSocket opens a new socket and can
        	// relaunch the service.
        	out.writeObject(data);
        }catch(SocketException e) {
            this.clearConnection();
            SocketUtil.setSkipCounter(skipCounter);
            
            // retry the request on a fresh connection
            this.killTimer();
            return this.callServer(data, statusSender);
        }
        out.flush();
        // Only requests that were actually written and flushed are counted, and skipped calls
        // never count toward the restart limit.
        if( !skipCounter ) calls++;
        ObjectInputStream in = this.getInputStream();
        if (in == null) {
        	sendError(statusSender, "Input stream not set");
        	this.killTimer();
            return null;
        }
        Object fromServer = null;

        // Status messages may arrive any number of times before the reply. The loop ends on the
        // first object that is not a status message, on null, or by throwing.
        while(true) {
	        try {
	        	fromServer = in.readObject();
	        }catch(ClassNotFoundException e) {
	            e.printStackTrace();
	            killTimer();
	            throw new NitroException("Unknown class returned by server ", e);
	        }catch(Throwable e) {
	            e.printStackTrace();
	            killTimer();
	            sendError(statusSender, "Server connection error: "+e.getMessage());
	            throw new NitroException("Server connection error: "+e.getMessage());
	        }
	        if (fromServer != null) {
	            // a returned exception ends the call too: stop the timeout timer before throwing it
	            if(fromServer instanceof Throwable) killTimer();
	            // A returned Exception is rethrown unchanged; any other Throwable, such as an
	            // Error, is wrapped in an Exception.
	            if(fromServer instanceof Exception) {
	            	Exception ex = (Exception) fromServer;
	            	throw ex;
	            }
	            if(fromServer instanceof Throwable) {
	            	Throwable ex = (Throwable) fromServer;
	            	throw new Exception(ex);
	            }
	            if( fromServer instanceof NitroStatusMessage ) {
	            	NitroStatusMessage status = (NitroStatusMessage)fromServer;
	                // A start message marks the current task so its later runs send no timeout
	                // notice.
	                if(status.isStart()) {
	                	if(task!=null)
	                		task.startReceived = true;
	                }
	            	
	            	if(statusSender!=null)
						statusSender.sendStatusMessage(status);
	            } else {
	            	// normal response - we are done
	            	break;
	            }
	        } else {
	        	// no result - we are done
	        	break;
	        }
        }

    	// stop the timeout timer
        killTimer();
        
    	// Either the server's reply or null when the stream yielded null.
    	return fromServer;
    }
    
    public ObjectInputStream getInputStream() throws NitroException {
        return is;
    }
    
    public ObjectOutputStream getOutputStream() throws NitroException {
        return os;
    }

    /**
     * Shut down the socket connection in the event of a local error 
     */
    public void clearConnection() {
        if(os!=null) 
        try {
         	os.close();
         }catch(Exception e){}
        os = null;
        if(is!=null) 
        try {
         	is.close();
         }catch(Exception e){}
        is = null;
        if(socket!=null)
        try {
         	socket.close();
         }catch(Exception e){}
        socket = null;
    }
    
    /**
     * Create a socket connection to the server 
     * @param startServerAllowed - true to start the server if not running, false to not start it if not available
     * @throws NitroException
     */
    @SuppressWarnings("null")
	public void createSocket(boolean startServerAllowed, INitroStatusSender statusSender) throws NitroException {
        // When a socket already exists this does nothing and the open connection is reused.
        if (socket == null) {
            try {
            	sendStatus(statusSender, "Connecting to server");
            	socket = new Socket("localhost", port);
            } catch (IOException e) {
                if (startServerAllowed)
	            try {
	                // startServer only starts a thread and returns at once. The second
	                // createSocket call, with false, goes straight to the retry loop, whose
	                // one-second pauses give the launched service time to listen; this also limits
	                // the recursion to one level.
	                startServer(statusSender);
	                // Call again, prevent recursing to reonnect to server more
	                // than once
	                createSocket(false, statusSender);
	                return;
	            } catch(NitroException e2) {
	            	throw e2;
	            } catch (Exception e1) {
	                throw new NitroException("Error starting remote server", e1);
	            }
                else {
                	String firstFailM = null;
                    // With retries = 3 the loop sleeps 1 s before each of up to three more
                    // attempts, reporting attempt=2, 3 and 4, and it stops at the first successful
                    // connect.
                    for(int i=0; i < retries; i++) {
                    	try {
                    		Thread.sleep(1000);
                    	}catch(Exception e1) {}
                    	sendStatus(statusSender, "Connecting to server, attempt="+(i+2));
                    	// Try to connect again
                    	try {
                    		socket = new Socket("localhost", port);
                    	}
                    	catch(IOException e1) {
                    		firstFailM = e1.getLocalizedMessage();
                        	continue;
                        }
                    	break;
                    }
                    // firstFailM is overwritten on each failed retry, so the message carries the
                    // last failure. When the loop ran no iterations it is null, and the exception
                    // from the first connect attempt is used instead.
                    if(socket == null) {
                    	sendError(statusSender, "Unable to open a socket to the local application service");
                    	sendWarning(statusSender, "Check your firewall to make sure that "+appname);
                    	sendWarning(statusSender, "     is able to send and receive locally");
                    	sendWarning(statusSender, "  and that port "+port+" is open locally.");
                    	sendWarning(statusSender, "  and that you are running from the "+appname+" install folder.");
                    	if(firstFailM!=null)
 	                       throw new NitroException("Unable to establish connection to local service\n"+firstFailM);
                    	else
	                       throw new NitroException("Unable to establish connection to local service\n"+e.getLocalizedMessage());
                    }
                }
            }
            
            try {
                // Building the output stream first sends its stream header. The server's
                // ObjectInputStream constructor waits for that header before the server builds its
                // own output stream, whose header this side's ObjectInputStream constructor then
                // waits for.
                os = new ObjectOutputStream(socket.getOutputStream());
                is = new ObjectInputStream(socket.getInputStream());
                
                // A new connection starts the restart count from zero.
                calls = 0;
            } catch (IOException e) {
            	// Clearing a half-built connection keeps the state consistent with "socket == null
            	// means not connected".
            	clearConnection();
            	throw new NitroException("Unable to connect to socket service ("+port+"), please try your request again");
            }
        }
    }

    /**
     * Start the socket server (this starts the application in a specific mode)
     * 
     * @param statusSender
     *            status listener to send application messages back to
     * @throws Exception
     *             if an error occurs
     */
    public void startServer(final INitroStatusSender statusSender) throws Exception {
    	// Runs the launch on a separate thread and returns before the process exists. Launch
    	// errors are reported only through the sender: a NitroException of TYPE_ERROR is sent as
    	// an error, any other NitroException as a status, and any other exception as an error.
    	sendStatus(statusSender, "Starting service");
    	
    	final NitroSetupData setup = getSetup();
    	Thread thread = new Thread() {
    		public void run() {
    	    	try {
    	    		runStartupProcess(setup);
    	    	}
    	    	catch(Exception e) {
    	            e.printStackTrace();
    	    		if( e instanceof NitroException ) {
    	    			NitroException e2 = (NitroException)e;
    	    			if( e2.getType() == NitroException.TYPE_ERROR ) {
    	    				sendError(statusSender, e.getMessage());
    	    			} else {
    	    				sendStatus(statusSender, e.getMessage());
    	    			}
    	    		} else {
    	    			sendError(statusSender, e.getMessage());
    	    		}
    	    	}
    		}
    	};
    	thread.start();
    }
    
    private NitroSetupData getSetup() throws NitroException {
		return NitroShared.getSetup();
    }
    
    /**
     * Start the process that will run the application service, this starts the application in a particular
     * way - as a particular executable that receives socket commands
     * @param setup
     * @throws NitroException
     */
    private void runStartupProcess(NitroSetupData setup) throws NitroException {
    	System.out.println("runStartupProcess");
    	System.setProperty("osgi.noShutdown", "false");
    	reloadMe(setup);
    }

	private void reloadMe(NitroSetupData setup) throws NitroException {
		System.out.println("Reloading application");
		
		final String debugString = System.getenv("NITRO_DEBUG");
		
		final Runtime run = Runtime.getRuntime();
		
		// setup environment
		String pathEnv = System.getenv("PATH");
		
        // When a Creo directory is configured, the launch is refused unless text/java/pfcasync.jar
        // exists under it.
        if ((setup.getProeDir() != null) && (!(new File(setup.getProeDir() + File.separatorChar + "text" + File.separatorChar + "java" + File.separatorChar + "pfcasync.jar")).exists())) {
        	throw new NitroException("Cannot start service: JLink does not appear to have been installed with the selected version of Creo");
        }
        if ((setup.getProeDir() != null) && (setup.getProeOsDir() != null)) {
    		// The directory's OS-specific lib folder is put ahead of the existing PATH. For
    		// example, dir "C:\ptc" with os dir "x86e_win64" gives "C:\ptc\x86e_win64\lib;"
    		// followed by the old PATH on Windows.
    		pathEnv=setup.getProeDir()+File.separatorChar+setup.getProeOsDir()+File.separatorChar+"lib"+File.pathSeparatorChar+pathEnv;
    	}
        
		String commMsgEnv = null;
        if ((setup.getProeDir() != null) && (setup.getProeOsDir() != null)) {
        	commMsgEnv = setup.getProeDir()+File.separatorChar+setup.getProeOsDir()+File.separatorChar+"obj"+File.separatorChar+"pro_comm_msg.exe";
        }
        
		// The child's environment array is built from this process's environment together with the
		// entries collected in tmpEnvMap.
		final Map<String,String> sysEnvMap = System.getenv();
		final Map<String,String> tmpEnvMap = new HashMap<String,String>();
        if (setup.getProeDir() != null) {
        	tmpEnvMap.put("NITRO_PROE_DIR", setup.getProeDir());
        }
        if (setup.getProeOsDir() != null) {
        	tmpEnvMap.put("NITRO_PROE_OS_DIR", setup.getProeOsDir());
        }
		tmpEnvMap.put("PATH", pathEnv);
        if (commMsgEnv != null) {
        	tmpEnvMap.put("PRO_COMM_MSG_EXE", commMsgEnv);
        }
		// The port is passed to the child only when it is positive.
		if (setup.getPortNMS() > 0) {
			System.out.println("Setting PTCNMSPORT to "+setup.getPortNMS());
			tmpEnvMap.put("PTCNMSPORT", String.valueOf(setup.getPortNMS()));
		}
		tmpEnvMap.put("NITRO_RUN_SVC", "Y");

		final String[] envOfCmd = NitroUtilities.convertEnv( sysEnvMap, tmpEnvMap );
		
		// command to run the second-pass application
		final String splashOption = "-noSplash";
		
		final File runPath = NitroUtilities.getInstallAreaAsFile();
		
		// The executable is the file named appname in the install area. It runs with -noSplash and
		// uses the install area as its working directory.
		File exeFile = new File( runPath, appname );
		if( !exeFile.exists() ) {
			throw new NitroException("Server program not found: "+exeFile.getAbsolutePath(), 0);
		}

		try {
			// The process is kept so that killServer, called on a restart or a timeout, can end
			// it.
			savedProcess = run.exec( new String[] { exeFile.getAbsolutePath(), splashOption }, envOfCmd, runPath );
	    	System.out.println("Done starting second pass");
		}catch(IOException e) {
			e.printStackTrace();
			throw new NitroException("Unable to run executable file", e);
		}catch(Exception e) {
			e.printStackTrace();
			throw new NitroException(e);
		}
	}
	
	/**
	 * Kill the server process
	 */
	public void killServer() {
		// Acts only when this instance launched the process. It pauses 2 s, asks the process to
		// end, waits at most 10 s for it to exit, then forgets it and stops the timer.
		if( savedProcess != null ) {
			try {
				Thread.sleep( 2000 );
			}catch(Exception e) {
			}
			savedProcess.destroy();
			// destroy only asks the process to end: wait until it no longer listens, so that the next
			// call does not reach the old service
			try {
				savedProcess.waitFor(10, TimeUnit.SECONDS);
			}catch(InterruptedException e) {
			}
			savedProcess = null;
			this.killTimer();
		}
	}
	
    /**
     * Status, warning, error and timeout messages use levels 1, 2, 3 and 9 respectively.
     */
    private void sendStatus( INitroStatusSender sender, String msg ) {
    	if( sender != null )
    		sender.sendStatusMessage(new NitroStatusMessage( 1, msg ));
    	else
    		System.out.println( msg );
    }
    private void sendError( INitroStatusSender sender, String msg ) {
    	if( sender != null )
    		sender.sendStatusMessage(new NitroStatusMessage( 3, msg ));
    	else
    		System.err.println( msg );
    }
    private void sendWarning( INitroStatusSender sender, String msg ) {
    	if( sender != null )
    		sender.sendStatusMessage(new NitroStatusMessage( 2, msg ));
    	else
    		System.err.println( msg );
    }
    private void sendTimeout( INitroStatusSender sender ) {
    	if( sender != null )
    		sender.sendStatusMessage(new NitroStatusMessage( 9, null ));
    	else
    		System.err.println( "Start Timeout!" );
    }
	/**
	 * Set once in the constructor and used for every connect attempt and error message.
	 */
	int port = 0;
	
	/**
	 * Scheduled with a repeat period, so a missing start message produces a timeout notice at
	 * every period. With the default this happens at 30 s, 60 s and so on, until a start message
	 * is received or killTimer cancels the timer.
	 */
	public class TimeoutTask extends TimerTask
	{
		public boolean startReceived = false;
		public INitroStatusSender statusSender = null;
	
		public TimeoutTask( INitroStatusSender statusSender ) {
			super();
			this.statusSender = statusSender;
		}
		
	    public void run() {
			if( this.startReceived == false ) {
				System.out.println( "START TIMEOUT!!!" );
				sendTimeout( statusSender );
			}
	    }
	}
	
	private void startTimer( INitroStatusSender statusSender ) {
		// Cancelling any earlier timer first keeps only one task active. The timer thread is a
		// daemon, so it never keeps the JVM alive.
		killTimer();
		tmr = new Timer("TabTimer", true);
		task = new TimeoutTask( statusSender );
		tmr.schedule(task, startTimeout, startTimeout);
	}

	/**
	 * After this, a late start message finds task null and is ignored.
	 */
	private void killTimer() {
		if( tmr != null ) {
			tmr.cancel();
		}
		task = null;
	}
	
	/**
	 * Performs the same teardown as the restart branch of callServer, for use from outside a call,
	 * for example after a start timeout.
	 */
	public void timeoutKillServer() {
        calls = 0;
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e1) {
            System.err.println("Error closing socket: "
                        + e1.getMessage());
        }
		killServer();
        SocketUtil.setForceRestart(false);
	}
}
