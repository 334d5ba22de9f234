/*
 * Supplies the licence client; each call builds a new OfflineLicenseClient, so callers never share
 * a client object.
 */
package com.zalsafen.nitro.loaders;

import com.zalsafen.nitro.client.license.LicenseClientObject;
import com.zalsafen.nitro.client.license.OfflineLicenseClient;

/**
 * Hands out the licence client. The licence server's client library is not shipped here; its
 * stand-in client answers every call with "no connection", so no licence is granted.
 */
public class LicenseClientFactory
{
	public static LicenseClientObject getClient()
	{
		return new OfflineLicenseClient();
	}
}
