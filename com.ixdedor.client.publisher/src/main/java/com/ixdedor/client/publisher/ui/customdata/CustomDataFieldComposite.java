/*
 * Provides the bordered form panel that edits one custom data field, with the rows every field
 * type shares and hooks that subclasses fill in. The constructor builds the widgets through
 * createContents, adapts the panel to the toolkit, and calls init only when an existing field was
 * passed. Reading goes the other way: getCustomDataField calls the subclass populateField, which
 * creates the field if needed and copies the controls back through populateCommonField. Move and
 * remove clicks are passed to the button listener along with this panel.
 */
package com.ixdedor.client.publisher.ui.customdata;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;
import com.ixdedor.publisher.common.core.CustomDataField;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class CustomDataFieldComposite<T extends CustomDataField> extends Composite {

	/**
	 * Null when the panel was opened for a new field; populateField then creates it, so it is set
	 * after the first getCustomDataField call.
	 */
	protected T field = null;
	protected FormToolkit toolkit;
	
	private Text displayLabel;
	private IQEnumComboViewer<DataFieldRequiredness> requirednessViewer;
	private Text description;
	
	private CustomDataFieldCompositeButtonListener buttonListener;
	
	public CustomDataFieldComposite(FormToolkit toolkit, Composite parent, T field, CustomDataFieldCompositeButtonListener buttonListener) {
		super(parent, SWT.BORDER);
		this.field = field;
		this.toolkit = toolkit;
		this.buttonListener = buttonListener;
		// createContents runs inside the super constructor, before subclass field initializers
		// run. Subclass widget fields must therefore be declared without initializers, or the
		// widgets assigned here would be overwritten with null. getType is also called from here,
		// so it must not read subclass fields.
		createContents();
		toolkit.adapt(this);
		if (field != null) {
			// init needs the widgets, so it must come after createContents.
			init();
		}
	}
	
	public CustomDataFieldComposite(FormToolkit toolkit, Composite parent, CustomDataFieldCompositeButtonListener buttonListener) {
		this(toolkit, parent, null, buttonListener);
	}
	
	/**
	 * Gets the data field type (Checkbox, Selection, etc.)
	 */
	protected abstract String getType();
	
	protected void createContents() {
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		// With four columns, the first row holds the Type label, the type name, an empty filler
		// and the button strip. The Display Label and Field Value pairs share the next row.
		// Description takes two cells, which leaves two for the subclass's own label and control.
		GridLayoutFactory.fillDefaults().extendedMargins(5, 5, 5, 5).numColumns(4).applyTo(this);
		
		toolkit.createLabel(this, "Type");
		toolkit.createLabel(this, getType());
		toolkit.createLabel(this, null);
		
		Composite buttons = toolkit.createComposite(this);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(buttons);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(buttons);
		Button btnMoveUp = toolkit.createButton(buttons, null, SWT.PUSH);
			btnMoveUp.setToolTipText("Move Up");
			btnMoveUp.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-up.gif").createImage());
			btnMoveUp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Direction is passed as SWT.UP or SWT.DOWN; the reordering itself is left to
					// the listener.
					buttonListener.move(CustomDataFieldComposite.this, SWT.UP);
				}
			});

		Button btnMoveDown = toolkit.createButton(buttons, null, SWT.PUSH);
			btnMoveDown.setToolTipText("Move Down");
			btnMoveDown.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-down.gif").createImage());
			btnMoveDown.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonListener.move(CustomDataFieldComposite.this, SWT.DOWN);
				}
			});
			
		Button btnRemove = toolkit.createButton(buttons, null, SWT.PUSH);
			btnRemove.setToolTipText("Remove");
			btnRemove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(btnRemove);
			btnRemove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonListener.remove(CustomDataFieldComposite.this);
				}
			});
		
		toolkit.createLabel(this, "Display Label");
		displayLabel = toolkit.createText(this, null, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(displayLabel);
		

		toolkit.createLabel(this, "Field Value");
		requirednessViewer = new IQEnumComboViewer<DataFieldRequiredness>(this, SWT.READ_ONLY | SWT.DROP_DOWN, DataFieldRequiredness.class);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(requirednessViewer.getControl());

		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(this, "Description"));
		description = toolkit.createText(this, null, SWT.MULTI | SWT.WRAP);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 50).applyTo(description);
	}
	
	/**
	 * Initializes the data in the composite using the field data
	 */
	protected void init() {
		if (field != null) {
			// SWT Text rejects null, so a given field must have a non-null label and description;
			// a null requiredness leaves the combo as it is.
			displayLabel.setText(field.getLabel());
			description.setText(field.getDescription());
			if (field.getRequiredness() != null) {
				requirednessViewer.setEnumSelection(field.getRequiredness());
			}
		}
	}
	
	public T getCustomDataField() {
		// Refreshes the field from the controls on every call, so the returned object reflects the
		// current edits.
		populateField();
		return field;
	}
	
	/**
	 * Populates the field from the composite's controls
	 */
	public abstract void populateField();
	
	/**
	 * Adds the data common to all CustomDataFields
	 * @param field
	 */
	public void populateCommonField(CustomDataField field) {
		field.setLabel(displayLabel.getText());
		field.setRequiredness((DataFieldRequiredness)requirednessViewer.getEnumSelection());
		field.setDescription(description.getText());
	}
	
	
	public interface CustomDataFieldCompositeButtonListener {
		
		/**
		 * Method to remove the field from the list
		 * @param composite
		 */
		public void remove(CustomDataFieldComposite<? extends CustomDataField> composite);
		
		/**
		 * Moves the field up or down
		 * @param composite
		 * @param direction
		 */
		public void move(CustomDataFieldComposite<? extends CustomDataField> composite, int direction);
	}
}
