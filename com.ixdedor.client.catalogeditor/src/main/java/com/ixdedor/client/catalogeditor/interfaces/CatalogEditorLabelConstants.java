/*
 * Fixed English label texts for the catalog editor, grouped by prefix: add, remove, retire, new,
 * and page titles. Several constants share the same text, such as four that read "Add Option" and
 * two that read "Remove Option". Changing the text of one constant leaves the others with the same
 * text unchanged.
 */
package com.ixdedor.client.catalogeditor.interfaces;

/**
 * Fields in an interface are implicitly public static final; the explicit modifiers change
 * nothing.
 */
public interface CatalogEditorLabelConstants {

	public static final String addBackGroundSet = "Add Background Set";
	/**
	 * Constant names say product group, but the text the user sees says "Category".
	 */
	public static final String addProductGroup = "Add Product Category";
	public static final String addPrintProduct = "Add Print";
	public static final String addCollectionProduct = "Add Collection";
	public static final String addNonPrintProduct = "Add Product";
	public static final String addOrderSelectionOptionGroup = "Add Order Selection Option";
	public static final String addImageSelectionOptionGroup = "Add Image Selection Option";
	public static final String addOrderToggleOptionGroup = "Add Order Toggle (Yes/No) Option";
	public static final String addImageToggleOptionGroup = "Add Image Toggle (Yes/No) Option";
	public static final String addSelectionOptionGroup = "Add Selection Option";
	public static final String addTextOptionGroup = "Add Text Option";
	public static final String addToggleOptionGroup = "Add Toggle (Yes/No) Option";
	public static final String addTextNode = "Add Text Node";
	public static final String addNode = "Add Image Node";
	/**
	 * addOption, addOrderOption, addImageOption and addProductOption all read "Add Option", so the
	 * user sees the same text whichever kind of option the action adds.
	 */
	public static final String addOption = "Add Option";
	public static final String addOrderOption = "Add Option";
	public static final String addImageOption = "Add Option";
	public static final String addProductOption = "Add Option";
	public static final String addAttributeSet = "Add AttributeSet";
	public static final String addProductAttributeSet = "Add Product Attribute Set";
	public static final String addNodeAttributeSet = "Add Node Attribute Set";
	public static final String addAttribute = "Add Attribute";
	public static final String addImageOptionCategory = "Add Image Option Category";
	public static final String addOrderOptionCategory = "Add Order Option Category";
	public static final String addBackgroundSetCategory = "Add Background Set Category";

	/**
	 * removeProductGroup and removeCategory have the same text, and so do removeOptionGroup and
	 * removeOption.
	 */
	public static final String removeProductGroup = "Remove Category";
	public static final String removeProduct = "Remove Product";
	public static final String removeOptionGroup = "Remove Option";
	public static final String removeOption = "Remove Option";
	public static final String removeNode = "Remove Node";
	public static final String removeBackgroundSet = "Remove Background Set";
	public static final String removeCategory = "Remove Category";

	/**
	 * Retire texts follow the remove texts, except that categories have only one retire constant.
	 */
	public static final String retireProductGroup = "Retire Category";
	public static final String retireProduct = "Retire Product";
	public static final String retireOptionGroup = "Retire Option";
	public static final String retireOption = "Retire Option";
	public static final String retireNode = "Retire Node";
	public static final String retireBackgroundSet = "Retire Background Set";

	/**
	 * Strings with the new prefix read as default names for new elements, each starting with
	 * "New".
	 */
	public static final String newCatalog = "New Catalog";
	public static final String newProductGroup = "New Category";
	public static final String newProduct = "New Product";
	/**
	 * Unlike the others, this text does not start with "New".
	 */
	public static final String newNode = "NO LABEL SET";
	public static final String newOptionGroup = "New Option";
	public static final String newOrderToggleOption = "New Order Toggle Option";
	public static final String newImageToggleOption = "New Image Toggle Option";
	public static final String newProductToggleOption = "New Product Toggle Option";
	public static final String newOrderSelectionOption = "New Order Selection Option";
	public static final String newImageSelectionOption = "New Image Selection Option";
	public static final String newProductSelectionOption = "New Product Selection Option";
	public static final String newProductTextOption = "New Product Text Option";
	public static final String newOption = "New Option";
	public static final String newBackgroundSet = "New Background Set";
	public static final String newBackground = "New Background";
	public static final String newImageOptionCategory = "New Image Options";
	public static final String newOrderOptionCategory = "New Order Options";
	public static final String newBackgroundSetCategory = "New Background Sets";

	/**
	 * Page titles; each one ends in "Properties" except attributeSetPageTitle.
	 */
	public static final String catalogPageTitle = "Catalog Properties";
	public static final String productGroupPageTitle = "Category Properties";
	public static final String productPageTitle = "Product Properties";
	public static final String nodePageTitle = "Node Properties";
	public static final String selectionOptionGroupPageTitle = "Selection Option Properties";
	public static final String textOptionGroupPageTitle = "Text Option Properties";
	public static final String toggleProductOption = "Toggle Product Option Properties";
	public static final String toggleImageOption = "Toggle Image Option Properties";
	public static final String toggleOrderOption = "Toggle Order Option Properties";
	/**
	 * Despite its name, this title reads "Selection Product Option Properties", which pairs it
	 * with imageOptionGroupTitle and orderOptionGroupTitle.
	 */
	public static final String optionGroupPage1Title = "Selection Product Option Properties";
	public static final String imageOptionGroupTitle = "Selection Image Option Properties";
	public static final String orderOptionGroupTitle = "Selection Order Option Properties";
	public static final String optionPageTitle = "Option Properties";
	public static final String attributeSetPageTitle = "Option Attributes";
	/**
	 * Both texts end with a colon and a space, so a value can follow them directly.
	 */
	public static final String attributeName = "Attribute Name: ";
	public static final String attributeValue = "Attribute Value: ";
	public static final String backgroundsetPageTitle = "Background Set Properties";
}
