/*
 * Stand-in for the CAD connector library: the models of the CAD session.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.FileOpenResults;
import com.zalsafen.nitro.jlink.data.ModelInfo;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.List;

public interface IJLFile {

	/**
	 * Where listModels looks: the models in session, the model files of the working directory or
	 * of the workspace
	 */
	public static final int SESSION = 0;
	public static final int WORKING_DIRECTORY = 1;
	public static final int WORKSPACE = 2;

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
	 * @param where SESSION, WORKING_DIRECTORY or WORKSPACE
	 * @return the names of the models there
	 * @throws JLIException for an unknown place
	 */
	public List<String> listModels(int where, AbstractJLISession session) throws JLIException;

	/**
	 * @param where WORKING_DIRECTORY or WORKSPACE
	 * @return the directory of the model files there
	 * @throws JLIException for an unknown place
	 */
	public String getDirectory(int where, AbstractJLISession session) throws JLIException;

	/**
	 * Renames a model, in the assemblies that use it too.
	 * @param inSessionOnly false to rename its file in the working directory too
	 * @throws JLIException for an unknown model, a name in use or a failed write
	 */
	public void rename(String model, String newName, boolean inSessionOnly, AbstractJLISession session) throws JLIException;

	/**
	 * @return the model's material file, bounding box, units and simplified representation
	 * @throws JLIException for an unknown model
	 */
	public ModelInfo getModelInfo(String model, AbstractJLISession session) throws JLIException;

	/**
	 * Deletes the relations of a model.
	 * @throws JLIException for an unknown model
	 */
	public void deleteRelations(String model, AbstractJLISession session) throws JLIException;
}
