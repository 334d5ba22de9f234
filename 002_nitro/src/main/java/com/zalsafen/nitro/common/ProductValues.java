package com.zalsafen.nitro.common;

import java.net.URL;
import java.util.Date;

// begin class ProductValues
/**
 * A class for holding values related to a specific product
 */
public class ProductValues {

	/**
	 * Marker strings and a variable name shared with other code; nothing in this class reads them.
	 */
	public static final String PRODUCT_TAG = "%PRODUCT%";
	public static final String EMAIL_TAG = "%EMAIL%";
	public static final String VAR_FREE_SOFTWARE = "SLI_FREE_SOFTWARE";
	/**
	 * Values for freeVersion. FREE_UNSET (-1) is the initial value, so a product that never calls
	 * setFreeVersion reports "unset" rather than FREE_NO (0).
	 */
	public static final int FREE_YES = 1;
	public static final int FREE_NO = 0;
	public static final int FREE_UNSET = -1;

	/**
	 * The product's code
	 */
	private String productCode;

	/**
	 * The product's description
	 */
	private String productDesc;

	/**
	 * The product's major version (e.g. "2")
	 */
	private String versionMajor;

	/**
	 * The product's minor version (e.g. "1")
	 */
	private String versionMinor;

	/**
	 * A second part to the version which may describe a sub-version
	 */
	private String versionExtra;

	/**
	 * The default license type
	 */
	private String defaultLicenseType;

	/**
	 * The default number of days
	 */
	private int defaultDays;

	/**
	 * The code for the licensee, if included with the product
	 */
	private String licenseeCode;

	/**
	 * The name of the config
	 */
	private String configName;

	/**
	 * The name of the option set to use
	 */
	private String source;

	/**
	 * The date that the current license expires
	 */
	private Date currentExpire;

	/**
	 * Whether the current license auto-renews
	 */
	private boolean autoRenew;

	/**
	 * The type of the current lock
	 */
	private String currentLockType;

	/**
	 * The "company" attribute when using license files
	 */
	private String company;

	/**
	 * This product has a "freemium" license model containing at least one feature that is free.
	 * A number of fields are related to the freemium version.
	 */
	private boolean freemium;

	/**
	 * If the user has a free version, this is the version number
	 */
	private int freeVersion = FREE_UNSET;

	/**
	 * This feature supports a user-selectable "free" version option, whether
	 * or not the user has chosen one
	 */
	private boolean freeOptionAvailable;

	/**
	 * If this feature supports a user-selectable "free" version option,
	 * this contains an email address that can activate the free software.
	 */
	private String freeEmail;

	/**
	 * If this feature supports a user-selectable "free" version option,
	 * this contains a password that can activate the free software.
	 */
	private String freePwd;

	/**
	 * If this feature supports a user-selectable "free" version option,
	 * this contains a corpid that can activate the free software.
	 */
	private String freeCorpid;

	/**
	 * The full license key
	 */
	private byte[] key;

	/**
	 * A URL to the default product image
	 */
	private URL imageLocation;

	/**
	 * If this product can be used as a shell for other products, this contains
	 * the URLs to those products' images.
	 */
	private URL[] shellImageLocations;

	/**
	 * A URL to any special promotional image for this feature (used in the
	 * "free version option")
	 */
	private URL freePromoImage;

	/**
	 * A string defining the URL that this product uses for tracking purposes
	 */
	private String productTrackingPage;

	/**
	 * A string defining the URL to use for purchasing products
	 */
	private String purchaseURL;

	/**
	 * The name of the application
	 */
	private String appName;

	/**
	 * The build date of the application
	 */
	private String buildDate;

	/**
	 * Matched case-insensitively against the PROCESSOR and PROCESSOR_ARCHITECTURE environment
	 * variables in getOsVersion.
	 */
	private static final String PROC_INTEL_64 = "INTEL_64";
	private static final String PROC_INTEL_486 = "INTEL_486";
	private static final String PROC_IA64 = "IA64";
	private static final String PROC_AMD64 = "AMD64";
	private static final String PROC_X86 = "x86";

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	public String getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	public String getDefaultLicenseType() {
		return defaultLicenseType;
	}

	public void setDefaultLicenseType(String defaultLicenseType) {
		this.defaultLicenseType = defaultLicenseType;
	}

	public int getDefaultDays() {
		return defaultDays;
	}

