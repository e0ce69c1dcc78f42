/*
 * Shows the account's galleries (jobs) in a searchable, status-filtered table inside a form, with
 * a side panel of action buttons and a right-click menu, and turns each user action into calls on
 * the gallery, price sheet, custom data, config, marketing, order and email managers or background
 * jobs. The view registers with GalleryManager when constructed, and every reload of the gallery
 * list reaches the table through handleEventManagerUpdate rather than through the action handlers
 * themselves. Status and expiration actions first record the selected gallery IDs in
 * selectedEventIds, and the next update callback re-selects those galleries. The enabled state of
 * buttons and menu items is recomputed from the statuses of the selected galleries on every
 * selection change. Slow work such as loading a gallery for editing or sending guest emails runs
 * in Eclipse Jobs and returns to the UI thread through Display before touching widgets.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.common.email.EmailClient;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.jobs.GalleryGuestsLoadEmails;
import com.ixdedor.client.publisher.jobs.GalleryGuestsSendEmails;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.ui.GalleryTableViewer;
import com.ixdedor.client.publisher.ui.dialogs.ApplyCustomDataDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyGalleryConfigDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyMarketingCampaignDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyPriceSheetDialog;
import com.ixdedor.client.publisher.ui.dialogs.ChangeExpirationDialog;
import com.ixdedor.client.publisher.ui.dialogs.EmailMarketingDialog;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.GalleryEditorHandler;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Implements Constants only to inherit its constant values, and GalleryManagerUpdateListener so
 * the manager can push refreshed gallery lists into the table.
 */
public class GalleryView implements Constants, GalleryManager.GalleryManagerUpdateListener
{
    /**
     * Identifier string for this view; the orders view is opened below through a similar literal
     * passed to EPartService.showPart.
     */
    public static final String ID = "com.ixdedor.client.views.GalleryView";

    /**
     * MessageFormat pattern for the form title, where {0} is the number of rows the table shows
     * after filtering; a table showing 12 rows gives "Jobs (12)". It is applied after a filter
     * change and after each manager update.
     */
    private static final String FORM_TEXT_TEMPLATE = "Jobs ({0})";

    // Swt/Jface
    private final Clipboard clipboard;
    /**
     * Created in createEventListContent; it owns the search text filter, the per-status filters
     * and the expire filter, so every visible-row decision goes through it.
     */
    private GalleryTableViewer tableViewer;
    /**
     * The action and status buttons below start disabled and are switched on and off only by
     * eventTableSelectionListener.
     */
    private Button btnEditEvent;
    private Button btnView;
    private Button btnPublishEvent;
    private Button btnRevertChanges;
    private Button btnExpireEvent;
    private Button btnArchiveEvent;
    private Button btnRemoveEvent;
    private Button btnEmailMarket;
    /**
     * Context-menu items whose enabled state follows the selection; the cascade items are enabled
     * by tblMenuDetectListener and the push items by eventTableSelectionListener.
     */
    private MenuItem viewMenuitem;
    private MenuItem emailMenuItem;
    private MenuItem changePriceSheet;
    private MenuItem changeExpiration;
    private MenuItem changeVandoSetting;
    private MenuItem changeCustomData;

    /**
     * Filled by storeSelectedEvents and read by restoreSelectedEvents; nothing in this class
     * clears it after a restore, so each later manager update re-applies the last stored set of
     * IDs.
     */
    private List<Integer> selectedEventIds; // Remember which events were
                                            // selected when EventManager
                                            // refreshes

    private Form form;

    /**
     * Enabled only when exactly one gallery is selected, because the order lookup filters by a
     * single gallery ID.
     */
    private MenuItem viewOrder;

    /**
     * Injected active shell, used as the parent of every dialog and confirmation box this view
     * opens.
     */
    @Inject
    @Named(IServiceConstants.ACTIVE_SHELL)
    private Shell shell;

    /**
     * Used by viewOrderListener to bring the orders view to the front before filtering it.
     */
    @Inject
    EPartService partService;

    /**
     * Cascade item whose submenu lists marketing campaigns and is rebuilt each time it is shown.
     */
    private MenuItem changeMarketing;

    /**
     * The listener is registered before any widget exists, yet handleEventManagerUpdate relies on
     * tableViewer and form, which are only built by createPartControl. Display.getCurrent()
     * returns null off the UI thread, so the clipboard needs this constructor to run on the UI
     * thread.
     */
    @Inject
    public GalleryView()
    {
        GalleryManager.getInstance().addListener(this);

        selectedEventIds = new ArrayList<Integer>();
        clipboard = new Clipboard(Display.getCurrent());
    }

