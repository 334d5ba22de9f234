/*
 * Contract for a service-side handler of socket calls. A request names the handler by id; handle
 * returns the result, or an exception object, as the reply. Status and debug listeners receive its
 * messages.
 */
package com.zalsafen.nitro.socket;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.NitroStatusListener;

import java.io.Serializable;

/**
 * Serves the socket calls (SocketRequestData) of one handler id in the service process.
 */
public interface INitroCallHandler extends INitroStatusSender {

	/**
	 * @return the id that requests name in SocketRequestData.setHandlerid
	 */
	public String getHandlerid();

	/**
	 * @param request the SocketRequestData
	 * @return the result sent back to the client; an exception is returned rather than thrown
	 */
	public Serializable handle(Object request);

	public void addDebugListener(NitroStatusListener l);

	public void removeDebugListener(NitroStatusListener l);
}
