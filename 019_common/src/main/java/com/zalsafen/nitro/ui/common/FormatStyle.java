package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Holds a font style and optional colors. A null color leaves that color at the widget default.
 */
public class FormatStyle {
	private int fontStyle = SWT.NORMAL;
	private RGB foreground = null;
	private RGB background = null;
	private int fontSize = 0;
	private StyleRange style = null;
	
	public FormatStyle(int fontStyle, RGB foreground, RGB background) {
		this.fontStyle = fontStyle;
		this.foreground = foreground;
		this.background = background;
	}
	
	// Creates (once) and returns a cached StyleRange with the properties of this object.  Use 0 for the default font size, or another value to override it
	public StyleRange makeStyledRange(String name, int size) {
		// Built once and then cached. Later calls get the same object, whatever name and size they
		// pass, and it ignores setter changes made after the first call. Its start and length stay
		// 0.
		if (style == null) {
			style = new StyleRange();
			
			// A size of 0 or less leaves the font unset, so the widget's own font is used.
			if (size > 0)
				style.font = SWTResourceManager.getFont(name, size, fontStyle);
			if (fontStyle != SWT.NORMAL)
				style.fontStyle = fontStyle;
			if (foreground != null)
				style.foreground = SWTResourceManager.getColor(foreground);
			if (background != null)
				style.background = SWTResourceManager.getColor(background);
		}
		
		return style;
	}
	
	// Creates a StyleRange with the properties of this object.  Use 0 for the default font size, or another value to override it
	public StyleRange makeStyledRange(String name, int size, int start, int len) {
		// A new range is made on each call, so every range can carry its own start and length.
		StyleRange sr = new StyleRange();
		
		sr.start = start;
		sr.length = len;
		
		if (size > 0)
			sr.font = SWTResourceManager.getFont(name, size, fontStyle);
		if (fontStyle != SWT.NORMAL)
			sr.fontStyle = fontStyle;
		if (foreground != null)
			sr.foreground = SWTResourceManager.getColor(foreground);
		if (background != null)
			sr.background = SWTResourceManager.getColor(background);
		
		return sr;
	}
	
	// Applies the foreground and background colors to a control
	public void styleWidget(Control control) {
		// Only the colors are applied here; the font style and size are not.
		if (foreground != null)
			control.setForeground(SWTResourceManager.getColor(foreground));
		if (background != null)
			control.setBackground(SWTResourceManager.getColor(background));
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public RGB getForeground() {
		return foreground;
	}

	public void setForeground(RGB foreground) {
		this.foreground = foreground;
	}

	public RGB getBackground() {
		return background;
	}

	public void setBackground(RGB background) {
		this.background = background;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int size) {
		this.fontSize = size;
	}
}
