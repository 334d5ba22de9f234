package com.zalsafen.nitro.client.license;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the licence server's client library: the client interface, with the methods that
 * com.zalsafen.lm.loaders.LicenseClientObjectWrapper implements. Results are the server's response
 * codes (0 = OK; testConnect answers 500 when connected, 26 when there is no connection); see
 * NLMErrors for their texts.
 */
public interface LicenseClientObject
{
	int applyManualLicense(String key);

	int changePassword(String userName, String oldPass, String newPass, String passHint);

	int checkUsageCounter(String counterName, String checkValue);

	int checkUser(String userName, String password, String productName, boolean checkVersion, Map responseMap);

	int createUser(String userName, String firstName, String lastName, String password, String email, String address1, String address2, String city, String state, String zip, String country, String phoneNum, String fax, String industry, String uses, String referral, int origin, Map responseMap);

	int createUser(String userName, String firstName, String lastName, String password, String email, String address1, String address2, String city, String state, String zip, String country, String phoneNum, String fax, String industry, String uses, String referral, Map responseMap);

	int emailSupport(String fromAddress, String name, String phoneNum, String subject, String message);

	void enableBackgroundProcessing();

	void enableDebug();

	void enableVarDebug();

	void enableLockDebug();

	void enableProxy(boolean enable);

	void forceAutoRenew();

	void forceLogSync(String printString);

	int getAppLogin(String userName, String password, String appId, String appName, String executionId, Map returnMap);

	int getCustomerProducts(String username, String password, List l);

	Object getCustomValue(String username, String password, String key);

	int getCustomValues(String username, String password, Map responseMap);

	int getExternalValues(String username, String password, List keyList);

	int getLicense(String userName, String userPassword, String productName, String productVersion, String machineId, Integer duration, String autoRenewTime, boolean autoFeatures);

	int getLicenseAppid(String userName, String password, String productName, String productVersion, boolean returnAllFeatures);

	int getLicenseDefault(String userName, String userPassword, String appId, String appName, String machineId, String key, boolean returnAllFeatures, Map responseMap);

	int getLicenseDisplayInfo(String appId, String version, Map returnMap);

	List getLicensedProducts();

	int getManualLicense(String userName, String password, String productName, Map returnMap);

	int getManualLicense(String userName, String password, String productName, String productVersion, String keyFile, Map returnMap);

	int getManualLicense(String userName, String password, String productName, String productVersion, String msgFile);

	int getMessages(String username, String password, int msgType, List messageList);

	int getMessagesForLicense(String username, String productName, int msgType, List messageList);

	Map getProxy();

	String getResponseMessage(int responseCode);

	int getSessionData(String key, String varName, Map responseMap);

	int getUserVar(String username, String varName, Map responseMap);

	String getWebUrl();

	void gracefulShutdown();

	boolean hasLicenses();

	boolean hasServerKey(String key1);

	void incUsageCounter(String counterName) throws Exception;

	boolean isProxyEnabled();

	int logVariables(String sessionId, String values, String[] msgArray);

	int logVariables(String errorMessage, String[] msgArray);

	void putPublicKey(String keyName, byte[] pubKey);

	int readUsageCtr(String counterName) throws Exception;

	int refreshLicense(String siteId, String machineId);

	int releaseLicense(String siteId, String machineId, boolean releaseFeatures);

	int releaseLicense(String siteId, String machineId);

	void removeProxy();

	int renewLicense(String siteId, String secondMachineId, Integer op);

	int requestKey(String userName, String password, Map nameValList);

	int resetPassword(String userName, String email);

	int sendConfirm(String first, String last);

	int sendSurvey(String userName, Map surveyValues);

	void setDebugConnect(boolean flag);

	void setExternalKeys(Map keyMap);

	void setNonProxyHosts(String nonProxyHosts);

	void setProxyInfo(String address, String port, String userName, String password);

	void setProxyInfo(String address, String port);

	void setProxyPassword(String password);

	int setUserFile(String userName, String currentModelName);

	int setUserVar(String username, String varName, String varValue, boolean noRespCheck);

	int setUserVar(String username, String varName, String varValue);

	int testConnect(boolean background);

	int testConnect(String testServer, String user, String pass, String apiKey);

	int validate(String userName, String appId, Map validateValues);

	int verifyApp(String productName, String productVersion);

	int verifyAppLicense(String productName);

	int verifyDll(String licenseName, String dllFilename);
}
