/*
 * Abstract form panel for editing an Option's name, SKU (stored as the internal lab ID) and price,
 * with a right-hand column and an optional overrides section filled in by subclasses. The
 * constructor builds everything and calls the hooks createDisplayControl, supportAttributes and
 * createAttributeSetsSectionContents, which run before any subclass constructor body, so subclass
 * fields are not yet set. refresh copies an option into the fields with disabledNotification
 * raised; after that, each edit writes into the current option and asks the container to mark
 * itself dirty and refresh.
 */
package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.pages.FloatVerifyListener;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.common.core.data.lab.option.Option;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class OptionComposite extends Composite {
	private Text name;
	private Text sku;
	protected Option option;
	private Text price;
	private Label id;
	/**
	 * True only inside refresh, making the field listeners ignore its setText calls.
	 */
	private boolean disabledNotification;
	protected IEditorPartContainer container;
	protected FormToolkit toolkit;
	/**
	 * Stored by refresh for subclasses; the base class enables its fields from the parameter
	 * instead.
	 */
	protected boolean isEdit;

	/**
	 * The toolkit is taken from container before createContents, which uses it for every widget.
	 */
	public OptionComposite(IEditorPartContainer container, Composite parent, int style, Option option) {
		super(parent, style);
		this.container = container;
		this.option = option;
		toolkit = container.getFormToolkit();

		createContents();
	}

	/**
	 * Splits main into a left grid of label and field pairs and a right column handed to
	 * createDisplayControl; the overrides section spans both columns below them.
	 */
	private Composite createContents() {

		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
		GridLayoutFactory.fillDefaults().applyTo(this);

		Composite main = toolkit.createComposite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

		Composite left = toolkit.createComposite(main, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(left);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);

		Composite right = toolkit.createComposite(main, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(right);
		GridLayoutFactory.swtDefaults().applyTo(right);

		toolkit.createLabel(left, "ID: ");
		id = toolkit.createLabel(left, "", SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(id);

		toolkit.createLabel(left, "Name: ");
		name = toolkit.createText(left, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);
		name.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					option.setName(name.getText());

					container.setDirty();
					container.refresh(option);
				}
			}
		});

		toolkit.createLabel(left, "SKU: ");
		sku = toolkit.createText(left, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(sku);
		sku.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					option.setInternalLabID(sku.getText());

					container.setDirty();
					container.refresh(option);
				}
			}
		});

		toolkit.createLabel(left, "Price: ");
		price = toolkit.createText(left, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(price);
		price.addVerifyListener(new FloatVerifyListener(price));
		price.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						// Unparsable text, such as an empty field, stores price 0.0 but skips
						// setDirty and refresh, unlike a parsed value.
						option.setPrice(Float.parseFloat(price.getText()));

						container.setDirty();
						container.refresh(option);
					} catch (NumberFormatException e1) {
						option.setPrice(0.0f);
					}

				}
			}
		});

		// The base hook adds nothing, leaving the right column empty unless a subclass overrides
		// it.
		createDisplayControl(right);

		ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();
		// Requires both the feature flag and the subclass's supportAttributes, each checked once
		// at construction.
		if (features != null && features.isOptionAttributeSetsEnable() && supportAttributes()) {
			createAttributeSetsSection(main);
		}

		return this;
	}

	protected void createDisplayControl(Composite parent) {

	}

	/**
	 * Subclasses return false to omit the overrides section.
	 */
	protected boolean supportAttributes() {
		return true;
	}

	private void createAttributeSetsSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText("Overrides");
		section.setDescription("Below are all the properties that can be overriden as part of an option.");
		GridDataFactory.fillDefaults().indent(-1, 20).span(2, 1).grab(true, true).applyTo(section);
		GridLayoutFactory.fillDefaults().applyTo(section);

		Composite main = toolkit.createComposite(section, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		createAttributeSetsSectionContents(main);

		section.setClient(main);
	}

	/**
	 * Called during construction, with parent being the section's client composite in a
	 * single-column fill layout.
	 */
	public abstract void createAttributeSetsSectionContents(Composite parent);

	/**
	 * Fills the ID label, name, SKU and price from option; name, SKU and price are enabled from
	 * isEdit.
	 */
	public void refresh(Option option, boolean isEnabled, boolean isEdit) {
		this.disabledNotification = true;
		this.isEdit = isEdit;

		name.setText(option.getName());

		// A null internal lab ID is shown as empty text.
		if (option.getInternalLabID() != null) {
			sku.setText(option.getInternalLabID());
		} else {
			sku.setText("");
		}

		// A price of zero or less is reset on the option itself, so -5.0 becomes 0.0 and refresh
		// can change the option.
		if (option.getPrice() > 0.0) {
			price.setText(String.valueOf(option.getPrice()));
		} else {
			option.setPrice(0.0f);
			price.setText(String.valueOf(option.getPrice()));
		}

		id.setText(String.valueOf(option.getID()));

		name.setEnabled(isEdit);
		sku.setEnabled(isEdit);
		price.setEnabled(isEdit);

		disabledNotification = false;
		// The option is replaced only after the fields are filled and notifications are back on;
		// later edits write into it.
		this.option = option;

	}

}
