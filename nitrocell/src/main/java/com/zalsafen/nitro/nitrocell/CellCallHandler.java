/*
 * Dispatches socket requests for the CELL engine. Each request's function number is checked
 * against a table of expected parameter versions, and its positional parameters are then cast and
 * passed to the matching engine method. The engine is fetched lazily from the activator and
 * cached, and the listener and status methods forward straight to it. Nothing is thrown to the
 * caller: validation failures and caught exceptions are returned as the result for the socket
 * layer to send back.
 */
package com.zalsafen.nitro.nitrocell;

import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.internal.NitroCellActivator;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketRequestData;

import java.io.Serializable;
import java.util.List;

/** This class is used to receive socket calls for the NitroCell
 * class from NitroCellSocket.
 */
public class CellCallHandler implements INitroCallHandler {

	/**
	 * The parameter version NitroCellSocket sends with each function (by FUNC_ number)
	 */
	private static final int[] PARAM_VERSIONS = { 0, 2, 2, 2, 1, 0, 1, 2, 3, 1, 1, 1, 1 };

	/**
	 * Cached after the first non-null lookup; while the activator has no engine it stays null and
	 * the lookup is retried on the next call.
	 */
	private INitroCell impl;

	/**
	 * Get the Nitro-CELL engine
	 * @return
	 */
	public INitroCell getImpl() {
		if ( impl == null )
			impl = NitroCellActivator.getCellImpl();
		return impl;
	}

	public String getHandlerid() {
		return INitroCell.HANDLERID;
	}

	/**
	 * The parameters are read in the order NitroCellSocket adds them, by the meaning the CELL tab
	 * gives them: workbook, sheet name, add to NitroCELL_MAIN; workbook, include samples, no format
	 * update. Void functions answer "".
	 */
	public Serializable handle(Object request) {
		// Any request that is not SocketRequestData gets null back instead of an error object.
		if ( (request instanceof SocketRequestData) == false ) {
			return null;
		}

		SocketRequestData data = (SocketRequestData) request;
		int function = data.getFunction();
		List<Object> p = data.getParams();

		try {
			// Index 0 and every entry holding 0 mark unused function numbers, so with this table
			// function 5 is rejected as unknown, and so is 13 because it lies past the end.
			if ( function < 1 || function >= PARAM_VERSIONS.length || PARAM_VERSIONS[function] == 0 )
				return new NitroException("Unknown Nitro-CELL function");
			// For example, function 8 must arrive with parameter version 3; any other version
			// returns a NitroException naming both numbers.
			if ( data.getParamVersion() != PARAM_VERSIONS[function] )
				return new NitroException("Nitro-CELL function " + function + " does not take parameter version " + data.getParamVersion());

			switch ( function ) {
			case INitroCell.FUNC_ADD_BATCH_SHEET:
				// Parameters are cast by position, so a wrong type or a short list raises
				// ClassCastException or IndexOutOfBoundsException, and the catch below returns
				// that exception.
				getImpl().addBatchSheet((String) p.get(0), (String) p.get(1), (Boolean) p.get(2));
				return "";
			case INitroCell.FUNC_ADD_DATA_SHEET:
				getImpl().addDataSheet((String) p.get(0), (String) p.get(1), (Boolean) p.get(2));
				return "";
			case INitroCell.FUNC_ADD_EXECUTE_SHEET:
				getImpl().addExecuteSheet((String) p.get(0), (String) p.get(1), (Boolean) p.get(2));
				return "";
			case INitroCell.FUNC_EXEC_AUTOMATION:
				return getImpl().execAutomation((String) p.get(0));
			case INitroCell.FUNC_LIST_FUNCTIONS:
				return getImpl().listFunctions();
			case INitroCell.FUNC_OPEN_SPREADSHEET:
				getImpl().openSpreadsheet((String) p.get(0));
				return "";
			case INitroCell.FUNC_UPGRADE_WORKBOOK:
				return getImpl().upgradeWorkbook((String) p.get(0), (Boolean) p.get(1), (Boolean) p.get(2));
			case INitroCell.FUNC_EXPORT_MODEL_CHECK:
				// null: the export can go on
				return getImpl().exportModelCheck((String) p.get(0));
			case INitroCell.FUNC_EXPORT_MODEL:
				return getImpl().exportModel((String) p.get(0), (ExportConfig) p.get(1));
			case INitroCell.FUNC_CREATE_SPREADSHEET:
				getImpl().createNewSpreadsheet((String) p.get(0));
				return "";
			default:
				// Every function number that passed the table check but has no case of its own
				// ends up here and receives the symbol list.
				return getImpl().listSymbols();
			}
		} catch (Throwable e) {
			// Catching Throwable means Errors are also returned as the result instead of leaving
			// handle.
			return e;
		}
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
