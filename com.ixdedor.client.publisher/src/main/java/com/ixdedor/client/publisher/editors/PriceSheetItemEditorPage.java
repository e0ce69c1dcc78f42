/*
 * Abstract form details page that shows one selected price sheet item. It can also show read-only
 * details of the catalog product the item links to, and it writes the user's edits straight back
 * into the item. initialize must run before createContents, since widget creation uses the stored
 * toolkit. After that, selectionChanged loads the first selected element, resolves its catalog
 * product through the cache and fills every widget with the loading flag raised. Once loaded, each
 * field listener copies its trimmed text into the item, marks this page and the containing
 * PriceSheetEditorView dirty, and asks that editor to validate. Price keystrokes are filtered by
 * rules chosen from the parent package type recorded at selection time.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PackageType;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * T is the price sheet item type being edited; C is the catalog product type, whose class
 * subclasses return from getCatalogItemClass so the cache lookup returns the right kind.
 */
public abstract class PriceSheetItemEditorPage<T extends PriceSheetItem, C extends Product> 
	implements IDetailsPage, Constants {

	
	/**
	 * Replaced on every selectionChanged call; all field listeners write into whatever element
	 * this holds at the time.
	 */
	protected T item;
	protected C catalogItem;
	private boolean dirty = false;
	/**
	 * Raised while selectionChanged fills the widgets, so the setText calls there neither write
	 * back into the item, mark the page dirty nor get filtered by the price verify listener.
	 */
	protected boolean loading = false;
	
	protected IManagedForm form;
	protected FormToolkit toolkit; 
	
	//Override Controls
	protected Text nameOverride;
	private Text priceOverride;
	private Text description;
	/**
	 * Null when the item's parent is not a PriceSheetPackage; otherwise the parent's package type,
	 * which picks both the price display format and the verify rule.
	 */
	private PackageType parentPackageType = null;
	private Text refID;
	
	/**
	 * Read by createContents and createItemOverrides, so it must be set before createContents; it
	 * also decides which section holds the single price text box.
	 */
	private boolean catalogDefinition;
	
	//Catalog Definition Fields
	private Label nameLabel;
	private Label priceLabel;
	private Label skuLabel;
	private ImageCanvas displayImageCatalog;
	private DisplayImageControl displayImageControl;
	private Label descriptionLabel;
	private Section catalogSection;
	/**
	 * selectionChanged treats the child at index 1 of this composite as a Label and rewrites its
	 * text between "Unit(s)" and "Price".
	 */
	private Composite priceOverRideLabel;
	/**
	 * Created only with the catalog section, so it stays null otherwise and every use checks for
	 * null.
	 */
	private Button includedByDefault;
	
	/**
	 * Indicates whether this page should display the section that shows the properties of the related 
	 * catalog product. 
	 * @param display True to display the catalog section, false otherwise.
	 */
	public void showCatalogDefiniation(boolean display) {
		catalogDefinition = display;
	}
	
	public void initialize(IManagedForm form) {
		this.form = form;
		this.toolkit = form.getToolkit();
	}
	
	/**
	 * The catalog section is built first so it sits above the overrides section in the
	 * single-column layout.
	 */
	public void createContents(Composite parent) {
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);
		
		if(catalogDefinition)
			createCatalogDefinitionSection(main);
		
		createItemOverrides(main);
	}

	
	private void createCatalogDefinitionSection(Composite parent) {
		catalogSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE);
		catalogSection.setText("Catalog Item Details");
		catalogSection.setExpanded(true);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(catalogSection);
		
		Composite main = toolkit.createComposite(catalogSection);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40, 5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);
		
		final Composite left = toolkit.createComposite(main);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(left);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);
		
		//Name
		toolkit.createLabel(left, "Name:");
		nameLabel = toolkit.createLabel(left, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameLabel);
		
		//SKU
		toolkit.createLabel(left, "SKU:");
		skuLabel = toolkit.createLabel(left, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(skuLabel);
		
		//Price
		toolkit.createLabel(left, "Catalog Price:");
		priceLabel = toolkit.createLabel(left, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(priceLabel);
		
		createCatalogDefinitionFields(left);
		
		//Description
		Label l = toolkit.createLabel(left, "Description:");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2,1).applyTo(l);
		descriptionLabel = toolkit.createLabel(left, "", SWT.WRAP);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2,1).applyTo(descriptionLabel);
		// A wrapping label only wraps with a width hint, so on each resize the description's hint
		// is set to the left column's current width before relaying it out.
		parent.addListener(SWT.Resize, new Listener() {
	          public void handleEvent(Event event) {
	              Rectangle bounds = left.getBounds();
	              ((GridData)descriptionLabel.getLayoutData()).widthHint = bounds.width;
	              left.layout();
	          }
	      });
		
	    includedByDefault = toolkit.createButton(left, "Included in Package", SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(includedByDefault);
		// Checking the box disables the price field; either way the text is set to "0", and
		// because loading is false the price modify listener then stores a price of 0 and marks
		// the page dirty.
		includedByDefault.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				priceOverride.setEnabled(!includedByDefault.getSelection());
				priceOverride.setText("0");
				
			}
		});
		

		// With the catalog section shown, the price box lives here and createItemOverrides skips
		// creating a second one.
		createPriceTextBox(left);
		
		Composite right = toolkit.createComposite(main);
		GridLayoutFactory.swtDefaults().margins(0,0).applyTo(right);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.BEGINNING).hint(185, -1).applyTo(right);
		toolkit.createLabel(right, "Display Image:");
		displayImageCatalog = new ImageCanvas(right, SWT.BORDER, 150, false);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(150, 150).applyTo(displayImageCatalog);
		
		catalogSection.setClient(main);
	}


	/**
	 * Creates any editor specific fields to edit in the catalog section of the editor.  
	 */
	protected abstract void createCatalogDefinitionFields(Composite parent);

	
	
	/**
	 * Builds the editable section whose title depends on catalogDefinition; its fields write into
	 * item only through listeners, so they do nothing useful until selectionChanged has set item.
	 */
	public void createItemOverrides(Composite parent) {
		
		//#####################################
		//Section: Editable parts of the package
		//#####################################
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(catalogDefinition ? "Price Sheet Overrides" : "Package Details");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(section);
		
		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40, 5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);
		
			Composite compInfo = toolkit.createComposite(main);
			GridLayoutFactory.swtDefaults().applyTo(compInfo);
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(compInfo);;
		
			//Name Override
			toolkit.createLabel(compInfo, "Name:");
			nameOverride = toolkit.createText(compInfo, null, SWT.BORDER);
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(nameOverride);
			// Only the name listener also asks the editor to refresh the item, so the edited name
			// shows there while typing.
			nameOverride.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if(!loading) {
						String name = nameOverride.getText().trim();
						item.setName(name);
						getEditor().refresh(item);
						setDirty();
						validate();
					}
				}
			});
			
			//Description
			toolkit.createLabel(compInfo, "Description:");
			description = toolkit.createText(compInfo, null, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).hint(-1, 60).grab(true, false).applyTo(description);
			description.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if(!loading) {
						String descriptionString = description.getText().trim();
						item.setDescription(descriptionString);
						setDirty();
						validate();
					}
				}
			});
			
			//Ref ID
			toolkit.createLabel(compInfo, "Reference ID:");
			refID = toolkit.createText(compInfo, null, SWT.BORDER);
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(refID);
			refID.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if(!loading){
					item.setRefID(refID.getText().trim());
					setDirty();
					validate();
					}
				}
			});
	
			//Price
			if(!catalogDefinition)
				createPriceTextBox(compInfo);
			
			
			//Display Image
			displayImageControl = new DisplayImageControl(main, 150);
			GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(displayImageControl);
			// This listener ignores the loading flag and does not call validate; it stores the new
			// image path and marks the page dirty.
			displayImageControl.setImageChangeListener(new DisplayImageControl.ImageChangeListener() {
				@Override
				public void handleImageChange(String newImagePath) {
					item.setDisplayImage(newImagePath);
					setDirty();
				}
			});

			//Allow subclasses to add sections to the overrides section
			addFieldsToOverridesSection(compInfo);
		
		section.setClient(main);
	}
	
	
	/**
	 * Called exactly once per page, from whichever section owns the price; the verify listener
	 * filters input before the modify listener parses it.
	 */
	protected void createPriceTextBox(Composite parent) {
		priceOverRideLabel = UIUtils.createLabel(parent, "Price:", true);
		toolkit.adapt(priceOverRideLabel);
		priceOverride = toolkit.createText(parent, null, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(priceOverride);
		priceOverride.addVerifyListener(tbVerifyListener);
		priceOverride.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if(!loading) {
					String priceText = priceOverride.getText().trim();
					float price = 0f;
					// Empty text or a lone decimal point is stored as a price of 0.
					if(priceText != null && !"".equals(priceText) && !".".equals(priceText)) {
						// The verify listener has already limited user input to digits and at most
						// one dot, so for example "12.5" is stored as 12.5f.
						price = Float.parseFloat(priceText);
					}
					item.setPrice(price);
					setDirty();
					validate();
				}
			}
		});
	}
	
	/**
	 * Creates any editor specific fields to edit in the editable section of the editor.  
	 * This default implementation does nothing.
	 * @param parent The parent composite to add these fields to. 
	 */
	protected void addFieldsToOverridesSection(Composite parent) {
		
	}
	
	/**
	 * Assumes createContents has run, since nameOverride is created there.
	 */
	public void setFocus() {
		nameOverride.setFocus();
	}

	
	/**
	 * The verify listener that restricts the price field to numeric input.
	 */
	private VerifyListener tbVerifyListener = new VerifyListener() {
			// e.text is the text being inserted and e.start and e.end bound the range it replaces;
			// setting e.doit to false rejects the whole edit.
			@Override
			public void verifyText(VerifyEvent e) {
				// Programmatic text set during loading, such as "N/A", must pass unfiltered.
				if (loading) {
					return;
				}
				
	            if (e.widget == priceOverride) {
	            	// Outside a package, digits with at most one dot are allowed; package types
	            	// other than build-your-own get no filtering here.
	            	if(parentPackageType == null) { // Decimal price with at most one dot
		            	if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", e.text)) {
		            		e.doit = false;
		            	} else if ( e.text.contains("." ) ) {
		            		Text tb = (Text)e.widget;
							// A dot is stripped only when the field already has one outside the
							// replaced range; with "1.5" in the field, pasting "2.3" at the end
							// inserts "23", giving "1.523", but replacing a selection that covers
							// the existing dot keeps the new dot.
							if (tb.getText().contains(".") && 
								!tb.getText().substring(e.start, e.end).contains(".")) {
								e.text = e.text.replace(".", "");
							}
		            	}
	            	} else if ( parentPackageType == PackageType.BUILDYOUROWN ) { 
	            		// Whole units only in build-your-own packages
	            		if (!Pattern.matches("^(\\d*)$", e.text)) 
	            			e.doit = false;
	            	}
	            }
            }
        };
		
        
        /**
         * Only the first element of the selection is shown, and the selection must be an
         * IStructuredSelection. The steps run in order: raise loading, set item, resolve
         * catalogItem, set up the price, fill the catalog section, fill the editable fields, then
         * lower loading.
         */
        @Override
        public void selectionChanged(IFormPart part, ISelection selection) {
        	loading = true;
        	IStructuredSelection treeSelection = (IStructuredSelection) selection;
        	item = (T) treeSelection.getFirstElement();
        	catalogItem = getCatalogItem();
        	
        	// Three price modes follow. In a build-your-own package the price is shown as whole
        	// units (3.0 becomes "3"), and the checkbox is ticked with the field disabled when the
        	// price is 0. In any other package the field is disabled and shows "N/A".
        	if (item.getParent() instanceof PriceSheetPackage) {
        		parentPackageType = ((PriceSheetPackage)item.getParent()).getPackageType();
        		
        		if (parentPackageType == PackageType.BUILDYOUROWN) {
        			priceOverride.setEnabled(true);
        			priceOverride.setText(String.format("%.0f", item.getPrice()));
        			Label l = ((Label)priceOverRideLabel.getChildren()[1]);
        			l.setText("Unit(s)");
        			if(includedByDefault != null) {
        				includedByDefault.setVisible(true);
        				if(item.getPrice() == 0) {
        					includedByDefault.setSelection(true);
        					priceOverride.setEnabled(false);
        				} else {
        					includedByDefault.setSelection(false);
        					priceOverride.setEnabled(true);
        				}
        			}
        		} else {
        			priceOverride.setEnabled(false);
        			priceOverride.setText("N/A");
        			((Label)priceOverRideLabel.getChildren()[1]).setText("Price");  
        			if(includedByDefault != null)
        				includedByDefault.setVisible(false);
	        	}
        	} else {
        		priceOverride.setEnabled(true);
        		// Locale.US forces a dot as decimal separator, matching the verify pattern and
        		// Float.parseFloat; 12.5 is shown as "12.50".
        		priceOverride.setText(String.format(Locale.US, "%.2f", item.getPrice()));
        		// Reset so the verify listener falls back to the decimal rule after a package item
        		// was selected before.
        		parentPackageType = null;
        		((Label)priceOverRideLabel.getChildren()[1]).setText("Price");
        		if(includedByDefault != null)
        			includedByDefault.setVisible(false);
        	}
        	
        	//Populate the catalog item details
        	if(catalogDefinition && catalogItem != null) {
        		// Filled only when the item has a linked catalog product; the else branch below
        		// clears every field, so a previous selection's details do not linger.
        		catalogSection.setText(catalogItem.getName() + " (catalog details)");
        		
            	nameLabel.setText(catalogItem.getName());
            	skuLabel.setText(catalogItem.getInternalLabID() != null ? catalogItem.getInternalLabID() : "");
            	descriptionLabel.setText(catalogItem.getDescription() != null ? catalogItem.getDescription() : "");
            	priceLabel.setText(CommonFormats.US_CURRENCY.format(catalogItem.getPrice()));
                        	
            	// An existing local file wins over a URL starting with "http", and if neither
            	// applies the image is cleared; the item's own image below uses the same order.
            	if(catalogItem.getDisplayImage() != null && new File(catalogItem.getDisplayImage()).exists())
            		displayImageCatalog.setImage(catalogItem.getDisplayImage());
            	else if(catalogItem.getDisplayImageURL() != null && catalogItem.getDisplayImageURL().startsWith("http")) {
            		displayImageCatalog.setImage(catalogItem.getDisplayImageURL(), null);
                } else
            		displayImageCatalog.setImage(null);
            	
            	// Relayout after the description text changes so the wrapped label takes its new
            	// height.
            	descriptionLabel.getParent().layout();
        	} else if(catalogDefinition) {
        		catalogSection.setText("Catalog Item Details");
        		nameLabel.setText("");
        		skuLabel.setText("");
        		descriptionLabel.setText("");
        		priceLabel.setText("");
        		displayImageCatalog.setImage(null);
        	}
        	
        	//Populate the editable fields
        	nameOverride.setText(item.getName() == null ? "" : item.getName());
        	description.setText(item.getDescription() == null ? "" : item.getDescription());
        	refID.setText(item.getRefID() == null ? "" : item.getRefID());
        	
        	//Populate the image field
        	if(item.getDisplayImage() != null && new File(item.getDisplayImage()).exists())
        		displayImageControl.setImage(item.getDisplayImage());
        	else if(item.getDisplayImageURL() != null && item.getDisplayImageURL().startsWith("http"))
        		displayImageControl.setImage(item.getDisplayImageURL());
        	else
        		displayImageControl.setImage((String)null);

        	// Lab products keep their name; the field is disabled for them.
        	nameOverride.setEnabled(!item.isLabProduct());
        	
            // Lowered last so the setText calls above are all ignored by the listeners.
            loading = false;
        }
    
	protected void validate() {
		getEditor().validate();
	}
	
	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Nothing in this class clears this flag, so isDirty stays true after the first edit; the
	 * containing editor is marked dirty as well.
	 */
	protected void setDirty() {
		dirty = true;
		((PriceSheetEditorView)form.getContainer()).setDirty();
	}
	
	/**
	 * The form's container must be a PriceSheetEditorView or this cast throws ClassCastException.
	 */
	protected PriceSheetEditorView getEditor() {
		return (PriceSheetEditorView) form.getContainer();
	}
	
	@Override
	public void commit(boolean onSave) {
		if(isDirty()) {
		}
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
	
	/**
	 * Gets the class of the catalog type the PriceSheetItem links to.
	 * @return A class of the catalog item.
	 */
	abstract public Class<C> getCatalogItemClass();
	
	/**
	 * Gets the associated catalog item for the price sheet item or null if there is no associated
	 * catalog item.
	 * @return The associated catalog item or null if there is not one.
	 */
	@SuppressWarnings("unchecked")
	public C getCatalogItem() {
		// Returns null both when the item has no catalog handle and when the cache lookup throws
		// StatusException, after printing its stack trace; callers cannot tell these cases apart.
		try {
			if(item.getCatalogItemHandle() == null) {
				return null;
			} else
				return (C) CatalogItemCache.getInstance().getCatalogItem(getCatalogItemClass(), item.getCatalogItemHandle());
			
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public T getItem() {
		return item;
	}
}
