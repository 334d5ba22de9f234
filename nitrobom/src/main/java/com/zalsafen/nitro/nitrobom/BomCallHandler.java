/*
 * Dispatches one socket request to the engine method picked by its function code, passing the
 * positional parameters with casts, and hands back the result or the error as a Serializable.
 * Settings are reloaded into the engine before every call, and the status and debug listener
 * methods forward to the same engine instance.
 */
package com.zalsafen.nitro.nitrobom;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.nitrobom.internal.NitroBom;
import com.zalsafen.nitro.nitrobom.internal.NitroBomActivator;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketRequestData;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Receives the socket calls of the Nitro-BOM client (NitroBomSocket) in the service process. The
 * client writes its settings to the settings file before each call, so they are read again first.
 */
public class BomCallHandler implements INitroCallHandler {

	/**
	 * Fetched lazily from the activator on first use and then reused for every call and listener.
	 */
	private NitroBom impl;

	public NitroBom getImpl() {
		if (impl == null)
			impl = NitroBomActivator.getBomImpl();
		return impl;
	}

	public String getHandlerid() {
		return INitroBom.HANDLERID;
	}

	@SuppressWarnings("unchecked")
	public Serializable handle(Object request) {
		// Anything that is not a SocketRequestData gets null, not an error.
		if (!(request instanceof SocketRequestData))
			return null;

		SocketRequestData data = (SocketRequestData) request;
		// Parameters come by position; a missing one or one of the wrong type throws inside the
		// try below and is returned like any other error.
		List<Object> p = data.getParams();
		try {
			// A new config read from the file on each call replaces the engine's, so settings
			// changed by the client between calls take effect.
			BomConfig config = new BomConfig();
			config.reload();
			getImpl().setConfig(config);

			switch (data.getFunction()) {
			case INitroBom.FUNC_EXPORT:
				return getImpl().exportReport((String) p.get(0));
			case INitroBom.FUNC_IMPORT:
				return getImpl().importParameters((String) p.get(0));
			case INitroBom.FUNC_CALL_LIB:
				return getImpl().callLibFunction((String) p.get(0), (String) p.get(1), (Vector<Serializable>) p.get(2));
			case INitroBom.FUNC_GET_COLORS:
				return getImpl().getAppColors();
			case INitroBom.FUNC_GET_PARAM_LIST:
				return getImpl().getParamList();
			case INitroBom.FUNC_OPEN_SPREADSHEET:
				// Calls without a result answer an empty string so the client still gets a reply.
				getImpl().openSpreadsheet((String) p.get(0));
				return "";
			case INitroBom.FUNC_CREATE_SPREADSHEET:
				return getImpl().createNewSpreadsheet((String) p.get(0));
			case INitroBom.FUNC_GENERATE_EMPTY_BATCH:
				getImpl().generateEmptyBatch((String) p.get(0));
				return "";
			case INitroBom.FUNC_GENERATE_BATCH:
				getImpl().generateBatch((String) p.get(0), (Integer) p.get(1), (String) p.get(2));
				return "";
			case INitroBom.FUNC_BATCH_EXPORT:
				return getImpl().batchExport((String) p.get(0), (Integer) p.get(1), (Boolean) p.get(2));
			case INitroBom.FUNC_BATCH_IMPORT:
				return getImpl().batchImport((String) p.get(0), (Integer) p.get(1));
			case INitroBom.FUNC_CHECK_NON_ENGLISH:
				return getImpl().checkNonEnglish();
			}
		}
		catch (Throwable e) {
			// returned, not thrown: the client throws it again
			return e;
		}
		// Reached only when no case matched the function code; the exception is returned as a
		// value, as in the catch above.
		return new NitroException("Unknown Nitro-BOM function");
	}

	public void addStatusListener(NitroStatusListener l) {
		getImpl().addStatusListener(l);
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
