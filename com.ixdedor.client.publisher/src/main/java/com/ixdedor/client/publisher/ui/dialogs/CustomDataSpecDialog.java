/*
 * Edits a custom data spec: a name plus up to eight typed fields, each shown as a field composite
 * stacked in a scrolling form. When the dialog area is built, the spec's existing fields are
 * loaded into composites, and the Add Field menu adds empty ones. The composites call back into
 * remove and move to delete or reorder themselves, and the composites list mirrors the on-screen
 * order. On OK the spec is refilled from that list in order; the spec passed in is changed in
 * place, or created if it was null, and getSpec returns it.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.ui.customdata.CustomBooleanFieldComposite;
import com.ixdedor.client.publisher.ui.customdata.CustomDataFieldComposite;
import com.ixdedor.client.publisher.ui.customdata.CustomDateFieldComposite;
import com.ixdedor.client.publisher.ui.customdata.CustomDropDownFieldComposite;
import com.ixdedor.client.publisher.ui.customdata.CustomTextFieldComposite;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.publisher.common.core.CustomDataBoolean;
import com.ixdedor.publisher.common.core.CustomDataDate;
import com.ixdedor.publisher.common.core.CustomDataDropdown;
import com.ixdedor.publisher.common.core.CustomDataField;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.CustomDataText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Acts as the button listener of every composite it creates, so each field's remove and move
 * buttons land back in this dialog.
 */
