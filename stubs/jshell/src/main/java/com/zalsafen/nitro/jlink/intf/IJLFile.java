/*
 * Stand-in for the CAD connector library: the models of the CAD session.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.FileOpenResults;
import com.zalsafen.nitro.rpc.JLIException;

public interface IJLFile {

	/**
	 * @return the active model as the first (and only) filename, or no filename if none is active
	 */
	public FileOpenResults getActive(AbstractJLISession session) throws JLIException;

	/**
	 * Regenerates a model.
	 * @param model the model
	 * @param component a component of the model to regenerate alone, null for the whole model
	 * @param force regenerate even if nothing changed since the last regeneration
	 * @return true if the model was regenerated
	 * @throws JLIException for an unknown model or component
	 */
	public boolean regenerate(String model, String component, boolean force, AbstractJLISession session) throws JLIException;

	/**
	 * Opens a model file into the session.
	 * @param dirname the file's directory
	 * @param filename the file's name, which is the model's name
	 * @return the name of the model opened
	 * @throws JLIException if the file can't be read or holds no such model
	 */
	public String open(String dirname, String filename, AbstractJLISession session) throws JLIException;

	/**
	 * Saves a model into a directory, as a file named after the model.
	 * @throws JLIException for an unknown model or a failed write
	 */
	public void save(String model, String dirname, AbstractJLISession session) throws JLIException;

	/**
	 * Erases a model from the session.
	 * @throws JLIException for an unknown or the active model
	 */
	public void erase(String model, AbstractJLISession session) throws JLIException;

	/**
	 * Deletes the relations of a model.
	 * @throws JLIException for an unknown model
	 */
	public void deleteRelations(String model, AbstractJLISession session) throws JLIException;
}
