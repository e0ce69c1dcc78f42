/*
 * Builds and fills the details form for a CollectionProduct. A left grid holds the ID with its
 * retired date, name, SKU, billing code, description, price and an image-count choice with minimum
 * and maximum, beside a right column holding the display image. refreshObject stores the product
 * given by the base page and copies its values into the widgets while disabledNotification is set.
 * Each listener writes a user change straight back to that same product and calls setDirty; the
 * name and image listeners also refresh the product's tree node, and most listeners call validate.
 * The widgets must be built by getProductComposite before refreshObject runs.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.Product;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Catalog Editor details view page for Collection items.
 * 
 */
public class CollectionProductPage extends ProductAbstractPage<CollectionProduct> {
  // ========================================================
  // Fields
  // ========================================================

  /** The ID of this product */
  private Label id;

  /** The Retired On of this product */
  private Label retired;

  /** The product name field */
  private Text productName;

  /** The product sku field */
  private Text sku;

  /** The billing code field */
  private Text billingCode;

  /** The product description field */
  private Text productDescription;

  /** The price field */
  private Text price;

  /** The Range button */
  private Button range;

  /** The Includes All Images button */
  private Button includeAll;

  /** The minimum number of images */
  private Text minRange;

  /** The maximum number of images */
  private Text maxRange;

  /** A reference to the previous selection */
  private Product previousSelection;

  /** Whether or not to react to ui changes */
  private boolean disabledNotification;

  /** the display image control */
  private DisplayImageControl displayImageControl;

  /** The retired label composite */
  private Composite retiredComp;

  // ========================================================
  // Methods
  // ========================================================

  @Override
  protected Composite getProductComposite(final Composite parent) {

    // Two columns: the editable fields on the left, which grab extra width, and the display image
    // on the right at its natural size.
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

    Composite left = toolkit.createComposite(main);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(left);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);

    Composite right = toolkit.createComposite(main);
    GridDataFactory.fillDefaults().applyTo(right);
    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(right);

    displayImageControl = new DisplayImageControl(right, 200);
    GridDataFactory.fillDefaults().applyTo(displayImageControl);
    // Not guarded by disabledNotification: any image change the control reports stores the path as
    // the product's display image, marks dirty and refreshes the product's tree entry.
    displayImageControl.setImageChangeListener(new DisplayImageControl.ImageChangeListener() {

      @Override
      public void handleImageChange(final String newImagePath) {
        product.setDisplayImage(newImagePath);
        setDirty();

        // mark the tree refresh
        refresh(product);
      }
    });
    // The image control is created with new rather than through the toolkit, so it is adapted to
    // the toolkit here.
    UIUtils.adaptToToolkit(toolkit, displayImageControl);

