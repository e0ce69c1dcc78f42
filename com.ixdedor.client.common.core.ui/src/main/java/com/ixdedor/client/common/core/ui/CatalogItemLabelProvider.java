/*
 * Supplies the text and icon for each element shown in a catalog tree viewer. getText maps
 * catalog, product, option and override elements to a name or a fixed label, and returns an empty
 * string for anything it does not match. getImage asks getImageKey for a plugin-relative icon path
 * and falls back to the workbench's generic element image when that key is null. Most icon choices
 * go through getKey, which picks one of five variants: unsaved, retired, service 1, another
 * service than the session's, or the session's own. The session's service is read once into a
 * field when the provider is created.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.client.common.core.data.LoadingNode;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.IRetirableHandleItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Background;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.ImageDownloadProduct;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.NodeAttributeSet;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductAttributeSet;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.CatalogProductState;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.DataFieldType;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class CatalogItemLabelProvider extends LabelProvider {

  /**
   * Captured once when the provider is constructed, so belongToMyService compares against the
   * service that was current at that moment, not at render time.
   */
  private Service service = IQSessionManager.getInstance().getService();

  @Override
  public String getText(Object element) {
    // The checks run top to bottom and the first type that matches wins, so an element that is
    // several of these types is named by the earliest check.
    if (element instanceof Service) {
      return ((Service) element).getName();
    }
    if (element instanceof Catalog) {
      return ((Catalog) element).getName();
    }
    if (element instanceof Category) {
      return ((Category) element).getName();
    }
    if (element instanceof BackgroundSet) {
      return ((BackgroundSet) element).getName();
    }
    if (element instanceof Background) {
      return ((Background) element).getName();
    }
    if (element instanceof ProductGroup) {
      return ((ProductGroup) element).getName();
    }
    if (element instanceof Product) {
      return ((Product) element).getName();
    }
    if (element instanceof Node) {
      return ((Node) element).getName();
    }
    if (element instanceof OptionGroup) {      
      // a text option group is shown by the name of its first option
      if (element instanceof ProductOptionGroup && 
          ((ProductOptionGroup) element).getDataFieldType().equals(DataFieldType.TEXT)) {
        return ((Option)((ProductOptionGroup) element).getOptions().get(0)).getName();  
      }      
      return ((OptionGroup) element).getName();
    }
    if (element instanceof Option) {
      return ((Option) element).getName();
    }
    if (element instanceof BackgroundSet) {
      return ((BackgroundSet) element).getName();
    }
    if (element instanceof Background) {
      return ((Background) element).getName();
    }   
    // Attribute sets are not shown by a name of their own; each kind gets a fixed label instead.
    if (element instanceof OrderLevelAttributeSet) {
      return "Order Overrides";
    }   
    if (element instanceof ImageLevelAttributeSet) {
      return "Image Overrides";
    }   
    if (element instanceof ProductAttributeSet) {
      return "Product Overrides";
    }   
    if (element instanceof NodeAttributeSet) {
      return "Node Overrides";
    }   
    // Placeholder child shown while a tree node's real children are still being fetched.
    if (element instanceof LoadingNode) {
      return "Loading...";
    }   
    // Unmatched elements get an empty label rather than null.
    return "";
  }

  @Override
  public Image getImage(Object element) {
    // A null key means getImageKey had no icon for this element, for example an image-level option
    // group whose data field type is TEXT.
    String key = getImageKey(element);
    if (key != null) {
      return CommonClientUI.getDefault().getImage(key);
    } else {
      return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
    }
  }

  /**
   * Chooses the icon path by element type, and for option groups and categories also by their data
   * field or category type. Any combination not listed leaves the key null, and getImage then
   * shows the generic element image.
   */
  public String getImageKey(Object element) {
    String key = null;
    if (element instanceof Catalog) {
      key = getKey(element, "icons/catalog/full-color/cat_catalog.png", "icons/catalog/lab/cat_catalog_lab.png",
          "icons/catalog/new/cat_catalog_new.png", "icons/catalog/iq/cat_catalog_iq.png",
          "icons/catalog/iq/cat_catalog_retired.png");
    } else if (element instanceof ProductGroup) {
      key = getKey(element, "icons/catalog/full-color/cat_category.png", "icons/catalog/lab/cat_category_lab.png",
          "icons/catalog/new/cat_category_new.png", "icons/catalog/iq/cat_category_iq.png",
          "icons/catalog/retired/cat_category_retired.png");
    } else if (element instanceof PrintProduct) {
      // The iq variant repeats the full-color path here, so a print product of service 1 looks the
      // same as one of the session's own service.
      key = getKey(element, "icons/catalog/full-color/cat_print.png", "icons/catalog/lab/cat_print_lab.png",
          "icons/catalog/new/cat_print_new.png", "icons/catalog/full-color/cat_print.png",
          "icons/catalog/retired/cat_print_retired.png");
    } else if (element instanceof ImageDownloadProduct) {
      // This branch does not call getKey, so image download products show the same icon whether
      // they are new, retired or from any service.
      key = "icons/catalog/iq/cat_digital_iq.png";
    } else if (element instanceof CollectionProduct) {
      key = getKey(element, "icons/catalog/full-color/cat_collection.png",
          "icons/catalog/lab/cat_collection_lab.png", "icons/catalog/new/cat_collection_new.png",
          "icons/catalog/full-color/cat_collection.png", "icons/catalog/retired/cat_collection_retired.png");
    } else if (element instanceof NonPrintProduct) {
      key = getKey(element, "icons/catalog/full-color/cat_product.png", "icons/catalog/lab/cat_product_lab.png",
          "icons/catalog/new/cat_product_new.png", "icons/catalog/full-color/cat_product.png",
          "icons/catalog/retired/cat_product_retired.png");
    } else if (element instanceof Node && ((Node) element).getNodeType() != NodeType.TEXT) {
      key = getKey(element, "icons/catalog/full-color/cat_node.png", "icons/catalog/lab/cat_node_lab.png",
          "icons/catalog/new/cat_node_new.png", "icons/catalog/full-color/cat_node.png",
          "icons/catalog/retired/cat_node_retired.png");
    } else if (element instanceof Node && ((Node) element).getNodeType() == NodeType.TEXT) {
      key = getKey(element, "icons/catalog/full-color/cat_text_node.png",
          "icons/catalog/lab/cat_text_node_lab.png", "icons/catalog/new/cat_text_node_new.png",
          "icons/catalog/full-color/cat_text_node.png", "icons/catalog/retired/cat_text_node_retired.png");
    } else if (element instanceof OptionGroup) {
      // The icon depends on both the group's level (product, image or order) and its data field
      // type. Only product groups have a TEXT variant.
      DataFieldType type = ((OptionGroup) element).getDataFieldType();
      if (element instanceof ProductOptionGroup) {
        if (type == DataFieldType.TEXT) {
          key = getKey(element, "icons/catalog/full-color/cat_text_option.png",
              "icons/catalog/lab/cat_text_option_lab.png", "icons/catalog/new/cat_text_option_new.png",
              "icons/catalog/full-color/cat_text_option.png",
              "icons/catalog/retired/cat_text_option_retired.png");
        } else if (type == DataFieldType.SELECTION) {
          key = getKey(element, "icons/catalog/full-color/cat_product_selection.png",
              "icons/catalog/lab/cat_product_selection_lab.png",
              "icons/catalog/new/cat_product_selection_new.png",
              "icons/catalog/full-color/cat_product_selection.png",
              "icons/catalog/retired/cat_product_selection_retired.png");
        } else if (type == DataFieldType.BOOLEAN) {
          key = getKey(element, "icons/catalog/full-color/cat_product_toggle.png",
              "icons/catalog/lab/cat_product_toggle_lab.png",
              "icons/catalog/new/cat_product_toggle_new.png",
              "icons/catalog/full-color/cat_product_toggle.png",
              "icons/catalog/retired/cat_product_toggle_retired.png");
        }
      } else if (element instanceof ImageLevelOptionGroup) {
        if (type == DataFieldType.SELECTION) {
          key = getKey(element, "icons/catalog/full-color/cat_img_opt_selection.png",
              "icons/catalog/lab/cat_img_opt_selection_lab.png",
              "icons/catalog/new/cat_img_opt_selection_new.png",
              "icons/catalog/full-color/cat_img_opt_selection.png",
              "icons/catalog/retired/cat_img_opt_selection_retired.png");
        } else if (type == DataFieldType.BOOLEAN) {
          key = getKey(element, "icons/catalog/full-color/cat_img_opt_toggle.png",
              "icons/catalog/lab/cat_img_opt_toggle_lab.png",
              "icons/catalog/new/cat_img_opt_toggle_new.png",
              "icons/catalog/full-color/cat_img_opt_toggle.png",
              "icons/catalog/retired/cat_img__opttoggle_retired.png");
        }
      } else if (element instanceof OrderLevelOptionGroup) {
        if (type == DataFieldType.SELECTION) {
          key = getKey(element, "icons/catalog/full-color/cat_order_opt_selection.png",
              "icons/catalog/lab/cat_order_opt_selection_lab.png",
              "icons/catalog/new/cat_order_opt_selection_new.png",
              "icons/catalog/full-color/cat_order_opt_selection.png",
              "icons/catalog/retired/cat_order_opt_selection_retired.png");
        } else if (type == DataFieldType.BOOLEAN) {
          key = getKey(element, "icons/catalog/full-color/cat_order_opt_toggle.png",
              "icons/catalog/lab/cat_order_opt_toggle_lab.png",
              "icons/catalog/new/cat_order_opt_toggle_new.png",
              "icons/catalog/full-color/cat_order_opt_toggle.png",
              "icons/catalog/retired/cat_order_opt_toggle_retired.png");
        }
      }

    } else if (element instanceof Category) {

      // Only BACKGROUND, IMAGE and ORDER categories get an icon; any other category type leaves
      // the key null.
      CategoryType type = ((Category) element).getCategoryType();
      if (type == CategoryType.BACKGROUND) {
        key = getKey(element, "icons/catalog/full-color/cat_backgrounds_cat.png",
            "icons/catalog/lab/cat_backgrounds_cat_lab.png",
            "icons/catalog/new/cat_backgrounds_cat_new.png",
            "icons/catalog/full-color/cat_backgrounds_cat.png",
            "icons/catalog/retired/cat_backgrounds_cat_retired.png");
      } else if (type == CategoryType.IMAGE) {
        key = getKey(element, "icons/catalog/full-color/cat_img_cat.png",
            "icons/catalog/lab/cat_img_cat_lab.png", "icons/catalog/new/cat_img_cat_new.png",
            "icons/catalog/full-color/cat_img_cat.png", "icons/catalog/retired/cat_img_cat_retired.png");
      } else if (type == CategoryType.ORDER) {
        key = getKey(element, "icons/catalog/full-color/cat_order_cat.png",
            "icons/catalog/lab/cat_order_cat_lab.png", "icons/catalog/new/cat_order_cat_new.png",
            "icons/catalog/full-color/cat_order_cat.png", "icons/catalog/retired/cat_order_cat_retired.png");
      }
    } else if (element instanceof BackgroundSet) {
      key = getKey(element, "icons/catalog/full-color/cat_backgrounds.png",
          "icons/catalog/lab/cat_backgrounds_lab.png", "icons/catalog/new/cat_backgrounds_new.png",
          "icons/catalog/full-color/cat_backgrounds.png", "icons/catalog/retired/cat_backgrounds_retired.png");
    }
    return key;
  }

  /**
   * Tests run in a fixed priority order. An item with ID 0 gets newKey even if it is retired. A
   * saved item that is not retired and whose handle names service 1 gets iqKey even when the
   * session's service is also 1. An object that is not an IHandleItem fails both service checks
   * and so gets labKey.
   */
  private String getKey(Object o, String fullColorKey, String labKey, String newKey, String iqKey, String retiredKey) {
    if (o instanceof AbstractIntegerIdentityItem && ((AbstractIntegerIdentityItem) o).getID() == 0) {
      return newKey;
    }
    if (o instanceof IRetirableHandleItem && isItemRetired((IRetirableHandleItem) o)) {
      return retiredKey;
    }
    if (belongToIQ(o)) {
      return iqKey;
    }
    if (!belongToMyService(o)) {
      return labKey;
    }
    return fullColorKey;
  }

  /**
   * An item counts as retired if it has a retirement date, or if it is a Product whose internal
   * state is MARKED even without a date.
   */
  public boolean isItemRetired(IRetirableHandleItem item) {
    if (item.getRetiredOn() != null || (item instanceof Product && ((Product) item).getInternalState() == CatalogProductState.MARKED)) {
      return true;
    }
    return false;
  }
  
  /**
   * Reads the service identifier from the item's handle for the Service item type URI and compares
   * it with the session service's ID. A missing or non-numeric identifier makes Integer.valueOf
   * throw NumberFormatException. Objects that are not IHandleItems return false.
   */
  public boolean belongToMyService(Object element) {
    if (element instanceof IHandleItem) {
      IItemHandle itemHandle = ((IHandleItem) element).getItemHandle();
      if (service.getID() == Integer.valueOf(itemHandle.getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Uses the same handle lookup as belongToMyService, but compares the identifier with the fixed
   * value 1 instead of the session's service.
   */
  public boolean belongToIQ(Object element) {
    if (element instanceof IHandleItem) {
      IItemHandle itemHandle = ((IHandleItem) element).getItemHandle();
      if (1 == Integer.valueOf(itemHandle.getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()))) {
        return true;
      }
    }
    return false;
  }
}
