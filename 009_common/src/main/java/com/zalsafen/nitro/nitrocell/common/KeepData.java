/*
 * Holds, for one file name or wildcard pattern, the feature and component names or patterns to
 * keep, plus a relations flag and a save-mode flag. All matching goes through NameOrPattern:
 * matches tests a file name, while matchFeature and matchComponent return true as soon as any
 * stored entry matches. The feature and component lists stay null until the first add call creates
 * them.
 */
package com.zalsafen.nitro.nitrocell.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The class stores the features and components to keep for a file name or pattern.
 */
public class KeepData
{
	private NameOrPattern file;
	
	private List<NameOrPattern> keepFeatures;
	private List<NameOrPattern> keepComponents;
	private boolean keepRelations;
	
	private boolean saveMode;
	
	public KeepData(String file) {
		
		// A null file becomes "*", and NameOrPattern.matches returns true for "*" on any input, so
		// a keep built with null applies to every file.
		if (file == null) {
			file = "*";
		}
		
		this.file = new NameOrPattern(file);
	}
	
	public boolean matches(String filename) {
		return this.file.matches(filename);
	}

	public boolean matchFeature(String feature) {
		
		// With no features added, nothing matches; this differs from addFeature(null), which
		// stores "*" and so matches every feature.
		if (this.keepFeatures == null) {
			return false;
		}
		
		for (NameOrPattern p : this.keepFeatures) {
			if (p.matches(feature)) {
				return true;
			}
		}

		return false;	
	}
	
	public boolean matchComponent(String component) {
		
		// Same rule as features: a null list matches no component, while a stored "*" matches all.
		if (this.keepComponents == null) {
			return false;
		}
		
		for (NameOrPattern p : this.keepComponents) {
			if (p.matches(component)) {
				return true;
			}
		}

		return false;	
	}
	
	public void addFeature(String feature) {
		if (this.keepFeatures == null) {
			this.keepFeatures = new ArrayList<NameOrPattern>();
		}
		
		// A null feature is stored as "*", which turns this keep into a match for every feature.
		if (feature == null) {
			feature = "*";
		}
		
		this.keepFeatures.add(new NameOrPattern(feature));
	}

	public void addComponent(String componentName) {
		if (this.keepComponents == null) {
			this.keepComponents = new ArrayList<NameOrPattern>();
		}
		
		if (componentName == null) {
			componentName = "*";
		}
		
		this.keepComponents.add(new NameOrPattern(componentName));
	}

	public NameOrPattern getFile()
	{
		return file;
	}

	public void setFile(NameOrPattern file)
	{
		this.file = file;
	}

	public List<NameOrPattern> getKeepFeatures()
	{
		return keepFeatures;
	}

	public void setKeepFeatures(List<NameOrPattern> keepFeatures)
	{
		this.keepFeatures = keepFeatures;
	}

	public List<NameOrPattern> getKeepComponents()
	{
		return keepComponents;
	}

	public void setKeepComponents(List<NameOrPattern> keepComponents)
	{
		this.keepComponents = keepComponents;
	}

	public boolean isKeepRelations()
	{
		return keepRelations;
	}

	public void setKeepRelations(boolean keepRels)
	{
		this.keepRelations = keepRels;
	}
	
	public boolean isSaveMode()
	{
		return saveMode;
	}

	public void setSaveMode(boolean saveMode)
	{
		this.saveMode = saveMode;
	}
}
