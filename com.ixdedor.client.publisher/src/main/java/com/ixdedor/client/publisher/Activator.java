package com.ixdedor.client.publisher;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Publisher Plugin Activator
 *
 */
public class Activator extends AbstractUIPlugin {

	//The shared instance.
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

	/**
	 * Return the version of the bundle without its qualifier, e.g. "2.4.1" from 2.4.1.abc.
	 */
	public static String getVersion() {
		Version v = getDefault().getBundle().getVersion();
		return v.getMajor() + "." + v.getMinor() + "." + v.getMicro();
	}

	/**
	 * Returns only the qualifier part, e.g. "abc" from 2.4.1.abc.
	 */
	public static String getBuild() {
		return getDefault().getBundle().getVersion().getQualifier();
	}

}
