/*
 * Turns an ObjectProperty into text; ObjectProperty.toString(PropertyFormatter) delegates here.
 */
package com.zalsafen.nitro.common.parse;

public interface PropertyFormatter {
	public String format(ObjectProperty prop);
}
