/*
 * Describes the publisher product to the shared application: a fixed name, ID, description,
 * workspace root and update site, plus branding properties looked up by key. The constructor fills
 * a static property table, and getProperty reads from it, filling in the about text with the
 * running version and build.
 */
package com.ixdedor.client.publisher;

import com.ixdedor.client.application.AbstractIxdeDorProduct;

import java.util.Properties;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * The IxdeDor Publisher product; its branding files sit in this bundle.
 */
public class IxdeDorPublisherProduct extends AbstractIxdeDorProduct {

	/**
	 * Static, so every instance shares one table, and each constructor call writes the same values
	 * into it again.
	 */
	private static Properties properties = new Properties();

	public IxdeDorPublisherProduct() {
		properties.setProperty("appName", "IxdeDor Publisher");
		properties.setProperty("preferenceCustomization", "plugin_customization.ini");
		// Comma-separated icon paths, listed from the smallest size to the largest.
		properties.setProperty("windowImages", "icons/iqIcon16.png,icons/iqIcon32.png,icons/iqIcon48.png,icons/iqIcon64.png,icons/iqIcon128.png");
		properties.setProperty("startupForegroundColor", "FFFFFF");
		properties.setProperty("startupMessageRect", "6,290,590,20");
		properties.setProperty("startupProgressRect", "4,310,596,15");
		properties.setProperty("aboutImage", "icons/iqLogo150whitespace.png");
		properties.setProperty("aboutText", "IxdeDor Publisher\n\nVersion: {0}\nBuild ID: {1}\n\nCopyright \u00a9 IxdeDor, Inc. 1997 - 2015. All Rights Reserved.\nThis product is Built on Eclipse http://www.eclipse.org/");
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
		return "com.ixdedor.client.publisher.product";
	}

	@Override
	public String getName() {
		return "IxdeDor Publisher";
	}

	@Override
	public String getProperty(String property) {
		// NLS.bind puts the version in place of {0} and the build in place of {1}, so the about
		// box always shows the running build. Any other key returns its stored text, or null when
		// the key is not in the table.
		if (property.equals("aboutText")) {
			return NLS.bind(properties.getProperty("aboutText"), Activator.getVersion(), Activator.getBuild());
		}
		return properties.getProperty(property);
	}

	@Override
	public String getCurrentVersion() {
		// Joins version and build with a dot: version V and build B give "V.B".
		return Activator.getVersion() + "." + Activator.getBuild();
	}

	@Override
	public String getCurrentUpdateSiteURL() {
		return "http://software.publisher.example/updates/publisher";
	}

	@Override
	public String getWorkspaceRoot() {
		return "publisher";
	}

}
