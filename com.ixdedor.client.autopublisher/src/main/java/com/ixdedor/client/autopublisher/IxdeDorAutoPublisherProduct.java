/*
 * Describes the auto-publisher product to the application framework: a fixed id, name,
 * description, version, update site and workspace root, plus branding properties such as window
 * icons, splash layout, about text, the e4 application model and CSS. getProperty reads from a
 * static Properties table that the constructor fills. The about text is formatted with the
 * bundle's version and build on each request.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.application.AbstractIxdeDorProduct;
import com.ixdedor.client.publisher.Activator;

import java.util.Properties;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class IxdeDorAutoPublisherProduct extends AbstractIxdeDorProduct {

	/**
	 * Static, so all instances share one table; each constructor call rewrites the same keys, and
	 * keys not set here return null.
	 */
	private static Properties properties = new Properties();
	
	public IxdeDorAutoPublisherProduct() {
		properties.setProperty("appName", "IxdeDor Auto Publisher");
		properties.setProperty("preferenceCustomization", "plugin_customization.ini");
		properties.setProperty("windowImages", "icons/iqIcon16.png,icons/iqIcon32.png,icons/iqIcon48.png,icons/iqIcon64.png,icons/iqIcon128.png");
		properties.setProperty("startupForegroundColor", "FFFFFF");
		// The splash rectangles are x, y, width and height in pixels on the splash image.
		properties.setProperty("startupMessageRect", "6,290,590,20");
		properties.setProperty("startupProgressRect", "4,310,596,15");
		properties.setProperty("aboutImage", "icons/iqLogo150whitespace.png");
		properties.setProperty("aboutText", "IxdeDor Auto Publisher\n\nVersion: {0}\nBuild ID: {1}\n\nCopyright \u00a9 IxdeDor, Inc. 1997 - 2015. All Rights Reserved.\nThis product is Built on Eclipse http://www.eclipse.org/");
		properties.setProperty("applicationXMI", "com.ixdedor.client.autopublisher/MyLegacyIDE.e4xmi");
		properties.setProperty("applicationCSS", "platform:/plugin/com.ixdedor.client.autopublisher/css/publisher.css");
		// With clearPersistedState true, the e4 workbench discards its saved model on start
		// instead of restoring it.
		properties.setProperty("clearPersistedState", "true");
	}
	
	@Override
	public Bundle getDefiningBundle() {
		return Activator.getDefault().getBundle();
	}

	@Override
	public String getDescription() {
		return "IxdeDor Description";
	}

	@Override
	public String getId() {
		return "com.ixdedor.client.autopublisher.product";
	}

	@Override
	public String getName() {
		return "IxdeDor Auto Publisher";
	}
	
	@Override
	public String getProperty(String property) {
		// Only aboutText is formatted: NLS.bind fills {0} with Activator.getVersion() and {1} with
		// Activator.getBuild(). Every other key is returned as stored.
		if (property.equals("aboutText")) {
			String property2 = properties.getProperty("aboutText");
			return NLS.bind(property2, Activator.getVersion(), Activator.getBuild());
		}
		return properties.getProperty(property);
	}

	@Override
	public String getCurrentVersion() {
		// Version and build are joined with a single dot.
		return Activator.getVersion() + "." + Activator.getBuild();
	}

	@Override
	public String getCurrentUpdateSiteURL() {
		return "http://software.publisher.example/updates/autopublisher";
	}

	@Override
	public String getWorkspaceRoot() {
		return "autopublisher";
	}

}
