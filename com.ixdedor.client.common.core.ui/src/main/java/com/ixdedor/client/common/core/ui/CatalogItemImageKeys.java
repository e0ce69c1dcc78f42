/*
 * Declares icon file paths as string constants and loads them into a JFace ImageRegistry, using
 * each path as its own registry key. Each path is relative to the plugin root and is the same
 * string that callers later pass to registry.get(), so the location and the lookup key cannot
 * drift apart. initializeImageRegistry must run against a registry before any of these keys are
 * looked up in it. Each registration goes through getImageDescriptor, which turns a path into a
 * descriptor by delegating to CommonClientUI. Images are only created lazily by the registry when
 * a key is first fetched.
 */
package com.ixdedor.client.common.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * Image keys for the image registry. Each key is the path of the icon inside this plugin and is
 * also used as the key when retrieving the image from the <code>ImageRegistry</code>.
 */
public class CatalogItemImageKeys
{
	/**
	 * Catalog icons come in several variants (full color, lab, iq, new, retired), each pointing at
	 * its own file. Because the key is the path itself, renaming or moving an icon file means
	 * changing only this string. Any code holding the constant by name keeps working, but code
	 * that hard-coded the literal path as a key would stop finding the image.
	 */
	public static final String CATALOG_FULL_COLOR = "icons/catalog/full-color/cat_catalog.png";
	public static final String CATALOG_LAB = "icons/catalog/lab/cat_catalog_lab.png";
	public static final String CATALOG_IQ = "icons/catalog/iq/cat_catalog_iq.png";
	public static final String CATALOG_NEW = "icons/catalog/new/cat_catalog_new.png";
	public static final String CATALOG_RETIRED = "icons/catalog/iq/cat_catalog_retired.png";
	/**
	 * Despite the name, this key is not tied to any download logic here. It is just another path
	 * registered alongside the catalog variants in initializeImageRegistry and is fetched from the
	 * registry like any other key.
	 */
	public static final String IMAGE_DOWNLOAD = "icons/catalog/iq/cat_digital_iq.png";
	
	/**
	 * Paths directly under icons rather than icons/catalog follow the same rule: the string is
	 * both the bundle-relative file location and the registry key.
	 */
	public static final String ADD_OVERLAY = "icons/menu_ActionOverlay.png";
	/**
	 * From here on, most entity kinds get one constant per variant, and the folder segment of the
	 * path names the variant. Keeping the keys distinct matters: ImageRegistry holds one
	 * descriptor per key, so two constants with equal strings would share a single entry.
	 */
	public static final String BACKGROUND_SET_FULL_COLOR = "icons/catalog/full-color/cat_backgrounds.png";
	
	public static final String BACKGROUND_SET_LAB = "icons/catalog/lab/cat_backgrounds_lab.png";
	public static final String BACKGROUND_SET_NEW = "icons/catalog/new/cat_backgrounds_new.png";
	public static final String BACKGROUND_SET_RETIRED = "icons/catalog/retired/cat_backgrounds_retired.png";

	/**
	 * Unlike most groups, product groups have a fifth, iq variant alongside full color, lab, new
	 * and retired, and all five are registered below.
	 */
	public static final String PRODUCT_GROUP_FULL_COLOR = "icons/catalog/full-color/cat_category.png";
	public static final String PRODUCT_GROUP_LAB = "icons/catalog/lab/cat_category_lab.png";
	public static final String PRODUCT_GROUP_NEW = "icons/catalog/new/cat_category_new.png";
	public static final String PRODUCT_GROUP_IQ = "icons/catalog/iq/cat_category_iq.png";
	public static final String PRODUCT_GROUP_RETIRED = "icons/catalog/retired/cat_category_retired.png";

	public static final String COLLECTION_PRODUCT_FULL_COLOR = "icons/catalog/full-color/cat_collection.png";
	public static final String COLLECTION_PRODUCT_LAB = "icons/catalog/lab/cat_collection_lab.png";
	public static final String COLLECTION_PRODUCT_NEW = "icons/catalog/new/cat_collection_new.png";
	public static final String COLLECTION_PRODUCT_RETIRED = "icons/catalog/retired/cat_collection_retired.png";

