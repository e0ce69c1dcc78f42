/*
 * Option group page for product options: it records which product owns the selected group and
 * shows the options through a three-column ProductOptionComposite.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.common.parts.ProductOptionComposite;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;

public class ProductSelectionOptionGroupPage extends SelectionOptionGroupPage<ProductOptionGroup>
{

	private ProductOptionComposite optionComposite;


	public ProductSelectionOptionGroupPage()
	{
		super();
	}

	@Override
	public void selectionChanged(final IFormPart form, final ISelection selection)
	{
		// Set before the super call, so the group and its parent product are both in place when
		// the inherited handling runs.
		productOptionGroup = (ProductOptionGroup) ((IStructuredSelection) selection).getFirstElement();
		final ITreeSelection selected = (ITreeSelection) selection;
		// The owner comes from the tree path: for a path X > Product > Group, the parent path ends
		// at Product. The selection must be an ITreeSelection, and that segment must be a Product.
		productOptionGroup.setParentItem((Product) selected.getPaths()[0].getParentPath().getLastSegment());
		super.selectionChanged(form, selection);
	}


	@Override
	protected Composite createOptionPage(final Composite parent)
	{
		final Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(3).applyTo(main);
		optionComposite = new ProductOptionComposite(this, main, 0, null);
		return main;
	}


	@Override
	protected void updateOption(final Option option)
	{
		// optionComposite is null until createOptionPage has run.
		optionComposite.refresh(option, isEnabled, isEdit());
	}
}
