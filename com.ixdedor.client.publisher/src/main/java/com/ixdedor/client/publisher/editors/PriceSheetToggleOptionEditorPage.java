/*
 * Shows one toggle option group of a price sheet as a details page. A read-only section shows the
 * matching catalog group's name, SKU and type, and an editable section holds the override name and
 * price. selectionChanged takes the option from the selection and finds its catalog group. Product
 * groups come from the option cache and other types from the catalog item lookup. It then fills
 * the widgets with the loading flag set. Outside loading, the text listeners write each edit
 * directly into the option, mark this page and the enclosing PriceSheetEditorView dirty, and ask
 * the editor to validate. initialize must run before createContents, and createContents before
 * selectionChanged.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetToggleOptionGroup;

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

public class PriceSheetToggleOptionEditorPage  implements IDetailsPage {
	private PriceSheetToggleOptionGroup option;
	private boolean dirty = false;
	/**
	 * Set only while selectionChanged fills the widgets; the listeners ignore changes while it is
	 * set, so loading a selection never marks the page dirty or rewrites the option.
	 */
	protected boolean loading = false;

	protected IManagedForm form;
	protected FormToolkit toolkit;
	private Text tbLabel;
	private Text price;
	protected boolean priceOverrideOption;

	// Catalog Info
	private Label nameLabel;
	/**
	 * Shows the internal lab ID of the catalog group's first option, or nothing when that ID is
	 * null.
	 */
	private Label skuLabel;
	private Label requirednessLabel;

	@Override

	public void initialize(IManagedForm form) {
		// The toolkit saved here is used by createContents, so initialize has to be called first.
		this.form = form;
		this.toolkit = form.getToolkit();
	}

	private void createCatalogDefinitionSection(Composite parent){
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Catalog Toggle Option Details"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40, 5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);
		toolkit.createLabel(main, "Name:");//$NON-NLS-1$
		nameLabel = toolkit.createLabel(main, ""); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameLabel);
		toolkit.createLabel(main, "SKU:");//$NON-NLS-1$
		skuLabel = toolkit.createLabel(main, ""); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(skuLabel);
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
		// Each change stores the trimmed name in the option at once; nothing is buffered for
		// commit.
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

			public void verifyText(VerifyEvent event) {
				if (loading)
					return;
				
				// The inserted text is refused unless it is digits with at most one dot; deletions
				// insert empty text, which matches.
				if(!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)){
					event.doit = false;
				}else{
					//check duplicate dots
					if(event.text.contains(".") && price.getText().contains(".")){
						//doit if the selection contains one of the dots
						if(!price.getText().substring(event.start, event.end).contains(".")){
							// A second dot is dropped from the insertion unless the replaced range
							// holds the existing dot. With "2.0", typing "." at position 1
							// replaces the empty range 1..1, so nothing is inserted; selecting
							// ".0" and typing ".5" keeps the dot and gives "2.5".
							event.text = event.text.replace(".", "");
						}
					}
				}
					
			}
		});
		
		price.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) {
				if(loading){
					return;
				}
				
				// A blank field, or a lone dot, is stored as price 0.
				String priceText = price.getText().trim();
				Float p = 0.0f;
				if (priceText != null && !"".equals(priceText) && !".".equals(priceText)) {
					// Text such as "7." or ".25" still parses, giving 7.0 and 0.25.
					p = Float.parseFloat(priceText);
				}
	
				// Dirty marking and validation happen only when the parsed price differs from the
				// stored one.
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
		getEditor().validate();
	}

	public void dispose() {
	}

	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty(){
		// Marks this page and the containing editor dirty; the cast requires the form's container
		// to be a PriceSheetEditorView.
		dirty = true;
		((PriceSheetEditorView)form.getContainer()).setDirty();
	}
	
	protected PriceSheetEditorView getEditor()
	{
		return (PriceSheetEditorView) form.getContainer();
	}

	/**
	 * Nothing to write back, because the listeners update the option as the user types.
	 */
	public void commit(boolean onSave) {
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	/**
	 * Returning false tells the form this page never needs refreshing, and refresh does nothing
	 * anyway.
	 */
	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
		
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
		loading = true;

		// get the current selection
		StructuredSelection strucSel = (StructuredSelection) selection;
		// The selection must be a StructuredSelection whose first element is a
		// PriceSheetToggleOptionGroup.
		option = (PriceSheetToggleOptionGroup) strucSel.getFirstElement();
		
		OptionGroup<?> optionGroup = null;
		// Product groups are read from the option cache; every other group type is fetched as a
		// catalog item, and that lookup can throw StatusException.
		if (option.getOptionGroupType() == OptionGroupType.PRODUCT) {
			optionGroup = CatalogItemCache.getInstance().getOptionFromCache(ProductOptionGroup.class, option.getCatalogOptionGroupHandle());
			nameLabel.setText(optionGroup.getName());
			// The group is expected to hold at least one option; the SKU shown is the internal lab
			// ID of the first one.
			String internalLabID = ((Option<?>)optionGroup.getOptions().get(0)).getInternalLabID();
			skuLabel.setText(internalLabID == null ? "" : internalLabID);
			requirednessLabel.setText(optionGroup.getRequiredness().getDescription());
		} else {
			try {
				optionGroup = CatalogItemCache.getInstance().getCatalogItem(OptionGroup.class, option.getCatalogOptionGroupHandle());
				nameLabel.setText(optionGroup.getName());
				String internalLabID = ((Option<?>)optionGroup.getOptions().get(0)).getInternalLabID();
				skuLabel.setText(internalLabID == null ? "" : internalLabID);
				requirednessLabel.setText(optionGroup.getRequiredness().getDescription());
			} catch (StatusException e) {
				// The error is only printed; optionGroup stays null and the catalog labels keep
				// the text from the previous selection.
				e.printStackTrace();
			}
		}
		// optionGroup stays null when the catalog lookup failed
		if (optionGroup != null) {
			nameLabel.setText(optionGroup.getName());
			requirednessLabel.setText(optionGroup.getRequiredness().getDescription());
		}
		
		tbLabel.setText(option.getName() == null ? "" : option.getName());
		
		// Locale.ROOT formats with a dot separator, which the price filter and parseFloat accept;
		// a price of 12 shows as "12.00".
		price.setText(String.format(Locale.ROOT, "%.2f", option.getPrice()));
		loading = false;
	}

	@Override
	public void setFocus() {
		tbLabel.setFocus();
	}

}