	public static final String PRINT_PRODUCT_NODE_FULL_COLOR = "icons/catalog/full-color/cat_node.png";
	public static final String PRINT_PRODUCT_NODE_LAB = "icons/catalog/lab/cat_node_lab.png";
	public static final String PRINT_PRODUCT_NODE_NEW = "icons/catalog/new/cat_node_new.png";
	public static final String PRINT_PRODUCT_NODE_RETIRED = "icons/catalog/retired/cat_node_retired.png";

	public static final String PRINT_PRODUCT_TEXT_NODE_FULL_COLOR = "icons/catalog/full-color/cat_text_node.png";
	public static final String PRINT_PRODUCT_TEXT_NODE_LAB = "icons/catalog/lab/cat_text_node_lab.png";
	public static final String PRINT_PRODUCT_TEXT_NODE_NEW = "icons/catalog/new/cat_text_node_new.png";
	public static final String PRINT_PRODUCT_TEXT_NODE_RETIRED = "icons/catalog/retired/cat_text_node_retired.png";

	public static final String PRINT_PRODUCT_FULL_COLOR = "icons/catalog/full-color/cat_print.png";
	public static final String PRINT_PRODUCT_LAB = "icons/catalog/lab/cat_print_lab.png";
	public static final String PRINT_PRODUCT_NEW = "icons/catalog/new/cat_print_new.png";
	public static final String PRINT_PRODUCT_RETIRED = "icons/catalog/retired/cat_print_retired.png";

	public static final String NON_PRINT_PRODUCT_FULL_COLOR = "icons/catalog/full-color/cat_product.png";
	public static final String NON_PRINT_PRODUCT_LAB = "icons/catalog/lab/cat_product_lab.png";
	public static final String NON_PRINT_PRODUCT_NEW = "icons/catalog/new/cat_product_new.png";
	public static final String NON_PRINT_PRODUCT_RETIRED = "icons/catalog/retired/cat_product_retired.png";

	/**
	 * The file names here do not follow one pattern across variants. That is harmless to the
	 * registry, which only needs each string to be unique and to resolve to a file inside the
	 * plugin.
	 */
	public static final String OPTION_PRODUCT_FULL_COLOR = "icons/catalog/full-color/cat_selection_option.png";
	public static final String OPTION_PRODUCT_LAB = "icons/catalog/lab/cat_product-selection_lab.png";
	public static final String OPTION_PRODUCT_NEW = "icons/catalog/new/cat_selection_option_new.png";
	public static final String OPTION_PRODUCT_RETIRED = "icons/catalog/retired/cat_selection_option_retired.png";

	public static final String OPTION_GROUP_TEXT_FULL_COLOR = "icons/catalog/full-color/cat_text_option.png";
	public static final String OPTION_GROUP_TEXT_LAB = "icons/catalog/lab/cat_text_option_lab.png";
	public static final String OPTION_GROUP_TEXT_NEW = "icons/catalog/new/cat_text_option_new.png";
	public static final String OPTION_GROUP_TEXT_RETIRED = "icons/catalog/retired/cat_text_option_retired.png";

	public static final String OPTION_GROUP_PRODUCT_SELECTION_FULL_COLOR = "icons/catalog/full-color/cat_product_selection.png";
	public static final String OPTION_GROUP_PRODUCT_SELECTION_LAB = "icons/catalog/lab/cat_product_selection_lab.png";
	public static final String OPTION_GROUP_PRODUCT_SELECTION_NEW = "icons/catalog/new/cat_product_selection_new.png";
	public static final String OPTION_GROUP_PRODUCT_SELECTION_RETIRED = "icons/catalog/retired/cat_product_selection_retired.png";

	public static final String OPTION_GROUP_PRODUCT_TOGGLE_FULL_COLOR = "icons/catalog/full-color/cat_product_toggle.png";
	public static final String OPTION_GROUP_PRODUCT_TOGGLE_LAB = "icons/catalog/lab/cat_product_toggle_lab.png";
	public static final String OPTION_GROUP_PRODUCT_TOGGLE_NEW = "icons/catalog/new/cat_product_toggle_new.png";
	public static final String OPTION_GROUP_PRODUCT_TOGGLE_RETIRED = "icons/catalog/retired/cat_product_toggle_retired.png";

