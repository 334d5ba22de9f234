/*
 * OSGi bundle activator that records the framework's BundleContext on start and exposes itself
 * through a static accessor, which is cleared again on stop.
 */
package com.zalsafen.nitro.autostart.bundle;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{

	BundleContext context;
	/**
	 * Null before start and after stop, so callers of getDefault must handle null.
	 */
	private static Activator defaultActivator = null;

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		System.out.println("autostart activated");
		Activator.defaultActivator = this;
		// Stored so other code can reach the framework through getDefault().getBundleContext().
		this.context = context;
	}

	public static Activator getDefault()
	{
        return Activator.defaultActivator;
    }
	
	public BundleContext getBundleContext()
	{
		return this.context;
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		Activator.defaultActivator = null;
	}

}
