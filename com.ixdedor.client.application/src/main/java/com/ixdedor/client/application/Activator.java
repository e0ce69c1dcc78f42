/*
 * Keeps the running bundle's activator in a static field between start and stop, so other code can
 * reach its preference store and log through getDefault.
 */
package com.ixdedor.client.application;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Application Plugin Activator
 *
 */
public class Activator extends AbstractUIPlugin {

	/** Plugin ID */
	public static final String PLUGIN_ID = "com.ixdedor.client.application";

	//The shared instance.
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault gives null until the bundle has
		// started.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers see null rather than a stopping instance.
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
