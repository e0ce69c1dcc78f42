/*
 * An Eclipse status that can also carry a loaded catalog. Only the constructor taking a catalog
 * sets one, always with OK severity and a fixed message. The other constructors forward to Status
 * and leave the catalog null, which is how the error results from
 * CatalogManager.loadEntireCatalogAsync are built.
 */
package com.ixdedor.client.common.core.data.catalog;

import com.ixdedor.common.core.data.lab.Catalog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CatalogLoadStatus extends Status {
	
	private Catalog catalog = null;
	
	public CatalogLoadStatus(int severity, String pluginId, int code, String message, Throwable exception) {
		super(severity, pluginId, code, message, exception);
	}
	
	public CatalogLoadStatus(int severity, String pluginId, String message, Throwable exception) {
		super(severity, pluginId, message, exception);
	}
	
	public CatalogLoadStatus(int severity, String pluginId, String message) {
		super(severity, pluginId, message);
	}
	
	public CatalogLoadStatus(Catalog catalog) {
		super(IStatus.OK, "com.ixdedor.client.common.core", "Catalog Loaded");
		this.catalog = catalog;
	}
	
	/**
	 * Null for any status built without a catalog, so check the severity before using it.
	 */
	public Catalog getCatalog() {
		return catalog;
	}
}
