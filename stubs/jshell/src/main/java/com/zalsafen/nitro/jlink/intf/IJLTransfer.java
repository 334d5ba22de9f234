/*
 * Stand-in for the CAD connector library: writing a model's program to a file and reading an
 * edited program file back into a model.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.ExportResults;
import com.zalsafen.nitro.rpc.JLIException;

public interface IJLTransfer {

	/**
	 * Writes the model's program, with one "name = value" line per parameter and dimension, to a
	 * file in the CAD session's working directory.
	 * @return the directory and name of the file
	 * @throws JLIException for an unknown model or a failed write
	 */
	public ExportResults exportProgram(String model, AbstractJLISession session) throws JLIException;

	/**
	 * Reads a program file and sets the values of its "name = value" lines in the model.
	 * @param dirname the file's directory
	 * @param filename the file's name
	 * @param model the model to change, null for the active model
	 * @throws JLIException for an unknown model, file, name or a value of the wrong type
	 */
	public void importProgram(String dirname, String filename, String model, AbstractJLISession session) throws JLIException;
}
