/*
 * Edits the attributes an Option holds for one Node. They live in a NodeAttributeSet whose node ID
 * string matches the node's ID. setProperties finds that set, and updateBaseItem creates it on the
 * first added property and drops it once it is empty.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.option.NodeAttributeSet;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class NodeOptionPropertyComposite extends OptionPropertyComposite<Option>{

	Node node;
	
	public NodeOptionPropertyComposite(IEditorPartContainer container, FormToolkit toolkit, AbstractLabAttribute attribute) {
		super(container, toolkit, attribute);
	}

	public OptionAttributeSet updateBaseItem(boolean adding){
		
		// Without both a node and an option nothing is searched or created, and the current
		// baseItem is returned unchanged.
		if(this.node != null && this.parentItem != null) {			
			if(adding) {
				//Check for Option Attribute Set
				for(OptionAttributeSet set: this.parentItem.getAttributeSets()){
					if(set instanceof NodeAttributeSet && ((NodeAttributeSet) set).getNodeID().equals(node.getNodeID().toString())){
						baseItem = set;
						break;
					}
				}
				
				// A new set is built only when no match was found and no base item was already
				// held.
				if(baseItem == null){
					NodeAttributeSet set = new NodeAttributeSet();
					set.setParentOption(this.parentItem);
					set.setNodeID(String.valueOf(this.node.getNodeID()));
					this.parentItem.getAttributeSets().add(set);				
					this.baseItem = set;
				}
			}else{
				//Check for Option Attribute Set		
				for(OptionAttributeSet set: this.parentItem.getAttributeSets()){
					if(set instanceof NodeAttributeSet && ((NodeAttributeSet) set).getNodeID().equals(node.getNodeID().toString())){
						// An empty matching set is removed from the option; the break right after
						// the removal ends the loop before the iterator moves on over the changed
						// list.
						if(set.getAttributes().size() == 0){
							//Remove the Attribute set
							this.parentItem.getAttributeSets().remove(set);
							baseItem = null;
						}else{
							baseItem = set;
						}
						break;
					}
				}
			}
		}
		
		return baseItem;
	}
	
	/**
	 * Sets the properties display for this property composite
	 * @param o
	 * @param node
	 * @param isEdit
	 */
	public void setProperties(Option o, Node node, boolean isEdit) {
		this.setParentItem(o, isEdit);
		// Set before updateBaseItem, which returns early without a node; the false call finds the
		// node's set and removes it if it has no attributes.
		this.node = node;
		
		//Get the AttributeSet associated with Node
		this.updateBaseItem(false);
		
		if(this.baseItem != null){
			this.setBaseItem((OptionAttributeSet) this.baseItem, isEdit);
		}
	}
}
