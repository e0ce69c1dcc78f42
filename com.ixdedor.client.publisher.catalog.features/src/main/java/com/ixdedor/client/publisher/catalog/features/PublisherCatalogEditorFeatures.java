/*
 * Reports which catalog editor features the publisher client uses, with each method returning a
 * fixed constant, so the answers never change at runtime. Product groups, products, options and
 * their selection, toggle and text kinds, shipping, retiring, catalog option groups, collection
 * and non-print products are on. Nodes, single-node display, permission changes and the option
 * attribute set, product, node and DP2 attribute kinds are off.
 */
package com.ixdedor.client.publisher.catalog.features;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;

public class PublisherCatalogEditorFeatures implements ICatalogEditorFeatures {
	
	@Override
	public ClientType getClientType () {
		// Identifies these features as belonging to the publisher client type.
		return ClientType.PUBLISHER;
	}
	
	@Override
	public boolean isProductGroupEnable () {
		return true;
	}
	
	@Override
	public boolean isProductEnable () {
		return true;
	}
	
	@Override
	public boolean isOptionsEnable () {
		return true;
	}
	
	@Override
	public boolean isSelectionOptionGroupEnable () {
		return true;
	}
	
	@Override
	public boolean isToggleOptionEnable () {
		return true;
	}
	
	@Override
	public boolean isTextOptionEnable () {
		return true;
	}
	
	@Override
	public boolean isNodesEnable () {
		// Node editing is disabled, matching the disabled node attributes and single-node display.
		return false;
	}
	
	@Override
	public boolean isShippingEnable () {
		return true;
	}
	
	@Override
	public boolean isRetireEnable () {
		return true;
	}
	
	@Override
	public boolean isCatalogOptionGroupEnable () {
		return true;
	}
	
	@Override
	public boolean isOptionAttributeSetsEnable () {
		return false;
	}
	
	@Override
	public boolean isProductAttributesEnable () {
		return false;
	}
	
	@Override
	public boolean isNodeAttributesEnable () {
		return false;
	}
	
	@Override
	public boolean isCollectionProductEnable () {
		return true;
	}
	
	@Override
	public boolean isNonPrintProductEnable () {
		return true;
	}
	
	@Override
	public boolean canModidyPermissions () {
		return false;
	}
	
	@Override
	public boolean showSingleNode () {
		return false;
	}
	
	@Override
	public boolean isDP2AttributesEnable() {
		return false;
	}
	
}
