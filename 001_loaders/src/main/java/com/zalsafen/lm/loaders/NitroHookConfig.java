/*
 * Registers a NitroLoaderHook with the framework's hook registry, so every bundle class loader
 * request passes through it.
 */
package com.zalsafen.lm.loaders;

import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;

public class NitroHookConfig implements HookConfigurator {

	public NitroHookConfig() {
	}

	@Override
	public void addHooks(HookRegistry hookRegistry) {

		LoaderLogging.logInfo(null, "NitroHookConfig.addHooks");
		hookRegistry.addClassLoadingHook(new NitroLoaderHook());
	}

}
