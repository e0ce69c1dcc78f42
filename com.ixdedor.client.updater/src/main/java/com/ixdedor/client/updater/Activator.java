package com.ixdedor.client.updater;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Updater Plugin Activator
 */
public class Activator extends Plugin {

	/** Plugin ID */
	public static final String PLUGIN_ID = "com.ixdedor.client.updater";

	// The shared instance.
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
