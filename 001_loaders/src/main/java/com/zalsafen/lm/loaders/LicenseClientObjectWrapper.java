package com.zalsafen.lm.loaders;

import com.zalsafen.nitro.client.license.LicenseClientObject;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Wraps another LicenseClientObject and writes a timestamped "NITROLM:" line to standard output
 * before and after every delegated call, then returns the delegate's result unchanged. Arguments,
 * including maps and lists, are handed over as received. Anything placed in them comes from the
 * delegate, not from this class. The wrapper adds no locking, so lines from calls on different
 * threads can interleave, and a finished line need not sit next to its own start line.
 */
public class LicenseClientObjectWrapper implements LicenseClientObject
{
	/**
	 * Only the constructor assigns this field. If it was given null, every method prints its start
	 * line and then throws NullPointerException, with no finished line.
	 */
	private LicenseClientObject lc = null;
	
	/**
	 * Stored as given, with no null check.
	 */
	public LicenseClientObjectWrapper(LicenseClientObject lc) {
		this.lc = lc;
	}

	
	public int applyManualLicense(String key)
	{
		// The start line is written before the delegate runs, and the flush pushes it out of the
		// stream's buffer at once. A call that hangs or ends the process still leaves a record
		// that it began. Timestamp.toString includes fractional seconds, so the gap between a
		// start line and its finished line shows how long the delegate took.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: applyManualLicense");
		System.out.flush();
		
		// If the delegate throws, the exception passes straight out and the finished line is never
		// printed. A start line with no matching finished line marks a call that failed or did not
		// return.
		int ret = lc.applyManualLicense(key);
		
		// The result is printed as a raw number; no message lookup is done here.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: applyManualLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int changePassword(String userName, String oldPass, String newPass, String passHint)
	{
		// Only the user name goes into the log. Neither password nor the hint is printed.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: changePassword: " + userName);
		System.out.flush();
		
		int ret= lc.changePassword(userName, oldPass, newPass, passHint);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: changePassword finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int checkUsageCounter(String counterName, String checkValue)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: checkUsageCounter");
		System.out.flush();
		
		int ret= lc.checkUsageCounter(counterName, checkValue);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: checkUsageCounter finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int checkUser(String userName, String password, String productName, boolean checkVersion, Map responseMap)
	{
		// Only the user name is printed; the password, product name and response map are not.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: checkUser: " + userName);
		System.out.flush();
		
		int ret= lc.checkUser(userName, password, productName, checkVersion, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: checkUser finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int createUser(String userName, String firstName, String lastName, String password, String email, String address1, String address2, String city, String state, String zip, String country, String phoneNum, String fax, String industry, String uses, String referral, int origin, Map responseMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: createUser: " + userName);
		System.out.flush();
		
		int ret= lc.createUser(userName, firstName, lastName, password, email, address1, address2, city, state, zip, country, phoneNum, fax, industry, uses, referral, origin, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: createUser finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int createUser(String userName, String firstName, String lastName, String password, String email, String address1, String address2, String city, String state, String zip, String country, String phoneNum, String fax, String industry, String uses, String referral, Map responseMap)
	{
		// The " 2" suffix tells this overload apart in the start line only. Both overloads print
		// the same finished line, so the start line is the way to tell them apart. The same holds
		// for the numbered start lines of getManualLicense, logVariables, releaseLicense,
		// setProxyInfo and testConnect.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: createUser 2: " + userName);
		System.out.flush();
		
		int ret= lc.createUser(userName, firstName, lastName, password, email, address1, address2, city, state, zip, country, phoneNum, fax, industry, uses, referral, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: createUser finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int emailSupport(String fromAddress, String name, String phoneNum, String subject, String message)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: emailSupport");
		System.out.flush();
		
		int ret= lc.emailSupport(fromAddress, name, phoneNum, subject, message);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: emailSupport finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public void enableBackgroundProcessing()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableBackgroundProcessing");
		System.out.flush();
		
		lc.enableBackgroundProcessing();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableBackgroundProcessing finished");
		System.out.flush();
	}

	public void enableDebug()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableDebug");
		System.out.flush();
		
		lc.enableDebug();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableDebug finished");
		System.out.flush();
	}

	public void enableVarDebug()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableVarDebug");
		System.out.flush();
		
		lc.enableVarDebug();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableVarDebug finished");
		System.out.flush();
	}

	public void enableLockDebug()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableLockDebug");
		System.out.flush();
		
		lc.enableLockDebug();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableLockDebug finished");
		System.out.flush();
	}

	public void enableProxy(boolean enable)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableProxy: " + enable);
		System.out.flush();
		
		lc.enableProxy(enable);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: enableProxy finished");
		System.out.flush();
	}

	public void forceAutoRenew()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: forceAutoRenew");
		System.out.flush();
		
		lc.forceAutoRenew();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: forceAutoRenew finished");
		System.out.flush();
	}

	public void forceLogSync(String printString)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: forceLogSync");
		System.out.flush();
		
		lc.forceLogSync(printString);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: forceLogSync finished");
		System.out.flush();
	}

	public int getAppLogin(String userName, String password, String appId, String appName, String executionId, Map returnMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getAppLogin: " + userName);
		System.out.flush();
		
		int ret= lc.getAppLogin(userName, password, appId, appName, executionId, returnMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getAppLogin finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getCustomerProducts(String username, String password, List l)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getCustomerProducts: " + username);
		System.out.flush();
		
		int ret= lc.getCustomerProducts(username, password, l);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getCustomerProducts finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public Object getCustomValue(String username, String password, String key)
	{
		// The key is logged; the user name and password are not.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getCustomValue: " + key);
		System.out.flush();
		
		Object ret= lc.getCustomValue(username, password, key);
		
		// The returned object goes through string concatenation, so null appears as "null" and
		// anything else through its toString.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getCustomValue finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getCustomValues(String username, String password, Map responseMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getCustomValues");
		System.out.flush();
		
		int ret= lc.getCustomValues(username, password, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getCustomValues finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getExternalValues(String username, String password, List keyList)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getExternalValues");
		System.out.flush();
		
		int ret= lc.getExternalValues(username, password, keyList);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getExternalValues finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getLicense(String userName, String userPassword, String productName, String productVersion, String machineId, Integer duration, String autoRenewTime, boolean autoFeatures)
	{
		// Only the product name is printed. Credentials, machine id, duration and renew time are
		// passed through without being logged.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicense: " + productName);
		System.out.flush();
		
		int ret= lc.getLicense(userName, userPassword, productName, productVersion, machineId, duration, autoRenewTime, autoFeatures);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getLicenseAppid(String userName, String password, String productName, String productVersion, boolean returnAllFeatures)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicenseAppid");
		System.out.flush();
		
		int ret= lc.getLicenseAppid(userName, password, productName, productVersion, returnAllFeatures);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicenseAppid finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getLicenseDefault(String userName, String userPassword, String appId, String appName, String machineId, String key, boolean returnAllFeatures, Map responseMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicenseDefault: " + appId);
		System.out.flush();
		
		int ret= lc.getLicenseDefault(userName, userPassword, appId, appName, machineId, key, returnAllFeatures, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicenseDefault finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getLicenseDisplayInfo(String appId, String version, Map returnMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicenseDisplayInfo");
		System.out.flush();
		
		int ret= lc.getLicenseDisplayInfo(appId, version, returnMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicenseDisplayInfo finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public List getLicensedProducts()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicensedProducts");
		System.out.flush();
		
		List ret= lc.getLicensedProducts();
		
		// The whole returned list is printed through its toString, so a long list produces one
		// long line. A null result prints "null".
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getLicensedProducts finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getManualLicense(String userName, String password, String productName, Map returnMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getManualLicense");
		System.out.flush();
		
		int ret= lc.getManualLicense(userName, password, productName, returnMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getManualLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getManualLicense(String userName, String password, String productName, String productVersion, String keyFile, Map returnMap)
	{
		// " 2" marks the key-file overload and " 3" below marks the message-file overload. All
		// three print the same finished line.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getManualLicense 2");
		System.out.flush();
		
		int ret= lc.getManualLicense(userName, password, productName, productVersion, keyFile, returnMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getManualLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getManualLicense(String userName, String password, String productName, String productVersion, String msgFile)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getManualLicense 3");
		System.out.flush();
		
		int ret= lc.getManualLicense(userName, password, productName, productVersion, msgFile);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getManualLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getMessages(String username, String password, int msgType, List messageList)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getMessages: " + username);
		System.out.flush();
		
		int ret= lc.getMessages(username, password, msgType, messageList);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getMessages finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getMessagesForLicense(String username, String productName, int msgType, List messageList)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getMessagesForLicense");
		System.out.flush();
		
		int ret= lc.getMessagesForLicense(username, productName, msgType, messageList);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getMessagesForLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public Map getProxy()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getProxy");
		System.out.flush();
		
		Map ret= lc.getProxy();
		
		// The entire returned map is printed through its toString, entries included.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getProxy finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public String getResponseMessage(int responseCode)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getResponseMessage: " + responseCode);
		System.out.flush();
		
		String ret= lc.getResponseMessage(responseCode);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getResponseMessage finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getSessionData(String key, String varName, Map responseMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getSessionData");
		System.out.flush();
		
		int ret= lc.getSessionData(key, varName, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getSessionData finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int getUserVar(String username, String varName, Map responseMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getUserVar: " + varName);
		System.out.flush();
		
		int ret= lc.getUserVar(username, varName, responseMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getUserVar finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public String getWebUrl()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getWebUrl");
		System.out.flush();
		
		String ret= lc.getWebUrl();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: getWebUrl finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public void gracefulShutdown()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: gracefulShutdown");
		System.out.flush();
		
		// The finished line appears only once the delegate returns. If the process stops inside
		// the delegate's shutdown, only the start line is left.
		lc.gracefulShutdown();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: gracefulShutdown finished");
		System.out.flush();
	}

	public boolean hasLicenses()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: hasLicenses");
		System.out.flush();
		
		boolean ret= lc.hasLicenses();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: hasLicenses finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public boolean hasServerKey(String key1)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: hasServerKey");
		System.out.flush();
		
		boolean ret= lc.hasServerKey(key1);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: hasServerKey finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	/**
	 * Declares Exception because the delegate's method does. A thrown exception skips the finished
	 * line, as in every other method here.
	 */
	public void incUsageCounter(String counterName) throws Exception
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: incUsageCounter");
		System.out.flush();
		
		lc.incUsageCounter(counterName);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: incUsageCounter finished");
		System.out.flush();
	}

	public boolean isProxyEnabled()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: isProxyEnabled");
		System.out.flush();
		
		boolean ret= lc.isProxyEnabled();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: isProxyEnabled finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int logVariables(String sessionId, String values, String[] msgArray)
	{
		// The message array is flattened before the delegate is called. Any exception from
		// arrayToString therefore means the delegate was never reached and no log line at all is
		// written for this call.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: logVariables: " + arrayToString(msgArray));
		System.out.flush();
		
		int ret= lc.logVariables(sessionId, values, msgArray);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: logVariables finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int logVariables(String errorMessage, String[] msgArray)
	{
		// The errorMessage argument itself is not logged, only the flattened message array.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: logVariables 2: " + arrayToString(msgArray));
		System.out.flush();
		
		int ret= lc.logVariables(errorMessage, msgArray);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: logVariables finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public void putPublicKey(String keyName, byte[] pubKey)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: putPublicKey");
		System.out.flush();
		
		// The key bytes and key name are not logged, only the fact of the call.
		lc.putPublicKey(keyName, pubKey);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: putPublicKey finished");
		System.out.flush();
	}

	public int readUsageCtr(String counterName) throws Exception
	{
		// A thrown exception leaves no finished line, so no counter value is logged for that call.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: readUsageCtr");
		System.out.flush();
		
		int ret= lc.readUsageCtr(counterName);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: readUsageCtr finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int refreshLicense(String siteId, String machineId)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: refreshLicense");
		System.out.flush();
		
		int ret= lc.refreshLicense(siteId, machineId);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: refreshLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int releaseLicense(String siteId, String machineId, boolean releaseFeatures)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: releaseLicense");
		System.out.flush();
		
		int ret= lc.releaseLicense(siteId, machineId, releaseFeatures);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: releaseLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int releaseLicense(String siteId, String machineId)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: releaseLicense 2");
		System.out.flush();
		
		int ret= lc.releaseLicense(siteId, machineId);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: releaseLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public void removeProxy()
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: removeProxy");
		System.out.flush();
		
		lc.removeProxy();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: removeProxy finished");
		System.out.flush();
	}

	public int renewLicense(String siteId, String secondMachineId, Integer op)
	{
		// op is an Integer. A null value prints as "null" here and is handed to the delegate
		// unchanged.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: renewLicense: " + op);
		System.out.flush();
		
		int ret= lc.renewLicense(siteId, secondMachineId, op);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: renewLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int requestKey(String userName, String password, Map nameValList)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: requestKey");
		System.out.flush();
		
		int ret= lc.requestKey(userName, password, nameValList);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: requestKey finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int resetPassword(String userName, String email)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: resetPassword: " + userName);
		System.out.flush();
		
		int ret= lc.resetPassword(userName, email);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: resetPassword finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int sendConfirm(String first, String last)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: sendConfirm: " + first);
		System.out.flush();
		
		int ret= lc.sendConfirm(first, last);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: sendConfirm finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int sendSurvey(String userName, Map surveyValues)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: sendSurvey");
		System.out.flush();
		
		int ret= lc.sendSurvey(userName, surveyValues);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: sendSurvey finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public void setDebugConnect(boolean flag)
	{
		// The flag is not printed, unlike enableProxy, which logs its argument.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setDebugConnect");
		System.out.flush();
		
		lc.setDebugConnect(flag);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setDebugConnect finished");
		System.out.flush();
	}

	public void setExternalKeys(Map keyMap)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setExternalKeys");
		System.out.flush();
		
		lc.setExternalKeys(keyMap);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setExternalKeys finished");
		System.out.flush();
	}

	public void setNonProxyHosts(String nonProxyHosts)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setNonProxyHosts: " + nonProxyHosts);
		System.out.flush();
		
		lc.setNonProxyHosts(nonProxyHosts);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setNonProxyHosts finished");
		System.out.flush();
	}

	public void setProxyInfo(String address, String port, String userName, String password)
	{
		// Only address and port are printed; the proxy user name and password are not.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setProxyInfo: " + address + ":" + port);
		System.out.flush();
		
		lc.setProxyInfo(address, port, userName, password);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setProxyInfo finished");
		System.out.flush();
	}

	public void setProxyInfo(String address, String port)
	{
		// A null address or port prints as "null" on either side of the colon.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setProxyInfo 2: " + address + ":" + port);
		System.out.flush();
		
		lc.setProxyInfo(address, port);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setProxyInfo finished");
		System.out.flush();
	}

	public void setProxyPassword(String password)
	{
		// The password itself is never printed.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setProxyPassword");
		System.out.flush();
		
		lc.setProxyPassword(password);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setProxyPassword finished");
		System.out.flush();
	}

	public int setUserFile(String userName, String currentModelName)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setUserFile");
		System.out.flush();
		
		int ret= lc.setUserFile(userName, currentModelName);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setUserFile finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int setUserVar(String username, String varName, String varValue, boolean noRespCheck)
	{
		// Only the variable name is printed here; the value is not.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setUserVar: " + varName);
		System.out.flush();
		
		int ret= lc.setUserVar(username, varName, varValue, noRespCheck);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setUserVar finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int setUserVar(String username, String varName, String varValue)
	{
		// Unlike the four-argument overload above, the value is printed as well as the name, so
		// whatever is stored through this path appears in the log.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setUserVar: " + varName + " = " + varValue);
		System.out.flush();
		
		int ret= lc.setUserVar(username, varName, varValue);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: setUserVar finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int testConnect(boolean background)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: testConnect");
		System.out.flush();
		
		int ret= lc.testConnect(background);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: testConnect finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int testConnect(String testServer, String user, String pass, String apiKey)
	{
		// The server name, user, password and API key are not logged; only the overload marker is.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: testConnect 2");
		System.out.flush();
		
		int ret= lc.testConnect(testServer, user, pass, apiKey);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: testConnect finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int validate(String userName, String appId, Map validateValues)
	{
		// Only the application id is printed; the user name and the contents of validateValues are
		// not.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: validate: " + appId);
		System.out.flush();
		
		int ret= lc.validate(userName, appId, validateValues);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: validate finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int verifyApp(String productName, String productVersion)
	{
		// Only the version is printed here, not the product name.
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: verifyApp: " + productVersion);
		System.out.flush();
		
		int ret= lc.verifyApp(productName, productVersion);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: verifyApp finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int verifyAppLicense(String productName)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: verifyAppLicense");
		System.out.flush();
		
		int ret= lc.verifyAppLicense(productName);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: verifyAppLicense finished:" + ret);
		System.out.flush();
		
		return ret;
	}

	public int verifyDll(String licenseName, String dllFilename)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: verifyDll");
		System.out.flush();
		
		int ret= lc.verifyDll(licenseName, dllFilename);
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + ": NITROLM: verifyDll finished:" + ret);
		System.out.flush();
		
		return ret;
	}


	/**
	 * Joins the message array into one log string. A null array gives "", and an empty array also
	 * gives "" because the loop never runs. One element is returned as it is, untrimmed. Two or
	 * more are each trimmed and joined by commas, so {" a ", "b "} gives "a,b" while {" a "} gives
	 * " a ".
	 */
	private String arrayToString(String[] incoming)
	{
		if (incoming==null) {
			return "";
		}
		int size = incoming.length;
		// With a single element the element itself is returned, so a null element comes back as
		// null and the caller's concatenation prints it as "null".
		if (size==1) {
			return incoming[0];
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<size; i++) {
			if (i>0) {
				sb.append(",");
			}
			// trim() is called on every element, so a null element in an array of two or more
			// throws NullPointerException here. That happens while the start line is being built,
			// before the delegate is called.
			sb.append(incoming[i].trim());
		}
		return sb.toString();
	}
}
