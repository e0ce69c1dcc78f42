/*
 * Adapts the generic price-sheet item editor page to non-print products. It turns on the catalog
 * definition area and gives the parent a default grid layout before the superclass fills it. Item
 * override controls go into a full-width composite. The page revalidates after each selection
 * change, and an empty label stands where catalog definition fields would go.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetNonPrintProduct;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;

/**
 *
 * EditorPage for PriceSheet Non-Print Product items.
 *
 */
public class NonPrintProductEditorPage extends PriceSheetItemEditorPage<PriceSheetNonPrintProduct, NonPrintProduct> {

	public NonPrintProductEditorPage() {
		// Turned on in the constructor, so it applies before any contents are created.
		showCatalogDefiniation(true);
	}


	@Override
	public void createContents(Composite parent) {
		// Set before super.createContents, so the controls the superclass adds use this grid
		// layout.
		GridLayoutFactory.swtDefaults().applyTo(parent);

		super.createContents(parent);
	}

	@Override
	public void createItemOverrides(Composite parent) {
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);

		// The superclass puts the override controls into main, which spans the parent's width and
		// grabs no extra height.
		super.createItemOverrides(main);
	}


	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		// validate runs after the superclass has handled the new selection, so it checks the
		// updated state.
		validate();
	}


	@Override
	public Class<NonPrintProduct> getCatalogItemClass() {
		// Gives the generic base the concrete catalog item type, NonPrintProduct, matching the
		// class's second type argument.
		return NonPrintProduct.class;
	}


	@Override
	protected void createCatalogDefinitionFields(Composite parent) {
		// Only an empty label is added, so this page offers no catalog definition inputs.
		toolkit.createLabel(parent, "");
	}

}
