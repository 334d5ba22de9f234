/*
 * Stand-in for the CAD connector library: the features of a model.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.List;

public interface IJLFeature {

	/**
	 * Renames a feature, found by its name if given, else by its id.
	 * @throws JLIException for an unknown model or feature
	 */
	public void rename(String model, String featureName, Integer featureId, String newName,
			AbstractJLISession session) throws JLIException;

	/**
	 * @param components true for the suppressed components (of an assembly), false for the
	 * suppressed features
	 * @return the names of the model's suppressed features or components (their model names)
	 * @throws JLIException for an unknown model
	 */
	public List<String> listSuppressed(String model, boolean components, AbstractJLISession session) throws JLIException;

	/**
	 * Deletes a feature, or a component (named by its model), of a model.
	 * @throws JLIException for an unknown model, feature or component
	 */
	public void delete(String model, String name, boolean component, AbstractJLISession session) throws JLIException;
}
