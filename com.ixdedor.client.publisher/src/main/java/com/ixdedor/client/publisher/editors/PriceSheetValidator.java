package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.editor.EditorValidator;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCartCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCategorySelectionCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBehavior;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetImageDownload;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.support.MultiImageSurchargeType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PackageType;

import java.text.MessageFormat;

import org.eclipse.ui.forms.IMessageManager;

/**
 * This class contains conditions that will give warnings and/or errors on a Price Sheet.
 */
public class PriceSheetValidator extends EditorValidator {

	public PriceSheetValidator(IMessageManager messageManager) {
		super(messageManager);
	}

	// Warn the users if there's an option conflict in the price sheet
	// E.g. Product from a lab vs. Image/Order options from My Products
	public void validate(PriceSheet ps) {
		boolean labService = false;

		// Validate name
		addOrRemove(ps.getName() == null || ps.getName().equals(""), ps, "Price Sheet name is not specified, this is a required field", "name");
		// Every category is validated even after one reports a lab item, because each call also
		// refreshes that category's messages. The result stays true once any category returns
		// true.
		for (PriceSheetCategory c : ps.getCategories()) {
			boolean currentVal = validate(ps, c);
			if (currentVal == true)
				labService = currentVal;
		}

		// OPTION CONFLICT FROM LAB PRICE SHEET CHECK
		if (labService == true) {
			boolean labFlow = false;

			// Check if any package uses option groups from the current service
			for (PriceSheetItem<Product> product : ps.getAllPriceSheetItems()) {
				if (product.getProductType() == ProductType.PACKAGE) {
					PriceSheetPackage pack = (PriceSheetPackage) product;
					for (AbstractPriceSheetOptionGroup g : pack.getOptions()) {
						// Integer.valueOf throws NumberFormatException if the identifier is not a
						// decimal integer, and this validation stops there.
						int serviceID = Integer.valueOf(g.getCatalogOptionGroupHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()));
						if (serviceID == IQSessionManager.getInstance().getService().getID()) {
							labFlow = true;
							// This break leaves only the option loop. The check below then leaves
							// the item loop.
							break;
						}
					}
				}

				if (labFlow == true)
					break;
			}

			// Check if any option category uses option groups from the current service
			if (labFlow == false) {
				for (PriceSheetOptionCategory cat : ps.getOptionCategories()) {
					for (AbstractPriceSheetOptionGroup g : cat.getOptionGroups()) {
						int serviceID = Integer.valueOf(g.getCatalogOptionGroupHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()));
						if (serviceID == IQSessionManager.getInstance().getService().getID()) {
							labFlow = true;
							// This leaves only the inner loop. The outer loop keeps running, but
							// labFlow cannot go back to false.
							break;
						}
					}
				}
			}

