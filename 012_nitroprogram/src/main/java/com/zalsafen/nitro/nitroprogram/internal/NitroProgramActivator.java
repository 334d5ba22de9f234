/*
 * Bundle activator that sets up the loader, fetches the JShell provider and product service, and
 * builds a NitroProgramWrapper linked to that provider. It publishes the wrapper and a call
 * handler only in socket server modes 0 and 2. Static fields keep the wrapper and product service
 * so the accessors can reach them after activation. Before activation, getProgramImpl returns
 * null.
 */
package com.zalsafen.nitro.nitroprogram.internal;

import com.zalsafen.lm.loaders.LoaderUtil;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitroprogram.NitroProgramWrapper;
import com.zalsafen.nitro.nitroprogram.ProgramCallHandler;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgramProduct;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketUtil;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

public class NitroProgramActivator extends BaseBundleActivator {
	/**
	 * Set by the constructor, so it holds the most recently constructed activator.
	 */
	public static NitroProgramActivator thisInstance = null;

	private static INitroProgramProduct productHandler = null;
	private static NitroProgramWrapper wrapper = null;
	private static ProgramCallHandler handler = null;

	public NitroProgramActivator() {
		super();
		thisInstance = this;
	}

	protected void activate() {
		System.out.println("Activating nitroprogram core");
		try {
			// Get an instance of the lmloader interface
			LoaderUtil.getLoader(getClass().getClassLoader(), getBundleContext());
		}
		catch (Exception e) {
			// A loader failure is only printed, and activation continues.
			e.printStackTrace();
		}

		IJShellProvider jshellProvider = (IJShellProvider) getImportedService(IJShellProvider.class.getName());
		productHandler = (INitroProgramProduct) getImportedService(INitroProgramProduct.class.getName());

		wrapper = new NitroProgramWrapper();
		// link the previously requested JShell to the new NitroProgram wrapper
		wrapper.setJShellProvider(jshellProvider);

		// the services are only exported for socket server modes 0 and 2
		int externalHost = SocketUtil.isOnSocketServer();
		// For any other mode the wrapper is still built and returned by getProgramImpl, but
		// nothing is exported and handler stays null.
		if (externalHost==0 || externalHost==2) {
			// share this service with whoever wants to use it
			addExportedService(INitroProgram.class.getName(), wrapper, null);
			// The same wrapper object is exported under both interfaces.
			addExportedService(INitroStatusSender.class.getName(), wrapper, null);

			handler = new ProgramCallHandler();
			addExportedService(INitroCallHandler.class.getName(), handler, null);
		}
	}

	protected void deactivate() {
		// Only the wrapper is cleared, so productHandler and handler keep their values.
		wrapper = null;
	}

	protected String[] getImportedServiceNames() {
		// These are the two services that activate looks up.
		return new String[] { IJShellProvider.class.getName(), INitroProgramProduct.class.getName() };
	}

	/**
	 * Returns an interface to the NitroProgram functions
	 * @return the INitroProgram interface
	 */
	public static INitroProgram getProgramImpl() {
		return wrapper;
	}

	public ProductValues getProductData() {
		// This is null until activate runs, so callers get null instead of an exception.
		if (productHandler == null)
			return null;

		return productHandler.getProductValues();
	}

	public String getProductCode() {
		if (productHandler == null)
			return null;

		return productHandler.getProductCode();
	}
}
