/*
 * Shows a paged, searchable list of orders in an Eclipse e4 part, with revenue, net pay and batch
 * fee totals beside it. The view keeps the current query in filterData. Refresh, the filter dialog
 * and the Next and Previous buttons all pass it to the OrdersManager singleton and do not update
 * the widgets themselves. The manager reports back through handleOrderManagerUpdate, which adopts
 * the returned filter, trims the look-ahead row, sets the paging buttons and range label, fills
 * the totals, and adds or removes the batch sections. The listener is registered in the
 * constructor and removed in dispose, and the callback works on the widgets that createPartControl
 * builds.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.order.OrderFulfillmentFilterData;
import com.ixdedor.client.publisher.order.ViewOrderPDFJob;
import com.ixdedor.client.publisher.ui.OrderTableViewer;
import com.ixdedor.client.publisher.ui.dialogs.FilterOrdersDialog;
import com.ixdedor.client.publisher.ui.dialogs.FormWizardDialog;
import com.ixdedor.client.publisher.ui.wizards.ExportOrderWizard;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.OrderFulfillmentManager;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.common.core.data.order.GalleryOrderReference;
import com.ixdedor.common.core.data.order.OrderReference;
import com.ixdedor.common.core.data.order.OrdersSummary;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Implements the manager's update listener so that every finished order load is pushed into this
 * view's widgets.
 */
public class OrdersView implements Constants, OrdersManager.OrdersManagerUpdateListener
{
    public static final String ID = "com.ixdedor.client.views.OrdersView";

    private OrderTableViewer orderTableViewer;
    private Button export;
    private Button next;
    private Button previous;
    /**
     * The current query: date range, page start index, batch and pending-payout criteria. The
     * constructor narrows the fresh object, and it is later replaced by the filter dialog's result
     * and by the data each manager update carries.
     */
    private OrderFilterData filterData = new OrderFilterData();

    private Form form;
    /**
     * MessageFormat pattern for the form title, where {0} takes the summary's total order count;
     * 42 gives "Orders (42)", and larger counts get locale grouping such as "1,234".
     */
    private String FORM_TEXT_TEMPLATE = "Orders ({0})";

    private Label currentOrders;
    private Label revenue;
    private Section netPaySection;
    private Section batchFeeSection;

    /**
     * Formatted fee texts are kept apart from the labels because the Net Pay and Batch Fee labels
     * are disposed and rebuilt with their sections, and a rebuilt label takes its text from these
     * fields.
     */
    private String netPayString;
    private String batchFeeString;

    /**
     * Mirror the two "Show" checkboxes. The extended flag is applied to the viewer again on every
     * update, and the custom flag is passed to the filter dialog.
     */
    protected boolean showExtendedDetails;
    protected boolean showCustomDetails;

    private FormToolkit toolkit;
    private Section revenueSection;
    /**
     * Holds a bottom-aligned spacer, the Revenue section, and the Net Pay and Batch Fee sections
     * that appear only when batch information is present.
     */
    private Composite finacialDetailsComposite;
    private Label netPay;
    private Label batchFee;


    /**
     * Active shell injected by the e4 context, used as the parent of the filter dialog and the
     * export wizard.
     */
    @Inject @Named("activeShell") Shell shell;

    /**
     * Used by the fulfillment menu action to show and activate the fulfillment part.
     */
    @Inject EPartService partService;

    /**
     * Registers with the manager and sets the default date range to run from one year back up to
     * the moment of construction.
     */
    public OrdersView()
    {
        // Paired with removeListener in dispose; without that the singleton would keep calling
        // into this view after it is closed.
        OrdersManager.getInstance().addListener(this);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);

