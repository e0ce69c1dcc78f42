/*
 * Builds a form page that lists price sheets in a filterable table, next to an action column of
 * New, Open, Duplicate, Remove, Archive and Unarchive buttons and an Archived check box. The page
 * registers with the PriceSheetManager singleton when it is constructed. The manager's update
 * callback reloads the table from the manager's references and retitles the form with the row
 * count. Remove, Archive and Unarchive ask for confirmation, close the sheet's editor and schedule
 * one background job per selected sheet, and each finished job asks the manager to refresh on the
 * UI thread. Selection changes decide which buttons are enabled, and createPage must run before
 * any callback can reach the widgets.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.ArchivePriceSheetJob;
import com.ixdedor.client.publisher.jobs.DeletePricesheetJob;
import com.ixdedor.client.publisher.jobs.LoadPriceSheetJob;
import com.ixdedor.client.publisher.ui.PriceSheetTableViewer;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.PriceSheetEditorHandler;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Serves both as a workbench asset page and as a PriceSheetManager listener, so table content
 * arrives through handlePricesheetManagerUpdate rather than from createPage.
 */
public class PriceSheetsAssetPage implements IAssetPage, Constants, PriceSheetManager.PricesheetManagerUpdateListener {
	
	/**
	 * {0} receives the table's row count as a string, so 12 rows gives "Price Sheets (12)".
	 * Passing Integer.toString instead of the int keeps MessageFormat from applying locale digit
	 * grouping, so 1234 rows shows as 1234 and not 1,234.
	 */
	private static final String FORM_TEXT_TEMPLATE = "Price Sheets ({0})";
	
	/**
	 * Stays null until createPage runs, which is why the update callback checks it before use.
	 */
	private Form form;
	
	/**
	 * Like form, this is null before createPage and is guarded in handlePricesheetManagerUpdate.
	 */
	private PriceSheetTableViewer tableViewer;
	/**
	 * These buttons depend on the selection, so they are kept as fields. Each is created disabled
	 * and only tableSelectionListener changes its state, while New is always enabled and stays
	 * local.
	 */
	private Button btnEdit, btnClone, btnRemove, btnArchive, btnUnarchive;
	
	public PriceSheetsAssetPage(){
		// Registers for manager updates at construction, before any widgets exist; updates that
		// arrive before createPage are skipped.
		PriceSheetManager.getInstance().addListener(this);
	}
	
	public String getPageName() {
		return "Price Sheets";
	}

	/**
	 * Creates a new Image from this plug-in's bundle on every call.
	 */
	public Image getPageImage() {
		return Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-pricesheet.png").createImage();
	}

	/**
	 * The part service is not kept, because editing goes through PriceSheetManager and
	 * PriceSheetEditorHandler.
	 */
	@Override
	public void setPartService(EPartService partService) {
	}
	
