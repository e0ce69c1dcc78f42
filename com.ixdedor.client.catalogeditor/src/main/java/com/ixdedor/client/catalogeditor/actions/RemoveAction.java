/*
 * Removes the catalog items chosen in the editor tree after a yes/no confirmation. The action
 * label and run's dispatch both depend on the type of the first item. Categories, products and
 * background sets act on the whole list; the other kinds act only on the first item. Products and
 * background sets with ID 0 are dropped from their parent list. Saved ones are instead marked or
 * stamped retired. Confirmed removals finish in refreshTree, which refreshes and selects the
 * parent or rebuilds the container, then marks the editor dirty and revalidates.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.NodeAttributeSet;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.CatalogProductState;
import com.ixdedor.common.core.data.support.CategoryType;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public class RemoveAction extends Action 
{
	private List<AbstractIntegerIdentityItem> items;
	
	private IMasterBlockContainer container;
	
	private ITreeSelection selection;
	
	private Catalog catalog;
	
	/**
	 * items must be non-empty, because get(0) supplies the label. The routines cast every element
	 * to the first item's type, so the list is expected to hold one kind only.
	 */
	public RemoveAction(Catalog catalog, List<AbstractIntegerIdentityItem> items, ITreeSelection selection, IMasterBlockContainer container) {
		super(getActionName((IItem)items.get(0)));
		this.catalog = catalog;
		this.items = items;
		this.selection = selection;
		this.container = container;
		super.setImageDescriptor(ImageDescriptor.createFromImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png")));
	}
	
	/**
	 * Run this action
	 */
	@Override
	public void run()
	{
		// The tests are not chained with else. An item that is an instance of several listed types
		// runs each matching routine in this order.
		IItem item = (IItem)items.get(0);
		
		if( item instanceof ProductGroup)
			this.removeProductGroup();
		if( item instanceof Product)
			this.removeProduct();
		if( item instanceof Node)
			this.removeNode();
		if (item instanceof OptionGroup)
			this.removeOptionGroup();
		if (item instanceof Option)
			this.removeOption();
		if (item instanceof BackgroundSet)
			this.removeBackgroundSet();
		if (item instanceof Category)
			this.removeCategory();
	}
	
		
	/**
	 * Static so the constructor can call it inside super. ProductGroup and Category share one
	 * label, as do OptionGroup and Option. Unknown types give an empty label.
	 */
	public static String getActionName( IItem item)
	{
		if( item instanceof ProductGroup)
			return "Remove Category";
		if( item instanceof Product)
			return "Remove Product";
		if( item instanceof OptionGroup)
			return "Remove Option";
		if( item instanceof Option)
			return "Remove Option";
		if( item instanceof Node)
			return "Remove Node";
		if( item instanceof BackgroundSet)
			return "Remove Background Set";
		if( item instanceof Category)
			return "Remove Category";
		return "";
	}

	
	@SuppressWarnings("unchecked")
	protected void removeCategory()
	{
		// The title is the same for one or many. For three items the message reads "these 3
		// categories". The pattern {0,number,#} prints 1200 rather than 1,200, and the doubled
		// quotes print one quote around a single name.
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), items.size()==1? "Remove Category" : "Remove Category",
				items.size()==1? java.text.MessageFormat.format( "Are you sure you want to remove category ''{0}''?", ((Category)items.get(0)).getName()) : java.text.MessageFormat.format( "Are you sure you want to remove these {0,number,#} categories?", (items.size())));
			
		if( response)
		{
			for( IItem item: (List<IItem>)(List)items)
			{
				Category cat = (Category)item;
				
				catalog.getCategories().remove( cat);
			}
			// Categories hang off the catalog itself, so there is no parent to select. Passing
			// null rebuilds the whole container and clears the selection.
			refreshTree( null);
		}
	}

	
	protected void removeNode()
	{
		Node node = (Node)items.get(0);
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), "Remove Node", 
				java.text.MessageFormat.format( "Are you sure you want to remove node ''{0}''", node.getName()));
			
		if( response)
		{
			// The parent is the next-to-last segment of the first selected tree path. This needs
			// at least one path, and that path must have a parent segment.
			Object o = selection.getPaths()[0].getParentPath().getLastSegment();
			
			// Only a PrintProduct parent is handled. With any other parent the node stays and
			// nothing is refreshed.
			if( o instanceof PrintProduct)
			{
				PrintProduct product = (PrintProduct)o;
				
				// Walk the product's option attribute sets for references to the node
				this.removeNodeIDfromNodeSet( product, node);
				
				// Remove the node
				product.getNodes().remove( node);
				refreshTree( product);
			}
		}

	}
	
	
	protected void removeProductGroup()
	{
		ProductGroup productGroup = (ProductGroup)items.get(0);
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), "Remove Category", 
				java.text.MessageFormat.format( "Are you sure you want to remove category ''{0}''?", productGroup.getName()));
			
		if( response)
		{
			Object o = selection.getPaths()[0].getParentPath().getLastSegment();
			
			// A nested group is removed from its parent group. A top-level group is removed from
			// the catalog's own list.
			if( o instanceof ProductGroup)
				((ProductGroup)o).getProductGroups().remove(productGroup);
			else
				catalog.getProductGroups().remove( productGroup);
			refreshTree( o);
		}
	}

	
	@SuppressWarnings("unchecked")
	protected void removeProduct()
	{
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), items.size()==1? "Remove Product" : "Remove Products",
				items.size()==1? java.text.MessageFormat.format( "Are you sure you want to remove product ''{0}''?", ((Product)items.get(0)).getName()) : java.text.MessageFormat.format( "Are you sure you want to remove these {0,number,#} products?", (items.size())));
			
		if( response)
		{
			for( IItem item : (List<IItem>)(List)items)
			{
				Product p = (Product)item;
				// The parent is always read from the first path, so every selected product is
				// treated as a child of that same parent.
				Object o = selection.getPaths()[0].getParentPath().getLastSegment();
			
				// If we have an existing product, mark it for removal from the catalog when we save.
				// otherwise, just remove the unsaved product locally
				if( p.getID() != 0)
				{
					// A saved product stays in its group's list with only its state changed. The
					// refresh therefore just redraws it.
					p.setInternalState( CatalogProductState.MARKED);
					refreshTree( o);
				}
				else 
				{
					// An unsaved product is removed only when the parent is a ProductGroup.
					// Otherwise it stays listed, but the tree is still refreshed.
					if( o instanceof ProductGroup)
						((ProductGroup)o).getProducts().remove( item);
				
					refreshTree( o);
				}	
			}
		}
	}
	
	
	protected void removeOptionGroup()
	{
		OptionGroup<?> optionGroup = (OptionGroup<?>)items.get(0);
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), "Remove Option Group",
				java.text.MessageFormat.format( "Are you sure you want to remove option group ''{0}''?", optionGroup.getName()));
			
		if( response)
		{
			// The parent comes from the group's own reference, not from the tree path, so this
			// works wherever the group is shown.
			IHandleItem parentItem = optionGroup.getParentItem();
			if( parentItem instanceof Category)
			{
				Category cat = (Category)parentItem;
				// The category type picks which subclass list to edit. The cast goes through
				// Object because Category and these types are not directly castable. Other
				// category types leave the group in place.
				if (cat.getCategoryType() == CategoryType.IMAGE)
				{
					((ImageOptionCategory)(Object)cat).getOptionGroups().remove( optionGroup);
				}
				else if (cat.getCategoryType() == CategoryType.ORDER)
				{
					((OrderOptionCategory)(Object)cat).getOptionGroups().remove( optionGroup);
				}
			}
			else if( parentItem instanceof Product)
			{
				
				Product p = (Product)parentItem;
				p.getOptionGroups().remove( optionGroup);
			}
			refreshTree( parentItem);
		}
	}
	
	
	protected void removeOption()
	{
		Option option = (Option)items.get(0);
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), "Remove Option",
				java.text.MessageFormat.format( "Are you sure you want to remove option ''{0}''?", option.getName()));
			
		if( response)
		{
			// The option's own parent group supplies the list to edit, and that group is
			// reselected afterwards.
			OptionGroup<? extends IHandleItem> optionGroup = option.getParentOptionGroup();
			optionGroup.getOptions().remove( option);
			refreshTree( optionGroup);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	protected void removeBackgroundSet()
	{
		boolean response = MessageDialog.openQuestion( Display.getDefault().getActiveShell(), items.size()==1? "Remove Background Set" : "Remove Background Sets", 
				items.size()==1? java.text.MessageFormat.format( "Are you sure you want to remove background set ''{0}''?", ((BackgroundSet)items.get(0)).getName()) : java.text.MessageFormat.format( "Are you sure you want to remove these {0,number,#} background sets?", items.size()));
			
		if( response)
		{
			for( IItem item : (List<IItem>)(List)items)
			{
				BackgroundSet set = (BackgroundSet)item;
			
				// An unsaved background set is removed locally; an existing one is retired.
				if( set.getID() == 0)
					set.getCategory().getBackgroundSets().remove( set);
				else
					set.setRetiredOn( new Date());
				
			}
			// Sets can belong to different categories, so the whole container is rebuilt instead
			// of refreshing one parent.
			refreshTree( null);
		}
	}
	
	
	private void removeNodeIDfromNodeSet( PrintProduct product, Node node)
	{
		// Iterate through option groups
		List<ProductOptionGroup> optiongroups = product.getOptionGroups();
		for( ProductOptionGroup pog : optiongroups)
		{
			// Iterate through options;
			List<Option> options = pog.getOptions();
			for( Option option : options)
			{
				// Iterate AS
				List<OptionAttributeSet> sets = option.getAttributeSets();
				for( OptionAttributeSet set : sets)
				{
					if( (Object)set instanceof NodeAttributeSet)
					{
						// Node set specs are left unchanged
					}
				}
			}
		}
	}
	
	
	/**
	 * The parameter hides the selection field. A non-null item is refreshed and selected; null
	 * rebuilds everything and clears the selection. Both paths then mark dirty and validate.
	 */
	private void refreshTree( Object selection)
	{
		if( selection != null)
		{
			container.refresh( selection);
			container.setSelection( new StructuredSelection(selection));
		}
		// Update the entire container and clear the selection when there is no item to select
		else
		{
			container.updateContainer();
			container.setSelection( null);
		}
		container.setDirty();
		container.validate();
	}
}
