/*
 * Builds the editing form for a collection product (name, description, a Range/IncludeAll radio
 * pair, minimum and maximum image counts, and an image picker) and writes each edit straight into
 * the product held in the product field. getPageComposite must run first, since it creates every
 * widget and stores the form that later listeners and refreshComposite rely on. refreshComposite
 * then switches to another product and copies its values into the widgets. Each edit listener
 * updates the product, asks the form's container to refresh with it and, when that container is a
 * CatalogEditorView, fires the dirty property. The disabledNotification flag is shared by all of
 * them, so values loaded by refreshComposite are not taken as user edits.
 */
package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.interfaces.IEditorRefreshableContainer;
import com.ixdedor.client.catalogeditor.ui.CatalogEditorView;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.Product;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * 
 * Builds the editing controls for a collection product
 *
 */

public class CollectionProductComposite {
	
	private Text productName, productDescription, minrange, maxrange;
	/**
	 * Read by every listener through the field rather than captured, so after refreshComposite
	 * replaces it, edits go to the newly shown product.
	 */
	private CollectionProduct product;
	private Button range, includeall;
	private Product previousSelection;
	/**
	 * True only while refreshComposite fills the widgets. SWT's setText fires ModifyListeners
	 * synchronously, so without this flag loading a product would write its own values back and
	 * mark the editor dirty.
	 */
	private boolean disabledNotification;
	private boolean Range = false;
	private Composite main1, rangecomposite;
	private ImageCanvas canvas;
	private String imagefilepath;
	private IManagedForm form;
	private FormToolkit toolkit;

	public CollectionProductComposite() {
	}

	/**
	 * The cast means passing a Product that is not a CollectionProduct throws ClassCastException
	 * here.
	 */
	public CollectionProductComposite(Product product) {
		this.product = (CollectionProduct) product;
	}

	/*
	 * this method helps to create collectionproductcomposite
	 */
	public Composite getPageComposite(FormToolkit toolkit2,
			final Composite main1, IManagedForm form) {
		// Stored in fields because the listeners and rangeCompositeCreation use the form container
		// and the toolkit after this method returns.
		this.form = form;
		this.main1 = main1;
		this.toolkit = toolkit2;
		// One column, so main1 stacks its children in creation order: the two-column field grid,
		// then the range fields, then the image row.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main1);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main1);

		Composite main = toolkit.createComposite(main1);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false)
				.applyTo(main);

		// Added to main1 right after main, so the range fields sit below the grid even though the
		// later labels and texts go into main.
		rangecomposite = rangeCompositeCreation(main1);
		
		toolkit.createLabel(main, "Name");
		productName = toolkit.createText(main, "");