	public static final String OPTION_GROUP_IMAGE_TOGGLE_FULL_COLOR = "icons/catalog/full-color/cat_img_opt_toggle.png";
	public static final String OPTION_GROUP_IMAGE_TOGGLE_LAB = "icons/catalog/lab/cat_img_opt_toggle_lab.png";
	public static final String OPTION_GROUP_IMAGE_TOGGLE_NEW = "icons/catalog/new/cat_img_opt_toggle_new.png";
	public static final String OPTION_GROUP_IMAGE_TOGGLE_RETIRED = "icons/catalog/retired/cat_img__opttoggle_retired.png";

	public static final String OPTION_GROUP_IMAGE_CATEGORY_FULL_COLOR = "icons/catalog/full-color/cat_img_cat.png";
	public static final String OPTION_GROUP_IMAGE_CATEGORY_LAB = "icons/catalog/lab/cat_img_cat_lab.png";
	public static final String OPTION_GROUP_IMAGE_CATEGORY_NEW = "icons/catalog/new/cat_img_cat_new.png";
	public static final String OPTION_GROUP_IMAGE_CATEGORY_RETIRED = "icons/catalog/retired/cat_img_cat_retired.png";

	public static final String OPTION_GROUP_IMAGE_SELECTION_FULL_COLOR = "icons/catalog/full-color/cat_img_opt_selection.png";
	public static final String OPTION_GROUP_IMAGE_SELECTION_LAB = "icons/catalog/lab/cat_img_opt_selection_lab.png";
	public static final String OPTION_GROUP_IMAGE_SELECTION_NEW = "icons/catalog/new/cat_img_opt_selection_new.png";
	public static final String OPTION_GROUP_IMAGE_SELECTION_RETIRED = "icons/catalog/retired/cat_img_opt_selection_retired.png";

	public static final String OPTION_GROUP_ORDER_CATEGORY_FULL_COLOR = "icons/catalog/full-color/cat_order_cat.png";
	public static final String OPTION_GROUP_ORDER_CATEGORY_LAB = "icons/catalog/lab/cat_order_cat_lab.png";
	public static final String OPTION_GROUP_ORDER_CATEGORY_NEW = "icons/catalog/new/cat_order_cat_new.png";
	public static final String OPTION_GROUP_ORDER_CATEGORY_RETIRED = "icons/catalog/retired/cat_order_cat_retired.png";

	public static final String OPTION_GROUP_ORDER_TOGGLE_FULL_COLOR = "icons/catalog/full-color/cat_order_opt_toggle.png";
	public static final String OPTION_GROUP_ORDER_TOGGLE_LAB = "icons/catalog/lab/cat_order_opt_toggle_lab.png";
	public static final String OPTION_GROUP_ORDER_TOGGLE_NEW = "icons/catalog/new/cat_order_opt_toggle_new.png";
	public static final String OPTION_GROUP_ORDER_TOGGLE_RETIRED = "icons/catalog/retired/cat_order_opt_toggle_retired.png";

	public static final String OPTION_GROUP_ORDER_SELECTION_FULL_COLOR = "icons/catalog/full-color/cat_order_opt_selection.png";
	public static final String OPTION_GROUP_ORDER_SELECTION_LAB = "icons/catalog/lab/cat_order_opt_selection_lab.png";
	public static final String OPTION_GROUP_ORDER_SELECTION_NEW = "icons/catalog/new/cat_order_opt_selection_new.png";
	public static final String OPTION_GROUP_ORDER_SELECTION_RETIRED = "icons/catalog/retired/cat_order_opt_selection_retired.png";

	public static final String BACKGROUNDS_CATEGORY_FULL_COLOR = "icons/catalog/full-color/cat_backgrounds_cat.png";
	public static final String BACKGROUNDS_CATEGORY_LAB = "icons/catalog/lab/cat_backgrounds_cat_lab.png";
	public static final String BACKGROUNDS_CATEGORY_NEW = "icons/catalog/new/cat_backgrounds_cat_new.png";
	public static final String BACKGROUNDS_CATEGORY_RETIRED = "icons/catalog/retired/cat_backgrounds_cat_retired.png";

