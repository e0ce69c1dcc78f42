/*
 * Turns drops on a price sheet tree into changes to the price sheet model. For item-handle
 * transfers, performDrop looks up each dragged catalog handle and converts it into a price sheet
 * object: a product, an image or order option group, an option category, or a background set. It
 * attaches the result to the drop target or to the price sheet, then refreshes the viewer and
 * marks the editor dirty and revalidates it. Every other transfer type goes to PriceSheetDropper,
 * which reads the drop state through the provider methods at the end of the class. setPricesheet
 * must run before a catalog drop, because the price sheet supplies the default category and the
 * option and background set lists.
 */
package com.ixdedor.client.publisher.dnd;

import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.util.ItemHandleTransfer;
import com.ixdedor.client.publisher.editors.PriceSheetEditorView;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.IOptionGroupContainer;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.CatalogLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;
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
import com.ixdedor.publisher.common.core.data.pricesheet.SelectionOptionItem;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PackageType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * DropListener for a PriceSheet.
 */
public class PriceSheetDropListener extends ViewerDropAdapter implements PriceSheetDropper.PriceSheetDropperProvider {
    public static final int DROP_BEFORE = 1;
    public static final int DROP_AFTER = 2;
    public static final int DROP_ONTO = 3;
    public static final int DROP_INTO_NOTHING = 4;

    /**
     * Editor that is marked dirty and then validated after every successful catalog drop.
     */
    private final PriceSheetEditorView view;
    private final TreeViewer viewer;
    /**
     * Null until setPricesheet is called; catalog drops dereference it for the default category,
     * option categories and background sets.
     */
    private PriceSheet pricesheet;
    /**
     * Handles validation and dropping for every transfer type other than item handles.
     */
    private PriceSheetDropper dropper;

    /**
     * Constructor
     * @param editor
     * @param viewer
     */
    public PriceSheetDropListener(PriceSheetEditorView editor, final TreeViewer viewer) {
	super(viewer);
	this.view = editor;
	this.viewer = viewer;
	// The price sheet field is still null at this point, so the dropper starts without one until
	// setPricesheet passes the real sheet on.
	this.dropper = new PriceSheetDropper(editor, this, this.pricesheet);
    }

    /**
     * @param pricesheet
     */
    public void setPricesheet(PriceSheet pricesheet) {
	this.pricesheet = pricesheet;
	// Keeps the dropper's copy in step with this listener's, since both act on the same sheet.
	this.dropper.setPriceSheet(pricesheet);
    }