    /**
     * Builds the form header with a gradient title, puts a search field and the refresh action in
     * the form toolbar, then builds the table and side panels and sets the status-line message.
     * The body uses a two-column grid: the table on the left, the action panel on the right.
     */
    @PostConstruct
    public void createPartControl(IWorkbenchWindow window, Composite parent)
    {
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        FormColors colors = toolkit.getColors();
        Color top = colors.getColor(IFormColors.H_GRADIENT_END);
        Color bot = colors.getColor(IFormColors.H_GRADIENT_START);
        form = toolkit.createForm(parent);
        form.setText("Jobs");
        // The two colours blend across 100 percent of the title width, and the final true makes
        // the gradient vertical.
        form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
        form.getBody().setLayout(new GridLayout(2, false));

        // A toolbar control holding the search text; its createControl runs when the toolbar is
        // filled, so the anonymous class reads tableViewer only later, when the user types.
        form.getToolBarManager().add(new ControlContribution("Search")
        {

            protected Control createControl(Composite parent)
            {

                Composite main = new Composite(parent, SWT.NONE);
                GridDataFactory.fillDefaults().applyTo(main);
                // The 15 pixel right margin separates the search field from the refresh button
                // that follows it in the toolbar.
                GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);

                // On non-Mac platforms the layout gets a second column and a separate search icon
                // label before the text field; on macOS only the text field is added.
                boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
                if (!isMac)
                {
                    ((GridLayout) main.getLayout()).numColumns = 2;
                    Image searchImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
                            "icons/menu-icons-search.gif").createImage();
                    Label l = new Label(main, SWT.NONE);
                    l.setImage(searchImage);
                }

                // Every modification, including clearing it with the cancel icon, passes the full
                // current text to the table's search filter, so filtering follows each keystroke.
                Text t = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
                GridDataFactory.fillDefaults().hint(250, SWT.DEFAULT).applyTo(t);
                t.addModifyListener(new ModifyListener()
                {
                    public void modifyText(ModifyEvent e)
                    {
                        tableViewer.setSearchFilter(((Text) e.widget).getText());

                    }
                });
                return main;
            }
        });
        // refreshAction is a field initializer, and field initializers run before the constructor
        // body, so the action already exists when this injected method runs.
        form.getToolBarManager().add(refreshAction);
        form.updateToolBar();

        // Builds the table, context menu and side sections, and ends by requesting the first
        // offline load of galleries.
        createEventListContent(toolkit, form.getBody());

        // Content - set up status line
        IStatusLineManager statusLine = ((WorkbenchWindow) window).getStatusLineManager();
        PublisherUIUtils.setLabStatusMessage(statusLine);

    }

    /**
     * Creates the gallery table and its viewer, the context menu with four cascade submenus that
     * are rebuilt on each display, and three side sections: Actions, Status and the Show filters.
     * The last step asks GalleryManager for an offline refresh; the table stays empty until that
     * result comes back through handleEventManagerUpdate.
     */
    private void createEventListContent(FormToolkit toolkit, Composite parent)
    {
        // SWT.MULTI allows several galleries to be selected at once, which the publish, revert,
        // expire, archive and remove actions rely on; FULL_SELECTION makes a click anywhere on a
        // row select it.
        Table tblGalleries = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tblGalleries);
        tblGalleries.setHeaderVisible(true);
        tblGalleries.setLinesVisible(true);

        // Runs before the context menu appears and can veto it, so the menu never opens with an
        // empty selection.
        tblGalleries.addMenuDetectListener(tblMenuDetectListener);
        tableViewer = new GalleryTableViewer(tblGalleries);
        tableViewer.addSelectionChangedListener(eventTableSelectionListener);
        tableViewer.addDoubleClickListener(eventDoubleClickListener);

        // Built with the table's parent and attached to the table near the end of this method;
        // each item's listener acts on whatever the table selection is when the item is clicked.
        Menu menuGalleryActions = new Menu(parent);
        this.viewMenuitem = new MenuItem(menuGalleryActions, SWT.PUSH);
        this.viewMenuitem.setText("View Online Job");
        this.viewMenuitem.setImage(
                Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/cat_button_view.png").createImage());
        this.viewMenuitem.addSelectionListener(btnViewListener);
        MenuItem copyMenuItem = new MenuItem(menuGalleryActions, SWT.PUSH);
        copyMenuItem.setText("Copy Link To Online Job");
        copyMenuItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-clipboard.png")
                .createImage());
        copyMenuItem.addSelectionListener(copyLinkListener);

        emailMenuItem = new MenuItem(menuGalleryActions, SWT.PUSH);
        emailMenuItem.setText("Email Guests");
        emailMenuItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-email.png")
                .createImage());
        emailMenuItem.addSelectionListener(btnEmailMarketSelection);

        changeExpiration = new MenuItem(menuGalleryActions, SWT.PUSH);
        changeExpiration.setText("Change Expiration");
        changeExpiration.setImage(Activator
                .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-expiration-change.png")
                .createImage());
        changeExpiration.addSelectionListener(changeExpirationListener);

        // SWT.CASCADE items carry a submenu; their entries are filled lazily by the menuShown
        // listeners rather than here.
        changeVandoSetting = new MenuItem(menuGalleryActions, SWT.CASCADE);
        changeVandoSetting.setText("Change Vando Setting");
        changeVandoSetting
                .setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/change_vando-settings.png")
                        .createImage());

        Menu vandoSettingMenu = new Menu(changeVandoSetting);
        changeVandoSetting.setMenu(vandoSettingMenu);

        // Rebuilding the submenu on every show means it lists the configs the manager holds at
        // that moment, not those present when the view was created.
        vandoSettingMenu.addMenuListener(new MenuAdapter()
        {
            public void menuShown(MenuEvent e)
            {
                createGalleryConfigMenu((Menu) e.getSource());
            }

        });

        // Same lazy pattern as the config submenu, filled by createPriceSheetMenu.
        changePriceSheet = new MenuItem(menuGalleryActions, SWT.CASCADE);
        changePriceSheet.setText("Change Pricesheet");
        changePriceSheet
                .setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-pricesheet-change.png")
                        .createImage());

        Menu pricesheetMenu = new Menu(changePriceSheet);
        changePriceSheet.setMenu(pricesheetMenu);

        pricesheetMenu.addMenuListener(new MenuAdapter()
        {

            public void menuShown(MenuEvent e)
            {
                createPriceSheetMenu((Menu) e.getSource());
            }

        });

        // Same lazy pattern, filled by createCustomDataMenu.
        this.changeCustomData = new MenuItem(menuGalleryActions, SWT.CASCADE);
        changeCustomData.setText("Change Custom Data");
        changeCustomData.setImage(
                Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/change_custom-data.png").createImage());

        Menu customDataMenu = new Menu(changeCustomData);
        changeCustomData.setMenu(customDataMenu);

        customDataMenu.addMenuListener(new MenuAdapter()
        {

            public void menuShown(MenuEvent e)
            {
                createCustomDataMenu((Menu) e.getSource());
            }

        });
        
        // Same lazy pattern, filled by createMarketingMenu.
        this.changeMarketing = new MenuItem(menuGalleryActions, SWT.CASCADE);
        this.changeMarketing.setText("Change Marketing Campaign");
        this.changeMarketing.setImage(
                Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/change_marketing.png").createImage());

        Menu marketingMenu = new Menu(this.changeCustomData);
        this.changeMarketing.setMenu(marketingMenu);

        marketingMenu.addMenuListener(new MenuAdapter()
        {

            public void menuShown(MenuEvent e)
            {
                createMarketingMenu((Menu) e.getSource());
            }

        });

        
        // Push item that opens the orders view filtered to the single selected gallery.
        viewOrder = new MenuItem(menuGalleryActions, SWT.PUSH);
        viewOrder.setImage(
                Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-cart.png").createImage());
        viewOrder.setText("View Orders");
        viewOrder.addSelectionListener(viewOrderListener);

        tblGalleries.setMenu(menuGalleryActions);

        // Right-hand column: a vertical row layout with fill(true) stretches each section to the
        // widest one, and FILL_VERTICAL lets the column take the table's full height.
        Composite compActions = toolkit.createComposite(parent, SWT.NONE);
        RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).fill(true).applyTo(compActions);
        compActions.setLayoutData(new GridData(GridData.FILL_VERTICAL));

        Section secActions = toolkit.createSection(compActions, Section.TITLE_BAR);
        secActions.setText("Actions");

        Composite secActionsClient = toolkit.createComposite(secActions);
        secActionsClient.setLayout(new GridLayout());

        // The only action button that is always enabled, because creating a gallery needs no
        // selection.
        Button btnNew = toolkit.createButton(secActionsClient, "New", SWT.PUSH);
        btnNew.setToolTipText("Create New Gallery");
        btnNew.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(100, SWT.DEFAULT).applyTo(btnNew);
        btnNew.addSelectionListener(btnNewEventListener);

        // This and every button after it start disabled until eventTableSelectionListener sees a
        // selection that allows them.
        btnEditEvent = toolkit.createButton(secActionsClient, "Open", SWT.PUSH);
        btnEditEvent.setToolTipText("Open / Edit the Selected Gallery");
        btnEditEvent
                .setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/cat_button_open.png").createImage());
        btnEditEvent.setEnabled(false);
        btnEditEvent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnEditEvent.addSelectionListener(btnEditEventListener);

        btnView = toolkit.createButton(secActionsClient, "View", SWT.PUSH);
        btnView.setToolTipText("View the Selected Gallery Online");
        btnView.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/cat_button_view.png").createImage());
        btnView.setEnabled(false);
        btnView.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnView.addSelectionListener(btnViewListener);

        btnPublishEvent = toolkit.createButton(secActionsClient, "Publish", SWT.PUSH);
        btnPublishEvent.setToolTipText("Publish the Selected Galleries");
        btnPublishEvent
                .setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-publish.gif").createImage());
        btnPublishEvent.setEnabled(false);
        btnPublishEvent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnPublishEvent.addSelectionListener(btnPublishEventListener);

        btnRevertChanges = toolkit.createButton(secActionsClient, "Revert", SWT.PUSH);
        btnRevertChanges.setToolTipText("Revert changes made to the Selected Galleries");
        btnRevertChanges
                .setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-revert.gif").createImage());
        btnRevertChanges.setEnabled(false);
        btnRevertChanges.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnRevertChanges.addSelectionListener(btnRevertChangesListener);

        btnEmailMarket = toolkit.createButton(secActionsClient, "Email Guests", SWT.PUSH);
        btnEmailMarket.setToolTipText("Send emails to guests of the Selected Gallery");
        btnEmailMarket
                .setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-email.png").createImage());
        btnEmailMarket.setEnabled(false);
        btnEmailMarket.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnEmailMarket.addSelectionListener(btnEmailMarketSelection);

        secActions.setClient(secActionsClient);

        Section secStatus = toolkit.createSection(compActions, Section.TITLE_BAR);
        secStatus.setText("Status");
        Composite secStatusClient = toolkit.createComposite(secStatus);
        secStatusClient.setLayout(new GridLayout());

        btnExpireEvent = toolkit.createButton(secStatusClient, "Expire", SWT.PUSH);
        btnExpireEvent.setToolTipText("Expire the Selected Galleries");
        btnExpireEvent.setImage(
                Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-expiration.png").createImage());
        btnExpireEvent.setEnabled(false);
        btnExpireEvent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnExpireEvent.addSelectionListener(btnExpireEventListener);

        btnArchiveEvent = toolkit.createButton(secStatusClient, "Archive", SWT.PUSH);
        btnArchiveEvent.setToolTipText("Archive the Selected Galleries");
        btnArchiveEvent.setImage(CommonClientUI.getDefault().getImage("icons/button/button_archive.png"));
        btnArchiveEvent.setEnabled(false);
        btnArchiveEvent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnArchiveEvent.addSelectionListener(btnArchiveEventListener);

        btnRemoveEvent = toolkit.createButton(secStatusClient, "Remove", SWT.PUSH);
        btnRemoveEvent.setToolTipText("Remove the Selected Galleries");
        btnRemoveEvent.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
        btnRemoveEvent.setEnabled(false);
        btnRemoveEvent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnRemoveEvent.addSelectionListener(btnRemoveEventListener);

        secStatus.setClient(secStatusClient);

        Section secFilter = toolkit.createSection(compActions, Section.TITLE_BAR);
        secFilter.setText("Show");
        Composite secFilterClient = toolkit.createComposite(secFilter);
        secFilterClient.setLayout(new GridLayout());

        // Each status checkbox stores its GalleryStatus under the "status" data key, which
        // btnFilterListener reads to know which status filter to switch. All start checked.
        Button btnDraft = toolkit.createButton(secFilterClient, "Draft", SWT.CHECK);
        btnDraft.setData("status", GalleryStatus.DRAFT);
        btnDraft.setToolTipText("Exclude Draft Galleries");
        btnDraft.setSelection(true);
        btnDraft.addSelectionListener(btnFilterListener);

        Button btnDraftActive = toolkit.createButton(secFilterClient, "Draft Active", SWT.CHECK);
        btnDraftActive.setData("status", GalleryStatus.DRAFT_ACTIVE);
        btnDraftActive.setToolTipText("Exclude Draft Active Galleries");
        btnDraftActive.setSelection(true);
        btnDraftActive.addSelectionListener(btnFilterListener);

        Button btnPending = toolkit.createButton(secFilterClient, "Pending", SWT.CHECK);
        btnPending.setData("status", GalleryStatus.PENDING);
        btnPending.setToolTipText("Exclude Pending Galleries");
        btnPending.setSelection(true);
        btnPending.addSelectionListener(btnFilterListener);

        Button btnActive = toolkit.createButton(secFilterClient, "Active", SWT.CHECK);
        btnActive.setData("status", GalleryStatus.ACTIVE);
        btnActive.setToolTipText("Exclude Active Galleries");
        btnActive.setSelection(true);
        btnActive.addSelectionListener(btnFilterListener);

        Button btnArchived = toolkit.createButton(secFilterClient, "Archived", SWT.CHECK);
        btnArchived.setData("status", GalleryStatus.ARCHIVED);
        btnArchived.setToolTipText("Exclude Archived Galleries");
        btnArchived.setSelection(true);
        btnArchived.addSelectionListener(btnFilterListener);

        // This checkbox alone has no "status" data; btnFilterListener treats the null value as the
        // expired filter and calls setExpireFilter instead.
        Button btnExpired = toolkit.createButton(secFilterClient, "Expired", SWT.CHECK);
        btnExpired.setToolTipText("Exclude Expired Galleries");
        btnExpired.setSelection(true);
        btnExpired.addSelectionListener(btnFilterListener);

        secFilter.setClient(secFilterClient);

        // Starts with the offline refresh mode; a full refresh happens only through refreshAction.
        // The result arrives asynchronously through handleEventManagerUpdate.
        GalleryManager.getInstance().refresh(GalleryManager.Refresh.OFFLINE);

    }

    /**
     * Rebuilds the price sheet submenu each time it is shown: disposes the old items, copies and
     * sorts the manager's list by name, and adds one item per active sheet. Sorting a copy leaves
     * the manager's own list order untouched. Each item opens ApplyPriceSheetDialog for the
     * galleries selected at click time.
     */
    private void createPriceSheetMenu(Menu pricesheetMenu)
    {
        // Without disposing the old items, each showing would append a further full set of entries
        // to the submenu.
        for (MenuItem item : pricesheetMenu.getItems())
        {
            item.dispose();
        }
        List<PriceSheetReference> priceSheets = PriceSheetManager.getInstance().getPriceSheetReferences();
        List<PriceSheetReference> psList = new ArrayList<PriceSheetReference>(priceSheets);
        // Null entries sort first and names compare with String.compareTo, which is
        // case-sensitive; "Zeta" sorts before "alpha" because capital letters have lower code
        // points.
        Collections.sort(psList, new Comparator<PriceSheetReference>()
        {
            @Override
            public int compare(PriceSheetReference o1, PriceSheetReference o2)
            {
                PriceSheetReference ps1 = o1;
                PriceSheetReference ps2 = o2;
                if (ps1 == null && ps2 == null)
                {
                    return 0;
                }
                else if (ps1 == null && ps2 != null)
                {
                    return -1;
                }
                else if (ps2 == null && ps1 != null)
                {
                    return 1;
                }
                return ps1.getName().compareTo(ps2.getName());
            }

        });

        // Inactive sheets get no menu entry, so a sheet can only be applied while it is active.
        for (final PriceSheetReference psRef : psList)
        {
            if (psRef.isActive())
            {
                MenuItem item = new MenuItem(pricesheetMenu, SWT.PUSH);
                item.setText(psRef.getName());
                item.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // The selection is read when the item is clicked, not when the menu was
                        // built, so it reflects the rows the user right-clicked.
                        List<IGalleryReference> events = getSelectedGalleries();
                        ApplyPriceSheetDialog dialog = new ApplyPriceSheetDialog(shell, psRef, events, false);
                        dialog.open();
                    }

                });
            }
        }
    }

    /**
     * Same rebuild, sort and active-only pattern as the price sheet submenu, for custom data
     * specs; each entry opens ApplyCustomDataDialog with the spec and the current selection.
     */
    private void createCustomDataMenu(Menu customDataMenu)
    {
        for (MenuItem item : customDataMenu.getItems())
        {
            item.dispose();
        }
        List<CustomDataSpec> customDataSpecs = CustomDataSpecManager.getInstance().getSpecs();
        List<CustomDataSpec> list = new ArrayList<CustomDataSpec>(customDataSpecs);
        // Null specs first, then case-sensitive name order.
        Collections.sort(list, new Comparator<CustomDataSpec>()
        {
            @Override
            public int compare(CustomDataSpec o1, CustomDataSpec o2)
            {
                CustomDataSpec spec1 = o1;
                CustomDataSpec spec2 = o2;
                if (spec1 == null && spec2 == null)
                {
                    return 0;
                }
                else if (spec1 == null && spec2 != null)
                {
                    return -1;
                }
                else if (spec2 == null && spec1 != null)
                {
                    return 1;
                }
                return spec1.getName().compareTo(spec2.getName());
            }

        });

        for (final CustomDataSpec spec : list)
        {
            if (spec.isActive())
            {
                MenuItem item = new MenuItem(customDataMenu, SWT.PUSH);
                item.setText(spec.getName());
                item.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        List<IGalleryReference> events = getSelectedGalleries();
                        ApplyCustomDataDialog dialog = new ApplyCustomDataDialog(shell, spec, events);
                        dialog.open();
                    }

                });
            }
        }
    }

    /**
     * Same rebuild pattern for gallery configs; each active config opens ApplyGalleryConfigDialog
     * for the selected galleries.
     */
    private void createGalleryConfigMenu(Menu galleryConfigMenu)
    {
        for (MenuItem item : galleryConfigMenu.getItems())
        {
            item.dispose();
        }
        List<GalleryConfig> configs = GalleryConfigManager.getInstance().getConfigs();
        List<GalleryConfig> list = new ArrayList<GalleryConfig>(configs);
        // Null configs first, then case-sensitive name order.
        Collections.sort(list, new Comparator<GalleryConfig>()
        {
            @Override
            public int compare(GalleryConfig o1, GalleryConfig o2)
            {
                GalleryConfig config1 = o1;
                GalleryConfig config2 = o2;
                if (config1 == null && config2 == null)
                {
                    return 0;
                }
                else if (config1 == null && config2 != null)
                {
                    return -1;
                }
                else if (config2 == null && config1 != null)
                {
                    return 1;
                }
                return config1.getName().compareTo(config2.getName());
            }

        });

        for (final GalleryConfig config : list)
        {
            if (config.isActive())
            {
                MenuItem item = new MenuItem(galleryConfigMenu, SWT.PUSH);
                item.setText(config.getName());
                item.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        List<IGalleryReference> events = getSelectedGalleries();
                        ApplyGalleryConfigDialog dialog = new ApplyGalleryConfigDialog(shell, config, events);
                        dialog.open();
                    }

                });
            }
        }
    }
    
    /**
     * Same rebuild pattern for marketing campaigns, plus a "--None--" entry with ID 0 placed at
     * the top. That entry is shown only if a freshly constructed MarketingCampaign reports
     * isActive() as true, which depends on that class's defaults.
     */
    private void createMarketingMenu(Menu marketingMenu)
    {
        for (MenuItem item : marketingMenu.getItems())
        {
            item.dispose();
        }
        List<MarketingCampaign> campaigns = MarketingCampaignManager.getInstance().getCampaigns();
        List<MarketingCampaign> list = new ArrayList<MarketingCampaign>(campaigns);
        // Null campaigns first, then case-sensitive name order; the "--None--" entry is added only
        // after sorting, so the sort never moves it.
        Collections.sort(list, new Comparator<MarketingCampaign>()
        {
            @Override
            public int compare(MarketingCampaign o1, MarketingCampaign o2)
            {
                MarketingCampaign mc1 = o1;
                MarketingCampaign mc2 = o2;
                if (mc1 == null && mc2 == null)
                {
                    return 0;
                }
                else if (mc1 == null && mc2 != null)
                {
                    return -1;
                }
                else if (mc2 == null && mc1 != null)
                {
                    return 1;
                }
                return mc1.getName().compareTo(mc2.getName());
            }

        });
        
        //add "None" to the list
        MarketingCampaign none = new MarketingCampaign();
        none.setName("--None--");
        none.setID(0);
        
        // Inserting at index 0 after the sort keeps "--None--" first regardless of how the other
        // names compare.
        list.add(0, none);
        
        for (final MarketingCampaign campaign : list)
        {
            if (campaign.isActive())
            {
                MenuItem item = new MenuItem(marketingMenu, SWT.PUSH);
                item.setText(campaign.getName());
                item.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        List<IGalleryReference> events = getSelectedGalleries();
                        ApplyMarketingCampaignDialog dialog = new ApplyMarketingCampaignDialog(shell, campaign, events);
                        dialog.open();
                    }

                });
            }
        }
    }

    /**
     * Gives keyboard focus to the table when the part is activated.
     */
    @Focus
    public void setFocus()
    {
        tableViewer.getTable().setFocus();
    }

    /**
     * Unregisters from GalleryManager so later refreshes stop calling into this view's widgets
     * after the part is closed.
     */
    @PreDestroy
    public void dispose()
    {
        GalleryManager.getInstance().removeListener(this);
    }

    /**
     * Recomputes which actions apply to the current selection. Multi-gallery actions start
     * enabled, single-gallery actions start enabled only for a one-row selection, and then each
     * selected gallery's status switches off what does not apply. Flags only go from true to false
     * inside the loop, so the result is the intersection over all selected galleries. Example: one
     * DRAFT and one ACTIVE gallery selected: edit and view start false; DRAFT clears expire,
     * archive, revert and change-expiration; ACTIVE clears publish; only Remove stays enabled.
     */
    private ISelectionChangedListener eventTableSelectionListener = new ISelectionChangedListener()
    {
        public void selectionChanged(SelectionChangedEvent event)
        {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // getFirstElement returns null for an empty selection; firstEvent is only read inside
            // the size-one branch, so that null is never dereferenced.
            IGalleryReference firstEvent = (IGalleryReference) selection.getFirstElement();
            if (!selection.isEmpty())
            {
                boolean edit = false;
                boolean view = false;
                boolean publish = true;
                boolean revert = true;
                boolean expire = true;
                boolean changeExpire = true;
                boolean archive = true;
                boolean remove = true;
                boolean emailMarket = false;
                boolean viewOrders = false;

                // Single-gallery actions start enabled when exactly one
                // gallery is selected.
                if (selection.size() == 1)
                {
                    edit = true;
                    view = true;
                    viewOrders = true;
                    // Guest email starts enabled only for one gallery that is not expired; the
                    // status checks below can still turn it off.
                    emailMarket = !firstEvent.isExpired();
                }

                Iterator<IGalleryReference> iter = selection.iterator();
                // Disable the actions that don't apply to the status of
                // any of the selected galleries.
                while (iter.hasNext())
                {
                    IGalleryReference ev = iter.next();
                    // A draft keeps edit, publish and remove; it has nothing online to view,
                    // expire, archive, revert or email.
                    if (ev.getGalleryStatus() == GalleryStatus.DRAFT)
                    {
                        view = false;
                        expire = false;
                        archive = false;
                        revert = false;
                        emailMarket = false;
                        changeExpire = false;
                    }
                    else if (ev.getGalleryStatus() == GalleryStatus.DRAFT_ACTIVE)
                    {
                        expire = false;
                        archive = false;
                        remove = false;
                        emailMarket = false;
                        changeExpire = false;
                    }
                    else if (ev.getGalleryStatus() == GalleryStatus.PENDING)
                    {
                        view = false;
                        revert = false;
                        expire = false;
                        archive = false;
                        emailMarket = false;
                        changeExpire = false;
                    }
                    else if (ev.getGalleryStatus() == GalleryStatus.ACTIVE)
                    {
                        publish = false;
                        revert = false;
                        if (ev.isExpired())
                            expire = false;
                    }
                    else if (ev.getGalleryStatus() == GalleryStatus.ARCHIVED)
                    {
                        view = false;
                        edit = false;
                        revert = false;
                        expire = false;
                        archive = false;
                        emailMarket = false;
                        changeExpire = false;
                    }
                    else if (ev.getGalleryStatus() == GalleryStatus.MIGRATING)
                    {
                        view = false;
                        edit = false;
                        publish = false;
                        revert = false;
                        expire = false;
                        archive = false;
                        emailMarket = false;
                        changeExpire = false;
                    }
                }
                // Each flag drives both the side button and, where one exists, the matching
                // context-menu item, so the two always agree after a selection with rows in it.
                btnEditEvent.setEnabled(edit);
                btnView.setEnabled(view);
                GalleryView.this.viewMenuitem.setEnabled(view);
                btnPublishEvent.setEnabled(publish);
                btnRevertChanges.setEnabled(revert);
                btnExpireEvent.setEnabled(expire);
                GalleryView.this.changeExpiration.setEnabled(changeExpire);
                btnArchiveEvent.setEnabled(archive);
                btnRemoveEvent.setEnabled(remove);
                btnEmailMarket.setEnabled(emailMarket);
                emailMenuItem.setEnabled(emailMarket);
                viewOrder.setEnabled(viewOrders);
            }
            else
            {
                // With nothing selected every side button is disabled; the context menu itself is
                // suppressed for an empty selection by tblMenuDetectListener.
                btnEditEvent.setEnabled(false);
                btnView.setEnabled(false);
                GalleryView.this.viewMenuitem.setEnabled(false);
                btnPublishEvent.setEnabled(false);
                btnRevertChanges.setEnabled(false);
                btnExpireEvent.setEnabled(false);
                GalleryView.this.changeExpiration.setEnabled(false);
                btnArchiveEvent.setEnabled(false);
                btnRemoveEvent.setEnabled(false);
                btnEmailMarket.setEnabled(false);
            }

        }
    };

    /**
     * Shared by all six Show checkboxes. A checkbox that carries a status switches that status
     * filter to its checked state; the one without switches the expired filter. The table is
     * refreshed so the filters apply, then the title count is recomputed: if 40 galleries are
     * loaded and the change hides 5, the title becomes "Jobs (35)".
     */
    private SelectionAdapter btnFilterListener = new SelectionAdapter()
    {

        @Override
        public void widgetSelected(SelectionEvent e)
        {
            Button button = (Button) e.getSource();
            GalleryStatus status = (GalleryStatus) button.getData("status");
            if (status != null)
            {
                tableViewer.setStatusFilter(status, button.getSelection());
            }
            else
            {
                tableViewer.setExpireFilter(button.getSelection());
            }
            tableViewer.refresh();

            form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, Integer.toString(tableViewer.getTable().getItemCount())));
        }

    };

    /**
     * Opens the first selected gallery for editing, except archived ones, which the Open button
     * also refuses.
     */
    private IDoubleClickListener eventDoubleClickListener = new IDoubleClickListener()
    {
        public void doubleClick(DoubleClickEvent e)
        {
            List<IGalleryReference> selectedEvents = getSelectedGalleries();
            if (!selectedEvents.isEmpty())
            {
                IGalleryReference ev = selectedEvents.get(0);
                if (ev.getGalleryStatus() != GalleryStatus.ARCHIVED)
                {
                    editEvent(ev);
                }
            }
        }
    };

    /**
     * Enables the four cascade submenus only when something is selected; setting doit to false
     * stops SWT from showing the menu at all, so an empty selection gives no context menu.
     */
    private MenuDetectListener tblMenuDetectListener = new MenuDetectListener()
    {
        public void menuDetected(MenuDetectEvent e)
        {
            boolean hasGallery = !getSelectedGalleries().isEmpty();
            changePriceSheet.setEnabled(hasGallery);
            changeCustomData.setEnabled(hasGallery);
            changeMarketing.setEnabled(hasGallery);
            changeVandoSetting.setEnabled(hasGallery);

            e.doit = hasGallery;
        }
    };

    /**
     * Copies one gallery link per line to the clipboard as plain text, each followed by a newline;
     * two selected galleries give "link1\nlink2\n". Nothing is copied when the selection is empty,
     * since the link helper then returns null.
     */
    private SelectionAdapter copyLinkListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String[] links = getLinksForSelectedGalleries();
            if (links != null)
            {
                StringBuffer sb = new StringBuffer();
                for (String link : links)
                    sb.append(link + "\n");

                TextTransfer textTransfer = TextTransfer.getInstance();
                clipboard.setContents(new String[] { sb.toString() }, new Transfer[] { textTransfer });
            }
        }
    };

    /**
     * Builds a mailto URI with a subject made from the customer's company name plus " - Online
     * Gallery" and a body listing the selected gallery links, then hands it to the desktop mail
     * program through Program.launch.
     */
    private SelectionAdapter emailLinkListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String[] links = getLinksForSelectedGalleries();
            if (links != null)
            {
                StringBuffer sb = new StringBuffer();
                for (String link : links)
                    sb.append(link + "\n");
                String body = sb.toString();

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("subject",
                        (CustomerManager.getInstance().getCustomer().getCompany() + " - Online Gallery")));
                list.add(new BasicNameValuePair("body", "Click the link(s) below to view: \n\n" + body));

                sb = new StringBuffer();
                sb.append("mailto:?");
                // URLEncodedUtils.format encodes spaces as '+', which mail clients read literally
                // in a mailto URI, so each '+' is replaced by %20. A real '+' in the text was
                // already encoded as %2B, so only encoded spaces are changed: "a b" becomes "a+b"
                // and then "a%20b".
                sb.append(URLEncodedUtils.format(list, "ISO-8859-1").replaceAll("\\+", "%20"));

                Program.launch(sb.toString());
            }
        }
    };

    /**
     * Remembers the selected gallery IDs, opens the expiration dialog, and when the dialog's job
     * ends re-selects those galleries. done runs on the job's thread, so syncExec is needed before
     * restoreSelectedEvents touches the table.
     */
    private SelectionAdapter changeExpirationListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            List<IGalleryReference> selectedGalleries = getSelectedGalleries();

            // Store selected events so they can be re-selected once they've
            // been refreshed
            storeSelectedEvents(selectedGalleries);

            // Change expiration of the selected galleries
            ChangeExpirationDialog dialog = new ChangeExpirationDialog(shell, selectedGalleries);
            dialog.setJobListener(new JobChangeAdapter()
            {

                public void done(IJobChangeEvent event)
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            restoreSelectedEvents();
                        }
                    });

                }

            });
            dialog.open();
        }
    };

    /**
     * Opens the orders view filtered by the selected gallery's ID. IDs of 0 or less get no lookup
     * at all.
     */
    private SelectionAdapter viewOrderListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            List<IGalleryReference> selectedEvents = getSelectedGalleries();
            if (selectedEvents.size() != 1)
            {
                // only enabled when one gallery selected
                return;
            }

            int eventId = selectedEvents.get(0).getID();
            if (eventId > 0)
            {
                OrderFilterData data = new OrderFilterData();
                data.setGallerySearchType(OrderGalleryFiltering.GALLERY_ID);
                data.setGallerySearchData(String.valueOf(eventId));

                // force the manager to NOT refresh automatically
                OrdersManager.getInstance().setAutoRefresh(false);

                // The orders view is brought up, and created on first use, before the filtered
                // refresh.
                partService.showPart("com.ixdedor.client.views.OrdersView", EPartService.PartState.ACTIVATE);

                // Runs after showPart, so the orders view already exists to receive the filtered
                // results.
                OrdersManager.getInstance().refresh(data);
            }

        }
    };

    /**
     * A new gallery is only created when at least one price sheet exists; with a null or empty
     * list the user is offered a new price sheet instead, and no gallery is created either way in
     * that branch.
     */
    private SelectionAdapter btnNewEventListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            List<PriceSheetReference> priceSheets = PriceSheetManager.getInstance().getPriceSheetReferences();
            if (priceSheets == null || priceSheets.isEmpty())
            {
                boolean question = MessageDialog.openQuestion(shell, "No Price Sheets",
                        "Currently there are no price sheets defined for your account. "
                                + "Would you like to create a new price sheet now?");
                if (question)
                {
                    PriceSheetManager.getInstance().createNewPricesheet();
                }
            }
            else
            {
                createNewEvent();
            }
        }
    };

    /**
     * Edits only the first selected gallery; the button is enabled only for a single selection
     * anyway.
     */
    private SelectionAdapter btnEditEventListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            List<IGalleryReference> selectedEvents = getSelectedGalleries();
            if (!selectedEvents.isEmpty())
            {
                editEvent(selectedEvents.get(0));
            }
        }
    };

    /**
     * Opens the gallery's online page in the browser, built from UrlProvider.URL_VANDO_FOR_GALLERY
     * with the gallery ID. Both browser-launch failures are wrapped in a DataLoadException and
     * passed to the shared handler instead of reaching SWT.
     */
    private SelectionAdapter btnViewListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            List<IGalleryReference> selectedEvents = getSelectedGalleries();
            if (!selectedEvents.isEmpty())
            {
                IGalleryReference gallery = selectedEvents.get(0);
                try
                {
                    BrowserLaunch.openURL(MessageFormat.format(UrlProvider.URL_VANDO_FOR_GALLERY, gallery.getID()));

                }
                catch (UnsupportedOperationException ex)
                {
                    IxdeDorExceptionUtil
                            .handleException(new DataLoadException("Failed to open vando for gallery: " + gallery.getID(), ex));
                }
                catch (InvocationTargetException ex)
                {
                    IxdeDorExceptionUtil
                            .handleException(new DataLoadException("Failed to open vando for gallery: " + gallery.getID(), ex));
                }
            }
        }
    };

    /**
     * Requires a configured email client; without one it only shows a warning. Otherwise it opens
     * the email dialog for the first selected gallery while a background job loads that gallery's
     * guest addresses, and if the user confirms, schedules a user-visible job to send the emails
     * and reports its outcome in a dialog.
     */
    private SelectionAdapter btnEmailMarketSelection = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            // Open dialog to email guests of the currently selected gallery
            if (EmailClient.getDefault() == null)
            {
                String message = "To use this feature, the \"Email Server Configuration\" must first be configured.\n"
                        + "Please visit \"Preferences\" -> \"Email Server Configuration\" to configure these settings.";
                MessageDialog.openWarning(shell, "Email Configuration Required", message);
            }
            else
            {
                List<IGalleryReference> selectedEvents = getSelectedGalleries();
                if (selectedEvents.isEmpty())
                    return;
                final IGalleryReference selectedEvent = selectedEvents.get(0);
                final EmailMarketingDialog dialog = new EmailMarketingDialog(shell, selectedEvent);

                // Load the guest e-mail addresses of the gallery from the
                // back end
                final GalleryGuestsLoadEmails loadJob = new GalleryGuestsLoadEmails(selectedEvent.getID());
                // When loading fails the dialog still receives an empty list, so it is always
                // initialized after the load job ends.
                loadJob.addJobChangeListener(new JobChangeAdapter()
                {
                    public void done(IJobChangeEvent event)
                    {
                        // Now that we've retrieved guest e-mail
                        // addresses, initialize the dialog's list with
                        // these addresses.
                        if (event.getResult() == Status.OK_STATUS)
                        {
                            dialog.initEmails(loadJob.getGuestEmails());
                        }
                        else
                        {
                            // Failed to load email addresses
                            dialog.initEmails(new ArrayList<String>());
                        }
                    }
                });
                // The load job starts about 500 ms after scheduling, while dialog.open() below
                // blocks until the dialog closes, so the addresses reach the dialog while it is
                // already open.
                loadJob.schedule(500);

                // Only the OK result sends mail; any other close of the dialog discards the
                // addresses and text.
                if (dialog.open() == IDialogConstants.OK_ID)
                {
                    // What happens when you click "Send" in the
                    // EmailMarketingDialog
                    final GalleryGuestsSendEmails sendJob = new GalleryGuestsSendEmails(selectedEvent, dialog.getGuestEmails(),
                            dialog.getSubject(), dialog.getBody(), dialog.getEmailSubjects());
                    // setUser(true) lets the platform show the send progress to the user.
                    sendJob.setUser(true);
                    sendJob.addJobChangeListener(new JobChangeAdapter()
                    {
                        public void done(IJobChangeEvent event)
                        {
                            // Success is detected by identity with Status.OK_STATUS, so the job
                            // must return that exact constant for the success message. A WARNING
                            // result shows the job's message in an error dialog; other results,
                            // such as ERROR or CANCEL, show nothing here.
                            if (event.getResult() == Status.OK_STATUS)
                            {
                                // Emails sent successfully
                                String msg = MessageFormat.format(
                                        "Email for Gallery \"{0}\" was sent successfully to {1} guest(s).",
                                        selectedEvent.getTitle(), sendJob.getSentEmailCount());
                                // done runs on the job's thread, so the dialog is posted to the UI
                                // thread with asyncExec, which does not wait for it to close.
                                Display.getDefault().asyncExec(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        MessageDialog.openInformation(
                                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                "Emails Successfully Sent", msg);
                                    }
                                });
                            }
                            else if (event.getResult().getSeverity() == Status.WARNING)
                            {
                                // Problem encountered sending emails
                                Display.getDefault().asyncExec(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        MessageDialog.openError(
                                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                "Emails Failed to Send", event.getResult().getMessage());
                                    }
                                });
                            }
                        }
                    });
                    sendJob.schedule();
                }
            }
        }
    };

    /**
     * After confirmation, publishes every selected gallery. Unlike the status actions below, it
     * stores no selection, so the selection is only restored from IDs an earlier action may have
     * left in selectedEventIds.
     */
    private SelectionAdapter btnPublishEventListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String message = "Are you sure you'd like to publish the selected galleries?";
            if (MessageDialog.open(MessageDialog.QUESTION, shell, "Confirm Publish", message, SWT.SHEET))
            {
                List<IGalleryReference> selectedEvents = getSelectedGalleries();
                GalleryManager.getInstance().publishGalleries(selectedEvents);
            }
        }
    };

    /**
     * Reverts changes on every selected gallery after confirmation. The IDs are stored after the
     * manager call, so restoring the selection depends on the manager's update callback arriving
     * after this method returns.
     */
    private SelectionAdapter btnRevertChangesListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String message = "Are you sure you'd like to revert the changes made to the selected galleries?";
            if (MessageDialog.open(MessageDialog.QUESTION, shell, "Confirm Revert", message, SWT.SHEET))
            {
                List<IGalleryReference> selectedEvents = getSelectedGalleries();
                GalleryManager.getInstance().revertChanges(selectedEvents);

                // Store selected events, which will be restored once the
                // EventManager has refreshed the data
                storeSelectedEvents(selectedEvents);
            }
        }
    };

    /**
     * Expires every selected gallery after confirmation and keeps their IDs so the same rows are
     * re-selected when the refreshed list arrives.
     */
    private SelectionAdapter btnExpireEventListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String message = "Are you sure you'd like to expire the selected galleries?";
            if (MessageDialog.open(MessageDialog.QUESTION, shell, "Confirm Expire", message, SWT.SHEET))
            {
                List<IGalleryReference> selectedEvents = getSelectedGalleries();
                GalleryManager.getInstance().expireGalleries(selectedEvents);

                // Store selected events, which will be restored once the
                // EventManager has refreshed the data
                storeSelectedEvents(selectedEvents);
            }
        }
    };

    /**
     * Moves every selected gallery to ARCHIVED after confirmation, then stores their IDs for
     * re-selection.
     */
    private SelectionAdapter btnArchiveEventListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String message = "Are you sure you'd like to archive the selected galleries?";
            if (MessageDialog.open(MessageDialog.QUESTION, shell, "Confirm Archive", message, SWT.SHEET))
            {
                List<IGalleryReference> selectedEvents = getSelectedGalleries();
                GalleryManager.getInstance().updateGalleryStatus(selectedEvents, GalleryStatus.ARCHIVED, true);

                // Store selected events, which will be restored once the
                // EventManager has refreshed the data
                storeSelectedEvents(selectedEvents);
            }
        }
    };

    /**
     * Sets every selected gallery to PURGED status after confirmation; their IDs are still stored,
     * so the restore looks up galleries that may no longer be in the refreshed list.
     */
    private SelectionAdapter btnRemoveEventListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            String message = "Are you sure you'd like to remove the selected galleries?";
            if (MessageDialog.open(MessageDialog.QUESTION, shell, "Confirm Remove", message, SWT.SHEET))
            {
                List<IGalleryReference> selectedEvents = getSelectedGalleries();
                GalleryManager.getInstance().updateGalleryStatus(selectedEvents, GalleryStatus.PURGED, true);

                // Store selected events, which will be restored once the
                // EventManager has refreshed the data
                storeSelectedEvents(selectedEvents);
            }
        }
    };

    /**
     * Builds an unsaved draft gallery titled "New Job", dated now, with no expiration date and
     * JobType.NONE, and opens it in the gallery editor; nothing is sent to the server here.
     */
    private void createNewEvent()
    {
        StandardGallery gallery = new StandardGallery();
        gallery.setTitle("New Job");
        gallery.setStatus(GalleryStatus.DRAFT);
        gallery.setEventDate(new Date());
        gallery.setExpirationDate(null);
        gallery.setJobType(JobType.NONE);

        GalleryEditorHandler.getInstance().open(gallery);
    }

    /**
     * Loads a full copy of the gallery on a background job and opens it in the editor. A gallery
     * with an ID below 1 that is an OfflineGalleryReference is used from memory; any other is
     * first looked up as an offline copy by ID and, if that gives nothing, loaded online. Progress
     * totals 10 units: 8 plus 2 on the in-memory path, 2 plus 6 plus 2 on the load path. A
     * DataLoadException goes to the shared handler and leaves the gallery null, and the job still
     * reports OK.
     */
    private void editEvent(final IGalleryReference gallery)
    {
        Job job = new Job("Loading Job")
        {
            @Override
            public IStatus run(IProgressMonitor monitor)
            {
                monitor.beginTask("Loading Job...", 10);

                StandardGallery clonedGallery = null;
                // Both conditions are needed: an ID below 1 alone does not reach the in-memory
                // path unless the reference is also an offline one.
                if (gallery.getID() < 1 && gallery instanceof OfflineGalleryReference)
                {
                    clonedGallery = ((OfflineGalleryReference) gallery).getGallery();
                    monitor.worked(8);
                }
                else
                {
                    try
                    {
                        OfflineGalleryReference offlineGallery = GalleryManager.getInstance()
                                .loadOfflineGallery(gallery.getID());
                        monitor.worked(2);
                        if (offlineGallery != null)
                        {
                            clonedGallery = offlineGallery.getGallery();
                        }
                        // Covers both a missing offline copy and an offline copy whose
                        // getGallery() returns null.
                        if (clonedGallery == null)
                        {
                            clonedGallery = GalleryManager.getInstance().loadOnlineGallery(gallery.getID());
                        }
                        monitor.worked(6);
                    }
                    catch (DataLoadException ex)
                    {
                        IxdeDorExceptionUtil.handleException(ex);
                    }
                }

                monitor.worked(2);
                final StandardGallery fGallery = clonedGallery;
                // The editor is a UI object, so it is opened on the UI thread; syncExec also keeps
                // the job running until the editor has opened.
                Display.getDefault().syncExec(new Runnable()
                {

                    public void run()
                    {
                        GalleryEditorHandler.getInstance().open(fGallery);
                    }
                });

                monitor.done();
                return Status.OK_STATUS;
            }
        };
        // setUser(true) lets the platform show the loading progress to the user.
        job.setUser(true);
        job.schedule();
    }

    /**
     * Copies the viewer's current selection into a new list in selection order; the result is
     * empty, never null, when nothing is selected. Elements are cast to IGalleryReference without
     * a check, relying on the viewer holding only galleries.
     */
    private List<IGalleryReference> getSelectedGalleries()
    {
        List<IGalleryReference> selectedEvents = new ArrayList<IGalleryReference>();
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        Iterator<IGalleryReference> iter = selection.iterator();
        while (iter.hasNext())
        {
            selectedEvents.add(iter.next());
        }
        return selectedEvents;
    }

    /**
     * Replaces, rather than adds to, the remembered IDs, so only the galleries from the latest
     * action are restored; selecting three galleries after an earlier store of five leaves exactly
     * those three IDs.
     */
    private void storeSelectedEvents(final List<? extends IGalleryReference> events)
    {
        // Store event IDs, in case EventManager refreshes the list of
        // galleries (as it usually does), so that the selection can be
        // restored when EventManager finishes the refresh
        selectedEventIds.clear();
        for (IGalleryReference ev : events)
            selectedEventIds.add(ev.getID());
    }

    /**
     * Looks the stored IDs up again in GalleryManager because a refresh supplies new gallery
     * objects, and the viewer can only select elements that belong to its current input.
     */
    private void restoreSelectedEvents()
    {
        List<IGalleryReference> events = GalleryManager.getInstance().getGalleriesById(selectedEventIds);
        IStructuredSelection selection = new StructuredSelection(events);
        tableViewer.setSelection(selection);
    }

    /**
     * Replaces the table input with the manager's full list, refreshes so the filters apply,
     * re-selects any stored galleries and updates the title count. A null list leaves the table as
     * it was. It touches SWT widgets, so the manager has to call it on the UI thread.
     */
    @Override
    public void handleEventManagerUpdate()
    {
        // Called when EventManager finishes refreshing galleries
        List<IGalleryReference> allEvents = GalleryManager.getInstance().getAllGalleries();

        if (allEvents != null)
        {
            tableViewer.setInput(allEvents);
            tableViewer.refresh();
            // The restore must come after setInput and refresh, or the selection would point at
            // rows the viewer does not yet show.
            if (!this.selectedEventIds.isEmpty())
            {
                restoreSelectedEvents();
            }

            form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, Integer.toString(tableViewer.getTable().getItemCount())));
        }
    }

    /**
     * Returns one online link per selected gallery in selection order, or null when nothing is
     * selected, which is why both link listeners check for null.
     */
    private String[] getLinksForSelectedGalleries()
    {
        List<IGalleryReference> selectedEvents = getSelectedGalleries();
        if (!selectedEvents.isEmpty())
        {
            String[] links = new String[selectedEvents.size()];

            for (int i = 0; i < links.length; i++)
            {
                links[i] = MessageFormat.format(UrlProvider.URL_VANDO_FOR_GALLERY, selectedEvents.get(i).getID());
            }
            return links;
        }
        return null;
    }

    /**
     * Toolbar action that asks GalleryManager for a refresh without arguments, unlike the OFFLINE
     * refresh done when the view is built; the result reaches the table through
     * handleEventManagerUpdate.
     */
    private Action refreshAction = new Action("Refresh",
            CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_refresh.png"))
    {
        @Override
        public void run()
        {
            GalleryManager.getInstance().refresh();
        }
    };
}
