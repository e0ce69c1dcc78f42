/*
 * Builds a small form with two labelled text fields, one for a product group's name and one for a
 * catalog. The toolkit constructor creates the widgets at once through createUI, and setValues
 * later writes the selected group's name into the name field. The two-argument constructor leaves
 * toolkit null, so createUI adds no widgets there and setValues needs the toolkit constructor to
 * have run.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.common.core.data.lab.ProductGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProductGroupComposite extends Composite {

	private FormToolkit toolkit;
	private Text name;
	private Text catalog;
	private ProductGroup productGroup;

	public ProductGroupComposite(Composite parent, int style) {
		super(parent, style);
	}

	public ProductGroupComposite(FormToolkit toolkit, Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		this.toolkit = toolkit;
		createUI();
	}

	public void createUI() {
		createName();
		createCatalog();
	}

	private void createName() {
		if (toolkit != null) {
			toolkit.createLabel(this, "Name: ");
			// productGroup is still unset while the constructor runs, so the name field starts
			// empty until setValues fills it.
			name = toolkit.createText(this, productGroup == null ? "" : productGroup.getName());
			name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
	}

	private void createCatalog() {
		if (toolkit != null) {
			toolkit.createLabel(this, "Catalog: ");
			catalog = toolkit.createText(this, productGroup == null ? "" : "");
			catalog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
	}
	
	public void setValues(ProductGroup selectedObject) {
		this.productGroup = selectedObject;
		// Only the name field is refreshed here, and the catalog field keeps whatever text it
		// holds.
		name.setText(productGroup.getName());
	}

}
