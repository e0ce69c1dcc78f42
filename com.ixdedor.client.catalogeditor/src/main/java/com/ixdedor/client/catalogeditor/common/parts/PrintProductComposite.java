/*
 * Edits a PrintProduct in a form with ID and retired labels, name, SKU, billing code, description,
 * price, width, height and a display image, plus an optional sync button and an optional attribute
 * section. The constructor calls createContents once to build the widgets, and their listeners
 * write each user edit back to the current product and report to the container. The widgets stay
 * empty until refreshComposite swaps in a product and copies its values into them. All listeners
 * read the shared product field, so they always act on the product most recently passed to
 * refreshComposite, and disabledNotification keeps that refresh from being written back as edits.
 */
package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures.ClientType;
import com.ixdedor.client.catalogeditor.jobs.SyncProductToLayout;
import com.ixdedor.client.catalogeditor.pages.FloatVerifyListener;
import com.ixdedor.client.catalogeditor.ui.ProductPropertyComposite;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.DisplayImageControl.ImageChangeListener;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Composite that houses the details on a {@link PrintProduct} object.
 * 
 *
 */
public class PrintProductComposite extends Composite {
	/**
	 * Each text field has a modify listener that copies its text into the matching product
	 * property while disabledNotification is false.
	 */
	private Text productName, sku, billingCode, productDescription, price, width, height;
	private PrintProduct product;
	/**
	 * The product the attribute controls were last bound to, compared by identity in
	 * refreshComposite so rebinding happens only when a different object arrives.
	 */
	private Product previousSelection;
	private Label id, retired;
	/**
	 * Set to true for the whole of refreshComposite, because setText fires modify events; without
	 * it, loading a product would rewrite its fields and mark the editor dirty.
	 */
	private boolean disabledNotification;
	private FormToolkit toolkit;
	private DisplayImageControl displayImageControl;
	private IEditorPartContainer container;
	/**
	 * Filled once in createContents with one control per visible attribute, then rebound to each
	 * new product in refreshComposite.
	 */
	private List<ProductPropertyComposite> attributeControls = new ArrayList<ProductPropertyComposite>();
	private Composite retiredComp;
	/**
	 * Stays null unless the sync button was created, which is why refreshComposite checks it
	 * before use.
	 */
	private Button sync;
	/**
	 * The flags from the last refreshComposite call, kept so the sync job's completion can redraw
	 * with the same enablement.
	 */
	private boolean isEnabled, isEdit;
	
	/**
	 * Constructs a new PrintProductComposite given the parent, style and related product.
	 * 
	 * @param container The base container for all the parts
	 * @param parent The parent of this composite
	 * @param style The style bits of this composite
	 * @param product The underlying product
	 */
	public PrintProductComposite(IEditorPartContainer container, Composite parent, int style, PrintProduct product) {
		super(parent, style);
		this.product = product;
		this.container = container;
		// The toolkit must be assigned before createContents runs, because every widget there is
		// created through it.
		this.toolkit = container.getFormToolkit();
		
		createContents();
	}