    toolkit.createLabel(left, "ID: ");
    // Nested two-column composite so the ID and the right-aligned retired date share the single
    // value cell of the ID row.
    Composite labels = toolkit.createComposite(left);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(labels);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labels);

    id = toolkit.createLabel(labels, "");
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);

    retiredComp = toolkit.createComposite(labels);
    GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(retiredComp);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(retiredComp);
    toolkit.createLabel(retiredComp, "Retired On:   ");
    // Shows None until refreshObject runs; refreshObject hides the whole retired composite unless
    // the product is retired.
    retired = toolkit.createLabel(retiredComp, "None");
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(retired);

    toolkit.createLabel(left, "Name: ");
    productName = toolkit.createText(left, "");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(productName);
    productName.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          // Of the text fields, only the name refreshes the tree node; SKU, billing code and
          // description edits only mark dirty and are not validated.
          product.setName(productName.getText());

          // mark dirty
          setDirty();

          // mark the tree refresh
          refresh(product);

          // validate the new value
          validate(product);
        }
      }
    });

    toolkit.createLabel(left, "SKU: ");
    Composite idsComp = toolkit.createComposite(left);
    GridDataFactory.fillDefaults().applyTo(idsComp);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(idsComp);

    sku = toolkit.createText(idsComp, "");
    GridDataFactory.swtDefaults().hint(100, -1).applyTo(sku);

    sku.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          // The SKU field is stored as the product's internal lab ID.
          product.setInternalLabID(sku.getText());

          // mark dirty
          setDirty();
        }
      }
    });

    toolkit.createLabel(idsComp, "Billing Code: ");
    billingCode = toolkit.createText(idsComp, "");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(billingCode);

    billingCode.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          product.setLabBillingCode(billingCode.getText());

          // mark dirty
          setDirty();
        }
      }

    });

    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(left, "Description: "));
    // Multi-line, wrapping field given a 75 pixel height hint so several lines show.
    productDescription = toolkit.createText(left, "", SWT.MULTI | SWT.WRAP);
    GridDataFactory.fillDefaults().grab(true, false).hint(-1, 75).applyTo(productDescription);
    productDescription.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          product.setDescription(productDescription.getText());

          // mark dirty
          setDirty();
        }
      }
    });

    toolkit.createLabel(left, "Price: ");
    price = toolkit.createText(left, "");
    GridDataFactory.swtDefaults().hint(100, -1).applyTo(price);
    // FloatVerifyListener rejects any keystroke that would leave text Float.valueOf cannot parse,
    // but lets the field become empty.
    price.addVerifyListener(new FloatVerifyListener(price));
    price.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          try {
            // Empty text passes the verify listener but fails here: clearing 12.5 sets the price
            // to 0 without marking dirty, while typing 12.5 sets 12.5 and marks dirty; validate
            // runs either way.
            product.setPrice(Float.valueOf(price.getText()));
            setDirty();
          } catch (NumberFormatException e1) {
            product.setPrice(0f);
          }

          // validate the new value
          validate(product);
        }
      }
    });

    GridDataFactory.fillDefaults().applyTo(toolkit.createLabel(left, "Number of Images"));
    Composite radioComp = toolkit.createComposite(left);
    GridDataFactory.fillDefaults().applyTo(radioComp);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radioComp);
    // Range
    range = toolkit.createButton(radioComp, "Range", SWT.RADIO);
    range.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(final SelectionEvent e) {
        // SWT also sends a selection event to the radio button being deselected, so getSelection
        // limits this to the button becoming selected.
        if (!disabledNotification && range.getSelection()) {
          product.setIncludeAll(false);
          minRange.setEnabled(true);
          maxRange.setEnabled(true);

          // validate
          validate(product);

          setDirty();
        }
      }
    });
    // Includes All Images
    includeAll = toolkit.createButton(radioComp, "Includes All", SWT.RADIO);
    includeAll.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(final SelectionEvent e) {
        if (!disabledNotification && includeAll.getSelection()) {
          product.setIncludeAll(true);
          minRange.setEnabled(false);
          maxRange.setEnabled(false);

          // validate
          validate(product);

          setDirty();
        }
      }
    });

    // The range fields go under the two radio buttons, spanning both columns of radioComp.
    rangeCompositeCreation(radioComp);

    return parent;
  }

  /**
   * Creation for the range composite
   * 
   * @param parent
   *          parent to place this composite on
   * @return composite created
   */
  private Composite rangeCompositeCreation(final Composite parent) {
    Composite rangeComposite = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(false, false).span(2, 1).applyTo(rangeComposite);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(rangeComposite);

    toolkit.createLabel(rangeComposite, "Minimum Images");
    minRange = toolkit.createText(rangeComposite, "");
    GridDataFactory.fillDefaults().grab(false, true).hint(50, -1).applyTo(minRange);
    minRange.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          // Blank input counts as 0 and unparsable input also sets 0, e.g. text 7 with spaces
          // around it gives 7 and text abc gives 0; unlike price there is no verify listener, and
          // dirty is set in every case.
          String text = minRange.getText().trim();
          if (text == null || "".equals(text)) {
            text = "0";
          }

          try {
            product.setMinImages(Integer.parseInt(text));
          } catch (NumberFormatException e1) {
            product.setMinImages(0);
          }
          setDirty();

          // validate
          validate(product);
        }

      }
    });

    toolkit.createLabel(rangeComposite, "Maximum Images");
    maxRange = toolkit.createText(rangeComposite, "");
    GridDataFactory.fillDefaults().grab(false, true).hint(50, -1).applyTo(maxRange);
    maxRange.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent e) {
        if (!disabledNotification) {
          // Same parsing as the minimum field: blank or unparsable text stores 0 as the maximum.
          String text = maxRange.getText().trim();
          if (text == null || "".equals(text)) {
            text = "0";
          }

          try {
            product.setMaxImages(Integer.parseInt(text));
          } catch (NumberFormatException e1) {
            product.setMaxImages(0);
          }
          setDirty();

          // validate
          validate(product);
        }

      }
    });

    return rangeComposite;
  }

  @Override
  protected void refreshObject(final Product object) {
    // Stores the cast product in the field the listeners write to, so later edits go to this
    // product.
    product = (CollectionProduct) object;

    // Set before any setText so the listeners above do not treat loading as user edits.
    disabledNotification = true;

    // Update the Id field
    id.setText(String.valueOf(product.getID()));
    // The retired date is shown as String.valueOf of getRetiredOn only when
    // CatalogUIUtils.isItemRetired says so; otherwise the composite is hidden and the label reads
    // None.
    retired.setText(CatalogUIUtils.isItemRetired(product) ? String.valueOf(product.getRetiredOn()) : "None");
    retiredComp.setVisible(CatalogUIUtils.isItemRetired(product));
    // Layout again to make sure the retired comp is shown properly
    retiredComp.getParent().layout();

    // Update the Name field
    productName.setText(product.getName());

    // Update the description field
    productDescription.setText(product.getDescription() != null ? product.getDescription() : "");

    // display image
    if (product.getDisplayImage() != null && new File(product.getDisplayImage()).exists()) {
      // A local display image path is used only when that file exists; otherwise a URL starting
      // with http, which also matches https, is loaded, and if neither applies the image is
      // cleared.
      displayImageControl.setImage(product.getDisplayImage());
    } else if (product.getDisplayImageURL() != null && product.getDisplayImageURL().startsWith("http")) {
      displayImageControl.setImage(product.getDisplayImageURL(), null);
    } else {
      // The cast picks the String overload of setImage for the null argument.
      displayImageControl.setImage((String)null);
    }

    // sku
    if (product.getInternalLabID() != null) {
      sku.setText(product.getInternalLabID());
    } else {
      sku.setText("");
    }

    // image number
    if (product.getIncludeAll()) {
      includeAll.setSelection(true);
      range.setSelection(false);
    } else {
      includeAll.setSelection(false);
      range.setSelection(true);

      // Min and max are written only in range mode; missing values show as 1 without changing the
      // product, since the listeners are suppressed. In include-all mode the fields keep whatever
      // text they last held.
      minRange.setText(product.getMinImages() != null ? String.valueOf(product.getMinImages()) : "1");
      maxRange.setText(product.getMaxImages() != null ? String.valueOf(product.getMaxImages()) : "1");
    }

    // visible
    minRange.setEnabled(range.getSelection());
    maxRange.setEnabled(range.getSelection());

    // price
    if (product.getPrice() != null && product.getPrice() > 0) {
      price.setText(String.valueOf(product.getPrice()));
    } else {
      // Default the price to 0
      product.setPrice(0f);
      // A null or non-positive price, e.g. -3, is replaced by 0 on the product itself and shown as
      // 0.0; this change is not marked dirty.
      price.setText(String.valueOf(product.getPrice()));
    }

    // billing code
    if (product.getLabBillingCode() != null) {
      billingCode.setText(product.getLabBillingCode());
    } else {
      billingCode.setText("");
    }

    // Every editable control follows edit mode; min and max also need range selected, which
    // overrides the enabling done just above.
    boolean isEdit = isEdit();
    // enable/disabled binded UI controls
    productName.setEnabled(isEdit);
    productDescription.setEnabled(isEdit);
    UIUtils.enableControl(isEdit, displayImageControl);
    sku.setEnabled(isEdit);
    includeAll.setEnabled(isEdit);
    range.setEnabled(isEdit);
    minRange.setEnabled(isEdit && range.getSelection());
    maxRange.setEnabled(isEdit && range.getSelection());
    price.setEnabled(isEdit);
    billingCode.setEnabled(isEdit);

    // Lowered only at the end, after every widget holds the product's values.
    disabledNotification = false;
  }
}
