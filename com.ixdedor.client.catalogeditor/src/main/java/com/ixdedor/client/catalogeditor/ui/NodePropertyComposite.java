/*
 * Property page editor for a Node's attributes. Its hooks read, set, remove and check attributes
 * by their AbstractLabAttribute constant. Each change marks the editor container dirty.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.support.AttributeValueType;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.ui.forms.widgets.FormToolkit;

/*
 * Node Properties Property Page Editor
 */
public class NodePropertyComposite extends PropertyComposite<Node> {		
	public NodePropertyComposite(IEditorPartContainer container,
			FormToolkit toolkit, AbstractLabAttribute attribute) {
		super(container, toolkit, attribute);
	}

	@Override
	protected void removeProperty(Node baseItem, AbstractLabAttribute constant) {
		Attribute attribute = baseItem.getAttribute(constant);
		if(attribute != null) {
			baseItem.getAttributes().remove(attribute);
		}	
		
		// The container is marked dirty even when the node had no such attribute.
		container.setDirty();
	}

	@Override
	protected void updateProperty(Node baseItem, AbstractLabAttribute constant,
			String value) {
		Attribute attribute = baseItem.getAttribute(constant);
		if(attribute != null) {
			// An empty value removes an existing attribute; a missing attribute is created with
			// the given value and parented to the node.
			if(!value.equals("")) {
				attribute.setAttributeValue(value);
			} else {
				baseItem.getAttributes().remove(attribute);
			}
		} else {
			attribute = new Attribute();
			attribute.setAttribute(constant);
			attribute.setAttributeValue(value);
			attribute.setParent(baseItem);
			baseItem.getAttributes().add(attribute);
		}
		container.setDirty();
	}

	@Override
	protected String getPropertyValue(Node baseItem, AbstractLabAttribute constant) {
		Attribute attribute = baseItem.getAttribute(constant);
		if(attribute != null) {
			// For image attributes, a value that neither starts with http nor names an existing
			// local file is treated as a resource name, and a URL is formatted from the service
			// and product identifiers, the node ID and that name. A value such as logo.png becomes
			// such a URL, while an http address or an existing local path is returned as stored.
			if(attribute.getAttributeValue() != null && constant.getType() == AttributeValueType.IMAGE && !attribute.getAttributeValue().startsWith("http") && !(new File(attribute.getAttributeValue()).exists())){
				return MessageFormat.format(CommonURLProvider.CATALOG_PRODUCT_NODE_RESOURCE_URL,
						baseItem.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI()),
						baseItem.getItemHandle().getIdentifierForURI(Product.ITEM_TYPE.getItemTypeURI()),
						baseItem.getID(),
						attribute.getAttributeValue());
			}else{				
				return attribute.getAttributeValue();
			}
		}
		
		// Empty string, not null, when the node has no such attribute.
		return "";
	}

	@Override
	protected boolean supportRemoval(Node baseItem, AbstractLabAttribute constant) {
		Attribute attribute = baseItem.getAttribute(constant);
		if(attribute != null) {
			// An existing attribute can be removed only when the node's ID is 0; an absent
			// attribute can always be removed.
			if(baseItem.getID() == 0) {
				return true;
			}
			else{
				return false;
			}
		}
		
		return true;
	}
	
	protected boolean propertyExist(Node baseItem, AbstractLabAttribute constant){
		Attribute attribute = baseItem.getAttribute(constant);
		if(attribute != null){
			return true;
		}else{
			return false;
		}
	}
}