	/**
	 * Method to build out the ui elements for the composite.
	 * 
	 * @return this composite
	 */
	public Composite createContents() {
		// Build out all shared UI controls
		toolkit.adapt(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(this);
		
		Composite main = toolkit.createComposite(this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		
		Composite left = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(left);
		// The left column holds the two-column label and field grid; the right column holds only
		// the image control.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);
		
		Composite right = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().applyTo(right);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(right);
		
		displayImageControl = new DisplayImageControl(right, 200);
		GridDataFactory.fillDefaults().applyTo(displayImageControl);
		// Stores the newly chosen image path on the product, marks the editor dirty and refreshes
		// the container's view of the product.
		displayImageControl.setImageChangeListener(new ImageChangeListener() {
			@Override
			public void handleImageChange(String newImagePath) {
				product.setDisplayImage(newImagePath);
				container.setDirty();
				container.refresh(product);
			}
		});
		UIUtils.adaptToToolkit(toolkit, displayImageControl);
		
		// ID
		toolkit.createLabel(left, "ID: ");
		Composite labels = toolkit.createComposite(left);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labels);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labels);
		id = toolkit.createLabel(labels, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
		// Shown only when refreshComposite finds the product retired; it sits at the end of the
		// row beside the ID label.
		retiredComp = toolkit.createComposite(labels);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(retiredComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(retiredComp);
		toolkit.createLabel(retiredComp, "Retired On:   ");
		retired = toolkit.createLabel(retiredComp, "None");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(retired);
	
		// Name
		toolkit.createLabel(left, "Name: ");
		productName = toolkit.createText(left, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(productName);
		productName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// Need to have check here because of fact it uses event notifications
				if(!disabledNotification) {
					product.setName(productName.getText());
					container.setDirty();
					container.refresh(product);
					container.validate(product);
				}
			}
		});
		
		// SKU
		toolkit.createLabel(left, "SKU: ");
		// A three-column row: SKU text, the "Billing Code" label, then the billing code text, so
		// both IDs share one line.
		Composite idsComp = toolkit.createComposite(left);
		GridDataFactory.fillDefaults().applyTo(idsComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(idsComp);
		sku = toolkit.createText(idsComp, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sku);
		sku.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					product.setInternalLabID(sku.getText());
					container.setDirty();
				}
			}
		});
		
		// Billing Code
		toolkit.createLabel(idsComp, "Billing Code: ");
		billingCode = toolkit.createText(idsComp, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(billingCode);
		billingCode.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					product.setLabBillingCode(billingCode.getText());
					container.setDirty();
				}
			}
		});

		// Description
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(left, "Description: "));
		productDescription = toolkit.createText(left, "", SWT.WRAP | SWT.MULTI);
		// The 75 pixel height hint gives the wrapping multi-line field room for several lines
		// without growing with its text.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 75).applyTo(productDescription);
		productDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					product.setDescription(productDescription.getText());
					container.setDirty();
				}
			}
		});
		
		// Price
		toolkit.createLabel(left, "Price: ");
		price = toolkit.createText(left, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(price);
		// FloatVerifyListener checks typed input, but text that still fails Float.valueOf reaches
		// the catch below. For example, clearing the field gives "", so the price is set to 0 and
		// validation runs, but the editor is not marked dirty.
		price.addVerifyListener(new FloatVerifyListener(price));
		price.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					try {
						product.setPrice(Float.valueOf(price.getText()));
						container.setDirty();
					} catch (NumberFormatException e) {
						product.setPrice(0f);
					}
					container.validate(product);
				}
			}
		});
		
		// Width
		toolkit.createLabel(left, "Width: ");
		Composite widthSync = toolkit.createComposite(left);
		GridDataFactory.fillDefaults().applyTo(widthSync);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(widthSync);
		width = toolkit.createText(widthSync, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(width);
		width.addVerifyListener(new FloatVerifyListener(width));
		width.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					try {
						product.setWidth(Float.valueOf(width.getText()));
						
						// When single-node display is off and the product has exactly one node,
						// the width is copied to that node too. For example, typing 8 with one
						// node sets both widths to 8.0, while with two nodes only the product
						// changes.
						if(!CatalogEditorFeatures.getInstance().getFeatures().showSingleNode() && product.getNodes().size() == 1) {
							((Node) product.getNodes().get(0)).setWidth(product.getWidth());
						}
						
						container.setDirty();
					} catch (NumberFormatException e) {
						product.setWidth(0f);
					}
					container.validate(product);
				}
			}
		});

		// Extra launch checking
		String[] applicationArgs = Platform.getApplicationArgs();
		List<String> args = Arrays.asList(applicationArgs);
		if(CatalogEditorFeatures.getInstance().getFeatures().getClientType() == ClientType.LABMANAGER && args.contains("-showSyncButton")) {
			// Sync button
			sync = toolkit.createButton(widthSync, "Sync with Layout", SWT.PUSH);
			sync.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The job runs in the background and its done callback can arrive off the UI
					// thread, so the widget updates are passed to syncExec. refreshComposite then
					// runs with the stored flags so the fields show the values the job changed.
					SyncProductToLayout job = new SyncProductToLayout(product);
					job.addJobChangeListener(new JobChangeAdapter() {
						public void done(IJobChangeEvent event) {
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									container.refresh(product);
									container.setDirty();
									container.validate(product);
									refreshComposite(product, isEnabled, isEdit);
								}
							});
						}
					});
					job.schedule();
				}
			});
		}
		
		// Height
		toolkit.createLabel(left, "Height: ");
		height = toolkit.createText(left, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(height);
		height.addVerifyListener(new FloatVerifyListener(height));
		height.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					try {
						product.setHeight(Float.valueOf(height.getText()));
						
						// Height follows the same single-node mirroring rule as width.
						if(!CatalogEditorFeatures.getInstance().getFeatures().showSingleNode() && product.getNodes().size() == 1) {
							((Node) product.getNodes().get(0)).setHeight(product.getHeight());
						}
						
						container.setDirty();
					} catch (NumberFormatException e) {
						product.setHeight(0f);
					}
					container.validate(product);
				}
			}
		});

		// Product Attributes
		ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();
		// The attribute section is built only when the features object exists, attributes are
		// enabled and the registry returns constants. It spans both columns of main, below the
		// fields and the image, and skips hidden attributes.
		if(features != null && features.isProductAttributesEnable()) {
			Collection<ProductLabAttribute> constants = ConstantsRegistry.getInstance().getConstants(ProductLabAttribute.class);
			if(constants != null) {
				Section attributesSection = toolkit.createSection(main, Section.TITLE_BAR | Section.DESCRIPTION);
				GridDataFactory.fillDefaults().grab(true, true).indent(-1, 10).span(2, 1).applyTo(attributesSection);
				GridLayoutFactory.fillDefaults().applyTo(attributesSection);
				attributesSection.setText("Product Attributes");
				attributesSection.setDescription("Below are the all the attributes that define the product's properties.");
				Composite attributesComp = toolkit.createComposite(attributesSection, SWT.NONE);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(attributesComp);
				GridLayoutFactory.swtDefaults().numColumns(2).applyTo(attributesComp);
				List<AbstractLabAttribute> attributes = new ArrayList<AbstractLabAttribute>(constants);
				for(AbstractLabAttribute attribute : attributes) {
					if(!attribute.isHidden()) {
						ProductPropertyComposite comp = new ProductPropertyComposite(container, toolkit, attribute);
						comp.createComposite(attributesComp);
						attributeControls.add(comp);
					}
				}
				attributesSection.setClient(attributesComp);
			}
		}
		
		return this;
	}
	
	/**
	 * This method refreshes the entire composite. This takes in the new product and builds everything out from the new selection's attributes.
	 * 
	 * @param object The product to show
	 * @param isEnabled Whether the width and height fields may be enabled
	 * @param isEdit Whether the fields can be edited
	 * 
	 */
	public void refreshComposite(Product object, boolean isEnabled, boolean isEdit) {
		// Kept for the sync job's completion handler, which calls this method again without the
		// caller's flags.
		this.isEnabled = isEnabled;
		this.isEdit = isEdit;
		
		// The argument must be a PrintProduct, or this cast throws ClassCastException.
		product = (PrintProduct)object;
		disabledNotification = true;
		
		id.setText(String.valueOf(product.getID()));
		retired.setText(CatalogUIUtils.isItemRetired(product) ? String.valueOf(product.getRetiredOn()) : "None");
		retiredComp.setVisible(CatalogUIUtils.isItemRetired(product));
		// Lays out the parent again so the retired label's new text is measured and positioned.
		retiredComp.getParent().layout();
		
		productName.setText(product.getName());
		productDescription.setText(product.getDescription() != null ? product.getDescription() : "");
		// A local image file is used only if its path exists on disk. Otherwise a URL starting
		// with "http" is used, which also matches https. If neither applies, the image is cleared.
		if(product.getDisplayImage() != null && new File(product.getDisplayImage()).exists()) {
			displayImageControl.setImage(product.getDisplayImage());
		} else if(product.getDisplayImageURL() != null && product.getDisplayImageURL().startsWith("http")) {
			displayImageControl.setImage(product.getDisplayImageURL(), null);
		} else {
			displayImageControl.setImage((String)null);
		}
		if(product.getInternalLabID() != null) {
			sku.setText(product.getInternalLabID());
		} else {
			sku.setText("");
		}
		if(product.getLabBillingCode() != null) {
			billingCode.setText(product.getLabBillingCode());
		} else {
			billingCode.setText("");
		}
		// Null dimensions and rotation are replaced with 0 on the product itself, so viewing a
		// product can change the model without marking the editor dirty. Rotation has no field
		// here and is only normalized.
		if(product.getHeight() == null) {
			product.setHeight(0f);
		}
		height.setText(String.valueOf(product.getHeight()));
		if(product.getWidth() == null) {
			product.setWidth(0f);
		}
		width.setText(String.valueOf(product.getWidth()));
		if(product.getRotation() == null) {
			product.setRotation(0f);
		}
		
		// Positive prices are shown with two decimals using Locale.ROOT, so the separator is
		// always a dot, which Float.valueOf can parse back. For example, 12.5 shows as "12.50",
		// while a null, zero or negative price is reset to 0 and shows "0.00".
		if(product.getPrice() != null && product.getPrice() > 0) {
			price.setText(String.format(Locale.ROOT, "%.2f", product.getPrice()));
		} else {
			product.setPrice(0f);
			price.setText(String.format(Locale.ROOT, "%.2f", product.getPrice()));
		}
		
		productName.setEnabled(isEdit);
		productDescription.setEnabled(isEdit);
		UIUtils.enableControl(isEdit, displayImageControl);
		sku.setEnabled(isEdit);
		billingCode.setEnabled(isEdit);
		// Width and height need both flags, so setting isEnabled to false locks the dimensions
		// while the other fields still follow isEdit.
		width.setEnabled(isEnabled && isEdit);
		height.setEnabled(isEnabled && isEdit);
		price.setEnabled(isEdit);
		
		// Product Attributes
		ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();
		if(features != null && features.isProductAttributesEnable()) {
			/*
			 *  If we have a different product (we might be showing the same composite
			 *  with one product, different product) we need to rebind the attribute
			 *  controls to it
			 */
			if(previousSelection == null || previousSelection != product) {
				previousSelection = product;
				for(ProductPropertyComposite control : attributeControls) {
					control.setBaseItem(product, isEdit);
				}
			}
		}
		
		// sync is null when the button was never created, and the dispose check avoids touching a
		// destroyed widget.
		if(sync != null && !sync.isDisposed()) {
			sync.setEnabled(isEdit);
		}
		
		// Cleared last, after every setText above, so only later user edits reach the listeners.
		disabledNotification = false;
	}
}