	public void setDefaultDays(int defaultDays) {
		this.defaultDays = defaultDays;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isAutoRenew() {
		return autoRenew;
	}

	public void setAutoRenew(boolean autoRenew) {
		this.autoRenew = autoRenew;
	}

	public Date getCurrentExpire() {
		return currentExpire;
	}

	public void setCurrentExpire(Date currentExpire) {
		this.currentExpire = currentExpire;
	}

	public String getCurrentLockType() {
		return currentLockType;
	}

	public void setCurrentLockType(String currentLockType) {
		this.currentLockType = currentLockType;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in this object.
	 * setKey likewise keeps the caller's array.
	 */
	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public URL getImageLocation() {
		return imageLocation;
	}

	public void setImageLocation(URL imageLocation) {
		this.imageLocation = imageLocation;
	}

	public String getVersionExtra() {
		return versionExtra;
	}

	public void setVersionExtra(String versionExtra) {
		this.versionExtra = versionExtra;
	}

	public String getPurchaseURL() {
		return purchaseURL;
	}

	public void setPurchaseURL(String purchaseURL) {
		this.purchaseURL = purchaseURL;
	}

	public String getLicenseeCode() {
		return licenseeCode;
	}

	public void setLicenseeCode(String licenseeCode) {
		this.licenseeCode = licenseeCode;
	}

	/**
	 * Get the user-friendly title, which includes the product description and the version, as well as the OS version
	 * @return A string, e.g. "NitroGen v2.1 / 64-bit"
	 */
	public String getFullTitle() {
		// Parts are appended in a fixed order: description, version, OS bitness, extra. Each
		// optional part is added only when non-null. Example: desc "NitroGen", major "2", minor
		// "1", 64-bit, extra null gives "NitroGen v2.1 / 64-bit". A null description appends the
		// text "null".
		StringBuffer value = new StringBuffer();
		String osVersion = getOsVersion();
		value.append(getProductDesc());
		if (getFullVersion() != null) {
			value.append(" v");
			value.append(getFullVersion());
		}
		if (osVersion != null) {
			value.append(" / ");
			value.append(osVersion);
		}
		if (getVersionExtra() != null) {
			value.append(" / ");
			value.append(getVersionExtra());
		}
		return value.toString();
	}

	/**
	 * Get the full version, e.g. "2.1"
	 * @return A string containing the major version only, the major and minor version separated by a dot, or null if the major version is null
	 */
	public String getFullVersion() {
		// A minor version without a major one is ignored. Example: major "2" with minor "1" gives
		// "2.1"; major "2" with minor null gives "2"; major null gives null whatever the minor is.
		if (versionMajor == null) {
			// no version info
			return null;
		}
		if (versionMinor == null) {
			// major version only -- include no dot
			return versionMajor;
		}

		// major and minor versions -- separate with a dot
		return new StringBuilder(versionMajor).append(".").append(versionMinor).toString();
	}

	/**
	 * Get the OS version, based on the current environment
	 * @return "32-bit" or "64-bit," or null if unknown
	 */
	public String getOsVersion() {
		// Describes the environment of the running process, not the product. PROCESSOR is checked
		// first and wins when it holds a known value; otherwise PROCESSOR_ARCHITECTURE decides. If
		// neither variable holds a known value the result is null, and getFullTitle then leaves
		// the OS part out.
		String processor = System.getenv("PROCESSOR");
		String arch = System.getenv("PROCESSOR_ARCHITECTURE");

		if (processor != null) {
			if (processor.equalsIgnoreCase(PROC_INTEL_64)) {
				return "64-bit";
			} else if (processor.equalsIgnoreCase(PROC_INTEL_486)) {
				return "32-bit";
			}
		}

		if (arch != null) {
			if (arch.equalsIgnoreCase(PROC_IA64)) {
				return "64-bit";
			} else if (arch.equalsIgnoreCase(PROC_AMD64)) {
				return "64-bit";
			} else if (arch.equalsIgnoreCase(PROC_X86)) {
				return "32-bit";
			}
		}

		return null;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public boolean isFreemium() {
		return freemium;
	}

	public void setFreemium(boolean freemium) {
		this.freemium = freemium;
	}

	/**
	 * Returns the stored array itself; setShellImageLocations likewise keeps the caller's array.
	 */
	public URL[] getShellImageLocations() {
		return shellImageLocations;
	}

	public void setShellImageLocations(URL[] shellImageLocations) {
		this.shellImageLocations = shellImageLocations;
	}

	public boolean isFreeOptionAvailable() {
		return freeOptionAvailable;
	}

	public void setFreeOptionAvailable(boolean freeOptionAvailable) {
		this.freeOptionAvailable = freeOptionAvailable;
	}

	public String getFreeEmail() {
		return freeEmail;
	}

	public void setFreeEmail(String freeEmail) {
		this.freeEmail = freeEmail;
	}

	public String getFreeCorpid() {
		return freeCorpid;
	}

	public void setFreeCorpid(String freeCorpid) {
		this.freeCorpid = freeCorpid;
	}

	public URL getFreePromoImage() {
		return freePromoImage;
	}

	public void setFreePromoImage(URL freePromoImage) {
		this.freePromoImage = freePromoImage;
	}

	public int getFreeVersion() {
		return this.freeVersion;
	}

	public void setFreeVersion(int freeVersion) {
		this.freeVersion = freeVersion;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getFreePwd() {
		return freePwd;
	}

	public void setFreePwd(String freePwd) {
		this.freePwd = freePwd;
	}

	public String getProductTrackingPage() {
		return productTrackingPage;
	}

	public void setProductTrackingPage(String productTrackingPage) {
		this.productTrackingPage = productTrackingPage;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getBuildDate() {
		return buildDate;
	}

	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}
}
// ends class ProductValues
