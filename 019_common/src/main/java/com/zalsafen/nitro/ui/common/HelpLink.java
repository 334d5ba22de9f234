/*
 * Pairs a HELP menu label with the address it opens; neither field is changed after construction,
 * and no check is made for null or empty values.
 */
package com.zalsafen.nitro.ui.common;

/**
 * A labelled link shown in the HELP menu. SEPARATOR is a marker compared by identity, and it is
 * shown as a menu separator.
 */
public class HelpLink {

	/**
	 * Marks a separator between groups of links.
	 */
	public static final HelpLink SEPARATOR = new HelpLink("", null);

	private String label;
	private String url;

	/**
	 * @param label the menu text
	 * @param url the address opened when the link is chosen
	 */
	public HelpLink(String label, String url) {
		this.label = label;
		// The address may be null, as SEPARATOR's is, so callers of getUrl must allow for it.
		this.url = url;
	}

	/**
	 * @return the menu text
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the address opened when the link is chosen
	 */
	public String getUrl() {
		return url;
	}
}
