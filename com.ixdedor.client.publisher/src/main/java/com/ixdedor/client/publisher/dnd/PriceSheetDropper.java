/*
 * Decides whether a drag over the price sheet tree may be dropped, and then carries out the drop
 * by editing the sheet's lists. A provider supplies the drag state: the operation, the selection,
 * the target node and whether the drop falls before, after or on that node. validateDrop and
 * performDrop test largely the same target, selection and location cases, so a new case usually
 * needs adding to both. performDrop moves or clones each selected object and inserts it relative
 * to the target. It then refreshes the view, marks it dirty and validates it. The static helpers
 * find an option group's holder and test whether a selection shares one type.
 */
package com.ixdedor.client.publisher.dnd;

import com.ixdedor.client.publisher.editors.PriceSheetEditorView;
import com.ixdedor.client.publisher.ui.PriceSheetItemContentProvider.DummyNodeType;
import com.ixdedor.client.publisher.ui.PriceSheetItemContentProvider.PriceSheetDummyNode;
import com.ixdedor.client.publisher.utils.PriceSheetCloneUtil;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.dnd.DND;

/**
 * Handles the logic for drop validation and drop performance within the price sheet tree/table model.
 */
public class PriceSheetDropper {

	/**
	 * Drop positions relative to the target node, compared against the value returned by the
	 * provider's getLocation.
	 */
	public static final int LOCATION_BEFORE = 1;
	public static final int LOCATION_AFTER = 2;
	public static final int LOCATION_ON = 3;

	/**
	 * Source of the current drag state; validateDrop and performDrop read it afresh on each call.
	 */
	PriceSheetDropperProvider provider;
	/**
	 * Sheet whose category, background set and option category lists the drops edit; setPriceSheet
	 * replaces it.
	 */
	PriceSheet ps;
	/**
	 * Editor view refreshed after each change and marked dirty once a drop succeeds.
	 */
	private PriceSheetEditorView view;
	
	public PriceSheetDropper(PriceSheetEditorView view, PriceSheetDropperProvider provider, PriceSheet ps) {
		this.provider = provider;
		this.ps = ps;
		this.view = view;
	}
	
	public void setPriceSheet(PriceSheet ps) {
		this.ps = ps;
	}

