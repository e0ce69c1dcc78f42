/*
 * Holds the bundle's shared instance from start to stop and fills its image registry from two key
 * classes. UI code then fetches icons and descriptors by key through getDefault.
 */
package com.ixdedor.client.common.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the common UI bundle. Its image registry holds every icon of CommonUIImageKeys and
 * CatalogItemImageKeys, keyed by the icon's path.
 */
public class CommonClientUI extends AbstractUIPlugin {

	/** Plugin ID */
	public static final String PLUGIN_ID = "com.ixdedor.client.common.core.ui";

	// The shared instance
	private static CommonClientUI plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start has run, so getDefault returns a started plugin; it is null
		// before start and after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault already returns null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static CommonClientUI getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// AbstractUIPlugin calls this once, the first time getImageRegistry is used, so both key
		// classes register their icons lazily.
		CommonUIImageKeys.initializeImageRegistry(reg);
		CatalogItemImageKeys.initializeImageRegistry(reg);
	}

	public Image getImage(String key) {
		// Returns null for an unknown key; the registry owns the image, so callers must not
		// dispose it.
		return getImageRegistry().get(key);
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

}
