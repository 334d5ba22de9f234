package com.zalsafen.nitro.common;

import java.io.Serializable;

/**
 * A supported function as listed by the server: name, syntax and description.
 */
public class NitroFunctionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String syntax;
	private String description;

	public NitroFunctionInfo(String name, String syntax, String description) {
		this.name = name;
		this.syntax = syntax;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getSyntax() {
		return syntax;
	}

	public String getDescription() {
		return description;
	}
}
