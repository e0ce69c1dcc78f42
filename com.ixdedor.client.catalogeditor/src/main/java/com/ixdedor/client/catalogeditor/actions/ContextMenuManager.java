package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.support.CategoryType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * Builds the catalog tree's context menu in a fixed order: add items by type, then copy and paste,
 * then remove.
 */
public class ContextMenuManager 
{
	
	/**
	 * This is resolved once, when the class is loaded.
	 */
	private static CommonClientUI editorPlugin = CommonClientUI.getDefault();
	
	/**
	 * One clipboard is shared by all callers and created on first request.
	 */
	private static Clipboard clipboard;
	
	public static Clipboard getClipboard()
	{
		if( clipboard == null)
		{
			// Display.getDefault() creates a display if none exists yet, so the first call belongs
			// on the UI thread.
			clipboard = new Clipboard(Display.getDefault());
		}
		
		return clipboard;
	}
	
	private static ICatalogEditorFeatures features() {
		// Feature flags are read on every call, so a changed flag applies the next time a menu is
		// built.
		return CatalogEditorFeatures.getInstance().getFeatures();
	}
	
	/**
	 * Update Context Menu For All Items
	 * @param manager Menu Manager
	 * @param container Container
	 * @param catalog Catalog
	 * @param baseItems Items the menu manager is being built for
	 * @param selection Selection
	 * @return IMenuManager for chaining
	 */
	public static IMenuManager addContextMenus(IMenuManager manager, IMasterBlockContainer container, Catalog catalog,
							List<Object> baseItems, ITreeSelection selection)
	{			
			// Visibility works as a flag here. addContextMenuItems adds copy and paste only while
			// the menu is invisible, then makes it visible.
			manager.setVisible(false);
			// Only the first selected item decides which add items appear. An empty list passes
			// null, which still gets copy and paste.
			manager = addContextMenuItems(manager, container, catalog, baseItems.size() > 0  ? baseItems.get(0) : null, selection);
			// Remove is decided from the first item but applies to the whole list.
			manager = removeMenuItems(manager, container, catalog, baseItems, selection);
			return manager;
	}
	
	
	
	/**
	 * Builds Context Menu For All Items but does not add Remove items into the menu
	 * @param manager Menu Manager
	 * @param container Container
	 * @param catalog Catalog
	 * @param baseItem Item the menu manager is being built for
	 * @param selection Selection
	 * @return IMenuManager for chaining
	 */
	public static IMenuManager addContextMenuItems(IMenuManager manager, IMasterBlockContainer container, Catalog catalog, Object baseItem,
			ITreeSelection selection)
	{		
		// Add Category/Option - Add any items conditionally based on what they selected
		if(baseItem instanceof Catalog) 
		{
			manager = catalogAddMenuItems(manager, container, baseItem);
		}
		else if(baseItem instanceof ProductGroup)
		{		
	   		manager = productGroupAddMenuItems(manager, container, baseItem);
		}
		else if(baseItem instanceof Product)
		{
			manager = productAddMenuItems(manager, container, baseItem);
		}
		else if(baseItem instanceof OptionGroup)
		{
			// option groups get no add items
		}
		else if ( baseItem instanceof Category)
		{
			manager = categoryAddMenuItems(manager, container, baseItem);
		}
		else if(baseItem instanceof Option)
		{
			// options get no add items
		}
		
		/* Apply seperator between last items and up next sections */
		if(manager.isVisible() == false)
		{
			// If the manager is already visible, this separator, copy and paste are all skipped. A
			// direct caller must set it invisible first to get them.
			manager.add(new Separator());
			manager = copyMenuItem(manager, container, selection);
			manager = pasteMenuItem(manager, container, catalog, baseItem);
			manager.setVisible(true);
		}
		
		return manager;
	}
	
	public static IMenuManager removeContextMenuItems(IMenuManager manager, IMasterBlockContainer container,
			Catalog catalog, List<Object> baseItems, ITreeSelection selection)
	{
		// This variant adds only the remove part, with no add, copy or paste items.
		manager = removeMenuItems(manager, container, catalog, baseItems, selection);
		return manager;		
	}
	
