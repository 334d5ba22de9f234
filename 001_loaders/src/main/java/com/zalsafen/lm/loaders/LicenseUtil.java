/*
 * Checks license groups through the shared license client and remembers successful checks in a
 * static map so repeat calls skip the client. A cached success lasts until the license's own
 * expiry time or six hours after the check, whichever comes first. validLicenseString turns a
 * nonzero code into the fixed error text plus the client's description of that code.
 * validateInMemory prints its steps to standard output and drops stale entries so the next call
 * asks the client again.
 */
package com.zalsafen.lm.loaders;

import com.zalsafen.nitro.client.license.LicenseClientObject;
import com.zalsafen.nitro.client.license.NLMErrors;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LicenseUtil
{
	/**
	 * Durations in milliseconds; for example, DAY is 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	public static final long SEC = 1 * 1000;
	public static final long MIN = 60 * SEC;
	public static final long HOUR = 60 * MIN;
	public static final long DAY = 24 * HOUR;
	
	public static final String licenseError = "Your license has either expired or is non-existent, please upgrade to the current version:\n";
	
	private static Map<String, ProductData> productData = new HashMap<String, ProductData>();
	
	private static final long MEMORY_VALID_LIMIT = 6 * HOUR;
	
	public static String validLicenseString(String groupId)
	{
		int code = validLicense(groupId);
		if (code!=0) {
			return licenseError+NLMErrors.responseToString(code);
		}
		return null;
	}
	
	/**
	 * Check validity of a license group, using a cached result while it is still fresh
	 * @param groupId
	 * @return 0 if valid, otherwise the license client's error code
	 */
	public static int validLicense(String groupId)
	{
		if (validateInMemory(groupId))
			return 0;
		
		LicenseClientObject lc = LicenseClientProvider.getLM();
		Map info = new HashMap();
		// Only a zero result is cached, so failing groups go to the client on every call; the
		// expiry comes from the "expires" Date the client puts in info and stays 0 when absent.
		int ret = lc.validate("",groupId, info);
		if(ret==0)
		{
			ProductData pd = new ProductData();
			pd.firstChecked = System.currentTimeMillis();
			Date expires = (Date)info.get("expires");
			if (expires!=null)
				pd.expires = expires.getTime();
			productData.put(groupId, pd);
		}
		return ret;
	}
	
	private static boolean validateInMemory(String groupId)
	{
		System.out.println("In memory validate");
		ProductData pd = (ProductData)productData.get(groupId);
		System.out.println("pdata: "+pd);
		if (pd==null)
			return false;
		
		long now = System.currentTimeMillis();
		Timestamp nowt = new Timestamp(now);
		System.out.println("now: "+nowt);
		Timestamp dt = new Timestamp(pd.expires);
		System.out.println("expires: "+dt);
		Timestamp ft = new Timestamp(pd.firstChecked);
		System.out.println("first checked: "+ft);
		// A zero field means unknown and skips its check; for example, an entry first checked at
		// 09:00 is evicted on a call at 15:01, since it is now more than six hours old.
		if (pd.expires>0 && pd.expires < now) {
			System.out.println("returning, expired");
			productData.remove(groupId);
			return false;
		}
		if (pd.firstChecked>0 && pd.firstChecked < (now-MEMORY_VALID_LIMIT)) {
			System.out.println("returning, reached limit");
			productData.remove(groupId);
			return false;
		}

		// must be valid
		System.out.println("returning, valid");
		return true;
	}
	
	
	
	/**
	 * Holds, in milliseconds since the epoch, the license expiry and the time of the successful
	 * check that created the entry.
	 */
	private static class ProductData
	{
		public long expires;
		public long firstChecked;
	}

}
