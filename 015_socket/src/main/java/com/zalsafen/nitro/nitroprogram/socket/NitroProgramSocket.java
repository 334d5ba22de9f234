/*
 * Client-side INitroProgram that forwards each program operation to the socket server. Every call
 * builds a SocketRequestData addressed to the "nitroprogram" handler and selects the operation by
 * function number: 1 export, 2 import, 3 components, 4 regenerate, 5 rename features, 6 selected
 * dimensions. It adds the arguments in call order and sends the request through one
 * NitroSocketClient created with the application name. Replies come back untyped and are cast to
 * each method's return type.
 */
package com.zalsafen.nitro.nitroprogram.socket;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.nitroprogram.FeatureRenameData;
import com.zalsafen.nitro.nitroprogram.ProgramExportValues;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.socket.NitroSocketClient;
import com.zalsafen.nitro.socket.SocketRequestData;

import java.util.ArrayList;
import java.util.Vector;

public class NitroProgramSocket extends NitroShared implements INitroProgram {
	/**
	 * One client serves all requests. It is created once in the constructor, so every call goes
	 * out under the same application name.
	 */
	NitroSocketClient sockClient = null;

	public NitroProgramSocket(String appName) {
		sockClient = new NitroSocketClient(appName);
	}

	public ProgramExportValues exportProgram(String model) throws Exception {
		SocketRequestData sr = new SocketRequestData();
		sr.setHandlerid("nitroprogram");
		sr.setFunction(1);
		sr.addParam(model);
		sr.setParamVersion(1); // all args are primitives
		// The reply is cast directly, so a reply of another type fails with a ClassCastException
		// rather than returning null.
		return (ProgramExportValues)sockClient.callServer(sr, this);
	}

	public ArrayList<String> getComponents(String model, String type, int exportType) throws Exception
	{
		SocketRequestData sr = new SocketRequestData();
		sr.setHandlerid("nitroprogram");
		sr.setFunction(3);
		sr.addParam(model);
		sr.addParam(type);
		sr.addParam(exportType);
		sr.setParamVersion(1); // all args are primitives
		@SuppressWarnings("unchecked")
		ArrayList<String> retval = (ArrayList<String>)sockClient.callServer(sr, this);
		return retval;
	}
	
	public boolean importProgram(String interfaceType, String additional)
	throws Exception
	{
		SocketRequestData sr = new SocketRequestData();
		sr.setHandlerid("nitroprogram");
		sr.setFunction(2);
		sr.addParam(interfaceType);
		sr.addParam(additional);
		sr.setParamVersion(1); // all args are primitives
		// A null reply is treated as failure and mapped to false instead of being unboxed.
		Boolean retval = (Boolean)sockClient.callServer(sr, this);
		if (retval!=null)
			return retval.booleanValue();
		else
			return false;
	}
	
	public void regenModel(String model)
	throws Exception
	{
		SocketRequestData sr = new SocketRequestData();
		sr.setHandlerid("nitroprogram");
		sr.setFunction(4);
		sr.addParam(model);
		sr.setParamVersion(1); // all args are primitives
	    // Any reply is discarded, so the caller learns of a failure only if callServer throws.
	    sockClient.callServer(sr, this);
	}
	
	public boolean renameFeatures(String fileName, Vector<FeatureRenameData> featureNames) throws Exception {
		SocketRequestData sr = new SocketRequestData();
		sr.setHandlerid("nitroprogram");
		sr.setFunction(5);
		sr.addParam(fileName);
		sr.addParam(featureNames);
		sr.setParamVersion(1);
		Boolean retval = (Boolean)sockClient.callServer(sr, this);
		if (retval!=null)
			return retval.booleanValue();
		else
			return false;
	}	
	
	public ArrayList<String> getSelectedDimensions(String model, int numDimensions) throws Exception
	{
		SocketRequestData sr = new SocketRequestData();
		sr.setHandlerid("nitroprogram");
		sr.setFunction(6);
		sr.addParam(model);
		sr.addParam(numDimensions);
		sr.setParamVersion(1); // all args are primitives
		@SuppressWarnings("unchecked")
		ArrayList<String> retval = (ArrayList<String>)sockClient.callServer(sr, this);
		return retval;
	}

    /**
     * This goes through the activator's static instance, which returns null until its activate has
     * stored the product service.
     */
    public ProductValues getProductData() {
		return NitroProgramActivator.thisInstance.getProductData();		
	}

	public String getName() {
		return "Nitro-PROGRAM";
	}


}