		productName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				// Skipped while refreshComposite is loading values.
				if (!disabledNotification) {
					product.setName(productName.getText());
					((IEditorRefreshableContainer) form.getContainer())
							.refresh(product);
					if (form.getContainer() instanceof CatalogEditorView) {
						((CatalogEditorView) form.getContainer())
								.fireProperty(CommonEditor.DIRTY_PROP);
					}
				}
			}
		});

		toolkit.createLabel(main, "Description: ");
		productDescription = toolkit.createText(main, "", SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(productDescription);
		productDescription.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				if (!disabledNotification) {
					product.setDescription(productDescription.getText());
					((IEditorRefreshableContainer) form.getContainer())
							.refresh(product);
					if (form.getContainer() instanceof CatalogEditorView) {
						((CatalogEditorView) form.getContainer())
								.fireProperty(CommonEditor.DIRTY_PROP);
					}
				}
			}
		});
		// Selecting Range reloads the minimum and maximum text from the product, clears IncludeAll
		// and shows the range fields.
		range = toolkit.createButton(main, "Range", SWT.RADIO);
		range.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With SWT radio buttons, the button that loses selection also gets a selection
				// event, so this only acts when Range becomes selected.
				if (range.getSelection()) {
					// These setText calls fire the min/max ModifyListeners, which parse the text
					// back into the product. A null count becomes empty text, which fails parsing
					// and leaves the product unchanged.
					minrange.setText((product.getMinImages() != null) ? String
							.valueOf(product.getMinImages()) : "");
					maxrange.setText((product.getMaxImages() != null) ? String
							.valueOf(product.getMaxImages()) : "");
					range.setSelection(true);
					includeall.setSelection(false);
					Range = true;
					product.setIncludeAll(false);
					((IEditorRefreshableContainer) form.getContainer())
							.refresh(product);
					if (form.getContainer() instanceof CatalogEditorView) {
						((CatalogEditorView) form.getContainer())
								.fireProperty(CommonEditor.DIRTY_PROP);
					}
					rangecomposite.setVisible(true);
					super.widgetSelected(e);
				}
			}
		});
		includeall = toolkit.createButton(main, "IncludeAll", SWT.RADIO);
		includeall.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!disabledNotification) {
					// Acts only when IncludeAll becomes selected, not when it is deselected by
					// choosing Range.
					if (includeall.getSelection()) {
						product.setIncludeAll(true);
						((IEditorRefreshableContainer) form.getContainer())
								.refresh(product);
						if (form.getContainer() instanceof CatalogEditorView) {
							((CatalogEditorView) form.getContainer())
									.fireProperty(CommonEditor.DIRTY_PROP);
						}
						range.setSelection(false);
						rangecomposite.setVisible(false);
						super.widgetSelected(e);
					}
				}
			}
		});
		// Three columns: the label, the canvas that takes the spare width and height, and a column
		// holding the browse and delete buttons.
		Composite canvascomposite = toolkit.createComposite(main1);

		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(canvascomposite);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false)
				.applyTo(canvascomposite);

		Label label = toolkit.createLabel(canvascomposite, "Image:");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
				.grab(false, false).applyTo(label);

		canvas = new ImageCanvas(canvascomposite, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, true).applyTo(canvas);
		Composite buttonsComp = toolkit.createComposite(canvascomposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(false, false).applyTo(buttonsComp);
		GridLayoutFactory.fillDefaults().applyTo(buttonsComp);

		Button browsebutton = toolkit.createButton(buttonsComp, "...",
				SWT.PUSH);
		CatalogUIUtils.setButtonLayoutData(browsebutton);
		browsebutton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog dialog = new FileDialog(main1.getShell(), SWT.NONE);
				// open returns null when the dialog is cancelled, and that null reaches setImage,
				// as with the delete button. The path is kept in the product so refreshComposite
				// shows each product's own image.
				imagefilepath = dialog.open();
				// The product's display image is set before the canvas, so the chosen path is what
				// refreshComposite later reads back.
				product.setDisplayImage(imagefilepath);
				canvas.setImage(imagefilepath);
				super.widgetSelected(event);
			}

		});
		// Carries an icon instead of text.
		Button closebutton = toolkit.createButton(buttonsComp, "", SWT.PUSH);
		closebutton.setImage(CommonClientUI.getDefault().getImage(
				"icons/button/button_delete.png"));
		CatalogUIUtils.setButtonLayoutData(closebutton);

		closebutton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clears only the canvas.
				canvas.setImage(null);
				super.widgetSelected(event);
			}
		});

		return main1;
	}

	/*
	 * this method helps to create range composite
	 */
	private Composite rangeCompositeCreation(Composite main1) {
		// Holds the minimum and maximum image fields. It is hidden until the product is in range
		// mode.
		Composite rangecomposite = toolkit.createComposite(main1);
		GridDataFactory.fillDefaults().grab(false, false)
				.applyTo(rangecomposite);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(rangecomposite);

		toolkit.createLabel(rangecomposite, "Minimum Images: ");
		minrange = toolkit.createText(rangecomposite, "");
		GridDataFactory.fillDefaults().grab(false, true).applyTo(minrange);
		minrange.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						// Only whole numbers reach the product. For "12", setMinImages(12) runs.
						// For "", "1a" or a number beyond int range, parseInt throws and the
						// handler returns before the refresh and dirty notice, keeping the last
						// valid value.
						product.setMinImages(Integer.parseInt(minrange.getText()));
					} catch (NumberFormatException ex) {
						return;
					}
					((IEditorRefreshableContainer) form.getContainer())
							.refresh(product);
					if (form.getContainer() instanceof CatalogEditorView) {
						((CatalogEditorView) form.getContainer())
								.fireProperty(CommonEditor.DIRTY_PROP);
					}
				}
			}
		});
		toolkit.createLabel(rangecomposite, "Maximum Images: ");
		maxrange = toolkit.createText(rangecomposite, "");
		GridDataFactory.fillDefaults().grab(false, true).applyTo(maxrange);
		maxrange.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						// Same rule as the minimum field: text that is not a valid int is ignored
						// and the previous maximum stays.
						product.setMaxImages(Integer.parseInt(maxrange.getText()));
					} catch (NumberFormatException ex) {
						return;
					}
					((IEditorRefreshableContainer) form.getContainer())
							.refresh(product);
					if (form.getContainer() instanceof CatalogEditorView) {
						((CatalogEditorView) form.getContainer())
								.fireProperty(CommonEditor.DIRTY_PROP);
					}
				}
			}
		});
		// Packed and then hidden. It appears when the Range radio is selected or when
		// refreshComposite loads a product whose includeAll is false.
		rangecomposite.pack();
		rangecomposite.setVisible(false);
		return rangecomposite;
	}

	/*
	 * this method helps to refresh the collection product composite 
	 */
	public void refreshComposite(final Product object, boolean isEnabled) {
		// Replaces the product every listener writes to. A Product that is not a CollectionProduct
		// throws ClassCastException.
		this.product = (CollectionProduct) object;
		// Raised before any setText so the modify listeners ignore the loaded values.
		disabledNotification = true;
		productName.setText(product.getName());
		productDescription.setText(product.getDescription() != null ? product.getDescription() : "");
		// A product with includeAll false is shown in range mode with its counts, or with empty
		// fields where a count is null. A product with includeAll true selects IncludeAll and
		// hides the range fields.
		if (!product.getIncludeAll()) {
			minrange.setText((product.getMinImages() != null) ? String
					.valueOf(product.getMinImages()) : "");
			maxrange.setText((product.getMaxImages() != null) ? String
					.valueOf(product.getMaxImages()) : "");
			range.setSelection(true);
			rangecomposite.setVisible(true);
			includeall.setSelection(false);
		} else if (product.getIncludeAll()) {
			range.setSelection(false);
			includeall.setSelection(true);
			rangecomposite.setVisible(false);
		}
		// The canvas always shows the product's own stored path, replacing whatever image the
		// previous product displayed.
		canvas.setImage(product.getDisplayImage());
		// Cleared only after every widget is filled, so later typing is written back to the
		// product again.
		disabledNotification = false;
	}

}
