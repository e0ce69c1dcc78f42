package com.ixdedor.client.catalogeditor.util;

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
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.support.CategoryType;

import java.util.List;

/**
 * Class that sets IDs of the catalog or its components to zero in order to produce a copy of that catalog on save
 */
public class CatalogCloningUtil {
    
    /**
     * Sets the ID of the product group to zero as well as the ID's of its children (products, nested product groups, 
     * option groups)
     */
    public static void setProductGroupIDToZero (ProductGroup productgroup){
        // A zero ID marks the object as new, so saving produces a copy. The retired date of
        // product groups is left as is, unlike products.
        productgroup.setID(0);
        
        List<ProductGroup> productgroups = productgroup.getProductGroups();
        if (productgroups.size() > 0){
            setProductGroupListIDsToZero(productgroups);
        }
        
        List<Product> products = productgroup.getProducts();
        if(products.size() > 0){
            setProductListIDsToZero(products);
        }
    }
    
    /**
     * Sets the ID of the product to zero as well as the ID's of its children (option groups, nodes)
     */
    public static void setProductIDToZero (Product product){
        product.setID(0);
        // The retired date is cleared too, so the copy does not inherit it.
        product.setRetiredOn(null);
        
        List<ProductOptionGroup> optiongroups = product.getOptionGroups();
        if (optiongroups.size()>0){
            setOptionGroupIDsToZero(optiongroups);
        }
        
        // Only print products carry nodes.
        if ((product instanceof PrintProduct) && (((PrintProduct) product).getNodes().size() > 0)){
            List<Node> nodes = ((PrintProduct) product).getNodes();
            if(nodes.size() > 0){
                setNodeIDsToZero(nodes);
            }
        }
    }
    
    /**
     * Sets the ID of the node to zero
     */
    public static void setNodeIDToZero (Node node){
        // Only the ID changes here. The node's retired date is never touched.
        node.setID(0);
}

    /**
    * Sets the ID of the background set to zero
    */
    public static void setBackgroundIDToZero (BackgroundSet bgs){
        // Clears the retired date as well, unlike setBackgroundSetIDsToZero, which only zeroes
        // IDs.
        bgs.setID(0);
        bgs.setRetiredOn(null);
    }
    
    /**
     * Sets the ID of the option group to zero as well as the IDs of its children (options)
     */
    public static void setOptionGroupIDToZero (OptionGroup og){
        og.setID(0);
        og.setRetiredOn(null);
        
        List<Option> options = og.getOptions();
        if (options.size()>0){
            setOptionIDsToZero(options);
        }
    }
    
    /**
     * Sets the ID of the option to zero
     */
    public static void setOptionIDToZero(Option option){
        option.setID(0);
    }
    
    /**
     * Sets the ID of the catalog and its children to zero (categories, product groups, products, etc.)
     */
    public static void setCatalogIDsToZero (Catalog c){
        // Entry point for a whole catalog. It walks product groups recursively and then
        // categories, clearing retired dates on the catalog, products and option groups.
        c.setID(0);
        c.setRetiredOn(null);
        
        setProductGroupListIDsToZero(c.getProductGroups());
        setCategoryIDsToZero(c.getCategories());
    }
    
    /**
     * Category retired dates are kept. A category of any other type gets only its own ID zeroed.
     */
    public static void setCategoryIDsToZero (List<Category> categories) {
        for (Category c : categories){
            c.setID(0);
            if(c.getCategoryType() == CategoryType.IMAGE){
                setOptionGroupIDsToZero(((ImageOptionCategory) c).getOptionGroups());
            }
            else if(c.getCategoryType() == CategoryType.ORDER){
                setOptionGroupIDsToZero(((OrderOptionCategory) c).getOptionGroups());
            }
            else if(c.getCategoryType() == CategoryType.BACKGROUND){
                setBackgroundSetIDsToZero(((BackgroundSetCategory) c).getBackgroundSets());
            }
        }
    }
    
    /**
     * Recurses once per nesting level of product groups.
     */
    public static void setProductGroupListIDsToZero (List<ProductGroup> productGroups) {
        for (ProductGroup pg : productGroups) {
            pg.setID(0);
            
            if (pg.getProductGroups().size() > 0){
                setProductGroupListIDsToZero(pg.getProductGroups());
            }
            List<Product> products = pg.getProducts();
            if (products.size() > 0){
                setProductListIDsToZero(products);
            }
        }
    }
    
    public static void setBackgroundSetIDsToZero (List<BackgroundSet> backgroundsets) {
        for (BackgroundSet bgs : backgroundsets){
            bgs.setID(0);
        }
    }
    
    public static void setProductListIDsToZero (List<Product> products) {
        for (Product product : products) {
            product.setID(0);
            product.setRetiredOn(null);
            
            if (product instanceof PrintProduct){
                List<Node> nodes = ((PrintProduct) product).getNodes();
                if (nodes.size() > 0){
                    setNodeIDsToZero(nodes);
                }
            }
            List<ProductOptionGroup> optionGroups = product.getOptionGroups();
            if(optionGroups.size() > 0){
                setOptionGroupIDsToZero(optionGroups);
            }
        }
    }
    
    public static void setNodeIDsToZero (List<Node> nodes) {
        for (Node node : nodes){
            node.setID(0);
        }
    }
    
    /**
     * Takes a wildcard list so image, order and product option groups can share this method.
     */
    public static void setOptionGroupIDsToZero (List<? extends OptionGroup> optionGroups) {
        for(OptionGroup pog : optionGroups){
            pog.setID(0);
            pog.setRetiredOn(null);
            
            List<Option> options = pog.getOptions();
            if (options.size() > 0){
                setOptionIDsToZero(options);
            }
        }
    }
    
    public static void setOptionIDsToZero (List<Option> options){
        for (Option option : options){
            option.setID(0);
        }
    }
}
