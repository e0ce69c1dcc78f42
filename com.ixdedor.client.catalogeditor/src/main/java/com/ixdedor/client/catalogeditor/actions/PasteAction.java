/*
 * Turns the catalog drag-and-drop logic into a paste command. The constructor captures whatever
 * LocalSelectionTransfer currently holds. The class then serves as the CatalogDropperProvider for
 * a CatalogDropper, supplying the source elements, target, operation and location. isEnabled
 * validates through the dropper, and run performs the drop as a copy.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.catalogeditor.ui.CatalogDropper;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.common.core.data.lab.Catalog;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.dnd.DND;

public class PasteAction extends Action implements CatalogDropper.CatalogDropperProvider
{
	private Object target;
	
	private ISelection selection;
	
	private Catalog catalog;
	
	private IMasterBlockContainer container;
	
	private CatalogDropper dropper;
	
	public PasteAction( IMasterBlockContainer container, Catalog catalog, Object selection)
	{
		super("Paste", CommonClientUI.getDefault().getImageDescriptor("icons/button/button_paste.png")); 
		
		// The element the paste was invoked on; it becomes the drop target.
		this.target = selection; 
		
		// Get the selection from the local transfer area
		this.selection = LocalSelectionTransfer.getTransfer().getSelection();
		
		this.container = container;
		this.catalog = catalog;
		
		// The dropper receives this object as its CatalogDropperProvider, which is why the class
		// implements the getters below. The fields it exposes are set first.
		this.dropper = new CatalogDropper( container, catalog, this);
		
	}

   
	/**
	 * A null or unstructured selection fails the instanceof test, so getSelectionList never
	 * returns null when allSameType is called. Mixed element types disable paste before the
	 * dropper is asked.
	 */
	public boolean isEnabled() 
	{
		// Target cannot be null, and the selection must be structured
		if (this.target == null || !(this.selection instanceof IStructuredSelection) || !CatalogDropper.allSameType( getSelectionList()))
			return false;
		else
			return this.dropper.validateDrop();
	}
	
	
	@Override
	public void run() 
	{
		// do the real work
		dropper.performDrop();
	}
	
	
	/**
	 * Paste always copies, so the source elements stay where they were.
	 */
	@Override
	public int getOperation() 
	{
		return DND.DROP_COPY;
	}
	
	/**
	 * The change request is ignored, so getOperation keeps returning DND.DROP_COPY.
	 */
	@Override
	public void changeOperation(int newOperation) 
	{
		// We don't allow changing the operation
	}

	
	/**
	 * Returns null when the transfer holds no structured selection; otherwise returns the elements
	 * in selection order.
	 */
	@Override
	public List<Object> getSelectionList() 
	{
		if (selection != null && selection instanceof IStructuredSelection)
			return ((IStructuredSelection)selection).toList();
		else
			return null;
	}

	
	/**
	 * The cast throws ClassCastException unless the transfer holds a tree selection. Callers rely
	 * on the source being a tree.
	 */
	@Override
	public ITreeSelection getSelection() 
	{
		return (ITreeSelection)selection;
	}

	
	@Override
	public Object getFirstSelectionItem() 
	{
		if (selection != null && selection instanceof IStructuredSelection)
			return ((IStructuredSelection)selection).getFirstElement();
		else
			return null;
	}

	
	@Override
	public Object getTarget() 
	{
		return target;
	}

	
	@Override
	public int getLocation() 
	{
		return 3;
	}
}