	/**
	 * Builds the outer composite, then a headed form with a search box and refresh toolbar, then a
	 * two-column body holding the table and the action column, and finally requests data. The
	 * table stays empty until the manager calls back.
	 */
	public Control createPage(FormToolkit toolkit, Composite parent) {
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		// Pairs with the addListener in the constructor, so the singleton stops calling into this
		// page once its widgets are disposed.
		main.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				PriceSheetManager.getInstance().removeListener(PriceSheetsAssetPage.this);
			}
		});
		
		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);
		
		form = toolkit.createForm(main);
		form.setText("Price Sheets");
		// Two colours with one stop at 100 percent paint a single gradient across the whole title
		// band, and the true flag makes it vertical.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		
		// Two columns, filled in creation order, put the table on the left and the action
		// composite on the right.
		form.getBody().setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		
		form.getToolBarManager().add(new ControlContribution("Search") {
			@Override
			protected Control createControl(Composite parent) {
				Composite main = new Composite(parent, SWT.NONE);
				GridDataFactory.fillDefaults().applyTo(main);
				GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);
				
				// On macOS the layout keeps one column and no separate search-icon label is added.
				boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
				
				if (!isMac){
					((GridLayout)main.getLayout()).numColumns = 2;
					
					Image searchImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif").createImage();
					Label l = new Label(main, SWT.NONE);
					l.setImage(searchImage);
				}
				
				Text t = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
				// Asks for a width of 250 pixels, and -1 leaves the height at the control's
				// default.
				GridDataFactory.fillDefaults().hint(250, -1).applyTo(t);
				t.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						// Fires on every edit, including a clear through the cancel icon, and
						// passes the full current text to the viewer's filter.
						tableViewer.setSearchFilter(((Text)e.widget).getText());
					}
				});
				
				return main;
			}
		});
		
		form.getToolBarManager().add(refreshAction);
		// Needed so that the contributions added after the form was created actually appear in its
		// toolbar.
		form.updateToolBar();
		
		// SWT.MULTI allows the multi-row selections that the action handlers loop over, and
		// FULL_SELECTION highlights whole rows.
		Table priceSheetTable = new Table(form.getBody(), SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		// The height hint of 100 keeps the table visible when the form is small, while grab lets
		// it take the remaining space.
		GridDataFactory.fillDefaults().grab(true, true).hint(-1, 100).applyTo(priceSheetTable);
		priceSheetTable.setHeaderVisible(true);
		priceSheetTable.setLinesVisible(true);
		
		tableViewer = new PriceSheetTableViewer(priceSheetTable);
		tableViewer.addSelectionChangedListener(tableSelectionListener);
		tableViewer.addDoubleClickListener(doubleClickListener);
		
		Composite compActions = toolkit.createComposite(form.getBody(), SWT.NULL);
		RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).fill(true).applyTo(compActions);
		// FILL_VERTICAL without horizontal grab keeps the action column only as wide as its
		// buttons, so the table gets the spare width.
		compActions.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		Section secActions = toolkit.createSection(compActions, ExpandableComposite.TITLE_BAR);
		secActions.setText("Actions");
		
		Composite secActionsClient = toolkit.createComposite(secActions);
		secActionsClient.setLayout(new GridLayout());
		
		Button btnNew = toolkit.createButton(secActionsClient, "New", SWT.PUSH);
		btnNew.setToolTipText("Create New Price Sheet");
		btnNew.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(100, -1).applyTo(btnNew);
		btnNew.addSelectionListener(newPriceSheetListener);
		
		btnEdit = toolkit.createButton(secActionsClient, "Open", SWT.PUSH);
		btnEdit.setToolTipText("Open / Edit the Selected Price Sheet");
		btnEdit.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-open.gif").createImage());
		// Starts disabled and is enabled only while exactly one row is selected.
		btnEdit.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(btnEdit);
		btnEdit.addSelectionListener(editPriceSheetListner);
		
		btnClone = toolkit.createButton(secActionsClient, "Duplicate", SWT.PUSH);
		btnClone.setToolTipText("Clone the Selected Price Sheet");
		btnClone.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-copy.png").createImage());
		btnClone.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(btnClone);
		btnClone.addSelectionListener(cloneListener);
		
		btnRemove = toolkit.createButton(secActionsClient, "Remove", SWT.PUSH);
		btnRemove.setToolTipText("Remove the Selected Price Sheet");
		btnRemove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		// Starts disabled, which matches the listener's result for an empty selection.
		btnRemove.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(btnRemove);
		btnRemove.addSelectionListener(removeListener);
		
		btnArchive = toolkit.createButton(secActionsClient, "Archive", SWT.PUSH);
		btnArchive.setToolTipText("Archive the Selected Price Sheet");
		btnArchive.setImage(CommonClientUI.getDefault().getImage("icons/button/button_archive.png"));
		btnArchive.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(btnArchive);
		btnArchive.addSelectionListener(archiveListener);
		
		btnUnarchive = toolkit.createButton(secActionsClient, "Unarchive", SWT.PUSH);
		btnUnarchive.setToolTipText("Unarchive the Selected Price Sheet");
		btnUnarchive.setImage(CommonClientUI.getDefault().getImage("icons/button/button_unarchive.png"));
		btnUnarchive.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(btnUnarchive);
		btnUnarchive.addSelectionListener(unarchiveListener);
		
		secActions.setClient(secActionsClient);
		
		Section secFilter = toolkit.createSection(compActions, ExpandableComposite.TITLE_BAR);
		secFilter.setText("Show");
		
		Composite secFilterClient = toolkit.createComposite(secFilter);
		secFilterClient.setLayout(new GridLayout());
		
		// Starts unchecked, and the viewer's filter changes only when the box is clicked, so the
		// initial active-only state is whatever PriceSheetTableViewer starts with.
		final Button btnArchived = toolkit.createButton(secFilterClient, "Archived", SWT.CHECK);
		btnArchived.setData("status", GalleryStatus.DRAFT);
		btnArchived.setToolTipText("Show archived price sheets");
		btnArchived.setSelection(false);
		btnArchived.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box passes false, so archived sheets are shown as well. The refresh
				// re-applies the filter, and the title count is then read from the filtered rows.
				tableViewer.showActiveOnly(!btnArchived.getSelection());
				tableViewer.refresh();
				form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, Integer.toString(tableViewer.getTable().getItemCount())));
			}
		});
		
		secFilter.setClient(secFilterClient);
		
		// Only asks the manager for data; the rows are filled in when the manager reports an
		// update.
		refresh();
		
		return main;
	}
	
	/**
	 * Shared by createPage, the toolbar action and every job-completion callback, and it delegates
	 * entirely to the manager.
	 */
	public void refresh(){
		PriceSheetManager.getInstance().refresh();
	}
	
	private ISelectionChangedListener tableSelectionListener = new ISelectionChangedListener() {
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				
				// Sheets used by galleries can't be removed; archive/unarchive needs a uniform active state
				boolean hasGalleries = selection.isEmpty();
				// Boxed so that null can mean "no row seen yet". With an empty selection it stays
				// null, and the isEmpty checks at the enable calls short-circuit before it would
				// be unboxed.
				Boolean isActive = null;
				boolean allSame = true;
				
				if (!selection.isEmpty()){
					Iterator<PriceSheetReference> iter= selection.iterator();
					while (iter.hasNext()){
						PriceSheetReference psRef = iter.next();
						// Because hasGalleries starts as selection.isEmpty(), an empty selection
						// disables Remove just as a sheet used by a gallery does.
						if (psRef.getNumGalleries() > 0)
							hasGalleries = true;
						
						// From the second row on, any row whose state differs from the running
						// value clears allSame. For example, one active and one archived row
						// disable both Archive and Unarchive.
						if (isActive != null && isActive != psRef.isActive())
							allSame = false;
						
						if (isActive == null)
							isActive = psRef.isActive();
						
						// ANDs each row's state into the running value, and whenever allSame holds
						// this equals the state every row shares.
						isActive = isActive && psRef.isActive();
					}
				}
				
				btnRemove.setEnabled(!hasGalleries);
				// Open and Duplicate require exactly one row, although their handlers would loop
				// over more.
				btnEdit.setEnabled(selection.size() == 1);
				btnClone.setEnabled(selection.size() == 1);
				// For example, three active rows leave isActive true and allSame true, which
				// enables Archive and disables Unarchive.
				btnArchive.setEnabled(!selection.isEmpty() && isActive && allSame);
				btnUnarchive.setEnabled(!selection.isEmpty() && !isActive && allSame);
		}
	};
	
	@Override
	public void handlePricesheetManagerUpdate() {
		// syncExec runs the update on the UI thread and blocks the caller until it finishes, so
		// the manager may call this from a non-UI thread.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				// Skips updates that arrive after construction but before createPage has built the
				// widgets.
				if (tableViewer == null || form == null) {
					return;
				}
				// Replaces the table's whole content with the manager's current references, so the
				// viewer filters are applied to the new list.
				tableViewer.setInput(PriceSheetManager.getInstance().getPriceSheetReferences());
				form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, Integer.toString(tableViewer.getTable().getItemCount())));
			}
		});
	}
	
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
		
		@Override
		public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Opens only the first selected sheet even when several rows are selected, using
				// the same false, false flags as the Open button.
				PriceSheetManager.getInstance().editPriceSheet((PriceSheetReference)selection.getFirstElement(), false, false);
		}
	};
	
	private SelectionAdapter newPriceSheetListener = new SelectionAdapter() {
		
		@Override
		public void widgetSelected(SelectionEvent event) {
			PriceSheetManager.getInstance().createNewPricesheet();
		}
	};
	
	private SelectionAdapter editPriceSheetListner = new SelectionAdapter() {
		
		@Override
		public void widgetSelected(SelectionEvent event) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			Iterator<PriceSheetReference> iter = selection.iterator();
			while (iter.hasNext()){
				// Opens an editor for each selected reference in selection order.
				PriceSheetManager.getInstance().editPriceSheet(iter.next(), false, false);
			}
		}
	};
	
	private SelectionAdapter cloneListener = new SelectionAdapter() {
		
		@Override
		public void widgetSelected(SelectionEvent event) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			if (selection.isEmpty())
				return;
			
			Iterator<PriceSheetReference> iter = selection.iterator();
			while (iter.hasNext()){
				PriceSheetReference psRef = iter.next();
				// Loads each selected sheet by ID in a job, and its completion callback runs off
				// the UI thread.
				PriceSheetManager.getInstance().fetchPriceSheet(psRef.getID(), new JobChangeAdapter() {
					
					@Override
					public void done(IJobChangeEvent event) {
						
						final IStatus result = event.getResult();
						// Only a PriceSheetLoadStatus carries the clone, and any other result
						// opens nothing.
						if (result instanceof LoadPriceSheetJob.PriceSheetLoadStatus){
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									// Opens the loaded clone with both flags true, unlike the
									// false, false used for plain opening.
									PriceSheetManager.getInstance().editPriceSheet(((LoadPriceSheetJob.PriceSheetLoadStatus)result).getPriceSheetClone(), true, true);
								}
							});
						}
					}
				}, true);
			}
		}
	};
	
	private SelectionAdapter removeListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			if (selection.isEmpty())
				return;
			
			String message;
			// A single selection names the sheet in the prompt, while several selections give a
			// count, such as "these 3 price sheets".
			if (selection.size() == 1)
				message = "Are you sure you'd like to remove price sheet: " + ((PriceSheetReference)selection.getFirstElement()).getName() + " ?";
			else
				message = "Are you sure you'd like to remove these " + Integer.toString(selection.size()) + " price sheets?";
			
			// Returns true only for the affirmative answer. Display.getCurrent works because
			// selection listeners run on the UI thread, and SWT.SHEET attaches the dialog to the
			// active shell where the platform supports it.
			boolean result = MessageDialog.open(MessageDialog.QUESTION,
					Display.getCurrent().getActiveShell(), "Remove Price Sheets", message, SWT.SHEET);
			
			if (!result)
				return;
			
			Iterator<PriceSheetReference> iter = selection.iterator();
			while (iter.hasNext()){
				final PriceSheetReference priceSheet = iter.next();
				// Closes the sheet's editor before its deletion job is scheduled.
				PriceSheetEditorHandler.getInstance().close(priceSheet);
				DeletePricesheetJob job = new DeletePricesheetJob(priceSheet);
				// Each job refreshes when it finishes, so removing three sheets triggers three
				// manager refreshes.
				job.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						});
					}
				});
				// One job is scheduled per sheet, and the jobs may finish in any order.
				job.schedule();
			}
		}
	};
	
	private SelectionAdapter archiveListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			if (selection.isEmpty())
				return;
			
			String message;
			if (selection.size() == 1)
				message = "Are you sure you'd like to archive price sheet: " + ((PriceSheetReference)selection.getFirstElement()).getName() + " ?";
			else
				message = "Are you sure you'd like to archive these " + Integer.toString(selection.size()) + " price sheets?";
			
			boolean result = MessageDialog.open(MessageDialog.QUESTION, Display.getCurrent().getActiveShell(), "Archive Price Sheets", message, SWT.SHEET);
			
			if (!result)
				return;
			
			Iterator<PriceSheetReference> iter = selection.iterator();
			while (iter.hasNext()){
				final PriceSheetReference priceSheet = iter.next();
				PriceSheetEditorHandler.getInstance().close(priceSheet);
				// The true flag archives the sheet, and the unarchive handler passes false to the
				// same job class.
				ArchivePriceSheetJob job = new ArchivePriceSheetJob(priceSheet, true);
				job.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						});
					}
				});
				job.schedule();
			}
		}
	};
	
	private SelectionAdapter unarchiveListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			if (selection.isEmpty())
				return;
			
			String message;
			if (selection.size() == 1)
				message = "Are you sure you'd like to unarchive price sheet: " + ((PriceSheetReference)selection.getFirstElement()).getName() + " ?";
			else
				message = "Are you sure you'd like to unarchive these " + Integer.toString(selection.size()) + " price sheets?";
			
			boolean result = MessageDialog.open(MessageDialog.QUESTION, Display.getCurrent().getActiveShell(), "Unarchive Price Sheets", message, SWT.SHEET);
			
			if (!result)
				return;
			
			Iterator<PriceSheetReference> iter = selection.iterator();
			while (iter.hasNext()){
				final PriceSheetReference priceSheet = iter.next();
				PriceSheetEditorHandler.getInstance().close(priceSheet);
				// Passing false reverses the archive, while everything else mirrors the archive
				// handler, including one refresh per finished job.
				ArchivePriceSheetJob job = new ArchivePriceSheetJob(priceSheet, false);
				job.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						});
					}
				});
				job.schedule();
			}
		}
	};
	
	/**
	 * A field initializer, so it runs during construction. CommonClientUI must already be
	 * available when the page is created, and the action exists before createPage adds it to the
	 * toolbar.
	 */
	private Action refreshAction = new Action("Refresh", CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_refresh.png")){
		@Override
		public void run() {
			refresh();
		}
	};

}