public class CustomDataSpecDialog extends TitleAreaDialog implements
		CustomDataFieldComposite.CustomDataFieldCompositeButtonListener {

	private Text name;

	private ScrolledForm scrolledForm;

	/**
	 * Field composites in the same top-to-bottom order as their widgets in the form body; move and
	 * remove keep both in step, and okPressed numbers the fields by this order.
	 */
	private List<CustomDataFieldComposite<? extends CustomDataField>> composites = new ArrayList<CustomDataFieldComposite<? extends CustomDataField>>();

	/**
	 * Drop-down of field types, popped up when Add Field is clicked.
	 */
	private Menu addMenu;

	/**
	 * Spec being edited; stays null until okPressed when the dialog was opened without one.
	 */
	private CustomDataSpec spec;

	private FormToolkit toolkit;

	private Button addfield;

	public CustomDataSpecDialog(Shell shell, CustomDataSpec spec) {
		super(shell);
		this.spec = spec;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Custom Data");
		setMessage("Create custom data fields required by your online guests.");
		setTitleImage(Activator
				.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
						"icons/Dialog-icons-custom-data.png").createImage());
		// Kept in a field because every field composite is built with this toolkit later.
		toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR));

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

		toolkit.createLabel(main, "Name");
		name = toolkit.createText(main, null, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);

		addfield = toolkit.createButton(main, "Add Field", SWT.PUSH);
		addfield.setImage(CommonClientUI.getDefault().getImage(
				"icons/button/button_add.png"));
		GridDataFactory.fillDefaults().applyTo(addfield);

		toolkit.createLabel(main, "");

		// The menu field is assigned just below, before the button can be clicked, so the listener
		// always finds it set.
		addfield.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addMenu.setVisible(true);
			};
		});

		addMenu = new Menu(addfield);
		addfield.setMenu(addMenu);

		// Each menu item adds an empty composite of its type by passing a null field, then
		// rechecks the eight-field limit.
		MenuItem addDate = new MenuItem(addMenu, SWT.PUSH);
		addDate.setText("Date Field");
		addDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addDateAction(null);
				checkAddFieldButton();
			}
		});

		MenuItem addText = new MenuItem(addMenu, SWT.PUSH);
		addText.setText("Text Field");
		addText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addTextAction(null);
				checkAddFieldButton();
			}
		});

		MenuItem addSelection = new MenuItem(addMenu, SWT.PUSH);
		addSelection.setText("Selection Field");
		addSelection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addSelectionAction(null);
				checkAddFieldButton();
			}
		});

		MenuItem addCheckbox = new MenuItem(addMenu, SWT.PUSH);
		addCheckbox.setText("Checkbox Field");
		addCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addCheckboxAction(null);
				checkAddFieldButton();
			}
		});

		// The scrolled form spans both grid columns; its body stacks the field composites in one
		// column with 8 pixels between rows.
		scrolledForm = toolkit.createScrolledForm(main);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true)
				.applyTo(scrolledForm);
		GridLayoutFactory.fillDefaults().applyTo(scrolledForm);
		scrolledForm.setExpandHorizontal(true);
		scrolledForm.setExpandVertical(true);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(scrolledForm.getBody());
		GridLayoutFactory.fillDefaults().spacing(-1, 8)
				.applyTo(scrolledForm.getBody());

		// init builds composites inside the scrolled form body, so it must run after the body
		// exists.
		init();
		return main;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(600, 700);
	}

	/**
	 * Called by a composite's remove button: drops it from the list, disposes its widgets, then
	 * lays out and reflows so the scroll range shrinks, and re-enables Add Field once fewer than
	 * eight remain.
	 */
	@Override
	public void remove(
			CustomDataFieldComposite<? extends CustomDataField> composite) {
		composites.remove(composite);
		composite.dispose();
		scrolledForm.getBody().layout();
		scrolledForm.reflow(true);
		checkAddFieldButton();
	}

	// At most 8 custom fields can be added
	private void checkAddFieldButton() {
		if (composites.size() < 8) {
			addfield.setEnabled(true);
		} else {
			addfield.setEnabled(false);
		}
	}

	/**
	 * Moves a composite one slot up or down in both the widget order and the list, and does
	 * nothing for UP at the top. Example: with [A, B, C], moving C up takes index 2 to 1, places C
	 * above B and leaves the list [A, C, B].
	 */
	@Override
	public void move(
			CustomDataFieldComposite<? extends CustomDataField> composite,
			int direction) {
		int index = composites.indexOf(composite);
		if (index > 0 && direction == SWT.UP) {
			index--;
			CustomDataFieldComposite<? extends CustomDataField> above = composites
					.get(index);
			composite.moveAbove(above);

			// Removing and then inserting at the new index swaps the two neighbours in the list so
			// it matches the widget move.
			composites.remove(composite);
			composites.add(index, composite);

			// Relayout
			scrolledForm.getBody().layout();
			scrolledForm.reflow(true);
		} else if (index < composites.size() - 1 && direction == SWT.DOWN) {
			index++;
			CustomDataFieldComposite<? extends CustomDataField> below = composites
					.get(index);
			composite.moveBelow(below);

			composites.remove(composite);
			composites.add(index, composite);

			// Relayout
			scrolledForm.getBody().layout();
			scrolledForm.reflow(true);

		}
	}

	/**
	 * Builds one composite per existing field in the spec's order, choosing the composite class by
	 * field type. Fields of any other type get no composite, so they are not shown and are not
	 * written back on OK.
	 */
	private void init() {
		if (spec != null) {
			name.setText(spec.getName());
			for (CustomDataField field : spec.getFields()) {
				if (field.getType() == DataFieldType.BOOLEAN) {
					addCheckboxAction((CustomDataBoolean) field);
				} else if (field.getType() == DataFieldType.DATE) {
					addDateAction((CustomDataDate) field);
				} else if (field.getType() == DataFieldType.SELECTION) {
					addSelectionAction((CustomDataDropdown) field);
				} else if (field.getType() == DataFieldType.TEXT) {
					addTextAction((CustomDataText) field);
				}
			}
		}
	}

	/**
	 * Rewrites the spec from the composites: the name comes from the text box, and the fields are
	 * cleared and re-added in display order with keys renumbered from custom1. Example: three
	 * composites become custom1, custom2 and custom3, whatever keys they had before.
	 */
	@Override
	protected void okPressed() {
		if (spec == null) {
			spec = new CustomDataSpec();
		}
		spec.getFields().clear();
		spec.setName(name.getText());
		int i = 1;
		for (CustomDataFieldComposite<? extends CustomDataField> comp : composites) {
			CustomDataField field = comp.getCustomDataField();
			field.setField("custom" + i);
			spec.getFields().add(field);
			i++;
		}
		super.okPressed();
	}

	public CustomDataSpec getSpec() {
		return spec;
	}

	/**
	 * Each add method builds a composite in the form body around the given field, or an empty one
	 * for null, registers it in the list and reflows the form so the scroll range grows.
	 */
	private void addDateAction(CustomDataDate field) {
		CustomDateFieldComposite comp = new CustomDateFieldComposite(toolkit,
				scrolledForm.getBody(), field, this);
		composites.add(comp);
		scrolledForm.getBody().layout();
		scrolledForm.reflow(true);
	}

	private void addTextAction(CustomDataText field) {
		CustomTextFieldComposite comp = new CustomTextFieldComposite(toolkit,
				scrolledForm.getBody(), field, this);
		composites.add(comp);
		scrolledForm.getBody().layout();
		scrolledForm.reflow(true);
	}

	private void addSelectionAction(CustomDataDropdown field) {
		CustomDropDownFieldComposite comp = new CustomDropDownFieldComposite(
				toolkit, scrolledForm.getBody(), field, this);
		composites.add(comp);
		scrolledForm.getBody().layout();
		scrolledForm.reflow(true);
	}

	private void addCheckboxAction(CustomDataBoolean field) {
		CustomBooleanFieldComposite comp = new CustomBooleanFieldComposite(
				toolkit, scrolledForm.getBody(), field, this);
		composites.add(comp);
		scrolledForm.getBody().layout();
		scrolledForm.reflow(true);

	}

}
