/*
 * Holds one license entry from a license-status reply: parseXML, which LicenseStatusOutput calls
 * for each child of its licenses element, copies seven named child values into string fields.
 * Every value is kept as the text that DOMUtils returns, with no conversion of dates or flags.
 */
package com.zalsafen.nitro.ui.lm.internal.data;

import com.zalsafen.nitro.ui.lm.internal.DOMUtils;

import org.w3c.dom.Element;

public class LicenseStatusOutputRecord {
	private String email;
	private String username;
	private String product;
	/**
	 * Kept as raw text rather than as a boolean, unlike the flags on the status object.
	 */
	private String locked;
	private String expires;
	private String lockType;
	private String machineName;
	
	/**
	 * Each lookup pairs a getSingleElement call with getElementValue on its result, so what a
	 * field holds when a child is missing depends on how DOMUtils handles that case. Tag names are
	 * matched exactly as written, camelCase for lockType and machineName, unlike the underscore
	 * names the status parser reads.
	 */
	public static LicenseStatusOutputRecord parseXML(DOMUtils utils, Element elem) throws Exception {
		LicenseStatusOutputRecord record = new LicenseStatusOutputRecord();
		Element subelem = utils.getSingleElement(elem, "email");
		record.setEmail(utils.getElementValue(subelem));
		subelem = utils.getSingleElement(elem, "username");
		record.setUsername(utils.getElementValue(subelem));
		subelem = utils.getSingleElement(elem, "product");
		record.setProduct(utils.getElementValue(subelem));
		subelem = utils.getSingleElement(elem, "locked");
		record.setLocked(utils.getElementValue(subelem));
		subelem = utils.getSingleElement(elem, "expires");
		record.setExpires(utils.getElementValue(subelem));
		subelem = utils.getSingleElement(elem, "lockType");
		record.setLockType(utils.getElementValue(subelem));
		subelem = utils.getSingleElement(elem, "machineName");
		record.setMachineName(utils.getElementValue(subelem));
		return record;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getLocked() {
		return locked;
	}
	public void setLocked(String locked) {
		this.locked = locked;
	}
	public String getExpires() {
		return expires;
	}
	public void setExpires(String expires) {
		this.expires = expires;
	}
	public String getLockType() {
		return lockType;
	}
	public void setLockType(String lockType) {
		this.lockType = lockType;
	}
	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}
	
}
