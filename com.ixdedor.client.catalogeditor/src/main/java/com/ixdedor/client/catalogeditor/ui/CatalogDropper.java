/*
 * Checks whether a drag-and-drop in a catalog tree is allowed, then carries it out by editing the
 * catalog model's lists directly. validateDrop and performDrop both read the drop details (target,
 * location, operation, selection) from a CatalogDropperProvider. Both branch on the pair of target
 * type and first-selected-item type. validateDrop may switch the operation to a copy when the
 * target, or the target's parent, still has an ID of zero. performDrop then moves or clones each
 * selected item, using indexAfterRemoval to keep insert positions right, and finally marks the
 * container dirty, refreshes it and validates it. Dragged items find their parent from the
 * selection's tree paths, while targets find theirs by searching the catalog.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.catalogeditor.util.CatalogCloneUtil;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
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
import com.ixdedor.common.core.data.lab.option.CatalogLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.support.ProductType;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.dnd.DND;

/***
 * Implements functionality required when dropping nodes in a Catalog Tree Viewer
 */

public class CatalogDropper {
	/**
	 * Location codes compared with provider.getLocation(): before and after insert beside the
	 * target in its parent's list, on inserts into the target's own list.
	 */
	public static final int LOCATION_BEFORE = 1;
	public static final int LOCATION_AFTER = 2;
	public static final int LOCATION_ON = 3;
	
	// whether the client is a publisher
	private final boolean isPublisher = CatalogEditorFeatures.getInstance().getFeatures().getClientType()
			== ICatalogEditorFeatures.ClientType.PUBLISHER;
	
	/**
	 * Source of all drop details; both drop methods read it afresh on each call, so one dropper
	 * serves every drop in the viewer.
	 */
	CatalogDropperProvider provider;
	
	/**
	 * Root searched by getParentFromCatalog and owner of the top-level product groups; setCatalog
	 * can replace it.
	 */
	Catalog catalog;
	
	/**
	 * Provides access to the controller for the drops
	 */
	private IMasterBlockContainer container;
	
	/**
	 * Instantiates a new catalog dropper.
	 *
	 * @param container the controller
	 * @param catalog the catalog being changed
	 * @param provider the provider
	 */
	public CatalogDropper(IMasterBlockContainer container, Catalog catalog, CatalogDropperProvider provider) {
		this.provider = provider;
		this.catalog = catalog;
		this.container = container;
	}
	
