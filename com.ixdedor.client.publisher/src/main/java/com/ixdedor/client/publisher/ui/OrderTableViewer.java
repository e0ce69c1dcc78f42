/*
 * Shows a list of orders in a sortable, filterable SWT tree, one row per order, with the order's
 * gallery orders as child rows when there are two or more. Columns are rebuilt from two flags, and
 * every column carries a fixed Integer id in its data, so the label provider, sorter and tooltip
 * code pick values by id rather than by position. The content provider turns a List input into
 * order rows, and the label provider turns each row into cell text and a notes icon. The sorter
 * orders top-level rows by the tree's sort column and direction, and a search filter built on the
 * same label provider hides rows. Hovering over the notes cell of an order with notes opens a
 * small shell with the notes, and clicking that shell selects the row as a click on the tree
 * would.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.GalleryOrderReference;
import com.ixdedor.common.core.data.order.OrderReference;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Owns the tree's columns and sort state; the input is expected to be a List of OrderReference, as
 * OrderContentProvider reads it.
 */
public class OrderTableViewer extends TreeViewer {
    
    /**
     * When true, createColumns adds ten extended columns: Job Type, Vando Setting, the cost
     * breakdown and the fee columns. This also moves the Notes column from tree position 6 to 8,
     * which the tooltip code relies on.
     */
    private boolean showExtendedDetails = false;
    
    /**
     * Icon returned by getColumnImage in the Notes column for orders with non-empty notes; it is
     * created once, when the viewer is built.
     */
    private Image notepad = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/file_obj.gif").createImage();
    
    /**
     * When true, createColumns appends the Custom Group and Custom 1 to 8 columns (ids 20 to 28)
     * after Pay Date, so they never shift the earlier columns.
     */
    private boolean showCustomDetails = false;
    
    /**
     * Row filter that shares the label provider; its column count must match the tree's, so redraw
     * updates it after rebuilding columns.
     */
    private SearchableFilter filter;
    
