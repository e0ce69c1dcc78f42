/*
 * Builds and drives an Eclipse Forms details page for one price-sheet selection option group:
 * read-only catalog details, editable group overrides, and a list of the group's selection items,
 * each with its own catalog details and overrides. `initialize` stores the form and toolkit,
 * `createContents` builds the widgets and their listeners, and `selectionChanged` loads a group
 * into them. While `loading` is true, the listeners do not write back. Each user edit writes
 * straight into the shown model object, marks the page and editor dirty and asks the editor to
 * validate. Picking an item in the list calls `changeOptionSelection`, which fills the right-hand
 * details from the catalog option with the same ID.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetSelectionOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.SelectionOptionItem;

import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editing page for selection option groups.
 */
public class PriceSheetSelectionOptionGroupPage implements IDetailsPage {

	/**
	 * Group currently shown, set by `selectionChanged`; listeners change it in place, so edits
	 * reach the model at once and `commit` has nothing to do.
	 */
	private PriceSheetSelectionOptionGroup option;
	/**
	 * Item picked in the option list, or null when nothing is picked; the item-level listeners
	 * test for null before writing.
	 */
	private SelectionOptionItem selectionItem;
	private FormToolkit toolkit = null;

	private Label nameLabel, requirednessLabel;
	private Text nameOverride, priceOverride;

	/**
	 * Set to true by `setDirty`; nothing on this page sets it back to false.
	 */
	private boolean dirty;
	private IManagedForm form;
	/**
	 * True while widgets are filled from code; every listener and the verify listener return
	 * early, so `setText` during a load neither changes the model nor marks the editor dirty.
	 */
	private boolean loading;
	private Button useIndividualSelection;
	private ListViewer optionViewer;
	private Label optionNameLabel;
	private Label skuLabel;
	private Label priceLabel;
	private Text optionNameOverride;
	private Text optionPriceOverride;
	private IQEnumComboViewer<DataFieldRequiredness> requirednessCombo;

	/**
	 * Marks both this page and the containing editor dirty; the cast assumes the form's container
	 * is a `PriceSheetEditorView`.
	 */
	public void setDirty() {
		this.dirty = true;
		((PriceSheetEditorView) form.getContainer()).setDirty();
	}

	/**
	 * Validation is left to the editor, which sees the whole price sheet.
	 */
	public void validate() {
		getEditor().validate();
	}

	/**
	 * Throws `ClassCastException` if the form is hosted by anything other than a
	 * `PriceSheetEditorView`.
	 */
	protected PriceSheetEditorView getEditor() {
		return (PriceSheetEditorView) form.getContainer();
	}

	/**
	 * Init the page, called before any widgets are created
	 */
	public void initialize(IManagedForm form) {
		// Must run before `createContents`, which builds every widget through this toolkit.
		this.form = form;
		toolkit = form.getToolkit();
	}

	public void dispose() {
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Nothing to copy: the listeners have already written each edit into the model.
	 */
	public void commit(boolean onSave) {
	}

	/**
	 * Returning false tells the form this page does not take form input; content arrives through
	 * `selectionChanged` instead.
	 */
	public boolean setFormInput(Object input) {
		return false;
	}

	public void setFocus() { }

	public boolean isStale() {
		return false;
	}

	public void refresh() { }

	/**
	 * Two-column grid of caption and value labels; the value labels start empty and are filled by
	 * `selectionChanged` from the catalog option group.
	 */
	private void createCatalogDefinitionSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Catalog Selection Option Details");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40, 5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);

		toolkit.createLabel(main, "Name:");
		nameLabel = toolkit.createLabel(main, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(
			nameLabel);

		toolkit.createLabel(main, "Type:");
		requirednessLabel = toolkit.createLabel(main, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(
			requirednessLabel);

		section.setClient(main);
	}

	/**
	 * Builds the 'sections' parts of the UI.
	 */
	public void createContents(Composite parent) {

		// Single-column grid on the parent, so that `main` below takes the full width.
		GridLayoutFactory.swtDefaults().applyTo(parent);

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		// Leaves a vertical gap of 10 between the stacked sections.
		GridLayoutFactory.swtDefaults().spacing(-1, 10).applyTo(main);

		// create definition and overrides
		createCatalogDefinitionSection(main);

		Section secInfo = toolkit.createSection(main, Section.TITLE_BAR);
		secInfo.setText("Option Overrides");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(secInfo);

		Composite compInfo = toolkit.createComposite(secInfo);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40, 5).applyTo(compInfo);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(compInfo);

		toolkit.createLabel(compInfo, "Name:");
		nameOverride = toolkit.createText(compInfo, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(
			nameOverride);
		// A blank or all-space name is stored as null, clearing the override. `refresh(option)`
		// lets the editor redraw the group's entry so the new name shows there.
		nameOverride.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				if (!loading) {
					String name = nameOverride.getText().trim();
					if ("".equals(name))
						name = null;
					option.setName(name);
					getEditor().refresh(option);
					setDirty();
					validate();
				}
			}
		});

