/*
 * Holds a parameter name and its export label as a fixed pair set only by the constructor; the
 * constant serialVersionUID keeps serialized items readable while the fields stay the same.
 */
package com.zalsafen.nitro.nitrobom.common;

import java.io.Serializable;

/**
 * One parameter mapping: a CAD parameter (or $ variable) and the label it is exported under.
 */
public class ParamMapItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String param;
	private String label;

	/**
	 * @param param the parameter name, may be null for a placeholder
	 * @param label the mapped label, may be null for a placeholder
	 */
	public ParamMapItem(String param, String label) {
		this.param = param;
		this.label = label;
	}

	public String getParam() {
		return param;
	}

	public String getLabel() {
		return label;
	}
}
