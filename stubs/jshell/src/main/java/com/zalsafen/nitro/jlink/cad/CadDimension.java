/*
 * Stand-in for the CAD connector library: IJLDimension over the in-memory CAD session. The
 * user's pick is the model's preset selection from the session file.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.DimSelectData;
import com.zalsafen.nitro.jlink.intf.IJLDimension;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.ArrayList;
import java.util.List;

public class CadDimension implements IJLDimension {
	private CadSession cad;

	public CadDimension(CadSession cad) {
		this.cad = cad;
	}

	public List<DimData> list(String model, String name, String component, boolean withComponents,
			AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		if (component != null)
			m = cad.getComponent(m, component);
		List<DimData> result = new ArrayList<DimData>();
		addDims(m, name, withComponents, result);
		return result;
	}

	private void addDims(CadModel m, String name, boolean withComponents, List<DimData> result) throws JLIException {
		for (DimData d : m.getDims()) {
			if (name == null || name.equalsIgnoreCase(d.getName()))
				result.add(d);
		}
		if (withComponents) {
			for (CadModel.Component c : m.getComponents())
				addDims(cad.getModel(c.filename), name, true, result);
		}
	}

	public List<DimSelectData> userSelect(String model, int max, AbstractJLISession session) throws JLIException {
		cad.check(session);
		List<DimSelectData> picked = new ArrayList<DimSelectData>(cad.getModel(model).getSelection());
		if (max > 0 && picked.size() > max)
			picked = picked.subList(0, max);
		return picked;
	}

	public void set(String model, String name, double value, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		DimData d = m.getDim(name);
		if (d == null)
			throw new JLIException("Dimension '" + name + "' is not in model '" + m.getName() + "'");
		d.setValue(value);
		m.setModified(true);
	}
}
