/*
 * Lazily creates one shared license client, keeps the last connection outcome in a static status
 * field, and feeds public keys read from classpath resources into that client. Every method
 * reaches the client through getLM, so the first call of any of them builds it. testConnect
 * chooses a proxied or direct test from the stored proxy settings and records the result with the
 * status setters. loadKey reads a whole key stream into memory before passing it to the client.
 */
package com.zalsafen.lm.loaders;

import com.zalsafen.nitro.client.license.LicenseClientObject;
import com.zalsafen.nitro.loaders.LicenseClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

public class LicenseClientProvider {
	
	private static final String PROP_DEBUG = "nitrolm.call.debug";

	public static final int CONNECT_UNTRIED = 0;
	public static final int CONNECT_GOOD = 1;
	public static final int CONNECT_FAIL = 2;
	public static int connectStatus = CONNECT_UNTRIED;
	
	private static LicenseClientObject lc = null;

	/**
	 * Builds the client once and reuses it afterwards; background processing is enabled before the
	 * optional debug wrap, so the wrapped object is the one that already has it on.
	 */
	public static LicenseClientObject getLM()
	{
		if (lc==null) {
			lc = LicenseClientFactory.getClient();
			lc.enableBackgroundProcessing();
			
			if (System.getProperty(PROP_DEBUG) != null) {
				lc = new LicenseClientObjectWrapper(lc);
				lc.enableDebug();
				lc.enableLockDebug();
			}
		}
		return lc;
	}
	
	public static int testConnect()
	{
		int ret;
		// A proxy counts only when the map exists and has a "host" entry; otherwise the connection
		// is tested directly.
		Map p = getLM().getProxy();
		if (p!=null && p.get("host")!=null)
			ret = getLM().testConnect(true);
		else
			ret = getLM().testConnect(false);
		// Only a return code of 26 marks the connection as failed; every other code, zero or not,
		// sets the status to good.
		if (ret==26) {
			setConnectFail();
		}
		else {
			setConnectSucceed();
		}
		return ret;
	}
	
	public static Map getProxy()
	{
		return getLM().getProxy();
	}
	
	public static void setProxy(String host, int port)
	{
		getLM().setProxyInfo(host, String.valueOf(port));
	}
	
	public static void removeProxy()
	{
		getLM().removeProxy();
	}

	public static void setConnectFail()
	{
		connectStatus = CONNECT_FAIL;
	}
	
	public static void setConnectSucceed()
	{
		connectStatus = CONNECT_GOOD;
	}
	
	public static void clearConnectStatus()
	{
		connectStatus = CONNECT_UNTRIED;
	}
	
	public static int getConnectStatus()
	{
		return connectStatus;
	}
	
	public static boolean loadKey(String id) {
		
		// The key is the resource named id plus ".ser", found by this class's loader; a missing
		// resource makes the overload return false, and the exception from closing the null stream
		// is swallowed.
		InputStream is = LicenseClientProvider.class.getClassLoader().getResourceAsStream(id+".ser");
		boolean ret = loadKey(id, is);
		try {
			is.close();
		}
		catch (Exception e) {
		}
		return ret;
	}
	
	public static boolean loadKey(String id, InputStream is)
	{
		// Reads 2048-byte chunks until end of stream; any read error returns false without storing
		// a key, and the stream is left for the caller to close.
		if (is==null)
			return false;
		
		byte[] data = null;
		try {
			byte[] buffer = new byte[2048];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int numRead;
			while ((numRead=is.read(buffer)) != -1) {
			     baos.write(buffer, 0, numRead);
			}
			data = baos.toByteArray();
		}
		catch (Exception e) {
			return false;
		}
	
		getLM().putPublicKey(id, data);
		return true;
	}
	
}
