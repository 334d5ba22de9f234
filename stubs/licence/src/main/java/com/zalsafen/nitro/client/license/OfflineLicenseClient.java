package com.zalsafen.nitro.client.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the licence server's client library: a client that never reaches a licence server.
 * Every call that would ask the server answers NO_CONNECTION (26), so no licence is ever granted:
 * validate, getLicense, renewLicense and the rest never return 0, nothing throws, and no response
 * map is filled. No key, setting, date or file changes that. Only the proxy host, port and user are
 * kept, so getProxy gives back what was set.
 */
public class OfflineLicenseClient implements LicenseClientObject
{
	/** Response code for "could not connect to the license server". */
	public static final int NO_CONNECTION = 26;

	private String proxyHost = null;
	private String proxyPort = null;
	private String proxyUser = null;
	private boolean proxyEnabled = false;

	public int applyManualLicense(String key)
	{
		return NO_CONNECTION;
	}

	public int changePassword(String userName, String oldPass, String newPass, String passHint)
	{
		return NO_CONNECTION;
	}

	public int checkUsageCounter(String counterName, String checkValue)
	{
		return NO_CONNECTION;
	}

	public int checkUser(String userName, String password, String productName, boolean checkVersion, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public int createUser(String userName, String firstName, String lastName, String password, String email, String address1, String address2, String city, String state, String zip, String country, String phoneNum, String fax, String industry, String uses, String referral, int origin, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public int createUser(String userName, String firstName, String lastName, String password, String email, String address1, String address2, String city, String state, String zip, String country, String phoneNum, String fax, String industry, String uses, String referral, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public int emailSupport(String fromAddress, String name, String phoneNum, String subject, String message)
	{
		return NO_CONNECTION;
	}

	public void enableBackgroundProcessing()
	{
	}

	public void enableDebug()
	{
	}

	public void enableVarDebug()
	{
	}

	public void enableLockDebug()
	{
	}

	public void enableProxy(boolean enable)
	{
		proxyEnabled = enable;
	}

	public void forceAutoRenew()
	{
	}

	public void forceLogSync(String printString)
	{
	}

	public int getAppLogin(String userName, String password, String appId, String appName, String executionId, Map returnMap)
	{
		return NO_CONNECTION;
	}

	public int getCustomerProducts(String username, String password, List l)
	{
		return NO_CONNECTION;
	}

	public Object getCustomValue(String username, String password, String key)
	{
		return null;
	}

	public int getCustomValues(String username, String password, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public int getExternalValues(String username, String password, List keyList)
	{
		return NO_CONNECTION;
	}

	public int getLicense(String userName, String userPassword, String productName, String productVersion, String machineId, Integer duration, String autoRenewTime, boolean autoFeatures)
	{
		return NO_CONNECTION;
	}

	public int getLicenseAppid(String userName, String password, String productName, String productVersion, boolean returnAllFeatures)
	{
		return NO_CONNECTION;
	}

	public int getLicenseDefault(String userName, String userPassword, String appId, String appName, String machineId, String key, boolean returnAllFeatures, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public int getLicenseDisplayInfo(String appId, String version, Map returnMap)
	{
		return NO_CONNECTION;
	}

	public List getLicensedProducts()
	{
		return new ArrayList();
	}

	public int getManualLicense(String userName, String password, String productName, Map returnMap)
	{
		return NO_CONNECTION;
	}

	public int getManualLicense(String userName, String password, String productName, String productVersion, String keyFile, Map returnMap)
	{
		return NO_CONNECTION;
	}

	public int getManualLicense(String userName, String password, String productName, String productVersion, String msgFile)
	{
		return NO_CONNECTION;
	}

	public int getMessages(String username, String password, int msgType, List messageList)
	{
		return NO_CONNECTION;
	}

	public int getMessagesForLicense(String username, String productName, int msgType, List messageList)
	{
		return NO_CONNECTION;
	}

	public Map getProxy()
	{
		if (proxyHost == null)
			return null;
		Map proxy = new HashMap();
		proxy.put("host", proxyHost);
		proxy.put("port", proxyPort);
		proxy.put("user", proxyUser);
		return proxy;
	}

	public String getResponseMessage(int responseCode)
	{
		return NLMErrors.responseToString(responseCode);
	}

	public int getSessionData(String key, String varName, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public int getUserVar(String username, String varName, Map responseMap)
	{
		return NO_CONNECTION;
	}

	public String getWebUrl()
	{
		return null;
	}

	public void gracefulShutdown()
	{
	}

	public boolean hasLicenses()
	{
		return false;
	}

	public boolean hasServerKey(String key1)
	{
		return false;
	}

	public void incUsageCounter(String counterName)
	{
	}

	public boolean isProxyEnabled()
	{
		return proxyEnabled;
	}

	public int logVariables(String sessionId, String values, String[] msgArray)
	{
		return NO_CONNECTION;
	}

	public int logVariables(String errorMessage, String[] msgArray)
	{
		return NO_CONNECTION;
	}

	public void putPublicKey(String keyName, byte[] pubKey)
	{
	}

	public int readUsageCtr(String counterName)
	{
		return NO_CONNECTION;
	}

	public int refreshLicense(String siteId, String machineId)
	{
		return NO_CONNECTION;
	}

	public int releaseLicense(String siteId, String machineId, boolean releaseFeatures)
	{
		return NO_CONNECTION;
	}

	public int releaseLicense(String siteId, String machineId)
	{
		return NO_CONNECTION;
	}

	public void removeProxy()
	{
		proxyHost = null;
		proxyPort = null;
		proxyUser = null;
		proxyEnabled = false;
	}

	public int renewLicense(String siteId, String secondMachineId, Integer op)
	{
		return NO_CONNECTION;
	}

	public int requestKey(String userName, String password, Map nameValList)
	{
		return NO_CONNECTION;
	}

	public int resetPassword(String userName, String email)
	{
		return NO_CONNECTION;
	}

	public int sendConfirm(String first, String last)
	{
		return NO_CONNECTION;
	}

	public int sendSurvey(String userName, Map surveyValues)
	{
		return NO_CONNECTION;
	}

	public void setDebugConnect(boolean flag)
	{
	}

	public void setExternalKeys(Map keyMap)
	{
	}

	public void setNonProxyHosts(String nonProxyHosts)
	{
	}

	public void setProxyInfo(String address, String port, String userName, String password)
	{
		setProxyInfo(address, port);
		proxyUser = userName;
	}

	public void setProxyInfo(String address, String port)
	{
		proxyHost = address;
		proxyPort = port;
		proxyEnabled = address != null;
	}

	public void setProxyPassword(String password)
	{
	}

	public int setUserFile(String userName, String currentModelName)
	{
		return NO_CONNECTION;
	}

	public int setUserVar(String username, String varName, String varValue, boolean noRespCheck)
	{
		return NO_CONNECTION;
	}

	public int setUserVar(String username, String varName, String varValue)
	{
		return NO_CONNECTION;
	}

	public int testConnect(boolean background)
	{
		return NO_CONNECTION;
	}

	public int testConnect(String testServer, String user, String pass, String apiKey)
	{
		return NO_CONNECTION;
	}

	public int validate(String userName, String appId, Map validateValues)
	{
		return NO_CONNECTION;
	}

	public int verifyApp(String productName, String productVersion)
	{
		return NO_CONNECTION;
	}

	public int verifyAppLicense(String productName)
	{
		return NO_CONNECTION;
	}

	public int verifyDll(String licenseName, String dllFilename)
	{
		return NO_CONNECTION;
	}
}
