/*
 * Shows the orders this client fulfils in a paged, sortable, searchable tree, with buttons that
 * change order status, release held orders, open orders and narrow the list. The view keeps one
 * OrderFulfillmentFilterData, and every query goes through OrderFulfillmentManager.refresh with
 * it. The manager then calls handleOrderFulifillmentManagedUpdated, which reads the manager's
 * order list into the tree and sets the paging controls. Filter checkboxes, the Filter dialog,
 * Next, Previous, Refresh and job completion all change that shared filter and ask for a new page.
 * An order with several gallery orders shows them as child rows; an order with only one shows that
 * gallery's fields on its own row.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.client.common.core.ui.view.StandardTreeSorter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.ChangeOrderStatusJob;
import com.ixdedor.client.publisher.order.OrderFulfillmentFilterData;
import com.ixdedor.client.publisher.order.ViewOrderFulfillmentJob;
import com.ixdedor.client.publisher.ui.dialogs.FilterOrderFulfillmentsDialog;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.OrderFulfillmentManager;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.lab.support.ServiceType;
import com.ixdedor.common.core.data.order.GalleryOrderReference;
import com.ixdedor.common.core.data.order.ServiceOrderReference;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Registers with OrderFulfillmentManager when constructed and unregisters in dispose. Updates are
 * applied on the UI thread through Display.syncExec.
 */
public class OrderFulfillmentView implements OrderFulfillmentManager.IOrderFulfillmentManagerUpdateListener {

    /***************************************************************************
     * Attributes
     ***************************************************************************/

    public static final String ID = "com.ixdedor.client.views.OrderFullfilmentView";

    /**
     * The active shell is injected. It is the parent of the batch-release confirmation and of the
     * filter dialog.
     */
    @Inject
    @Named(IServiceConstants.ACTIVE_SHELL)
    private Shell shell;

    /**
     * UI Toolkit to manage the UI
     */
    private FormToolkit toolkit;

    /**
     * Form for the view
     */
    private Form form;

    /**
     * Tree to display the list of available orders
     */
    private TreeViewer orderTreeViewer;
    /**
     * Text filter over every tree column, driven by the toolbar search box. It reads cell text
     * through the OrderLabelProvider.
     */
    private SearchableFilter filter;

    /**
     * Paging controls. handleOrderFulifillmentManagedUpdated enables them from the size of the
     * page the manager returned, and sets the label to the one-based range shown.
     */
    private Button previous;
    private Button next;
    private Label currentOrders;

    /**
     * One button per settable order status. They are all enabled or disabled together, depending
     * on the selection's owning service.
     */
    private List<Button> statusButtons;
    /**
     * Receives the tracking number text from the Copy Tracking Number menu item.
     */
    private Clipboard clipboard;
    private MenuItem trackingNumberMenuItem;

    /**
     * Context menu item whose enablement depends on the release dates of the selected orders.
     */
    private MenuItem releaseOrder;
    /**
     * Query state shared by every refresh: date range, statuses, source type, order ID and start
     * index. filterOrders replaces this object with the dialog's result, so code must not hold an
     * old reference to it.
     */
    private OrderFulfillmentFilterData filterData;
    /**
     * Maps a service ID to the text shown in the Fulfilled By column. It is rebuilt on each
     * refresh.
     */
    private Map<Integer, String> serviceNames;

    /***************************************************************************
     * Constructor
     ***************************************************************************/

    @Inject
    public OrderFulfillmentView() {
        // The collections exist before any UI is built, because createStatusFilterButton adds to
        // the filter's status list while the widgets are being created.
        serviceNames = new HashMap<Integer, String>();
        statusButtons = new ArrayList<Button>();
        filterData = new OrderFulfillmentFilterData();

        // Registering here means the manager can call back before createPartControl has built the
        // tree and paging widgets.
        OrderFulfillmentManager.getInstance().addListener(this);

        // The default date range covers the year up to now. For example, if the view opens on a
        // given day, the start is the same day one year earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);

        filterData.setStartDate(calendar.getTime());
        filterData.setEndDate(new Date());
    }

    /***************************************************************************
     * Implemented Methods
     ***************************************************************************/

