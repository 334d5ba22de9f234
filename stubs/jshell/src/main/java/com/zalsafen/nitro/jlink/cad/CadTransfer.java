/*
 * Stand-in for the CAD connector library: IJLTransfer over the in-memory CAD session. The program
 * file is the model's program text with one "name = value" line per parameter and dimension put
 * after its RELATIONS line (or at its end); import sets the values of all such lines.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.ExportResults;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.jlink.intf.IJLTransfer;
import com.zalsafen.nitro.rpc.JLIException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CadTransfer implements IJLTransfer {
	private static final Pattern ASSIGNMENT = Pattern.compile("^\\s*([^\\s=]+)\\s*=(.*)$");

	private CadSession cad;

	public CadTransfer(CadSession cad) {
		this.cad = cad;
	}

	/**
	 * The file is named after the model: "plate.pls" for PLATE.PRT, "plate_assy.als" for an
	 * assembly or manufacturing model.
	 */
	public ExportResults exportProgram(String model, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		List<String> values = new ArrayList<String>();
		for (ParameterData p : m.getParams())
			values.add(p.getName() + " = " + CadModel.formatValue(p));
		for (DimData d : m.getDims())
			values.add(d.getName() + " = " + d.getValue());
		List<String> lines = new ArrayList<String>(m.getProgram());
		int relations = lines.indexOf("RELATIONS");
		lines.addAll(relations >= 0 ? relations + 1 : lines.size(), values);

		String name = m.getName();
		int dot = name.lastIndexOf('.');
		String filename = (dot > 0 ? name.substring(0, dot) : name).toLowerCase() + (m.isAssembly() ? ".als" : ".pls");
		File dir = cad.getWorkDir();
		try {
			Files.write(new File(dir, filename).toPath(), lines);
		}
		catch (IOException e) {
			throw new JLIException("Cannot write program file " + filename + ": " + e.getMessage(), e);
		}
		return new ExportResults(dir.getAbsolutePath(), filename);
	}

	/**
	 * All lines are checked before any value is set, so a bad file changes nothing.
	 */
	public void importProgram(String dirname, String filename, String model, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model != null ? model : cad.getActive());
		File file = new File(dirname, filename);
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath());
		}
		catch (IOException e) {
			throw new JLIException("Cannot read program file " + file + ": " + e.getMessage(), e);
		}
		List<Runnable> changes = new ArrayList<Runnable>();
		for (int i = 0; i < lines.size(); i++) {
			Matcher a = ASSIGNMENT.matcher(lines.get(i));
			if (!a.matches())
				continue;
			String name = a.group(1);
			ParameterData p = m.getParam(name);
			DimData d = m.getDim(name);
			try {
				if (p != null) {
					Object value = CadModel.parseValue(p.getType(), a.group(2));
					changes.add(() -> p.setValue(value));
				}
				else if (d != null) {
					Double value = Double.valueOf(a.group(2).trim());
					changes.add(() -> d.setValue(value));
				}
				else
					throw new IllegalArgumentException("no parameter or dimension '" + name + "' in " + m.getName());
			}
			catch (IllegalArgumentException e) {
				throw new JLIException(file.getName() + " line " + (i + 1) + ": " + e.getMessage(), e);
			}
		}
		for (Runnable c : changes)
			c.run();
		m.setModified(true);
	}
}
