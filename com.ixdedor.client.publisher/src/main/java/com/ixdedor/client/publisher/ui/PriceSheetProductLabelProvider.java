/*
 * Supplies the text, icon and font for each node of the price sheet tree, choosing by the node's
 * runtime type: placeholder nodes, categories, items, background sets, option categories and
 * option groups. When a node carries no name of its own, getText looks up the matching catalog
 * object in CatalogItemCache and uses its name. getImageKey uses the same cache to see which
 * service owns the backing object. getImage turns that key into an image held in the shared
 * CommonClientUI image registry, and swaps in an error-decorated copy when the validator given at
 * construction reports an error for the node. getFont shows nodes whose text fell back to the
 * BLANK marker in italics.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.editors.PriceSheetValidator;
import com.ixdedor.client.publisher.ui.PriceSheetItemContentProvider.DummyNodeType;
import com.ixdedor.client.publisher.ui.PriceSheetItemContentProvider.PriceSheetDummyNode;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the price sheet tree
 * 
 * 
 */
public class PriceSheetProductLabelProvider extends LabelProvider implements
		IFontProvider {
	
    /**
     * Marker text shown when neither the node nor its catalog object supplies a name. getFont
     * recognises it by identity, so getText must return this same constant.
     */
    private static final String BLANK = "<BLANK>";

    private static final ImageDescriptor BACKGROUNDS = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
        "icons/menu-icons-backgrounds.png"); //$NON-NLS-1$

    private static final ImageDescriptor PRODUCTS = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
        "icons/menu-icons-products.png"); //$NON-NLS-1$

    private static final ImageDescriptor CATEGORY = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
        "icons/menu-icons-gallery-category.png"); //$NON-NLS-1$

	// Product item
	private static final ImageDescriptor PRODUCT = 
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	        "icons/menu-icons-product.png"); //$NON-NLS-1$
	private static final ImageDescriptor PACKAGE =
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	        "icons/menu-icons-product-package-multi.png"); //$NON-NLS-1$
	private static final ImageDescriptor GALLERY_CD =
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	        "icons/menu-icons-product-all-images.png"); //$NON-NLS-1$
	private static final ImageDescriptor ALBUM = 
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	        "icons/menu-icons-album.png"); //$NON-NLS-1$

	// Background Set item
	private static final ImageDescriptor BACKGROUND =
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	        "icons/menu-icons-greenscreen.png"); //$NON-NLS-1$
	
	// Image Download item
	private static final ImageDescriptor IMAGE_DOWNLOAD =
        Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
            "icons/menu-icons-download.png"); //$NON-NLS-1$

	// Option Group item
	private static final ImageDescriptor OPTION =
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	        "icons/menu-icons-options.png"); //$NON-NLS-1$
	private static final ImageDescriptor TEXT_OPTION =
	    Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
	            "icons/menu-icons-custom-text.png"); //$NON-NLS-1$
	private static final ImageDescriptor CUSTOM_OPTION =
        Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
                "icons/custom-selection.png"); //$NON-NLS-1$
	private static final ImageDescriptor COLOR_OPTION =
        Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
                "icons/custom-color.png"); //$NON-NLS-1$

	/**
	 * Images created by the private getImage overloads, keyed by descriptor hash codes as strings.
	 * An entry is recreated when its cached image has been disposed.
	 */
	private final HashMap<String, Image> imageMap = new HashMap<String, Image>();
	
	/**
	 * getImage calls this for every package item and for every element that has an image key, so
	 * it must be non-null.
	 */
	private PriceSheetValidator validator;
	
	public PriceSheetProductLabelProvider(PriceSheetValidator validator) {
		this.validator = validator;
	}
	
	/**
	 * Uses the node's own name where there is one and otherwise falls back to a catalog lookup by
	 * handle. Element types not listed here yield null. A StatusException from the cache is
	 * printed and leaves the name null.
	 */
	@Override
	public String getText(Object element) {
		String name = null;
		// Placeholder nodes get fixed group titles, and any node type other than BACKGROUNDS and
		// OPTIONS is labelled Products.
		if (element instanceof PriceSheetDummyNode) {
			if (((PriceSheetDummyNode) element).nodeType == DummyNodeType.BACKGROUNDS) {
				return "Backgrounds";
			} else if (((PriceSheetDummyNode) element).nodeType == DummyNodeType.OPTIONS) {
				return "Options";
			}
			return "Products";
		} else if (element instanceof PriceSheetCategory) {
			PriceSheetCategory cat = (PriceSheetCategory)element;
			name = cat.getName();
		} else if (element instanceof PriceSheetItem) {
			name = ((PriceSheetItem) element).getName();
			// Packages are never looked up in the catalog, so an unnamed package keeps a null
			// label. Other unnamed items take the product name from the cache.
			if (name == null && !(element instanceof PriceSheetPackage)) {
				try {
					Product product = (Product) CatalogItemCache.getInstance().
						getCatalogItem(Product.class, ((PriceSheetItem) element).getCatalogItemHandle());
					name = product.getName();
				} catch (StatusException e) {
					e.printStackTrace();
				}
			}
		} else if (element instanceof PriceSheetBackgroundSet) {
			name = ((PriceSheetBackgroundSet) element).getName();
			if (name == null) {
				// Without a catalog handle there is nothing to look up, so the name stays null.
				if (((PriceSheetBackgroundSet) element).getCatalogItemHandle() != null) {
					try {
						BackgroundSet bgSet = (BackgroundSet) CatalogItemCache.getInstance().
							getCatalogItem(BackgroundSet.class, ((PriceSheetBackgroundSet) element).getCatalogItemHandle());
						name = bgSet.getName();
					} catch (StatusException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (element instanceof PriceSheetOptionCategory) {
			name = ((PriceSheetOptionCategory) element).getName();
		} else if (element instanceof AbstractPriceSheetOptionGroup) {
			AbstractPriceSheetOptionGroup psOG = (AbstractPriceSheetOptionGroup)element;
			// Non-PRODUCT groups fall back to the catalog option group, while PRODUCT groups use
			// the cached product option group below. In both branches an empty string counts as a
			// missing name.
			if (psOG.getOptionGroupType() != OptionGroupType.PRODUCT) {
				name = psOG.getName();
				if (name == null || "".equals(name)) {
					OptionGroup grp = null;
					try {
						grp = (OptionGroup) CatalogItemCache.getInstance().
							getCatalogItem(OptionGroup.class, psOG.getCatalogOptionGroupHandle());
					} catch (StatusException e) {
						e.printStackTrace();
					}
					// A failed lookup or a null result gives BLANK, which also makes getFont
					// choose italics.
					if (grp != null) {
						name = grp.getName();
					} else {
						name = BLANK;
					}
				}
			} else {
				name = psOG.getName();
				if (name == null || "".equals(name)) {
        				// getOptionFromCache is called without a StatusException handler here, and
        				// a null result ends in BLANK.
        				ProductOptionGroup pG = (ProductOptionGroup) CatalogItemCache.
        						getInstance().getOptionFromCache(ProductOptionGroup.class, psOG.getCatalogOptionGroupHandle());
        				// SELECTION groups show the group name, while BOOLEAN and TEXT groups show
        				// their single option's name only when exactly one option exists. For
        				// example, a BOOLEAN group with two options becomes BLANK.
        				if (pG != null && pG.getDataFieldType() == DataFieldType.SELECTION) {
        					name = pG.getName();
        				} else if (pG != null && pG.getDataFieldType() == DataFieldType.BOOLEAN
        						&& pG.getOptions().size() == 1) {
        					name = pG.getOptions().get(0).getName();
        				} else if (pG != null && pG.getDataFieldType() == DataFieldType.TEXT
        						&& pG.getOptions().size() == 1) {
        					name = pG.getOptions().get(0).getName();
        				} else {
        					name = BLANK;
        				}
				}
			}
		} 
		return name;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(Object element) {
        // Packages bypass getImageKey: their image is registered lazily in the shared registry
        // under a fixed key built from the PACKAGE descriptor.
        if (element instanceof PriceSheetItem &&
            ((PriceSheetItem) element).getProductType() == ProductType.PACKAGE) {
            Image image;
            String key = "priceSheetPackage"; //$NON-NLS-1$
            image = CommonClientUI.getDefault().getImageRegistry().get(key);
            if (image == null) {
                CommonClientUI.getDefault().getImageRegistry().put(key, PACKAGE);
                // Reading back after put yields the image the registry creates from the descriptor
                // and keeps for later calls.
                image = CommonClientUI.getDefault().getImageRegistry().get(key);
            }
            
            // The error variant is stored under the base key plus _erroroverlay, for example
            // priceSheetPackage_erroroverlay. It is built once by placing the error field
            // decoration at the bottom left of the base image.
            if (validator.containsError(element)) {
                String errorImageKey = key + "_erroroverlay";
                image = CommonClientUI.getDefault().getImageRegistry().get(errorImageKey);
                if (image == null) {
                    DecorationOverlayIcon decoratedImage = new DecorationOverlayIcon(
                        CommonClientUI.getDefault().getImage(key), PlatformUI.getWorkbench().
                                getSharedImages().getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR),
                                IDecoration.BOTTOM_LEFT);
                    CommonClientUI.getDefault().getImageRegistry().put(errorImageKey, decoratedImage);
                    image = CommonClientUI.getDefault().getImageRegistry().get(errorImageKey);
                }
            }
            return image;
        } else {
            // For other elements, the key from getImageKey is both an icon path and a registry key
            // resolved by CommonClientUI.getImage. A null key falls back to the workbench's
            // generic element image, and that image never gets an error overlay.
            String key = getImageKey(element);
            Image image = null;
            if (key != null){
                if (validator.containsError(element)) {
                    String errorImageKey = key + "_erroroverlay";
                    image = CommonClientUI.getDefault().getImageRegistry().get(errorImageKey);
                    if (image == null) {
                        DecorationOverlayIcon decoratedImage = new DecorationOverlayIcon(
                            CommonClientUI.getDefault().getImage(key), PlatformUI.getWorkbench().
                                    getSharedImages().getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR),
                                    IDecoration.BOTTOM_LEFT);
                        CommonClientUI.getDefault().getImageRegistry().put(errorImageKey, decoratedImage);
                        image = CommonClientUI.getDefault().getImageRegistry().get(errorImageKey);
                    }
                } else {
                    image = CommonClientUI.getDefault().getImage(key);
                }
            } else {
                image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
            }
            return image;
        }
	}
	
	/**
	 * Maps an element to an icon path, choosing between the full-color, lab and catalog/iq
	 * variants by who owns the backing catalog object. Returns null for unlisted element types,
	 * for failed lookups and for product or option types that have no icon listed here.
	 */
	public String getImageKey(Object element) {
        String key = null;
        if (element instanceof PriceSheetDummyNode){
            DummyNodeType nodeType = ((PriceSheetDummyNode) element).nodeType;
            if (nodeType == DummyNodeType.BACKGROUNDS) {
                key =  "icons/catalog/full-color/cat_backgrounds_cat.png";
            } else if (nodeType == DummyNodeType.OPTIONS) {
                key =  "icons/catalog/full-color/cat_opt_cat.png";
            } else {
                key =  "icons/catalog/full-color/cat_product_cat.png";
            }
        } else if (element instanceof PriceSheetCategory) {
            key =  "icons/catalog/full-color/cat_category.png";
        } else if (element instanceof PriceSheetOptionCategory){
            CategoryType optionType = ((PriceSheetOptionCategory) element).getType();
            if (optionType == CategoryType.IMAGE){
                key =  "icons/catalog/full-color/cat_img_cat.png";
            } else {
                key =  "icons/catalog/full-color/cat_order_cat.png";
            }
        } else if (element instanceof PriceSheetBackgroundSet) {
            BackgroundSet backgroundSet;
            try {
                // A lookup failure is printed and leaves the key null, so getImage shows the
                // generic element image.
                backgroundSet = (BackgroundSet) CatalogItemCache.getInstance().
                    getCatalogItem(BackgroundSet.class, ((PriceSheetBackgroundSet) element).getCatalogItemHandle());
                key =  getKey(backgroundSet, "icons/catalog/full-color/cat_backgrounds.png",
                        "icons/catalog/lab/cat_backgrounds_lab.png", "icons/catalog/full-color/cat_backgrounds.png");
            } catch (StatusException e) {
                e.printStackTrace();
            }
        } else if (element instanceof PriceSheetItem) {
            PriceSheetItem item = (PriceSheetItem)element;
            Product product;
            try {
                product = (Product) CatalogItemCache.getInstance().
                    getCatalogItem(Product.class, ((PriceSheetItem) element).getCatalogItemHandle());
                
                // The case is chosen by the price sheet item's own product type, while the variant
                // comes from the catalog product's owner. IMAGE_DOWNLOAD uses one fixed icon
                // whoever owns it, and unlisted types such as PACKAGE get no key.
                switch (item.getProductType()) {
                case PRODUCT:
                    key =  getKey(product, "icons/catalog/full-color/cat_print.png",
                            "icons/catalog/lab/cat_print_lab.png", "icons/catalog/full-color/cat_print.png");
                    break;
                case NON_PRINT_PRODUCT:
                    key =  getKey(product, "icons/catalog/full-color/cat_product.png",
                            "icons/catalog/lab/cat_product_lab.png", "icons/catalog/full-color/cat_product.png");
                    break;
                case COLLECTION:
                    key =  getKey(product, "icons/catalog/full-color/cat_collection.png",
                            "icons/catalog/lab/cat_collection_lab.png", "icons/catalog/full-color/cat_collection.png");
                    break;
                case IMAGE_DOWNLOAD:
                    key =  "icons/catalog/iq/cat_digital_iq.png";
                    break;
                }
            } catch (StatusException e) {
                e.printStackTrace();
            }
        } else if (element instanceof AbstractPriceSheetOptionGroup) {
            AbstractPriceSheetOptionGroup group = (AbstractPriceSheetOptionGroup)element;
            if (group.getOptionGroupType() != OptionGroupType.PRODUCT) {
                OptionGroup optionGroup = null;
                try {
                    optionGroup = (OptionGroup) CatalogItemCache.getInstance().
                        getCatalogItem(OptionGroup.class, group.getCatalogOptionGroupHandle());
                    // ORDER groups use order-option icons and all other non-PRODUCT groups use
                    // image-option icons. Only SELECTION and BOOLEAN have icons in this branch, so
                    // a TEXT group gets a null key.
                    if (group.getOptionGroupType() == OptionGroupType.ORDER) {
                        if (group.getOptionType() == DataFieldType.SELECTION) {
                            key =  getKey(optionGroup, "icons/catalog/full-color/cat_order_opt_selection.png",
                                    "icons/catalog/lab/cat_order_opt_selection_lab.png", "icons/catalog/full-color/cat_order_opt_selection.png");
                        } else if (group.getOptionType() == DataFieldType.BOOLEAN) {
                            key =  getKey(optionGroup, "icons/catalog/full-color/cat_order_opt_toggle.png",
                                    "icons/catalog/lab/cat_order_opt_toggle_lab.png", "icons/catalog/full-color/cat_order_opt_toggle.png");
                        }
                    } else { // Image Options
                        if (group.getOptionType() == DataFieldType.SELECTION) {
                            key =  getKey(optionGroup, "icons/catalog/full-color/cat_img_opt_selection.png",
                                    "icons/catalog/lab/cat_img_opt_selection_lab.png", "icons/catalog/full-color/cat_img_opt_selection.png");
                        } else if (group.getOptionType() == DataFieldType.BOOLEAN) {
                            key =  getKey(optionGroup, "icons/catalog/full-color/cat_img_opt_toggle.png",
                                    "icons/catalog/lab/cat_img_opt_toggle_lab.png", "icons/catalog/full-color/cat_img_opt_toggle.png");
                        }
                    }
                } catch (StatusException e) {
                    e.printStackTrace();
                }
            } else { // Source Options
                // A null result from the cache is not an IHandleItem, so getKey picks the lab icon
                // for it. Unlike the branch above, TEXT has an icon here.
                ProductOptionGroup pG = (ProductOptionGroup) CatalogItemCache.
                        getInstance().getOptionFromCache(ProductOptionGroup.class, group.getCatalogOptionGroupHandle());
                if (group.getOptionType() == DataFieldType.SELECTION) {
                    key =  getKey(pG, "icons/catalog/full-color/cat_product_selection.png",
                            "icons/catalog/lab/cat_product_selection_lab.png", "icons/catalog/full-color/cat_product_selection.png");
                } else if (group.getOptionType() == DataFieldType.TEXT) {
                    key =  getKey(pG, "icons/catalog/full-color/cat_text_option.png",
                            "icons/catalog/lab/cat_text_option_lab.png", "icons/catalog/full-color/cat_text_option.png");
                } else if (group.getOptionType() == DataFieldType.BOOLEAN) {
                    key =  getKey(pG, "icons/catalog/full-color/cat_product_toggle.png",
                            "icons/catalog/lab/cat_product_toggle_lab.png", "icons/catalog/full-color/cat_product_toggle.png");
                }
            }
        }
        return key;
	}

	/**
	 * Creates an image from the descriptor on first use or after disposal, and stores it in
	 * imageMap under the descriptor's hash code as a decimal string.
	 */
	private Image getImage(ImageDescriptor descriptor) {
		Image image = imageMap.get(Integer.toString(descriptor.hashCode()));
		if (image == null || image.isDisposed()) {
			image = descriptor.createImage();
			imageMap.put(Integer.toString(descriptor.hashCode()), image);
		}
		return image;
	}
	
	/**
	 * Draws the overlay at the bottom right of the base image and caches the result under both
	 * hash codes joined by a dash, for example 12-34. The base image itself comes through the
	 * single-descriptor cache.
	 */
	private Image getImage(ImageDescriptor baseImageDesc, ImageDescriptor overlay) {
		String key = Integer.toString(baseImageDesc.hashCode()) + '-' + Integer.toString(overlay.hashCode());
		Image image = imageMap.get(key);
		if (image == null || image.isDisposed()) {
			Image base = this.getImage(baseImageDesc);
			image = new DecorationOverlayIcon(base, overlay, IDecoration.BOTTOM_RIGHT).createImage();
			imageMap.put(key, image);
		}
		return image;
	}

	@Override
	public Font getFont(Object element) {
	    // The identity check works because getText returns the BLANK constant itself on fallback.
	    // This call repeats any catalog lookups getText makes. Other elements get null, so the
	    // viewer uses its default font.
	    if (getText(element) == BLANK)
	        return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
	    return null;
	}
	
	/**
	 * belongToIQ is checked first, so an object owned by service 1 gets iqKey even when the
	 * session's own service also has ID 1. Objects that are not IHandleItem, including null, fail
	 * both checks and get labKey.
	 */
	private String getKey(Object o, String fullColorKey, String labKey, String iqKey) {
	    String keyString = null;
	    
	    // 3 cases
	    // 1. it is IQ's
	    if (belongToIQ(o)) {
	        keyString =  iqKey;
	    // 2. it is not my service's
	    } else if (!belongToMyService(o)) {
	        keyString =  labKey;
	    // 3. it is my service's
	    } else {
	        keyString =  fullColorKey;
	    }
	    
	    return keyString;
	}
	
	/**
	 * Reads the identifier for the Service item type URI from the item's handle, parses it as an
	 * integer and compares it with the current session service's ID. Integer.valueOf throws
	 * NumberFormatException if that identifier is null or not numeric.
	 */
	public boolean belongToMyService(Object element) {
	    if (element instanceof IHandleItem) {
            IItemHandle itemHandle = ((IHandleItem) element).getItemHandle();
            if (IQSessionManager.getInstance().getService().getID() ==
                Integer.valueOf(itemHandle.getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))) {
                return true;
            }
        }
	    return false;
	}
	
    /**
     * Uses the same handle parsing as belongToMyService, but compares against a fixed service ID
     * instead of the session's.
     */
    public boolean belongToIQ(Object element) {
        if (element instanceof IHandleItem) {
            IItemHandle itemHandle = ((IHandleItem) element).getItemHandle();
            // the IQ service has ID 1
            if (1 ==
                Integer.valueOf(itemHandle.getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))) {
                return true;
            }
        }
        return false;
    }

}
