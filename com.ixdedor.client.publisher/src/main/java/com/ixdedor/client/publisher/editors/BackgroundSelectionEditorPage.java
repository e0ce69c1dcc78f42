/*
 * Provides the details page for one price-sheet background set, pairing the catalog definition it
 * points at with the price sheet's own name and price overrides. When the master part selects an
 * entry, selectionChanged looks the BackgroundSet up in CatalogItemCache, fills the read-only
 * labels and the list of non-retired backgrounds, and loads the override fields. Picking a
 * background schedules a job that draws its image on the canvas. Override edits write straight
 * into backgroundSet, mark the page and the editor dirty and ask the editor to validate, while the
 * loading flag keeps selectionChanged's own text updates from counting as edits.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.jobs.BackgroundImageLoadJob;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.lab.Background;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;

import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class BackgroundSelectionEditorPage implements IDetailsPage, Constants {
	/**
	 * The price-sheet entry being edited. selectionChanged replaces it, and both override
	 * listeners write into it directly.
	 */
	private PriceSheetBackgroundSet backgroundSet;
	/**
	 * Only setDirty sets this, and nothing in this class clears it, so it stays true for the life
	 * of the page.
	 */
	private boolean dirty = false;
	/**
	 * True only while selectionChanged fills the widgets. The modify and verify listeners return
	 * early while it is set, so loading an entry neither changes the model nor marks the editor
	 * dirty.
	 */
	protected boolean loading = false;
	
	protected IManagedForm form;
	protected FormToolkit toolkit;
	
	private ListViewer viewer;
	private Menu addMenu;
	private Button btnAdd;
	private Button btnRemove;
	private Button btnMoveUp;
	private Button btnMoveDown;
	private Label nameLabel;
	private Label priceLabel;
	private ImageCanvas displayImageCatalog;
	private Text nameOverride;
	private Text priceOverride;

	public void initialize(IManagedForm form) {
		this.form = form;
		this.toolkit = form.getToolkit();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#commit(boolean)
	 */
	public void commit(boolean onSave) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#dispose()
	 */
	public void dispose() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#isDirty()
	 */
	public boolean isDirty() {
		return this.dirty;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#isStale()
	 */
	public boolean isStale() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#refresh()
	 */
	public void refresh() {
		
	}


	/**
	 * Builds the catalog section above the overrides section. It uses the toolkit, so initialize
	 * must run first.
	 */
	public void createContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);

		
		createCatalogDefinitionSection(main);
		createItemOverrides(main);

	}

	private void createCatalogDefinitionSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Catalog Item Details");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40,5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);
		
		Composite left = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(left);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);
		toolkit.createLabel(left, "Name:");
		nameLabel = toolkit.createLabel(left,"");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(nameLabel);
		
		
		toolkit.createLabel(left, "Price:");
		priceLabel = toolkit.createLabel(left, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(priceLabel);
		
		GridDataFactory.swtDefaults().span(2, 1).applyTo(toolkit.createLabel(left, "Backgrounds:"));
		// SINGLE selection means the first selected element is the only one, which the selection
		// listener relies on.
		viewer = new ListViewer(left, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().hint(-1, 200).span(2, 1).applyTo(viewer.getList());

		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof Background) {
					return ((Background)element).getName();
				}
				return "";
			}

		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The first element is null when the selection is cleared. catalogItem is null if
				// no lookup has succeeded yet; in either case nothing loads.
				Background b = (Background) ((IStructuredSelection)viewer.getSelection()).getFirstElement();
				if (b != null && catalogItem!=null) {
					// Cancels queued or running jobs that count the canvas as their family, so a
					// slow earlier load cannot paint over the image just asked for.
					Job.getJobManager().cancel(displayImageCatalog);
					// A background with ID 0 is loaded by its name; any other is loaded by its
					// file name.
					final String filename = b.getID() == 0 ? b.getName() : b.getFileName();
					final ImageLoadJob job = new BackgroundImageLoadJob(IQSessionManager.getInstance().getService().getID(), catalogItem, filename, 600, displayImageCatalog);
					job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
					job.addJobChangeListener(new JobChangeAdapter() {
						/**
						 * Updates the canvas with the loaded image if loading was successful.
						 * 
						 * @param event  Job change event for this job
						 */
						public void done(IJobChangeEvent event) {
							// This is an identity check against the shared OK status, so a
							// cancelled or failed load leaves the canvas unchanged.
							if (event.getResult() == Status.OK_STATUS) {
								// done runs on the job's worker thread, so the widget update is
								// handed to the UI thread.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										displayImageCatalog.setImageDescriptor(job.getImageDescriptor());
									}
								});
							}
						}
					});
					job.schedule();
				}
			}
		});
		
		// Hides every background that has a retired-on value. Each element is cast to Background,
		// so the input must hold only Backgrounds.
		viewer.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (((Background)element).getRetiredOn() == null)
					return true;
				return false;
			}
		});
		
		Composite right = toolkit.createComposite(main);
		GridLayoutFactory.swtDefaults().margins(0,0).applyTo(right);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.BEGINNING).hint(285,-1).applyTo(right);
		toolkit.createLabel(right, "Display Image");
		displayImageCatalog = new ImageCanvas(right, SWT.BORDER, 250, false);
		GridDataFactory.swtDefaults().hint(250, 250).applyTo(displayImageCatalog);
		
		section.setClient(main);
	}
	
	/**
	 * Builds the name and price override fields. Both listeners check loading and use
	 * backgroundSet, so a user edit is only handled once selectionChanged has run.
	 */
	public void createItemOverrides(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Overrides");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(40,5).applyTo(main);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(main);

		Composite compInfo = toolkit.createComposite(main);
		GridLayoutFactory.swtDefaults().applyTo(compInfo);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(compInfo);

		toolkit.createLabel(compInfo, "Name:");
		nameOverride = toolkit.createText(compInfo, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(nameOverride);
		nameOverride.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (!loading) {
					// Because the text is trimmed, a name of only spaces counts as blank and is
					// stored as null.
					String text = nameOverride.getText().trim();
					if (text == null || "".equals(text)) {
						backgroundSet.setName(null);
					} else {
						backgroundSet.setName(text);
					}
					// Asks the editor to refresh this entry, before marking it dirty and
					// validating.
					getEditor().refresh(backgroundSet);
					setDirty();
					validate();
				}
			}
	  });
		
		toolkit.createLabel(compInfo, "Price:");
		priceOverride = toolkit.createText(compInfo, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(priceOverride);
		// Runs before the modify listener, so the price text reaching parseFloat holds only digits
		// and at most one point.
		priceOverride.addVerifyListener(tbVerifyListener);
		priceOverride.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (!loading) {
					String priceText = priceOverride.getText().trim();
					float price = 0;
					// A blank price field, or one holding only a decimal point, is stored as 0.
					if (priceText == null || "".equals(priceText) || ".".equals(priceText)) {
						price = 0;
					} else {
						price = Float.parseFloat(priceText);
					}
					backgroundSet.setPrice(price);
					setDirty();
					validate();
				}
			}
	  });
		
		section.setClient(main);


		
		
	}
	
	// Restricts the price field to digits with at most one decimal point.
	private VerifyListener tbVerifyListener = new VerifyListener() {

		@Override
		public void verifyText(VerifyEvent event) {
			if (loading) {
				return;
			}
            if (event.widget == priceOverride){
                // The pattern also accepts an empty string, so deletions pass. Letters, signs and
                // a second point in a single insertion are rejected outright.
                if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)) {
                    event.doit = false;
                }else if(event.text.contains(".")){
                	Text tb = (Text) (Object) event.widget;
                    // A point is stripped when the field already has one outside the replaced
                    // range. Typing "." into "1.5" inserts nothing, but replacing all of "1.5"
                    // with "2.0" keeps the point.
                    if(tb.getText().contains(".") && !tb.getText().substring(event.start, event.end).contains(".")){
                        event.text = event.text.replace(".", "");
                    }
                }
            }    
        }
	};
	/**
	 * The catalog definition for the current entry. selectionChanged sets it, and the list
	 * selection listener reads it to build the image job.
	 */
	private BackgroundSet catalogItem;

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// Set before any setText call, so the listeners skip the programmatic updates below.
		loading = true;
		IStructuredSelection treeSelection = (IStructuredSelection)selection;
		// Assumes the master part's selection holds a PriceSheetBackgroundSet as its first
		// element.
		backgroundSet = (PriceSheetBackgroundSet) treeSelection.getFirstElement();
		try {
			catalogItem = (BackgroundSet) CatalogItemCache.getInstance().getCatalogItem(BackgroundSet.class, backgroundSet.getCatalogItemHandle());
			viewer.setInput(catalogItem.getBackgrounds());
			// Clears the previous entry's image; a new one loads only when a background is picked.
			displayImageCatalog.setImageDescriptor(null);
			nameLabel.setText(catalogItem.getName());
			priceLabel.setText(CommonFormats.US_CURRENCY.format(catalogItem.getPrice()));
		} catch (StatusException e) {
			// On a failed lookup, the list and labels keep their earlier contents, while the
			// override fields below still load.
			e.printStackTrace();
		}
		nameOverride.setText(backgroundSet.getName() != null ? backgroundSet.getName() : "");
		// Locale.ROOT always gives a "." separator, which matches the verify pattern and
		// parseFloat; for example, 5 becomes "5.00".
		priceOverride.setText(String.format(Locale.ROOT, "%.2f", backgroundSet.getPrice()));
		
		loading = false;
	}

	/**
	 * Validation belongs to the editor, so the form's container must be a PriceSheetEditorView.
	 */
	protected void validate() {
		 ((PriceSheetEditorView) form.getContainer()).validate();
	}

	@Override
	public boolean setFormInput(Object input) {
		return false; // not used
	}

	@Override
	public void setFocus() {
		viewer.getList().setFocus();
	}

	/**
	 * Marks both this page and the whole editor dirty.
	 */
	protected void setDirty() {
		this.dirty = true;
		((PriceSheetEditorView)form.getContainer()).setDirty();
	}

	protected PriceSheetEditorView getEditor() {
		return (PriceSheetEditorView) form.getContainer();
	}

}
