/*
 * Shows a print product by handing it to a PrintProductComposite, which builds and refreshes all
 * of the controls.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.common.parts.PrintProductComposite;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;

public class PrintProductPage extends ProductAbstractPage<PrintProduct>
{
	private PrintProductComposite pppc;

	@Override
	protected Composite getProductComposite(final Composite main)
	{
		// Reapplies the same grid data and the one-column, 20-pixel-spaced layout that
		// ProductAbstractPage has already set on main.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().spacing(0, 20).numColumns(1).applyTo(main);

		pppc = new PrintProductComposite(this, main, 0, null);

		return main;
	}

	@Override
	protected void refreshObject(final Product object)
	{
		product = (PrintProduct) object;
		// pppc is created in getProductComposite, which must run first; isEnabled and isEdit() are
		// passed through unchanged.
		pppc.refreshComposite(product, isEnabled, isEdit());
	}
}