    /**
     * @param data - drop data
     */
    @Override
    public boolean performDrop(Object data) {
        // Item-handle transfers are converted from catalog data here; any other transfer type goes
        // to the dropper in the else branch.
        if(getCurrentEvent().currentDataType.type == ItemHandleTransfer.TYPEID) {
            // Products and background sets are collected first and attached after the loop. Option
            // groups and option categories go into the model as soon as they are found, so only a
            // flag is kept for them.
            List<PriceSheetItem<? extends Product>> priceSheetItems = new ArrayList<PriceSheetItem<? extends Product>>();
            List<PriceSheetBackgroundSet> backgroundSets = new ArrayList<PriceSheetBackgroundSet>();
            boolean optionAdded = false;
            // The tree element under the cursor, or null when the drop lands on empty space in the
            // viewer.
            Object target = getCurrentTarget();
            // else, drop product, set, or options from catalog
            if (data instanceof List<?>) {
                List<?> dragged = (List<?>) data;
                for (Object dropO : dragged) {
                    // Each dragged element must be an IItemHandle; any other object makes this
                    // cast throw ClassCastException.
                    IItemHandle handle = (IItemHandle) dropO;

	            // Handles are checked in a fixed order: product, then image or order option group,
	            // then category. Anything else is treated as a background set.
	            if (handle.containsURI(Product.ITEM_TYPE.getItemTypeURI())) {
                        // A null result means the product is not loaded in the catalog, and the
                        // handle is skipped.
                        Product p = CatalogManager.getInstance().findLoadedProduct(handle);
	                if (p != null) {
                            // Create new PriceSheet Product from common Product
                            PriceSheetItem<? extends Product> product = null;
                            // Product types other than the four checked here leave product null,
                            // so the item is skipped without an error.
                            if(p.getProductType() == ProductType.PRODUCT) {
                                product = new PriceSheetPrintProduct();
                            }
                            else if(p.getProductType() == ProductType.COLLECTION) {
                                product = new PriceSheetCollection();
                            }
                            else if(p.getProductType() == ProductType.IMAGE_DOWNLOAD) {
                                PriceSheetImageDownload download = new PriceSheetImageDownload();
                                // A new image download starts at exactly one image, with minimum
                                // and maximum both set to 1.
                                download.setMaxImages(1);
                                download.setMinImages(1);
                                product = download;
                            }
                            else if (p.getProductType() == ProductType.NON_PRINT_PRODUCT) {
                                product = new PriceSheetNonPrintProduct();
                            }
                            // The item counts as the user's own when the service identifier inside
                            // its handle equals the session's service ID. Integer.valueOf throws
                            // NumberFormatException if that identifier is not numeric.
                            boolean myProduct = (Integer.valueOf(p.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))).intValue() == IQSessionManager.getInstance().getService().getID();
                            if (product != null) {
                                product.setCatalogItemHandle(p.getItemHandle());
                                // The catalog price is copied only for the user's own products,
                                // and never when the target is a build-your-own package.
                                if (myProduct && !(target instanceof PriceSheetPackage && ((PriceSheetPackage) target).getPackageType() == PackageType.BUILDYOUROWN)) {
                                    product.setPrice(p.getPrice());
                                }
                                // if item in package is set to:
                                // Buildyourown, and it has no price,set it to 1
                                if (target instanceof PriceSheetPackage && ((PriceSheetPackage) target).getPackageType() == PackageType.BUILDYOUROWN && product.getPrice() == 0) {
                                    product.setPrice(1);
                                }
                                // Each catalog option group is copied by its data field type.
                                // Groups of any other type are left out of the price sheet
                                // product.
                                List<ProductOptionGroup> optionGroups = p.getOptionGroups();
                                for (ProductOptionGroup group : optionGroups) {
                                    if (group.getDataFieldType() == DataFieldType.TEXT) {
                                        PriceSheetTextOptionGroup textGroup = new PriceSheetTextOptionGroup();
                                        textGroup.setOptionGroupType(OptionGroupType.PRODUCT);
                                        textGroup.setCatalogOptionGroupHandle(group.getItemHandle());
                                        // A text group takes the price of the catalog group's
                                        // first option; get(0) throws if the group has no options.
                                        textGroup.setPrice(group.getOptions().get(0).getPrice());
                                        product.getOptions().add(textGroup);
                                    } else if (group.getDataFieldType() == DataFieldType.SELECTION) {
                                        PriceSheetSelectionOptionGroup selectionGroup = new PriceSheetSelectionOptionGroup();
                                        selectionGroup.setOptionGroupType(OptionGroupType.PRODUCT);
                                        // Per-selection pricing is turned on, and option prices
                                        // are copied, only for the user's own products. Otherwise
                                        // each item keeps only its catalog option ID.
                                        selectionGroup.setPerSelectionPricing(myProduct);
                                        selectionGroup.setCatalogOptionGroupHandle(group.getItemHandle());
                                        selectionGroup.setRequiredness(group.getRequiredness());
                                        List<Option> options = group.getOptions();
                                        for (Option o : options) {
                                            SelectionOptionItem item = new SelectionOptionItem();
                                            item.setCatalogOptionID(o.getID());
                                            if (myProduct) {
                                                item.setPrice(o.getPrice());
                                            }
                                            selectionGroup.getOptionItems().add(item);
                                        }
                                        product.getOptions().add(selectionGroup);
                                    } else if (group.getDataFieldType() == DataFieldType.BOOLEAN) {
                                        PriceSheetToggleOptionGroup toggleGroup = new PriceSheetToggleOptionGroup();
                                        toggleGroup.setOptionGroupType(OptionGroupType.PRODUCT);
                                        // Like text groups, toggle groups are priced from the
                                        // first catalog option, which must exist.
                                        toggleGroup.setPrice(group.getOptions().get(0).getPrice());
                                        toggleGroup.setCatalogOptionGroupHandle(group.getItemHandle());
                                        product.getOptions().add(toggleGroup);
                                    }
                                }
                                priceSheetItems.add(product);
	                    }     
                        }
                    } else if (handle.containsURI(ImageLevelOptionGroup.ITEM_TYPE.getItemTypeURI()) || handle.containsURI(OrderLevelOptionGroup.ITEM_TYPE.getItemTypeURI())) {
                        // myOption is false when the group is not loaded, and the null check comes
                        // first so a missing group is never dereferenced.
                        CatalogLevelOptionGroup<?> optionGroup = CatalogManager.getInstance().findLoadedCatalogLevelOptionGroup(handle);
                        boolean myOption = optionGroup != null && (Integer.valueOf(optionGroup.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))).intValue() == IQSessionManager.getInstance().getService().getID();
                        // With no target, or with an option category as target, the group is filed
                        // into that category, or into the sheet's matching image or order category
                        // when the target is null (casting null is allowed).
                        if (optionGroup != null && (target == null || target instanceof PriceSheetOptionCategory)) {
                            createOption((PriceSheetOptionCategory) target, optionGroup, myOption);
                            optionAdded = true;
                        } else if (optionGroup != null && target instanceof PriceSheetPackage && optionGroup.getType() == OptionGroupType.IMAGE) {
                            AbstractPriceSheetOptionGroup psOG = createOption(optionGroup, myOption);
                            if (psOG != null) {
                                ((PriceSheetPackage) target).getOptions().add(psOG);
                                optionAdded = true;
                            }
                        }
                    } else if (handle.getItemType() == Category.ITEM_TYPE) {
                        Category category = CatalogManager.getInstance().findLoadedOptionCategory(handle);
                        boolean myOption = category != null && (Integer.valueOf(category.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))).intValue() == IQSessionManager.getInstance().getService().getID();
                        // Only image and order categories are copied; other category types, or
                        // categories that are not loaded, are skipped.
                        if (category != null && (category.getCategoryType() == CategoryType.IMAGE || category.getCategoryType() == CategoryType.ORDER)) {
                            @SuppressWarnings("unchecked")
                            IOptionGroupContainer<CatalogLevelOptionGroup<?>> optionCat = (IOptionGroupContainer<CatalogLevelOptionGroup<?>>) category;
                            // When no groups are present yet, a catalog load is requested. The
                            // loop below uses only the groups present at this moment.
                            if (optionCat.getOptionGroups().isEmpty()) {
                                CatalogManager.getInstance().loadCatalogItemAsync(category);
                            }
                            // The new option category is appended to the price sheet whatever the
                            // drop target was.
                            PriceSheetOptionCategory cat = new PriceSheetOptionCategory();
                            cat.setType(category.getCategoryType());
                            cat.setName(category.getName());

                            for (CatalogLevelOptionGroup<?> og : optionCat.getOptionGroups()) {
                                // Passing the new category as parent puts every group into it,
                                // instead of into an existing category of the same type.
                                createOption(cat, og, myOption);
                            }
                            this.pricesheet.getOptionCategories().add(cat);
                            optionAdded = true;
                        }
                    }
                    // background set
                    else {
                        // A lookup that returns null, for example when the handle is not a loaded
                        // background set, is skipped.
                        BackgroundSet bg = CatalogManager.getInstance().findLoadedBackgroundSet(handle);
                        if (bg != null) {
                            PriceSheetBackgroundSet pricesheetBackgroundSet = new PriceSheetBackgroundSet();
                            pricesheetBackgroundSet.setCatalogItemHandle(bg.getItemHandle());
                            // As with products, the catalog price is copied only when the
                            // background set belongs to the session's service.
                            if ((Integer.valueOf(bg.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI())))
                                    .intValue() == IQSessionManager.getInstance().getService().getID()) {
                                pricesheetBackgroundSet.setPrice(bg.getPrice());
                            }
                            backgroundSets.add(pricesheetBackgroundSet);
                        }
                    }
                }
            }

            // Results are checked in order: products first, then background sets, then the option
            // flag. Each branch refreshes the viewer, marks the editor dirty and validates it
            // before returning true.
            if (!priceSheetItems.isEmpty()) {
                // If nothing is selected, add to first category.
                if (target == null) {
                    // A drop on empty space puts products into the first category; get(0) throws
                    // if the sheet has no categories.
                    target = this.pricesheet.getCategories().get(0);
                }
                // if category
                if (target instanceof PriceSheetCategory) {
                    addItems(((PriceSheetCategory) target), ((PriceSheetCategory) target).getItems(), priceSheetItems);
                }
                // else if package
                else if (target instanceof PriceSheetPackage) {
                    addItems(((PriceSheetPackage) target), ((PriceSheetPackage) target).getItems(), priceSheetItems);
                }

                // The original target is read again here because the local variable may now hold
                // the default category. A drop on empty space refreshes the whole tree; otherwise
                // only the target's subtree is refreshed and expanded two levels.
                if (getCurrentTarget() == null) {
                    viewer.refresh();
                } else {
                    viewer.refresh(target);
                    viewer.expandToLevel(target, 2);
                }
                this.view.setDirty();
                this.view.validate();
                return true;
            } else if (!backgroundSets.isEmpty()) {
                // Background sets are always added to the sheet's list, whatever the drop target
                // was.
                this.pricesheet.getBackgroundSets().addAll(backgroundSets);
                viewer.refresh();
                this.view.setDirty();
                this.view.validate();
                return true;
            } else if (optionAdded) {
                // Option groups and categories are already in the model at this point, so only the
                // view and editor state need updating.
                viewer.refresh();
                this.view.setDirty();
                this.view.validate();
                return optionAdded;
            }
        }
        else {
            return dropper.performDrop();
        }
        // Reached when a catalog drop produced nothing, for example when every dragged handle was
        // not loaded.
        return false;
    }

    /**
     * Creates a new price sheet option group from the dropped option group
     * @param optionGroup
     * @param myOption
     * @return
     *    Returns the new option group, or null if the group type is not supported
     */
    private AbstractPriceSheetOptionGroup createOption(CatalogLevelOptionGroup<?> optionGroup, boolean myOption) {
	// Selection groups give a result only for IMAGE or ORDER types; a selection group of any other
	// type falls through and returns null.
	if (optionGroup.getDataFieldType() == DataFieldType.SELECTION) {
	    PriceSheetSelectionOptionGroup psOG = null;

	    if (optionGroup.getType() == OptionGroupType.IMAGE) {
		psOG = new PriceSheetSelectionOptionGroup();
		psOG.setOptionGroupType(OptionGroupType.IMAGE);
	    } else if (optionGroup.getType() == OptionGroupType.ORDER) {
		psOG = new PriceSheetSelectionOptionGroup();
		psOG.setOptionGroupType(OptionGroupType.ORDER);
	    }
	    if (psOG != null) {
		// Per-selection pricing and option prices follow ownership, as they do for product option
		// groups in performDrop.
		psOG.setPerSelectionPricing(myOption);
		psOG.setCatalogOptionGroupHandle(optionGroup.getItemHandle());
		psOG.setRequiredness(optionGroup.getRequiredness());
	        List<Option> options = optionGroup.getOptions();
	        for (Option o : options) {
	            SelectionOptionItem item = new SelectionOptionItem();
	            item.setCatalogOptionID(o.getID());
	            if (myOption) {
	                item.setPrice(o.getPrice());
	            }
	            psOG.getOptionItems().add(item);
	        }
	        return psOG;
	    }
	} else if (optionGroup.getDataFieldType() == DataFieldType.BOOLEAN) {
	    PriceSheetToggleOptionGroup toggleGroup = new PriceSheetToggleOptionGroup();
	    // The toggle's price comes from the first catalog option, which must exist; its option
	    // group type is copied as it is.
	    toggleGroup.setPrice(optionGroup.getOptions().get(0).getPrice());
	    toggleGroup.setCatalogOptionGroupHandle(optionGroup.getItemHandle());
	    toggleGroup.setOptionGroupType(optionGroup.getType());
	    return toggleGroup;
	}
	return null;
    }

    /**
     * Creates a price sheet option group from the dropped option group and adds it
     * to the parent, or to the matching image/order category when parent is null
     * @param parent
     * @param optionGroup
     * @param myOption
     * @return
     *    Always returns null
     */
    private PriceSheetOptionCategory createOption(PriceSheetOptionCategory parent, CatalogLevelOptionGroup<?> optionGroup, boolean myOption) {
        // The new group is filed by its type. A null result, or a toggle whose type is neither
        // IMAGE nor ORDER, is not added anywhere.
        AbstractPriceSheetOptionGroup psOG = createOption(optionGroup, myOption);
        if (psOG != null) {
            if (psOG.getOptionGroupType() == OptionGroupType.IMAGE) {
                addOptions(parent, CategoryType.IMAGE, "Image Options", psOG);
            } else if (psOG.getOptionGroupType() == OptionGroupType.ORDER) {
                addOptions(parent, CategoryType.ORDER, "Order Options", psOG);
            }
        }
        // Callers ignore this return value; the category that was used is not passed back.
        return null;
    }

    /**
     * Adds an option to the parent category or creates a new one.
     * @param category
     * @param categoryType
     * @param categoryName
     * @param option
     * @return
     *    Returns the category the options are added to
     */
    private PriceSheetOptionCategory addOptions(PriceSheetOptionCategory category, CategoryType categoryType, String categoryName, AbstractPriceSheetOptionGroup option) {
        // With no parent, the first option category of the same type is reused; failing that, a
        // new one is created under the given name and appended to the sheet. For example, dropping
        // an order group onto empty space, when the sheet has only an image category, creates
        // "Order Options".
        if (category == null) {
            for (PriceSheetOptionCategory cat : this.pricesheet.getOptionCategories()) {
                if (cat.getType() == categoryType) {
                    category = cat;
                    break;
                }
            }
            if (category == null) {
                category = new PriceSheetOptionCategory();
                category.setName(categoryName);
                category.setType(categoryType);
                this.pricesheet.getOptionCategories().add(category);
            }
        }
        category.getOptionGroups().add(option);
        return category;
    }


    /**
     * @param parent - container of items
     * @param currentItems - current list of items
     * @param newItems - items to add
     */
    private void addItems(IPriceSheetItemContainer parent, List<PriceSheetItem<Product>> currentItems, List<PriceSheetItem<? extends Product>> newItems) {
	// The unchecked cast lets products of different Product subtypes go into the container's
	// List<PriceSheetItem<Product>>.
	@SuppressWarnings("unchecked")
	PriceSheetItem<Product> product;
	for (PriceSheetItem<? extends Product> p : newItems) {
	    product = ((PriceSheetItem<Product>)p);
	    // The parent is set before the item is appended, so each item points back to the package
	    // or category that now lists it; drop order is kept.
	    product.setParent(parent);
	    currentItems.add(product);
	}
    }

    /**
     * @param target - the drop target
     * @param operation - drop operation
     * @param transferType - type of data being dropped
     */
    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Catalog drops are accepted only on empty space, categories, packages and option
        // categories; any other tree element rejects them.
        if(transferType.type == ItemHandleTransfer.TYPEID) {
            if (target==null || target instanceof PriceSheetCategory || target instanceof PriceSheetPackage || target instanceof PriceSheetOptionCategory) {
                return true;
            } else {
                return false;
            }
        }
        else {
            // For every other transfer type the dropper decides, using the state exposed by the
            // provider methods below.
            return dropper.validateDrop();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#getOperation()
     */
    public int getOperation() {
        // Gives the dropper the operation of the drop currently in progress, as tracked by
        // ViewerDropAdapter.
        return getCurrentOperation();
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#getSelectionList()
     */
    public List<Object> getSelectionList() {
        return getSelection().toList();
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#getSelection()
     */
    public ITreeSelection getSelection() {
        // The cast assumes the viewer returns an ITreeSelection, which a TreeViewer does.
        return (ITreeSelection) getViewer().getSelection();
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#getFirstSelectionItem()
     */
    public Object getFirstSelectionItem() {
        // The selected object as tracked by ViewerDropAdapter, passed on for the dropper.
        return getSelectedObject();
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#getTarget()
     */
    public Object getTarget() {
        // Same element that performDrop and validateDrop use as their target; null for empty
        // space.
        return getCurrentTarget();
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#getLocation()
     */
    public int getLocation() {
        // ViewerDropAdapter's location code for the current drop, relative to the target element.
        return getCurrentLocation();
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.dnd.PriceSheetDropper.PriceSheetDropperProvider#changeOperation(int)
     */
    public void changeOperation(int operation) {
        // Lets the dropper replace the current operation through
        // ViewerDropAdapter.overrideOperation.
        overrideOperation(operation);
    }
}