    public OrderTableViewer(Composite parent) {
        // MULTI lets several rows be selected at once, which TooltipLabelListener's CTRL handling
        // builds on.
        super(parent,  SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        createColumns();
        getTree().setHeaderVisible(true);
        getTree().setLinesVisible(true);
        getTree().setSortDirection(SWT.DOWN);
        setContentProvider(new OrderContentProvider());
        OrderLabelProvider orderLabelProvider = new OrderLabelProvider();
        setLabelProvider(orderLabelProvider);   
        setSorter(new OrderTableSorter());        
        // Columns are created before the filter so getColumnCount gives the real count. The one
        // label provider instance goes to both the viewer and the filter, so filtering sees the
        // same cell text that is shown.
        filter = new SearchableFilter(orderLabelProvider, getTree().getColumnCount());
        setFilters(new ViewerFilter[] {filter });
        // Tooltip listeners are hooked last, once the tree and its columns exist.
        setupTooltips();
    }
    
    /**
     * The flag only takes effect when redraw rebuilds the columns. The rebuild also resets sorting
     * to Order Date descending, because createColumns sets that sort column every time.
     */
    public void setShowExtendedDetails(boolean enable) {
        showExtendedDetails = enable;
        redraw();
    }
    
    /**
     * Same rebuild as setShowExtendedDetails; the custom columns only appear or vanish once redraw
     * runs.
     */
    public void setShowCustomDetails(boolean enable) {
        showCustomDetails = enable;
        redraw();
    }
    
    /**
     * Sets the search filter.
     * 
     * @param text the text to filter on
     */
    public void setSearchFilter(String text) {
        // Stores the text in the filter, then refresh re-runs all filters over the input so rows
        // are shown or hidden.
        filter.setFilter(text);
        refresh();
    }
    
    /**
     * Rebuilds the columns to match the current flags. Drawing is suspended while old columns are
     * disposed and new ones created, so the tree never paints a half-built header. The filter's
     * column count is then synced, and refresh asks the label provider again for every cell
     * because column positions have changed.
     */
    private void redraw() {
        getTree().setRedraw(false);
        // Every column is disposed, including the current sort column, so createColumns must set a
        // new one.
        for (TreeColumn column: getTree().getColumns()){
            column.dispose();
        }
        createColumns();
        getTree().setRedraw(true);
        
        //set number of columns
        filter.setNumColumns(getTree().getColumnCount());
        
        refresh();
    }
    
    /**
     * Appends columns in display order, each with its fixed id in setData and the shared
     * sortListener. Ids stay fixed while positions vary: with both flags off the tree has 10
     * columns and position 4 holds id 6 (Customer Name); with both on it has 29 columns and every
     * position equals its id.
     */
    private void createColumns() {
        TreeColumn column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Order ID");
        column.setWidth(80);
        column.setResizable(true);
        // This id is what getColumnText, getColumnImage, the sorter and nothing else switch on;
        // keep each id unique and unchanged if columns are reordered.
        column.setData(new Integer(0));
        column.addSelectionListener(sortListener);
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Order Date");
        column.setWidth(85);
        column.setResizable(true);
        column.setData(new Integer(1));
        column.addSelectionListener(sortListener);
        
        // Order Date descending is the default sort and is applied on every rebuild, which is why
        // toggling a details flag drops any sort the user chose.
        getTree().setSortColumn(column);
        getTree().setSortDirection(SWT.DOWN);
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Job ID");
        column.setWidth(115);
        column.setResizable(true);
        column.setData(new Integer(2));
        column.addSelectionListener(sortListener);
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Job Title");
        column.setWidth(150);
        column.setResizable(true);
        column.setData(new Integer(3));
        column.addSelectionListener(sortListener);
        
        // Extended ids 4 and 5 sit between Job Title and Customer Name.
        if (showExtendedDetails) {
            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Job Type");
            column.setWidth(70);
            column.setResizable(true);
            column.setData(new Integer(4));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Vando Setting");
            column.setWidth(100);
            column.setResizable(true);
            column.setData(new Integer(5));
            column.addSelectionListener(sortListener);
        }
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Customer Name");
        column.setWidth(150);
        column.setResizable(true);
        column.setData(new Integer(6));
        column.addSelectionListener(sortListener);
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Status");
        column.setWidth(70);
        column.setResizable(true);
        column.setData(new Integer(7));
        column.addSelectionListener(sortListener);
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Notes");
        column.setWidth(60);
        column.setResizable(true);
        column.setData(new Integer(8));
        column.addSelectionListener(sortListener);
        
        // Extended cost breakdown, ids 9 to 13, placed before Total.
        if (showExtendedDetails) {
            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Sub-Total");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(9));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Shipping");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(10));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Handling");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(11));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Tax");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(12));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Discount");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(13));
            column.addSelectionListener(sortListener);
        }
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Total");
        column.setWidth(80);
        column.setResizable(true);
        column.setData(new Integer(14));
        column.addSelectionListener(sortListener);
        
        // Extended fee columns, ids 15 to 17, placed between Total and Net Pay.
        if (showExtendedDetails) {
            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Processing");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(15));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Lab Printing");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(16));
            column.addSelectionListener(sortListener);

            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Lab Shipping");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(17));
            column.addSelectionListener(sortListener);
        }
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Net Pay");
        column.setWidth(80);
        column.setResizable(true);
        column.setData(new Integer(18));
        column.addSelectionListener(sortListener);
        
        column = new TreeColumn(getTree(), SWT.NONE);
        column.setText("Pay Date");
        column.setWidth(80);
        column.setResizable(true);
        column.setData(new Integer(19));
        column.addSelectionListener(sortListener);
        
        // Nine columns: Custom Group with id 20, then Custom 1 to 8 with ids 21 to 28, matching
        // the custom field keys read in getColumnText and the sorter.
        if (showCustomDetails) {
            column = new TreeColumn(getTree(), SWT.NONE);
            column.setText("Custom Group");
            column.setWidth(80);
            column.setResizable(true);
            column.setData(new Integer(20));
            column.addSelectionListener(sortListener);
            // i runs from 1 to 8, so Custom i gets id 20 + i; Custom 3, for example, gets id 23.
            for (int i = 1; i <= 8; i++) {
                column = new TreeColumn(getTree(), SWT.NONE);
                column.setText("Custom " + i);
                column.setWidth(80);
                column.setResizable(true);
                column.setData(new Integer(20+i));
                column.addSelectionListener(sortListener);
            }
        }
    }
    
    /**
     * Gets the title string to display for a particular gallery.
     */
    protected String getGalleryTitle(boolean showEmpty, OrderReference order, GalleryOrderReference galleryOrder) {
        // showEmpty blanks the title for rows without exactly one gallery, but a test order still
        // shows the marker. A test order with two galleries shows "[TEST ORDER]", while one with a
        // single gallery titled Spring shows "[TEST ORDER] Spring". galleryOrder is only read when
        // showEmpty is false, so it may be null otherwise.
        return showEmpty ? (order.isTestOrder() ? "[TEST ORDER]" : "") : (order.isTestOrder() ? "[TEST ORDER] " + galleryOrder.getGalleryTitle() : galleryOrder.getGalleryTitle());
    }

    /**
     * Gets the job type description to display for a particular gallery order.
     */
    protected String getJobType(boolean showEmpty, GalleryOrderReference galleryOrder) {
        // A missing job type falls back to the description of JobType.NONE. galleryOrder is only
        // dereferenced when showEmpty is false, so callers may pass null with showEmpty true.
        return showEmpty ? "" : ((galleryOrder.getJobType() != null) ? galleryOrder.getJobType().getDescription() : JobType.NONE.getDescription());
    }
    
    /**
     * Shared by every column header. Field initializers run before the constructor body, so this
     * is already set when the constructor calls createColumns. The tree only stores the sort
     * column and direction; refresh makes the viewer re-sort through OrderTableSorter, which reads
     * both back.
     */
    private SelectionAdapter sortListener = new SelectionAdapter(){
        public void widgetSelected(SelectionEvent e) {
            // determine new sort column and direction
            TreeColumn sortColumn = getTree().getSortColumn();
            TreeColumn currentColumn = (TreeColumn) e.widget;
            int dir = getTree().getSortDirection();
            // Clicking the current sort column flips its direction; clicking another column makes
            // it the sort column, ascending. For example, with Total sorted UP, clicking Total
            // gives DOWN, while clicking Status gives Status UP.
            if (sortColumn == currentColumn) {
                dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;
            } else {
                getTree().setSortColumn(currentColumn);
                dir = SWT.UP;
            }

            // sort the data based on column and direction
            getTree().setSortDirection(dir);

            // update data displayed in table
            refresh();
        }
    };
    
    /**
     * Serves a two-level tree: a List input gives the top-level order rows, and an OrderReference
     * gives its gallery orders as children. It keeps no state, so dispose and inputChanged have
     * nothing to do.
     */
    public class OrderContentProvider implements ITreeContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // The unchecked cast takes every element to be an OrderReference. toArray works on any
            // list, but the label provider and sorter only fill in OrderReference and
            // GalleryOrderReference elements.
            if (inputElement instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<OrderReference> orders = (List<OrderReference>) inputElement;
                return orders.toArray();
            }
            else if (inputElement instanceof OrderReference) {
                OrderReference order = (OrderReference) inputElement;
                return order.getGalleryOrders().toArray();
            }
            // Any other input, including null, yields no rows.
            return new Object[0];
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            // Children come from the same logic, so an OrderReference expands into its gallery
            // orders and a GalleryOrderReference yields none.
            return getElements(parentElement);
        }

        @Override
        public Object getParent(Object element) {
            // Parents are not tracked, so no element reports one.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // An order expands only when it has two or more gallery orders. With exactly one, that
            // gallery's data is shown on the order row itself (showEmpty false), so a child row
            // would repeat it. For example, 1 gallery gives false, 3 give true and 0 give false.
            if (element instanceof OrderReference) {
                return (((OrderReference) element).getGalleryOrders().size() > 1) ? true : false;
            }
            else {
                return false;
            }
        }
    }
    
    /**
     * Maps a row element and a tree column position to text or an image. The position is turned
     * into the column's id through getData, so the same code works whichever optional columns are
     * present.
     */
    public class OrderLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // columnIndex is the position in the current tree; with extended details off, position
            // 6 is the Notes column with id 8.
            TreeColumn column = getTree().getColumn(columnIndex);
            Object data = column.getData();
            // Only the Notes column (id 8) has an image, and only on order rows with non-empty
            // notes; gallery child rows get none. That column's text stays empty because
            // getColumnText has no case for id 8.
            switch( ((Integer)data).intValue() ) {
                case 8:                 
                    // notes column
                    if (element instanceof OrderReference){
                        OrderReference order = (OrderReference)element;
                        if ((order.getNotes() != null) && (!order.getNotes().equals("")))
                            return notepad;
                    }
                    break;
            }
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            
            TreeColumn column = getTree().getColumn(columnIndex);
            Object data = column.getData();
            
            if (element instanceof OrderReference) {
                OrderReference order = (OrderReference)element;
                
                // firstData is the only gallery when the order has exactly one. showEmpty is true
                // for zero or several galleries; then every gallery-specific column (ids 2 to 5
                // and 20 to 28) is blank on the order row and shown on the child rows instead.
                // firstData is null only when showEmpty is true, so the showEmpty checks guard
                // each dereference.
                GalleryOrderReference firstData = (!order.getGalleryOrders().isEmpty()) ? order.getGalleryOrders().get(0) : null;
                boolean showEmpty = (order.getGalleryOrders().size() > 1) || (firstData==null);
                
                switch(((Integer)data).intValue()) {
                    case 0:
                        return Integer.toString(order.getID());
                    case 1:
                        // Dates use the shared US date format; a missing order date shows as an
                        // empty cell.
                        return order.getOrderDate() == null ? "" : CommonFormats.US_DATE_FORMAT.format(order.getOrderDate());
                    case 2:
                        return showEmpty ? "" : String.valueOf(firstData.getGalleryID());
                    case 3:
                        return getGalleryTitle(showEmpty, order, firstData);
                    case 4:
                        return getJobType(showEmpty, firstData);
                    case 5:
                        return (showEmpty) ? "" : firstData.getVandoSettingName();
                    case 6:
                        return order.getBillingLastName()+", "+order.getBillingFirstName();
                    case 7:
                        return order.getOrderStatus();
                    case 9:
                        // Money cells are "$ " plus two decimals, so 12.5 becomes "$ 12.50". The
                        // subtotal is derived rather than stored; see getSubtotal.
                        return "$ "+String.format("%.2f", getSubtotal(order));
                    case 10:
                        return "$ "+String.format("%.2f", order.getShipping());
                    case 11:
                        return "$ "+String.format("%.2f", order.getHandling());
                    case 12:
                        return "$ "+String.format("%.2f", order.getTax());
                    case 13:
                        return "$ "+String.format("%.2f", order.getDiscount());
                    case 14:
                        return "$ "+String.format("%.2f", order.getTotal());
                    case 15:
                        // Processing is the sum of two order amounts: 3.00 and 0.50 show as "$
                        // 3.50". The sorter adds the same two values for id 15.
                        return "$ "+String.format("%.2f", order.getIxdeDorProceeds() + order.getDigitalProductFee() );
                    case 16:
                        // Lab fees and net pay are shown only once isPhotogProceedsReady is true,
                        // and until then the cell reads Pending. Pay Date uses a separate test: a
                        // null pay date shows Pending.
                        return order.isPhotogProceedsReady() ? "$ "+String.format("%.2f", order.getLabPrintFee()) : "Pending";
                    case 17:
                        return order.isPhotogProceedsReady() ? "$ "+String.format("%.2f", order.getLabShippingFee()) : "Pending";
                    case 18:
                        return order.isPhotogProceedsReady() ? "$ "+String.format("%.2f", order.getPhotogProceeds()) : "Pending";
                    case 19:
                        return order.getPayDate() == null ? "Pending" : CommonFormats.US_DATE_FORMAT.format(order.getPayDate());
                    case 20:
                        // Custom columns read the single gallery's custom fields by key: id 20 is
                        // customGroup, and ids 21 to 28 map to custom1 to custom8.
                        return showEmpty ? "" : firstData.getCustomField("customGroup");
                    case 21:
                        return showEmpty ? "" : firstData.getCustomField("custom1");
                    case 22:
                        return showEmpty ? "" : firstData.getCustomField("custom2");
                    case 23:
                        return showEmpty ? "" : firstData.getCustomField("custom3");
                    case 24:
                        return showEmpty ? "" : firstData.getCustomField("custom4");
                    case 25:
                        return showEmpty ? "" : firstData.getCustomField("custom5");
                    case 26:
                        return showEmpty ? "" : firstData.getCustomField("custom6");
                    case 27:
                        return showEmpty ? "" : firstData.getCustomField("custom7");
                    case 28:
                        return showEmpty ? "" : firstData.getCustomField("custom8");
                }
            }
            else if (element instanceof GalleryOrderReference){
                // Child rows fill only the gallery columns (ids 2 to 5 and 20 to 28) from their
                // own gallery order. They pass false to getJobType because a child always has its
                // own data. Order-level columns such as Total stay empty for children.
                GalleryOrderReference info = (GalleryOrderReference)element;
                switch( ((Integer)data).intValue() ) {
                case 2:
                    return String.valueOf(info.getGalleryID());
                case 3:
                    return info.getGalleryTitle();
                case 4:
                    return getJobType(false, info);
                case 5:
                    return info.getVandoSettingName();
                case 20:
                    return info.getCustomField("customGroup");
                case 21:
                    return info.getCustomField("custom1");
               case 22:
                    return info.getCustomField("custom2");
               case 23:
                    return info.getCustomField("custom3");
               case 24:
                    return info.getCustomField("custom4");
               case 25:
                    return info.getCustomField("custom5");
               case 26:
                    return info.getCustomField("custom6");
               case 27:
                    return info.getCustomField("custom7");
               case 28:
                   return info.getCustomField("custom8");
                }
            }
            // Reached for column ids without a case, such as Notes (id 8), or for an element of
            // any other type; the empty string keeps the cell blank.
            return "";
        }
        
    }
    
    /**
     * Backs the subtotal out of the stored amounts: total minus tax, shipping and handling, plus
     * the discount that was taken off. For example, total 50.00, tax 4.00, shipping 6.00, handling
     * 2.00 and discount 5.00 give 43.00. Both the Sub-Total cell and its sort use it.
     */
    protected float getSubtotal(OrderReference order) {
        return order.getTotal() - order.getTax() - order.getShipping() - order.getHandling() + order.getDiscount();
    }
    
    /**
     * Orders top-level rows by the tree's sort column, reading its id from getData, and negates
     * the result when the direction is SWT.DOWN. The values compared mirror what getColumnText
     * shows under the same showEmpty rules, so rows with zero or several galleries compare as
     * empty strings or as gallery ID 0.
     */
    public class OrderTableSorter extends ViewerSorter{
        @SuppressWarnings("unchecked")
        public int compare(Viewer viewer, Object e1, Object e2){
            int returnVal = 0;
            // Pairs that are not both orders, such as two gallery child rows, leave returnVal at 0
            // and so compare as equal.
            if (e1 instanceof OrderReference && e2 instanceof OrderReference){
                OrderReference order1 = (OrderReference)e1;
                OrderReference order2 = (OrderReference)e2;
                
                GalleryOrderReference firstData1 = (!order1.getGalleryOrders().isEmpty()) ? order1.getGalleryOrders().get(0) : null;
                boolean showEmpty1 = (order1.getGalleryOrders().size() > 1) || (firstData1==null);
                GalleryOrderReference firstData2 = (!order2.getGalleryOrders().isEmpty()) ? order2.getGalleryOrders().get(0) : null;
                boolean showEmpty2 = (order2.getGalleryOrders().size() > 1) || (firstData2==null);
                
                TreeColumn sortColumn = getTree().getSortColumn();
                if (sortColumn != null){
                    int columnIndex = ((Integer)sortColumn.getData()).intValue();
                    switch(columnIndex) {
                        case 0:
                            // Order IDs compare by subtraction: 105 and 98 give 7, and a positive
                            // result puts order1 after order2 in ascending order.
                            returnVal = order1.getID() - order2.getID();
                            break;
                        case 1:
                            returnVal = compare(order1.getOrderDate(), order2.getOrderDate());
                            break;
                        case 2:
                            // Rows without exactly one gallery sort as gallery ID 0, ahead of real
                            // IDs in ascending order. The ints are boxed to Integer and go through
                            // the generic compare below.
                            returnVal = compare((showEmpty1 ? 0 : firstData1.getGalleryID()), (showEmpty2 ? 0 : firstData2.getGalleryID()));
                            break;
                        case 3:
                            returnVal = compare(getGalleryTitle(showEmpty1, order1, firstData1),
                                    getGalleryTitle(showEmpty2, order2, firstData2));
                            break;
                        case 4:
                            returnVal = compare(getJobType(showEmpty1, firstData1), getJobType(showEmpty2, firstData2));
                            break;
                        case 5:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getVandoSettingName()), (showEmpty2 ? "" : firstData2.getVandoSettingName()));
                            break;
                        case 6:
                            String n1 = order1.getBillingLastName()+", "+order1.getBillingFirstName();
                            String n2 = order2.getBillingLastName()+", "+order2.getBillingFirstName();
                            returnVal = compare(n1, n2);
                            break;
                        case 7:
                            returnVal = compare(order1.getOrderStatus(), order2.getOrderStatus());
                            break;
                        case 8:
                            // Notes sort by their text, with null notes before any text, although
                            // the column itself shows only an icon.
                            returnVal = compare(order1.getNotes(), order2.getNotes());
                            break;
                        case 9:
                            // Money values are scaled to cents before the difference is cast to
                            // int, so only the sign of the difference matters. A difference below
                            // one cent truncates to 0 and the rows count as equal. For example,
                            // 12.34 against 12.30 gives a difference of about 4, which is
                            // positive, so the first row sorts later when ascending.
                            returnVal = (int)((getSubtotal(order1) * 100) - (getSubtotal(order2)*100));
                            break;
                        case 10:
                            returnVal = (int)((order1.getShipping() * 100) - (order2.getShipping()*100));
                            break;
                        case 11:
                            returnVal = (int)((order1.getHandling() * 100) - (order2.getHandling()*100));
                            break;
                        case 12:
                            returnVal = (int)((order1.getTax() * 100) - (order2.getTax()*100));
                            break;
                        case 13:
                            returnVal = (int)((order1.getDiscount() * 100) - (order2.getDiscount()*100));
                            break;
                        case 14:
                            returnVal = (int)((order1.getTotal() * 100) - (order2.getTotal()*100));
                            break;
                        case 15:
                            returnVal = (int)(((order1.getIxdeDorProceeds() + order1.getDigitalProductFee()) * 100)
                                    - ((order2.getIxdeDorProceeds() + order2.getDigitalProductFee())*100));
                            break;
                        case 16:
                            // Lab fees sort by their stored values even while the cell shows
                            // Pending.
                            returnVal = (int)((order1.getLabPrintFee() * 100) - (order2.getLabPrintFee()*100));
                            break;
                        case 17:
                            returnVal = (int)((order1.getLabShippingFee() * 100) - (order2.getLabShippingFee()*100));
                            break;
                        case 18:
                            // Net Pay goes through compareProceeds, which places unpaid orders
                            // first.
                            returnVal = compareProceeds(order1, order2);
                            break;
                        case 19:
                            // A null pay date sorts before any date in ascending order, through
                            // the null rules in compare.
                            returnVal = compare(order1.getPayDate(), order2.getPayDate());
                            break;
                        case 20:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("customGroup")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("customGroup")));
                            break;
                        case 21:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom1")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom1")));
                            break;
                        case 22:
                            returnVal = compare(showEmpty1 ? "" : firstData1.getCustomField("custom2"),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom2")));
                            break;
                        case 23:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom3")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom3")));
                            break;
                        case 24:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom4")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom4")));
                            break;
                       case 25:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom5")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom5")));
                            break;
                       case 26:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom6")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom6")));
                            break;
                       case 27:
                            returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom7")),
                                    (showEmpty2 ? "" : firstData2.getCustomField("custom7")));
                            break;
                       case 28:
                           returnVal = compare((showEmpty1 ? "" : firstData1.getCustomField("custom8")),
                                   (showEmpty2 ? "" : firstData2.getCustomField("custom8")));
                           break;
                       default:
                        break;
                    }
                }
            }
            // if descending order, flip the direction
            return (getTree().getSortDirection() == SWT.DOWN) ? 0 - returnVal : returnVal;
        }
        
        /**
         * Orders without a pay date rank below paid ones whatever their amount, and two unpaid
         * orders tie. Proceeds are compared in cents only when both orders have a pay date. For
         * example, unpaid 80.00 against paid 10.00 returns -1, so the unpaid order comes first
         * ascending and last after the DOWN negation.
         */
        private int compareProceeds(OrderReference order1, OrderReference order2) {
            if (order1.getPayDate() == null) {
                if (order2.getPayDate() == null) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            else if (order2.getPayDate() == null) {
                return 1;
            }
            else {
                return (int)((order1.getPhotogProceeds() * 100) - (order2.getPhotogProceeds()*100));
            }
        }
        
        /**
         * Null-aware comparison: null sorts before any value and two nulls tie. Otherwise
         * object1's compareTo decides, so both values must be mutually Comparable (dates with
         * dates, strings with strings, boxed ints with boxed ints), or the cast or compareTo
         * throws.
         */
        @SuppressWarnings("unchecked")
        private int compare(Object object1, Object object2) {
            if (object1 == null) {
                if (object2 != null) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
            else if (object2 == null) {
                return 1;
            }
            else
                return ((Comparable)object1).compareTo((Comparable)object2);
        }
    }
    
    /**
     * Hookup a tooltip for displaying a label on a row contingent upon user's mouse hovering over the row 
     */
    private void setupTooltips() {
        // One listener handles four tree events and keeps the open tooltip shell in its own
        // fields, so at most one tooltip is tracked at a time. The single TooltipLabelListener
        // instance is shared by every tooltip label.
        final Tree tree = getTree();
        final TooltipLabelListener tooltipLabelListener = new TooltipLabelListener();
        Listener tableListener = new Listener() {

            // The current tooltip shell, or null when none is open; it may already be disposed if
            // TooltipLabelListener closed it.
            Shell tooltip = null;

            Label label = null;

            public void handleEvent(Event event) {

                switch (event.type) {
                // A key press, mouse movement over the tree or the tree's disposal closes the open
                // tooltip and clears both fields; with none open, nothing happens.
                case SWT.Dispose:
                case SWT.KeyDown:
                case SWT.MouseMove: {
                    if (tooltip == null)
                        break;
                    tooltip.dispose();
                    tooltip = null;
                    label = null;
                    break;
                }
                case SWT.MouseHover: {
                    Point coords = new Point(event.x, event.y);
                    // getItem finds the row under the mouse, child rows included. The notes cell
                    // is at tree position 8 with extended details and 6 without, since the
                    // extended block adds Job Type and Vando Setting before Notes; custom columns
                    // come after Pay Date and don't move it.
                    final TreeItem item = tree.getItem(coords);
                    
                    /*
                     * If the mouse is over the notes cell, show the order's
                     * notes in the tooltip label.
                     */
                    if (item != null && item.getBounds((showExtendedDetails ? 8 : 6)).contains(coords)) {
                        // disposes the tooltip after any previous item
                        if (tooltip != null && !tooltip.isDisposed())
                            tooltip.dispose();
                        // uses a shell to create the tooltip
                        
                        Object data = item.getData();
                        // Only order rows carry notes, so the notes cell of a gallery child row
                        // opens nothing. An order with null or empty notes likewise opens nothing,
                        // which matches where getColumnImage shows the icon.
                        if (data != null && data instanceof OrderReference) {
                            OrderReference order = (OrderReference) data;
                            if ((order.getNotes() != null) && (!order.getNotes().equals(""))) {
                                // ON_TOP, NO_FOCUS and TOOL give a small floating shell that stays
                                // above the window without taking keyboard focus; it is coloured
                                // with the system tooltip colours.
                                tooltip = new Shell(tree.getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
                                tooltip.setBackground(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                GridLayoutFactory.fillDefaults().applyTo(tooltip);
                                // creates a tooltip label
                                label = new Label(tooltip, SWT.WRAP);
                                label.setForeground(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                                label.setBackground(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                GridDataFactory.fillDefaults().applyTo(label);
                                // The row is stored on the label so TooltipLabelListener can find
                                // which row to select when the label is clicked.
                                label.setData("_TableItem_", item);
                                label.setText(order.getNotes());
                                // Events over the tooltip go to the label rather than the tree, so
                                // leaving or clicking it is handled by TooltipLabelListener.
                                label.addListener(SWT.MouseExit, tooltipLabelListener);
                                label.addListener(SWT.MouseDown, tooltipLabelListener);
                                // The preferred size comes from the notes text. pt is the notes
                                // cell's top-left corner in display coordinates, where the tooltip
                                // is placed.
                                Point size = tooltip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                Rectangle clientArea = tooltip.getDisplay().getClientArea();
                                Rectangle rect = item.getBounds( (showExtendedDetails ? 8 : 6));
                                Point pt = tree.toDisplay(rect.x, rect.y);
                                // if the label exceeds the boundaries then narrow it so it wraps
                                if (pt.x + size.x > clientArea.width) {
                                    // For example, with a display client width of 1920, a cell at
                                    // x 1800 and a preferred width of 300, 2100 exceeds 1920, so
                                    // the width becomes 1920 - 1800 - 10 = 110 and the label wraps
                                    // within it.
                                    size.x = clientArea.width - pt.x - 10;
                                    GridDataFactory.fillDefaults().hint(size.x, SWT.DEFAULT).applyTo(label);
                                    tooltip.layout();
                                }
                                tooltip.setBounds(pt.x, pt.y, size.x, size.y);
                                tooltip.setVisible(true);
                            }
                        }
                    }
                }
                }
            }
        };

        // Registered for the four event types the switch handles: Dispose, KeyDown and MouseMove
        // close the tooltip, and MouseHover opens one.
        tree.addListener(SWT.Dispose, tableListener);

        tree.addListener(SWT.KeyDown, tableListener);

        tree.addListener(SWT.MouseMove, tableListener);
        // adds the above listener on mouse hover

        tree.addListener(SWT.MouseHover, tableListener);
    }

    /**
     * Listener which listens to events from the individual tooltip labels
     */

    final class TooltipLabelListener implements Listener {
        /**
         * True when the CTRL modifier bit is set in the event's state mask.
         */
        private boolean isCTRLDown(Event e) {
            if ((e.stateMask & SWT.CTRL) != 0)
                return true;
            else
                return false;
        }

        // disposes the tooltip and additionally sets the item selection
        public void handleEvent(Event event) {

            // The event comes from a tooltip label, since this listener is only added to those
            // labels; the label's shell is the tooltip to close.
            Label label = (Label) event.widget;
            Shell shell = label.getShell();

            switch (event.type) {
            case SWT.MouseDown:
                // A fresh Event carries the clicked row in item, so listeners on the tree's
                // Selection event see which row was chosen.
                Event e = new Event();
                // gets the TreeItem which the tooltip label represents
                e.item = (TreeItem) label.getData("_TableItem_");
                Tree tree = ((TreeItem) e.item).getParent();
                TreeItem[] newSelection = null;

                // With CTRL held, the click toggles the row within the current selection; without
                // it, the row becomes the only selection.
                if (isCTRLDown(event)) {
                    TreeItem[] sel = tree.getSelection();
                    // check to see if it is already in the selection
                    for (int i = 0; i < sel.length; i++) {
                        // For example, removing b at i = 1 from the selection [a, b, c] builds a
                        // new array of length 2: a is copied first, then c into position 1.
                        if (e.item.equals(sel[i])) {
                            newSelection = new TreeItem[sel.length - 1];
                            System.arraycopy(sel, 0, newSelection, 0, i);
                            System.arraycopy(sel, i + 1, newSelection, i, sel.length - i - 1);
                            break;
                        }
                    }
                    // The loop did not find the row, so it is appended: [a, c] becomes [a, c, b].
                    if (newSelection == null) {
                        newSelection = new TreeItem[sel.length + 1];
                        System.arraycopy(sel, 0, newSelection, 0, sel.length);
                        newSelection[sel.length] = (TreeItem) e.item;
                    }
                } else {
                    newSelection = new TreeItem[] { (TreeItem) e.item };
                }
                tree.setSelection(newSelection);
                // Tree.setSelection does not notify listeners itself, so the Selection event is
                // sent by hand to let the viewer and its selection listeners react as they would
                // to a real click.
                tree.notifyListeners(SWT.Selection, e);
                /*
                 * the tooltip shell is disposed after the selection has been
                 * passed on to the tree
                 */
                shell.dispose();
                // Focus returns to the tree so keyboard navigation continues from the new
                // selection.
                tree.setFocus();
                break;

            case SWT.MouseExit:
                // Moving off the label closes the tooltip. The tree listener's field still points
                // at the disposed shell, which is why its MouseHover case checks isDisposed before
                // disposing.
                shell.dispose();
                break;
            }
        }
    }
}
