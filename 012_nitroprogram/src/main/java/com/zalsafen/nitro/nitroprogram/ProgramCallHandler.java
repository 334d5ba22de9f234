/*
 * Serves socket requests under the handler id "nitroprogram". It turns each SocketRequestData into
 * a call on an INitroProgram that NitroProgramActivator supplies on first use, choosing the
 * operation by its numeric function code. Parameters are read by position from the request's
 * parameter list. Results, and any Throwable raised along the way, are returned as the
 * Serializable response and are not thrown. The listener and status methods forward to the same
 * instance.
 */
package com.zalsafen.nitro.nitroprogram;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.nitroprogram.internal.NitroProgramActivator;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketRequestData;

import java.io.Serializable;
import java.util.Vector;

/** This class is used to receive socket calls for the NitroProgram
 * class from NitroClient.
 * 
 *
 */
public class ProgramCallHandler implements INitroCallHandler {

	/**
	 * Filled on the first getImpl call and reused after that.
	 */
	private INitroProgram impl;
	
	/** 
	 * Get an instance of NitroProgram
	 * @return
	 */
	public INitroProgram getImpl() {
		if ( impl == null )
			impl = NitroProgramActivator.getProgramImpl();
		return impl;
	}

	public String getHandlerid() {
		return "nitroprogram";
	}
	
	public Serializable handle(Object request) {
		// A request of any other type yields a null response.
		if ( (request instanceof SocketRequestData) == false ) {
			// TODO improve this error handling
			return null;
		}
		
		SocketRequestData data = (SocketRequestData) request;
		
		try {
			// exportProgram
			if ( data.getFunction() == 1 ) {
				String outputDir = null;
				// If the parameter list is null, every argument stays null. If the list is shorter
				// than expected, get throws and that exception becomes the response.
				if ( data.getParams() != null ) {
					outputDir = (String) data.getParams().get(0);
				}
				return getImpl().exportProgram(outputDir);
			}

			// getComponents
			if ( data.getFunction() == 3 ) {
				String modName = null;
				String compTypes = null;
				Integer recursive = null;
				if ( data.getParams() != null ) {
					modName = (String) data.getParams().get(0);
					compTypes = (String) data.getParams().get(1);
					recursive = (Integer) data.getParams().get(2);
				}
				// A missing recursive flag is sent as 0.
				return getImpl().getComponents(modName, compTypes, recursive != null ? recursive : 0);
			}

			// importProgram
			if ( data.getFunction() == 2 ) {
				String fileName = null;
				String outputDir = null;
				if ( data.getParams() != null ) {
					fileName = (String) data.getParams().get(0);
					outputDir = (String) data.getParams().get(1);
				}
				return getImpl().importProgram(fileName, outputDir);
			}

			// regenModel
			if ( data.getFunction() == 4 ) {
				String modName = null;
				if ( data.getParams() != null ) {
					modName = (String) data.getParams().get(0);
				}
				getImpl().regenModel(modName);
				// regenModel returns nothing, so success is answered with an empty string.
				return "";
			}

			// renameFeatures
			if ( data.getFunction() == 5 ) {
				String modelName = null;
				Vector renameData = null;
				if ( data.getParams() != null ) {
					modelName = (String) data.getParams().get(0);
					renameData = (Vector) data.getParams().get(1);
				}
				return getImpl().renameFeatures(modelName, renameData);
			}

			// getSelectedDimensions
			if ( data.getFunction() == 6 ) {
				String modName = null;
				// This default of 0 is lost if the list holds null at index 1, which is why the
				// call below checks for null again.
				Integer filters = 0;
				if ( data.getParams() != null ) {
					modName = (String) data.getParams().get(0);
					filters = (Integer) data.getParams().get(1);
				}
				return getImpl().getSelectedDimensions(modName, filters != null ? filters : 0);
			}
			
		} catch (Throwable e) {
			// Casting errors, index errors and failures from the program all come back to the
			// caller as the response object.
			return e;
		}
		
		// Reached only when the function code matches none of 1 to 6.
		return new NitroException("Unknown Nitro-PROGRAM function");
	}

	public void addStatusListener(NitroStatusListener l) {
		getImpl().addStatusListener(l);
	}

	public String getName() {
		return getImpl().getName();
	}

	public void removeStatusListener(NitroStatusListener l) {
		getImpl().removeStatusListener(l);
	}

	public void addDebugListener(NitroStatusListener l) {
		getImpl().addDebugListener(l);
	}

	public void removeDebugListener(NitroStatusListener l) {
		getImpl().removeDebugListener(l);
	}

	public void sendStatusMessage(NitroStatusMessage msg) {
		getImpl().sendStatusMessage(msg);
	}

}
