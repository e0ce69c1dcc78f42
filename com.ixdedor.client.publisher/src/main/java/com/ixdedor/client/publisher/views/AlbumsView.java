/*
 * An Eclipse e4 view part that lists the current customer's albums in a sortable, searchable
 * table, with buttons and a context menu to create, edit, view online, copy or email links to, and
 * remove albums. createPartControl builds the form and toolbar, then createEventListContent builds
 * the table, menu and actions section and starts the first load. Loading, publishing and removing
 * run as Eclipse Jobs whose done callbacks fire on job threads, so widget updates are posted to
 * the UI thread through the shell's display. Publishing and removing both end by reloading the
 * list after 500 ms, which replaces albumList and resets the table input and title.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.exception.IxdeDorException;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.jobs.AlbumPublishJob;
import com.ixdedor.client.publisher.jobs.AlbumRemoveJob;
import com.ixdedor.client.publisher.jobs.IQLoadAlbumsJob;
import com.ixdedor.client.publisher.ui.AlbumTableLabelProvider;
import com.ixdedor.client.publisher.ui.AlbumTableSorter;
import com.ixdedor.client.publisher.ui.wizards.CreateOrEditAlbumWizard;
import com.ixdedor.client.publisher.ui.wizards.IQWizardPage;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.album.Album;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * This view allows user to upload/publish Albums and tweak existing ones to be
 * put online.
 */
public class AlbumsView implements Constants {

	public static final String ID = "com.ixdedor.client.views.AlbumsView";

	/**
	 * Built in the constructor from Display.getCurrent(), which returns null off the UI thread, so
	 * the view must be constructed on the UI thread; the copy-link menu item reuses this one
	 * clipboard.
	 */
	private final Clipboard clipboard;

	/**
	 * Replaced wholesale by each successful load, on the job thread, and then read by the UI
	 * runnable for the table input and the count in the title.
	 */
	private List<Album> albumList;

	private TableViewer albumTableViewer;

	/**
	 * Kept as a field so header clicks can pass the chosen column and direction to it before
	 * refreshing.
	 */
	private AlbumTableSorter tableSorter;

	private Button btnOpenAlbum;

	private Button btnViewAlbum;

	private Button btnRemoveAlbum;

	/**
	 * Kept as a field so the selection listener can enable or disable it; the copy and email items
	 * are never toggled, but the whole menu is suppressed on an empty selection.
	 */
	private MenuItem viewMenuitem;

	/**
	 * Its header text starts as "Albums" and is rewritten with the album count after every
	 * successful load.
	 */
	private Form form;

	// Templates:
	private String FORM_TEXT_TEMPLATE = "Album Viewer ({0})";

	/**
	 * Null until createEventListContent runs; every keystroke in the toolbar search field passes
	 * its text here.
	 */
	protected SearchableFilter searchFilter = null;

	private Shell shell;

	public AlbumsView() {
		clipboard = new Clipboard(Display.getCurrent());
	}

