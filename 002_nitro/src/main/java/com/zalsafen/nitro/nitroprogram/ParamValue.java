/*
 * A serializable bean for one parameter: a name, a type code from the TYPE_ constants, a designate
 * flag and the value. The value is always held as text, whatever the type, so a reader converts it
 * according to the type code.
 */
package com.zalsafen.nitro.nitroprogram;

import java.io.Serializable;

/**
 * An exported model parameter
 */
public class ParamValue implements Serializable {
	private static final long serialVersionUID = 1L;

	/** type codes */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_BOOLEAN = 3;
	public static final int TYPE_NOTE = 4;

	private String name;
	/**
	 * A new instance reports TYPE_STRING until setType is called. setType stores any int without
	 * checking it against the constants.
	 */
	private int type = TYPE_STRING;
	private boolean designate;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 0=string, 1=double, 2=integer, 3=boolean, 4=note
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDesignate() {
		return designate;
	}

	public void setDesignate(boolean designate) {
		this.designate = designate;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
