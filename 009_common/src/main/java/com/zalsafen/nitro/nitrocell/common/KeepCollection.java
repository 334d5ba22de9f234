package com.zalsafen.nitro.nitrocell.common;

import java.util.ArrayList;

/**
 * Every query is true if any entry qualifies, so an empty collection answers false to all of them.
 */
public class KeepCollection extends ArrayList<KeepData> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns true if any keep matches the given feature
	 * @param featureName
	 * @return
	 */
	public boolean matchFeature(String featureName) {
		
		for (KeepData kd : this) {
			if (kd.matchFeature(featureName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if any keep matches the given component
	 * @param compName
	 * @return
	 */
	public boolean matchComponent(String compName) {
		
		for (KeepData kd : this) {
			if (kd.matchComponent(compName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if any entry has keepRels set to true
	 * @return
	 */
	public boolean isKeepRels() {
		
		for (KeepData kd : this) {
			if (kd.isKeepRelations()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if any entry has saveMode set to true
	 * @return
	 */
	public boolean isSaveMode() {
		for (KeepData kd : this) {
			if (kd.isSaveMode()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if any of the entries have keep-components set
	 * @return
	 */
	public boolean anyKeepComponents() {
		
		// A non-null but empty list does not count.
		for (KeepData kd : this) {
			if (kd.getKeepComponents() != null && kd.getKeepComponents().size() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if any of the entries have keep-features set
	 * @return
	 */
	public boolean anyKeepFeatures() {
		
		for (KeepData kd : this) {
			if (kd.getKeepFeatures() != null && kd.getKeepFeatures().size() > 0) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns true if any of the entries have keep-features or keep-components set
	 * @return
	 */
	public boolean anyKeepFeaturesOrComponents() {
		
		for (KeepData kd : this) {
			if (kd.getKeepFeatures() != null && kd.getKeepFeatures().size() > 0) {
				return true;
			}
			if (kd.getKeepComponents() != null && kd.getKeepComponents().size() > 0) {
				return true;
			}
		}

		return false;
	}

}
