package com.ixdedor.client.autopublisher;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Autopublisher Plugin Activator
 *
 */
public class Activator extends AbstractUIPlugin {

	/** Plugin ID */
	public static final String PLUGIN_ID = "com.ixdedor.client.autopublisher";
	
	//The shared instance.
	private static Activator plugin;
	
	/**
	 * The constructor.
	 */
	public Activator() {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault stays null if startup throws.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers get null rather than a stopping plugin.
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
	 * Return the version of the bundle.
	 * @return The version as a string.
	 */
	public static String getVersion() {
		// Needs a started bundle, since getDefault is null otherwise. The qualifier is dropped:
		// 2.4.1.abc gives "2.4.1".
		Version v = getDefault().getBundle().getVersion();
		return new StringBuilder(Integer.toString(v.getMajor()))
			.append(".").append(Integer.toString(v.getMinor()))
			.append(".").append(Integer.toString(v.getMicro()))
			.toString();
	}
	
	/**
	 * Returns only the qualifier part, e.g. "abc" from 2.4.1.abc.
	 */
	public static String getBuild() {
		Version v = getDefault().getBundle().getVersion();
		return v.getQualifier();
	}

}
