/*
 * Edits a print product in a price sheet. It shows the catalog item's width and height as
 * read-only labels and builds combo boxes that set an image requirement type for the item's image
 * nodes. Each selection change refills the labels, then disposes and rebuilds the requirement
 * controls while the inherited loading flag is set. The combo listeners write into item's image
 * requirement list, mark the page dirty and revalidate the editor. The width and height labels
 * must already exist through createCatalogDefinitionFields before a selection arrives.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PrintProductImageRequirementType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.ImageRequirementType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IFormPart;

public class PrintProductEditorPage extends PriceSheetItemEditorPage<PriceSheetPrintProduct, PrintProduct> {
	private Label width;
	private Label height;
	private Composite imageRequirementComposite;
	private Composite parent;
	
	public PrintProductEditorPage() {
		showCatalogDefiniation(true);
	}
	
	@Override
	public void createContents(Composite parent) {
		// Kept so createImageRequirementOverrides can re-layout the whole page after it replaces
		// controls.
		this.parent = parent;
		GridLayoutFactory.swtDefaults().applyTo(parent);
		
		super.createContents(parent);
	}
	
	@Override
	public void createItemOverrides(Composite parent) {
		// Wraps the overrides in their own composite that fills horizontally but does not grab
		// vertical space.
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		
		super.createItemOverrides(main);
	}
	
	@Override
	protected void addFieldsToOverridesSection(Composite parent) {
		// Kept in a field because its children are disposed and recreated on every selection
		// change.
		imageRequirementComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(imageRequirementComposite);
		GridLayoutFactory.fillDefaults().applyTo(imageRequirementComposite);
	}
	
	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		
		// While loading is true, the combo listeners ignore events, so selection events raised
		// while the combos are set up are not taken as user edits.
		loading = true;
		final PrintProduct catalogItem = getCatalogItem();

		// Two decimals in the default locale, so a width of 8.125 shows as "8.13" and 8.0 as
		// "8.00".
		width.setText(String.format("%.2f", catalogItem.getWidth()));
		height.setText(String.format("%.2f", catalogItem.getHeight()));

		createImageRequirementOverrides();
		
		loading = false;

		// Runs only after loading is cleared, so validation sees the fully rebuilt state.
		validate();
	}
	
	private void createImageRequirementOverrides() {
		// Removes the previous item's controls; without this, each selection would stack another
		// set of combos.
		for (final Control child: imageRequirementComposite.getChildren()) {
			child.dispose();
		}
		
		final PrintProduct catalogItem = getCatalogItem();
		if (catalogItem != null) {
			List<Node> nodes = catalogItem.getNodes();
			
			final List<Node> imageNodes = new ArrayList<>();
			// Only IMAGE nodes count. With none, no controls are built, but the composite is still
			// re-laid out below.
			for (final Node n : nodes) {
				if (n.getNodeType() == NodeType.IMAGE) {
					imageNodes.add(n);
				}
			}
			
			// A single image node gets one unlabeled combo. More than one gets a combo per node,
			// each labeled with its name.
			if (imageNodes.size() == 1) {
				toolkit.createLabel(imageRequirementComposite, "Type of Image:");
				
				final IQEnumComboViewer<ImageRequirementType> viewer = new IQEnumComboViewer<ImageRequirementType>(imageRequirementComposite, SWT.DROP_DOWN | SWT.READ_ONLY, ImageRequirementType.class);
				GridDataFactory.swtDefaults().applyTo(viewer.getControl());
				
				viewer.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(final SelectionChangedEvent event) {
						if (!loading) {
							final PrintProductImageRequirementType imageRequirementType = new PrintProductImageRequirementType();
							imageRequirementType.setNodeID(imageNodes.get(0).getID());
							imageRequirementType.setType(viewer.getEnumSelection());
							
							// Clearing before adding keeps the list at exactly one entry, for the
							// single image node.
							item.getImageRequirementProperties().clear();
							item.getImageRequirementProperties().add(imageRequirementType);
							
							setDirty();
							getEditor().validate();
						}
					}
				});
		
				// The first stored entry, if any, is taken as the current one without checking its
				// node ID.
				final PrintProductImageRequirementType printProductImageRequirementType = item.getImageRequirementProperties().isEmpty() ? null : item.getImageRequirementProperties().get(0);
		
				ImageRequirementType type = ImageRequirementType.ANY;
				// With no entry stored, an ANY entry for the node is added to the item so the
				// model matches the combo's initial value. This does not mark the page dirty.
				if (printProductImageRequirementType == null) {
					final PrintProductImageRequirementType imageRequirementType = new PrintProductImageRequirementType();
					imageRequirementType.setNodeID(imageNodes.get(0).getID());
					imageRequirementType.setType(type);
					item.getImageRequirementProperties().add(imageRequirementType);
				}
				else {
					type = printProductImageRequirementType.getType();
				}
		
				viewer.setEnumSelection(type);

			}
			else if (imageNodes.size() > 1) {
				// Each node gets a row in a two-column grid of name and combo, indented 20 pixels
				// under this label.
				toolkit.createLabel(imageRequirementComposite, "Type of Images:");
				
				final Composite subComp = toolkit.createComposite(imageRequirementComposite);
				GridDataFactory.fillDefaults().indent(20, SWT.DEFAULT).applyTo(subComp);
				GridLayoutFactory.fillDefaults().numColumns(2).applyTo(subComp);
				for (final Node n : imageNodes) {
					// Falls back to the node's getNodeID value when it has no name.
					toolkit.createLabel(subComp, n.getName() != null ? n.getName() : String.valueOf(n.getNodeID()));
					
					final IQEnumComboViewer<ImageRequirementType> viewer = new IQEnumComboViewer<ImageRequirementType>(subComp, SWT.DROP_DOWN | SWT.READ_ONLY, ImageRequirementType.class);
					GridDataFactory.swtDefaults().applyTo(viewer.getControl());
					
					viewer.addSelectionChangedListener(new ISelectionChangedListener() {
						@Override
						public void selectionChanged(final SelectionChangedEvent event) {
							if (!loading) {
								PrintProductImageRequirementType nodeImageRequirementType = null;
								// Finds this node's entry by matching getNodeID against the node's
								// getID. It updates the entry in place or appends a new one, so
								// entries for the other nodes stay untouched.
								for (final PrintProductImageRequirementType p : item.getImageRequirementProperties()) {
									if (p.getNodeID() == n.getID()) {
										nodeImageRequirementType = p;
										break;
									}
								}
								
								if (nodeImageRequirementType == null) {
									nodeImageRequirementType = new PrintProductImageRequirementType();
									nodeImageRequirementType.setNodeID(n.getID());
									nodeImageRequirementType.setType(viewer.getEnumSelection());
									item.getImageRequirementProperties().add(nodeImageRequirementType);
								}
								else {
									nodeImageRequirementType.setType(viewer.getEnumSelection());
								}

								setDirty();
								getEditor().validate();
							}
						}
					});
					
					// Same lookup at build time. A node without an entry gets an ANY entry
					// appended, and the combo shows the stored type.
					PrintProductImageRequirementType nodeImageRequirementType = null;
					for (final PrintProductImageRequirementType p : item.getImageRequirementProperties()) {
						if (p.getNodeID() == n.getID()) {
							nodeImageRequirementType = p;
							break;
						}
					}
					
					if (nodeImageRequirementType == null) {
						nodeImageRequirementType = new PrintProductImageRequirementType();
						nodeImageRequirementType.setNodeID(n.getID());
						nodeImageRequirementType.setType(ImageRequirementType.ANY);
						item.getImageRequirementProperties().add(nodeImageRequirementType);
					}					
					viewer.setEnumSelection(nodeImageRequirementType.getType());
				}
			}
			
		}
		
		// The number of controls changes per item, so the composite is packed and laid out and the
		// parent reflowed.
		imageRequirementComposite.pack();
		imageRequirementComposite.layout();
		imageRequirementComposite.redraw();
		parent.layout();
	}
	
	@Override
	protected void createCatalogDefinitionFields(Composite parent) {
		toolkit.createLabel(parent, "Width:");
		width = toolkit.createLabel(parent, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(width);
		
		toolkit.createLabel(parent, "Height:");
		height = toolkit.createLabel(parent, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(height);
	}
	
	@Override
	public Class<PrintProduct> getCatalogItemClass() {
		return PrintProduct.class;
	}
}
