/*
 * Client-side INitroBom that turns each call into a SocketRequestData tagged with handler id
 * "nitrobom", a function number and its parameters in a fixed order. It hands the request to
 * NitroSocketClient.callServer and casts the reply to the expected type. Calls that run BOM work
 * (export, import, parameter list, batch generation, batch export and batch import) write the
 * shared BomConfig out before the call and read it back after, so settings travel both ways
 * through the config file. The config is loaded once in the constructor, and product data comes
 * from the activator's static instance.
 */
package com.zalsafen.nitro.nitrobom.socket;

import com.zalsafen.nitro.common.NitroColor;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.nitrobom.ExportCellResults;
import com.zalsafen.nitro.nitrobom.ImportResults;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.socket.NitroSocketClient;
import com.zalsafen.nitro.socket.SocketRequestData;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class NitroBomSocket extends NitroShared implements INitroBom {
	
	NitroSocketClient sockClient = null;
	/**
	 * Shared with callers through getConfig and setConfig; the write/read pairs around server
	 * calls use whichever object is current at the time.
	 */
	private BomConfig config = null;

	public NitroBomSocket(String appName) {
		sockClient = new NitroSocketClient(appName);
		config = new BomConfig();
		// A failed initial read is ignored, so the object keeps whatever values the BomConfig
		// constructor set.
		try {
			config.read();
		} catch (Exception ex) {
		}
	}

	@Override
	public ExportCellResults exportReport(String filename) throws Exception {
		// The function number picks the server operation, and the parameters must be added in the
		// order the server reads them; every method here uses parameter version 1.
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(1);

		sockData.addParam(filename);
		sockData.setParamVersion(1);

		// write the config file before the function gets called
		this.config.write();
		// If callServer throws, the read below is skipped and the in-memory config keeps the
		// values just written.
		ExportCellResults results = (ExportCellResults)sockClient.callServer(sockData, NitroBomSocket.this);
		// read the config file back in to account for any changes
		this.config.read();
		return results;
	}

	@Override
	public ImportResults importParameters(String filename) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(2);

		sockData.addParam(filename);
		sockData.setParamVersion(1);

		// write the config file before the function gets called
		this.config.write();
		ImportResults results = (ImportResults)sockClient.callServer(sockData, NitroBomSocket.this);
		// read the config file back in to account for any changes
		this.config.read();
		return results;
	}

	@Override
	public Serializable callLibFunction(String libName, String funcName, Vector<Serializable> params) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(3);

		sockData.addParam(libName);
		sockData.addParam(funcName);
		sockData.addParam(params);
		sockData.setParamVersion(1);

		// No config write or read happens here, so library calls see the config file as last
		// written by another method.
		return (Serializable)sockClient.callServer(sockData, NitroBomSocket.this);
	}

	@Override
	public Vector<NitroColor> getAppColors() throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(4);
		sockData.setParamVersion(1);

		// The cast checks only that the reply is a Vector; its element types are not checked until
		// the elements are used.
		return (Vector<NitroColor>)sockClient.callServer(sockData, NitroBomSocket.this);
	}
	
	@Override
	public Vector<String> getParamList() throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(5);
		sockData.setParamVersion(1);

		// the settings (CAD options) go through the config file, as for export and import
		this.config.write();
		Vector<String> params = (Vector<String>)sockClient.callServer(sockData, NitroBomSocket.this);
		this.config.read();
		return params;
	}
	
	@Override
	public void openSpreadsheet(String filename) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(6);
		sockData.addParam(filename);
		sockData.setParamVersion(1);

		sockClient.callServer(sockData, NitroBomSocket.this);
	}
	
	@Override
    public String createNewSpreadsheet(String filename) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(7);
		sockData.addParam(filename);
		sockData.setParamVersion(1);

		return (String)sockClient.callServer(sockData, NitroBomSocket.this);
	}
	
	@Override
	public void generateEmptyBatch(String filename) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(8);
		sockData.addParam(filename);
		sockData.setParamVersion(1);

		sockClient.callServer(sockData, NitroBomSocket.this);
	}
	
	@Override
	public void generateBatch(String input_filename, int view_type, String output_filename) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(9);
		sockData.addParam(input_filename);
		sockData.addParam(view_type);
		sockData.addParam(output_filename);
		sockData.setParamVersion(1);

		// Same write-then-read bracket as exportReport, including the skipped read when the call
		// throws.
		this.config.write();
		sockClient.callServer(sockData, NitroBomSocket.this);
		this.config.read();
	}
	
	@Override
	public ExportCellResults batchExport(String filename, int view_type, boolean view_only) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(10);
		sockData.addParam(filename);
		sockData.addParam(view_type);
		sockData.addParam(view_only);
		sockData.setParamVersion(1);

		this.config.write();
		ExportCellResults results = (ExportCellResults)sockClient.callServer(sockData, NitroBomSocket.this);
		this.config.read();
		return results;
	}
	
	@Override
	public ImportResults batchImport(String filename, int view_type) throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(11);
		sockData.addParam(filename);
		sockData.addParam(view_type);
		sockData.setParamVersion(1);

		this.config.write();
		ImportResults results = (ImportResults)sockClient.callServer(sockData, NitroBomSocket.this);
		this.config.read();
		return results;
	}
	
	public boolean checkNonEnglish() throws Exception {
		SocketRequestData sockData = new SocketRequestData();
		sockData.setHandlerid("nitrobom");
		sockData.setFunction(12);
		sockData.setParamVersion(1);

		// The reply is unboxed, so a null reply throws NullPointerException and a non-Boolean
		// reply throws ClassCastException.
		return (Boolean)sockClient.callServer(sockData, NitroBomSocket.this);
	}	
	
	@Override
	public BomConfig getConfig () {
		return config;
	}

	@Override
	public String getDefaultFilename() {
		// Bare file name with no directory part.
		return "nitro_bom_temp.xls";
	}
	
	@Override
	public String getUserTempDir() {
		String dirname = null;
		// A null config is tolerated here, for example after setConfig(null).
		if(this.config != null) {
			dirname = config.getDirname();
		}
		if(dirname != null) {
			File f = new File(dirname);
			// The configured directory is used only if it exists and is a directory; for example,
			// a dirname pointing at a deleted folder or at a plain file falls through to the
			// NitroUtilities default.
			if(f.exists() && f.isDirectory()) {
				return dirname;
			}
		}
		
		return NitroUtilities.getUserTempDir();
	}
	
	@Override
	public void setConfig(BomConfig config) {
		this.config = config;
	}

	@Override
	public ProductValues getProductData() {
		// Needs the activator to have been constructed, since thisInstance is read without a null
		// check; returns null while the activator has no product handler.
		return NitroBomActivator.thisInstance.getProductData();
	}
	
	@Override
	public String getName() {
		return "Nitro-BOM";
	}

	@Override
	public void killServer() {
		// The status message goes out before sockClient.killServer is called, so listeners are
		// notified first.
		sendStatusMessage(new NitroStatusMessage(1, "Stopping service..."));
		sockClient.killServer();
	}
}
