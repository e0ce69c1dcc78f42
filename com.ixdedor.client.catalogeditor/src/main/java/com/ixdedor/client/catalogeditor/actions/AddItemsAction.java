/*
 * Base for actions that insert a new catalog item under baseItem and show it in the master tree.
 * Each newX method casts the item it is given to its concrete type, fills in a default name and
 * other defaults, appends it to the matching child list of baseItem and sets its parent link. It
 * then calls refreshTree, which updates the container, marks it dirty, expands baseItem and
 * selects the new item. The methods read baseItem and container, so both must be set before any
 * call. Most of them catch every exception and only print it, so a baseItem of the wrong type
 * usually skips the tree refresh.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.IRetirableHandleItemWithOptionGroups;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.NodeAttributeSet;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductAttributeSet;
import com.ixdedor.common.core.data.lab.option.TextOption;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.common.core.data.support.ProductType;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * AddItemsActions add an item (represented by IItem)
 * as a child of the base item.
 *
 */
public abstract class AddItemsAction extends Action{
	
	protected Class<? extends IItem> clazz;
	
	protected Class<? extends OptionAttributeSet> oclazz;
	
	/**
	 * Parent that receives the new item; the type it must have depends on which newX method runs.
	 */
	protected IHandleItem baseItem;
	
	/**
	 * Tree host that refreshTree notifies. It is also asked to validate baseItem after product
	 * groups, products and nodes are added.
	 */
	protected IMasterBlockContainer container;
	
	protected IItem item;
	
	protected String text;

	/**
	 * baseItem must be a Catalog; there is no catch here, so any other type throws
	 * ClassCastException to the caller. Category types other than the three listed keep their
	 * existing name. The catalog becomes the category's parent.
	 */
	protected void newCategory(IItem item){
		Category cat = (Category)item;
		if(cat.getCategoryType() == CategoryType.IMAGE){
			cat.setName("New Image Options");
		}
		else if(cat.getCategoryType() == CategoryType.ORDER){
			cat.setName("New Order Options");
		}
		else if(cat.getCategoryType() == CategoryType.BACKGROUND){
			cat.setName("New Background Sets");
		}
		
		cat.setParentHandle(baseItem.getItemHandle());

		((Catalog)baseItem).getCategories().add(cat);
		
		refreshTree(cat);
	}
	
