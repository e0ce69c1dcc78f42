/*
 * Holds the plugin-relative icon paths used by the shared UI and registers each of them in an
 * ImageRegistry. Each constant serves as both the registry key and the file path inside this
 * plugin, so callers fetch an image from the registry with the same string that was used to load
 * it. initializeImageRegistry is meant to run once per registry, typically when the registry is
 * first set up. The paths are resolved against the bundle named in getImageDescriptor.
 */
package com.ixdedor.client.common.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * Every constant declared below is registered by initializeImageRegistry. A new key needs a
 * matching put there, or registry lookups for it will find nothing.
 */
public class CommonUIImageKeys {

  // nav images
  public static final String NAV_EDIT = "icons/nav/nav_edit.png";
  public static final String NAV_PUBLISH = "icons/nav/nav_publish.png";
  public static final String NAV_REFRESH = "icons/nav/nav_refresh.png";
  public static final String NAV_REVERT = "icons/nav/nav_revert.png";
  public static final String NAV_SAVE = "icons/nav/nav_save.png";
  public static final String NAV_CANCEL = "icons/nav/nav_cancel.png";

  // button images
  public static final String BUTTON_ADD_BACKGROUND = "icons/button/button_add_background.png";
  public static final String BUTTON_ADD_CATEGORY = "icons/button/button_add_category.png";
  public static final String BUTTON_ADD_PACKAGE = "icons/button/button_add_package.png";
  public static final String BUTTON_ADD_OPTION_CATEGORY = "icons/button/button_add_opt_cat.png";
  public static final String BUTTON_ADD = "icons/button/button_add.png";
  public static final String BUTTON_COPY = "icons/button/button_copy.png";
  public static final String BUTTON_DELETE = "icons/button/button_delete.png";
  public static final String BUTTON_MOVE_DOWN = "icons/button/button_move_down.png";
  public static final String BUTTON_MOVE_UP = "icons/button/button_move_up.png";
  public static final String BUTTON_PASTE = "icons/button/button_paste.png";

  public static final String BUTTON_ADD_BACKGROUND_CATEGORY = "icons/button/button_add_background_cat.png";
  public static final String BUTTON_ADD_IMAGE_CATEGORY = "icons/button/button_add_img_cat.png";
  public static final String BUTTON_ADD_ORDER_CATEGORY = "icons/button/button_add_order_cat.png";

  public static final String BUTTON_ARCHIVE = "icons/button/button_archive.png";
  public static final String BUTTON_UNARCHIVE = "icons/button/button_unarchive.png";

  /**
   * ImageRegistry.put throws IllegalArgumentException when a key is already present, so calling
   * this twice on the same registry fails on the first key. The registry holds descriptors and
   * creates the actual images only when they are first requested.
   */
  public static void initializeImageRegistry(ImageRegistry reg) {

    // nav images
    reg.put(NAV_EDIT, getImageDescriptor(NAV_EDIT));
    reg.put(NAV_PUBLISH, getImageDescriptor(NAV_PUBLISH));
    reg.put(NAV_REFRESH, getImageDescriptor(NAV_REFRESH));
    reg.put(NAV_REVERT, getImageDescriptor(NAV_REVERT));
    reg.put(NAV_SAVE, getImageDescriptor(NAV_SAVE));
    reg.put(NAV_CANCEL, getImageDescriptor(NAV_CANCEL));

    // buttons
    reg.put(BUTTON_ADD_BACKGROUND, getImageDescriptor(BUTTON_ADD_BACKGROUND));
    reg.put(BUTTON_ADD_CATEGORY, getImageDescriptor(BUTTON_ADD_CATEGORY));
    reg.put(BUTTON_ADD_OPTION_CATEGORY, getImageDescriptor(BUTTON_ADD_OPTION_CATEGORY));
    reg.put(BUTTON_ADD_PACKAGE, getImageDescriptor(BUTTON_ADD_PACKAGE));
    reg.put(BUTTON_ADD, getImageDescriptor(BUTTON_ADD));
    reg.put(BUTTON_COPY, getImageDescriptor(BUTTON_COPY));
    reg.put(BUTTON_DELETE, getImageDescriptor(BUTTON_DELETE));
    reg.put(BUTTON_MOVE_DOWN, getImageDescriptor(BUTTON_MOVE_DOWN));
    reg.put(BUTTON_MOVE_UP, getImageDescriptor(BUTTON_MOVE_UP));
    reg.put(BUTTON_PASTE, getImageDescriptor(BUTTON_PASTE));    
    reg.put(BUTTON_ADD_BACKGROUND_CATEGORY, getImageDescriptor(BUTTON_ADD_BACKGROUND_CATEGORY)); 
    reg.put(BUTTON_ADD_IMAGE_CATEGORY, getImageDescriptor(BUTTON_ADD_IMAGE_CATEGORY)); 
    reg.put(BUTTON_ADD_ORDER_CATEGORY, getImageDescriptor(BUTTON_ADD_ORDER_CATEGORY)); 
    reg.put(BUTTON_ARCHIVE, getImageDescriptor(BUTTON_ARCHIVE)); 
    reg.put(BUTTON_UNARCHIVE, getImageDescriptor(BUTTON_UNARCHIVE)); 
  }

  /**
   * The path is looked up inside the bundle with this plugin id. imageDescriptorFromPlugin returns
   * null when the file is not found.
   */
  public static ImageDescriptor getImageDescriptor(String symbolicName) {
    return CommonClientUI.imageDescriptorFromPlugin("com.ixdedor.client.common.core.ui", symbolicName);
  }
  
}