			// Add/remove messages
			addOrRemove(labFlow, ps, "Price Sheet cannot contain products from labs when using Image/Order options from My Products", "optionConflict");
		} else
			removeMessage(ps, "optionConflict");
	}

	// Validate price sheet categories
	public boolean validate(PriceSheet ps, PriceSheetCategory c) {
		boolean labService = false;

		// Warn if there's no product, package or a category
		addOrRemove("iq_default_category".equals(c.getName()) && c.getItems().isEmpty(), c, "Price Sheet must contain atleast one product, package or a category.", "emptyGenericCat");

		// Warn if this category doesn't contain a name
		addOrRemove((c.getName() == null || c.getName().equals("")), c, "Category name is not specified, this is a required field.", "name");

		// Warn if this category doesn't contain a product or package
		addOrRemove(!"iq_default_category".equals(c.getName()) && c.getItems().isEmpty(), c, MessageFormat.format("Category ''{0}'' must contain atleast one product or a package.", c.getName()), "emptyCat");

		// Validate unconditional and conditional items
		for (PriceSheetItem<Product> product : c.getItems()) {
			boolean prodLab = validate(product);
			if (prodLab == true)
				labService = prodLab;
		}

		// Requirements are numbered from 1 in messages, in the order of getBehaviors().
		int index = 1;

		// Remove messages for category that are no longer valid
		removeMessage(c, "emptyConditions");

		for (PriceSheetBehavior b : c.getBehaviors()) {

			// Warn if this requirement doesn't contain conditions
			if (b.getConditions().isEmpty()) {
				addErrorMessage(c, MessageFormat.format("Requirement {0} is missing conditions to be valid.", index), "emptyConditions");
			}

			// Validate conditions
			for (BehaviorCondition bc : b.getConditions()) {
				String noCatKey = getKey(bc) + "noCat";
				String minAmtKey = getKey(bc) + "minAmt";

				// The condition's keys are cleared before they are checked, so fixing a value
				// removes its stale message.
				removeMessage(c, noCatKey);
				removeMessage(c, minAmtKey);

				switch (bc.getConditionType()) {
					case CATEGORY:
						BehaviorCategorySelectionCondition selection = (BehaviorCategorySelectionCondition) bc;

						// Warn if the Category OID is null or empty string
						if (selection.getRequiredCategoryOID() == null || selection.getRequiredCategoryOID().equals("")) {
							addErrorMessage(c, MessageFormat.format("Requirement {0} contains an invalid value for ''Requires an item from''", index), noCatKey);
						}

						// Warn if the Category OID doesn't exist in the price sheet
						if (selection.getRequiredCategoryOID() != null && !selection.getRequiredCategoryOID().equals("")) {
							boolean found = false;
							// The OID must match a category in this price sheet, including the
							// category that holds the requirement.
							for (PriceSheetCategory cat : ps.getCategories()) {
								if (cat.getObjectID().equals(selection.getRequiredCategoryOID())) {
									found = true;
									break;
								}
							}

							if (found == false)
								addErrorMessage(c, MessageFormat.format("Requirement {0} contains an invalid value for ''Requires an item from''", index), noCatKey);
						}
						break;
					case CART:
						BehaviorCartCondition cart = (BehaviorCartCondition) bc;

						// Warn if the minimum cart amount is not greater than 0
						if (cart.getMinCartAmount() <= 0)
							addErrorMessage(c, MessageFormat.format("Requirement {0} contains an invalid value for 'Minimum purchase amount', amount should be greater than 0", index), minAmtKey);
						break;
				}
			}

			index++;
		}

		return labService;
	}

	// Validate price sheet products
	public boolean validate(PriceSheetItem<? extends Product> p) {
		boolean labService = false;

		// Validate Packages
		if (p.getProductType() == ProductType.PACKAGE) {
			PriceSheetPackage pkg = (PriceSheetPackage) p;

			// Warn if Package name is not specified
			addOrRemove(p.getName() == null || p.getName().equals(""), p, "Package name is not specified, this is a required field.", "name");

			// Warn if Package price is not specified
			addOrRemove((p.getParent() instanceof PriceSheetCategory) &&
					((PriceSheetCategory) p.getParent()).getBehaviors().isEmpty() && p.getPrice() <= 0, p,
					MessageFormat.format("Product ''{0}'' is missing a price, this is a required field", p.getName()), "price");

			// Warn if package contains invalid value for included images.
			addOrRemove(pkg.allowAdditionalImages() && pkg.getIncludedImages() < 1, pkg,
					MessageFormat.format("Package ''{0}'' contains invalid value for included images. Packages must include atleast 1 image.", pkg.getName()), "includedImages");

			// Warn if package contains invalid value for image surcharge.
			addOrRemove(pkg.getMultiImageSurchargeType() != MultiImageSurchargeType.NO_SURCHARGE && pkg.getMultiImageSurcharge() <= 0, pkg,
					MessageFormat.format("Package ''{0}'' contains invalid value for image surcharge. Image Surcharge should be greater than 0", pkg.getName()), "surcharge");

			// Warn if package doesn't contain a product
			addOrRemove(pkg.getItems().isEmpty(), pkg, MessageFormat.format("Package ''{0}'' must contain atleast one product.", pkg.getName()), "emptyPkg");

			// Warn if package is Pay As You Go but units are not specified
			addOrRemove((pkg.getPackageType() == PackageType.BUILDYOUROWN) &&
					(pkg.getIncludedUnits() == null || pkg.getIncludedUnits() <= 0), pkg,
					MessageFormat.format("Package ''{0}'' is missing total units, this is a require field", p.getName()), "units");
			// BUILDYOUROWN packages also need a unit label that is not empty.
			addOrRemove((pkg.getPackageType() == PackageType.BUILDYOUROWN) &&
					(pkg.getUnitLabel() == null || pkg.getUnitLabel().equals("")), pkg,
					MessageFormat.format("Package ''{0}'' is missing units label, this is a require field", p.getName()), "unitsLabel");

			// Single image packages should not contain products/categories that requires more than 1 image.
			if (!pkg.allowAdditionalImages() && pkg.getIncludedImages() == 1) {
				boolean putPackageError = false;

				for (PriceSheetItem<? extends Product> item : pkg.getItems()) {
					if (item.getProductType() == ProductType.COLLECTION) {
						try {
							// If the catalog lookup fails, the item is skipped and cannot raise
							// the error.
							Product product = CatalogItemCache.getInstance().getCatalogItem(Product.class, item.getCatalogItemHandle());

							// Check if CollectionProduct max/min is greater than 1
							if (product instanceof CollectionProduct) {
								CollectionProduct collectionProduct = (CollectionProduct) product;

								// Don't put message error if it's include all or pose max/min is 1
								if (!collectionProduct.getIncludeAll() && (collectionProduct.getMinImages() > 1 || collectionProduct.getMaxImages() > 1)) {
									putPackageError = true;
									break;
								}
							}
						} catch (StatusException e) {

						}
					} else if (item.getProductType() == ProductType.IMAGE_DOWNLOAD) {
						PriceSheetImageDownload psItem = (PriceSheetImageDownload) item;

						if (psItem.getMinImages() > 1 || psItem.getMaxImages() > 1) {
							putPackageError = true;
							break;
						}
					}
				}

				if (putPackageError)
					addErrorMessage(pkg, MessageFormat.format("Package ''{0}'' is a single image package and cannot contain a product that requires more than 1 image.", pkg.getName()), "pkgCollectionError");
				else
					removeMessage(pkg, "pkgCollectionError");
			}
			// Multi Image Packages should only contain products/categories that matches the pose limits.
			else if (!pkg.allowAdditionalImages() && pkg.getIncludedImages() > 1) {
				boolean putPackageError = false;

				for (PriceSheetItem<? extends Product> item : pkg.getItems()) {
					if (item.getProductType() == ProductType.COLLECTION) {
						try {
							Product product = CatalogItemCache.getInstance().getCatalogItem(Product.class, item.getCatalogItemHandle());

							// Check if CollectionProduct min is greater than the pose limit
							if (product instanceof CollectionProduct) {
								CollectionProduct collectionProduct = (CollectionProduct) product;

								// Don't put message error if it's include all or pose min is within the pose limit
								if (!collectionProduct.getIncludeAll() && collectionProduct.getMinImages() > pkg.getIncludedImages()) {
									putPackageError = true;
									break;
								}
							}
						} catch (StatusException e) {

						}
					} else if (item.getProductType() == ProductType.IMAGE_DOWNLOAD) {
						PriceSheetImageDownload psItem = (PriceSheetImageDownload) item;

						if (psItem.getMinImages() > pkg.getIncludedImages()) {
							putPackageError = true;
							break;
						}
					}
				}

				if (putPackageError)
					addErrorMessage(pkg, MessageFormat.format("Package ''{0}'' is a multi image package with a pose limit of {1, number,#} "
							+ "and cannot contain a product that requires more than {1,number,#} images.", pkg.getName(), pkg.getIncludedImages()), "multiImagePkgError");
				else
					removeMessage(pkg, "multiImagePkgError");
			}

			// Contained items are validated too, and a lab item inside the package marks the
			// package as lab.
			for (PriceSheetItem<Product> product : pkg.getItems()) {
				boolean itemLab = validate(product);
				if (itemLab == true)
					labService = itemLab;
			}
		}
		// Validate products
		else {
			// This name is used only when the item has no name of its own. It stays empty if the
			// catalog lookup fails.
			String name = "";

			// Build the missing price name message
			try {
				Product product = CatalogItemCache.getInstance().getCatalogItem(Product.class, p.getCatalogItemHandle());
				name = product.getName();
			} catch (StatusException e) {
			}

			// Warn if Product price is not specified
			addOrRemove((p.getParent() instanceof PriceSheetCategory) &&
					((PriceSheetCategory) p.getParent()).getBehaviors().isEmpty() && p.getPrice() <= 0 &&
					!(p.getParent() instanceof PriceSheetPackage), p,
					MessageFormat.format("Product ''{0}'' is missing a price, this is a required field", p.getName() == null ? name : p.getName()), "price");

			// Warn if Pay As You Go package product is missing unit amount
			addOrRemove((p.getParent() instanceof PriceSheetPackage) &&
					(((PriceSheetPackage) p.getParent()).getPackageType() == PackageType.BUILDYOUROWN) &&
					p.getPrice() < 0 && !(p.getParent() instanceof PriceSheetCategory), p,
					MessageFormat.format("Product ''{0}'' is missing units, this is a required field", p.getName() == null ? name : p.getName()), "unit");

			// Validate min/max images field
			if (p.getProductType() == ProductType.IMAGE_DOWNLOAD) {
				PriceSheetImageDownload download = (PriceSheetImageDownload) p;

				// includeAll makes both bounds irrelevant, so both messages are cleared.
				if (!download.getIncludeAll()) {
					if (download.getMinImages() <= 0)
						addErrorMessage(p, MessageFormat.format("Product ''{0}'' contains an invalid value for minimum images. Value must be greater than 0", p.getName()), "minImages");
					else
						removeMessage(p, "minImages");

					// Max must be positive and at least min. For example, min 3 with max 2 fails.
					if (download.getMaxImages() <= 0 || download.getMaxImages() < download.getMinImages())
						addErrorMessage(p, MessageFormat.format("Product ''{0}'' contains an invalid value for maximum images. Value must be greater than or equal to minimum images.", p.getName()), "maxImages");
					else
						removeMessage(p, "maxImages");
				} else {
					removeMessage(p, "minImages");
					removeMessage(p, "maxImages");
				}
			}

			int serviceID = Integer.valueOf(p.getCatalogItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()));
			// An item counts as lab when its service ID is neither 1 nor the session's current
			// service.
			labService = (serviceID != 1 && IQSessionManager.getInstance().getService().getID() != serviceID);
		}

		return labService;
	}
}