	/**
	 * The set is added to baseItem and linked back only when baseItem is a BackgroundSetCategory.
	 * Otherwise it stays detached but is still selected in the tree.
	 */
	protected void newBackgroundSet(IItem item){
		BackgroundSet bgSet = null;
		try{
			bgSet = (BackgroundSet)item;
			
			bgSet.setName("New Background Set");
			
			if(baseItem instanceof BackgroundSetCategory){
				((BackgroundSetCategory)baseItem).getBackgroundSets().add(bgSet);
				bgSet.setCategory(((BackgroundSetCategory)baseItem));
			}
			
			refreshTree(bgSet);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * baseItem is either a Catalog or else must be a ProductGroup. In both cases the group is
	 * appended and parented to baseItem, so groups can nest inside groups.
	 */
	protected void newProductGroup(IItem item){
		ProductGroup productGroup = null;
		try{
			productGroup = (ProductGroup)item;
			
			productGroup.setName("New Category");
			
			if(baseItem instanceof Catalog){
				((Catalog)baseItem).getProductGroups().add(productGroup);
				productGroup.setParentHandle(baseItem.getItemHandle());			}
			else{
				((ProductGroup)baseItem).getProductGroups().add(productGroup);
				productGroup.setParentHandle(baseItem.getItemHandle());
			}
			
			container.validate(baseItem);
			
			refreshTree(productGroup);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Products always go under a ProductGroup, but their parent handle is the session service's
	 * handle, not the group's. Each new product gets the default ProductAttributeSet attributes. A
	 * PRODUCT-type product also gets one IMAGE node with ID 0, and the cast there assumes it is a
	 * PrintProduct.
	 */
	protected void newProduct(IItem item){
		Product product = null;
		try{
			product = (Product)item;
			product.setName("New Product");
			
			product.getAttributes().addAll(new ProductAttributeSet().getAttributes());
			product.setParentHandle(IQSessionManager.getInstance().getService().getItemHandle());
			
			((ProductGroup)baseItem).getProducts().add(product);
			
			if(product.getProductType() == ProductType.PRODUCT){
				Node node = new Node();
				node.setNodeType(NodeType.IMAGE);
				node.setName("NO LABEL SET");
				node.setNodeID(0);
				((PrintProduct)product).getNodes().add(node);
			}
			
			container.validate(baseItem);
			
			refreshTree(product);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	
	}
	
	protected void newNode(IItem item){
		Node node = null;
		try{
			
			node = (Node)item;
			
			node.setName("NO LABEL SET");
			
			node.getAttributes().addAll(new NodeAttributeSet().getAttributes());
										
			// The node kind comes from the action's label: exactly "Add Text Node" makes a TEXT
			// node, and any other label makes an IMAGE node.
			if(this.getText().equals("Add Text Node"))
				node.setNodeType(NodeType.TEXT);
			else
				node.setNodeType(NodeType.IMAGE);
			
			Product product = (Product)baseItem;
			// Nodes are attached only to a PrintProduct. For any other Product the node is
			// created, validated and selected but not added.
			if(product instanceof PrintProduct)
				((PrintProduct)product).getNodes().add((Node)node);
			
			// Keeps an existing node ID and sets only a missing one to 0.
			if (node.getNodeID() == null)
				node.setNodeID(Integer.parseInt("0"));
			
			container.validate(baseItem);
			
			refreshTree(node);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The group's class picks both its name and the type baseItem must have. Image-level groups
	 * need an ImageOptionCategory, order-level groups an OrderOptionCategory, and any other group
	 * a base implementing IRetirableHandleItemWithOptionGroups.
	 */
	protected void newSelectionOptionGroup(IItem item){
		OptionGroup optionGroup = null;
		try{
			optionGroup = (OptionGroup)item;

			optionGroup.setDataFieldType(DataFieldType.SELECTION);
			
			if(optionGroup instanceof ImageLevelOptionGroup){
				optionGroup.setName("New Image Selection Option");
				((ImageOptionCategory)baseItem).getOptionGroups().add((ImageLevelOptionGroup)optionGroup);
			}
			else if(optionGroup instanceof OrderLevelOptionGroup){
				optionGroup.setName("New Order Selection Option");
				((OrderOptionCategory)baseItem).getOptionGroups().add((OrderLevelOptionGroup)optionGroup);
			}
			else{
				optionGroup.setName("New Product Selection Option");
				((IRetirableHandleItemWithOptionGroups)baseItem).getOptionGroups().add(optionGroup);
			}
			
			optionGroup.setParentItem(baseItem);
			refreshTree(optionGroup);	
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Text groups are always named and attached as product-level. Each starts with one TextOption
	 * that is linked back to the group before the group is attached.
	 */
	protected void newTextOptionGroup(IItem item){
		OptionGroup optionGroup = null;
		
		try{
			optionGroup = (OptionGroup)item;

			optionGroup.setName("New Product Text Option");

			optionGroup.setDataFieldType(DataFieldType.TEXT);
			
			TextOption textOption = new TextOption();
			
			textOption.setName("New Option");
			
			textOption.setParentOptionGroup(optionGroup);
			
			optionGroup.getOptions().add(textOption);
			
			((IRetirableHandleItemWithOptionGroups)baseItem).getOptionGroups().add(optionGroup);
			
			optionGroup.setParentItem(baseItem);
			
			refreshTree(optionGroup);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggle groups are BOOLEAN and OPTIONAL and start with one Option. Naming and the type of the
	 * parent follow the same three-way split as selection groups.
	 */
	protected void newToggleOptionGroup(IItem item){
		OptionGroup optionGroup = null;
		
		try{
			optionGroup = (OptionGroup)item;
			
			optionGroup.setDataFieldType(DataFieldType.BOOLEAN);
			
			optionGroup.setRequiredness(DataFieldRequiredness.OPTIONAL);
			
			Option option = new Option();
			option.setName("New Option");
			
			option.setParentOptionGroup(optionGroup);
			
			optionGroup.getOptions().add(option);
			
			if(optionGroup instanceof ImageLevelOptionGroup){
				optionGroup.setName("New Image Toggle Option");
				((ImageOptionCategory)baseItem).getOptionGroups().add((ImageLevelOptionGroup)optionGroup);
			}
			else if(optionGroup instanceof OrderLevelOptionGroup){
				optionGroup.setName("New Order Toggle Option");
				((OrderOptionCategory)baseItem).getOptionGroups().add((OrderLevelOptionGroup)optionGroup);
			}
			else{
				optionGroup.setName("New Product Toggle Option");
				((IRetirableHandleItemWithOptionGroups)baseItem).getOptionGroups().add(optionGroup);
			}			
			
			optionGroup.setParentItem(baseItem);
			refreshTree(optionGroup);
			
		} catch (Exception e){
			e.printStackTrace();
		}

		
		
	}
	
	/**
	 * baseItem must be an OptionGroup. Each new option starts with price 0.
	 */
	protected void newOption(IItem item){
		Option option = null;
		try{
			option = (Option)item;

			option.setName("New Option");
			option.setPrice(0.0f);
			
			if(option != null && (OptionGroup)baseItem != null){
				option.setParentOptionGroup((OptionGroup)baseItem);
				
				((OptionGroup)baseItem).getOptions().add(option);
				
				// The first option added becomes the default
				if(((OptionGroup)baseItem).getOptions().size() == 1)
					((OptionGroup)baseItem).setDefaultOption(option);
				
				// Options in image-level or order-level groups get one matching empty attribute
				// set linked back to the option. Options in other groups get none.
				if(baseItem instanceof ImageLevelOptionGroup){
					ImageLevelAttributeSet set = new ImageLevelAttributeSet();
					set.setParentOption(option);
					option.getAttributeSets().add(set);
				}
				else if(baseItem instanceof OrderLevelOptionGroup){
					OrderLevelAttributeSet set = new OrderLevelAttributeSet();
					set.setParentOption(option);
					option.getAttributeSets().add(set);
				}
			}

			refreshTree(option);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	protected void newOptionAttributeSet(OptionAttributeSet item){
		try{
			OptionAttributeSet attributeSet = item;

			// The set is attached only when baseItem is an Option that already belongs to a group.
			// Otherwise it is selected in the tree without being attached.
			if((Option)baseItem != null && ((Option)baseItem).getParentOptionGroup() != null){
				attributeSet.setParentOption((Option)baseItem);
			
				((Option)baseItem).getAttributeSets().add(attributeSet);
			}
			
			refreshTree(attributeSet);
			
		} catch (Exception e){
			
		}
	}
	
	private void refreshTree(IItem parentItem){
		container.updateContainer();
		container.setDirty();
		container.expandParent(baseItem);
		container.setSelection(new StructuredSelection(parentItem));
	}
	
	/**
	 * Same steps as the IItem overload, for items typed as OptionAttributeSet.
	 */
	private void refreshTree(OptionAttributeSet parentItem){
		container.updateContainer();
		container.setDirty();
		container.expandParent(baseItem);
		container.setSelection(new StructuredSelection(parentItem));
	}
}
