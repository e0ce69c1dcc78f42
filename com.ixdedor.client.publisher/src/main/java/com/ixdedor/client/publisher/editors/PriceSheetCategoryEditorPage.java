/*
 * Builds a form details page that edits one price-sheet category: its name, its purchase-criteria
 * selection type, and up to five requirements (behaviors), shown joined by OR, each holding
 * conditions shown joined by AND. selectionChanged loads a category with the loading flag raised,
 * so the programmatic setText and setSelection calls do not write back. After that, widget
 * listeners write straight into the category model, mark this page and the containing
 * PriceSheetEditorView dirty, and ask the editor to validate. When requirements or conditions are
 * added, removed or retyped, populateBehaviors or populateCondition disposes the affected widgets
 * and rebuilds them from the model. initialize must run before createContents, which must run
 * before selectionChanged, because each step uses what the previous one set up.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.ui.PriceSheetProductLabelProvider;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCartCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCategorySelectionCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorEnableCategoryResponse;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBehavior;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.support.BehaviorConditionType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.CategorySelectionType;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PriceSheetCategoryEditorPage implements IDetailsPage, Constants {

	/**
	 * Model object currently shown, replaced on every selectionChanged; every listener below
	 * writes into it, so it is null until the first selection arrives.
	 */
	private PriceSheetCategory category;
	private boolean dirty = false;
	/**
	 * True only while selectionChanged pushes model values into widgets, so the listeners that
	 * check it ignore those programmatic changes.
	 */
	protected boolean loading = false;

	protected IManagedForm form;
	protected FormToolkit toolkit;

	private Text tbName;
	private ComboViewer selectionTypeViewer;
	/**
	 * Holds one bordered block per requirement plus the "OR" labels between them;
	 * populateBehaviors empties and refills it.
	 */
	Composite behaviorComposite;

	private Image addImage;
	private Image removeImage;
	/**
	 * Created in createContents, used for each "Requirement n" heading, released in dispose.
	 */
	private Font boldFont;
	/**
	 * Enabled only while the category has fewer than five behaviors; every add, remove and load
	 * re-evaluates this.
	 */
	private Button addBehavior;

	@Override
	public void initialize(IManagedForm form) {
		this.form = form;
		this.toolkit = form.getToolkit();
	}

	@Override
	public void createContents(Composite parent) {

		addImage = CommonClientUI.getDefault().getImage("icons/button/button_add.png");
		removeImage = CommonClientUI.getDefault().getImage("icons/button/button_delete.png");

		GridLayoutFactory.swtDefaults().applyTo(parent);

		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		Section section = toolkit.createSection(main, Section.TITLE_BAR);
		section.setText("Category Details");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);

		Composite secMain = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(20, 5).applyTo(secMain);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(secMain);

		Label nameLabel = toolkit.createLabel(secMain, "Name");
		// Copies the label's font data and sets only the first entry to bold, so a 9pt normal
		// label font yields a 9pt bold font of the same face.
		FontData[] fontData = nameLabel.getFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		boldFont = new Font(Display.getDefault(), fontData);

		tbName = toolkit.createText(secMain, null, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(tbName);
		tbName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				// Stores the trimmed name, so "  Prints " is saved as "Prints", then passes the
				// category to the editor's refresh before marking dirty and validating.
				if (!loading) {
					category.setName(tbName.getText().trim());
					getEditor().refresh(category);
					setDirty();
					validate();
				}
			}
		});

		toolkit.createLabel(secMain, "Purchase Criteria");

		// READ_ONLY limits the field to the enum values the viewer supplies; free text cannot be
		// typed.
		Combo selectionType = new Combo(secMain, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectionType);
		selectionTypeViewer = new IQEnumComboViewer<CategorySelectionType>(
				selectionType, CategorySelectionType.class);
		selectionTypeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((CategorySelectionType) element).getDescription();
			}
		});
		selectionTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!loading) {
					// The first selected element is the chosen CategorySelectionType and is
					// written into the category as is.
					CategorySelectionType selectionType = (CategorySelectionType) ((StructuredSelection) event.getSelection()).getFirstElement();
					category.setSelectionType(selectionType);
					setDirty();
					validate();
				}
			}
		});

		Label infoLabel = toolkit.createLabel(secMain, "Add requirements to lock category (great for bonus, discounted and free products).", SWT.WRAP);
		GridDataFactory.swtDefaults().indent(-1, 10).span(2, 1).applyTo(infoLabel);

		addBehavior = toolkit.createButton(secMain, "Add Requirement", SWT.PUSH);
		addBehavior.setImage(addImage);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(addBehavior);

		behaviorComposite = toolkit.createComposite(secMain);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(behaviorComposite);
		GridLayoutFactory.fillDefaults().applyTo(behaviorComposite);

		addBehavior.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new requirement starts with an enable-category response and no conditions; the
				// rebuild through populateCondition then gives it one default category-selection
				// condition.
				PriceSheetBehavior behavior = new PriceSheetBehavior();
				BehaviorEnableCategoryResponse response = new BehaviorEnableCategoryResponse();
				behavior.setResponse(response);
				
				category.getBehaviors().add(behavior);
				// With four behaviors, adding a fifth makes the size 5, so the button turns off.
				addBehavior.setEnabled(category.getBehaviors().size() < 5);
				populateBehaviors();
				setDirty();
				validate();
			}
		});

		section.setClient(secMain);
	}

	@Override
	public void setFocus() {
		tbName.setFocus();
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// Raised before any widget is touched, so the name and selection-type listeners skip their
		// writes, dirty marking and validation during the load.
		loading = true;
		StructuredSelection strucSel = (StructuredSelection) selection;
		category = (PriceSheetCategory) strucSel.getFirstElement();
		tbName.setText(category.getName() == null ? "" : category.getName());
		selectionTypeViewer.setSelection(new StructuredSelection(category.getSelectionType()));

		populateBehaviors();
		// Recomputed for the new category, because the button still reflects the previously shown
		// one.
		addBehavior.setEnabled(category.getBehaviors().size() < 5);

		loading = false;
	}

	protected void validate() {
		getEditor().validate();
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void dispose() {
		// Guards against dispose running before createContents or running twice.
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}

	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty() {
		// Also forwards to the container, which must be a PriceSheetEditorView or the cast fails.
		dirty = true;
		((PriceSheetEditorView) form.getContainer()).setDirty();
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void commit(boolean onSave) {

	}

	protected PriceSheetEditorView getEditor() {
		return (PriceSheetEditorView) form.getContainer();
	}

	/**
	 * Builds one requirement block: a heading numbered from one (index 0 shows "Requirement 1"), a
	 * remove button, a "Conditions" label and a four-column grid that populateCondition fills from
	 * the behavior.
	 */
	private void addBehaviorControls(final PriceSheetBehavior behavior, final int index) {

		Composite main = toolkit.createComposite(behaviorComposite, SWT.BORDER | SWT.FLAT);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);

		Composite buttons = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttons);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buttons);

		final Label requirementLabel = toolkit.createLabel(buttons, "Requirement " + (index + 1));
		requirementLabel.setFont(boldFont);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(requirementLabel);
		final Button removeBehavior = toolkit.createButton(buttons, "", SWT.PUSH);
		removeBehavior.setImage(removeImage);
		removeBehavior.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Drops this behavior from the list, then rebuilds every block, so the remaining
				// requirements are renumbered from 1.
				category.getBehaviors().remove(behavior);
				addBehavior.setEnabled(category.getBehaviors().size() < 5);
				populateBehaviors();
				setDirty();
				validate();
			}
		});

		toolkit.createLabel(main, "Conditions");

		final Composite conditionsComposite = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().indent(20, -1).grab(true, false).applyTo(conditionsComposite);
		// Each condition row fills exactly four cells: with one condition it is type combo, value
		// field, add button and filler label; with two or more it is type combo, value field,
		// remove button and filler label.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(conditionsComposite);

		populateCondition(behavior, conditionsComposite);

		behaviorComposite.layout();

	}

	/**
	 * Adds one condition row to parent; populateCondition passes firstAndLastSame and add both
	 * true when the list holds one condition and both false otherwise, so the add button appears
	 * only on a lone condition and this page grows a requirement to at most two conditions.
	 */
	private void addConditionComposite(final PriceSheetBehavior behavior,
			final BehaviorCondition condition, final Composite parent, boolean firstAndLastSame,
			final boolean add) {

		final IQEnumComboViewer<BehaviorConditionType> conditonTypeViewer = new IQEnumComboViewer<BehaviorConditionType>(
				parent, SWT.DROP_DOWN | SWT.READ_ONLY, BehaviorConditionType.class);
		GridDataFactory.swtDefaults().applyTo(conditonTypeViewer.getControl());

		if (condition != null) {
			// Shows the current type before the type listener is attached at the end of this
			// method, so this call does not replace the condition.
			conditonTypeViewer.setEnumSelection(condition.getConditionType());

			if (condition.getConditionType() == BehaviorConditionType.CART) {
				BehaviorCartCondition cartCondition = (BehaviorCartCondition) condition;
				// Locale.ROOT keeps '.' as the decimal separator that the verify pattern and
				// Float.valueOf expect; 12.5 is shown as "12.50".
				final Text minAmount = toolkit.createText(parent, String.format(Locale.ROOT, "%.2f", cartCondition.getMinCartAmount()));
				GridDataFactory.swtDefaults().hint(166, -1).applyTo(minAmount);
				minAmount.addVerifyListener(new VerifyListener() {

					@Override
					public void verifyText(VerifyEvent event) {
						if (loading) return;
						
						if (event.widget == minAmount) {
							// event.text is the inserted text, typed or pasted; only digits with
							// at most one dot pass, and deletions, whose text is empty, always
							// pass.
							if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)) {
								event.doit = false;
							} else if (event.text.contains(".")) {
								Text tb = (Text) event.widget;
								// Blocks a second dot: if the field already has one and the
								// replaced range does not cover it, the dot is stripped from the
								// insertion. Typing "." at the end of "12.5" inserts nothing,
								// while selecting "2.5" and typing "." is allowed.
								if (tb.getText().contains(".") && !tb.getText().substring(event.start, event.end).contains(".")) {
									event.text = event.text.replace(".", "");
								}
							}
						}
					}
				});
				minAmount.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						// An empty or partial entry ("", ".") is not a number yet
						Float amount;
						try {
							// On failure the condition keeps its previous amount and nothing is
							// marked dirty; values such as "1." or ".5" do parse.
							amount = Float.valueOf(minAmount.getText());
						} catch (NumberFormatException ex) {
							return;
						}
						((BehaviorCartCondition) condition).setMinCartAmount(amount);
						setDirty();
						validate();
					}
				});
			} else if (condition.getConditionType() == BehaviorConditionType.CATEGORY) {

				// Lists every category of the price sheet except the one being edited, which is
				// removed from the viewer at the next steps so a category cannot require itself.
				final ComboViewer viewer = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
				GridDataFactory.swtDefaults().hint(170, -1).applyTo(viewer.getControl());
				
				viewer.setContentProvider(ArrayContentProvider.getInstance());
				viewer.setLabelProvider(new PriceSheetProductLabelProvider(null));
				viewer.setInput(getEditor().getPriceSheet().getCategories());
				// Removes the entry from the viewer only; the price sheet's category list passed
				// as input keeps it.
				viewer.remove(category);

				BehaviorCategorySelectionCondition selectionCondition = (BehaviorCategorySelectionCondition) condition;
				// Restores the saved choice by matching object IDs; if none matches, the combo
				// stays empty.
				if (selectionCondition.getRequiredCategoryOID() != null) {

					List<PriceSheetCategory> categories = getEditor().getPriceSheet().getCategories();
					for (PriceSheetCategory cat : categories) {
						if (cat.getObjectID().equals(selectionCondition.getRequiredCategoryOID())) {
							viewer.setSelection(new StructuredSelection(cat));
							break;
						}
					}
				}
				// Attached after the initial selection, so restoring the saved category does not
				// mark the page dirty.
				viewer.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						BehaviorCategorySelectionCondition selectionCondition = (BehaviorCategorySelectionCondition) condition;
						PriceSheetCategory priceSheetCategory = (PriceSheetCategory) ((IStructuredSelection) viewer
								.getSelection()).getFirstElement();
						selectionCondition.setRequiredCategory(priceSheetCategory);

						setDirty();
						validate();
					}
				});
			}
		}

		if (!firstAndLastSame) {
			final Button removeButton = toolkit.createButton(parent, "", SWT.PUSH);
			removeButton.setImage(removeImage);
			removeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Removes this condition, then rebuilds only this requirement's grid and
					// re-lays out the outer composite because the block's height changes.
					behavior.getConditions().remove(condition);
					populateCondition(behavior, parent);
					behaviorComposite.layout();
					setDirty();
					validate();
				}
			});
		}

		if (add) {
			final Button addButton = toolkit.createButton(parent, "", SWT.PUSH);
			addButton.setImage(addImage);
			addButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// New conditions always start as category-selection conditions, whatever type
					// the existing row has.
					behavior.getConditions().add(new BehaviorCategorySelectionCondition());
					populateCondition(behavior, parent);
					behaviorComposite.layout();
					setDirty();
					validate();
				}
			});
		}

		// Filler label pads the row to the grid's four columns.
		if (firstAndLastSame || !add) {
			toolkit.createLabel(parent, "");
		}

		conditonTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				BehaviorConditionType type = conditonTypeViewer.getEnumSelection();
				// Only take action if this is actually different from the current state
				if (type != condition.getConditionType()) {
					// The old condition is replaced by a fresh object of the new type at the same
					// position, so its entered values are dropped while the AND order is kept; if
					// it is no longer in the list, only dirty marking and validation run.
					int currentIndex = behavior.getConditions().indexOf(condition);
					if (currentIndex != -1) {
						BehaviorCondition o = null;
						if (type == BehaviorConditionType.CART) {
							o = new BehaviorCartCondition();
						} else if (type == BehaviorConditionType.CATEGORY) {
							o = new BehaviorCategorySelectionCondition();
						}

						if (o != null) {
							behavior.getConditions().set(currentIndex, o);
							populateCondition(behavior, parent);
						}
					}

					setDirty();
					validate();
				}
			}
		});

	}

	/**
	 * Rebuilds all requirement blocks from the category's behaviors; called after loads, adds and
	 * removes.
	 */
	public void populateBehaviors() {

		if (!behaviorComposite.isDisposed()) {
			// Need to delete everything and start over
			for (Control c : behaviorComposite.getChildren()) {
				c.dispose();
			}

			for (int i = 0; i < category.getBehaviors().size(); i++) {
				PriceSheetBehavior behavior = category.getBehaviors().get(i);
				addBehaviorControls(behavior, i);

				// Puts "OR" only between blocks, so three behaviors get two "OR" labels.
				if (i + 1 != category.getBehaviors().size()) {
					GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER)
							.applyTo(toolkit.createLabel(behaviorComposite, "OR"));
				}
			}
		}
		behaviorComposite.layout();

	}

	/**
	 * Rebuilds one requirement's condition rows from its list, and may change the model by adding
	 * a default condition.
	 */
	protected void populateCondition(final PriceSheetBehavior behavior, final Composite parent) {

		// Need to delete everything and start over
		for (Control c : parent.getChildren()) {
			c.dispose();
		}

		if (behavior.getConditions().isEmpty()) {
			// Guarantees at least one condition so get(0) below is safe and the block always shows
			// a row; this addition does not mark the page dirty.
			behavior.getConditions().add(new BehaviorCategorySelectionCondition());
		}

		// first and last are compared by identity: they are the same object exactly when the list
		// has one entry.
		BehaviorCondition first = behavior.getConditions().get(0);
		BehaviorCondition last = behavior.getConditions().get(behavior.getConditions().size() - 1);

		for (BehaviorCondition condition : behavior.getConditions()) {

			addConditionComposite(behavior, condition, parent, last == first, behavior
					.getConditions().size() < 2);
			// "AND" spans all four columns between rows, so two conditions get one "AND" label.
			if (condition != last && last != first) {
				GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(4, 1)
						.applyTo(toolkit.createLabel(parent, "AND"));
			}
		}

		// Lays out the grid first, then the outer composite, so the block's new height is taken
		// into account.
		parent.layout();
		behaviorComposite.layout();

	}

}
