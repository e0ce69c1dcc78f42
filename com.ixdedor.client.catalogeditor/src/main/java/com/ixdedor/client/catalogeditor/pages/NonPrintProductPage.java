/*
 * Editing page for a non-print product: text fields sit on the left, an image picker on the right,
 * and an optional attributes section below. Each field's modify listener writes the new text
 * straight into the product and marks the page dirty, while refreshObject copies the product back
 * into the fields. The disabledNotification flag keeps the two apart: refreshObject raises it for
 * its whole run, so its own setText calls are not taken as user edits. Attribute composites are
 * built once, kept in attributeControls, and given each new product on refresh.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.ui.ProductPropertyComposite;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.lab.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class NonPrintProductPage extends ProductAbstractPage<NonPrintProduct>
{
	private Label id;
	private Label retired;
	private Text productName;
	private Text sku;
	private Text billingCode;
	private Text productDescription;
	private Text price;
	
	private boolean disabledNotification; // Disable listeners when updating fields programmatically
	private DisplayImageControl displayImageControl;
	
	private Composite retiredComp;
	
	/**
	 * Filled once while the page is built; refreshObject hands every entry the current product.
	 */
	private List<ProductPropertyComposite> attributeControls = new ArrayList<ProductPropertyComposite>();

	@Override
	protected Composite getProductComposite(final Composite parent)
	{
		final Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		// Two columns: the fields go in left, which grabs spare width, and the image control goes
		// in right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		
		final Composite left = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(left);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);

		final Composite right = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().applyTo(right);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(right);

		displayImageControl = new DisplayImageControl(right, 200);
		GridDataFactory.fillDefaults().applyTo(displayImageControl);
		// Stores the new image path on the product, marks the page dirty and calls
		// refresh(product).
		displayImageControl.setImageChangeListener(new DisplayImageControl.ImageChangeListener()
		{

			public void handleImageChange(final String newImagePath)
			{
				product.setDisplayImage(newImagePath);
				setDirty();
				refresh(product);
			}
		});
		UIUtils.adaptToToolkit(toolkit, displayImageControl);
		
		toolkit.createLabel(left, "ID: ");
		Composite labels = toolkit.createComposite(left);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labels);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labels);
		id = toolkit.createLabel(labels, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
		// Holds the retired-on text; refreshObject shows it only for retired products, and it is
		// pushed to the right edge of the ID row.
		retiredComp = toolkit.createComposite(labels);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(retiredComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(retiredComp);
		toolkit.createLabel(retiredComp, "Retired On:   ");
		retired = toolkit.createLabel(retiredComp, "None");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(retired);

		toolkit.createLabel(left, "Name: ");
		productName = toolkit.createText(left, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(productName);
		// Unlike the SKU, billing code and description listeners, name edits also call
		// refresh(product) and validate the product.
		productName.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				if (!disabledNotification)
				{
					product.setName(productName.getText());
					setDirty();
					refresh(product);
					validate(product);
				}
			}
		});

		toolkit.createLabel(left, "SKU: ");
		final Composite idsComp = toolkit.createComposite(left);
		GridDataFactory.fillDefaults().applyTo(idsComp);
		// Three columns: the SKU text, the billing code label, and its text.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(idsComp);
		sku = toolkit.createText(idsComp, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sku);
		sku.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				if (!disabledNotification)
				{
					product.setInternalLabID(sku.getText());
					setDirty();
				}
			}
		});
		
		toolkit.createLabel(idsComp, "Billing Code: ");
		billingCode = toolkit.createText(idsComp, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(billingCode);
		billingCode.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				if (!disabledNotification)
				{
					product.setLabBillingCode(billingCode.getText());
					setDirty();
				}
			}
		});

		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(left, "Description: "));
		productDescription = toolkit.createText(left, "", SWT.MULTI | SWT.WRAP);
		// Asks for 75 pixels of height and leaves the width (-1) to the layout.
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, 75).applyTo(productDescription);
		productDescription.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				if (!disabledNotification)
				{
					product.setDescription(productDescription.getText());
					setDirty();
				}
			}
		});

		toolkit.createLabel(left, "Price: ");
		price = toolkit.createText(left, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(price);
		// Keystrokes pass through FloatVerifyListener before the modify listener below parses the
		// text.
		price.addVerifyListener(new FloatVerifyListener(price));
		price.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				if (!disabledNotification)
				{
					// Text that Float.valueOf cannot parse, such as an empty field after every
					// digit is deleted, sets the price to 0.0f; validate runs in both cases.
					try
					{
						product.setPrice(Float.valueOf(price.getText()));
						setDirty();
					}
					catch (NumberFormatException e)
					{
						product.setPrice(0.0f);
					}
					validate(product);
				}
			}
		});
		
		// The attributes section exists only when the feature flag is on and the registry returns
		// a collection; refreshObject checks the same flag before touching attributeControls.
		final ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();
		if(features != null && features.isProductAttributesEnable()) {
			final Collection<ProductLabAttribute> constants = ConstantsRegistry.getInstance().getConstants(ProductLabAttribute.class);
			if (constants != null)
			{
				final Section attributesSection = toolkit.createSection(main, Section.TITLE_BAR | Section.DESCRIPTION);
				// Spans both columns of main, so it sits under both the fields and the image.
				GridDataFactory.fillDefaults().grab(true, true).indent(-1, 10).span(2, 1).applyTo(attributesSection);
				GridLayoutFactory.fillDefaults().applyTo(attributesSection);
				attributesSection.setText("Product Attributes");
				attributesSection.setDescription("Below are the all the attributes that define the product's properties.");
				final Composite attributesComp = toolkit.createComposite(attributesSection, SWT.NONE);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(attributesComp);
				GridLayoutFactory.swtDefaults().numColumns(2).applyTo(attributesComp);
	
				final List<AbstractLabAttribute> attributes = new ArrayList<AbstractLabAttribute>(constants);
				for (AbstractLabAttribute attribute : attributes)
				{
					// Only visible attributes whose ID appears in DP2_ATTRIBUTES get a control.
					if (!attribute.isHidden() && DP2_ATTRIBUTES.contains(attribute.getID()))
					{
						ProductPropertyComposite comp = new ProductPropertyComposite(this, toolkit, attribute);
						comp.createComposite(attributesComp);
						this.attributeControls.add(comp);
					}
				}
	
				attributesSection.setClient(attributesComp);

			}
		}
		// Returns the composite it was given, not main, so the caller gets its own container back.
		return parent;
	}

	@Override
	protected void refreshObject(final Product o)
	{
		product = (NonPrintProduct) o;
		// Raised for the whole refresh so the setText calls below neither write back into the
		// product nor mark it dirty; it is lowered at the very end.
		disabledNotification = true;

		id.setText(String.valueOf(product.getID()));
		retired.setText(CatalogUIUtils.isItemRetired(product) ? String.valueOf(product.getRetiredOn()) : "None");
		// Hidden unless the product is retired; the layout call lets the ID row rearrange after
		// the visibility change.
		retiredComp.setVisible(CatalogUIUtils.isItemRetired(product));
		retiredComp.getParent().layout();
		productName.setText(product.getName());
		productDescription.setText(product.getDescription() != null ? product.getDescription() : "");
		sku.setText(product.getInternalLabID() != null ? product.getInternalLabID() : "");
		billingCode.setText(product.getLabBillingCode() != null ? product.getLabBillingCode() : "");
		// Image choice: a local file that exists wins, then a URL starting with "http" (which also
		// matches https); otherwise the image is cleared.
		if (product.getDisplayImage() != null && new File(product.getDisplayImage()).exists())
		{
			displayImageControl.setImage(product.getDisplayImage());
		}
		else if (product.getDisplayImageURL() != null && product.getDisplayImageURL().startsWith("http"))
		{
			displayImageControl.setImage(product.getDisplayImageURL(), null);
		}
		else
		{
			displayImageControl.setImage((String)null);
		}
		// A null or non-positive price is reset to 0.0f on the product itself and shown as "0.00";
		// otherwise a price such as 12.5 becomes "12.50". Locale.ROOT keeps a dot as the decimal
		// separator whatever the user's locale.
		if (product.getPrice() != null && product.getPrice() > 0)
		{
			price.setText(String.format(Locale.ROOT, "%.2f", product.getPrice()));
		}
		else
		{
			product.setPrice(0.0f);
			price.setText(String.format(Locale.ROOT, "%.2f", product.getPrice()));
		}
		
		// Every field is editable only in edit mode, as isEdit() reports it.
		productName.setEnabled(isEdit());
		productDescription.setEnabled(isEdit());
		UIUtils.enableControl(isEdit(), displayImageControl);
		sku.setEnabled(isEdit());
		billingCode.setEnabled(isEdit());
		price.setEnabled(isEdit());
		
		final ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();
		if(features != null && features.isProductAttributesEnable()) {
			// Each attribute control gets the new product and the same edit flag.
			for (ProductPropertyComposite control : this.attributeControls)
			{
				control.setBaseItem(product, isEdit());
			}
		}
		
		disabledNotification = false;
	}
}
