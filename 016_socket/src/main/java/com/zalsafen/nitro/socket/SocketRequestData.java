/*
 * Carries one socket call as a serializable value: the client sets the handler id, the function
 * code and the parameter version, then appends parameters, and the service reads them back by
 * position.
 */
package com.zalsafen.nitro.socket;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A call sent over the socket: the handler id, its function code, the parameters in order and
 * the version of the parameter list.
 */
public class SocketRequestData implements Serializable {

	/**
	 * A fixed serialVersionUID, so client and service, which deserialize each other's objects,
	 * agree on the class.
	 */
	private static final long serialVersionUID = 1L;

	private String handlerid = null;
	private int function = 0;
	private int paramVersion = 0;
	/**
	 * Stays null until the first addParam, so a request without parameters carries null rather
	 * than an empty list.
	 */
	private Vector<Object> params = null;

	public SocketRequestData() {
	}

	public String getHandlerid() {
		return handlerid;
	}

	public void setHandlerid(String handlerid) {
		this.handlerid = handlerid;
	}

	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public int getParamVersion() {
		return paramVersion;
	}

	public void setParamVersion(int paramVersion) {
		this.paramVersion = paramVersion;
	}

	/**
	 * Append a parameter; it must be serializable (or null)
	 */
	public void addParam(Object param) {
		if (params == null) {
			params = new Vector<Object>();
		}
		params.add(param);
	}

	/**
	 * @return the parameters in the order added, or null when none were added
	 */
	public List<Object> getParams() {
		return params;
	}
}
