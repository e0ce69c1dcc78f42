/*
 * Edits a text-type custom field by adding a single-line Default Value box, which is loaded from
 * and stored to the field's value.
 */
package com.ixdedor.client.publisher.ui.customdata;

import com.ixdedor.publisher.common.core.CustomDataText;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CustomTextFieldComposite extends CustomDataFieldComposite<CustomDataText> {
	
	private Text defaultText;

	
	public CustomTextFieldComposite(FormToolkit toolkit, Composite parent, CustomDataText field, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, field, buttonListener);
	}

	public CustomTextFieldComposite(FormToolkit toolkit, Composite parent, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, buttonListener);
	}

	@Override
	protected String getType() {
		return "Text";
	}
	
	@Override
	protected void init() {
		super.init();
		
		if (field != null) {
			// SWT Text rejects null, so a given field needs a non-null value here.
			defaultText.setText(field.getValue());
		}
	}
	
	@Override
	public void populateField() {
		if (field == null) {
			// A panel opened without a field creates one on the first read, and later reads update
			// the same instance.
			field = new CustomDataText();
		}
		
		populateCommonField(field);
		field.setValue(defaultText.getText());
	}

	@Override
	protected void createContents() {
		super.createContents();
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(this, "Default Value"));
		defaultText = toolkit.createText(this, "");
		// Sits in the two cells left free on the Description row and grows horizontally with the
		// panel.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(defaultText);
	}
}
