/*
 * Stand-in for the CAD connector library: one dimension the user picked in the CAD session, with
 * the model it belongs to and the relation id of that model inside the picked-from assembly.
 */
package com.zalsafen.nitro.jlink.data;

import java.io.Serializable;

public class DimSelectData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String modelname;
	private Integer relationId;

	public DimSelectData(String name, String modelname, Integer relationId) {
		this.name = name;
		this.modelname = modelname;
		this.relationId = relationId;
	}

	public String getName() {
		return name;
	}

	public String getModelname() {
		return modelname;
	}

	public Integer getRelationId() {
		return relationId;
	}
}
