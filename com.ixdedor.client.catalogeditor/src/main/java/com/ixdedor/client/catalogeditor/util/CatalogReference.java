/*
 * Pairs a catalog with a local ID so that it can be handled as an IItem.
 */
package com.ixdedor.client.catalogeditor.util;

import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.support.ItemType;

public class CatalogReference implements IItem {

    private String localCatalogID;
    private Catalog catalog;

    public String getLocalCatalogID() {
        return localCatalogID;
    }

    public void setLocalCatalogID(String localCatalogID) {
        this.localCatalogID = localCatalogID;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

		/**
		 * Delegates to the wrapped catalog, so setCatalog must be called first.
		 */
		public ItemType<? extends IItem> getItemType() {
			return catalog.getItemType();
		}

		public String getUniqueIdentifier() {
			// Prefers the local ID; the catalog's own identifier is used only when no local ID has
			// been set.
			return getLocalCatalogID() != null ? getLocalCatalogID() : catalog.getUniqueIdentifier();
		}

		public <T extends IItem> T merge(T original) {
			return null;
		}

}
