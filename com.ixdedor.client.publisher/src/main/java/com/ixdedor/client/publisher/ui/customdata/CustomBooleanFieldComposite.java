/*
 * Edits a checkbox-type custom field by adding a Default Value check button whose label reads
 * Checked or Not Checked to match its state. init loads the button from the field's selected flag,
 * and populateField stores the button's state back into that flag.
 */
package com.ixdedor.client.publisher.ui.customdata;

import com.ixdedor.publisher.common.core.CustomDataBoolean;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CustomBooleanFieldComposite extends CustomDataFieldComposite<CustomDataBoolean> {

	private Button defaultValue;

	
	public CustomBooleanFieldComposite(FormToolkit toolkit, Composite parent, CustomDataBoolean field, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, field, buttonListener);
	}

	public CustomBooleanFieldComposite(FormToolkit toolkit, Composite parent, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, buttonListener);
	}

	@Override
	protected String getType() {
		return "Checkbox";
	}
	
	@Override
	protected void init() {
		super.init();
		
		if (field != null) {
			defaultValue.setSelection(field.isSelected());
			// Setting the selection from code fires no selection event, so the label is updated
			// here rather than by the listener.
			defaultValue.setText(field.isSelected() ? "Checked" : "Not Checked");
		}
	}
	
	@Override
	public void populateField() {
		if (field == null) {
			// A panel built without a field creates one on the first read, and later reads update
			// that same instance.
			field = new CustomDataBoolean();
		}
		populateCommonField(field);
		field.setSelected(defaultValue.getSelection());
	}

	@Override
	protected void createContents() {
		super.createContents();
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(this, "Default Value"));
		// Starts unchecked to match its initial label, and fills the two cells left free on the
		// Description row.
		defaultValue = toolkit.createButton(this, "Not Checked", SWT.CHECK);
		defaultValue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				defaultValue.setText(defaultValue.getSelection() ? "Checked" : "Not Checked");
			}
		});
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(defaultValue);
	}
}