		toolkit.createLabel(compInfo, "Type:");
		requirednessCombo = new IQEnumComboViewer<DataFieldRequiredness>(compInfo, SWT.DROP_DOWN
			| SWT.READ_ONLY, DataFieldRequiredness.class);
		toolkit.adapt(requirednessCombo.getControl(), true, true);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(200, -1).applyTo(
			requirednessCombo.getControl());
		// Stores the chosen requiredness on the group; the combo is disabled by `selectionChanged`
		// when the catalog marks the group REQUIRED.
		requirednessCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (!loading) {
					option.setRequiredness(requirednessCombo.getEnumSelection());
					setDirty();
					validate();
				}
			}
		});

		useIndividualSelection =
			toolkit.createButton(compInfo, "Use Individual Selection Pricing", SWT.CHECK);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(useIndividualSelection);
		// Switches between one fixed price for the whole group and a price per selection item,
		// enabling only the matching price field.
		useIndividualSelection.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!loading) {
					option.setPerSelectionPricing(useIndividualSelection.getSelection());
					priceOverride.setEnabled(!useIndividualSelection.getSelection());
					optionPriceOverride.setEnabled(useIndividualSelection.getSelection());
					setDirty();
					validate();
				}
			}
		});

		toolkit.createLabel(compInfo, "Fixed Price:");
		priceOverride = toolkit.createText(compInfo, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(priceOverride);
		// The shared verify listener limits input to digits and at most one decimal point.
		priceOverride.addVerifyListener(tbVerifyListener);
		// An empty field stores 0. A lone "." passes the verify listener but makes `parseFloat`
		// throw, so it also stores 0. "1." parses to 1.0.
		priceOverride.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				if (!loading) {
					String priceText = priceOverride.getText().trim();
					float price = 0.0F;
					if (priceText != null && !"".equals(priceText)) {
						try {
							price = Float.parseFloat(priceText);
						} catch (NumberFormatException e) {
							// incomplete input such as a lone "."
							price = 0.0F;
						}
					}
					option.setPrice(price);
					setDirty();
					validate();
				}
			}
		});

		// create option selections
		Section optionSection = toolkit.createSection(main, Section.TITLE_BAR);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(optionSection);
		optionSection.setText("Option Selections");

		Composite optionComp = toolkit.createComposite(optionSection, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(optionComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(optionComp);

		// Single-selection list of the group's selection items, fed from an array by
		// `selectionChanged`.
		optionViewer = new ListViewer(optionComp, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL
			| SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(false, true).hint(200, 300).applyTo(
			optionViewer.getControl());
		optionViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Shows the item's own name when set. Otherwise it looks up the catalog option group, as
		// in `changeOptionSelection`, and uses the name of the option with the matching ID. It
		// shows "" when the group or option is not found, or the lookup throws. The cache is
		// queried on each label request.
		optionViewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				SelectionOptionItem item = (SelectionOptionItem) element;
				if (item.getName() != null && !"".equals(item.getName())) {
					return item.getName();
				} else {
					try {
						OptionGroup< ? > o;
						if (option.getOptionGroupType() == OptionGroupType.PRODUCT) {
							o =
								(OptionGroup< ? >) CatalogItemCache.getInstance().getOptionFromCache(
									ProductOptionGroup.class, option.getCatalogOptionGroupHandle());
						} else {
							o =
								(OptionGroup< ? >) CatalogItemCache.getInstance().getCatalogItem(
									OptionGroup.class, option.getCatalogOptionGroupHandle());
						}
						if (o != null) {
							for (Option option : o.getOptions()) {
								if (option.getID() == item.getCatalogOptionID()) {
									return option.getName();
								}
							}
						}
					} catch (StatusException e) {
						e.printStackTrace();
					}
				}
				return "";
			}
		});
		// A cleared selection gives a null first element, which `changeOptionSelection` accepts.
		optionViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				SelectionOptionItem item =
					(SelectionOptionItem) ((IStructuredSelection) event.getSelection()).getFirstElement();
				changeOptionSelection(item);
			}
		});

		// selected option sections
		Composite right = toolkit.createComposite(optionComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(right);
		GridLayoutFactory.fillDefaults().applyTo(right);

		// selected option details
		Section catalogSelectionDetailsSec = toolkit.createSection(right, Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(catalogSelectionDetailsSec);
		GridLayoutFactory.fillDefaults().applyTo(catalogSelectionDetailsSec);
		catalogSelectionDetailsSec.setText("Catalog Selection Details");

		Composite catalogSelectionDetailsComp = toolkit.createComposite(catalogSelectionDetailsSec);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(catalogSelectionDetailsComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(catalogSelectionDetailsComp);

		toolkit.createLabel(catalogSelectionDetailsComp, "Name:");
		optionNameLabel = toolkit.createLabel(catalogSelectionDetailsComp, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(
			optionNameLabel);

		toolkit.createLabel(catalogSelectionDetailsComp, "SKU:");
		skuLabel = toolkit.createLabel(catalogSelectionDetailsComp, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(
			skuLabel);

		toolkit.createLabel(catalogSelectionDetailsComp, "Price:");
		priceLabel = toolkit.createLabel(catalogSelectionDetailsComp, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(
			priceLabel);

		// option overrides
		Section selectionOverridesSection = toolkit.createSection(right, Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectionOverridesSection);
		GridLayoutFactory.fillDefaults().applyTo(selectionOverridesSection);
		selectionOverridesSection.setText("Selection Overrides");

		Composite selectionOverrideComp = toolkit.createComposite(selectionOverridesSection);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectionOverrideComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(selectionOverrideComp);

		toolkit.createLabel(selectionOverrideComp, "Name:");
		optionNameOverride = toolkit.createText(selectionOverrideComp, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(
			optionNameOverride);
		// Blank input clears the item's name override. `refresh` then redraws that list entry,
		// which falls back to the catalog option name.
		optionNameOverride.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				if (!loading && selectionItem != null) {
					String name = optionNameOverride.getText().trim();
					if ("".equals(name))
						name = null;
					selectionItem.setName(name);
					optionViewer.refresh(selectionItem);
					setDirty();
					validate();
				}
			}
		});

		toolkit.createLabel(selectionOverrideComp, "Price:");
		optionPriceOverride = toolkit.createText(selectionOverrideComp, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(optionPriceOverride);
		optionPriceOverride.addVerifyListener(tbVerifyListener);
		// Same parsing as the fixed price field, applied to the picked item. Edits are ignored
		// when no item is picked.
		optionPriceOverride.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				if (!loading && selectionItem != null) {
					String priceText = optionPriceOverride.getText().trim();
					float price = 0.0F;
					if (priceText != null && !"".equals(priceText)) {
						try {
							price = Float.parseFloat(priceText);
						} catch (NumberFormatException e) {
							// incomplete input such as a lone "."
							price = 0.0F;
						}
					}
					selectionItem.setPrice(price);
					setDirty();
					validate();
				}
			}
		});

		// The sections get their client composites only after all their children exist.
		catalogSelectionDetailsSec.setClient(catalogSelectionDetailsComp);
		selectionOverridesSection.setClient(selectionOverrideComp);
		optionSection.setClient(optionComp);

		secInfo.setClient(compInfo);

	}

	/**
	 * Records the item and fills its details with `loading` set, so the overrides' `setText` calls
	 * do not write back. For a PRODUCT group the catalog group comes from the option cache;
	 * otherwise it comes through `getCatalogItem`. Labels are set only for an option whose ID
	 * matches, so with no match they keep the previous text. For a null item, or a group not
	 * found, only `selectionItem` changes.
	 */
	protected void changeOptionSelection(SelectionOptionItem item) {
		selectionItem = item;

		loading = true;
		try {
			OptionGroup< ? > o;
			if (option.getOptionGroupType() == OptionGroupType.PRODUCT) {
				o =
					(OptionGroup< ? >) CatalogItemCache.getInstance().getOptionFromCache(
						ProductOptionGroup.class, option.getCatalogOptionGroupHandle());
			} else {
				o =
					(OptionGroup< ? >) CatalogItemCache.getInstance().getCatalogItem(
						OptionGroup.class, option.getCatalogOptionGroupHandle());
			}
			if (o != null && item != null) {
				for (Option option : o.getOptions()) {
					if (option.getID() == item.getCatalogOptionID()) {
						optionNameLabel.setText(option.getName());
						skuLabel.setText(
							option.getInternalLabID() != null ? option.getInternalLabID() : "");
						// Catalog price shown to two decimals, e.g. 4.5 shows as 4.50.
						priceLabel.setText(String.format("%.2f", option.getPrice()));
					}
				}

				if (selectionItem.getName() != null) {
					optionNameOverride.setText(selectionItem.getName());
				} else {
					optionNameOverride.setText("");
				}
				// `Locale.ROOT` always gives a "." decimal separator, so the text matches the
				// verify pattern and `Float.parseFloat` reads it back. For example, 3 becomes
				// "3.00".
				optionPriceOverride.setText(String.format(Locale.ROOT, "%.2f", selectionItem.getPrice()));
			}
		} catch (StatusException e) {
			e.printStackTrace();
		}

		loading = false;
	}

	/**
	 * Checks each insertion into the price fields. Text must be empty, digits, or digits with one
	 * dot, so "a" or a pasted "1.2.3" is rejected, while deletions (empty text) pass. When the
	 * field already holds a dot outside the replaced range, an incoming dot is dropped. Typing "."
	 * into "12.5" inserts nothing, but replacing a selected "2.5" with "3.1" keeps its dot.
	 */
	private VerifyListener tbVerifyListener = new VerifyListener() {

		/*
		 * disabling new lines on enters, and allowing only one decimal point
		 */
		public void verifyText(VerifyEvent event) {
			// Text set from code during a load is not filtered.
			if (loading)
				return;
			// One listener instance serves both price fields, so the widget is checked before
			// filtering.
			if (event.widget == priceOverride || event.widget == optionPriceOverride) {
				if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)) {
					event.doit = false;
				} else if (event.text.contains(".")) {
					Text tb = (Text) event.widget;
					if (tb.getText().contains(".")
						&& !tb.getText().substring(event.start, event.end).contains(".")) {
						event.text = event.text.replace(".", "");
					}
				}
			}
		}
	};

	/**
	 * Loads the first selected group from the master part. It shows the catalog group's name and
	 * requiredness when the lookup finds one, and copies the group's overrides into the editors.
	 * While loading, the listeners stay idle.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		loading = true;
		IStructuredSelection treeSelection = (IStructuredSelection) selection;
		option = (PriceSheetSelectionOptionGroup) treeSelection.getFirstElement();
		DataFieldRequiredness catalogRequiredness = null;
		if (option.getOptionGroupType() == OptionGroupType.PRODUCT) {
			ProductOptionGroup optionGroup =
				(ProductOptionGroup) CatalogItemCache.getInstance().getOptionFromCache(
					ProductOptionGroup.class, option.getCatalogOptionGroupHandle());
			// Null while no product holding the group has been fetched.
			if (optionGroup != null) {
				// When the lookup returns null, these labels keep the previous group's text.
				nameLabel.setText(optionGroup.getName());
				requirednessLabel.setText(optionGroup.getRequiredness().getDescription());
				catalogRequiredness = optionGroup.getRequiredness();
			}
		} else {
			try {
				OptionGroup< ? > optionGroup =
					(OptionGroup< ? >) CatalogItemCache.getInstance().getCatalogItem(OptionGroup.class,
						option.getCatalogOptionGroupHandle());
				// Null when the server answers the lookup with another status than 200.
				if (optionGroup != null) {
					nameLabel.setText(optionGroup.getName());
					requirednessLabel.setText(optionGroup.getRequiredness().getDescription());
					catalogRequiredness = optionGroup.getRequiredness();
				}
			} catch (StatusException e) {
				e.printStackTrace();
			}
		}
		// A null name override shows as an empty field.
		nameOverride.setText(option.getName() != null ? option.getName() : "");
		// The requiredness shown is the group's own value if set, else the catalog's, else
		// OPTIONAL. For example, with no override and catalog REQUIRED, the combo shows REQUIRED
		// and is disabled.
		if (option.getRequiredness() == null && catalogRequiredness != null) {
			requirednessCombo.setEnumSelection(catalogRequiredness);
		} else if (option.getRequiredness() != null) {
			requirednessCombo.setEnumSelection(option.getRequiredness());
		} else {
			requirednessCombo.setEnumSelection(DataFieldRequiredness.OPTIONAL);
		}
		// A group the catalog marks REQUIRED cannot be relaxed here. catalogRequiredness is null
		// when the catalog lookup failed or found nothing, which leaves the combo enabled.
		requirednessCombo.getControl().setEnabled(
			catalogRequiredness == null || catalogRequiredness != DataFieldRequiredness.REQUIRED);
		// Enablement is set here directly, because a `setSelection` made from code does not fire
		// the checkbox's selection listener.
		useIndividualSelection.setSelection(option.isPerSelectionPricing());
		priceOverride.setEnabled(!useIndividualSelection.getSelection());
		optionPriceOverride.setEnabled(useIndividualSelection.getSelection());
		// Formatted with `Locale.ROOT` for the same reason as the item price, so the verify
		// listener and `parseFloat` accept it.
		priceOverride.setText(String.format(Locale.ROOT, "%.2f", option.getPrice()));
		// The viewer gets an array of the group's items.
		optionViewer.setInput(option.getOptionItems().toArray());
		// Selecting the first item fires the viewer's listener, which fills the item details
		// through `changeOptionSelection`.
		if (!option.getOptionItems().isEmpty()) {
			optionViewer.setSelection(new StructuredSelection(option.getOptionItems().get(0)));
		}
		// Cleared last, after the nested `changeOptionSelection` call has also set and cleared it.
		loading = false;
	}
}
