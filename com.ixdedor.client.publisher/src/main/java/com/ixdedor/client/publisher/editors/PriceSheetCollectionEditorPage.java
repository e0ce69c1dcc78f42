/*
 * Specializes the generic item editor page for price-sheet collections backed by CollectionProduct
 * catalog entries. It adds an image-requirement combo to the overrides section and read-only
 * labels for the catalog product's minimum images, maximum images and include-all flag.
 * selectionChanged lets the superclass load the item first. It then fills these fields with
 * loading raised, so the combo's listener does not write back, and defaults a missing image
 * requirement to ANY.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCollection;
import com.ixdedor.publisher.common.core.data.pricesheet.support.ImageRequirementType;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IFormPart;

public class PriceSheetCollectionEditorPage extends PriceSheetItemEditorPage<PriceSheetCollection, CollectionProduct> {

	/**
	 * Display-only labels, filled from the catalog product in selectionChanged.
	 */
	protected Label min;
	protected Label max;
	private Label includeAll;
	private IQEnumComboViewer<ImageRequirementType> imageRequirementViewer;

	public PriceSheetCollectionEditorPage() {
		// Called in the constructor, ahead of createContents, with true.
		showCatalogDefiniation(true);
	}

	@Override
	public void createContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		super.createContents(parent);
	}

	@Override
	public void createItemOverrides(Composite parent) {
		// Wraps the inherited overrides in a composite that grabs horizontal space.
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);

		super.createItemOverrides(main);
	}

	@Override
	protected void addFieldsToOverridesSection(Composite parent) {
		toolkit.createLabel(parent, "Image Requirement");
		imageRequirementViewer = new IQEnumComboViewer<ImageRequirementType>(parent,
				SWT.DROP_DOWN | SWT.READ_ONLY, ImageRequirementType.class);
		GridDataFactory.swtDefaults().applyTo(imageRequirementViewer.getControl());
		// Writes the chosen requirement into the item only outside loading, then marks dirty and
		// validates.
		imageRequirementViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!loading) {
					item.setImageRequirementType(imageRequirementViewer.getEnumSelection());
					setDirty();
					getEditor().validate();
				}
			}
		});
	}

	@Override
	protected void createCatalogDefinitionFields(Composite parent) {
		// The value labels start empty and get their text in selectionChanged.
		toolkit.createLabel(parent, "Mininum Images:");
		min = toolkit.createLabel(parent, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(min);

		toolkit.createLabel(parent, "Maximum Images:");
		max = toolkit.createLabel(parent, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(max);

		toolkit.createLabel(parent, "Includes All Images:");
		includeAll = toolkit.createLabel(parent, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(includeAll);
	}

	@Override
	public Class<CollectionProduct> getCatalogItemClass() {
		return CollectionProduct.class;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// The superclass runs first so item and the catalog item are set before they are read
		// below.
		super.selectionChanged(part, selection);
		loading = true;
		CollectionProduct catalogItem = getCatalogItem();
		min.setText(Integer.toString(catalogItem.getMinImages()));
		max.setText(Integer.toString(catalogItem.getMaxImages()));
		// A null include-all value shows as "No", the same as false.
		includeAll.setText(catalogItem.getIncludeAll() != null && catalogItem.getIncludeAll() ? "Yes" : "No");

		ImageRequirementType type = item.getImageRequirementType();
		// A missing requirement is written back as ANY, without marking the page dirty.
		if (type == null) {
			type = ImageRequirementType.ANY;
			item.setImageRequirementType(type);
		}
		imageRequirementViewer.setEnumSelection(type);

		loading = false;
		// Validates after loading is cleared, so the editor checks the freshly loaded values.
		validate();
	}

}
