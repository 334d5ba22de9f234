/*
 * Stand-in for the CAD connector library: one model (.asm, .prt or .mfg) of the in-memory CAD
 * session, as read from the session file (see CadSession).
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.DimSelectData;
import com.zalsafen.nitro.jlink.data.ModelInfo;
import com.zalsafen.nitro.jlink.data.ParameterData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CadModel {

	/** A feature of the model */
	public static class Feature {
		public int id;
		public String name;

		public Feature(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A component placed in an assembly: its id in the assembly and its model */
	public static class Component {
		public int id;
		public String filename;
		public boolean skeleton = false;

		public Component(int id, String filename) {
			this.id = id;
			this.filename = filename;
		}
	}

	private String name;
	private List<ParameterData> params = new ArrayList<ParameterData>();
	private List<DimData> dims = new ArrayList<DimData>();
	private List<Feature> features = new ArrayList<Feature>();
	private List<Component> components = new ArrayList<Component>();
	private List<DimSelectData> selection = new ArrayList<DimSelectData>();
	private List<String> program = new ArrayList<String>();
	private Set<Integer> suppressed = new LinkedHashSet<Integer>();
	private int regenCount = 0;
	private boolean modified = false;
	private String materialFile = null;
	private double[] boundingBox = null;
	private String lengthUnits = null;
	private String massUnits = null;
	private String simpRep = null;
	private Set<Integer> simpRepExcluded = new LinkedHashSet<Integer>();

	public CadModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the material file, bounding box, units and active simplified representation
	 */
	public ModelInfo getInfo() {
		return new ModelInfo(materialFile, boundingBox, lengthUnits, massUnits, simpRep);
	}

	public void setMaterialFile(String materialFile) {
		this.materialFile = materialFile;
	}

	public void setBoundingBox(double[] boundingBox) {
		this.boundingBox = boundingBox;
	}

	public void setUnits(String lengthUnits, String massUnits) {
		this.lengthUnits = lengthUnits;
		this.massUnits = massUnits;
	}

	/**
	 * @param simpRep the active simplified representation, null for the master
	 */
	public void setSimpRep(String simpRep) {
		this.simpRep = simpRep;
	}

	/**
	 * @return the ids of the components the active simplified representation leaves out
	 */
	public Set<Integer> getSimpRepExcluded() {
		return simpRepExcluded;
	}

	public List<ParameterData> getParams() {
		return params;
	}

	public List<DimData> getDims() {
		return dims;
	}

	public List<Feature> getFeatures() {
		return features;
	}

	public List<Component> getComponents() {
		return components;
	}

	/**
	 * @return the dimensions the user picks when asked to select some
	 */
	public List<DimSelectData> getSelection() {
		return selection;
	}

	/**
	 * @return the lines of the model's program
	 */
	public List<String> getProgram() {
		return program;
	}

	/**
	 * @return the ids of the model's suppressed features and components
	 */
	public Set<Integer> getSuppressed() {
		return suppressed;
	}

	/**
	 * @return how often the model was regenerated in this session
	 */
	public int getRegenCount() {
		return regenCount;
	}

	/**
	 * @return true if the model changed since it was last regenerated
	 */
	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Regenerates the model if it changed or if forced.
	 * @return true if it was regenerated
	 */
	public boolean regenerate(boolean force) {
		if (!modified && !force)
			return false;
		regenCount++;
		modified = false;
		return true;
	}

	public ParameterData getParam(String paramName) {
		for (ParameterData p : params) {
			if (p.getName().equalsIgnoreCase(paramName))
				return p;
		}
		return null;
	}

	public DimData getDim(String dimName) {
		for (DimData d : dims) {
			if (d.getName().equalsIgnoreCase(dimName))
				return d;
		}
		return null;
	}

	/**
	 * @return true for an assembly or manufacturing model, which has the ".als" program file
	 */
	public boolean isAssembly() {
		String n = name.toLowerCase();
		return n.endsWith(".asm") || n.endsWith(".mfg");
	}

	/**
	 * Turns the text of a value into the object held for a parameter type: a String for STRING
	 * and NOTE (surrounding double quotes removed), a Double, an Integer, or a Boolean for BOOL
	 * (true/false or YES/NO).
	 * @throws IllegalArgumentException for text that does not fit the type, or an unknown type
	 */
	public static Object parseValue(String type, String text) {
		text = text.trim();
		if ("STRING".equals(type) || "NOTE".equals(type)) {
			if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
				text = text.substring(1, text.length() - 1);
			return text;
		}
		if ("DOUBLE".equals(type))
			return Double.valueOf(text);
		if ("INTEGER".equals(type))
			return Integer.valueOf(text);
		if ("BOOL".equals(type)) {
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes"))
				return Boolean.TRUE;
			if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no"))
				return Boolean.FALSE;
		}
		throw new IllegalArgumentException("'" + text + "' is no " + type + " value");
	}

	/**
	 * @return the value as written in a program file: strings and notes in double quotes
	 */
	public static String formatValue(ParameterData p) {
		if ("STRING".equals(p.getType()) || "NOTE".equals(p.getType()))
			return "\"" + p.getValue() + "\"";
		return String.valueOf(p.getValue());
	}
}
