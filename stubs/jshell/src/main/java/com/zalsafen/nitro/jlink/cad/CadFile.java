/*
 * Stand-in for the CAD connector library: IJLFile over the in-memory CAD session.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.FileOpenResults;
import com.zalsafen.nitro.jlink.data.ModelInfo;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.jlink.intf.IJLFile;
import com.zalsafen.nitro.rpc.JLIException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CadFile implements IJLFile {
	private CadSession cad;

	public CadFile(CadSession cad) {
		this.cad = cad;
	}

	public FileOpenResults getActive(AbstractJLISession session) throws JLIException {
		cad.check(session);
		return new FileOpenResults(cad.getActive() != null ? new String[] { cad.getActive() } : new String[0]);
	}

	public boolean regenerate(String model, String component, boolean force, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		if (component != null)
			m = cad.getComponent(m, component);
		return m.regenerate(force);
	}

	public String open(String dirname, String filename, AbstractJLISession session) throws JLIException {
		cad.check(session);
		File file = new File(dirname, filename);
		try {
			cad.read(file);
		}
		catch (IOException e) {
			throw new JLIException("Cannot open model file " + file + ": " + e.getMessage(), e);
		}
		return cad.getModel(filename).getName();
	}

	/**
	 * The file, named after the model in lower case, holds the model's statements of the session
	 * file.
	 */
	public void save(String model, String dirname, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		List<String> lines = new ArrayList<String>();
		lines.add("model " + m.getName());
		for (ParameterData p : m.getParams())
			lines.add("  param " + p.getName() + " " + p.getType() + " " + (p.isDesignate() ? "designated" : "-") + " " + CadModel.formatValue(p));
		for (DimData d : m.getDims())
			lines.add("  dim " + d.getName() + " " + d.getValue());
		for (CadModel.Feature f : m.getFeatures())
			lines.add("  feature " + f.id + " " + f.name);
		for (CadModel.Component c : m.getComponents())
			lines.add("  comp " + c.id + " " + c.filename + (c.skeleton ? " skeleton" : ""));
		for (Integer id : m.getSuppressed())
			lines.add("  suppressed " + id);
		ModelInfo info = m.getInfo();
		if (info.getSimpRepName() != null)
			lines.add(("  simprep " + info.getSimpRepName() + " " + m.getSimpRepExcluded().toString().replaceAll("[\\[\\],]", "")).trim());
		if (info.getMaterialFile() != null)
			lines.add("  material " + info.getMaterialFile());
		if (info.getBoundingBox() != null)
			lines.add("  bbox " + info.getBoundingBox()[0] + " " + info.getBoundingBox()[1] + " " + info.getBoundingBox()[2]);
		if (info.getLengthUnits() != null)
			lines.add("  units " + info.getLengthUnits() + " " + info.getMassUnits());
		for (String p : m.getProgram())
			lines.add("  program " + p);
		File file = new File(dirname, m.getName().toLowerCase());
		try {
			Files.write(file.toPath(), lines);
		}
		catch (IOException e) {
			throw new JLIException("Cannot save model file " + file + ": " + e.getMessage(), e);
		}
	}

	public void erase(String model, AbstractJLISession session) throws JLIException {
		cad.check(session);
		if (cad.getModel(model).getName().equalsIgnoreCase(cad.getActive()))
			throw new JLIException("The active model '" + model + "' cannot be erased");
		cad.erase(model);
	}

	/**
	 * The models of a directory are its model files (.asm, .prt, .mfg, .drw), named in upper case.
	 */
	public List<String> listModels(int where, AbstractJLISession session) throws JLIException {
		cad.check(session);
		if (where == SESSION)
			return cad.getModelNames();
		List<String> names = new ArrayList<String>();
		for (File f : new File(getDirectory(where, session)).listFiles()) {
			if (f.isFile() && f.getName().matches("(?i).+\\.(asm|prt|mfg|drw)"))
				names.add(f.getName().toUpperCase());
		}
		Collections.sort(names);
		return names;
	}

	public String getDirectory(int where, AbstractJLISession session) throws JLIException {
		cad.check(session);
		if (where == WORKING_DIRECTORY)
			return cad.getWorkDir().getAbsolutePath();
		if (where == WORKSPACE)
			return cad.getWorkspaceDir().getAbsolutePath();
		throw new JLIException("No model directory " + where);
	}

	/**
	 * The model file in the working directory is saved under the new name in place of the old one.
	 */
	public void rename(String model, String newName, boolean inSessionOnly, AbstractJLISession session) throws JLIException {
		cad.check(session);
		File file = new File(cad.getWorkDir(), cad.getModel(model).getName().toLowerCase());
		cad.rename(model, newName);
		if (!inSessionOnly && file.isFile()) {
			save(newName, cad.getWorkDir().getPath(), session);
			file.delete();
		}
	}

	public ModelInfo getModelInfo(String model, AbstractJLISession session) throws JLIException {
		cad.check(session);
		return cad.getModel(model).getInfo();
	}

	/**
	 * The relations are the lines between RELATIONS and END RELATIONS of the model's program.
	 */
	public void deleteRelations(String model, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		List<String> program = m.getProgram();
		int start = program.indexOf("RELATIONS");
		int end = program.indexOf("END RELATIONS");
		if (start >= 0 && end > start)
			program.subList(start + 1, end).clear();
		m.setModified(true);
	}
}
