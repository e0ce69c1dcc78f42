/*
 * Edits a date-type custom field using only the common rows of the base panel. It adds no
 * controls, and populateField creates a CustomDataDate when needed and fills in just the label,
 * requiredness and description.
 */
package com.ixdedor.client.publisher.ui.customdata;

import com.ixdedor.publisher.common.core.CustomDataDate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CustomDateFieldComposite extends CustomDataFieldComposite<CustomDataDate> {

	public CustomDateFieldComposite(FormToolkit toolkit, Composite parent, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, buttonListener);
	}

	public CustomDateFieldComposite(FormToolkit toolkit, Composite parent, CustomDataDate field, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, field, buttonListener);
	}

	@Override
	protected String getType() {
		return "Date";
	}

	@Override
	protected void init() {
		// Nothing beyond the common fields is loaded.
		super.init();
	}
	
	@Override
	public void populateField() {
		if (field == null) {
			field = new CustomDataDate();
		}
		populateCommonField(field);
	}

	@Override
	protected void createContents() {
		super.createContents();
	}
}
