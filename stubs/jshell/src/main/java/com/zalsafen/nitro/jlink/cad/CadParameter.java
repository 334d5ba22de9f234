/*
 * Stand-in for the CAD connector library: IJLParameter over the in-memory CAD session.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.jlink.intf.IJLParameter;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.ArrayList;
import java.util.List;

public class CadParameter implements IJLParameter {
	private CadSession cad;

	public CadParameter(CadSession cad) {
		this.cad = cad;
	}

	public List<ParameterData> list(String model, String name, String type, String component,
			boolean designatedOnly, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		if (component != null)
			m = cad.getComponent(m, component);
		List<ParameterData> result = new ArrayList<ParameterData>();
		for (ParameterData p : m.getParams()) {
			if ((name == null || name.equalsIgnoreCase(p.getName())) && (type == null || type.equals(p.getType()))
					&& (!designatedOnly || p.isDesignate()))
				result.add(p);
		}
		return result;
	}

	public void set(String model, String name, Object value, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		ParameterData p = m.getParam(name);
		if (p == null)
			throw new JLIException("Parameter '" + name + "' is not in model '" + m.getName() + "'");
		try {
			p.setValue(CadModel.parseValue(p.getType(), String.valueOf(value)));
		}
		catch (IllegalArgumentException e) {
			throw new JLIException("Parameter '" + p.getName() + "': " + e.getMessage(), e);
		}
		m.setModified(true);
	}
}
