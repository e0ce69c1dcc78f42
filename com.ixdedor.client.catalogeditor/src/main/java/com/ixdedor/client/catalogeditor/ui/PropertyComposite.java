/*
 * Provides one editable row of a property form for a single lab attribute: a check button labelled
 * with the attribute's name, followed by a value control chosen by the attribute's type.
 * Subclasses decide how values are read, stored, removed and checked on their item type T.
 * createComposite must run before setBaseItem, because setBaseItem reads the check button that
 * createComposite creates. Changes in the value control go straight to updateProperty on the
 * current item. Unchecking the button removes the property and reloads the row.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.ui.controls.AttributeControl;
import com.ixdedor.client.catalogeditor.ui.controls.CheckboxControl;
import com.ixdedor.client.catalogeditor.ui.controls.ColorControl;
import com.ixdedor.client.catalogeditor.ui.controls.DropdownControl;
import com.ixdedor.client.catalogeditor.ui.controls.ImageControl;
import com.ixdedor.client.catalogeditor.ui.controls.TextControl;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.support.AttributeValueType;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class PropertyComposite<T> {
	/**
	 * Stays null for attribute types without a matching control, and uiControl then also stays
	 * null.
	 */
	protected AttributeControl<?> control = null;
	protected Control uiControl = null;
	protected Composite parent;
	protected FormToolkit toolkit;
	protected IEditorPartContainer container;
	protected T baseItem;
	protected AbstractLabAttribute attribute;
	/**
	 * Checked when the item holds a value for the attribute, and its state gates whether the value
	 * control is enabled.
	 */
	private Button override;
	protected boolean edit = false;

	public PropertyComposite(IEditorPartContainer container, FormToolkit toolkit, AbstractLabAttribute attribute) {
		this.attribute = attribute;
		this.toolkit = toolkit;
		this.container = container;
	}

	public void createComposite(Composite parent) {
		if (parent == null || parent.isDisposed())
			return;

		// Falls back to the internal name when no display name is set.
		String labelName = attribute.getDisplayName() != null ? attribute.getDisplayName() : attribute.getName();
		override = toolkit.createButton(parent, (labelName), SWT.CHECK);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(override);
		override.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking removes the stored value and reloads the row so the control shows the
				// item's current value. Checking only enables the control, and nothing is stored
				// until the value changes.
				if (!override.getSelection()) {
					PropertyComposite.this.removeProperty(baseItem, attribute);
					PropertyComposite.this.setBaseItem(baseItem, edit);
				}
				UIUtils.enableControl(override.getSelection(), uiControl);
				container.setDirty();
			}
		});

		AttributeValueType type = attribute.getType();
		switch (type) {
		case TEXT:
			// TEXT and LONG_TEXT both use TextControl and differ only in the flag passed here.
			control = new TextControl(toolkit, attribute, false);
			((TextControl) control).setValueChangedListener(new AttributeControl.IValueChangeListener<String>() {

				@Override
				public void valueChanged(AbstractLabAttribute attribute, String value) {
					updateProperty(baseItem, attribute, value);
				}
			});
			break;

		case COLOR:
			control = new ColorControl(toolkit, attribute);
			((ColorControl) control).setValueChangedListener(new AttributeControl.IValueChangeListener<String>() {

				@Override
				public void valueChanged(AbstractLabAttribute attribute, String value) {
					updateProperty(baseItem, attribute, value);
				}

			});
			break;
		case CHECK:
			control = new CheckboxControl(toolkit, attribute);
			((CheckboxControl) control).setValueChangedListener(new AttributeControl.IValueChangeListener<Boolean>() {

				@Override
				public void valueChanged(AbstractLabAttribute attribute, Boolean value) {
					// Checkbox state is stored as the string "true" or "false", which setBaseItem
					// reads back with Boolean.valueOf.
					updateProperty(baseItem, attribute, value.toString());
				}

			});
			break;
		case LONG_TEXT:
			control = new TextControl(toolkit, attribute, true);
			((TextControl) control).setValueChangedListener(new AttributeControl.IValueChangeListener<String>() {

				@Override
				public void valueChanged(AbstractLabAttribute attribute, String value) {
					updateProperty(baseItem, attribute, value);
				}
			});
			break;
		case SELECTION:
			control = new DropdownControl(toolkit, attribute);
			((DropdownControl) control).setValueChangedListener(new AttributeControl.IValueChangeListener<String>() {

				@Override
				public void valueChanged(AbstractLabAttribute attribute, String value) {
					updateProperty(baseItem, attribute, value);
				}
			});
			break;
		case IMAGE:
			control = new ImageControl(toolkit, attribute);
			((ImageControl) control).setValueChangedListener(new AttributeControl.IValueChangeListener<URI>() {

				@Override
				public void valueChanged(AbstractLabAttribute attribute, URI value) {
					// Only URIs whose scheme contains "file" are stored, as an absolute path, so
					// picking an http image changes nothing on the item.
					if (value.getScheme()!= null && value.getScheme().contains("file")) {
						File f = new File(value);
						updateProperty(baseItem, attribute, f.getAbsolutePath());
					}
				}
			});
			break;

		default:
			control = null;
			break;
		}

		if (control != null)
			uiControl = control.create(parent);

		// Lays out the parent again so the newly added button and control get sized.
		parent.layout();
	}
	
	public void setBaseItem(T baseItem, boolean edit) {
		this.edit  = edit;
		this.baseItem = baseItem;
		
		override.setSelection(propertyExist(baseItem, attribute));
		override.setEnabled(this.edit);
		// For example, with edit true but no stored property, the button is enabled yet unchecked,
		// so the value control stays disabled.
		UIUtils.enableControl(override.getSelection() && this.edit, uiControl);

		if (control != null) {
			String value = getPropertyValue(this.baseItem, attribute);
			// A null value leaves the control showing its previous content.
			if (value != null) {
				switch (attribute.getType()) {
				case COLOR:
					((ColorControl) control).setValue(value);
					break;
				case TEXT:
				case LONG_TEXT:
					((TextControl) control).setValue(value);
					break;
				case CHECK:
					((CheckboxControl)control).setValue(Boolean.valueOf(value));
					break;
				case SELECTION:
					((DropdownControl)control).setValue(value);
					break;
				case IMAGE:
					try {
						URI imageURI = null;
						// An empty value passes a null URI to clear the image, an http value is
						// kept as a URI, and any other value is a local path that is turned into a
						// file URI.
						if (!"".equals(value)) {
							if (value.startsWith("http"))
								imageURI = new URI(value);
							else {
								File f = new File(value);
								imageURI = f.toURI();
							}
						}
						((ImageControl)control).setValue(imageURI);
					} catch (URISyntaxException e) {
						// A malformed http value leaves the image control unchanged.
						e.printStackTrace();
					}
					break;
					
				default:
					break;
				}

			}
		}
	}

	protected abstract boolean propertyExist(T baseItem, AbstractLabAttribute attribute);

	protected abstract boolean supportRemoval(T baseItem, AbstractLabAttribute attribute);

	protected abstract void removeProperty(T baseItem, AbstractLabAttribute attribute);

	protected abstract void updateProperty(T baseItem, AbstractLabAttribute attribute, String newValue);

	protected abstract String getPropertyValue(T baseItem, AbstractLabAttribute attribute);
}
