package com.ixdedor.client.catalogeditor;

import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CatalogEditorViewPlugin extends AbstractUIPlugin {
	//The plug-in ID
	public static final String PLUGIN_ID = "com.ixdedor.client.catalogeditor"; 

	// The shared instance
	private static CatalogEditorViewPlugin plugin;
	
	/**
	 * The constructor
	 */
	public CatalogEditorViewPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass has started, so getDefault returns null before start and
		// again after stop.
		plugin = this;
		
		// Creates the feature singleton eagerly when the bundle starts, not on first use.
		CatalogEditorFeatures.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static CatalogEditorViewPlugin getDefault() {
		return plugin;
	}
	
	public Image getImage(String key) {
	    return getImageRegistry().get(key);
	}
	
	public File getDownloadCache(){
		// Local catalog downloads are kept in this plug-in's own state folder.
		return getStateLocation().toFile();
	}

}
