package com.zalsafen.nitro.common;

import java.io.Serializable;

/**
 * A named RGB color, free of SWT so it can be sent from the server.
 */
public class NitroColor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marks the "No color" choice.
	 */
	public static final NitroColor NULL_COLOR = new NitroColor("No color", -1, -1, -1);

	private String name;
	private int red;
	private int green;
	private int blue;

	public NitroColor(int red, int green, int blue) {
		this(null, red, green, blue);
	}

	/**
	 * @param name label shown with the color, may be null
	 */
	public NitroColor(String name, int red, int green, int blue) {
		this.name = name;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public String getName() {
		return name;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
