package com.zalsafen.nitro.common;

import java.io.Serializable;

/**
 * A CAD text symbol as listed by the server: symbol and description.
 */
public class NitroSymbolInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String symbol;
	private String description;

	public NitroSymbolInfo(String symbol, String description) {
		this.symbol = symbol;
		this.description = description;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDescription() {
		return description;
	}
}
