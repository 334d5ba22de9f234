/*
 * An immutable, serializable rename request. The constructor sets the name, id and new name once
 * and only getters follow, so a different request needs a new instance. The int id always holds
 * some value, even when a name is given.
 */
package com.zalsafen.nitro.nitroprogram;

import java.io.Serializable;

/**
 * A feature to rename, found by name or, when the name is null, by id
 */
public class FeatureRenameData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String featureName;
	private int featureId;
	private String newName;

	public FeatureRenameData(String featureName, int featureId, String newName) {
		this.featureName = featureName;
		this.featureId = featureId;
		this.newName = newName;
	}

	public String getFeatureName() {
		return featureName;
	}

	public int getFeatureId() {
		return featureId;
	}

	public String getNewName() {
		return newName;
	}
}