	/**
	 * Returns true when the target, the location and the first selected object match one of the
	 * accepted cases. Only the first selected object's type is tested, apart from the scans for
	 * packages. Any combination that matches no case falls through to false.
	 */
	public boolean validateDrop() {
		int location = provider.getLocation();
		Object target = provider.getTarget();
		Object selectionItem = provider.getFirstSelectionItem();

		// Dropping items onto an item container is accepted, except that a package target takes no
		// package in the selection, so a package is not dropped into a package.
		if (target instanceof IPriceSheetItemContainer && selectionItem instanceof PriceSheetItem<?> && location == LOCATION_ON) {
			if (target instanceof PriceSheetPackage) {
				// If any of the drag source items are other PriceSheetPackage instances, reject the drop!
				for (Object o: this.provider.getSelectionList()) {
					if (o instanceof PriceSheetPackage) {
						return false;
					}
				}
			}
			return true;
		}
		// Dropping before or after an item means inserting into that item's parent, so the same
		// no-package rule applies when that parent is a package.
		if (target instanceof PriceSheetItem<?> && selectionItem instanceof PriceSheetItem<?> && (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			IPriceSheetItemContainer container = ((PriceSheetItem<?>) target).getParent();
			if (container instanceof PriceSheetPackage) {
				// If any of the drag source items are PriceSheetPackage instances, reject the drop!
				for (Object o: this.provider.getSelectionList()) {
					if (o instanceof PriceSheetPackage) {
						return false;
					}
				}
			}
			return true;
		}
		// Dropping a category onto a category is accepted here only as a copy.
		if (target instanceof PriceSheetCategory && selectionItem instanceof PriceSheetCategory && location == LOCATION_ON && this.provider.getOperation() == DND.DROP_COPY) {
			// Allow copy of price sheet categories.
			return true;
		}
		if (target instanceof PriceSheetCategory && selectionItem instanceof PriceSheetCategory && (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			// allow reorder of categories.
			return true;
		}
		// Validation has a side effect here: the drag operation is forced to copy, so background
		// sets dropped on the backgrounds node are added as clones.
		if (target instanceof PriceSheetDummyNode && ((PriceSheetDummyNode)target).nodeType == DummyNodeType.BACKGROUNDS 
				&& selectionItem instanceof PriceSheetBackgroundSet
				&& location == LOCATION_ON) {
			// allow copy background sets to backgrounds node.
			this.provider.changeOperation(DND.DROP_COPY);
			return true;
		}
		if (target instanceof PriceSheetBackgroundSet && selectionItem instanceof PriceSheetBackgroundSet 
				&& (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			return true;
		}
		if (target instanceof PriceSheetOptionCategory && selectionItem instanceof PriceSheetOptionCategory 
				&& (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			return true;
		}
		if (target instanceof PriceSheetOptionCategory && selectionItem instanceof AbstractPriceSheetOptionGroup 
				&& location == LOCATION_ON) {

			// The group type must match the category type: IMAGE groups go only into IMAGE
			// categories and ORDER groups only into ORDER categories. Any other pairing is
			// refused.
			if ((((PriceSheetOptionCategory) target).getType() == CategoryType.IMAGE && ((AbstractPriceSheetOptionGroup) selectionItem).getOptionGroupType() == OptionGroupType.IMAGE) ||
					(((PriceSheetOptionCategory) target).getType() == CategoryType.ORDER && ((AbstractPriceSheetOptionGroup) selectionItem).getOptionGroupType() == OptionGroupType.ORDER)) {
				return true;
			} 
			else {
				return false;
			}

		}
		// Accepted only for a move; the condition below also requires the target group's type to
		// be IMAGE or ORDER.
		if (target instanceof AbstractPriceSheetOptionGroup && selectionItem instanceof AbstractPriceSheetOptionGroup
				&& (location == LOCATION_AFTER || location == LOCATION_BEFORE) && this.provider.getOperation() == DND.DROP_MOVE) {
			// allow reorder of OptionGroups, but only within the same category type
			if (!(((AbstractPriceSheetOptionGroup) target).getOptionGroupType() == OptionGroupType.IMAGE ||
					((AbstractPriceSheetOptionGroup) target).getOptionGroupType() == OptionGroupType.ORDER) ||
					((AbstractPriceSheetOptionGroup) target).getOptionGroupType() != ((AbstractPriceSheetOptionGroup) selectionItem).getOptionGroupType()) {
				return false;
			}
			return true;
		}
		// Option categories may be dropped on any dummy node, since no node type is checked.
		if (target instanceof PriceSheetDummyNode
				&& selectionItem instanceof PriceSheetOptionCategory 
				&& location == LOCATION_ON) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the drop case matched by the same target, selection and location tests as
	 * validateDrop. Selected objects are mostly moved when the operation is a move and cloned
	 * otherwise. The view is refreshed only if some case ran; when none matches, it returns false
	 * and changes nothing.
	 */
	public boolean performDrop() {
		int location = provider.getLocation();
		int currentOperation = this.provider.getOperation();
		Object target = provider.getTarget();
		boolean result = false;
		// The node the view is refreshed at after the drop; the sheet itself is replaced by null
		// at the end.
		Object refreshItem = null;		

		Object selectionItem = provider.getFirstSelectionItem();
		if (target instanceof IPriceSheetItemContainer && selectionItem instanceof PriceSheetItem<?> && location == LOCATION_ON) {

			IPriceSheetItemContainer container = (IPriceSheetItemContainer) target;
			for (Object o: this.provider.getSelectionList()) {
				PriceSheetItem<Product> item = (PriceSheetItem<Product>) o;
				// An item is taken out of its old parent only for a move, and only if it has a
				// parent; a parentless item is cloned even on a move. The old parent is refreshed
				// here because the final refresh covers only the target container.
				if (item.getParent() != null && currentOperation == DND.DROP_MOVE) {
					item.getParent().getItems().remove(item);
					this.view.refresh(item.getParent());
				}
				else {
					// copy...
					item = (PriceSheetItem<Product>) PriceSheetCloneUtil.item(item);
				}

				// Each item, moved or cloned, is re-parented and appended to the end of the
				// container.
				item.setParent(container);
				container.getItems().add(item);
				refreshItem = container;
			}

			result = true;
		}
		else if (target instanceof PriceSheetItem<?> && selectionItem instanceof PriceSheetItem<?>  && (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			// Dropping before or after an item inserts into the target's parent; a target with no
			// parent leaves result false, so nothing is refreshed.
			IPriceSheetItemContainer container = ((PriceSheetItem<?>) target).getParent();

			if (container != null) {

				// The insert position starts at the target's index and is carried across the loop,
				// so several selected items land in selection order.
				int index = container.getItems().indexOf(target);
				for (Object o: this.provider.getSelectionList()) {
					PriceSheetItem<Product> item = (PriceSheetItem<Product>) o;
					if (item.getParent() != null && currentOperation == DND.DROP_MOVE) {
						
						// The position is adjusted before removal. Moving B after C in [A,B,C,D]
						// starts at index 2, becomes 1 once B is gone, becomes 2 after the AFTER
						// step, and gives [A,C,B,D].
						index = indexAfterRemoval(container.getItems(), item, index);
						item.getParent().getItems().remove(item);
						this.view.refresh(item.getParent());
					}
					else {
						// copy...
						item = (PriceSheetItem<Product>) PriceSheetCloneUtil.item(item);
					}

					item.setParent(container);
					index = location == LOCATION_AFTER?index + 1:index;
					// A position of -1 appends the item, as does a position at or past the end of
					// the list.
					if (index != -1) {
						if (index >= container.getItems().size()) {
							container.getItems().add(item);
						}
						else {
							container.getItems().add(index,item);
						}
					}
					else {
						container.getItems().add(item);
					}
					// Steps past the item just inserted: AFTER adds its step at the top of the
					// next pass and BEFORE adds it here, so each selected item follows the
					// previous one.
					index = location == LOCATION_AFTER?index:index + 1;
				}

				result = true;
				refreshItem = container;
			}
		}
		else if (target instanceof PriceSheetCategory && selectionItem instanceof PriceSheetCategory && location == LOCATION_ON && currentOperation == DND.DROP_COPY) {
			// copy category to PriceSheet as new category entity.
		

			for (Object o : this.provider.getSelectionList()) {
				PriceSheetCategory cat = (PriceSheetCategory) o;
				cat = PriceSheetCloneUtil.category(cat);
				// Copies are appended to the sheet's category list; the target category only
				// decides that the drop is accepted, not where the copy goes.
				this.ps.getCategories().add(cat);
			}
			refreshItem = ps;
			result = true;
		}
		else if (target instanceof PriceSheetCategory && selectionItem instanceof PriceSheetCategory && (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			// reorder category in list.

			int index = this.ps.getCategories().indexOf(target);

			for (Object o : this.provider.getSelectionList()) {
				PriceSheetCategory cat = (PriceSheetCategory)o;
				// A copy leaves the original in place and inserts the clone; a move removes the
				// original first, with the index corrected beforehand.
				if (currentOperation == DND.DROP_COPY) {
					cat = PriceSheetCloneUtil.category(cat);
				}
				else {
					index = indexAfterRemoval(this.ps.getCategories(), cat, index);
					this.ps.getCategories().remove(cat);
				}

				index = location == LOCATION_AFTER?index + 1:index;
				if (index != -1) {
					if (index >= this.ps.getCategories().size()) {
						this.ps.getCategories().add(cat);
					}
					else {
						this.ps.getCategories().add(index, cat);
					}
					// The position advances only when it is valid; while it stays -1, each further
					// category is appended.
					index = location == LOCATION_AFTER?index:index + 1;
				}
				else {
					this.ps.getCategories().add(cat);
				}
			}
			refreshItem = ps;
			result = true;
		}
		
		else if (target instanceof PriceSheetDummyNode && selectionItem instanceof PriceSheetBackgroundSet && location == LOCATION_ON) {
			
			// copy background sets to background node.
			for (Object o: this.provider.getSelectionList()) {
				PriceSheetBackgroundSet bkg = (PriceSheetBackgroundSet)o;
				// Each background set is cloned whatever the operation; validateDrop already
				// forced a copy for this case.
				PriceSheetBackgroundSet backgroundSet = PriceSheetCloneUtil.backgroundSet(bkg);
				this.ps.getBackgroundSets().add(backgroundSet);
			}
			refreshItem = ps;

			result = true;
		}
		else if (target instanceof PriceSheetBackgroundSet && selectionItem instanceof PriceSheetBackgroundSet 
				&& (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
			// reorder background set.
			int index = this.ps.getBackgroundSets().indexOf(target);
			// Uses the same positional insert as the category reorder: copies are cloned and
			// inserted, and moves are taken out first with the index adjusted.
			for (Object o : this.provider.getSelectionList()) {
				PriceSheetBackgroundSet bgSet = (PriceSheetBackgroundSet)o;

				if (currentOperation == DND.DROP_COPY) {
					// clone
					bgSet = PriceSheetCloneUtil.backgroundSet(bgSet);
				}
				else {
					index = indexAfterRemoval(this.ps.getBackgroundSets(), bgSet, index);
					this.ps.getBackgroundSets().remove(bgSet);
				}

				index = location == LOCATION_AFTER?index + 1:index;
				if (index != -1) {
					if (index >= this.ps.getBackgroundSets().size()) {
						this.ps.getBackgroundSets().add(bgSet);
					}
					else {
						this.ps.getBackgroundSets().add(index, bgSet);
					}
					index = location == LOCATION_AFTER?index:index + 1;
				}
				else {
					this.ps.getBackgroundSets().add(bgSet);
				}
			}
			refreshItem = ps;

			result = true;
		}
		else if (target instanceof PriceSheetOptionCategory && selectionItem instanceof AbstractPriceSheetOptionGroup && location == LOCATION_ON) {
			// drop option on category, adding option group to category if moving, cloning if copying.

			PriceSheetOptionCategory category = (PriceSheetOptionCategory) target;

			for (Object o: this.provider.getSelectionList()) {
				if (o instanceof AbstractPriceSheetOptionGroup) {

					if (this.provider.getOperation() == DND.DROP_MOVE) {
						AbstractPriceSheetOptionGroup og = (AbstractPriceSheetOptionGroup)o;
						// The group's current holder is looked up by identity across the sheet's
						// option categories and packages.
						AbstractIntegerIdentityItem currentContainer = PriceSheetDropper.getOptionGroupParent(ps, og);
						if (currentContainer instanceof PriceSheetOptionCategory) {
							PriceSheetOptionCategory currentCat = (PriceSheetOptionCategory) currentContainer;
							// A move between categories of different types leaves the group where
							// it was, while the drop still reports success.
							if (currentCat.getType() == category.getType()) {
								
								// remove option from old category and add to new category.
								currentCat.getOptionGroups().remove(og);
								this.view.refresh(currentCat);
								category.getOptionGroups().add(og);
							}
						}

						else if (currentContainer instanceof PriceSheetPackage && category.getType() == CategoryType.IMAGE) {
							// moving from package to category.
							PriceSheetPackage pkg = (PriceSheetPackage)currentContainer;
							// Package options move only into an IMAGE category; other moves out of
							// a package leave the group in place.
							pkg.getOptions().remove(og);
							category.getOptionGroups().add(og);
						}

					}
					else {
						// clone while we're at it...
						AbstractPriceSheetOptionGroup newOG = PriceSheetCloneUtil.optionGroup((AbstractPriceSheetOptionGroup) o);

						// A null clone is skipped rather than added.
						if (newOG != null) {
							category.getOptionGroups().add(newOG);
						}
					}

				}
			}
			// Source categories were refreshed inside the loop; package sources are not refreshed
			// separately.
			refreshItem = category;
			result = true;
		}
		else if (target instanceof AbstractPriceSheetOptionGroup && selectionItem instanceof AbstractPriceSheetOptionGroup 
				&& (location == LOCATION_AFTER || location == LOCATION_BEFORE) && (this.provider.getOperation() == DND.DROP_MOVE)) {

			List<AbstractPriceSheetOptionGroup> targetList = null;
			CategoryType targetCatType = null;
			AbstractPriceSheetOptionGroup targetOG = (AbstractPriceSheetOptionGroup) target;
			// A package's option list counts as an IMAGE list, so groups can be reordered between
			// packages and IMAGE categories.
			AbstractIntegerIdentityItem targetItem = PriceSheetDropper.getOptionGroupParent(ps, targetOG);
			if (targetItem instanceof PriceSheetOptionCategory) {
				PriceSheetOptionCategory targetCategory = (PriceSheetOptionCategory) targetItem;
				targetList = targetCategory.getOptionGroups();
				targetCatType = targetCategory.getType();
			}
			else if (targetItem instanceof PriceSheetPackage){
				targetList = ((PriceSheetPackage)targetItem).getOptions();
				targetCatType = CategoryType.IMAGE;
			}

			// If the target group has no holder, nothing is inserted, yet the drop still reports
			// success.
			if (targetList != null) {
				int index = targetList.indexOf(targetOG);
				for (Object o : this.provider.getSelectionList()) {
					AbstractIntegerIdentityItem container = PriceSheetDropper.getOptionGroupParent(ps, (AbstractPriceSheetOptionGroup)o);
					List<AbstractPriceSheetOptionGroup> containerList = null;
					CategoryType containerType = null;
					if (container instanceof PriceSheetOptionCategory) {
						PriceSheetOptionCategory targetCategory = (PriceSheetOptionCategory) container;
						containerList = targetCategory.getOptionGroups();
						containerType = targetCategory.getType();
					}
					else if (container instanceof PriceSheetPackage){
						containerList = ((PriceSheetPackage)container).getOptions();
						containerType = CategoryType.IMAGE;
					}

					if (containerList != null) {
						// Groups from a list of another type are left in place.
						if (containerType == targetCatType) {

							// same category type, can add.
							if (containerList == targetList) {
								index = indexAfterRemoval(targetList, o, index);
							}
							containerList.remove(o);
							// The source holder is refreshed now, since the final refresh covers
							// only the target group's holder.
							this.view.refresh(container);
							index = location == LOCATION_AFTER?index + 1:index;
							if (index != -1) {
								if (index >= targetList.size()) {
									targetList.add((AbstractPriceSheetOptionGroup)o);
								}
								else {
									targetList.add(index, (AbstractPriceSheetOptionGroup)o);
								}
								index = location == LOCATION_AFTER?index:index + 1;
							}
							else {
								targetList.add((AbstractPriceSheetOptionGroup)o);
							}
						}
					}

				}
			}
			refreshItem = targetItem;
			result = true;
		}
		else if (target instanceof PriceSheetOptionCategory && selectionItem instanceof PriceSheetOptionCategory 
				&& (location == LOCATION_AFTER || location == LOCATION_BEFORE) && (this.provider.getOperation() == DND.DROP_MOVE)) {

			// Each selected object is treated as an option category; this branch runs only for a
			// move.
			PriceSheetOptionCategory category = (PriceSheetOptionCategory) target;
			// reorder categories
			int index = this.ps.getOptionCategories().indexOf(category);
			for (Object o: this.provider.getSelectionList()) {
				// Uses the same index correction as the other reorders, since the source and
				// target share the sheet's option category list.
				index = indexAfterRemoval(this.ps.getOptionCategories(), o, index);
				this.ps.getOptionCategories().remove(o);
				index = location == LOCATION_AFTER?index + 1:index;
				if (index != -1) {
					if (index >= this.ps.getOptionCategories().size()) {
						this.ps.getOptionCategories().add((PriceSheetOptionCategory)o);
					}
					else {
						this.ps.getOptionCategories().add(index, (PriceSheetOptionCategory)o);
					}
					index = location == LOCATION_AFTER?index:index + 1;
				}
				else {
					this.ps.getOptionCategories().add((PriceSheetOptionCategory)o);
				}
			}

			refreshItem = ps;
			result = true;
		}
		else if (target instanceof PriceSheetDummyNode && selectionItem instanceof PriceSheetOptionCategory 
				&& location == LOCATION_ON) {
			// move option categories to the end of the list, or append copies of them.
			for (Object o: this.provider.getSelectionList()) {
				if (o instanceof PriceSheetOptionCategory) {
					if (this.provider.getOperation() == DND.DROP_MOVE) {
						// Removing and then adding puts a moved category at the end, even if it
						// was already in the list.
						this.ps.getOptionCategories().remove(o);
						this.ps.getOptionCategories().add((PriceSheetOptionCategory) o);
					}
					else {
						// Copies are appended; a null clone is skipped.
						PriceSheetOptionCategory cat = PriceSheetCloneUtil.optionCategory((PriceSheetOptionCategory) o);
						if (cat != null) {
							this.ps.getOptionCategories().add(cat);
						}
					}
				}
			}
			refreshItem = ps;
			result = true;
		}

		// A successful drop finishes by refreshing, marking the editor dirty and validating, in
		// that order.
		if (result) {
			// A sheet-level change is passed to the view as null rather than as the sheet object.
			if (refreshItem == this.ps) {
				refreshItem = null;
			}
			this.view.refresh(refreshItem);
			this.view.setDirty();
			this.view.validate();
		}

		return result;
	}

	
	/**
	 * Checks whether all passed items are of the same type. If the first item is a Product,
	 * all others must be Products; otherwise they must be instances of the first item's class.
	 * @param items - the items to check.
	 * @return false if the list is null or empty, or if any item does not match the type.
	 */
	public static boolean allSameType(List<Object> items) {
		if (items == null || items.isEmpty()) {
			return false;
		} 
		Iterator<Object> i = items.iterator();
		Object o = null;
		// Starting from Product lets any mix of Product subtypes pass. A non-Product first item
		// sets the type to its exact class, and each later item must be an instance of that class.
		Class<?> type = Product.class;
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

	/**
	 * Find the PriceSheetItem or the PriceSheetOptionCategory that holds the passed <code>AbstractPriceSheetOptionGroup</code>
	 * in its list of options.
	 * @return the holding category or package item, or null if none is found.
	 */
	public static AbstractIntegerIdentityItem getOptionGroupParent(PriceSheet ps, AbstractPriceSheetOptionGroup og) {
		// A match is decided by identity, not equals; categories are searched before packages, and
		// the first holder found is returned.
		for (PriceSheetOptionCategory cat: ps.getOptionCategories()) {
			for (AbstractPriceSheetOptionGroup aog: cat.getOptionGroups()) {
				if (aog == og) {
					return cat;
				}
			}
		}

		for (PriceSheetItem<Product> item: ps.getAllPriceSheetItems()) {
			// Only items whose product type is PACKAGE are treated as packages and searched for
			// options.
			if (item.getProductType() == ProductType.PACKAGE) {
				for (AbstractPriceSheetOptionGroup aog: ((PriceSheetPackage) (Object) item).getOptions()) {
					if (aog == og) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Drag state read by the dropper; changeOperation lets validateDrop force a copy.
	 */
	public interface PriceSheetDropperProvider {
		public int getOperation();
		public List<Object> getSelectionList();
		public ITreeSelection getSelection();
		public Object getFirstSelectionItem();
		public Object getTarget();
		public int getLocation();
		public void changeOperation(int newOp);
	}

	/**
	 * The insert position once the item is taken out of the list: one less when the item stood
	 * before it there. A position of -1 (append) stays.
	 */
	private static int indexAfterRemoval(List<?> list, Object item, int index) {
		// For example, in [A,B,C] with insert position 2, removing A gives 1, removing C keeps 2,
		// and an item not in the list keeps 2.
		int pos = list.indexOf(item);
		return pos != -1 && pos < index ? index - 1 : index;
	}
}
