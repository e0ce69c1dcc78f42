/*
 * Read-only feature switches for the catalog editor. Each one is a boolean query except
 * getClientType. ProductOptionComposite checks an isOptionAttributeSetsEnable switch before it
 * builds its override sections.
 */
package com.ixdedor.client.catalogeditor.interfaces;

public interface ICatalogEditorFeatures {
	public ClientType getClientType();

	public boolean isProductGroupEnable();

	public boolean isProductEnable();

	public boolean isSelectionOptionGroupEnable();

	public boolean isTextOptionEnable();

	public boolean isToggleOptionEnable();

	public boolean isOptionsEnable();
	
	public boolean isNodesEnable();
	
	public boolean showSingleNode();

	public boolean isShippingEnable();
	
	public boolean isCatalogOptionGroupEnable();

	public boolean isOptionAttributeSetsEnable();

	public boolean isProductAttributesEnable();
	
	public boolean isDP2AttributesEnable();

	public boolean isNodeAttributesEnable();

	public boolean isRetireEnable();

	public boolean isCollectionProductEnable();

	public boolean isNonPrintProductEnable();

	public boolean canModidyPermissions();
	
	/**
	 * Only two client types exist, so a switch on this enum covers every case with these two
	 * constants.
	 */
	public static enum ClientType {
		PUBLISHER,
		LABMANAGER
	}

}
