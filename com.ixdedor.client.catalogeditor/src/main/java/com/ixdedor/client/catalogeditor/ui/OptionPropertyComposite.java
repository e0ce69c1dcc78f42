/*
 * Base for property editors whose edited object is an OptionAttributeSet belonging to a parent
 * item of type T. Reads, writes and removals work on the current set, and subclasses supply
 * updateBaseItem to find or create the set when a property is added and to discard it once empty.
 * setParentItem must be called before editing so that updateBaseItem has a parent to search.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;

import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class OptionPropertyComposite<T> extends PropertyComposite<OptionAttributeSet> {

	protected T parentItem;
	
	public OptionPropertyComposite(IEditorPartContainer container,
			FormToolkit toolkit, AbstractLabAttribute attribute) {
		super(container, toolkit, attribute);
	}

	@Override
	protected void removeProperty(OptionAttributeSet baseItem, AbstractLabAttribute constant) {
		if(baseItem != null){
			Attribute attribute = baseItem.getAttribute(constant);
			if(attribute != null) {
				baseItem.getAttributes().remove(attribute);
			}	
			
			container.setDirty();
			// After a removal the subclass may discard the now-empty set and clear the base item.
			this.updateBaseItem(false);
		}
	}

	@Override
	protected void updateProperty(OptionAttributeSet baseItem, AbstractLabAttribute constant,
			String value) {
		
		// The first value written when no set exists asks the subclass to find or create one; if
		// that still returns null, the write is skipped and the container is not marked dirty.
		if(baseItem == null) {
			baseItem = this.updateBaseItem(true);
		}

		if(baseItem != null){			
			Attribute attribute = baseItem.getAttribute(constant);
			if(attribute != null) {
				// An empty value removes the attribute, which can leave the set empty until a
				// later removeProperty or updateBaseItem(false) drops it.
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
	}

	@Override
	protected String getPropertyValue(OptionAttributeSet baseItem, AbstractLabAttribute constant) {
		
		if(baseItem != null){
			Attribute attribute = baseItem.getAttribute(constant);
			if(attribute != null) {
				return attribute.getAttributeValue();
			}
		}
		return "";
	}

	@Override
	protected boolean supportRemoval(OptionAttributeSet baseItem, AbstractLabAttribute constant) {
		if(baseItem != null){
			Attribute attribute = baseItem.getAttribute(constant);
			if(attribute != null) {
				// Removal depends on the owner's ID being 0: for an attribute inside an
				// OptionAttributeSet that owner is the set's parent option, otherwise the parent
				// itself read as an AbstractIntegerIdentityItem. An absent attribute can be
				// removed; a null set cannot.
				if(attribute.getParent() instanceof OptionAttributeSet){
					if (((OptionAttributeSet) attribute.getParent()).getParentOption().getID() == 0) {
						return true;
					}else{
						return false;
					}
				}else{
					if (((AbstractIntegerIdentityItem) attribute.getParent()).getID() == 0) {
						return true;
					}else{
						return false;
					}
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	protected boolean propertyExist(OptionAttributeSet baseItem, AbstractLabAttribute constant){
		if(baseItem != null){
			Attribute attribute = baseItem.getAttribute(constant);
			if(attribute != null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Sets the parent item and edit mode for this property composite
	 * @param parentItem
	 * @param isEdit
	 */
	protected void setParentItem(T parentItem, boolean isEdit) {
		this.parentItem = parentItem; 
		this.edit = isEdit;		
	}
	
	
	/**
	 * Handles updating the PropertyComposite's BaseItem.  If adding a property, the 
	 * BaseItem will be created if not already present.  If removing a property then the
	 * BaseItem will be removed from property composite if there are no longer any properties set
	 * @param adding
	 */
	abstract public OptionAttributeSet updateBaseItem(boolean adding);
}
