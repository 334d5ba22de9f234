/*
 * Turns a license-status XML reply into Java objects: parseXML reads the error, the message and
 * two boolean flags from single child elements of the root through DOMUtils, then builds one
 * LicenseStatusOutputRecord per child node of the licenses element. The result is a mutable holder
 * whose list can also be filled one record at a time through add.
 */
package com.zalsafen.nitro.ui.lm.internal.data;

import com.zalsafen.nitro.ui.lm.internal.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenseStatusOutput {
	/**
	 * Stays null until parseXML finds a licenses element or add is first called, so callers of
	 * getLicenses must allow for null.
	 */
	private List<LicenseStatusOutputRecord> licenses;
	private String message;
	private String error;
	private boolean licensesAvailable;
	private boolean corrobNeeded;
	
	public static LicenseStatusOutput parseXML(DOMUtils utils, Element root) throws Exception {
		LicenseStatusOutput status = new LicenseStatusOutput();
		Element elem = utils.getSingleElement(root, "error");
		status.setError(utils.getElementValue(elem));
		elem = utils.getSingleElement(root, "message");
		status.setMessage(utils.getElementValue(elem));
		elem = utils.getSingleElement(root, "licenses_available");
		status.setLicensesAvailable(utils.getElementBooleanValue(elem));
		elem = utils.getSingleElement(root, "corrob_needed");
		status.setCorrobNeeded(utils.getElementBooleanValue(elem));
		
		elem = utils.getSingleElement(root, "licenses");
		// Without a licenses element the list is left unset rather than set to an empty list.
		if ( elem != null ) {
			NodeList nodes = elem.getChildNodes();
			if ( nodes != null ) {
				List<LicenseStatusOutputRecord> licenses = new ArrayList<LicenseStatusOutputRecord>();
				// Records keep the order of the child nodes, and each child is passed to the
				// record parser as an Element.
				for (int i = 0, size = nodes.getLength(); i < size; i++) {
					LicenseStatusOutputRecord record = LicenseStatusOutputRecord.parseXML(utils, (Element)nodes.item(i));
					licenses.add(record);
				}
				status.setLicenses(licenses);
			}
		}
		
		return status;
	}
	
	public void add(LicenseStatusOutputRecord license) {
		// Creates the list on first use, so a status built without licenses can still collect
		// records one at a time.
		if ( licenses == null )
			licenses = new ArrayList<LicenseStatusOutputRecord>();
		licenses.add(license);
	}
	
	public List<LicenseStatusOutputRecord> getLicenses() {
		return licenses;
	}
	public void setLicenses(List<LicenseStatusOutputRecord> licenses) {
		this.licenses = licenses;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public boolean isLicensesAvailable() {
		return licensesAvailable;
	}
	public void setLicensesAvailable(boolean licensesAvailable) {
		this.licensesAvailable = licensesAvailable;
	}
	public boolean isCorrobNeeded() {
		return corrobNeeded;
	}
	public void setCorrobNeeded(boolean corrobNeeded) {
		this.corrobNeeded = corrobNeeded;
	}
	
	
}
