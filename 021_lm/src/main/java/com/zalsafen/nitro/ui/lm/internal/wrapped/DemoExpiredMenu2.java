/*
 * Exposes the DemoExpiredMenu screen under its own class and adds nothing: the constructor only
 * passes parent and style on.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import org.eclipse.swt.widgets.Composite;

/**
 * The menu shown once a demo licence has expired, as LicenseCheck and ScreenController open it:
 * the DemoExpiredMenu screen, closing with 12 (purchase), 9 (free licence) or -1 after a handled
 * renewal reply.
 */
public class DemoExpiredMenu2 extends DemoExpiredMenu {

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DemoExpiredMenu2(Composite parent, int style) {
		super(parent, style);
	}
}
