/*
 * Checks a catalog tree for required values and records problems through the inherited message
 * manager. validate(Catalog) walks each ProductGroup, which recurses into sub-groups and products;
 * products branch by type into print-product or collection checks, and print-product nodes are
 * checked only for the LABMANAGER client type. Each check either adds an error under a per-element
 * key or removes that key, so running validation again after an edit clears the messages for
 * fields that are now valid.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.common.core.ui.editor.EditorValidator;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.support.CatalogProductState;

import java.text.MessageFormat;

import org.eclipse.ui.forms.IMessageManager;

public class CatalogValidator extends EditorValidator {
	/**
	 * Read once when the validator is built; price checks run only for the PUBLISHER client type.
	 */
	private boolean shouldValidatePrice = CatalogEditorFeatures.getInstance().getFeatures().getClientType() == ICatalogEditorFeatures.ClientType.PUBLISHER;

	public CatalogValidator(IMessageManager messageManager) {
		super(messageManager);
	}

	public void validate(Catalog c) {
		if(c.getName() == null || c.getName().equals("")) {
			addErrorMessage(c, "Catalog name is not specified, this is a required field.", "name");
		} else {
			removeMessage(c,"name");
		}

		// A catalog with no groups gets the pg error, and the group loop below then does nothing.
		if(c.getProductGroups().isEmpty()) {
			addErrorMessage(c, MessageFormat.format("Catalog ''{0}'' must contain atleast one category.", c.getName()), "pg");	        	        
		} else {
			removeMessage(c,"pg");
		}

		for(ProductGroup pg: c.getProductGroups())
			validate(pg);
	}


	public void validate(ProductGroup pg) {
		if(pg.getName() == null || pg.getName().equals("")) {
			addErrorMessage(pg, "Category name is not specified, this is a required field.", "name");
		} else {
			removeMessage(pg, "name");
		}

		// A group counts as empty only when it has neither sub-groups nor products; either one
		// clears the message.
		if(pg.getProductGroups().isEmpty() && pg.getProducts().isEmpty()) {
			addErrorMessage(pg,MessageFormat.format("Category ''{0}'' must contain atleast one sub-category or a product",pg.getName()),"empty");
		} else {
			removeMessage(pg,"empty");
		}

		for(ProductGroup spg: pg.getProductGroups())
			validate(spg);

		for(Product p: pg.getProducts())
			validate(p);
	}

	public void validate(Product p) {	
		// Retired products and marked products are skipped, and their earlier
		// messages stay as they were.
		if(p.getRetiredOn() == null && p.getInternalState() != CatalogProductState.MARKED){
			if(p.getName() == null || p.getName().equals("")) {
				addErrorMessage(p, "Product name is a not specified, this is a required field.", "name");
			} else {
				removeMessage(p, "name");
			}

			if(shouldValidatePrice){
				if(p.getPrice() == null || p.getPrice() <= 0 ) {
					addErrorMessage(p,MessageFormat.format("Product ''{0}'' is missing a price, this is a required field", p.getName()),"price");
				} else {
					removeMessage(p, "price");
				}
			}

			//validate type
			switch(p.getProductType()) {
			// The cast relies on the PRODUCT type; types other than PRODUCT and COLLECTION get no
			// further checks.
			case PRODUCT:
				validatePrintProduct((PrintProduct) p);
				break;
			case COLLECTION:
				validateCollection((CollectionProduct) p);
				break;
			}
		}
	}
	
	protected void validatePrintProduct(PrintProduct p) {
		// The same retired and marked skip is applied here, so a direct call also leaves such
		// products untouched.
		if(p.getRetiredOn() == null && p.getInternalState() != CatalogProductState.MARKED){
			if(p.getWidth() == null || p.getWidth() <= 0 ) {
				addErrorMessage(p,MessageFormat.format("Product ''{0}'' contains an invalid value for width. Width must be greater than 0", p.getName()),"width");
			} else {
				removeMessage(p, "width");
			}
			
			if(p.getHeight() == null || p.getHeight() <= 0 ) {
				addErrorMessage(p,MessageFormat.format("Product ''{0}'' contains an invalid value for height. Height must be greater than 0", p.getName()),"height");
			} else {
				removeMessage(p, "height");
			}
			
			//Validate Product Nodes IF LabManager
			if(CatalogEditorFeatures.getInstance().getFeatures().getClientType() == ICatalogEditorFeatures.ClientType.LABMANAGER){
				for(Node n: p.getNodes()){
					validateNode(n);
				}
			}
		}
		
	}

	protected void validateCollection(CollectionProduct p) {
		// Only retirement skips a collection here; a marked collection passed in directly is still
		// checked.
		if(p.getRetiredOn() != null){
			return;
		}
		
		if(!p.getIncludeAll()){
			if(p.getMinImages() == null || p.getMinImages() <= 0 ) {
				addErrorMessage(p,MessageFormat.format("Product ''{0}'' contains an invalid value for minimum images. Value must be greater than 0", p.getName()),"minImages");
			} else {
				removeMessage(p, "minImages");
			}

			// && binds tighter than ||, so the min-max comparison applies only when a minimum is
			// set. With min 5 and max 3 the maxImages error is added; with min null and max 3 only
			// the minImages error is.
			if(p.getMaxImages() == null || p.getMaxImages() <= 0 || p.getMinImages() != null && p.getMaxImages() < p.getMinImages()) {
				addErrorMessage(p,MessageFormat.format("Product ''{0}'' contains an invalid value for maximum images. Value must be greater than or equal to minimum images.", p.getName()),"maxImages");
			} else {
				removeMessage(p, "maxImages");
			}
		}else{
			removeMessage(p, "minImages");
			removeMessage(p, "maxImages");
		}
	}


	protected void validateNode(Node n){

		if(CatalogEditorFeatures.getInstance().getFeatures().getClientType() == ICatalogEditorFeatures.ClientType.LABMANAGER){
			if(n.getName() == null || n.getName().equals("")) {
				addErrorMessage(n, "Node name is a not specified, this is a required field.", "name");
			} else {
				removeMessage(n, "name");
			}

			if(n.getNodeID() == null) {
				addErrorMessage(n,MessageFormat.format("Node ''{0}'' contains an invalid value for Node ID.", n.getName()),"nodeID");
			} else {
				removeMessage(n, "nodeID");
			}

			// Zero passes; only a negative X raises this message, and the same holds for Y below.
			if(n.getX() < 0 ) {
				addErrorMessage(n,MessageFormat.format("Node ''{0}'' contains an invalid value for X. X must be greater than 0", n.getName()),"x");
			} else {
				removeMessage(n, "x");
			}

			if(n.getY() < 0 ) {
				addErrorMessage(n,MessageFormat.format("Node ''{0}'' contains an invalid value for Y. Y must be greater than 0", n.getName()),"y");
			} else {
				removeMessage(n, "y");
			}

			// Width and height, unlike X and Y, must be strictly positive.
			if(n.getWidth() <= 0 ) {
				addErrorMessage(n,MessageFormat.format("Node ''{0}'' contains an invalid value for width. Width must be greater than 0", n.getName()),"width");
			} else {
				removeMessage(n, "width");
			}

			if(n.getHeight() <= 0 ) {
				addErrorMessage(n,MessageFormat.format("Node ''{0}'' contains an invalid value for height. Height must be greater than 0", n.getName()),"height");
			} else {
				removeMessage(n, "height");
			}
		}
	}

}
