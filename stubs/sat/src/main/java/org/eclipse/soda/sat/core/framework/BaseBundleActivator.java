/*
 * Stand-in for Eclipse SAT's bundle activator base class
 * org.eclipse.soda.sat.core.framework.BaseBundleActivator, which no Maven registry serves. It holds
 * only the members the project calls, on plain OSGi ServiceTracker and registerService.
 */
package org.eclipse.soda.sat.core.framework;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Bundle activator that waits for the services named by {@link #getImportedServiceNames()}.
 * Once all of them are present it calls {@link #activate()}; when one of them goes away it
 * unregisters the services exported through {@link #addExportedService} and calls
 * {@link #deactivate()}. A bundle that imports nothing is activated when it starts.
 */
public abstract class BaseBundleActivator implements BundleActivator {

	private BundleContext bundleContext = null;
	private boolean started = false;
	private boolean active = false;
	private String[] importedNames = new String[0];
	private final Map<String, ServiceTracker<Object, Object>> trackers = new LinkedHashMap<>();
	/** The service in use for each imported name that is present. */
	private final Map<String, Object> importedServices = new HashMap<>();
	private final List<ServiceRegistration<?>> exportedServices = new ArrayList<>();

	/**
	 * Called once all imported services are present. Subclasses fetch them with
	 * {@link #getImportedService(String)} and export theirs with {@link #addExportedService}.
	 */
	protected abstract void activate();

	/**
	 * Called when an imported service goes away or the bundle stops, after the exported services
	 * have been unregistered.
	 */
	protected abstract void deactivate();

	/**
	 * Returns the names of the services this bundle needs before it is activated; none by default.
	 */
	protected String[] getImportedServiceNames() {
		return new String[0];
	}

	/**
	 * Returns the imported service registered under name, or null when it is not present.
	 */
	protected synchronized Object getImportedService(String name) {
		return importedServices.get(name);
	}

	/**
	 * Registers service under name with the given properties (may be null). It is unregistered
	 * again on deactivation.
	 */
	protected void addExportedService(String name, Object service, Dictionary<String, ?> properties) {
		ServiceRegistration<?> registration = bundleContext.registerService(name, service, properties);
		synchronized (this) {
			exportedServices.add(registration);
		}
	}

	protected BundleContext getBundleContext() {
		return bundleContext;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		synchronized (this) {
			bundleContext = context;
			started = true;
			importedNames = getImportedServiceNames();
			for (String name : importedNames)
				trackers.put(name, new ServiceTracker<>(context, name, new ImportTracker(name)));
		}
		for (ServiceTracker<Object, Object> tracker : trackers.values())
			tracker.open();
		checkActivation();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		synchronized (this) {
			started = false;
			if (active)
				doDeactivate();
		}
		for (ServiceTracker<Object, Object> tracker : trackers.values())
			tracker.close();
		synchronized (this) {
			trackers.clear();
			importedServices.clear();
			bundleContext = null;
		}
	}

	/** Activates once started, inactive and every imported name has a service. */
	private synchronized void checkActivation() {
		if (started && !active && importedServices.size() == importedNames.length) {
			active = true;
			activate();
		}
	}

	private synchronized void doDeactivate() {
		active = false;
		for (ServiceRegistration<?> registration : exportedServices)
			registration.unregister();
		exportedServices.clear();
		deactivate();
	}

	/** Follows the services of one imported name. */
	private class ImportTracker implements ServiceTrackerCustomizer<Object, Object> {
		private final String name;

		ImportTracker(String name) {
			this.name = name;
		}

		@Override
		public Object addingService(ServiceReference<Object> reference) {
			Object service = bundleContext.getService(reference);
			if (service == null)
				return null;
			synchronized (BaseBundleActivator.this) {
				if (!importedServices.containsKey(name))
					importedServices.put(name, service);
			}
			checkActivation();
			return service;
		}

		@Override
		public void modifiedService(ServiceReference<Object> reference, Object service) {
		}

		@Override
		public void removedService(ServiceReference<Object> reference, Object service) {
			synchronized (BaseBundleActivator.this) {
				if (importedServices.get(name) == service) {
					importedServices.remove(name);
					if (active)
						doDeactivate();
					// another service of the same name, if any, takes its place
					Object other = trackers.get(name).getService();
					if (other != null)
						importedServices.put(name, other);
				}
			}
			checkActivation();
			bundleContext.ungetService(reference);
		}
	}
}