	/**
	 * These two category keys have only a full-color file and no lab, new or retired counterpart.
	 * A caller asking for another variant of them must fall back to something else, because there
	 * is no other key to fetch.
	 */
	public static final String PRODUCT_CATEGORY = "icons/catalog/full-color/cat_product_cat.png";
	public static final String OPTION_CATEGORY = "icons/catalog/full-color/cat_opt_cat.png";
	/**
	 * Shipping icons sit at the icons root and have a single image each, with no per-variant
	 * files.
	 */
	public static final String OPTION_GROUP_SHIPPING = "icons/menu_OptionGroupShipping.png";
	public static final String OPTION_SHIPPING = "icons/menu_OptionShipping.png";

	/**
	 * The plain retire icon and its overlay version are separate keys, so a caller that composes
	 * the overlay onto another image fetches RETIRE_OVERLAY, not RETIRE.
	 */
	public static final String RETIRE = "icons/menu_retire.png";
	public static final String RETIRE_OVERLAY = "icons/menu_RetireOverlay.png";
	
	/**
	 * Populates the given registry with one descriptor per constant declared above, keyed by that
	 * constant. Only descriptors are stored at this point. The registry creates each actual image
	 * on the first get for its key and keeps it afterwards, so this call is cheap even though it
	 * lists many files. A key that is declared above but not put here would make registry.get
	 * return null for it. JFace's put replaces an existing descriptor, but it fails once a real
	 * image already exists for that key. Calling this twice on the same registry is therefore only
	 * harmless before any of these images have been fetched.
	 */
	public static void initializeImageRegistry(ImageRegistry registry)
	{
		// Each line pairs a key with the descriptor built from that same string. For example,
		// BACKGROUND_SET_LAB maps "icons/catalog/lab/cat_backgrounds_lab.png" to a descriptor for
		// that very path. A mistyped path is not caught here, because getImageDescriptor does not
		// open the file; any failure shows up only when the image is first fetched.
		registry.put(BACKGROUND_SET_FULL_COLOR, getImageDescriptor(BACKGROUND_SET_FULL_COLOR));
		registry.put(BACKGROUND_SET_LAB, getImageDescriptor(BACKGROUND_SET_LAB));
		registry.put(BACKGROUND_SET_NEW, getImageDescriptor(BACKGROUND_SET_NEW));
		registry.put(BACKGROUND_SET_RETIRED, getImageDescriptor(BACKGROUND_SET_RETIRED));
		
		
		// The order of put calls has no effect on lookups, since every entry is addressed by key.
		// New groups can be added anywhere in this method as long as each key is put exactly once.
		registry.put(PRODUCT_GROUP_FULL_COLOR, getImageDescriptor(PRODUCT_GROUP_FULL_COLOR));
		registry.put(PRODUCT_GROUP_LAB, getImageDescriptor(PRODUCT_GROUP_LAB));
		registry.put(PRODUCT_GROUP_NEW, getImageDescriptor(PRODUCT_GROUP_NEW));
		registry.put(PRODUCT_GROUP_IQ, getImageDescriptor(PRODUCT_GROUP_IQ));
		registry.put(PRODUCT_GROUP_RETIRED, getImageDescriptor(PRODUCT_GROUP_RETIRED));
		
		
		registry.put(COLLECTION_PRODUCT_FULL_COLOR, getImageDescriptor(COLLECTION_PRODUCT_FULL_COLOR));
		registry.put(COLLECTION_PRODUCT_LAB, getImageDescriptor(COLLECTION_PRODUCT_LAB));
		registry.put(COLLECTION_PRODUCT_NEW, getImageDescriptor(COLLECTION_PRODUCT_NEW));
		registry.put(COLLECTION_PRODUCT_RETIRED, getImageDescriptor(COLLECTION_PRODUCT_RETIRED));
		
		registry.put(PRINT_PRODUCT_NODE_FULL_COLOR, getImageDescriptor(PRINT_PRODUCT_NODE_FULL_COLOR));
		registry.put(PRINT_PRODUCT_NODE_LAB, getImageDescriptor(PRINT_PRODUCT_NODE_LAB));
		registry.put(PRINT_PRODUCT_NODE_NEW, getImageDescriptor(PRINT_PRODUCT_NODE_NEW));
		registry.put(PRINT_PRODUCT_NODE_RETIRED, getImageDescriptor(PRINT_PRODUCT_NODE_RETIRED));
		
		
		registry.put(PRINT_PRODUCT_TEXT_NODE_FULL_COLOR, getImageDescriptor(PRINT_PRODUCT_TEXT_NODE_FULL_COLOR));
		registry.put(PRINT_PRODUCT_TEXT_NODE_LAB, getImageDescriptor(PRINT_PRODUCT_TEXT_NODE_LAB));
		registry.put(PRINT_PRODUCT_TEXT_NODE_NEW, getImageDescriptor(PRINT_PRODUCT_TEXT_NODE_NEW));
		registry.put(PRINT_PRODUCT_TEXT_NODE_RETIRED, getImageDescriptor(PRINT_PRODUCT_TEXT_NODE_RETIRED));
		
		
		registry.put(PRINT_PRODUCT_FULL_COLOR, getImageDescriptor(PRINT_PRODUCT_FULL_COLOR));
		registry.put(PRINT_PRODUCT_LAB, getImageDescriptor(PRINT_PRODUCT_LAB));
		registry.put(PRINT_PRODUCT_NEW, getImageDescriptor(PRINT_PRODUCT_NEW));
		registry.put(PRINT_PRODUCT_RETIRED, getImageDescriptor(PRINT_PRODUCT_RETIRED));
		
		registry.put(NON_PRINT_PRODUCT_FULL_COLOR, getImageDescriptor(NON_PRINT_PRODUCT_FULL_COLOR));
		registry.put(NON_PRINT_PRODUCT_LAB, getImageDescriptor(NON_PRINT_PRODUCT_LAB));
		registry.put(NON_PRINT_PRODUCT_NEW, getImageDescriptor(NON_PRINT_PRODUCT_NEW));
		registry.put(NON_PRINT_PRODUCT_RETIRED, getImageDescriptor(NON_PRINT_PRODUCT_RETIRED));
		
		registry.put(OPTION_PRODUCT_FULL_COLOR, getImageDescriptor(OPTION_PRODUCT_FULL_COLOR));
		registry.put(OPTION_PRODUCT_LAB, getImageDescriptor(OPTION_PRODUCT_LAB));
		registry.put(OPTION_PRODUCT_NEW, getImageDescriptor(OPTION_PRODUCT_NEW));
		registry.put(OPTION_PRODUCT_RETIRED, getImageDescriptor(OPTION_PRODUCT_RETIRED));
		
		registry.put(OPTION_GROUP_TEXT_FULL_COLOR, getImageDescriptor(OPTION_GROUP_TEXT_FULL_COLOR));
		registry.put(OPTION_GROUP_TEXT_LAB, getImageDescriptor(OPTION_GROUP_TEXT_LAB));
		registry.put(OPTION_GROUP_TEXT_NEW, getImageDescriptor(OPTION_GROUP_TEXT_NEW));
		registry.put(OPTION_GROUP_TEXT_RETIRED, getImageDescriptor(OPTION_GROUP_TEXT_RETIRED));
		
		// The catalog group registers six keys, because the IMAGE_DOWNLOAD path is kept with the
		// catalog variants even though it has its own name.
		registry.put(CATALOG_FULL_COLOR, getImageDescriptor(CATALOG_FULL_COLOR));
		registry.put(CATALOG_LAB, getImageDescriptor(CATALOG_LAB));
		registry.put(CATALOG_IQ, getImageDescriptor(CATALOG_IQ));
		registry.put(CATALOG_NEW, getImageDescriptor(CATALOG_NEW));
		registry.put(CATALOG_RETIRED, getImageDescriptor(CATALOG_RETIRED));
		registry.put(IMAGE_DOWNLOAD, getImageDescriptor(IMAGE_DOWNLOAD));	
		
		
		// The overlay and shipping keys are registered like the rest. Whether the add overlay is
		// drawn over another icon is decided by the code that fetches it, not here.
		registry.put(ADD_OVERLAY, getImageDescriptor(ADD_OVERLAY));	
		registry.put(OPTION_GROUP_SHIPPING, getImageDescriptor(OPTION_GROUP_SHIPPING));	
		registry.put(OPTION_SHIPPING, getImageDescriptor(OPTION_SHIPPING));	
		
		
		// RETIRE and RETIRE_OVERLAY are two independent entries. Fetching one does not create or
		// cache the other.
		registry.put(RETIRE, getImageDescriptor(RETIRE));	
		registry.put(RETIRE_OVERLAY, getImageDescriptor(RETIRE_OVERLAY));	
		
		// The option-group families from here down (product selection, product toggle, image
		// toggle, image category, image selection, order category, order toggle, order selection)
		// each register exactly the four variants full color, lab, new and retired, matching their
		// constant blocks.
		registry.put(OPTION_GROUP_PRODUCT_SELECTION_FULL_COLOR, getImageDescriptor(OPTION_GROUP_PRODUCT_SELECTION_FULL_COLOR));
		registry.put(OPTION_GROUP_PRODUCT_SELECTION_LAB, getImageDescriptor(OPTION_GROUP_PRODUCT_SELECTION_LAB));
		registry.put(OPTION_GROUP_PRODUCT_SELECTION_NEW, getImageDescriptor(OPTION_GROUP_PRODUCT_SELECTION_NEW));
		registry.put(OPTION_GROUP_PRODUCT_SELECTION_RETIRED, getImageDescriptor(OPTION_GROUP_PRODUCT_SELECTION_RETIRED));
		
		
		registry.put(OPTION_GROUP_PRODUCT_TOGGLE_FULL_COLOR, getImageDescriptor(OPTION_GROUP_PRODUCT_TOGGLE_FULL_COLOR));
		registry.put(OPTION_GROUP_PRODUCT_TOGGLE_LAB, getImageDescriptor(OPTION_GROUP_PRODUCT_TOGGLE_LAB));
		registry.put(OPTION_GROUP_PRODUCT_TOGGLE_NEW, getImageDescriptor(OPTION_GROUP_PRODUCT_TOGGLE_NEW));
		registry.put(OPTION_GROUP_PRODUCT_TOGGLE_RETIRED, getImageDescriptor(OPTION_GROUP_PRODUCT_TOGGLE_RETIRED));
		
		
		registry.put(OPTION_GROUP_IMAGE_TOGGLE_FULL_COLOR, getImageDescriptor(OPTION_GROUP_IMAGE_TOGGLE_FULL_COLOR));
		registry.put(OPTION_GROUP_IMAGE_TOGGLE_LAB, getImageDescriptor(OPTION_GROUP_IMAGE_TOGGLE_LAB));
		registry.put(OPTION_GROUP_IMAGE_TOGGLE_NEW, getImageDescriptor(OPTION_GROUP_IMAGE_TOGGLE_NEW));
		registry.put(OPTION_GROUP_IMAGE_TOGGLE_RETIRED, getImageDescriptor(OPTION_GROUP_IMAGE_TOGGLE_RETIRED));
		
		
		
		registry.put(OPTION_GROUP_IMAGE_CATEGORY_FULL_COLOR, getImageDescriptor(OPTION_GROUP_IMAGE_CATEGORY_FULL_COLOR));
		registry.put(OPTION_GROUP_IMAGE_CATEGORY_LAB, getImageDescriptor(OPTION_GROUP_IMAGE_CATEGORY_LAB));
		registry.put(OPTION_GROUP_IMAGE_CATEGORY_NEW, getImageDescriptor(OPTION_GROUP_IMAGE_CATEGORY_NEW));
		registry.put(OPTION_GROUP_IMAGE_CATEGORY_RETIRED, getImageDescriptor(OPTION_GROUP_IMAGE_CATEGORY_RETIRED));
		
		
		
		registry.put(OPTION_GROUP_IMAGE_SELECTION_FULL_COLOR, getImageDescriptor(OPTION_GROUP_IMAGE_SELECTION_FULL_COLOR));
		registry.put(OPTION_GROUP_IMAGE_SELECTION_LAB, getImageDescriptor(OPTION_GROUP_IMAGE_SELECTION_LAB));
		registry.put(OPTION_GROUP_IMAGE_SELECTION_NEW, getImageDescriptor(OPTION_GROUP_IMAGE_SELECTION_NEW));
		registry.put(OPTION_GROUP_IMAGE_SELECTION_RETIRED, getImageDescriptor(OPTION_GROUP_IMAGE_SELECTION_RETIRED));
		
		
		
		registry.put(OPTION_GROUP_ORDER_CATEGORY_FULL_COLOR, getImageDescriptor(OPTION_GROUP_ORDER_CATEGORY_FULL_COLOR));
		registry.put(OPTION_GROUP_ORDER_CATEGORY_LAB, getImageDescriptor(OPTION_GROUP_ORDER_CATEGORY_LAB));
		registry.put(OPTION_GROUP_ORDER_CATEGORY_NEW, getImageDescriptor(OPTION_GROUP_ORDER_CATEGORY_NEW));
		registry.put(OPTION_GROUP_ORDER_CATEGORY_RETIRED, getImageDescriptor(OPTION_GROUP_ORDER_CATEGORY_RETIRED));
		
		
		registry.put(OPTION_GROUP_ORDER_TOGGLE_FULL_COLOR, getImageDescriptor(OPTION_GROUP_ORDER_TOGGLE_FULL_COLOR));
		registry.put(OPTION_GROUP_ORDER_TOGGLE_LAB, getImageDescriptor(OPTION_GROUP_ORDER_TOGGLE_LAB));
		registry.put(OPTION_GROUP_ORDER_TOGGLE_NEW, getImageDescriptor(OPTION_GROUP_ORDER_TOGGLE_NEW));
		registry.put(OPTION_GROUP_ORDER_TOGGLE_RETIRED, getImageDescriptor(OPTION_GROUP_ORDER_TOGGLE_RETIRED));
		
		
		registry.put(OPTION_GROUP_ORDER_SELECTION_FULL_COLOR, getImageDescriptor(OPTION_GROUP_ORDER_SELECTION_FULL_COLOR));
		registry.put(OPTION_GROUP_ORDER_SELECTION_LAB, getImageDescriptor(OPTION_GROUP_ORDER_SELECTION_LAB));
		registry.put(OPTION_GROUP_ORDER_SELECTION_NEW, getImageDescriptor(OPTION_GROUP_ORDER_SELECTION_NEW));
		registry.put(OPTION_GROUP_ORDER_SELECTION_RETIRED, getImageDescriptor(OPTION_GROUP_ORDER_SELECTION_RETIRED));
		
		registry.put(BACKGROUNDS_CATEGORY_FULL_COLOR, getImageDescriptor(BACKGROUNDS_CATEGORY_FULL_COLOR));
		registry.put(BACKGROUNDS_CATEGORY_LAB, getImageDescriptor(BACKGROUNDS_CATEGORY_LAB));
		registry.put(BACKGROUNDS_CATEGORY_NEW, getImageDescriptor(BACKGROUNDS_CATEGORY_NEW));
		registry.put(BACKGROUNDS_CATEGORY_RETIRED, getImageDescriptor(BACKGROUNDS_CATEGORY_RETIRED));
		
		// These two single-variant category keys close the list. After this line, every constant
		// declared in the class has a registry entry.
		registry.put(PRODUCT_CATEGORY, getImageDescriptor(PRODUCT_CATEGORY));
		registry.put(OPTION_CATEGORY, getImageDescriptor(OPTION_CATEGORY));
	}
	
    /**
     * Turns a plugin-relative path into an ImageDescriptor. It is public and static, so callers
     * can also build a descriptor for one of these paths without going through the registry, for
     * example where a descriptor rather than a shared image is needed.
     */
    public static ImageDescriptor getImageDescriptor(String location) {
        // The plugin id passed here is fixed, so every location is resolved against this same
        // bundle. The constants above therefore have to name files packaged inside this plugin,
        // not in the caller's plugin. The result comes straight from
        // CommonClientUI.imageDescriptorFromPlugin, and this method adds no checks of its own.
        return CommonClientUI.imageDescriptorFromPlugin("com.ixdedor.client.common.core.ui", location);
    }
}