        filterData.setStartDate(calendar.getTime());
        filterData.setEndDate(new Date());
    }

    /**
     * Called by dependency injection once the fields are injected. It builds the header form with
     * a gradient title, adds the search field and Refresh action to the toolbar, and lays out a
     * two-column body. It then sets the status line and starts the first load, whose result
     * arrives later through handleOrderManagerUpdate.
     */
    @PostConstruct
    public void createPartControl(final IWorkbenchWindow window, Composite parent)
    {
        toolkit = new FormToolkit(parent.getDisplay());
        final FormColors colors = toolkit.getColors();
        final Color top = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END");
        final Color bot = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START");
        form = toolkit.createForm(parent);
        form.setText("Orders");
        // Two gradient colours with one stop at 100 percent, drawn vertically because the last
        // argument is true.
        form.setTextBackground(new Color[]{top, bot}, new int[]{100}, true);
        // Two columns: the order list with paging on the left, and the action column built in
        // createOrderListContent on the right.
        form.getBody().setLayout(new GridLayout(2, false));

        form.getToolBarManager().add(new ControlContribution("Search")
        {
            @Override
            protected Control createControl(Composite parent)
            {
                Composite main = new Composite(parent, SWT.NONE);
                GridDataFactory.fillDefaults().applyTo(main);
                GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);

                // Off macOS a separate search icon label is added, which turns the composite into
                // two columns; on macOS only the text field is shown.
                boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);

                if (!isMac)
                {
                    ((GridLayout) main.getLayout()).numColumns = 2;

                    Image searchImage = Activator
                            .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif")
                            .createImage();

                    Label l = new Label(main, SWT.NONE);
                    l.setImage(searchImage);
                }

                Text t = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
                // The width hint is 250 pixels, and -1 leaves the height at its default.
                GridDataFactory.fillDefaults().hint(250, -1).applyTo(t);
                t.addModifyListener(new ModifyListener()
                {
                    @Override
                    public void modifyText(ModifyEvent e)
                    {
                        // Each change passes the whole text to the viewer. No OrdersManager
                        // refresh is requested here, so searching works on the rows already
                        // loaded.
                        orderTableViewer.setSearchFilter(((Text) e.widget).getText());
                    }
                });
                return main;
            }
        });

        form.getToolBarManager().add(refreshAction);
        form.updateToolBar();

        createOrderListContent(toolkit, form.getBody());


        // The cast reaches the status line manager, so the injected window must be a
        // WorkbenchWindow or a ClassCastException is thrown.
        IStatusLineManager statusLine = ((WorkbenchWindow) window).getStatusLineManager();

        PublisherUIUtils.setLabStatusMessage(statusLine);

        // Starts the first load; until its callback runs, the list is empty and the labels keep
        // their initial texts.
        refresh();
    }

    /**
     * Builds both columns. The left holds the tree viewer with its context menu and a Previous,
     * range label and Next row. The right holds the Actions section, the Show checkboxes and the
     * financial composite with Revenue.
     */
    private void createOrderListContent(FormToolkit toolkit, Composite parent)
    {
        Composite main = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
        GridLayoutFactory.fillDefaults().applyTo(main);

        orderTableViewer = new OrderTableViewer(main);

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
        	.applyTo(orderTableViewer.getTree());
        // A double-click takes the same path as the View button and the View Order menu item.
        orderTableViewer.addDoubleClickListener(eventDoubleClickListener);

        Menu menuGalleryActions = new Menu(parent);
        MenuItem viewPDF = new MenuItem(menuGalleryActions, SWT.PUSH);
        viewPDF.setText("View Order");
        viewPDF.setImage(Activator
                .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-file-pdf.png")
                .createImage());

        viewPDF.addSelectionListener(btnViewSelection);

        MenuItem viewFulfillements = new MenuItem(menuGalleryActions, SWT.PUSH);
        viewFulfillements.setText("View Fulfillments");
        viewFulfillements.setImage(Activator
                .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_fulfillment.png")
                .createImage());

        viewFulfillements.addSelectionListener(viewFulilmentListener);

        // The context menu's items act on the tree's current selection, not on the row under the
        // pointer.
        orderTableViewer.getTree().setMenu(menuGalleryActions);


        Composite paginationComp = toolkit.createComposite(main);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER)
                .applyTo(paginationComp);
        // Three equal columns hold Previous, the range label and Next in that order.
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true).applyTo(paginationComp);

        previous = toolkit.createButton(paginationComp, "< Previous", SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(previous);
        previous.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                previous();
            }
        });

        // Shows the 1-based range of visible orders, for example "101 - 150";
        // handleOrderManagerUpdate sets its text.
        currentOrders = toolkit.createLabel(paginationComp, "", SWT.CENTER);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(100, -1)
                .applyTo(currentOrders);

        next = toolkit.createButton(paginationComp, "Next >", SWT.PUSH);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(next);
        next.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                next();
            }
        });


        // Right-hand column, created on the form body so it becomes the body's second grid cell.
        Composite compActions = toolkit.createComposite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(compActions);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(compActions);

        Section secActions = toolkit.createSection(compActions, Section.TITLE_BAR);
        secActions.setText("Actions");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(secActions);
        GridLayoutFactory.fillDefaults().applyTo(secActions);

        Composite secActionsClient = toolkit.createComposite(secActions);
        GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(secActionsClient);
        GridDataFactory.fillDefaults().applyTo(secActionsClient);

        // Final because the selection listener below enables or disables it.
        final Button view = toolkit.createButton(secActionsClient, "View", SWT.PUSH);
        view.setImage(Activator
                .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-file-pdf.png")
                .createImage());
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(100, -1).applyTo(view);
        view.addSelectionListener(btnViewSelection);

        Button filter = toolkit.createButton(secActionsClient, "Filter", SWT.PUSH);
        filter.setImage(Activator
                .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-filter.png")
                .createImage());
        GridDataFactory.fillDefaults().applyTo(filter);
        filter.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                filterOrders();
            }
        });

        export = toolkit.createButton(secActionsClient, "Export", SWT.PUSH);
        export.setImage(Activator
                .imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-export.png")
                .createImage());
        export.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        export.addSelectionListener(exportListener);

        secActions.setClient(secActionsClient);

        // View and View Order act on one order, so both are enabled only when exactly one row is
        // selected; View Fulfillments is left alone because its handler checks the element type
        // itself.
        orderTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection =
                        (IStructuredSelection) orderTableViewer.getSelection();

                view.setEnabled(selection.size() == 1);
                viewPDF.setEnabled(selection.size() == 1);
            }
        });

        Section secFilter = toolkit.createSection(compActions, Section.TITLE_BAR);
        secFilter.setText("Show");

        Composite secFilterClient = toolkit.createComposite(secFilter);
        secFilterClient.setLayout(new GridLayout());

        final Button showFinancialDetails =
                toolkit.createButton(secFilterClient, "Extended Details", SWT.CHECK);

        showFinancialDetails.setSelection(false);
        // Applies the checkbox to the viewer at once and keeps the flag, so the choice survives
        // later setInput calls.
        showFinancialDetails.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                orderTableViewer.setShowExtendedDetails(showFinancialDetails.getSelection());
                showExtendedDetails = showFinancialDetails.getSelection();
            }
        });

        final Button showCustomDataDetails =
                toolkit.createButton(secFilterClient, "Custom Details", SWT.CHECK);
        showCustomDataDetails.setSelection(false);
        showCustomDataDetails.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                orderTableViewer.setShowCustomDetails(showCustomDataDetails.getSelection());
                showCustomDetails = showCustomDataDetails.getSelection();
            }
        });

        secFilter.setClient(secFilterClient);

        // The spacer grabs the extra vertical space and aligns to the end, which pushes the
        // Revenue section and any fee sections to the bottom of the column.
        finacialDetailsComposite = toolkit.createComposite(compActions);
        GridLayoutFactory.fillDefaults().applyTo(finacialDetailsComposite);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(finacialDetailsComposite);

        Label spacer = toolkit.createLabel(finacialDetailsComposite, "");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(false, true)
                .applyTo(spacer);

        revenueSection = toolkit.createSection(finacialDetailsComposite, Section.TITLE_BAR);
        revenueSection.setText("Revenue");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(revenueSection);

        Composite revSectionClient = toolkit.createComposite(revenueSection);
        GridLayoutFactory.fillDefaults().applyTo(revSectionClient);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(revSectionClient);

        revenue = toolkit.createLabel(revSectionClient, "$ 0.00");
        GridDataFactory.fillDefaults()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(true, false).applyTo(revenue);

        spacer = toolkit.createLabel(compActions, "");
        spacer = toolkit.createLabel(compActions, "");

        revenueSection.setClient(revSectionClient);
    }

    /**
     * Builds the Batch Fee section only when it is absent or disposed, so repeated calls leave one
     * instance. After moveBelow, this section sits directly under Revenue. When
     * createNetPaySection runs first, the order becomes Revenue, Batch Fee, Net Pay: Net Pay moves
     * under Revenue, then Batch Fee is appended and moved under Revenue ahead of it.
     */
    protected void createBatchFeeSection()
    {
        if (batchFeeSection == null || batchFeeSection.isDisposed())
        {
            batchFeeSection = toolkit.createSection(finacialDetailsComposite, Section.TITLE_BAR);
            batchFeeSection.setText("Batch Fee");
            GridDataFactory.fillDefaults().grab(true, false).applyTo(batchFeeSection);

            Composite batchFeeSectionClient = toolkit.createComposite(batchFeeSection);
            GridLayoutFactory.fillDefaults().applyTo(batchFeeSectionClient);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(batchFeeSectionClient);

            batchFee = toolkit.createLabel(batchFeeSectionClient, "$ 0.00");
            GridDataFactory.fillDefaults()
                    .align(SWT.CENTER, SWT.CENTER)
                    .grab(true, false).applyTo(batchFee);

            // A null string leaves the "$ 0.00" placeholder; otherwise the text computed by the
            // last update is shown at once.
            if (batchFeeString != null)
            {
                batchFee.setText(batchFeeString);
            }

            batchFeeSection.setClient(batchFeeSectionClient);
            batchFeeSection.moveBelow(revenueSection);
        }
    }

    /**
     * Same pattern as the batch fee section: it is built once while absent, filled from
     * netPayString, and placed directly under Revenue.
     */
    protected void createNetPaySection()
    {
        if (netPaySection == null || netPaySection.isDisposed())
        {
            netPaySection = toolkit.createSection(finacialDetailsComposite, Section.TITLE_BAR);
            netPaySection.setText("Net Pay");
            GridDataFactory.fillDefaults().grab(true, false).applyTo(netPaySection);

            Composite netPaySectionClient = toolkit.createComposite(netPaySection);
            GridLayoutFactory.fillDefaults().applyTo(netPaySectionClient);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(netPaySectionClient);

            netPay = toolkit.createLabel(netPaySectionClient, "$ 0.00", SWT.BORDER);
            GridDataFactory.fillDefaults()
                    .align(SWT.CENTER, SWT.CENTER)
                    .grab(true, false).applyTo(netPay);

            if (netPayString != null)
            {
                netPay.setText(netPayString);
            }

            netPaySection.setClient(netPaySectionClient);
            netPaySection.moveBelow(revenueSection);
        }
    }

    /**
     * Only OK adopts the dialog's data and requests a reload; Cancel leaves filterData and the
     * list untouched. The current custom-details flag is passed so the dialog can match the
     * columns shown.
     */
    protected void filterOrders()
    {
        FilterOrdersDialog dialog = new FilterOrdersDialog(shell, filterData, showCustomDetails);

        if (dialog.open() == Dialog.OK)
        {
            filterData = dialog.getUpdatedData();
            OrdersManager.getInstance().refresh(filterData);
        }
    }

    /**
     * Moves forward by the server page size, for example from start 0 to 50 with a size of 50. No
     * bound is checked here; handleOrderManagerUpdate disables Next when no further page was
     * reported.
     */
    protected void next()
    {
        if (filterData != null)
        {
            int index =
                    filterData.getStartIndex() + OrdersManager.getInstance().getServerOrderSize();

            filterData.setStartIndex(index);

            OrdersManager.getInstance().refresh(filterData);
        }
    }

    /**
     * Steps back by one page size and clamps at zero. From start 30 with a size of 50, -20 becomes
     * 0. At start 0 nothing is requested.
     */
    protected void previous()
    {
        if (filterData != null && filterData.getStartIndex() != 0)
        {
            int index =
                    filterData.getStartIndex() - OrdersManager.getInstance().getServerOrderSize();

            if (index < 0)
            {
                index = 0;
            }

            filterData.setStartIndex(index);

            OrdersManager.getInstance().refresh(filterData);
        }
    }


    /**
     * When the manager has flagged an automatic refresh, one reload is made and the flag is
     * cleared, so later focus changes do not reload again.
     */
    @Focus
    public void setFocus()
    {
        if (OrdersManager.getInstance().isAutoRefresh())
        {
            refresh();
            OrdersManager.getInstance().setAutoRefresh(false);
        }

        orderTableViewer.getTree().setFocus();
    }

    /**
     * Stops manager callbacks once the part is torn down, because the callback writes to widgets
     * that are then disposed.
     */
    @PreDestroy
    public void dispose()
    {
        OrdersManager.getInstance().removeListener(this);
    }

    /**
     * A GalleryOrderReference row resolves to the OrderReference at the root of its tree path; a
     * selected OrderReference is used directly. Any other element, or an empty selection,
     * schedules nothing.
     */
    private void viewOrderAsPDF()
    {

        // The cast relies on the viewer being tree-based; getPaths is needed to reach a child
        // row's parent order.
        TreeSelection selection = (TreeSelection) orderTableViewer.getSelection();


        if (!selection.isEmpty())
        {
            Object element = selection.getFirstElement();

            OrderReference order = null;

            if (element instanceof GalleryOrderReference && selection.getPaths().length > 0
                    && selection.getPaths()[0].getFirstSegment() instanceof OrderReference)
            {
                order = (OrderReference)selection.getPaths()[0].getFirstSegment();
            }
            else if (element instanceof OrderReference)
            {
                order = (OrderReference) element;
            }

            if (order != null)
            {
                ViewOrderPDFJob job = new ViewOrderPDFJob(order);
                job.schedule();
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so these listeners exist when
     * createPartControl attaches them.
     */
    private IDoubleClickListener eventDoubleClickListener = new IDoubleClickListener()
    {
        @Override
        public void doubleClick(DoubleClickEvent e)
        {
            viewOrderAsPDF();
        }
    };



    /**
     * Uses only the first selected element and reacts only to an OrderReference. Its numeric ID is
     * turned into a string for the fulfillment filter, so a child gallery row opens nothing.
     */
    private SelectionAdapter viewFulilmentListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            IStructuredSelection selection =
                    (IStructuredSelection) orderTableViewer.getSelection();

            Object o = selection.getFirstElement();

            if(o instanceof OrderReference){
                OrderFulfillmentFilterData data = new OrderFulfillmentFilterData();
                data.setOrderID(String.valueOf(((OrderReference)o).getID()));

                // The fulfillment view is brought up, and created on first use, before the
                // filtered refresh.
                partService.showPart("com.ixdedor.client.views.OrderFullfilmentView", EPartService.PartState.ACTIVATE);

                OrderFulfillmentManager.getInstance().refresh(data);

            }
        }
    };



    private SelectionAdapter btnViewSelection = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            viewOrderAsPDF();
        }
    };



    /**
     * The wizard receives the customer ID and the current filterData, so an export follows the
     * same criteria as the list on screen.
     */
    private SelectionAdapter exportListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            FormWizardDialog dialog =
                    new FormWizardDialog(shell, new ExportOrderWizard(CustomerManager
                            .getInstance().getCustID(), filterData));
            dialog.open();
        }
    };


    /**
     * The manager returns up to one row more than its page size as a look-ahead. With a size of
     * 50, 51 rows means another page exists: row index 50 is removed, 50 are shown and Next is
     * enabled. 37 rows means this is the last page and Next is disabled.
     */
    @Override
    public void handleOrderManagerUpdate(OrderFilterData data)
    {
        // The filter the results came from is taken first, so buttons, range label and fees
        // reflect it, and Next, Previous and Refresh go on from it.
        filterData = data;
        // Works on a copy, so removing the look-ahead row leaves the manager's own list unchanged.
        List<OrderReference> orders = new ArrayList<>(OrdersManager.getInstance().getOrders());


        int orgSize = orders.size();
        int plusOrderSize =  OrdersManager.getInstance().getServerOrderSize() + 1;

        if (orgSize == plusOrderSize)
        {
            // Removal by int index: the page size equals the last index when the list has size
            // plus one entries.
            orders.remove(OrdersManager.getInstance().getServerOrderSize());
            next.setEnabled(true);
        }
        else
        {
            next.setEnabled(false);
        }

        // Previous is available on every page except the first.
        if (filterData.getStartIndex() == 0)
        {
            previous.setEnabled(false);
        }
        else
        {
            previous.setEnabled(true);
        }

        // Set before setInput so the new rows are built with the current column choice.
        orderTableViewer.setShowExtendedDetails(showExtendedDetails);
        orderTableViewer.setInput(orders);


        // Range example with a size of 50 and start 100: 51 rows gives "101 - 150", 37 rows gives
        // "101 - 137", and no rows gives "0 - 0".
        if (orders.size() == 0)
        {
            currentOrders.setText("0 - 0");
        }
        else
        {
            currentOrders.setText(MessageFormat.format("{0} - {1}",
                    filterData.getStartIndex() + 1, (orgSize == plusOrderSize ? filterData.getStartIndex()
                            + OrdersManager.getInstance().getServerOrderSize()
                            : filterData.getStartIndex() + orders.size())));
        }

        // Without a summary the totals stay 0.0, so Revenue and Net Pay show zero in the default
        // locale's currency format.
        double total = 0.0;
        double payout = 0.0;

        boolean pendingPayout = false;

        if (OrdersManager.getInstance().getOrdersSummary() != null)
        {
            OrdersSummary summary = OrdersManager.getInstance().getOrdersSummary();
            total = summary.getTotal();
            payout = summary.getNetPay();

            form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE, summary.getTotalOrders()));
        }
        else
        {
            form.setText("Orders");
        }

        // On the first page of a batch query, the batch's own payout replaces the summary's net
        // pay; later pages keep the summary figure.
        if (filterData.getBatchInformation() != null && filterData.getStartIndex() == 0)
        {
            payout = filterData.getBatchInformation().getPayout();
        }


        // A filter that asks for pending payouts without a batch shows "Pending" instead of an
        // amount.
        if (filterData.getPendingPayout() == OrderFilterData.Pending.YES && filterData.getBatchInformation() == null)
        {
            netPayString = "Pending";
        }
        else
        {
            netPayString =
                    pendingPayout ? "Pending" : DecimalFormat.getCurrencyInstance().format(payout);
        }

        // The batch fee is computed only on the first page of a batch query; on later pages of
        // that batch the value from the first page stays in place.
        if (filterData.getBatchInformation() != null && filterData.getStartIndex() == 0)
        {
            batchFeeString =
                    DecimalFormat.getCurrencyInstance().format(
                            filterData.getBatchInformation().getBatchFee());
        }

        // The strings are set before both calls. updateFees writes them into labels that already
        // exist, and showBatchRelatedInformation builds any missing sections, which read the same
        // strings.
        updateFees();
        showBatchRelatedInformation();

        revenue.setText(DecimalFormat.getCurrencyInstance().format(total));
        // Lays out again so the label can resize for a longer currency text.
        revenue.getParent().layout();
    }

    /**
     * Skips labels that are not built yet or were disposed with their section; those take their
     * text when the section is rebuilt.
     */
    private void updateFees()
    {
        if (netPay != null && !netPay.isDisposed())
        {
            netPay.setText(netPayString);
        }

        if (batchFee != null && !batchFee.isDisposed())
        {
            batchFee.setText(batchFeeString);
        }
    }

    /**
     * Reloads with the current filterData, keeping the page start index, and asks for batch dates;
     * results arrive through the listener, not as return values.
     */
    public void refresh()
    {
        OrdersManager.getInstance().refresh(filterData);
        OrdersManager.getInstance().refreshBatchDates();
    }

    /**
     * With batch information both fee sections are ensured; without it they are disposed and their
     * fields nulled so they can be built again later. The financial composite is then redrawn and
     * laid out so the remaining sections move into place.
     */
    protected void showBatchRelatedInformation()
    {
        if (filterData.getBatchInformation() != null)
        {
            createNetPaySection();
            createBatchFeeSection();
        }
        else
        {
            if(netPaySection != null && !netPaySection.isDisposed()){
                netPaySection.dispose();
                netPaySection = null;
            }
            if(batchFeeSection != null && !batchFeeSection.isDisposed()){
                batchFeeSection.dispose();
                batchFeeSection = null;
            }
        }

        revenueSection.getParent().redraw();
        revenueSection.getParent().layout();
    }


    /**
     * A field initializer, so the action exists before createPartControl adds it to the toolbar;
     * running it goes through refresh.
     */
    private Action refreshAction =
            new Action("Refresh", CommonClientUI.getDefault().getImageDescriptor(
                    "icons/nav/nav_refresh.png"))
            {
                @Override
                public void run()
                {
                    refresh();
                }
            };


}
