/*
 * Stand-in for WindowBuilder's SWT resource helper org.eclipse.wb.swt.SWTResourceManager, which no
 * Maven registry serves. It holds only the members the project calls: cached colors, fonts and
 * class-path images, and dispose() to free them.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out SWT colors, fonts and images, creating each one once per key and keeping it until
 * {@link #dispose()}.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<>();
	private static final Map<String, Font> fonts = new HashMap<>();
	private static final Map<String, Image> images = new HashMap<>();

	private static Display display() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * Returns a system color (an SWT.COLOR_* constant). The display owns it, so it is not cached here.
	 */
	public static Color getColor(int systemColorID) {
		return display().getSystemColor(systemColorID);
	}

	/**
	 * Returns the cached color for the given red, green and blue values.
	 */
	public static Color getColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	/**
	 * Returns the cached color for the given RGB.
	 */
	public static synchronized Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(display(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * Returns the cached font with the given name, height in points and SWT style bits.
	 */
	public static synchronized Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(display(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * Returns the cached image read from the resources of the given class at path, or null when
	 * there is no such resource or it is not a readable image.
	 */
	public static synchronized Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				// A missing or unreadable resource gives null here and below in this stub, unlike
				// WindowBuilder's SWTResourceManager, which returns a small placeholder "missing"
				// image instead, so callers here must handle a null image.
				if (in == null)
					return null;
				image = new Image(display(), in);
			}
			catch (IOException | SWTException e) {
				return null;
			}
			images.put(key, image);
		}
		return image;
	}

	/**
	 * Disposes every cached color, font and image and empties the caches.
	 */
	public static synchronized void dispose() {
		for (Color color : colors.values())
			color.dispose();
		colors.clear();
		for (Font font : fonts.values())
			font.dispose();
		fonts.clear();
		for (Image image : images.values())
			image.dispose();
		images.clear();
	}
}
