/*
 * Shared base for product detail pages: a selection sets the product, refresh hands it to the
 * subclass's refreshObject, and getProductComposite supplies the section contents.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.common.core.data.lab.Product;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public abstract class ProductAbstractPage<T extends Product> extends AbstractDetailsPage
{
	/**
	 * IDs that NonPrintProductPage uses to choose which product attributes get a control; the list
	 * has a fixed size.
	 */
	public static List<Integer> DP2_ATTRIBUTES = Arrays.asList(new Integer[] { 4, 7 });

	protected T product;


	@Override
	public void refresh()
	{
		refreshObject(product);
	}


	@Override
	public void selectionChanged(final IFormPart form, final ISelection selection)
	{
		// Unchecked cast: the first selected element must be a T, and the selection must also be
		// an ITreeSelection.
		product = (T) ((IStructuredSelection) selection).getFirstElement();
		final ITreeSelection treeSelection = (ITreeSelection) selection;
		// Editing is enabled only for a product whose ID is 0.
		isEnabled = product.getID() == 0;
		refresh();
	}


	@Override
	protected Composite createSectionContents(final Section parent)
	{
		final Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().spacing(0, 20).numColumns(1).applyTo(main);

		// Returns whatever the subclass returns, which need not be main.
		return getProductComposite(main);
	}


	@Override
	protected String getSectionName()
	{
		return "Product Properties";
	}


	protected abstract Composite getProductComposite(final Composite parent);


	protected abstract void refreshObject(final Product product);
}
