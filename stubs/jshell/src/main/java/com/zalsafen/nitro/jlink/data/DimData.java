/*
 * Stand-in for the CAD connector library: one dimension of a model, its value a Double.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class DimData implements Serializable, Comparable<DimData> {
	private static final long serialVersionUID = 1L;

	private String name;
	private String modelname;
	private Double value;

	public DimData(String name, String modelname, Double value) {
		this.name = name;
		this.modelname = modelname;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the model the dimension belongs to
	 */
	public String getModelname() {
		return modelname;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * Dimensions sort by name.
	 */
	public int compareTo(DimData o) {
		return name.compareTo(o.name);
	}
}
