/*
 * Shows one text option group of a price sheet as a details page with two parts: a read-only
 * section with the matching catalog group's name and type, and an editable section for the
 * override name and price. selectionChanged loads the chosen option into the widgets with the
 * loading flag set. When that flag is clear, the text listeners write each edit straight into the
 * option, mark the page and the enclosing PriceSheetEditorView dirty, and ask the editor to
 * validate. initialize must run before createContents, which needs the toolkit, and createContents
 * must run before selectionChanged, which fills the widgets it builds.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetTextOptionGroup;

import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PriceSheetTextOptionEditorPage implements IDetailsPage {
	private PriceSheetTextOptionGroup option;
	private boolean dirty = false;
	/**
	 * Set while selectionChanged fills the widgets; every listener returns early while it is set,
	 * so these setText calls neither change the option nor mark anything dirty.
	 */
	protected boolean loading = false;

	protected IManagedForm form;
	protected FormToolkit toolkit;
	private Text tbLabel;
	private Text price;
	protected boolean priceOverrideOption;

	// Catalog Info
	private Label nameLabel;
	private Label requirednessLabel;

	@Override
	public void initialize(IManagedForm form) {
		// Keeps the form, whose container is later cast to PriceSheetEditorView, and its toolkit,
		// which createContents uses to build every widget.
		this.form = form;
		this.toolkit = form.getToolkit();

	}

	private void createCatalogDefinitionSection(Composite parent){
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Catalog Text Option Details"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40, 5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);
		toolkit.createLabel(main, "Name:");//$NON-NLS-1$
		nameLabel = toolkit.createLabel(main, ""); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameLabel);
		toolkit.createLabel(main, "Type:");//$NON-NLS-1$
		requirednessLabel = toolkit.createLabel(main, ""); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(requirednessLabel);

		section.setClient(main);
	}
	
	@Override
	public void createContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().spacing(SWT.DEFAULT, 10).applyTo(main);

		
		// The page is one column, with the read-only catalog section stacked above the override
		// section.
		createCatalogDefinitionSection(main);

		Section section = toolkit.createSection(main, Section.TITLE_BAR);
		section.setText("Option Overrides"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

		Composite compInfo = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(20, 5).applyTo(compInfo);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(compInfo);

		toolkit.createLabel(compInfo, "Name: ");
		tbLabel = toolkit.createText(compInfo, null, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(tbLabel);
		// The trimmed name is copied into the option on every change, so no separate commit step
		// is needed.
		tbLabel.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				if (loading)
				{
					return;
				}
				option.setName(tbLabel.getText().trim());
				setDirty();
				validate();
			}
		});

		toolkit.createLabel(compInfo, "Price: ");
		price = toolkit.createText(compInfo, null);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(price);
		
		//Only allow user to type either a number or a dot (.)
		price.addVerifyListener(new VerifyListener(){

			@Override
			public void verifyText(VerifyEvent event) {
				if (loading)
					return;
				
				// The inserted text must be digits with at most one dot, so a letter or a minus
				// sign is refused outright; an empty insertion, as from a deletion, matches and
				// passes.
				if(!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)){
					event.doit = false;
				}else{
						//check duplicate dots
					if(event.text.contains(".") && price.getText().contains(".")){
						//doit if the selection contains one of the dots
						if(!price.getText().substring(event.start, event.end).contains(".")){
							// If the field already has a dot outside the range being replaced,
							// dots are stripped from the insertion rather than refusing it. With
							// "1.5", a "." typed at the end replaces the empty range 3..3, which
							// holds no dot, so nothing is inserted; pasting "2.5" over the whole
							// "1.5" keeps its dot.
							event.text = event.text.replace(".", "");
						}
					}
				}
			}
		});
		
		price.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e) {
				if(loading){
					return;
				}
				
				// An empty or blank field, or a lone dot, counts as a price of 0.
				String priceText = price.getText().trim();
				Float p = 0.0f;
				if (priceText != null && !"".equals(priceText) && !".".equals(priceText)) {
					// Any other text the filter lets through parses, for example "12." gives 12.0
					// and ".5" gives 0.5.
					p = Float.parseFloat(priceText);
				}
				// Only a changed price marks the page dirty and triggers validation.
				if(option.getPrice() != p) {
					option.setPrice(p);
					setDirty();
					validate();
				}
			}
		});
		
		section.setClient(compInfo);
	}

	protected void validate() {
		// Delegates to the enclosing PriceSheetEditorView's validate after each accepted edit.
		getEditor().validate();
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty(){
		dirty = true;
		((PriceSheetEditorView)form.getContainer()).setDirty();
	}
	
	protected PriceSheetEditorView getEditor()
	{
		return (PriceSheetEditorView) form.getContainer();
	}

	/**
	 * Left empty because the listeners have already written each edit into the option.
	 */
	@Override
	public void commit(boolean onSave) {
		
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		loading = true;

		// get the current selection
		StructuredSelection strucSel = (StructuredSelection) selection;
		// The selection must be a StructuredSelection whose first element is a
		// PriceSheetTextOptionGroup, or the casts fail.
		option = (PriceSheetTextOptionGroup) strucSel.getFirstElement();
		
		// The catalog labels come from the cached catalog group found by the option's handle, not
		// from the option itself.
		ProductOptionGroup optionGroup = CatalogItemCache.getInstance().getOptionFromCache(ProductOptionGroup.class, option.getCatalogOptionGroupHandle());
		nameLabel.setText(optionGroup.getName());
		requirednessLabel.setText(optionGroup.getRequiredness().getDescription());
		
		tbLabel.setText(option.getName() == null ? "" : option.getName());

		// Locale.ROOT keeps a dot as the decimal separator, the form the price filter and
		// parseFloat accept; a price of 3.5 shows as "3.50".
		price.setText(String.format(Locale.ROOT, "%.2f", option.getPrice()));
		loading = false;
	}

	@Override
	public void setFocus() {
		tbLabel.setFocus();
	}

}
