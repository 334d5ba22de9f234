/*
 * Stand-in for the CAD connector library: IJLFeature over the in-memory CAD session.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.intf.IJLFeature;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.ArrayList;
import java.util.List;

public class CadFeature implements IJLFeature {
	private CadSession cad;

	public CadFeature(CadSession cad) {
		this.cad = cad;
	}

	public void rename(String model, String featureName, Integer featureId, String newName,
			AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		for (CadModel.Feature f : m.getFeatures()) {
			if (featureName != null ? featureName.equalsIgnoreCase(f.name) : featureId != null && featureId == f.id) {
				f.name = newName;
				m.setModified(true);
				return;
			}
		}
		throw new JLIException("Feature '" + (featureName != null ? featureName : featureId) + "' is not in model '"
				+ m.getName() + "'");
	}

	public List<String> listSuppressed(String model, boolean components, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		List<String> names = new ArrayList<String>();
		if (components) {
			for (CadModel.Component c : m.getComponents()) {
				if (m.getSuppressed().contains(c.id))
					names.add(c.filename);
			}
		}
		else {
			for (CadModel.Feature f : m.getFeatures()) {
				if (m.getSuppressed().contains(f.id))
					names.add(f.name);
			}
		}
		return names;
	}

	/**
	 * Of several of the same name, a suppressed one goes first.
	 */
	public void delete(String model, String name, boolean component, AbstractJLISession session) throws JLIException {
		cad.check(session);
		CadModel m = cad.getModel(model);
		List<?> items = component ? m.getComponents() : m.getFeatures();
		Object target = null;
		int targetId = 0;
		for (Object item : items) {
			int itemId = component ? ((CadModel.Component) item).id : ((CadModel.Feature) item).id;
			String itemName = component ? ((CadModel.Component) item).filename : ((CadModel.Feature) item).name;
			if (name.equalsIgnoreCase(itemName)
					&& (target == null || (!m.getSuppressed().contains(targetId) && m.getSuppressed().contains(itemId)))) {
				target = item;
				targetId = itemId;
			}
		}
		if (target == null)
			throw new JLIException((component ? "Component '" : "Feature '") + name + "' is not in model '" + m.getName() + "'");
		items.remove(target);
		m.getSuppressed().remove(targetId);
		m.setModified(true);
	}
}
