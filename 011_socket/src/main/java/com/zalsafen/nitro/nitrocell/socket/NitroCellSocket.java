/*
 * Implements INitroCell on the client side by forwarding each spreadsheet operation to the
 * "nitrocell" handler on a socket server. Each remote method fills a SocketRequestData with a
 * function number, its parameters in call order and a parameter version, then sends it with
 * callServer and passes itself along. Methods that return an int turn a null reply into 0. The
 * cell configuration is read once at construction and can be replaced by setConfig; getUserTempDir
 * uses it when it names an existing directory. Product data comes from the static
 * NitroCellActivator instance.
 */
package com.zalsafen.nitro.nitrocell.socket;

import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.NitroFunctionInfo;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroSymbolInfo;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.nitrocell.common.internal.CellConfig;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.socket.NitroSocketClient;
import com.zalsafen.nitro.socket.SocketRequestData;

import java.io.File;
import java.util.Vector;

public class NitroCellSocket extends NitroShared implements INitroCell
{
    NitroSocketClient sockClient = null;
	
	private CellConfig config = null;
	
	public NitroCellSocket(String appName)
	{
		// The app name is used only to build the socket client.
		sockClient = new NitroSocketClient(appName);
		config = new CellConfig();
		try
		{
			// If reading fails, the exception is swallowed and the freshly constructed CellConfig
			// is kept as it is.
			config.read();
		}
		catch( Exception ex )
		{
		}
	}

	@Override
	public void addBatchSheet(String fileist, String targetfile, boolean execute) throws Exception 
	{
	    // The server side must agree on three things: the function number, the order of the
	    // addParam calls and the parameter version. Changing any of them breaks the match.
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(1);
	    rd.addParam(fileist);
	    rd.addParam(targetfile);
	    rd.addParam(execute);
	    // The version does not equal the parameter count; here three parameters are sent with
	    // version 2.
	    rd.setParamVersion(2);
	    sockClient.callServer( rd, this );
	}

	@Override
	public void addDataSheet(String sheetname, String targetfile, boolean execute) throws Exception 
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(2);
	    rd.addParam(sheetname);
	    rd.addParam(targetfile);
	    rd.addParam(execute);
	    rd.setParamVersion(2);
	    sockClient.callServer( rd, this );
	}

	@Override
	public void addExecuteSheet(String sheetname, String targetfile,
			boolean execute) throws Exception 
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(3);
	    rd.addParam(sheetname);
	    rd.addParam(targetfile);
	    rd.addParam(execute);
	    rd.setParamVersion(2);
	    sockClient.callServer( rd, this );
	}

	@Override
	public int execAutomation(String targetfile) throws Exception
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(4);
	    rd.addParam(targetfile);
	    rd.setParamVersion(1);
		// The reply is cast to Integer, so any other reply type throws ClassCastException. A null
		// reply becomes 0.
		Integer file = (Integer)sockClient.callServer( rd, this );
		if( file == null )
			return 0;
		return file.intValue();
	}
	
	public Vector<NitroFunctionInfo> listFunctions() throws Exception
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(6);
	    rd.setParamVersion(1);
	    // This cast is unchecked. A reply of the wrong element type fails only later, when an
	    // element is read.
	    return (Vector<NitroFunctionInfo>)sockClient.callServer(rd, this);
	}

	@Override
	public Vector<NitroSymbolInfo> listSymbols() throws Exception
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(12);
	    rd.setParamVersion(1);
	    return (Vector<NitroSymbolInfo>)sockClient.callServer(rd, this);
	}

	@Override
	public void openSpreadsheet(String targetfile) throws Exception 
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(7);
	    rd.addParam(targetfile);
	    // One parameter is sent here, yet the version is 2. Function 11 below sends one parameter
	    // with version 1.
	    rd.setParamVersion(2);
	    sockClient.callServer( rd, this );
	}

	@Override
	public void createNewSpreadsheet(String targetfile) throws Exception 
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(11);
	    rd.addParam(targetfile);
	    rd.setParamVersion(1);
	    sockClient.callServer( rd, this );
	}

	@Override
	public int upgradeWorkbook( String oldfilename, boolean overwrite, boolean print) throws Exception 
	{
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(8);
	    rd.addParam(oldfilename);
	    rd.addParam(overwrite);
	    rd.addParam(print);
	    rd.setParamVersion(3);
		// As with execAutomation, a null reply from the server yields 0.
		Integer totalCols = (Integer)sockClient.callServer( rd, this );
		if( totalCols == null )
			return 0;
		return totalCols.intValue();
	}

	@Override
	public String exportModelCheck(String filename) throws Exception {
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(9);
	    rd.addParam(filename);
	    rd.setParamVersion(1);
	    return (String)sockClient.callServer( rd, this );
	}

	@Override
	public int exportModel(String filename, ExportConfig config) throws Exception {
	    SocketRequestData rd = new SocketRequestData();
	    rd.setHandlerid("nitrocell");
	    rd.setFunction(10);
	    rd.addParam(filename);
	    // This sends the ExportConfig parameter, which hides the CellConfig field of the same
	    // name.
	    rd.addParam(config);
	    rd.setParamVersion(1);
		Integer absol = (Integer)sockClient.callServer( rd, this );
		if( absol == null )
			return 0;
		return absol.intValue();
	}

	@Override
	public CellConfig getConfig() 
	{
		return config;
	}

	@Override
	public String getDefaultFilename() 
	{
		return "nitro_cell_temp.xls";
	}

	@Override
	public String getUserTempDir() {
		String dir = null;
		// If config was set to null through setConfig, the directory lookup is skipped.
		if( config != null )
			dir = config.getDirname();
		if( dir != null ) {
			File file = new File(dir);
			// A configured name is used only if it exists and is a directory. Otherwise, for
			// example when it names a file, the shared user temp dir is returned.
			if( file.exists() && file.isDirectory() )
				return dir;
		}
		return NitroUtilities.getUserTempDir();
	}

	@Override
	public void setConfig(CellConfig config) 
	{
		this.config = config;
	}

	@Override
	public ProductValues getProductData()
	{
		// This throws NullPointerException if no NitroCellActivator has been constructed yet.
		return NitroCellActivator.thisInstance.getProductData();
	}
	
	@Override
	public String getName()
	{
		return "Nitro-CELL";
	}

	@Override
	public void killServer()
	{
		// The stop status is sent before the server is killed, so listeners are told first.
		sendStatusMessage(new NitroStatusMessage(1, "Stopping service..."));
		sockClient.killServer();
	}
}