	//------- CATALOG TYPE MENUS------------------
	
	
	/**
	 * Catalog menu items
	 * @param manager Menu manager
	 * @param baseItem Is of type catalog
	 * @return IMenuManager for chaining
	 */
	private static IMenuManager catalogAddMenuItems(IMenuManager manager, IMasterBlockContainer container,  Object baseItem)
	{
		// Background set categories are always offered. Product and option categories depend on
		// feature flags.
		if(features().isProductGroupEnable())
		{
			manager.add(new NewItemsAction(container, ProductGroup.class, (Catalog)baseItem, "Add Product Category", 
				editorPlugin.getImage("icons/catalog/full-color/cat_category.png")));
		}
		if(features().isCatalogOptionGroupEnable())
		{
			manager.add(new NewItemsAction(container, ImageOptionCategory.class, (Catalog)baseItem, "Add Image Option Category", 
				editorPlugin.getImage("icons/button/button_add_img_cat.png")));
			manager.add(new NewItemsAction(container, OrderOptionCategory.class, (Catalog)baseItem, "Add Order Option Category", 
				editorPlugin.getImage("icons/button/button_add_order_cat.png")));
		}
		manager.add(new NewItemsAction(container, BackgroundSetCategory.class, (Catalog)baseItem, "Add Background Set Category", 
				editorPlugin.getImage("icons/button/button_add_background_cat.png")));
		return manager;
	}
	