    @PostConstruct
    public void createPartControl(IWorkbenchWindow window, Composite parent) {
        // Creates the clipboard and form toolkit that the rest of the view uses, then the toolbar,
        // the order list, the side panels and the status line. It finishes with a first refresh.
        clipboard = new Clipboard(parent.getDisplay());
        toolkit = new FormToolkit(parent.getDisplay());
        FormColors colors = toolkit.getColors();
        // The two form heading colours are passed as a two-stop gradient. The single percentage
        // 100 spreads it over the full title height.
        Color top = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END");
        Color bot = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START");
        form = toolkit.createForm(parent);
        form.setText("Fulfillment");
        form.setTextBackground(new Color[] {top, bot}, new int[] {100}, true);
        form.getBody().setLayout(new GridLayout(2, false));

        // search function
        form.getToolBarManager().add(new ControlContribution("Search") {
            // Builds the search box inside the toolbar. Every edit re-filters the tree straight
            // away, without asking the server.
            @Override
            protected Control createControl(Composite parent) {
                Composite main = new Composite(parent, SWT.NONE);
                GridDataFactory.fillDefaults().applyTo(main);
                GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);

                // On macOS only the text field is added. Elsewhere the layout gets a second column
                // for a separate search icon label.
                boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);

                if (!isMac) {
                    ((GridLayout) main.getLayout()).numColumns = 2;
                    Image searchImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif").createImage();
                    Label l = new Label(main, SWT.NONE);
                    l.setImage(searchImage);
                }

                // SWT.ICON_CANCEL lets the user clear the field, which fires a modify event with
                // empty text and so reaches setSearchFilter like any other edit.
                Text t = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
                GridDataFactory.fillDefaults().hint(250, SWT.DEFAULT).applyTo(t);

                t.addModifyListener(new ModifyListener() {
                    @Override
                    public void modifyText(ModifyEvent e) {
                        setSearchFilter(((Text) e.widget).getText());
                    }
                });

                return main;
            }
        });

        // add refresh action
        form.getToolBarManager().add(refreshAction);
        // updateToolBar is needed so the search contribution and the refresh action added above
        // actually appear.
        form.updateToolBar();

        // The tree and paging widgets must exist before refresh, because the manager's update
        // handler writes into them.
        createOrderListContent(form.getBody());

        // The cast assumes the injected window is a WorkbenchWindow. The lab status text is
        // written into that window's status line.
        IStatusLineManager statusLine = ((WorkbenchWindow)window).getStatusLineManager();
        PublisherUIUtils.setLabStatusMessage(statusLine);
        // Loads the first page with the default filter: the past year, all sources, and every
        // status whose checkbox was created.
        refresh();
    }

    /***************************************************************************
     * Private Methods
     ***************************************************************************/

    private void setSearchFilter(String text) {
        // Only the client-side filter text changes here. The rows already loaded are filtered
        // again, and no new query is sent.
        filter.setFilter(text);
        // A viewer refresh is what re-applies the viewer filters after the filter text changes.
        orderTreeViewer.refresh();
    }

    /**
     * Prepare the UI to display the list of orders.
     */
    private void createOrderListContent(Composite parent) {

        // Left side: the order tree with its paging row below it. The actions, status and Show
        // sections are placed in the parent's second grid column.
        Composite main = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
        GridLayoutFactory.fillDefaults().applyTo(main);
        // tree
        orderTreeViewer = new TreeViewer(main, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
        // SWT.MULTI allows several orders to be selected. Every action reads the orders through
        // getSelection.
        orderTreeViewer.getTree().setHeaderVisible(true);
        orderTreeViewer.getTree().setLinesVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(orderTreeViewer.getControl());

        // The column selection listener only delegates to its superclass. Sorting is handled by
        // StandardTreeSorter.
        SelectionAdapter columnSelectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
            }
        };
        // The order of these calls sets the column indices 0 to 21 that
        // OrderLabelProvider.getColumnText and getRawData switch on. Inserting or moving a column
        // here means changing those switches too.
        createColumn(orderTreeViewer, columnSelectionAdapter, "Order ID", 75);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Fulfilled By", 120);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Lab Order ID", 75);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Name", 225);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Order Date", 120);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Order Status", 90);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Job ID", 100);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Job Title", 225);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Job Keyword", 200);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Job Type", 70);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Job Reference", 150);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom Group", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 1", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 2", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 3", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 4", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 5", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 6", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 7", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Custom 8", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Ship Via", 80);
        createColumn(orderTreeViewer, columnSelectionAdapter, "Tracking Number", 100);

        // OrderData
        final OrderLabelProvider labelProvider = new OrderLabelProvider();
        // The input is a list of ServiceOrderReference. Gallery orders appear as children only
        // when an order has more than one.
        orderTreeViewer.setContentProvider(new OrderContentProvider());
        orderTreeViewer.setLabelProvider(labelProvider);
        // The initial sort is column 4, Order Date, descending. getRawData returns a Date for that
        // column instead of its formatted text.
        StandardTreeSorter sorter = new StandardTreeSorter(orderTreeViewer);
        orderTreeViewer.setSorter(sorter);
        orderTreeViewer.getTree().setSortColumn(orderTreeViewer.getTree().getColumn(4));
        orderTreeViewer.getTree().setSortDirection(SWT.DOWN);

        // The filter is given the label provider and the column count, which is 22 once the
        // columns above exist.
        filter = new SearchableFilter(labelProvider, orderTreeViewer.getTree().getColumnCount());
        orderTreeViewer.setFilters(new ViewerFilter[] { filter });

        // A single context menu on the tree holds Release Order(s) and Copy Tracking Number. The
        // selection listener below enables each item.
        Menu m = new Menu(orderTreeViewer.getTree());

        releaseOrder = new MenuItem(m, SWT.PUSH);
        releaseOrder.setText("Release Order(s)");
        releaseOrder.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/dd_release_orders.png").createImage());

        // Releases the selected orders. If any of them carries a batch order ID, one confirmation
        // dialog is shown; answering no leaves every order untouched.
        releaseOrder.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The answer starts as true, so when no selected order is batched the release goes
                // ahead without a prompt.
                boolean answer = true;
                List<ServiceOrderReference> orders = getSelection();

                // if one of the selected orders is batched, let's confirm again
                for (ServiceOrderReference o : orders) {
                    // One batched order is enough to ask, and the loop stops at the first one
                    // found. For example, with three orders of which the second is batched,
                    // exactly one question is shown.
                    if (o.getBatchOrderID() != null) {
                        answer = MessageDialog.openQuestion(shell, "Release Batch Order", "Some of the order(s) selected are part of a batch order. This operation will release ALL orders in the batch. Would you like to continue?");
                        break;
                    }
                }

                // The listener given to releaseOrders refreshes the list when the release
                // finishes.
                if (answer) {
                    OrderFulfillmentManager.getInstance().releaseOrders(orders, new JobChangeAdapter() {

                        @Override
                        public void done(IJobChangeEvent event) {
                            refresh();
                        }

                    });
                }

            }

        });

        // Copies the tracking number of the first selected order. The selection listener enables
        // this item only when exactly one order with a non-empty tracking number is selected.
        trackingNumberMenuItem = new MenuItem(m, SWT.PUSH);
        trackingNumberMenuItem.setText("Copy Tracking Number");
        trackingNumberMenuItem.setImage(CommonClientUI.getDefault().getImage("icons/button/button_copy.png"));
        trackingNumberMenuItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the plain-text transfer type is placed on the clipboard.
                clipboard.setContents(new String[] { getSelection().get(0).getTrackingNumber() }, new Transfer[] { TextTransfer.getInstance() });

            }

        });

        // Attaching the menu to the tree control makes it show on right-click over any row.
        orderTreeViewer.getTree().setMenu(m);
        // Recomputes the enablement of the status buttons, the tracking menu item and the release
        // menu item each time the selection changes.
        orderTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // A selected gallery child row counts as its parent order here, because
                // getSelection takes each path's first segment.
                List<ServiceOrderReference> selection = getSelection();
                boolean enable = true;

                // status buttons are only enabled if all selected orders belong to the current service
                for (ServiceOrderReference order : selection) {
                    // An order matching the session's service continues the loop. A mismatch, or
                    // an unreadable parent handle, disables the buttons and breaks. So enable
                    // stays true only when every selected order belongs to the session service,
                    // which includes an empty selection.
                    String id;
                    try {
                        id = order.getParentHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI());
                        Integer idInt = Utils.convertToInteger(id);

                        // The order's parent-handle ID, parsed to an Integer, is compared with the
                        // ID of the service in the current session.
                        if (idInt == IQSessionManager.getInstance().getService().getID()) {
                            continue;
                        }
                        enable = false;
                    } catch (StatusException e) {
                        enable = false;
                    }

                    // This break is reached only after enable has been set to false, so the first
                    // foreign order ends the check.
                    break;
                }

                // Applies the same enablement to every Set status button.
                for (Button b : statusButtons) {
                    b.setEnabled(enable);
                }

                // enable tracking number menuitem if selection == 1 and it contains a tracking number
                trackingNumberMenuItem.setEnabled(selection.size() == 1 && selection.get(0).getTrackingNumber() != null && !selection.get(0).getTrackingNumber().equals(""));

                // determines if the Release Menu item is enables
                boolean enableRelease = true;

                // Release is enabled only when every selected order has a release date that is
                // still in the future. An empty selection leaves it enabled.
                for (ServiceOrderReference o : selection) {

                    // if any of the orders do not have a ReleaseDate, disable the MenuItem
                    if (o.getReleaseDate() == null) {
                        enableRelease = false;
                        break;
                    }

                    // The order's release date becomes a Calendar so it can be compared with a
                    // fresh Calendar for now. A release date equal to now or earlier counts as
                    // passed.
                    Calendar t = Calendar.getInstance();
                    t.setTime(o.getReleaseDate());

                    // if the ReleaseDate has already passed, disable the MenuItem
                    if (!Calendar.getInstance().before(t)) {
                        enableRelease = false;
                        break;
                    }
                }

                // The outcome of the release check decides whether the Release Order(s) menu item
                // can be used.
                releaseOrder.setEnabled(enableRelease);
            }
        });

        // Double-clicking does the same as the View button: it schedules one
        // ViewOrderFulfillmentJob for each selected order.
        orderTreeViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Selecting several rows and double-clicking one still opens every selected order.
                List<ServiceOrderReference> orders = getSelection();
                for (ServiceOrderReference order : orders) {
                    ViewOrderFulfillmentJob job = new ViewOrderFulfillmentJob(order);
                    job.schedule();
                }
            }
        });

        // Three equal-width cells hold Previous, the range label and Next. Their enabled states
        // and the label text are set only in handleOrderFulifillmentManagedUpdated.
        Composite paginationComp = toolkit.createComposite(main);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(paginationComp);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true).applyTo(paginationComp);

        // Previous moves the start index back by one page and queries again.
        previous = toolkit.createButton(paginationComp, "< Previous", SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(previous);

        previous.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                previous();
            }
        });

        // Shows the one-based range of the current page, for example "51 - 100".
        currentOrders = toolkit.createLabel(paginationComp, "", SWT.CENTER);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(100, SWT.DEFAULT).applyTo(currentOrders);

        // Next moves the start index forward by one page and queries again.
        next = toolkit.createButton(paginationComp, "Next >", SWT.PUSH);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(next);
        next.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                next();
            }
        });

        // list of actions section
        // right side
        Composite compActions = toolkit.createComposite(parent, SWT.NONE);
        // Right-hand column, stacked top to bottom: Actions, Status and Show.
        GridLayoutFactory.fillDefaults().applyTo(compActions);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(compActions);

        Section secActions = toolkit.createSection(compActions, Section.TITLE_BAR);
        secActions.setText("Actions");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(secActions);
        GridLayoutFactory.fillDefaults().applyTo(secActions);

        Composite secActionsClient = toolkit.createComposite(secActions);
        GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(secActionsClient);
        GridDataFactory.fillDefaults().applyTo(secActionsClient);

        // View schedules a separate ViewOrderFulfillmentJob for each selected order.
        Button view = toolkit.createButton(secActionsClient, "View", SWT.PUSH);
        view.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-file-pdf.png").createImage());
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(100, SWT.DEFAULT).applyTo(view);
        view.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<ServiceOrderReference> orders = getSelection();
                for (ServiceOrderReference order : orders) {
                    ViewOrderFulfillmentJob job = new ViewOrderFulfillmentJob(order);
                    job.schedule();
                }
            }
        });

        // This local Button named filter hides the SearchableFilter field of the same name inside
        // this method.
        Button filter = toolkit.createButton(secActionsClient, "Filter", SWT.PUSH);
        filter.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-filter.png").createImage());
        GridDataFactory.fillDefaults().applyTo(filter);
        filter.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                filterOrders();
            }
        });

        secActions.setClient(secActionsClient);

        // status section
        Section statusActions = toolkit.createSection(compActions, Section.TITLE_BAR);
        statusActions.setText("Status");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(statusActions);
        GridLayoutFactory.fillDefaults().applyTo(statusActions);

        Composite statusActionsClient = toolkit.createComposite(statusActions);
        GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(statusActionsClient);
        GridDataFactory.fillDefaults().applyTo(statusActionsClient);

        // One Set button is created per registered OrderStatus, except New, Archived and
        // Processing, which are skipped by name.
        Collection<OrderStatus> constants = ConstantsRegistry.getInstance().getConstants(OrderStatus.class);
        for (final OrderStatus status : constants) {

            // The names are compared exactly, so the statuses skipped depend on the registry's
            // name strings.
            if (status.getName().equals("New") || status.getName().equals("Archived") || status.getName().equals("Processing")) {
                continue;
            }

            // The button label is "Set " followed by the status name. Each button is kept in
            // statusButtons so the selection listener can enable or disable it.
            final Button setButton = toolkit.createButton(statusActionsClient, MessageFormat.format("Set {0}", status.getName()), SWT.PUSH);
            statusButtons.add(setButton);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(setButton);
            setButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    List<ServiceOrderReference> orders = getSelection();

                    // The job is given every selected order and the final status captured for this
                    // button.
                    ChangeOrderStatusJob job = new ChangeOrderStatusJob(orders, status);
                    job.addJobChangeListener(new JobChangeAdapter() {

                        @Override
                        public void done(IJobChangeEvent event) {
                            // Job listeners run off the UI thread. syncExec moves the refresh, and
                            // the widget access that follows from it, onto the display thread.
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    refresh();
                                }
                            });
                        }
                    });

                    // Auto-refresh is switched on in OrdersManager right after the job is
                    // scheduled, without waiting for it to finish.
                    job.schedule();
                    // Auto-refresh is turned on in OrdersManager, a separate manager from the
                    // OrderFulfillmentManager this view listens to.
                    OrdersManager.getInstance().setAutoRefresh(true);
                }
            });
        }

        // The Set buttons appear only once their composite is set as the Status section's client.
        statusActions.setClient(statusActionsClient);

        // The Show section holds two source checkboxes, My Studio and External, and one checkbox
        // per order status. Each change resets paging and queries again.
        Section secFilter = toolkit.createSection(compActions, Section.TITLE_BAR);
        GridDataFactory.fillDefaults().applyTo(secFilter);
        secFilter.setText("Show");

        Composite secFilterClient = toolkit.createComposite(secFilter);
        GridDataFactory.fillDefaults().applyTo(secActionsClient);
        secFilterClient.setLayout(new GridLayout());

        // Both source checkboxes start checked, which matches a filter type of ALL.
        final Button showMyStudio = toolkit.createButton(secFilterClient, "My Studio", SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(showMyStudio);
        showMyStudio.setSelection(true);
        final Button showExternal = toolkit.createButton(secFilterClient, "External", SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(showExternal);
        showExternal.setSelection(true);

        Label separator = toolkit.createLabel(secFilterClient, "", SWT.SEPARATOR | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().applyTo(separator);

        // Status filter checkboxes are built from the same registry as the Set buttons. Here only
        // Archived and Processing are skipped, so New gets a checkbox.
        Collection<OrderStatus> orderStatuses = ConstantsRegistry.getInstance().getConstants(OrderStatus.class);

        // Shared by all status checkboxes. The OrderStatus stored under the "STATUS" key is added
        // to or removed from the filter's status list to match the checkbox.
        SelectionAdapter adapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button b = (Button) e.widget;
                if (b.getSelection()) {
                    filterData.getFilterOrderStatusList().add((OrderStatus) b.getData("STATUS"));
                } else {
                    filterData.getFilterOrderStatusList().remove((OrderStatus) b.getData("STATUS"));
                }

                // A changed filter can hold fewer orders, so paging restarts at the first order.
                filterData.setStartIndex(0);
                refresh();
            }
        };

        // Each checkbox created here also adds its status to the filter list, so the first query
        // includes every shown status.
        for (OrderStatus status : orderStatuses) {
            if (status.getName().equals("Archived") | status.getName().equals("Processing")) {
                continue;
            }

            createStatusFilterButton(secFilterClient, status, adapter);
        }

        separator = toolkit.createLabel(secFilterClient, "", SWT.SEPARATOR | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().applyTo(separator);

        // Turns the two source checkboxes into a single filter type.
        SelectionAdapter showSelectionListener = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both checked and neither checked both map to ALL. For example, clearing My
                // Studio while External stays checked gives EXTERNAL.
                if ((showExternal.getSelection() && showMyStudio.getSelection()) || (!showExternal.getSelection() && !showMyStudio.getSelection())) {
                    filterData.setType(OrderFulfillmentFilterData.FilterType.ALL);
                } else if (showExternal.getSelection()) {
                    filterData.setType(OrderFulfillmentFilterData.FilterType.EXTERNAL);
                } else {
                    filterData.setType(OrderFulfillmentFilterData.FilterType.MY_STUDIO);
                }

                // Both boxes are re-checked when the user clears the last one, so the checkboxes
                // match the ALL filter just chosen.
                if (!showExternal.getSelection() && !showMyStudio.getSelection()) {
                    showExternal.setSelection(true);
                    showMyStudio.setSelection(true);
                }

                // Changing the source resets paging and reloads from the first order.
                filterData.setStartIndex(0);
                refresh();
            }

        };

        showExternal.addSelectionListener(showSelectionListener);
        showMyStudio.addSelectionListener(showSelectionListener);

        secFilter.setClient(secFilterClient);
    }

    /**
     * Creates one checked status checkbox and records its status in the filter list. The status
     * list therefore starts with every status that has a checkbox.
     */
    private void createStatusFilterButton(Composite parent, final OrderStatus orderStatus, SelectionAdapter listener) {
        Button status = toolkit.createButton(parent, orderStatus.getName(), SWT.CHECK);
        status.setData("STATUS", orderStatus);
        GridDataFactory.fillDefaults().applyTo(status);
        status.setSelection(true);
        status.addSelectionListener(listener);
        // Adding the status here keeps the filter in step with the initial checked state. Without
        // it the first query would leave out statuses that appear selected.
        filterData.getFilterOrderStatusList().add(orderStatus);
    }

    /**
     * Return the selected orders from the tree view
     */
    public List<ServiceOrderReference> getSelection() {
        // The cast assumes the tree viewer always returns a TreeSelection.
        TreeSelection selection = (TreeSelection) orderTreeViewer.getSelection();
        List<ServiceOrderReference> refList = new ArrayList<ServiceOrderReference>();
        // The first segment of each path is the top-level row, so a selected gallery child row
        // yields its parent ServiceOrderReference.
        for (TreePath path : selection.getPaths()) {
            Object o = path.getFirstSegment();
            if (o instanceof ServiceOrderReference) {
                refList.add((ServiceOrderReference) o);
            }
        }
        return refList;
    }

    /**
     * Opens the filter dialog on the current filter data. Only OK replaces the filter and reloads;
     * any other return leaves the filter as it was.
     */
    protected void filterOrders() {
        FilterOrderFulfillmentsDialog dialog = new FilterOrderFulfillmentsDialog(shell, filterData);
        if (dialog.open() == Window.OK) {
            // The filter object is replaced, so anything that still holds the old object no longer
            // affects queries.
            filterData = dialog.getUpdatedData();
            refresh();
        }
    }

    /**
     * Advances one page, using the manager's server order size as the page length. For example,
     * start 0 with size 50 becomes start 50.
     */
    protected void next() {
        if (filterData != null) {
            // The new index is not checked against a total. The Next button is enabled only when
            // the last response held one order beyond a full page.
            int index = filterData.getStartIndex() + OrderFulfillmentManager.getInstance().getServerOrderSize();
            filterData.setStartIndex(index);
            OrderFulfillmentManager.getInstance().refresh(filterData);
        }
    }

    /**
     * Steps back one page and clamps at 0. For example, start 30 with page size 50 gives -20,
     * which becomes 0. When already at 0 nothing is sent.
     */
    protected void previous() {
        if (filterData != null) {
            if (filterData.getStartIndex() != 0) {
                // This subtraction assumes the page size has not changed since the forward step.
                int index = filterData.getStartIndex() - OrderFulfillmentManager.getInstance().getServerOrderSize();
                if (index < 0) {
                    index = 0;
                }
                filterData.setStartIndex(index);
                OrderFulfillmentManager.getInstance().refresh(filterData);
            }
        }
    }

    /**
     * Create a column in the Tree
     */
    private TreeColumn createColumn(TreeViewer viewer, SelectionAdapter columnSelectionAdapter, String title, int width) {
        // Adds a resizable column and stores its zero-based index as the column's data. The index
        // is read right after creation, so it equals the column's position.
        TreeColumn column = new TreeColumn(viewer.getTree(), SWT.NONE);
        column.setText(title);
        column.setWidth(width);
        column.setResizable(true);
        // After the first column is added getColumnCount is 1, so that column stores 0. The last
        // of the 22 columns stores 21.
        column.setData(viewer.getTree().getColumnCount() - 1);
        column.addSelectionListener(columnSelectionAdapter);
        return column;
    }

    /***************************************************************************
     * Public Methods
     ***************************************************************************/

    /**
     * Refresh the UI
     */
    public void refresh() {
        // Asks the manager for the page the filter describes. The tree itself is filled later, in
        // handleOrderFulifillmentManagedUpdated.
        OrderFulfillmentManager.getInstance().refresh(filterData);

        // service names shown in the Fulfilled By column
        List<Service> services = CustomerManager.getInstance().getServices();

        // The service-name map is rebuilt from CustomerManager's current services, so the
        // Fulfilled By column uses the latest names when the tree is next drawn.
        serviceNames.clear();
        for (Service service : services) {
            // A service of type PHOTOG is shown as "My Studio"; every other service is shown by
            // its own name.
            serviceNames.put(service.getID(), (service.getServiceType() == ServiceType.PHOTOG ? "My Studio" : service.getName()));
        }
    }

    /**
     * Unregistering stops the manager from calling into the view after its widgets are gone.
     */
    @PreDestroy
    public void dispose() {
        // Without this call the manager would keep a reference to this view after it is closed.
        OrderFulfillmentManager.getInstance().removeListener(this);
    }

    /***************************************************************************
     * Listener
     ***************************************************************************/

    @Override
    public void handleOrderFulifillmentManagedUpdated(OrderFulfillmentFilterData data) {
        // syncExec runs the update on the UI thread and blocks the caller until it is done, so the
        // widgets can be touched safely whatever thread the manager uses.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                // The view keeps its own filter. From a filter handed from elsewhere it takes the
                // order ID and start index first, so the buttons and the range label reflect them,
                // and the Show boxes, Filter, Next, Previous and Refresh go on from them.
                if (data != filterData) {
                    filterData.setOrderID(data.getOrderID());
                    filterData.setStartIndex(data.getStartIndex());
                }
                // Copies the manager's list so that removing the extra look-ahead row below does
                // not change the manager's data.
                List<ServiceOrderReference> orders = new ArrayList<ServiceOrderReference>(OrderFulfillmentManager.getInstance().getServiceOrders());
                int orgSize = orders.size();
                // The manager is expected to return at most page size plus one orders. One extra
                // order means more exist beyond this page. For example, with size 50 and 51 orders
                // returned, Next is enabled and 50 rows are shown.
                int plusOrderSize = OrderFulfillmentManager.getInstance().getServerOrderSize() + 1;
                if (orgSize == plusOrderSize) {
                    // Removes the look-ahead order at index size, which is the last one, so only a
                    // full page is displayed.
                    orders.remove(OrderFulfillmentManager.getInstance().getServerOrderSize());
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

                // Previous is enabled only when the page does not start at the first order.
                if (filterData.getStartIndex() == 0) {
                    previous.setEnabled(false);
                } else {
                    previous.setEnabled(true);
                }

                // Giving the viewer the list as input calls OrderContentProvider.getElements,
                // which returns the list's items as the top-level rows.
                orderTreeViewer.setInput(orders);

                // An empty page shows "0 - 0" rather than a range that starts at 1.
                if (orders.size() == 0) {
                    currentOrders.setText("0 - 0");
                } else {
                    // On a full page the range end is start plus page size, otherwise start plus
                    // the rows shown. For example, start 50 with 12 rows gives "51 - 62".
                    currentOrders.setText(MessageFormat.format("{0} - {1}", filterData.getStartIndex() + 1, orgSize == plusOrderSize ? filterData.getStartIndex() + OrderFulfillmentManager.getInstance().getServerOrderSize() : filterData.getStartIndex() + orders.size()));
                }
            }
        });
    }

    /***************************************************************************
     * Private Classes
     ***************************************************************************/

    private class OrderContentProvider implements ITreeContentProvider {

        /**
         * Supplies a list input as the top-level rows, and a ServiceOrderReference's gallery
         * orders as its children.
         */
        public OrderContentProvider() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        /**
         * Handles both the viewer's list input and a single parent order. Any other input yields
         * an empty array.
         */
        @Override
        public Object[] getElements(Object inputElement) {
            // The top-level call receives the List given to setInput.
            if (inputElement instanceof List) {
                return ((List<?>) inputElement).toArray();
            } else if (inputElement instanceof ServiceOrderReference) {
                ServiceOrderReference ref = (ServiceOrderReference) inputElement;
                // Gallery orders become child rows. This path is reached through getChildren.
                return ref.getGalleryOrders().toArray();
            }
            return new Object[0];
        }

        /**
         * Children reuse getElements, so an order's gallery orders are its children.
         */
        @Override
        public Object[] getChildren(Object parentElement) {
            return getElements(parentElement);
        }

        /**
         * Returning null means the viewer cannot look up a child's parent through this provider.
         */
        @Override
        public Object getParent(Object element) {
            return null;
        }

        /**
         * An order with exactly one gallery order is shown as a leaf, and that gallery's fields
         * appear on the order row itself.
         */
        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof ServiceOrderReference) {
                // For example, two gallery orders make the row expandable, while one or none does
                // not.
                if (((ServiceOrderReference) element).getGalleryOrders().size() > 1) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Gives text for each column of order and gallery rows. Through RawDataProvider it also gives
     * raw values, a Date for column 4.
     */
    private class OrderLabelProvider extends LabelProvider implements ITableLabelProvider, RawDataProvider {

        /**
         * No column shows an image.
         */
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Maps a column index to text, following the column order set in createOrderListContent.
         * Rows of other types, and unmatched columns, get an empty string.
         */
        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof ServiceOrderReference) {
                ServiceOrderReference ref = (ServiceOrderReference) element;
                // When an order has a single gallery order, columns 6 to 19 are read from that
                // gallery. With several gallery orders those cells stay empty on the order row and
                // are filled on the child rows.
                boolean showGalleryInfo = ref.getGalleryOrders().size() == 1;

                // Null fields become empty strings in most columns.
                switch (columnIndex) {
                    case 0:
                        return ref.getOrderID() != null ? String.valueOf(ref.getOrderID()) : "";
                    case 1:
                        try {
                            // The owning service ID comes from the parent handle and is looked up
                            // in serviceNames. An unknown ID or a StatusException gives an empty
                            // cell.
                            String id = ref.getParentHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI());
                            Integer idInt = Utils.convertToInteger(id);

                            // serviceNames holds the services loaded in the last refresh.
                            String name = serviceNames.get(idInt);

                            if (name == null) {
                                return "";
                            }

                            return name;
                        } catch (StatusException e) {
                            // the ref doesn't contain a usable parent handle
                            return "";
                        }
                    case 2:
                        return ref.getLabOrderID() != null ? ref.getLabOrderID() : "";
                    case 3:
                        return ref.getName() != null ? ref.getName() : "";
                    case 4:
                        // The order date is formatted with the shared US date-time format. It is
                        // not checked for null here.
                        return CommonFormats.US_DATETIME_FORMAT.format(ref.getOrderDate());
                    case 5:
                        // Suffixes are added to the status only when a release date exists. ",
                        // Held" is added while that date is still ahead, then ", Batch" for part
                        // of a combined order. For example, a future release date on a combined
                        // order gives "<status>, Held, Batch".
                        if (ref.getOrderStatus() != null) {
                            String s = ref.getOrderStatus();

                            // With no release date neither suffix is added, even when the order is
                            // part of a combined order.
                            if (ref.getReleaseDate() != null) {
                                Calendar t = Calendar.getInstance();
                                t.setTime(ref.getReleaseDate());

                                // Uses the same time test as the release menu item: Held is shown
                                // only while now is strictly before the release date.
                                if (Calendar.getInstance().before(t)) {
                                    s += ", Held";
                                }

                                // The Batch flag is checked only inside the release-date branch.
                                if (ref.isPartOfCombinedOrder()) {
                                    s += ", Batch";
                                }
                            }

                            return s;
                        }

                        return "";
                    case 6:
                        // This and the following nested conditionals read the single gallery order
                        // when showGalleryInfo is true, and give an empty string when its field is
                        // null.
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryID() != null ? String.valueOf(((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryID()) : "" : "";
                    case 7:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryTitle() != null ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryTitle() : "" : "";
                    case 8:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryKeyword() != null ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryKeyword() : "" : "";
                    case 9:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getJobType() != null ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getJobType().getDescription() : "" : "";
                    case 10:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryReference() != null ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getGalleryReference() : "" : "";
                    case 11:
                        // Custom columns pass through whatever getCustomField returns for the
                        // fixed keys customGroup and custom1 to custom8.
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("customGroup") : "";
                    case 12:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom1") : "";
                    case 13:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom2") : "";
                    case 14:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom3") : "";
                    case 15:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom4") : "";
                    case 16:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom5") : "";
                    case 17:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom6") : "";
                    case 18:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom7") : "";
                    case 19:
                        return showGalleryInfo ? ((GalleryOrderReference) ref.getGalleryOrders().get(0)).getCustomField("custom8") : "";
                    case 20:
                        return ref.getShipVia() != null ? ref.getShipVia() : "";
                    case 21:
                        return ref.getTrackingNumber() != null ? ref.getTrackingNumber() : "";
                    default:
                        break;
                }
            } else if (element instanceof GalleryOrderReference) {
                // Child rows fill only columns 6 to 19. Every other column falls through to the
                // empty string at the end.
                GalleryOrderReference ref = (GalleryOrderReference) element;
                switch (columnIndex) {
                    case 6:
                        return ref.getGalleryID() != null ? String.valueOf(ref.getGalleryID()) : "";
                    case 7:
                        return ref.getGalleryTitle() != null ? ref.getGalleryTitle() : "";
                    case 8:
                        return ref.getGalleryKeyword() != null ? ref.getGalleryKeyword() : "";
                    case 9:
                        return ref.getJobType() != null ? ref.getJobType().getDescription() : "";
                    case 10:
                        return ref.getGalleryReference() != null ? ref.getGalleryReference() : "";
                    case 11:
                        return ref.getCustomField("customGroup");
                    case 12:
                        return ref.getCustomField("custom1");
                    case 13:
                        return ref.getCustomField("custom2");
                    case 14:
                        return ref.getCustomField("custom3");
                    case 15:
                        return ref.getCustomField("custom4");
                    case 16:
                        return ref.getCustomField("custom5");
                    case 17:
                        return ref.getCustomField("custom6");
                    case 18:
                        return ref.getCustomField("custom7");
                    case 19:
                        return ref.getCustomField("custom8");
                    default:
                        break;
                }
            }
            return "";
        }

        /**
         * For a ServiceOrderReference in column 4, returns the order Date itself. Everything else
         * returns the cell text.
         */
        @Override
        public Object getRawData(Object element, int index) {
            // Only the Order Date column has a raw value that differs from its displayed text.
            if (index == 4) {
                if (element instanceof ServiceOrderReference) {
                    ServiceOrderReference serviceOrderReference = (ServiceOrderReference) element;
                    return serviceOrderReference.getOrderDate();
                }
            }
            // A gallery child row in column 4 falls through to getColumnText, which returns an
            // empty string for it.
            return getColumnText(element, index);
        }
    }

    /** Toolbar action that refreshes the view */
    private Action refreshAction = new Action("Refresh", CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_refresh.png")) {
        // The Refresh action queries again with the current filter, keeping the page position.
        @Override
        public void run() {
            refresh();
        }
    };

}