	/**
	 * Validates a drop.
	 * @return true, if it is a valid drop
	 */
	public boolean validateDrop() {
		// Only the first selected item picks the rule; the other selected items are checked only
		// inside the loops of some rules.
		int location = provider.getLocation();
		Object target = provider.getTarget();
		Object sel = provider.getFirstSelectionItem();
		// An empty selection leaves sel null and falls through to false.
		if (sel != null) {
			// catalog groups
			if ((target instanceof ProductGroup || target instanceof Catalog) 
					&& sel instanceof ProductGroup && (location == LOCATION_AFTER
							|| location == LOCATION_BEFORE || location ==  LOCATION_ON)) {
					// For any operation other than a copy, the drop is rejected when a dragged
					// group is the target or one of its ancestors, which would put a group inside
					// itself; copies skip the check.
					if (provider.getOperation() != DND.DROP_COPY) for (Object s : provider.getSelectionList()) {
						if (s instanceof ProductGroup && containsGroup((ProductGroup) s, target)) return false;
					}
					return true;
				// products into product group
			} else if (target instanceof ProductGroup && sel instanceof Product
					&& location == LOCATION_ON) {
				return true;
				// products
			} else if (target instanceof Product && sel instanceof Product
					&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
				return true;
				} else if (target instanceof Product && sel instanceof ProductOptionGroup
						&& location == LOCATION_ON) {
					// An option group dropped on a product is allowed only while that product is
					// unsaved, and the drop is forced to a copy so the source product keeps its
					// group.
					if (validateNew(target)) {
						provider.changeOperation(DND.DROP_COPY); return true;
					} else return false;	
				} else if (target instanceof ProductOptionGroup && sel instanceof ProductOptionGroup
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER))
						{
					// The target's parent comes from the catalog search and each source's parent
					// from the tree path, compared by identity. A group from another product turns
					// the drop into a copy, allowed only if the target product is unsaved. When
					// every source shares the parent, only a non-copy reorder is accepted.
					Object targetParent = getParentFromCatalog(target);
					List<Object> selectionList = provider.getSelectionList();
					for (Object s : selectionList) {
						Object sourceParent = getParentFromTree(s);
						if (sourceParent != targetParent) {
							if (validateNew(targetParent)) {
								provider.changeOperation(DND.DROP_COPY); return true;
							} else return false;
						} 
					} if (provider.getOperation() != DND.DROP_COPY) return true; else return false;
				} else if (target instanceof CatalogLevelOptionGroup
						&& sel instanceof CatalogLevelOptionGroup
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// Exact class comparison, so two catalog-level groups of different concrete
					// classes cannot be reordered among each other.
					if (target.getClass() ==  sel.getClass()) return true; else return false;
				} else if (target instanceof ImageOptionCategory
						&& sel instanceof ImageLevelOptionGroup && location == LOCATION_ON) {
					return true;
				} else if (target instanceof OrderOptionCategory
						&& sel instanceof OrderLevelOptionGroup && location == LOCATION_ON) {
					return true;
					// options
				} else if (target instanceof Option && sel instanceof Option
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// Options may only be reordered within their own option group; one selected
					// option from another parent rejects the whole drop.
					Object targetParent = getParentFromCatalog(target);
					for (Object s : provider.getSelectionList()) {
						Object sourceParent = getParentFromTree(s);
						if (sourceParent != targetParent) return false;
					} return true; 
					// nodes
				} else if (target instanceof Node && sel instanceof Node
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// Same rule as for option groups, except that when all sources share the
					// target's parent the drop is accepted whatever the operation.
					Object targetParent = getParentFromCatalog(target);
					List<Object> selectionList = provider.getSelectionList();
					for (Object s : selectionList) {
						Object sourceParent = getParentFromTree(s);
						if (sourceParent != targetParent) {
							if (validateNew(targetParent)) {
								provider.changeOperation(DND.DROP_COPY); return true;
							} else return false;
						} 
					} return true;
				} else if (target instanceof PrintProduct && sel instanceof Node
						&& location == LOCATION_ON) {
					// Nodes dropped on a print product need an unsaved product and are forced to a
					// copy.
					if (validateNew(target)) {
						provider.changeOperation(DND.DROP_COPY); return true;
					} else return false;
				} else if (target instanceof BackgroundSet && sel instanceof BackgroundSet
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					return true;
				} else if (target instanceof BackgroundSetCategory
						&& sel instanceof BackgroundSet
						&& location == LOCATION_ON) {
					return true;
				}
			
		}
		// Any other combination of target, selection and location, including a null target, is
		// rejected.
		return false;
	}
	
	/**
	 * Performs a drop event.
	 * @return true, if successful
	 */
	public boolean performDrop() {
		// Becomes true whenever a selection exists, even if no branch below matched.
		boolean doneSomething = false;
		// Defaults to the target; each branch resets it to the owner whose list changed so that
		// subtree is redrawn.
		Object refreshItem = provider.getTarget();
		Object target = provider.getTarget();
		List<Object> selectionList;
		int location = provider.getLocation();
		provider.getOperation();
		selectionList = provider.getSelectionList();
		Object sel = provider.getFirstSelectionItem();
		// A null list or an empty selection makes the drop do nothing and return false.
		if (selectionList != null && sel != null) {
			boolean refresh = false;
			
			// productgroups after product groups
			if (sel instanceof ProductGroup) {
				List<ProductGroup> parentsPGs = null;
				// An index of -1 means append; it stays -1 for drops on a group or on the catalog.
				int index = -1;
				IHandleItem parentItem = null;
				if (target instanceof ProductGroup) {
					ProductGroup targetPG = (ProductGroup) target;
					// A target group with no parent handle leaves parentsPGs null, so the insert
					// loop below is skipped.
					if (targetPG.getParentHandle() != null)
					 {
						if (location == LOCATION_AFTER
								|| location == LOCATION_BEFORE)
								{
							Object targetPGParent = getParentFromCatalog(target);
							if (targetPGParent instanceof ProductGroup) {
								// Before and after place the groups beside the target in its
								// parent's list, which is a group or the catalog.
								index = ((ProductGroup) targetPGParent).getProductGroups().indexOf(targetPG);
								parentsPGs = ((ProductGroup) targetPGParent).getProductGroups();
								refreshItem = targetPGParent;
								parentItem = (IHandleItem) targetPGParent;
							} else if (targetPGParent instanceof Catalog) {
								index = ((Catalog) targetPGParent).getProductGroups().indexOf(targetPG);
								parentsPGs = ((Catalog) targetPGParent).getProductGroups();
								refreshItem = targetPGParent;
								parentItem = (IHandleItem) targetPGParent;
							}
						} else if (location == LOCATION_ON) {
							// On a group, the groups are appended to that group's own children.
							parentsPGs = targetPG.getProductGroups();
							refreshItem = targetPG;
							parentItem = (IHandleItem) targetPG;
						}
						
					}
				} else if (target instanceof Catalog)
				 {
					if (location == LOCATION_ON) {
						Catalog targetCat = (Catalog) target;
						parentsPGs = targetCat.getProductGroups();
						refreshItem = target;
						// The owner is the dropper's catalog field, whose handle becomes each
						// group's parent handle.
						parentItem = catalog;
					}
				}
				
				// After the target means one past its position; for example, a target at 1 gives
				// 2.
				if (location == LOCATION_AFTER) {
					index++;
				}
				
					// Selected items are handled in selection order; items that are not product
					// groups are skipped.
					if (parentsPGs != null && parentItem != null) for (Object o : selectionList) {
						if (o instanceof ProductGroup) {
							ProductGroup pg = (ProductGroup) o;									
								if (provider.getOperation() == DND.DROP_MOVE) {
									// The index is corrected before removal because taking the
									// group out of the same list ahead of the insert point shifts
									// it down by one. For example, with [A,B,C], dropping A before
									// C gives index 2, lowered to 1; after removal [B,C] becomes
									// [B,A,C].
									index = indexAfterRemoval(parentsPGs, pg, index);
									if (pg.getParentHandle() != null) {
										// The tree-path parent is either a group, whose child list
										// loses the item, or anything else, in which case the item
										// is taken from the catalog's top-level list.
										Object item = getParentFromTree(pg);
										if (item instanceof ProductGroup) {
											((ProductGroup) item).getProductGroups().remove(pg);
											container.refresh(item);
										} else {
											catalog.getProductGroups().remove(pg);
											// The refresh target depends on the client type: null
											// for publishers, the catalog node otherwise.
											if (isPublisher) container.refresh(null); else container.refresh(catalog);
										}
									} else {
										catalog.getProductGroups().remove(pg);
										if (isPublisher) container.refresh(null); else container.refresh(catalog);
									}	
								} else if (provider.getOperation() == DND.DROP_COPY) {
									// A copy inserts a clone and leaves the original where it was.
									pg = CatalogCloneUtil.productGroup(pg);
								}
								// For both move and copy, the group's parent handle is set to the
								// new owner's handle.
								pg.setParentHandle(parentItem.getItemHandle());
								if (index != -1) {
									// An index at or past the end of the list appends the item.
									// For example, with [A,B,C] and A dropped after C, the index
									// 2+1=3 is lowered to 2 as A is removed, leaving size 2, so A
									// is appended to give [B,C,A].
									if (index >= parentsPGs.size()) parentsPGs.add(pg); else 
										parentsPGs.add(index, pg);
								} else parentsPGs.add(pg);
								// Advancing keeps the selection order: dropping [X,Y] at index 2
								// puts X at 2 and Y at 3.
								if (index != -1) index++;					
						}
					} refresh = true;
				}

				// products to productgroup
				if (target instanceof ProductGroup
						&& sel instanceof Product
						&& location == LOCATION_ON) {
					// Each product is appended to the target group; its old group comes from the
					// tree path.
					for (Object s : selectionList) {
						Product p = (Product) s;
						ProductGroup pParent = (ProductGroup) getParentFromTree(p);									
						// Any operation other than a copy is treated as a move, so the product
						// leaves its old group first.
						if (provider.getOperation() != DND.DROP_COPY) {
							pParent.getProducts().remove(p);
							container.refresh(pParent);
						} else {
							p = CatalogCloneUtil.product(p);
						}
						((ProductGroup) target).getProducts().add(p);
							refreshItem = target;
						}
						refresh = true;
					}
				// swap products within productgroup
				else if (target instanceof Product
						&& sel instanceof Product
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// Reorders products beside the target; the target's group comes from the
					// catalog search.
					int index = -1;
					ProductGroup targetParent = (ProductGroup) getParentFromCatalog(target);
					index = targetParent.getProducts().indexOf(target);
					if (location == LOCATION_AFTER) {
						index++;
					}
					
					for (Object s : selectionList) {
						Product product = (Product) s;
						ProductGroup currentPG = (ProductGroup) getParentFromTree(s);
						// The source group may differ from the target's group; indexAfterRemoval
						// looks only in the target's list, so a product from another group (old
						// index -1) leaves the index unchanged.
						if (provider.getOperation() == DND.DROP_MOVE) {
							index = indexAfterRemoval(targetParent.getProducts(), s, index);
							currentPG.getProducts().remove(s);
							container.refresh(currentPG);
						} else if (provider.getOperation() == DND.DROP_COPY) {
							product  = CatalogCloneUtil.product(product);
						}
						if (index != -1) {
							if (index >= targetParent.getProducts().size())
							 {
								targetParent.getProducts().add(product);
							} else {
								targetParent.getProducts().add(index, product);
							}
						} else {
							targetParent.getProducts().add(product);
						}
						// Advancing keeps the selection order for the following products.
						index++;
					}
					// signals for refresh
					refreshItem = targetParent;
					refresh = true;
					// drop in product option group
				} else if (target instanceof Product
						&& sel instanceof ProductOptionGroup
						&& location == LOCATION_ON) {
					// Every dropped option group is cloned whatever the operation, since
					// validateDrop forces this drop to a copy; the clone is linked back to its new
					// product.
					for(Object s: selectionList) {
						ProductOptionGroup group = (ProductOptionGroup)s;
						ProductOptionGroup newGroup = CatalogCloneUtil.optionGroup(group);
						((Product) target).getOptionGroups().add(newGroup);	
						newGroup.setParentItem((Product) target);
						refreshItem = target;
					} refresh = true;
				// swap product option groups
				} else if (target instanceof ProductOptionGroup
						&& sel instanceof ProductOptionGroup
						&& (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
					// Reorders option groups within the target's product. A copy inserts a clone
					// at the index; a move only touches groups whose tree parent is this same
					// product, and others are skipped.
					Product parent = (Product) getParentFromCatalog(target);
					int index = parent.getOptionGroups().indexOf(target);
					if (location == LOCATION_AFTER) index++;
					for (Object s : selectionList) {
						if (provider.getOperation() == DND.DROP_COPY) {
							ProductOptionGroup group = CatalogCloneUtil.optionGroup((ProductOptionGroup)s);
							if (index != -1) {
								if (index >= parent.getOptionGroups().size()) {
									parent.getOptionGroups().add(group);
								} else parent.getOptionGroups().add(index, group);
							} else parent.getOptionGroups().add(group);
						} else {
							Product currentParent = (Product) getParentFromTree(s);
							if (currentParent == parent) {
								index = indexAfterRemoval(parent.getOptionGroups(), s, index);
								currentParent.getOptionGroups().remove(s);
								if (index != -1) {
									if (index >= currentParent.getOptionGroups().size()) {
										currentParent.getOptionGroups().add((ProductOptionGroup)s);
									} else currentParent.getOptionGroups().add(index, (ProductOptionGroup)s);
								} else currentParent.getOptionGroups().add((ProductOptionGroup)s);
							}
						}
						// The index advances even for skipped groups, so later items keep their
						// intended offsets.
						index++;
					} refreshItem = parent;
					refresh = true;
				// swap catalog level option groups
				} else if (target instanceof CatalogLevelOptionGroup
						&& sel instanceof CatalogLevelOptionGroup
						&& (location == LOCATION_AFTER || location ==  LOCATION_BEFORE)) {
					// The parent is expected to be an order option category, and any other
					// category is handled as an image option category; the same choice picks both
					// the index and the list.
					Category parent = (Category) getParentFromCatalog(target);
					int index = (parent instanceof OrderOptionCategory)
					? ((OrderOptionCategory) parent).getOptionGroups().indexOf(target)
					: ((ImageOptionCategory) parent).getOptionGroups().indexOf(target);
					// A raw list holds either category's option-group list so one code path serves
					// both.
					List parentOGs = (parent instanceof OrderOptionCategory)
					? ((OrderOptionCategory) parent).getOptionGroups()
					: ((ImageOptionCategory) parent).getOptionGroups();
					if (location == LOCATION_AFTER) index++;
					for (Object s : selectionList) {
						// The source category from the tree path owns the list a move removes
						// from, which may differ from parentOGs.
						Category currentCat = (Category) getParentFromTree(s);
						List currentOGs = (currentCat instanceof OrderOptionCategory)
						? ((OrderOptionCategory) currentCat).getOptionGroups()
						: ((ImageOptionCategory) currentCat).getOptionGroups();
						if (provider.getOperation() == DND.DROP_COPY) {
							CatalogLevelOptionGroup group = CatalogCloneUtil.optionGroup((CatalogLevelOptionGroup)s);
							if (index != -1) {
								if (index >= parentOGs.size()) {
									parentOGs.add(group);
								} else parentOGs.add(index, group);
							} else parentOGs.add(group);
						} else {
							// The index is corrected against the target list before removal, as
							// for product groups.
							index = indexAfterRemoval(parentOGs, s, index);
							currentOGs.remove(s);
							container.refresh(currentCat);
							if (index != -1) {
								if (index >= parentOGs.size()) {
									parentOGs.add((CatalogLevelOptionGroup) s);
								} else parentOGs.add(index, (CatalogLevelOptionGroup)s);
							} else parentOGs.add((CatalogLevelOptionGroup) s);
						}
						index++;
					} refreshItem = parent;
					refresh = true;
				// move catalog level option group into category
				} else if (target instanceof Category
						&& sel instanceof CatalogLevelOptionGroup
						&& location == LOCATION_ON) {
					// image option group on image option
					Category cat = (Category) target;
					// Dropping on a category appends: a copy adds a clone, a move adds the
					// original.
					List catOGs = (cat instanceof OrderOptionCategory) ?
						((OrderOptionCategory) cat).getOptionGroups()
						: ((ImageOptionCategory) cat).getOptionGroups();
					for (Object s : selectionList) {
						if (provider.getOperation() == DND.DROP_COPY) {
							CatalogLevelOptionGroup group = CatalogCloneUtil.optionGroup((CatalogLevelOptionGroup)s);
							catOGs.add(group);
						} else {
							// A move finds the source category through the catalog search; if none
							// is found the group is neither removed nor added.
							Category currentCat = (Category) getParentFromCatalog(s);
							if (currentCat != null) {
								currentCat.getChildren().remove(s);
								container.refresh(currentCat);
								catOGs.add(s);
							}
						}
					} refreshItem = cat;
					refresh = true;
				} else if (target instanceof OptionGroup
						&& sel instanceof Option
						&& location == LOCATION_ON) {
					// Only copies add anything here: each clone takes the group's handle and is
					// appended.
					OptionGroup<?> parent = (OptionGroup<?>) target;
					for (Object s : selectionList) {
						if (provider.getOperation() == DND.DROP_COPY) {
							Option node = CatalogCloneUtil.option((Option)s);
							node.setParentHandle(parent.getItemHandle());
							parent.getOptions().add(node);
						}
					} refreshItem = parent;
					refresh = true;
				} else if (target instanceof Option
						&& sel instanceof Option
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// Reorders options within the target's option group; remove succeeds only for
					// options in that group, so others are left untouched.
					Object parent = getParentFromCatalog(target);
					OptionGroup<?> og = (OptionGroup<?>) parent;
					int index = og.getOptions().indexOf(target);
					if (location == LOCATION_AFTER) index ++;
					for (Object s : selectionList) {
						index = indexAfterRemoval(og.getOptions(), s, index);
						if (og.getOptions().remove(s)) {
							if (index != -1) {
								if (index >= og.getOptions().size()) {
									og.getOptions().add((Option) s);
								} else og.getOptions().add(index, (Option) s);
							} else og.getOptions().add((Option) s);
						}
						// The index advances even when an option was not in the group.
						index++;
					} refreshItem = og;
					refresh = true;
				} else if (target instanceof BackgroundSetCategory
						&& sel instanceof BackgroundSet
						&& location == LOCATION_ON) {
					// A copy adds a clone; a move takes the set out of its category, found by the
					// catalog search. Either way the set gets the new category's handle and
					// category reference.
					BackgroundSetCategory category = (BackgroundSetCategory) target;
					for (Object s : selectionList) {
						// Stays null when a moved set's category cannot be found, so that set is
						// skipped.
						BackgroundSet set = null;
						if (provider.getOperation() == DND.DROP_COPY) {
							set = CatalogCloneUtil.backgroundSet((BackgroundSet) s);
						} else {
							BackgroundSetCategory currentCat = (BackgroundSetCategory) getParentFromCatalog(s);
							if (currentCat != null) {
								currentCat.getBackgroundSets().remove(s);
								container.refresh(currentCat);
								set = (BackgroundSet) s;
							}
						} if (set != null) {
							set.setParentHandle(category.getItemHandle());
							category.getBackgroundSets().add(set);
							set.setCategory(category);
						}
					} refreshItem = category;
					refresh = true;
				} else if (target instanceof BackgroundSet
						&& sel instanceof BackgroundSet
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// Reorders background sets; the source category comes from the tree path and
					// may differ from the target's category.
					Object parent = getParentFromCatalog(target);
					BackgroundSetCategory category = (BackgroundSetCategory) parent;
					int index = category.getBackgroundSets().indexOf(target);
					if (location == LOCATION_AFTER) index ++;
					for (Object s : selectionList) {
						BackgroundSet backgroundSet = (BackgroundSet)s; 
						BackgroundSetCategory currentCat = (BackgroundSetCategory) getParentFromTree(backgroundSet);
						index = indexAfterRemoval(category.getBackgroundSets(), s, index);
						if (currentCat.getBackgroundSets().remove(s)) {
							if (index != -1) {
								if (index >= category.getBackgroundSets().size()) {
									category.getBackgroundSets().add((BackgroundSet) s);
								} else category.getBackgroundSets().add(index, (BackgroundSet) s);
							} else category.getBackgroundSets().add((BackgroundSet) s);
							// The category reference is updated only for sets that were actually
							// removed from their source.
							backgroundSet.setCategory(category);
						} index++; 
					} refreshItem = catalog;
					// Refreshing the whole catalog covers both the source and target categories,
					// which can differ.
					refresh = true;
				} else if (target instanceof PrintProduct
						&& sel instanceof Node
						&& location == LOCATION_ON) {
					// Nodes dropped on a print product are only added by copying; each clone takes
					// the product's handle and is appended.
					PrintProduct parent = (PrintProduct) target;
					for (Object s : selectionList) {
						if (provider.getOperation() == DND.DROP_COPY) {
							Node node = CatalogCloneUtil.node((Node)s);
							node.setParentHandle(parent.getItemHandle());
							parent.getNodes().add(node);
						}
					} refreshItem = parent;
					refresh = true;
				} else if (target instanceof Node
						&& sel instanceof Node
						&& (location == LOCATION_BEFORE || location == LOCATION_AFTER)) {
					// nodes before and after
					PrintProduct parent = (PrintProduct) getParentFromCatalog(target);
					// The position of the target node inside the print product found by the
					// catalog search.
					int index = parent.getNodes().indexOf(target);
					if (location == LOCATION_AFTER) index++;
					for (Object s : selectionList) {
						// A copy inserts a clone at the index; a move only reorders nodes whose
						// tree parent is this same product.
						if (provider.getOperation() == DND.DROP_COPY) {
							Node node = CatalogCloneUtil.node((Node)s);
							node.setParentHandle(parent.getItemHandle());
							if (index != -1) {
								if (index >= parent.getNodes().size()) {
									parent.getNodes().add(node);
								} else parent.getNodes().add(index, node);
							} else parent.getNodes().add(node);
						} else {
							PrintProduct currentParent = (PrintProduct) getParentFromTree(s); 
							if (currentParent == parent) {
								index = indexAfterRemoval(parent.getNodes(), s, index);
								currentParent.getNodes().remove(s);
								if (index != -1) {
									if (index >= currentParent.getNodes().size()) {
										currentParent.getNodes().add((Node) s);
									} else currentParent.getNodes().add(index, (Node)s);
								} else currentParent.getNodes().add((Node) s);
							}
						} index++;
					} refreshItem = parent;
					refresh = true;
				} 
			// Every branch that changed something ends here: mark the editor dirty, redraw the
			// chosen item (null for publishers when it is the catalog), then run validation.
			if (refresh) {
				container.setDirty();
				if (isPublisher && refreshItem == catalog) container.refresh(null); else
				container.refresh(refreshItem);
				container.validate();
			}
			// Reported as done once a selection exists, whether or not a branch matched.
			doneSomething = true;
		} 
		return doneSomething;
	}
	
	/**
	 * Validates if all items are new.
	 * @param selection the list of items
	 * @return true if no identity item in the list has been saved
	 */
	public boolean validateAllIDsZero(List<Object> selection) {
		// Items that are not integer-identity items are ignored, so an empty list or one without
		// such items yields true.
		for (Object o : selection) {
			if (o instanceof AbstractIntegerIdentityItem) {
				if (!CatalogUIUtils.isIDZero((AbstractIntegerIdentityItem) o)) return false;
			}
		} return true;
	}
	
	/**
	 * Validates if a reference item is new or saved.
	 * @param o the reference item.
	 * @return true if it is new
	 */
	public boolean validateNew(Object o) {
		// Objects without an integer identity never count as new.
		if (o instanceof AbstractIntegerIdentityItem) {
			if (CatalogUIUtils.isIDZero((AbstractIntegerIdentityItem)o))
				return true; else return false;
		} return false;
	}
	
	/**
	 * Determines the parent of an object from the selection tree.
	 * @param o the object
	 * @return the result object
	 */
	public Object getParentFromTree(Object o) {
		// Delegates to getTreePaths, which reads the parent from the current drag selection.
		return getTreePaths(o);
	}
	
	/**
	 * Determines the parent of a tree node.
	 * <p>e.g. A source selected product will be a Product Group
	 * @param o The selected object
	 * @return the Object
	 */	
	protected Object getTreePaths(Object o) {
		// Only the first path is used when the item appears in several places. The segment before
		// the last is the parent: for [Catalog, Group, Product], count 3 gives segment 1, the
		// Group. Top-level items (count below 2), unknown items and non-tree selections give null.
		if (provider.getSelection() instanceof ITreeSelection) {
			ITreeSelection selection = provider.getSelection();
			TreePath[] paths =  selection.getPathsFor(o);
			if (paths.length == 0 || paths[0].getSegmentCount() < 2)
				return null; else
				return paths[0].getSegment(paths[0].getSegmentCount()-2);
		} else return null;
	}
	
	/**
	 * Traverses the entire hierarchy looking for the parent of this object
	 * @param o the reference
	 * @return the object
	 */
	public Object getParentFromCatalog(Object o) {
		// Top-level groups and categories have the catalog as parent. Otherwise groups are
		// searched depth first and then categories by contains; the first match wins, and null
		// means not found.
		if (catalog.getProductGroups().contains(o)
				|| catalog.getCategories().contains(o)) {
			return catalog;
		} else {
			for (ProductGroup g : catalog.getProductGroups()) {
				Object p = getParentFromCatalog(o, g);
				if (p != null) return p;
			}
			for (Category cat : catalog.getCategories()) {
				if (cat.contains(o)) return cat;
			} return null;
		}
	}
	
	/**
	 * Traverses a product group looking for the parent.
	 * @param o the reference object
	 * @param group the product group to look in
	 * @return the result
	 */
	public Object getParentFromCatalog(Object o, ProductGroup group) {
		// A direct child product or group returns this group. Otherwise subgroups are searched
		// first, then, for option groups, options and nodes, this group's products.
		if (group.getProductGroups().contains(o)
				|| group.getProducts().contains(o)) {
			return group;
		} else {
			for (ProductGroup g : group.getProductGroups()) {
				Object p = getParentFromCatalog(o, g);
				if (p != null) return p;
			}if (o instanceof OptionGroup || o instanceof Option || o instanceof Node) {
				// The labelled continue skips to the next product once the option groups of one
				// product have been searched.
				next: for (Product p : group.getProducts()) {
					// Only products whose type is PRODUCT are cast to PrintProduct and checked for
					// nodes; the result is the product itself.
					if (p.getProductType() == ProductType.PRODUCT) {
						PrintProduct pp = (PrintProduct) p;
						if (pp.getNodes().contains(o)) return p;
					} if (p.getOptionGroups().contains(o)) return p;
					else if (o instanceof Option) {
						for (OptionGroup<?> og : p.getOptionGroups()) {
							if (og.getOptions().contains(o)) return og;
						} continue next;
					}
				}
			} return null;
		}
	}
	
	/**
	 * Supplies the details of a drop to the dropper.
	 */
	public interface CatalogDropperProvider {
		/**
		 * Operation codes are the SWT DND constants compared against DROP_COPY and DROP_MOVE.
		 */
		int getOperation();
		List<Object> getSelectionList();
		ITreeSelection getSelection();
		Object getFirstSelectionItem();
		Object getTarget();
		int getLocation();
		/**
		 * Lets validateDrop switch a drop to DND.DROP_COPY, which performDrop then reads through
		 * getOperation.
		 */
		void changeOperation(int op);
	}
	
	/**
	 * The insert position once the item is taken out of the list: one less when the item stood
	 * before it there. A position of -1 (append) stays.
	 */
	private static int indexAfterRemoval(List<?> list, Object item, int index) {
		// With [A,B,C,D], moving A to insert index 3 (before D) gives 2; after removing A, [B,C,D]
		// becomes [B,C,A,D]. An item missing from the list, or at or after the index, leaves the
		// index unchanged.
		int oldIndex = list.indexOf(item);
		return oldIndex != -1 && oldIndex < index ? index - 1 : index;
	}
	
	/**
	 * Checks whether an object is the given group or lies in its subtree of groups.
	 */
	private boolean containsGroup(ProductGroup group, Object o) {
		// Identity comparison, then a depth-first search through the nested child groups.
		if (group == o) return true;
		for (ProductGroup g : group.getProductGroups()) {
			if (containsGroup(g, o)) return true;
		}
		return false;
	}
	
	/**
	 * Sets the current catalog.
	 * @param c the new catalog
	 */
	public void setCatalog(Catalog c) {
		// Later parent searches and top-level group removals use the new catalog.
		catalog = c;
	}
	
	/**
	 * Determines if all the items in a list are of the same type
	 * @param items the items to check
	 * @return true if all items share the type of the first item
	 */
	public static boolean allSameType( List<Object> items) {
	    // A null or empty list counts as not all the same type.
	    if (items == null || items.isEmpty()) {
	        return false;
	    }

	    Iterator<Object> i = items.iterator();
	    // Starting from Product means a leading Product lets any Product subtype follow. Otherwise
	    // the first item's exact class is used, and later subclasses still pass. For example,
	    // [PrintProduct, Product] gives true, while [Option, Product] gives false.
	    Class<?> type = Product.class;
	    Object o = null;
	    if (i.hasNext()) {
	        o = i.next();
	        if (!type.isInstance(o)) {
	            type = o.getClass();
	        }
	    }
	    while (i.hasNext()) {
	        o = i.next();
	        if (!type.isInstance(o)) {
	            return false;
	        }
	    }
	    return true;
	}
}
