/*
 * Shows the gallery configs as a filterable, sortable table on a form page, with buttons to
 * create, open, duplicate, remove, archive and unarchive them. The constructor registers the page
 * with GalleryConfigManager, and a dispose listener on the page's root composite unregisters it.
 * createPage builds the widgets and then asks the manager to reload. Updates reach the table only
 * through handleGalleryConfigUpdate, which replaces the table input and sets the title to the
 * visible row count. The buttons hand their work to the manager, and a selection listener enables
 * each button only for selections it can act on.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.client.common.core.ui.view.StandardTableSorter;
import com.ixdedor.client.common.jobs.ObjectStatus;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.ui.dialogs.GalleryConfigDialog;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.GalleryConfigCloneUtil;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;
import java.util.Iterator;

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
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class GalleryConfigAssetPage implements IAssetPage, Constants, GalleryConfigManager.IGalleryConfigUpdateListener {
	
	/**
	 * {0} is filled with the number of rows left after filtering, so 12 visible rows gives "Vando
	 * Settings (12)".
	 */
	private static final String FORM_TEXT_TEMPLATE = "Vando Settings ({0})"; //$NON-NLS-1$
	private Form form;
	private TableViewer tableViewer;
	private Button clone;
	private Button remove, edit, archive, unarchive;
	private SearchableFilter filter;
	/**
	 * True hides configs whose isActive is false, i.e. archived ones. The Archived checkbox sets
	 * it and activeFilter reads it.
	 */
	private boolean activeOnly = true;

	public GalleryConfigAssetPage() {
		// Registered for the life of the page. handleGalleryConfigUpdate skips updates that
		// arrive before createPage has made tableViewer and form.
		GalleryConfigManager.getInstance().addListener(this);
	}
	
	@Override
	public String getPageName() {
		return "Vando Settings"; //$NON-NLS-1$
	}

	@Override
	public Image getPageImage() {
		return Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_vando-settings.png").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Control createPage(FormToolkit toolkit, Composite parent) {
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		// Pairs with the addListener in the constructor, so the manager stops calling into the
		// page once its widgets are gone.
		main.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				GalleryConfigManager.getInstance().removeListener(GalleryConfigAssetPage.this);
			}
		});
		
		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
        Color bot = colors.getColor(IFormColors.H_GRADIENT_START);
        
		form = toolkit.createForm(main);
		// This title lasts only until the first update or checkbox toggle replaces it with
		// FORM_TEXT_TEMPLATE.
		form.setText("Job Settings"); //$NON-NLS-1$
		// The header gets a two-colour gradient running from top to bottom across its full height
		// (the single stop at 100 percent), and the true flag makes it vertical.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		form.getBody().setLayout(new GridLayout(2, false));
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		
		// add search text box
		form.getToolBarManager().add(new ControlContribution("Search") { //$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				Composite main = new Composite(parent, SWT.NONE);
				GridDataFactory.fillDefaults().applyTo(main);
				GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);
				
				// Only on platforms other than macOS is a separate search image label added, and
				// the layout is widened to two columns so the label sits beside the text box.
				boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
				
				if(!isMac) {
					((GridLayout)main.getLayout()).numColumns = 2;
					Image searchImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
					Label searchLabel = new Label(main, SWT.NONE);
					searchLabel.setImage(searchImage);
				}
				Text searchText = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
				GridDataFactory.fillDefaults().hint(250, SWT.DEFAULT).applyTo(searchText);
				searchText.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						// Every keystroke re-filters the table, so clearing the box shows all rows
						// again.
						setSearchFilter(((Text)e.widget).getText());
					}
				});
				return main;
			}
		});
		form.getToolBarManager().add(refreshAction);
		form.updateToolBar();
		
		// main settings table
		tableViewer = new TableViewer(form.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		// The height hint of 100 gives the table a minimum preferred height while grab lets it
		// take the remaining space.
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 100).applyTo(tableViewer.getControl());
		
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		// The same label provider feeds the table and SearchableFilter, so searches match the text
		// the user actually sees in the cells.
		GalleryConfigLabelProvider labeProvider = new GalleryConfigLabelProvider();
		tableViewer.setLabelProvider(labeProvider);
		// Column order must stay in step with the indices in getColumnText (0 to 5), getRawData (3
		// and 4) and the sort column set below (4).
		createColumn(tableViewer, "ID", 60); //$NON-NLS-1$
		createColumn(tableViewer, "Name", 300); //$NON-NLS-1$
		createColumn(tableViewer, "Default", 150); //$NON-NLS-1$
		createColumn(tableViewer, "Jobs", 100); //$NON-NLS-1$
		createColumn(tableViewer, "Last Modified", 130); //$NON-NLS-1$
		createColumn(tableViewer, "Archived", 80); //$NON-NLS-1$
		
		// Created after all columns exist, so the column count passed in is 6.
		filter = new SearchableFilter(labeProvider, tableViewer.getTable().getColumnCount());

		// Hides archived configs while activeOnly is true. Toggling the checkbox needs a refresh
		// for this to take effect.
		ViewerFilter activeFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(activeOnly) {
					return ((GalleryConfig)element).isActive();
				}
				return true;
			}
		};
		
		// A row is shown only if it passes both the search filter and the active filter.
		tableViewer.setFilters(new ViewerFilter[] { filter, activeFilter });
		
		StandardTableSorter sorter = new StandardTableSorter(tableViewer);
		tableViewer.setSorter(sorter);
		// The header starts with Last Modified marked as the sort column, in descending direction.
		tableViewer.getTable().setSortColumn(tableViewer.getTable().getColumn(4));
		tableViewer.getTable().setSortDirection(SWT.DOWN);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings("unchecked")
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();

				// Open and Duplicate act on one config, so they are enabled only for a selection
				// of exactly one.
				if (selection.size() == 1) {
					edit.setEnabled(true);
					clone.setEnabled(true);
				} else {
					edit.setEnabled(false);
					clone.setEnabled(false);
				}
				
				// make sure the selection is eligible for removal
				boolean delete = !selection.isEmpty();
				Iterator<GalleryConfig> it = selection.iterator();
				// The default config is looked up on every selection change. Remove stays enabled
				// only if every selected config has zero galleries and is not the default; the
				// loop stops at the first config that fails. For example, selecting configs with 0
				// and 3 galleries disables Remove.
				int defaultID = GalleryConfigManager.getInstance().getDefaultGalleryConfig().getID();
				while (it.hasNext() && delete) {
					GalleryConfig config = it.next();
					delete = config.getGalleries()==0 && config.getID()!=defaultID;
				}
				remove.setEnabled(delete);
				
				// isActive stays null until the first element is seen, and allSame records whether
				// every element shares the same state. Two active configs give true and true, so
				// Archive is enabled. One active and one archived give allSame false, so both
				// buttons are disabled. If the default config is selected, both buttons are
				// disabled, because the default can be neither archived nor unarchived.
				Boolean isActive = null;
				boolean allSame = true;
				if (!selection.isEmpty()) {
					Iterator<GalleryConfig> iter = selection.iterator();  
					while (iter.hasNext()) {
						GalleryConfig current = iter.next();
						if (current.getID()==defaultID) {
							isActive = false;
							allSame = false;
							break;
						}
						if ((isActive != null) && (isActive.booleanValue()!=current.isActive())) {
							allSame = false;
						}
						if (isActive == null) {
							isActive = current.isActive();
						}
						// After the first element this keeps isActive as the AND of all states
						// seen. Mixed states are already caught by allSame.
						isActive = (isActive && current.isActive());
					}
				}
				// The isEmpty check comes first, so for an empty selection the null isActive is
				// never unboxed.
				archive.setEnabled(!selection.isEmpty() && isActive && allSame);
				unarchive.setEnabled(!selection.isEmpty() && !isActive && allSame);
			}
		});
		// A double-click opens the selection just as the Open button does.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				openGalleryConfig();
			}
		});
		
		/*
		 * Actions
		 */
		Composite compActions = toolkit.createComposite(form.getBody(), SWT.NONE);
		// Stacks the Actions and Show sections vertically down the right-hand column of the form
		// body.
		RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).fill(true).applyTo(compActions);
		compActions.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		Section secActions = toolkit.createSection(compActions, Section.TITLE_BAR);
		secActions.setText("Actions"); //$NON-NLS-1$
		
		Composite secActionsClient = toolkit.createComposite(secActions);
		secActionsClient.setLayout(new GridLayout());
		
		Button create = toolkit.createButton(secActionsClient, "New", SWT.PUSH); //$NON-NLS-1$
		create.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(100, SWT.DEFAULT).applyTo(create);
		create.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the customer's default config and a null config to edit,
				// which sets it up to create a new one. The result is saved through
				// modifyGalleryConfig with a null first argument.
				GalleryConfigDialog dialog = new GalleryConfigDialog(Display.getDefault().getActiveShell(), 
						GalleryConfigManager.getInstance().getGalleryConfig(CustomerManager.getInstance().getCustomer().getGalleryConfigHandle()), null);
				// If the dialog is cancelled or returns a null result, nothing is saved.
				if(dialog.open() == Window.OK && dialog.getResult()!=null) {
					GalleryConfigManager.getInstance().modifyGalleryConfig(null, dialog.getResult());
				}
			}
		});
		
		edit = toolkit.createButton(secActionsClient, "Open", SWT.PUSH); //$NON-NLS-1$
		edit.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-open.gif").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
		edit.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(edit);
		edit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openGalleryConfig();
	}});
		
		clone = toolkit.createButton(secActionsClient, "Duplicate", SWT.PUSH);
		clone.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-copy.png").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
		clone.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(clone);
		clone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {			
				// Duplicate is enabled only for a single selection, so the first element is the
				// config to copy. The copy runs as a job. Its done callback can run outside the UI
				// thread, so the dialog is opened through syncExec.
				GalleryConfig config = (GalleryConfig)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
				GalleryConfigCloneUtil.clone(config, new JobChangeAdapter() {
					public void done(final IJobChangeEvent event) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// If the clone failed, nothing is shown. On success the status
								// carries the copy, which opens in the dialog and is saved only if
								// the user confirms.
								if(event.getResult().isOK()) {
									@SuppressWarnings("unchecked")
									ObjectStatus<GalleryConfig> status = (ObjectStatus<GalleryConfig>)event.getResult();
				
									GalleryConfigDialog dialog = new GalleryConfigDialog(Display.getDefault().getActiveShell(),
											GalleryConfigManager.getInstance().getGalleryConfig(CustomerManager.getInstance().getCustomer().getGalleryConfigHandle()), 
											status.getObject());
									if(dialog.open() == Window.OK && dialog.getResult()!=null) {
										GalleryConfigManager.getInstance().modifyGalleryConfig(null, dialog.getResult());
									}
								}
							}
						});
					}
				});
			}
		});
		
		remove = toolkit.createButton(secActionsClient, "Remove", SWT.PUSH); //$NON-NLS-1$
		remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png")); //$NON-NLS-1$
		remove.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(remove);
		remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected config. The selection listener has already checked that
				// each one has no galleries and is not the default.
				GalleryConfigManager.getInstance().removeGalleryConfigs(((IStructuredSelection)tableViewer.getSelection()).toList());
		}});
		
		archive = toolkit.createButton(secActionsClient, "Archive", SWT.PUSH); //$NON-NLS-1$
		archive.setToolTipText("Archive the Selected Price Sheet"); //$NON-NLS-1$
		archive.setImage(CommonClientUI.getDefault().getImage("icons/button/button_archive.png")); //$NON-NLS-1$
		archive.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(archive);
		archive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
				if (!selection.isEmpty()) {
					// The wording depends on how many are selected: one config is named, and three
					// configs give "archive these 3 Vando Settings?".
					String message = ""; //$NON-NLS-1$
					
					if (selection.size() == 1) {
						message = "Are you sure you'd like to archive Vando Setting: " + //$NON-NLS-1$
								((GalleryConfig)selection.getFirstElement()).getName() + " ?"; //$NON-NLS-1$
					} else {
						message = "Are you sure you'd like to archive these " + //$NON-NLS-1$
								Integer.toString(selection.size()) + 
								" Vando Settings?"; //$NON-NLS-1$
						}
						
					// A QUESTION dialog returns true only when the user answers Yes. SWT.SHEET
					// asks for a sheet-style modal where the platform supports it.
					boolean result = MessageDialog.open(
							MessageDialog.QUESTION, Display.getCurrent().getActiveShell(), 
							"Archive Vando Settings", //$NON-NLS-1$
							message,
							SWT.SHEET);
					if (result) {
						// The flag true archives the selected configs. The same call with false in
						// the Unarchive handler restores them.
						GalleryConfigManager.getInstance().archiveGalleryConfig(((IStructuredSelection)tableViewer.getSelection()).toList(), true);
					}
				}
		}});
		
		unarchive = toolkit.createButton(secActionsClient, "Unarchive", SWT.PUSH); //$NON-NLS-1$
		unarchive.setToolTipText("Unarchive the Selected Price Sheet"); //$NON-NLS-1$
		unarchive.setImage(CommonClientUI.getDefault().getImage("icons/button/button_unarchive.png")); //$NON-NLS-1$
		unarchive.setEnabled(false);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(unarchive);
		unarchive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
				if (!selection.isEmpty()) {
					String message = ""; //$NON-NLS-1$
					
					if (selection.size() == 1) {
						message = "Are you sure you'd like to unarchive Vando Setting: " + //$NON-NLS-1$
								((GalleryConfig)selection.getFirstElement()).getName() + " ?"; //$NON-NLS-1$
					} else {
						message = "Are you sure you'd like to unarchive these " + //$NON-NLS-1$
								Integer.toString(selection.size()) + 
								" Vando Settings?"; //$NON-NLS-1$
						}
						
					boolean result = MessageDialog.open(
							MessageDialog.QUESTION, Display.getCurrent().getActiveShell(), 
							"Unarchive Vando Settings", //$NON-NLS-1$
							message,
							SWT.SHEET);
					if (result) {
						// The flag false makes the same manager call unarchive the selected
						// configs.
						GalleryConfigManager.getInstance().archiveGalleryConfig(((IStructuredSelection)tableViewer.getSelection()).toList(), false);
					}
				}
		}});
		
		// Without setClient the section would show only its title bar and not the buttons.
		secActions.setClient(secActionsClient);
		
		/*
		 * Filter Section
		 */
		Section secFilter = toolkit.createSection(compActions, Section.TITLE_BAR);
		secFilter.setText("Show"); //$NON-NLS-1$
		
		Composite secFilterClient = toolkit.createComposite(secFilter);
		secFilterClient.setLayout(new GridLayout());
		
		final Button btnArchived = toolkit.createButton(secFilterClient, "Archived", SWT.CHECK); //$NON-NLS-1$
		// Starting unchecked matches the initial activeOnly value of true, so archived configs are
		// hidden at first.
		btnArchived.setSelection(false);
		btnArchived.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The refresh re-runs the filters over the current input without asking the
				// manager to reload. The title is then updated with the new visible count.
				activeOnly = !btnArchived.getSelection();
				tableViewer.refresh();
				form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, 
						Integer.toString(tableViewer.getTable().getItemCount())));
			}
		});
		
		secFilter.setClient(secFilterClient);
		
		// Runs last, so that tableViewer and form already exist when the resulting update arrives
		// and fills them.
		refresh();
		return main;
	}
	
	/**
	 * Each column stores its zero-based index as data, taken from the column count after it is
	 * added minus one. For example, Jobs is added fourth, so it gets 3.
	 */
	private TableColumn createColumn(TableViewer viewer, String title, int width) {
		TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
		column.setData(viewer.getTable().getColumnCount() - 1);
		return column;
	}
	
	/**
	 * Update the search filter
	 */
	private void setSearchFilter(String search) {
		// The table refresh re-applies the new search text to the current rows.
		filter.setFilter(search);
		tableViewer.refresh();
	}

	/**
	 * Force a refresh of the gallery configs
	 */
	public void refresh() {
		// Only requests a reload from the manager. The table changes later, when the update
		// reaches handleGalleryConfigUpdate.
		GalleryConfigManager.getInstance().refresh();
	}
	
	@Override
	public void handleGalleryConfigUpdate() {
		// syncExec runs the body on the UI thread and blocks the caller until it finishes, so
		// updates can be sent from any thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (tableViewer == null || form == null) {
					return;
				}
				// Replaces the whole input, after which filters and sorting are applied again. The
				// item count used for the title therefore counts only the visible rows.
				tableViewer.setInput(GalleryConfigManager.getInstance().getConfigs());
				form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, 
						Integer.toString(tableViewer.getTable().getItemCount())));
			}
		});
	}
	
	/**
	 * Launch the gallery config dialog
	 */
	protected void openGalleryConfig() {
		// Edits the first selected config. The dialog also gets the customer's default config, and
		// a confirmed result is saved as in the New handler.
		GalleryConfig config = (GalleryConfig)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
		GalleryConfigDialog dialog = new GalleryConfigDialog(Display.getDefault().getActiveShell(), 
				GalleryConfigManager.getInstance().getGalleryConfig(CustomerManager.getInstance().getCustomer().getGalleryConfigHandle()), config);
		if(dialog.open() == Window.OK && dialog.getResult()!=null) {
			GalleryConfigManager.getInstance().modifyGalleryConfig(null, dialog.getResult());
		}
	}
	
	/**
	 * Action to reload the configs
	 */
	private Action refreshAction = new Action(
			"Refresh", CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_refresh.png")) { //$NON-NLS-1$ //$NON-NLS-2$
		// The field is set up when the page object is created, before createPage adds this action
		// to the form toolbar.
		public void run() {
			refresh();
		}
	};
	
	//
	// Providers for Table
	//
	class GalleryConfigLabelProvider extends LabelProvider implements ITableLabelProvider, RawDataProvider {
		/**
		 * No column shows an image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Maps each column index to text: 0 is the ID, 1 the name, 2 whether it is the customer
		 * default, 3 the gallery count, 4 the last modified time and 5 whether it is archived. An
		 * element that is not a GalleryConfig gets null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof GalleryConfig) {
				GalleryConfig config = (GalleryConfig)element;
				if(columnIndex==0) {
					return Utils.convertToString(config.getID());
				} else if(columnIndex==1) {
					// An empty or null name falls back to the ID, so the Name column is never
					// blank.
					return config.getName()==null || config.getName().equals("") ? Utils.convertToString(Integer.valueOf(config.getID())) : config.getName(); //$NON-NLS-1$
				} else if(columnIndex==2) {
					try {
						IItemHandle handle = CustomerManager.getInstance().getCustomer().getGalleryConfigHandle();
						// The answer is "Yes" only when the customer's gallery config handle
						// converts to this config's ID. A null handle gives "No", and a
						// StatusException falls through to null, leaving the cell empty.
						if(handle==null || Utils.convertToInteger(handle.getIdentifier()).intValue()!=config.getID()) return "No"; //$NON-NLS-1$
						return "Yes"; //$NON-NLS-1$
					} catch (StatusException e) {}
					return null;
				} else if(columnIndex==3) {
					return String.valueOf(config.getGalleries());
				} else if(columnIndex==4) {
					return CommonFormats.US_DATETIME_FORMAT.format(config.getLastModifiedDate());
				} else if(columnIndex==5) {
					// The column is Archived, so the value is the inverse of isActive: an active
					// config shows "No".
					return config.isActive() ? "No" : "Yes"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return null;
		}
		
		/**
		 * Returns the raw value for Jobs and Last Modified, an Integer and a Date, so they can be
		 * compared as values and not as text. As numbers, 9 comes before 10; as strings, "10"
		 * would come first. Every other column falls back to its displayed text.
		 */
		@Override
		public Object getRawData(Object element, int index) {
			if(index==3) return ((GalleryConfig)element).getGalleries();
			if(index==4) return ((GalleryConfig)element).getLastModifiedDate();
			return getColumnText(element, index);
		}
	}

	/**
	 * This page does nothing with the part service.
	 */
	@Override
	public void setPartService(EPartService partService) {}

}
