/*
 * Supplies the cell text, icon, background colour and sortable raw values for a four-column
 * catalog table whose rows are CatalogReference objects. A LoadingNode row shows a loading label
 * in column 1. getRawData returns the unformatted ID and last-modified Date for columns 0 and 2
 * and otherwise falls back to getColumnText, so those columns can be compared as values rather
 * than as display strings. Rows that LocalCatalogsManager reports as local get a grey background.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.CatalogEditorViewPlugin;
import com.ixdedor.client.catalogeditor.LocalCatalogsManager;
import com.ixdedor.client.catalogeditor.util.CatalogReference;
import com.ixdedor.client.common.core.data.LoadingNode;
import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.common.core.utils.IQUtils;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class CatalogListLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider, RawDataProvider {

	private Color backgroundColor;
	
	public CatalogListLabelProvider()
	{
		// Display.getCurrent() is null off the UI thread, so this provider must be constructed on
		// the UI thread.
		backgroundColor = new Color(Display.getCurrent(), new RGB(199,199, 199));
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) 
	{		
		if(element instanceof LoadingNode && columnIndex ==1)
			return "Loading...";
		
		if (columnIndex == 0 && element instanceof CatalogReference)	
		{
			int id = (int)((CatalogReference)element).getCatalog().getID();
			// The ID is truncated to int, and an ID of 0 shows as an empty cell rather than "0".
			return (id == 0 ? "" :String.valueOf(id));}
		else if (columnIndex == 1 && element instanceof CatalogReference)	
			return (String) ((CatalogReference)element).getCatalog().getName();
		else if (columnIndex == 2 && element instanceof CatalogReference)	
		{
			if(((CatalogReference)element).getCatalog().getLastModified() != null)
				return IQUtils.getLocaleFormattedDate(((CatalogReference)element).getCatalog().getLastModified());
			else
				return null;				
		}
		else if (columnIndex == 3 && element instanceof CatalogReference)	
		{
			if(((CatalogReference)element).getCatalog().getRetiredOn() != null)
				return "Yes";
			else
				return "No";
		}		
		
		return null;
	}
	
	@Override
	public Object getRawData(Object element, int index) 
	{
		// There is no type check before the cast, so for indexes 0 and 2 the element must be a
		// CatalogReference.
		if(index==0){return ((CatalogReference) element).getCatalog().getID();}
		else if(index==2){return((CatalogReference) element).getCatalog().getLastModified();}
		else return getColumnText(element,index);
	    
	}
	@Override
	public Image getColumnImage(Object element, int columnIndex) 
	{
		if (element instanceof CatalogReference && columnIndex == 0)
			return CatalogEditorViewPlugin.getDefault().getImage("icons/catalog/full-color/cat_catalog.png");
		
		return null;
	}
	
	@Override
	public Color getForeground(Object element) 
	{
		return null;
	}

	@Override
	public Color getBackground(Object element) 
	{
		// Non-local catalogs return null, which keeps the table's default background.
		if(element instanceof CatalogReference && LocalCatalogsManager.isLocalCatalog((CatalogReference)element))
			return backgroundColor;
		else
			return null;
	}

}
