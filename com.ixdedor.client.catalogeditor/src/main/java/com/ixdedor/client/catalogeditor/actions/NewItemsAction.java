/*
 * Builds a new catalog item of a configured class and hands it to the creation routine that
 * matches its kind, using routines inherited from AddItemsAction. One constructor takes an IItem
 * subclass and the other takes any class passed as an Object. run creates the instance by
 * reflection, then picks the routine by the instance's runtime type. For the three option-group
 * kinds it also compares the action's label text. Reflection failures are only printed, and in
 * that case nothing is created.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class NewItemsAction extends AddItemsAction
{
	/**
	 * Stores the label both as the visible action text and in text, because run compares text
	 * against fixed labels to decide which option-group routine to call. When clazz is non-null,
	 * run takes its first branch.
	 */
	@SuppressWarnings("unchecked")
    public NewItemsAction(IMasterBlockContainer container, Class<? extends IItem> clazz, IHandleItem baseItem, String text, Image img)
	{
		
		super.setImageDescriptor(ImageDescriptor.createFromImage(img));
		super.setText(text);

		this.text = text;
		this.clazz = clazz;
		this.baseItem = baseItem;
		this.container = container;
	}
	
	/**
	 * Casts the Object to a raw Class without checking it and leaves clazz unassigned here, so
	 * run's else branch builds an option attribute set from oclazz.
	 */
	public NewItemsAction(IMasterBlockContainer container, Object clazz, IHandleItem baseItem, String text, Image img)
    {
        
        super.setImageDescriptor(ImageDescriptor.createFromImage(img));
        super.setText(text);

        this.text = text;
        this.oclazz = (Class)clazz;
        this.baseItem = baseItem;
        this.container = container;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() 
	{
	    try 
	    {
	        // Branch order matters. A ProductOptionGroup whose label is "Add Text Option"
	        // (compared ignoring case) reaches newTextOptionGroup. An instance that matches no
	        // branch is created but never passed on.
	        if (clazz != null) {
	            // newInstance needs an accessible no-argument constructor. If clazz is abstract or
	            // an interface, InstantiationException is thrown and caught below.
	            item = (IItem) clazz.newInstance();
	            
	            if (this.item instanceof BackgroundSet) {
	                newBackgroundSet(item);
	            } else if (this.item instanceof ProductGroup) {
	                newProductGroup(item);
	            } else if (this.item instanceof Product) {
	                newProduct(item);
	            } else if (this.item instanceof ProductOptionGroup && this.text.equalsIgnoreCase("Add Selection Option")) {
	                newSelectionOptionGroup(item);
	            } else if (this.item instanceof ProductOptionGroup && this.text.equalsIgnoreCase("Add Text Option")) {
	                newTextOptionGroup(item);
	            } else if (this.item instanceof ProductOptionGroup && this.text.equalsIgnoreCase("Add Toggle (Yes/No) Option")) {
	                newToggleOptionGroup(item);
	            } else if (this.item instanceof Node) {
	                newNode(item);
	            } else if (this.item instanceof OrderLevelOptionGroup && this.text.equalsIgnoreCase("Add Order Selection Option")) {
	                newSelectionOptionGroup(item);
	            } else if (this.item instanceof OrderLevelOptionGroup && this.text.equalsIgnoreCase("Add Order Toggle (Yes/No) Option")){
	                newToggleOptionGroup(item);
	            } else if (this.item instanceof ImageLevelOptionGroup &&  this.text.equalsIgnoreCase("Add Image Selection Option")) {
	                newSelectionOptionGroup(item);
	            } else if (this.item instanceof ImageLevelOptionGroup &&  this.text.equalsIgnoreCase("Add Image Toggle (Yes/No) Option")){
	                newToggleOptionGroup(item);
	            } else if (this.item instanceof Option) {
	                newOption(item);
	            } else if (this.item instanceof Category) {
	                newCategory(item);
	            } 
	        } 
	        else { // weak attempt to manage multiple class specified items
	            // The new object is passed uncast, so the inherited newOptionAttributeSet decides
	            // how to treat whatever class oclazz names.
	            newOptionAttributeSet(oclazz.newInstance());
	        }
	    }
	    catch (InstantiationException e) 
	    {
    		// Failures only print a stack trace. No item is added and the user sees no message.
    		e.printStackTrace();
	    }
	    catch (IllegalAccessException e) 
	    {
		    e.printStackTrace();
	    }
	}
	

}