	//--------  PRODUCT - OPTION GROUP (CATEGORY) MENU ITEM
	/**
	 * Category menu items
	 * @param manager Menu manager
	 * @param baseItem Category
	 * @return IMenuManager for chaining
	 */
	private static IMenuManager categoryAddMenuItems(IMenuManager manager, IMasterBlockContainer container,  Object baseItem)
	{
		// baseItem must be a Category. An IMAGE type must also be an ImageOptionCategory, ORDER an
		// OrderOptionCategory and BACKGROUND a BackgroundSetCategory, or the casts below throw.
		Category cat = (Category)baseItem;

		if(cat.getCategoryType() == CategoryType.IMAGE) {
			// The selection and toggle entries create the same class and differ only in the label
			// and icon passed to NewItemsAction.
			manager.add(new NewItemsAction(container, ImageLevelOptionGroup.class, (ImageOptionCategory)baseItem, "Add Image Selection Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_img_opt_selection.png")));
			manager.add(new NewItemsAction(container, ImageLevelOptionGroup.class, (ImageOptionCategory)baseItem, "Add Image Toggle (Yes/No) Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_img_opt_toggle.png")));
		} else if(cat.getCategoryType() == CategoryType.ORDER) {
			manager.add(new NewItemsAction(container, OrderLevelOptionGroup.class, (OrderOptionCategory)baseItem, "Add Order Selection Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_order_opt_selection.png")));
			manager.add(new NewItemsAction(container, OrderLevelOptionGroup.class, (OrderOptionCategory)baseItem, "Add Order Toggle (Yes/No) Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_order_opt_toggle.png")));		
		} else if(cat.getCategoryType() == CategoryType.BACKGROUND) {
			manager.add(new NewItemsAction(container, BackgroundSet.class, (BackgroundSetCategory)baseItem, "Add Background Set", 
					editorPlugin.getImage("icons/catalog/full-color/cat_backgrounds.png")));		
		}
		return manager;
	}
	
	//---------  PRODUCT GROUP - PRODUCT (CATEGORY TYPE) MENU ITEMS	
	/**
	 * Product group menu items
	 * @param manager Menu manager
	 * @param baseItem Is of type Product Group
	 * @return IMenuManager for chaining
	 */
	private static IMenuManager productGroupAddMenuItems(IMenuManager manager, IMasterBlockContainer container,  Object baseItem)
	{	
		// Each entry depends on its own feature flag. With every flag off, only copy and paste
		// follow.
		if(features().isProductGroupEnable())
		{
			manager.add(new NewItemsAction(container, ProductGroup.class, (ProductGroup)baseItem, "Add Product Category", 
					editorPlugin.getImage("icons/catalog/full-color/cat_category.png")));
		}
		if(features().isProductEnable())
		{
			manager.add(new NewItemsAction(container, PrintProduct.class, (ProductGroup)baseItem, "Add Print", 
					editorPlugin.getImage("icons/catalog/full-color/cat_print.png")));
		}
		if(features().isCollectionProductEnable())
		{
			manager.add(new NewItemsAction(container, CollectionProduct.class, (ProductGroup)baseItem, "Add Collection", 
					editorPlugin.getImage("icons/catalog/full-color/cat_collection.png")));			
		}
		if(features().isNonPrintProductEnable())
		{
			manager.add(new NewItemsAction(container, NonPrintProduct.class, (ProductGroup)baseItem, "Add Product", 
					editorPlugin.getImage("icons/catalog/full-color/cat_product.png")));
		}
		return manager;
	}
	
	
	//---- PRINT PRODUCTS & ----NON PRINT PRODUCTS
	
	/**
	 * Product menu items
	 * @param manager Menu manager
	 * @param baseItem Is of type Product
	 * @return IMenuManager for chaining
	 */
	private static IMenuManager productAddMenuItems(IMenuManager manager, IMasterBlockContainer container,  Object baseItem)
	{	

		// Add items appear only for products whose ID is zero; products with a non-zero ID get
		// none.
		if(CatalogUIUtils.isIDZero((AbstractIntegerIdentityItem)baseItem))
		{
			// The image and text node entries test the same condition and both create Node; only
			// the label and icon differ.
			if(baseItem instanceof PrintProduct && features().isNodesEnable()){
				 manager.add(new NewItemsAction(container, Node.class, (Product)baseItem, "Add Image Node", 
							editorPlugin.getImage("icons/catalog/full-color/cat_node.png")));
			}
			if(baseItem instanceof PrintProduct && features().isNodesEnable()){
				manager.add(new NewItemsAction(container, Node.class, (Product)baseItem, "Add Text Node", 
						editorPlugin.getImage("icons/catalog/full-color/cat_text_node.png")));
			}
			if(features().isSelectionOptionGroupEnable())
			{
				manager.add(new NewItemsAction(container, ProductOptionGroup.class, (Product)baseItem, "Add Selection Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_product_selection.png")));
			}
			if(features().isToggleOptionEnable())
			{
				manager.add(new NewItemsAction(container, ProductOptionGroup.class, (Product)baseItem, "Add Toggle (Yes/No) Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_product_toggle.png")));
			}
			// Text options are offered only for print products, while selection and toggle options
			// apply to any product.
			if(features().isTextOptionEnable() 
					&& baseItem instanceof PrintProduct)
			{
				manager.add(new NewItemsAction(container, ProductOptionGroup.class, (Product)baseItem, "Add Text Option", 
					editorPlugin.getImage("icons/catalog/full-color/cat_text_option.png")));
			}
		}
		return manager;
	}
	

	public static IMenuManager copyMenuItem(IMenuManager manager, IMasterBlockContainer container, ITreeSelection selection)
	{
		manager.add(new CopyToClipboard(selection));
		return manager;
	}
	
	
	public static IMenuManager pasteMenuItem(IMenuManager manager, IMasterBlockContainer container,Catalog catalog, Object baseItem)
	{
		manager.add(new PasteAction(container, catalog, baseItem));
		return manager;
	}	
	
	/**
	 * Adds a Remove Menu Item To The Menu Manager
	 * @param manager Menu Manager
	 * @param catalog Catalog
	 * @param baseItems Items to check for whether a remove item applies
	 * @return Menu Manager with item added
	 */
	private static IMenuManager removeMenuItems( IMenuManager manager, IMasterBlockContainer container,
												Catalog catalog, List<Object> baseItems, ITreeSelection selection)
	{
		// This separator is added even when no Remove entry follows it.
		manager.add(new Separator());	
		Action removeAction = getRemoveAction(container, catalog, baseItems, selection);
		if(removeAction != null)
			manager.add(removeAction);
		
	
		return manager;
		
	}
	
	/**
	 * Validates That a Remove Should Be Added Based On The baseItems
	 * @param container Container
	 * @param catalog Catalog being dealt with
	 * @param baseItems The Items the menu manager Is Built Based on
	 * @param selection The selection
	 * @return Remove Action
	 */
	public static  Action getRemoveAction(IMasterBlockContainer container, Catalog catalog, 
											List<Object> baseItems, ITreeSelection selection)
	{
		// Every base item must be an AbstractIntegerIdentityItem, or the cast throws
		// ClassCastException.
		List<AbstractIntegerIdentityItem> items = new ArrayList<AbstractIntegerIdentityItem>();
		
		if( baseItems != null && baseItems.isEmpty() == false)
		{
			for(Object o : baseItems)
			{
				items.add((AbstractIntegerIdentityItem)o);
			}
			
			// Only the first item is checked, and the action then covers all items. Removable
			// items are non-catalog items with ID zero, products with any ID, empty product groups
			// and background sets.
			if( CatalogUIUtils.isIDZero(items.get(0)) && !(items.get(0) instanceof Catalog))
			{
				return new RemoveAction(catalog, items, selection, container);
			}
			else if(items.get(0) instanceof Product)
			{
				return  new RemoveAction(catalog, items, selection, container);	
			}
			else if( items.get(0) instanceof ProductGroup && ((ProductGroup)items.get(0)).isEmpty())
			{
				return new RemoveAction(catalog, items, selection, container);
			}
			else if(items.get(0) instanceof BackgroundSet)
			{
				return new RemoveAction(catalog, items, selection, container);
			}
		}
		
		// A null result means no Remove entry is added; a null or empty baseItems list always
		// returns null.
		return null;
		
	}
	
}
