/*
 * Per-model data holder, filled once by the walk and shared by every placement of that model.
 */
package com.zalsafen.nitro.nitrobom.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One model of the walked assembly as the reports show it: its parameter values as text (names in
 * upper case, in the model's order), which of them are designated, its NITRO_BOM_FILTER and
 * NITRO_SUB_SHEET values and the values of the $ variables read from the CAD system.
 */
public class BomModel {
	String name;
	Map<String, String> params = new LinkedHashMap<String, String>();
	Set<String> designated = new HashSet<String>();
	Map<String, String> vars = new HashMap<String, String>();
	String filter = null;
	String subSheet = null;

	public BomModel(String name) {
		this.name = name;
	}

	/**
	 * Decided by the .asm suffix alone, ignoring case; the reports colour rows by it.
	 */
	public boolean isAssembly() {
		return name.toLowerCase().endsWith(".asm");
	}

	/**
	 * @return the name without its extension
	 */
	public String getBaseName() {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name whose only dot is its first character whole: "BRACKET.PRT" gives
		// "BRACKET", while ".asm" stays ".asm".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * @return the extension with its dot, or ""
	 */
	public String getExtension() {
		int dot = name.lastIndexOf('.');
		// Same dot rule as getBaseName, so base name plus extension always rebuilds the name, e.g.
		// "BRACKET" + ".PRT".
		return dot > 0 ? name.substring(dot) : "";
	}
}
