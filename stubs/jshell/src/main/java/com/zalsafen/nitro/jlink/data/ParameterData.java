/*
 * Stand-in for the CAD connector library: one parameter of a model. The type is one of STRING,
 * DOUBLE, INTEGER, BOOL, NOTE; the value a String, Double, Integer or Boolean to match.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class ParameterData implements Serializable, Comparable<ParameterData> {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private Object value;
	private boolean designate;

	public ParameterData(String name, String type, Object value, boolean designate) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.designate = designate;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isDesignate() {
		return designate;
	}

	/**
	 * Parameters sort by name.
	 */
	public int compareTo(ParameterData o) {
		return name.compareTo(o.name);
	}
}