	/**
	 * Called by the e4 container after construction; all listener fields are instance
	 * initializers, so they already exist here. The status line manager is obtained by casting the
	 * injected window to the workbench's WorkbenchWindow class, so the window must be that type.
	 */
	@PostConstruct
	public void createPartControl(IWorkbenchWindow window, Composite parent) {
		// The view's own shell: the active shell would be a dialog's, disposed once it closes.
		shell = parent.getShell();
		// Toolkit
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		// Form colors
		FormColors colors = toolkit.getColors();
		// The header gradient is given as end color first and start color second, drawn vertically
		// over 100 percent of the title area.
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		// Layout
		form = toolkit.createForm(parent);
		form.setText("Albums");
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 },
				true);
		// Two columns: the album table fills the left one and the actions section sits in the
		// right one.
		form.getBody().setLayout(new GridLayout(2, false));

		
		 // The search field is hosted as a control inside the form's toolbar rather than in the
		 // form body.
		 form.getToolBarManager().add(new ControlContribution("Search") {
		 
		 @Override protected Control createControl(Composite parent) { 
			 Composite main = new Composite(parent, SWT.NONE);
			 GridDataFactory.fillDefaults().applyTo(main); 
			 GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0,
			 0).applyTo(main);
		 
			 // On macOS the layout keeps one column with only the text field; elsewhere it gets a
			 // second column, and an icon label goes in front of the text field.
			 boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX); if (!isMac) {
			 ((GridLayout) main.getLayout()).numColumns = 2; Image searchImage =
			 Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
			 "icons/menu-icons-search.gif").createImage(); Label iconLabel = new
			 Label(main, SWT.NONE); iconLabel.setImage(searchImage); }
		 
			 final Text searchText = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
			 // Fixed 250-pixel width hint; the height stays at the default.
			 GridDataFactory.fillDefaults().hint(250, SWT.DEFAULT).applyTo(searchText);
			 // Filtering is live: each modification re-filters and refreshes the table, with no
			 // button or delay.
			 searchText.addModifyListener(new ModifyListener() { public void
			 modifyText(ModifyEvent e) { setSearchFilter(searchText.getText()); } });
			 return main; } });
		 form.getToolBarManager().add(refreshAction);


		// Needed so the contributions added above actually appear in the already created form
		// toolbar.
		form.updateToolBar();

		// Create the Event Part of the Form
		createEventListContent(toolkit, form.getBody());

		// Create the Status Label
		IStatusLineManager statusLineMgr = ((WorkbenchWindow) window)
				.getStatusLineManager();

		PublisherUIUtils.setLabStatusMessage(statusLineMgr);

	}

	/**
	 * Builds the table and its viewer, the context menu and the actions section, then starts the
	 * first load. The load must come last, because its callback uses albumTableViewer and form,
	 * which must already exist by the time it runs.
	 */
	private void createEventListContent(FormToolkit toolkit, Composite parent) {

		// SINGLE allows at most one selected row, though the link helpers below still handle a
		// selection of any size.
		Table tblAlbums = new Table(parent, SWT.FULL_SELECTION | SWT.SINGLE
				| SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tblAlbums);
		tblAlbums.setHeaderVisible(true);
		tblAlbums.setLinesVisible(true);

		// The same label provider is also handed to the search filter below, together with the
		// column count.
		AlbumTableLabelProvider labelProver = new AlbumTableLabelProvider(
				tblAlbums);
		// Columns must exist before the search filter is built, since the filter is sized by
		// tblAlbums.getColumnCount().
		labelProver.createColumns(albumTblSortListener);
		// Lets the listener cancel the pop-up menu when no album is selected.
		tblAlbums.addMenuDetectListener(tblMenuDetectListener);

		Menu menuActions = new Menu(parent);

		// Shares btnViewAlbumListener with the View button, so both open the same online album
		// page.
		viewMenuitem = new MenuItem(menuActions, SWT.PUSH);
		viewMenuitem.setText("View Online Album");
		viewMenuitem.setImage(Activator.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", "icons/menu-icons-view.gif")
				.createImage());
		viewMenuitem.addSelectionListener(btnViewAlbumListener);

		MenuItem copyMenuItem = new MenuItem(menuActions, SWT.PUSH);
		copyMenuItem.setText("Copy Link To Online Album");
		copyMenuItem.setImage(Activator.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", "icons/menu-icons-copy.png").createImage());
		copyMenuItem.addSelectionListener(copyLinkListener);

		MenuItem emailMenuItem = new MenuItem(menuActions, SWT.PUSH);
		emailMenuItem.setText("Email Link To Online Album");
		emailMenuItem.setImage(Activator.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", "icons/menu-icons-email.png")
				.createImage());
		emailMenuItem.addSelectionListener(emailLinkListener);

		tblAlbums.setMenu(menuActions);

		albumTableViewer = new TableViewer(tblAlbums);

		// ArrayContentProvider accepts the List later passed to setInput, so albumList needs no
		// conversion.
		albumTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		albumTableViewer.setLabelProvider(labelProver);
		// Rows start in ascending order; the header listener changes the column and direction
		// later.
		tableSorter = new AlbumTableSorter(albumTableViewer,
				SWT.UP);
		albumTableViewer.setSorter(tableSorter);
		albumTableViewer.addSelectionChangedListener(albumTableSelectionListener);
		albumTableViewer.addDoubleClickListener(eventDoubleClickListener);

		searchFilter = new SearchableFilter(labelProver,
				tblAlbums.getColumnCount());
		// setFilters replaces any existing filters, so the search filter is the only one applied.
		albumTableViewer.setFilters(new ViewerFilter[] { searchFilter });

		Section secActions = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		secActions.setText("Actions");
		secActions.setLayoutData(
				new GridData(GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));

		Composite secActionsClient = toolkit.createComposite(secActions);
		secActionsClient.setLayout(new GridLayout());

		Button btnNew = toolkit.createButton(secActionsClient, "New", SWT.PUSH);
		btnNew.setToolTipText("Create New Album");
		btnNew.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(100, SWT.DEFAULT).applyTo(btnNew);
		btnNew.addSelectionListener(btnNewSelection);

		btnOpenAlbum = toolkit.createButton(secActionsClient, "Open", SWT.PUSH);
		btnOpenAlbum.setToolTipText("Open / Edit the Selected Album");
		btnOpenAlbum.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-open.gif").createImage());
		// Open, View and Remove start disabled and are enabled only by the selection listener once
		// a row is selected.
		btnOpenAlbum.setEnabled(false);
		btnOpenAlbum.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnOpenAlbum.addSelectionListener(btnOpenAlbumListener);

		btnViewAlbum = toolkit.createButton(secActionsClient, "View", SWT.PUSH);
		btnViewAlbum.setToolTipText("View the Selected Album Online");
		btnViewAlbum.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-view.gif")
				.createImage());
		btnViewAlbum.setEnabled(false);
		btnViewAlbum.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnViewAlbum.addSelectionListener(btnViewAlbumListener);

		btnRemoveAlbum = toolkit.createButton(secActionsClient, "Remove", SWT.PUSH);
		btnRemoveAlbum.setToolTipText("Remove the Selected Album");
		btnRemoveAlbum.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		btnRemoveAlbum.setEnabled(false);
		btnRemoveAlbum.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnRemoveAlbum.addSelectionListener(btnRemoveAlbumListener);

		secActions.setClient(secActionsClient);

		// Delay 0 schedules the first load at once; the table stays empty until the job finishes.
		loadAlbumsFromServer(0);
	}

	/**
	 * Stores the new text in the filter and then refreshes, since the viewer only re-runs filters
	 * on refresh.
	 */
	private void setSearchFilter(String text) {
		searchFilter.setFilter(text);
		albumTableViewer.refresh();
	}

	@Focus
	public void setFocus() {
		albumTableViewer.getTable().setFocus();
	}


	/** Enables the album actions only while an album is selected */
	private ISelectionChangedListener albumTableSelectionListener = new ISelectionChangedListener() {
		// Enables Open, View, Remove and the View menu item together when anything is selected and
		// disables all four when nothing is.
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection.isEmpty()) {
				btnOpenAlbum.setEnabled(false);
				btnViewAlbum.setEnabled(false);
				btnRemoveAlbum.setEnabled(false);
				viewMenuitem.setEnabled(false);
			} else {
				btnOpenAlbum.setEnabled(true);
				btnViewAlbum.setEnabled(true);
				btnRemoveAlbum.setEnabled(true);
				viewMenuitem.setEnabled(true);
			}
		}
	};

	/** Event fired when an album table header is selected */
	private Listener albumTblSortListener = new Listener() {
		// Clicking the current sort column flips its direction, so UP becomes DOWN and DOWN
		// becomes UP; clicking another column makes it the sort column and resets to UP. The
		// table's indicator and the sorter both get the same direction before the refresh re-sorts
		// the rows.
		@Override
		public void handleEvent(Event e) {
			TableColumn sortColumn = albumTableViewer.getTable().getSortColumn();
			TableColumn currentColumn = (TableColumn) e.widget;
			int dir = albumTableViewer.getTable().getSortDirection();
			if (sortColumn == currentColumn) {
				dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;
			} else {
				albumTableViewer.getTable().setSortColumn(currentColumn);
				dir = SWT.UP;
			}
			albumTableViewer.getTable().setSortDirection(dir);
			tableSorter.setSorting((TableColumn) e.widget, dir);
			albumTableViewer.refresh();
		}
	};

	/** Event fired when a menu is opened for the table viewer */
	private MenuDetectListener tblMenuDetectListener = new MenuDetectListener() {
		// Setting doit to false cancels the menu, so no menu appears on a right-click with nothing
		// selected.
		public void menuDetected(MenuDetectEvent e) {
			IStructuredSelection selection = (IStructuredSelection) albumTableViewer.getSelection();
			e.doit = !selection.isEmpty();
		}
	};

	/** Event fired when "Copy Link To Online Album" is selected in menu */
	private SelectionAdapter copyLinkListener = new SelectionAdapter() {
		// Each link is followed by a newline, so two links give "a\nb\n"; a null result from the
		// helper means an empty selection, and then the clipboard is left unchanged.
		@Override
		public void widgetSelected(SelectionEvent e) {

			// StringBuffer to send to clip
			String[] links = getLinksForSelectedAlbums();
			if (links != null) {
				StringBuffer sb = new StringBuffer();
				for (String link : links) {
					sb.append(link + "\n");
				}

				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new String[] { sb.toString() }, new Transfer[] { textTransfer });
			}
		}
	};

	/** Event fired when "Email Link To Online Album" is selected in menu */
	private SelectionAdapter emailLinkListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {

			// The subject is the customer's company name plus " - Online Album", and the body is a
			// fixed prompt followed by one link per line. URLEncodedUtils encodes spaces as '+',
			// which mail clients keep literally in a mailto URI, so each '+' is turned into %20:
			// "subject=X+-+Online+Album" becomes "subject=X%20-%20Online%20Album". Program.launch
			// hands the URI to the system's default mail handler.
			String[] links = getLinksForSelectedAlbums();
			if (links != null) {
				// Construction mail
				StringBuffer sb = new StringBuffer();
				for (String link : links) {
					sb.append(link + "\n");
				}
				String body = sb.toString();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("subject", CustomerManager.getInstance().getCustomer().getCompany()
						+ " - Online Album"));
				list.add(new BasicNameValuePair("body", "Click the link(s) below to view: \n\n" + body));

				sb = new StringBuffer();
				sb.append("mailto:?");
				sb.append(URLEncodedUtils.format(list, "ISO-8859-1").replaceAll("\\+", "%20"));
				Program.launch(sb.toString());
			}

		}
	};

	private IDoubleClickListener eventDoubleClickListener = new IDoubleClickListener() {

		// Behaves like the Open button: it empties the page list of the album object held in the
		// table, then opens the wizard in update mode.
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection selection = (IStructuredSelection) albumTableViewer.getSelection();
			if (!selection.isEmpty()) {
				// Update the selected Album
				Album album = (Album) selection.getFirstElement();
				album.getAlbumPages().clear();

				// Fire the album wizard
				createNewAlbum(album, false, true);
			}
		}
	};

	/** Event fired when "New" button selected */
	private SelectionAdapter btnNewSelection = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// A fresh Album with isUpdate false, so publishAlbum later builds the job with its
			// second argument true.
			createNewAlbum(new Album(), false, false);
		}
	};

	/** Event fired when "Open" button selected */
	private SelectionAdapter btnOpenAlbumListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = (IStructuredSelection) albumTableViewer.getSelection();
			if (!selection.isEmpty()) {
				// Update the selected Album
				Album album = (Album) selection.getFirstElement();

				album.getAlbumPages().clear();

				// Fire the album wizard
				createNewAlbum(album, false, true);
			}
		}
	};

	/** Event fired when "View" button selected for any album */
	private SelectionAdapter btnViewAlbumListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Builds the URL from the customer ID and the album's folder. Either failure from
			// BrowserLaunch is wrapped in a DataLoadException that names the album title and is
			// passed to the shared handler.
			IStructuredSelection selection = (IStructuredSelection) albumTableViewer.getSelection();
			if (!selection.isEmpty()) {
				// Get selected album
				Album album = (Album) selection.getFirstElement();
				try {
					BrowserLaunch.openURL(MessageFormat.format(UrlProvider.URL_VANDO_FOR_ALBUM, CustomerManager.getInstance()
							.getCustID(), album.getFolder()));
				} catch (UnsupportedOperationException ex) {
					IxdeDorExceptionUtil.handleException(new DataLoadException("Failed to open vando for album: "
							+ album.getTitle(), ex));
				} catch (InvocationTargetException ex) {
					IxdeDorExceptionUtil.handleException(new DataLoadException("Failed to open vando for album: "
							+ album.getTitle(), ex));
				}
			}
		}
	};

	/** Event fired when "Remove" button selected */
	private SelectionAdapter btnRemoveAlbumListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {

			String message = "Are you sure you'd like to remove the selected Album?";
			// Returns true only when the user confirms; SHEET attaches the dialog to the view's
			// shell where the platform supports sheets.
			if (MessageDialog.open(MessageDialog.QUESTION, shell, "Confirm Remove", message, SWT.SHEET)) {
				IStructuredSelection selection = (IStructuredSelection) albumTableViewer.getSelection();
				// Captured as final so the success message can still name the album after the
				// selection has changed.
				final Album album = (Album) selection.getFirstElement();

				final AlbumRemoveJob job = new AlbumRemoveJob((Album) selection.getFirstElement());

				// A user job, so its progress is shown to the user, unlike the system job used for
				// loading.
				job.setUser(true);
				job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.imageDescriptorFromPlugin(
						"com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));
				job.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						// Success is tested by identity with the shared OK_STATUS instance, so
						// only a job that returns that exact object gets the confirmation message.
						if (event.getResult() == Status.OK_STATUS) {
							shell.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									String msg = "Album '" + album.getTitle() + "' has been successfully removed.";
									MessageDialog.openInformation(shell, "Remove Complete", msg);
								}
							});
						} else {
							IxdeDorExceptionUtil.handleException(event.getResult(), shell);
						}
						// Runs after both outcomes; the 500 ms delay defers the reload before the
						// table is refreshed.
						loadAlbumsFromServer(500);
					}
				});
				job.schedule();
			}
		}

	};

	// /////////////////////////////////////////////////////////////////////////
	// Data loading routines
	// /////////////////////////////////////////////////////////////////////////

	private void createNewAlbum(Album albumTemplate, boolean setWizardComplete, boolean isUpdate) {
		// Opens a modal wizard for a new or existing album and, only if it finishes with OK,
		// publishes the album the wizard returns. Every caller shown passes false for
		// setWizardComplete.
		CreateOrEditAlbumWizard wizard = new CreateOrEditAlbumWizard(albumTemplate, isUpdate);
		wizard.setWizardComplete(setWizardComplete);

		final WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setPageSize(600, 530);
		// Each page change refreshes the newly shown page, which requires every page of this
		// wizard to be an IQWizardPage.
		dialog.addPageChangedListener(new IPageChangedListener() {

			@Override
			public void pageChanged(PageChangedEvent event) {
				((IQWizardPage) event.getSelectedPage()).refresh();
			}
		});

		// Open the album wizard dialog.
		int status = dialog.open();

		if (status == Dialog.OK) {
			final Album album = wizard.getAlbum();

			publishAlbum(album, isUpdate);
		}
	}

	/**
	 * Upload the album specified to the server. This operates in a background
	 * thread.
	 * 
	 * @param album
	 *            the album to publish
	 * @param isUpdate
	 *            whether the album already exists on the server
	 */
	private void publishAlbum(final Album album, final boolean isUpdate) {
		// The job's second argument is the negation of isUpdate, so a new album passes true and an
		// edited one passes false.
		final AlbumPublishJob publishJob = new AlbumPublishJob(album, !isUpdate);
		publishJob.setUser(true);
		publishJob.setProperty(IProgressConstants.ICON_PROPERTY, Activator.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));
		publishJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Success reloads the list and then confirms; the shared CANCEL_STATUS instance
				// shows an error sheet; a failure carrying an IxdeDorException is shown through
				// the handler. Any other result shows no dialog. checkCloseProgressView runs after
				// every branch.
				if (event.getResult() == Status.OK_STATUS) {
					loadAlbumsFromServer(500);
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							String msg = "Album '" + album.getTitle() + "' has been successfully published.";
							MessageDialog.openInformation(shell, "Publish Complete", msg);
						}
					});
				} else if (event.getResult() == Status.CANCEL_STATUS) {
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							String message = "Publishing '" + album.getTitle()
									+ "' has been canceled. It will not be put online.";
							MessageDialog.open(MessageDialog.ERROR, shell, "Publish Canceled", message, SWT.SHEET);
						}
					});
				} else if (event.getResult().getException() != null
						&& event.getResult().getException() instanceof IxdeDorException) {
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							IxdeDorExceptionUtil.handleException((IxdeDorException) event.getResult().getException(), 
									shell);
						}
					});
				}
				PublisherUIUtils.checkCloseProgressView();
			}
		});
		publishJob.schedule();
	}

	/**
	 * Fetches the current customer's albums in a system job, hidden from the progress UI, after
	 * delay milliseconds. On success the list is stored on the job thread and then applied to the
	 * viewer on the UI thread; a failure is reported only when its exception is an
	 * IxdeDorException.
	 */
	private void loadAlbumsFromServer(long delay) {
		final IQLoadAlbumsJob loadAlbumJob = new IQLoadAlbumsJob(CustomerManager.getInstance().getCustID());
		loadAlbumJob.setSystem(true);
		loadAlbumJob.setProperty(IProgressConstants.ICON_PROPERTY, Activator.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));
		loadAlbumJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {

				if (event.getResult() == Status.OK_STATUS) {
					albumList = loadAlbumJob.getAlbumList();
					shell.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							albumTableViewer.setInput(albumList);

							// Integer.toString keeps MessageFormat from grouping digits, so 1234
							// albums give "Album Viewer (1234)" rather than "Album Viewer
							// (1,234)".
							form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, Integer.toString(albumList.size())));
						}
					});
				} else if (event.getResult().getException() instanceof IxdeDorException) {
					IxdeDorExceptionUtil.handleException(event.getResult(), shell);
				}
			}
		});
		loadAlbumJob.schedule(delay);
	}

	/**
	 * Returns a String[] to the links for the current selection in the album
	 * viewer, or null if the selection is empty
	 * 
	 * @return the links of the selected albums, or null
	 */
	private String[] getLinksForSelectedAlbums() {

		// Returns one URL per selected album, in the selection's iteration order, built from the
		// customer ID and each album's folder; it returns null on an empty selection so callers
		// can skip the action.
		IStructuredSelection selection = (IStructuredSelection) albumTableViewer.getSelection();
		if (!selection.isEmpty()) {

			int i = 0;
			String[] links = new String[selection.size()];
			for (Iterator<Album> iter = selection.iterator(); iter.hasNext();) {
				links[i++] = MessageFormat.format(UrlProvider.URL_VANDO_FOR_ALBUM, CustomerManager.getInstance().getCustID(),
						iter.next().getFolder());
			}
			return links;
		} else {
			return null;
		}
	}

	/**
	 * Refresh album table.
	 */
	private Action refreshAction = new Action("Refresh",
			CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_refresh.png")) {

		// Reloads at once with no delay; this action was added to the form toolbar beside the
		// search field.
		@Override
		public void run() {
			loadAlbumsFromServer(0);
		}
	};

}
