/*
 * Builds deep copies of a price sheet by creating new objects at every level and copying values
 * across: pricesheet clones each category, each category clones its items and behaviors, and items
 * clone their option groups and, for packages, their nested items. Behavior conditions refer to
 * categories by object ID, so pricesheet records each source category's ID against its clone's and
 * rewrites the conditions once every category exists. Catalog handles, prices and names are
 * assigned from the source rather than rebuilt. A display image known only by a web URL is fetched
 * by a background Job, so a returned item may receive its image path later.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.ui.util.BaseCloneUtil;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCartCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCategorySelectionCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorEnableCategoryResponse;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBehavior;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCollection;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetImageDownload;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetNonPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetSelectionOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetTextOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetToggleOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PrintProductImageRequirementType;
import com.ixdedor.publisher.common.core.data.pricesheet.SelectionOptionItem;
import com.ixdedor.publisher.common.core.data.pricesheet.support.BehaviorConditionType;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

@SuppressWarnings("restriction")
public class PriceSheetCloneUtil
		extends BaseCloneUtil {

	public static PriceSheet pricesheet(final PriceSheet ps) {
		// Maps each source category's object ID to the object ID of its clone; filled while
		// categories are cloned and read when conditions are rewritten.
		final HashMap<String, String> oIDs = new HashMap<String, String>();
		final PriceSheet clone = new PriceSheet();
		{
			clone.setName(ps.getName());
			clone.setReference(ps.getReference());
			clone.setJobType(ps.getJobType());

			for (PriceSheetCategory cat : ps.getCategories()) {
				PriceSheetCategory catClone = category(cat);
				oIDs.put(cat.getObjectID(), catClone.getObjectID());
				clone.getCategories().add(catClone);
			}
			// point category conditions at the cloned categories
			for (PriceSheetCategory cat : clone.getCategories()) {
				for (PriceSheetBehavior b : cat.getBehaviors()) {
					for (BehaviorCondition c : b.getConditions()) {
						// This pass runs only after every category is cloned, because a condition
						// may name a category later in the list. The numeric ID is cleared to 0
						// and the OID is swapped through oIDs: a condition requiring source OID a,
						// cloned as b, ends up requiring b, while an OID not in the map becomes
						// null because HashMap.get returns null.
						if (c.getConditionType() == BehaviorConditionType.CATEGORY) {
							((BehaviorCategorySelectionCondition) c).setRequiredCategoryID(0);
							((BehaviorCategorySelectionCondition) c).setRequiredCategoryOID(oIDs
									.get(((BehaviorCategorySelectionCondition) c).getRequiredCategoryOID()));
						}
					}
				}
			}
			// Option categories and background sets need no ID remapping and are copied straight
			// across.
			for (PriceSheetOptionCategory cat : ps.getOptionCategories()) {
				clone.getOptionCategories().add(optionCategory(cat));
			}
			for (PriceSheetBackgroundSet set : ps.getBackgroundSets()) {
				clone.getBackgroundSets().add(backgroundSet(set));
			}
		}
		return clone;
	}

	/**
	 * Copies name, selection type, items and behaviors; each copied item gets the new category as
	 * its parent rather than the source category.
	 */
	public static PriceSheetCategory category(final PriceSheetCategory category) {
		final PriceSheetCategory cat = new PriceSheetCategory();
		{
			cat.setName(category.getName());
			cat.setSelectionType(category.getSelectionType());

			for (PriceSheetItem<Product> item : category.getItems()) {
				final PriceSheetItem<Product> newItem = item(item);
				newItem.setParent(cat);
				cat.getItems().add(newItem);
			}
			for (PriceSheetBehavior behavior : category.getBehaviors()) {
				// Conditions keep the source category IDs here; pricesheet rewrites them
				// afterwards, so calling category on its own leaves them pointing at the source
				// categories.
				cat.getBehaviors().add(behavior(behavior));
			}
		}
		return cat;
	}

	/**
	 * Creates the concrete subtype matching the product type and copies its type-specific fields,
	 * then copies the fields common to all items, the option groups and the display image.
	 * COLLECTION and NON_PRINT_PRODUCT items carry only the common fields.
	 */
	public static PriceSheetItem<Product> item(PriceSheetItem<? extends Product> item) {
		PriceSheetItem<? extends Product> i = null;
		switch (item.getProductType()) {
		case PACKAGE:
			final PriceSheetPackage pkg = new PriceSheetPackage();
			final PriceSheetPackage oldPkg = (PriceSheetPackage) item;
			{
				pkg.setAllowAdditionalImages(oldPkg.allowAdditionalImages());
				pkg.setIncludedImages(oldPkg.getIncludedImages());
				pkg.setPackageType(oldPkg.getPackageType());
				pkg.setIncludedUnits(oldPkg.getIncludedUnits());
				pkg.setMultiImageSurcharge(oldPkg.getMultiImageSurcharge());
				pkg.setMultiImageSurchargeType(oldPkg.getMultiImageSurchargeType());
				pkg.setUnitLabel(oldPkg.getUnitLabel());

				// Package contents are cloned recursively through item, so packages nested in
				// packages are copied to any depth, each child re-parented to the new package.
				for (PriceSheetItem<Product> pkgItem : oldPkg.getItems()) {
					final PriceSheetItem<Product> newItem = item(pkgItem);
					newItem.setParent(pkg);
					pkg.getItems().add(newItem);
				}
				i = pkg;
			}
			break;
		case PRODUCT:
			final PriceSheetPrintProduct printProduct = new PriceSheetPrintProduct();
			i = printProduct;
			{
				List<PrintProductImageRequirementType> props = ((PriceSheetPrintProduct) item)
						.getImageRequirementProperties();
				// Each requirement is copied into a new PrintProductImageRequirementType, so the
				// clone's list holds no source requirement objects.
				for (PrintProductImageRequirementType prop : props) {
					final PrintProductImageRequirementType p = new PrintProductImageRequirementType();
					p.setNodeID(prop.getNodeID());
					p.setType(prop.getType());
					((PriceSheetPrintProduct) i).getImageRequirementProperties().add(p);
				}
			}
			break;
		case COLLECTION:
			i = new PriceSheetCollection();
			break;
		case IMAGE_DOWNLOAD:
			final PriceSheetImageDownload download = new PriceSheetImageDownload();
			i = download;
			{
				download.setMinImages(((PriceSheetImageDownload) item).getMinImages());
				download.setMaxImages(((PriceSheetImageDownload) item).getMaxImages());
				download.setIncludeAll(((PriceSheetImageDownload) item).getIncludeAll());
			}
			break;
		case NON_PRINT_PRODUCT:
			i = new PriceSheetNonPrintProduct();
			break;
		default:
			break;
		}

		{
			i.setName(item.getName());
			i.setDescription(item.getDescription());
			i.setPrice(item.getPrice());
			i.setCatalogItemHandle(item.getCatalogItemHandle());
			i.setRefID(item.getRefID());

			// optionGroup returns null for option types it does not handle, and those groups are
			// left out of the clone.
			for (AbstractPriceSheetOptionGroup og : item.getOptions()) {
				final AbstractPriceSheetOptionGroup newOG = optionGroup(og);
				if (newOG != null) {
					i.getOptions().add(newOG);
				}
			}
		}

		// The anonymous listener below can only capture an effectively final variable, and i is
		// reassigned in the switch, hence this final alias.
		final PriceSheetItem<? extends Product> newItem = i;
		// A local display image is kept only if its file still exists; otherwise a URL starting
		// with http is downloaded, and with neither no display image is set.
		if (item.getDisplayImage() != null && new File(item.getDisplayImage()).exists()) {
			i.setDisplayImage(item.getDisplayImage());
		} else if (item.getDisplayImageURL() != null && item.getDisplayImageURL().startsWith("http")) { //$NON-NLS-1$
			// The temporary file takes its extension from the URL, so the downloaded image keeps
			// the URL's file extension.
			final File file = BaseCloneUtil.createTempFile("iq-ps-product", IQUtils.getFileExtention(item.getDisplayImageURL())); //$NON-NLS-1$
			final Job j = BaseCloneUtil.getDownloadJob(file, item.getDisplayImageURL());
			j.addJobChangeListener(new JobChangeAdapter() {

				// Runs when the download job ends; the path is set only if the result is a
				// FileStatus carrying a file, so any other result leaves the image unset.
				public void done(IJobChangeEvent event) {
					if (event.getResult() instanceof FileStatus) {
						File f = ((FileStatus) event.getResult()).getFile();
						if (f != null) {
							newItem.setDisplayImage(f.getAbsolutePath());
						}
					}
				}
			});
			// Scheduling returns at once, so item can return before the image path is in place.
			j.schedule();
		}

		return (PriceSheetItem<Product>) newItem;
	}

	public static PriceSheetBackgroundSet backgroundSet(final PriceSheetBackgroundSet bgSet) {
		final PriceSheetBackgroundSet set = new PriceSheetBackgroundSet();
		{
			set.setCatalogItemHandle(bgSet.getCatalogItemHandle());
			set.setName(bgSet.getName());
			set.setPrice(bgSet.getPrice());
		}
		return set;
	}

	/**
	 * Always gives the clone a new BehaviorEnableCategoryResponse instead of copying the source
	 * response, and copies only CART and CATEGORY conditions; any other condition type is not
	 * carried over.
	 */
	public static PriceSheetBehavior behavior(final PriceSheetBehavior behavior) {
		final PriceSheetBehavior b = new PriceSheetBehavior();
		{
			final BehaviorEnableCategoryResponse r = new BehaviorEnableCategoryResponse();
			b.setResponse(r);

			for (BehaviorCondition condition : behavior.getConditions()) {
				if (condition.getConditionType() == BehaviorConditionType.CART) {
					final BehaviorCartCondition cart = new BehaviorCartCondition();
					cart.setMinCartAmount(((BehaviorCartCondition) condition).getMinCartAmount());
					b.getConditions().add(cart);
				} else if (condition.getConditionType() == BehaviorConditionType.CATEGORY) {
					final BehaviorCategorySelectionCondition cat = new BehaviorCategorySelectionCondition();
					BehaviorCategorySelectionCondition oldCat = (BehaviorCategorySelectionCondition) condition;
					// IDs are copied unchanged here; pricesheet later points them at the cloned
					// categories.
					cat.setRequiredCategoryID(oldCat.getRequiredCategoryID());
					cat.setRequiredCategoryOID(oldCat.getRequiredCategoryOID());
					b.getConditions().add(cat);
				}
			}
		}
		return b;
	}

	/**
	 * Copies name, type and option groups, skipping any group for which optionGroup returns null.
	 */
	public static PriceSheetOptionCategory optionCategory(final PriceSheetOptionCategory cat) {
		final PriceSheetOptionCategory newCat = new PriceSheetOptionCategory();
		{
			newCat.setName(cat.getName());
			newCat.setType(cat.getType());

			for (AbstractPriceSheetOptionGroup og : cat.getOptionGroups()) {
				final AbstractPriceSheetOptionGroup newOG = optionGroup(og);
				if (newOG != null) {
					newCat.getOptionGroups().add(newOG);
				}
			}
		}
		return newCat;
	}

	/**
	 * Handles SELECTION, TEXT and BOOLEAN groups, each returning a new group from inside its case;
	 * any other option type leaves the switch and yields null, which callers skip.
	 */
	public static AbstractPriceSheetOptionGroup optionGroup(final AbstractPriceSheetOptionGroup og) {
		switch (og.getOptionType()) {
		case SELECTION:
			final PriceSheetSelectionOptionGroup newOG = new PriceSheetSelectionOptionGroup();
			final PriceSheetSelectionOptionGroup oldOG = (PriceSheetSelectionOptionGroup) og;
			{
				newOG.setName(oldOG.getName());
				newOG.setCatalogOptionGroupHandle(oldOG.getCatalogOptionGroupHandle());
				newOG.setPerSelectionPricing(oldOG.isPerSelectionPricing());
				newOG.setPrice(oldOG.getPrice());
				newOG.setOptionGroupType(oldOG.getOptionGroupType());

				// Selection items are rebuilt one by one, so the new group's list holds fresh
				// SelectionOptionItem objects.
				for (SelectionOptionItem option : oldOG.getOptionItems()) {
					final SelectionOptionItem o = new SelectionOptionItem();
					{
						o.setName(option.getName());
						o.setPrice(option.getPrice());
						o.setCatalogOptionID(option.getCatalogOptionID());
					}
					newOG.getOptionItems().add(o);
				}

				return newOG;
			}
		case TEXT:
			final PriceSheetTextOptionGroup textOG = new PriceSheetTextOptionGroup();
			{
				textOG.setCatalogOptionGroupHandle(og.getCatalogOptionGroupHandle());
				textOG.setName(og.getName());
				textOG.setPrice(og.getPrice());
				// Only text groups carry a value; toggle groups copy just the shared fields.
				textOG.setValue(((PriceSheetTextOptionGroup) og).getValue());
				textOG.setOptionGroupType(og.getOptionGroupType());
				return textOG;
			}
		case BOOLEAN:
			final PriceSheetToggleOptionGroup toogleOG = new PriceSheetToggleOptionGroup();
			{
				toogleOG.setCatalogOptionGroupHandle(og.getCatalogOptionGroupHandle());
				toogleOG.setName(og.getName());
				toogleOG.setPrice(og.getPrice());
				toogleOG.setOptionGroupType(og.getOptionGroupType());
				return toogleOG;
			}
		}
		return null;
	}
}
