/*
 * Runs a localhost socket server that receives serialized requests and passes each one to a
 * registered call handler chosen by the request's handler id. Registering a handler through
 * setCallHandler stores it in a map and, while no socket is bound yet, starts an Eclipse Job that
 * picks the port and runs the blocking accept loop. Each accepted connection gets a ClientHandler
 * that shares that map. The ClientHandler reads filtered objects and answers each request with the
 * handler's result or an exception. Meanwhile it forwards the handler's status messages on the
 * same output stream.
 */
package com.zalsafen.nitro.socket;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NitroSocketServer {
	/**
	 * Set from inside the job once the socket is bound, so until then setCallHandler keeps calling
	 * createServer, whose startupJob check stops a second job.
	 */
	ServerSocket serverMain = null;
	
    public NitroSocketServer() {
    }
    
    int port = 0;
    
    private Job startupJob;
    
    /**
     * Keyed by handler id, and the same map instance is handed to every ClientHandler, so a
     * handler added or removed later is seen by clients already connected, provided the map
     * existed when they connected.
     */
    Map<String,INitroCallHandler> callHandlers = null;
    
    /**
     * The classes a request may hold: the request itself, the project's own data types, and the
     * strings, boxed values and vectors of the parameters; a stream with any other class is refused
     */
    static final String REQUEST_CLASSES = "com.zalsafen.nitro.**;java.lang.*;java.util.Vector;!*";
    
    /**
     * Create the server and start it running
     */
    public void createServer()
    {
    	// Only one job is ever created per server instance, even while that job has not yet bound
    	// the socket.
    	if( this.startupJob != null ) return;
    	
    	System.out.println("creating server startupJob");
    	
    	this.startupJob = new Job("NitroSocket") {

            protected IStatus run(IProgressMonitor monitor) {
	
    	try {
            // An unparsable value and a value of 0 both end at the default port: "abc" fails to
            // parse, gives 0 and then 9051, while "7000" gives 7000.
            port = 0;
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
            // Blocks in the accept loop; it returns only in disconnectOnExit mode after the first
            // client is done, and otherwise ends only by throwing on a bind or accept failure.
            runServer(port);
            
            tmp = System.getProperty("sli.socket.disconnectOnExit");
            final boolean disconnectOnExit = tmp!=null;
            if( disconnectOnExit ) {
            	// Reached only after runServer returns, which happens only in disconnectOnExit
            	// mode, so the whole JVM stops once the single client ends.
            	System.exit(0);
            }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return Status.OK_STATUS;
            }

		};
		
        startupJob.schedule();
    }
    
    public void setCallHandler( INitroCallHandler handler ) {
    	String id = handler.getHandlerid();
    	if( id == null ) return;
    	
    	if( callHandlers == null ) {
    		callHandlers = new HashMap<String,INitroCallHandler>();
    	}
    	
    	callHandlers.put( id, handler );
    	
    	if( serverMain == null ) {
    		createServer();
    	}
    }
    
    public void unsetCallHandler( INitroCallHandler handler ) {
    	String id = handler.getHandlerid();
    	if( id == null ) return;
    	
    	if( callHandlers == null ) return;
    	
    	callHandlers.remove( id );
    }

    public void runServer( int port ) throws Exception
    {
        ServerSocket serverSocket = null;
        Socket clientSocket = null;

        try {
        	System.out.println("Starting server on port "+port);
            // Listens on the loopback address only, and a backlog of 0 lets ServerSocket use its
            // default queue length.
            serverSocket = new ServerSocket(port, 0, InetAddress.getByName("localhost"));
            this.serverMain = serverSocket;
        } catch (IOException e) {
        	throw new Exception("Could not listen on port " + port);
        }

        String tmp = System.getProperty("sli.socket.disconnectOnExit");
        boolean disconnectOnExit = tmp!=null;

        try {
        	while(true) {
            clientSocket = serverSocket.accept();
            ClientHandler ch = new ClientHandler(clientSocket);
            // Passes the shared map itself, not a copy.
            ch.setHandlers( callHandlers );
            // each client (one per product proxy) keeps its connection open, so each gets a thread;
            // with disconnectOnExit the first client is served here, then the server ends
            if( !disconnectOnExit ) new Thread(ch, "NitroSocketClientHandler").start();
            else ch.run();
            
            if( disconnectOnExit ) break;
        } }
        catch(IOException e) {
        	throw new Exception("Accept failed: " + port);
        }
    }

    public class ClientHandler implements Runnable, NitroStatusListener {
    	
        Socket socket = null;
        ObjectInputStream is = null;
        ObjectOutputStream os = null;
        Map<String,INitroCallHandler> callHandlers = null;
        
        public ClientHandler(Socket client) {
            this.socket = client;
            try {
	            is = new ObjectInputStream( this.socket.getInputStream() );
	            // The filter is set before any readObject, so every request is checked against
	            // REQUEST_CLASSES, and a rejected class surfaces as an exception in run that ends
	            // this client's loop.
	            is.setObjectInputFilter( ObjectInputFilter.Config.createFilter(REQUEST_CLASSES) );
	            os = new ObjectOutputStream( this.socket.getOutputStream() );
            }catch(IOException e) {
            	System.out.println("in or out failed");
            	e.printStackTrace();
            }
        }

    	public void setHandlers( Map<String,INitroCallHandler> callHandlers ) {
	    	this.callHandlers = callHandlers;
    	}
    	
        @Override
		public void run() {
        	Object obj = null;

            while(true) {
            	try {
            		obj = is.readObject();
            	// Objects of other allowed classes are dropped with no reply.
            	if( !(obj instanceof SocketRequestData) ) continue;
            	SocketRequestData request = (SocketRequestData)obj;
            	
            	if( request.getHandlerid() == null ) {
            		NitroException ne = new NitroException("No server handler id defined for request");
            		// Error replies are written as objects instead of thrown, so the client still
            		// gets one reply per request and the loop goes on.
            		os.writeObject(ne);
            		continue;
            	}
            	
            	INitroCallHandler handler = null;
            	try {
            		if( this.callHandlers != null ) {
		            	handler = this.callHandlers.get(request.getHandlerid());
            		}
            		if( handler == null ) {
                		NitroException ne = new NitroException("No server handler defined for id: "+request.getHandlerid());
                		os.writeObject(ne);
                		continue;
            		}

	            	// Registered only for the duration of handle, so status messages sent through
	            	// handleStatus reach this client before the result, and the finally block
	            	// removes them even when handle throws.
	            	handler.addStatusListener( this );
	            	handler.addDebugListener( this );
	            	
	            	Serializable result = handler.handle( obj );
	            	
	            	os.writeObject(result);	// return the object to the client
            	} catch(Exception e) {
            		os.writeObject(e);
            	}finally {
            		if( handler != null ) {
            			handler.removeStatusListener( this );
            			handler.removeDebugListener( this );
            		}
            	}
            	}
            	catch(ClassNotFoundException e) {
            		// An unknown class skips only that object and reading goes on, while any other
            		// failure, such as a closed socket, breaks out of the loop below.
            		System.err.println("Socket server could not find class: "+e.getMessage());
            	}
                catch (Exception e) {
                	System.out.println("Socket Read failed: " + e.getMessage());
                	break;
                }
            }
        }
        
        /**
         * Send status values to client
         */
        public void handleStatus(NitroStatusMessage status) {
            try {
                if (os != null) {
                    // Writes to the same stream that run uses, so status objects are interleaved
                    // with the replies in the order they are sent.
                    os.writeObject(status);
                }
            } catch (IOException e) {
                System.out.println("Unable to write status: "+status.getMessage());
            }
        }
    }
}
