/*
 * Connects an Option's product-specific attribute set to the shared option property editor.
 * setProperties records the option and product, then calls updateBaseItem in read mode to find an
 * existing ProductAttributeSet. In that mode an empty set is dropped, and the editor is bound only
 * when a set remains. In edit mode updateBaseItem finds or creates the set so edits have a place
 * to be stored.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.option.ProductAttributeSet;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProductOptionPropertyComposite extends OptionPropertyComposite<Option> {

	Product product;

	public ProductOptionPropertyComposite(IEditorPartContainer container, FormToolkit toolkit,
			AbstractLabAttribute attribute) {
		super(container, toolkit, attribute);
	}

	@Override
	public OptionAttributeSet updateBaseItem(boolean editMode) {
		if (product != null && parentItem != null) {
			if (editMode) {
				for (OptionAttributeSet oas : parentItem.getAttributeSets()) {
					if (oas instanceof ProductAttributeSet) {
						baseItem = oas;
						break;
					}
				}

				// The new set is linked to its parent option and added to the option's list, so it
				// is found by the loop above on later calls.
				if (baseItem == null) {
					// Create new attribute set
					ProductAttributeSet oas = new ProductAttributeSet();
					oas.setParentOption(parentItem);
					parentItem.getAttributeSets().add(oas);

					baseItem = oas;
				}
			} else {
				for (OptionAttributeSet oa : parentItem.getAttributeSets()) {
					if (oa instanceof ProductAttributeSet) {
						if (oa.getAttributes().size() == 0) {
							// The break right after this removal ends the loop before the list's
							// iterator is used again.
							parentItem.getAttributeSets().remove(oa);						
							baseItem = null;
						} else {
							baseItem = oa;
						}
						break;
					}
				}
			}
		}

		return baseItem;

	}
	
	public void setProperties(Option option, Product product, boolean edit) {
		setParentItem(option, edit);
		this.product = product;
		updateBaseItem(false);
		
		// With no remaining set the editor is left unbound rather than pointed at null.
		if (baseItem != null)
			setBaseItem(baseItem, edit);
	}

}
