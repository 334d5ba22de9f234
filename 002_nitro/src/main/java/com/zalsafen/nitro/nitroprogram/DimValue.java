/*
 * A serializable name/value pair with plain getters and setters and no checks. Both fields stay
 * null until they are set, and the fixed serialVersionUID keeps the stream id stable.
 */
package com.zalsafen.nitro.nitroprogram;

import java.io.Serializable;

/**
 * An exported model dimension
 */
public class DimValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
