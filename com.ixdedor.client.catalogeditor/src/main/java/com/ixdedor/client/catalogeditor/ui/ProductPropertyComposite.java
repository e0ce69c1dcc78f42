/*
 * Keeps per-attribute values in a Product's attribute list for the generic property editor. Each
 * hook looks up the product's Attribute for the given lab attribute. Updates change, add or remove
 * that entry and then mark the editor container dirty. An image value that neither starts with
 * http nor names an existing local file is turned into a catalog resource URL. That URL is
 * formatted from the product's service identifier, its ID and the stored value.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.support.AttributeValueType;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProductPropertyComposite extends PropertyComposite<Product> {

	public ProductPropertyComposite(IEditorPartContainer container, FormToolkit toolkit, AbstractLabAttribute attribute) {
		super(container, toolkit, attribute);
	}

	@Override
	protected void removeProperty(Product baseItem, AbstractLabAttribute attribute) {
		Attribute removeAttribute = baseItem.getAttribute(attribute);
		if (removeAttribute != null)
			baseItem.getAttributes().remove(removeAttribute);
		container.setDirty();

	}

	@Override
	protected void updateProperty(Product baseItem, AbstractLabAttribute attribute, String newValue) {
		
		Attribute att = baseItem.getAttribute(attribute);
		if (att !=null) {
			// An empty value deletes an existing attribute instead of storing an empty string.
			if (!newValue.equals("")) {
				att.setAttributeValue(newValue);
			}
			else {
				baseItem.getAttributes().remove(att);
			}
		}
		else {
			// No entry yet: one is created even for an empty value, and its parent is set so it
			// can be traced back to the product.
			att = new Attribute();
			att.setAttribute(attribute);
			att.setAttributeValue(newValue);
			att.setParent(baseItem);
			baseItem.getAttributes().add(att);
		}
		container.setDirty();
	}

	@Override
	protected String getPropertyValue(Product baseItem, AbstractLabAttribute attribute) {
		Attribute att = baseItem.getAttribute(attribute);
		if (att != null) {
			// Check for images
			if (att.getAttributeValue() != null && attribute.getType() == AttributeValueType.IMAGE) {
				// A stored "http..." value is returned unchanged. A stored "img.png" with no such
				// local file is returned as the formatted resource URL instead.
				if (!att.getAttributeValue().startsWith("http")) {
					File imageFile = new File(att.getAttributeValue());
					if (!imageFile.exists()) {
						return MessageFormat.format(CommonURLProvider.CATALOG_PRODUCT_RESOURCE_URL,
								Integer.valueOf(baseItem.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI())),
								baseItem.getID(), att.getAttributeValue());
					}
				}
			}
			return att.getAttributeValue();
		} else
			return "";
	}

	@Override
	protected boolean supportRemoval(Product baseItem, AbstractLabAttribute attribute) {
		Attribute att = baseItem.getAttribute(attribute);
		if (att != null) {
			// An existing attribute may be removed only when its parent's ID is 0, and an absent
			// attribute always reports removal as supported.
			if (((AbstractIntegerIdentityItem)att.getParent()).getID() == 0)
				return true;
			else
				return false;
		}
		return true;
	}

	@Override
	protected boolean propertyExist(Product baseItem, AbstractLabAttribute attribute) {
		Attribute att = baseItem.getAttribute(attribute);
		if (att != null)
			return true;
		return false;
	}

}
