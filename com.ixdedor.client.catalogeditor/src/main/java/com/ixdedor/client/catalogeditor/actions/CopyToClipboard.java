/*
 * Context-menu Copy action that puts the current tree selection into JFace's in-process
 * LocalSelectionTransfer rather than onto the system clipboard.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.ui.CatalogDropper;
import com.ixdedor.client.common.core.ui.CommonClientUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CopyToClipboard extends Action
{
	
	private IStructuredSelection selection;
	
	public CopyToClipboard(IStructuredSelection selection)
	{
		
		super("Copy",CommonClientUI.getDefault().getImageDescriptor("icons/button/button_copy.png"));
		this.selection = selection;
	}
	
	public boolean isEnabled()
	{
		
		// A null or empty selection disables the action, and a mixed selection is enabled only if
		// CatalogDropper.allSameType accepts it.
		if(selection != null && selection.isEmpty() == false)
		{
			return CatalogDropper.allSameType(selection.toList());
		}
		return false;
	}
	
	public void run()
	{
		
		LocalSelectionTransfer.getTransfer().setSelection(selection);
	}
	
	
	
}
