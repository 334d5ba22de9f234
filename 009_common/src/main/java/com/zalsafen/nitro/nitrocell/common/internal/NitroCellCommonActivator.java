/*
 * Stores the running bundle in a static field on start and clears it on stop; KillFile reads its
 * symbolic name from there.
 */
package com.zalsafen.nitro.nitrocell.common.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class NitroCellCommonActivator implements BundleActivator
{
	public static Bundle thisBundle = null;

	@Override
	public void start(BundleContext context) throws Exception
	{
		thisBundle = context.getBundle();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		thisBundle = null;
	}
}
