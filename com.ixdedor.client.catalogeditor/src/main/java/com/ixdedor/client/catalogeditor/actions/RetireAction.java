/*
 * Retires one retirable catalog item through ItemRetireUtil, then refreshes that item in the
 * editor container, selects it again and marks the editor dirty. The label is chosen by
 * getButtonName from the item's runtime type.
 */
package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.catalogeditor.jobs.ItemRetireUtil;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.common.core.IRetirableHandleItem;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;

public class RetireAction extends Action 
{
	private IRetirableHandleItem item;
	private IMasterBlockContainer container;
	
	/**
	 * The label is computed statically so it can be passed to super before the fields are set.
	 */
	public RetireAction( IRetirableHandleItem item, IMasterBlockContainer container)
	{
		super( getButtonName( item));
		setImageDescriptor(ImageDescriptor.createFromImage(CommonClientUI.getDefault().getImage("icons/menu_retire.png")));

		this.item = item;
		this.container = container;
	}
	
	
	@Override
	public void run() 
	{
		// Retirement happens before the refresh so the tree redraws the item in its new state. The
		// item is then reselected, since it stays in the tree, unlike a removed item.
		ItemRetireUtil.retireItem(item);
		container.refresh( item);
		container.setSelection( new StructuredSelection(item));
		container.setDirty();
		
	}
	
	
	/**
	 * Takes any Object, so callers can label menu entries before casting. ProductGroup shows as
	 * "Retire Category", and OptionGroup and Option share "Retire Option". Other types get an
	 * empty label.
	 */
	public static String getButtonName( Object object)
	{
		if( object instanceof ProductGroup)
			return "Retire Category";
		if( object instanceof Product)
			return "Retire Product";
		if( object instanceof OptionGroup)
			return "Retire Option";
		if( object instanceof Option)
			return "Retire Option";
		if( object instanceof Node)
			return "Retire Node";
		if( object instanceof BackgroundSet)
			return "Retire Background Set";
		
		return "";
	}
}
