/*
 * Stand-in for the CAD connector library: what IJLFile.getModelInfo tells of a model besides its
 * parameters: the material file assigned, the mass properties' bounding box, the units and the
 * active simplified representation.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class ModelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String materialFile;
	private double[] boundingBox;
	private String lengthUnits;
	private String massUnits;
	private String simpRepName;

	/**
	 * @param boundingBox the sizes in x, y and z, null when unknown
	 */
	public ModelInfo(String materialFile, double[] boundingBox, String lengthUnits, String massUnits, String simpRepName) {
		this.materialFile = materialFile;
		this.boundingBox = boundingBox;
		this.lengthUnits = lengthUnits;
		this.massUnits = massUnits;
		this.simpRepName = simpRepName;
	}

	public String getMaterialFile() {
		return materialFile;
	}

	public double[] getBoundingBox() {
		return boundingBox;
	}

	public String getLengthUnits() {
		return lengthUnits;
	}

	public String getMassUnits() {
		return massUnits;
	}

	public String getSimpRepName() {
		return simpRepName;
	}
}
