/*
 * Lets the user edit an order filter: order date range, pay date as a payout batch or pending,
 * order statuses, gallery search, job type, order ID and customer name. The constructor works on a
 * new or cloned OrderFilterData. createDialogArea builds a two-column form and loads each stored
 * value into its control, and okPressed writes every control back before closing. The pay-date
 * combo lists a "Pending" entry followed by the batches from OrdersManager. Each status checkbox
 * carries its OrderStatus in the button data for okPressed to read.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.order.OrderFilterData.Pending;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.BatchInformation;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FilterOrdersDialog extends TitleAreaDialog {

	/**
	 * Combo entry for orders whose payout is pending; okPressed turns any selection that is not a
	 * batch into Pending.YES.
	 */
	private static final String PENDING = "Pending";

	OrderFilterData data = null;
	private Button filterByDate;
	private DateTime startDate;
	private DateTime endDate;
	private Text gallerySearchText;
	private Button filterByPayDate;
	private ComboViewer payDateViewer;
	private Text orderID;
	private Text customerName;
	private IQEnumComboViewer<JobType> jobTypeViewer;

	/**
	 * Status checkboxes in creation order, each holding its OrderStatus under the "STATUS" key.
	 */
	private List<Button> statusButtons = new ArrayList<>();
	private boolean showCustomDetails;
	private IQEnumComboViewer<OrderGalleryFiltering> gallerySearchType;

	public FilterOrdersDialog(Shell shell, OrderFilterData data, boolean showCustomDetails) {
		super(shell);
		if (data == null) {
			this.data = new OrderFilterData();
		} else {
			// Edits go to the clone, so this dialog never writes to the object that was passed in.
			this.data = data.clone();
		}
		this.showCustomDetails = showCustomDetails;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite newParent = (Composite) super.createDialogArea(parent);

		setTitle("Filter Orders");
		setMessage("Select the criteria to filter the order by");

		setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-filter.png").createImage());

		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		PublisherUIUtils.adaptToToolkit(toolkit, parent);
		Composite main = toolkit.createComposite(newParent);
		int hSpacing = LayoutConstants.getSpacing().x;
		// Two columns pair each checkbox or label with its control, with rows 15 pixels apart.
		GridLayoutFactory.swtDefaults().spacing(hSpacing, 15).numColumns(2).applyTo(main);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		filterByDate = toolkit.createButton(main, "Filter By Date", SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(filterByDate);

		final Composite filterByDateComp = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filterByDateComp);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(filterByDateComp);
		
		toolkit.createLabel(filterByDateComp, "From");
		startDate = new DateTime(filterByDateComp, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM);
		toolkit.adapt(startDate);
		toolkit.createLabel(filterByDateComp, "To");
		endDate = new DateTime(filterByDateComp, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM);
		toolkit.adapt(endDate);
		
		filterByDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				PublisherUIUtils.enableControl(filterByDate.getSelection(), filterByDateComp);
			}
		});
		if (data.getStartDate() != null) {
			PublisherUIUtils.setDate(startDate, data.getStartDate());
		}
		if (data.getEndDate() != null) {
			PublisherUIUtils.setDate(endDate, data.getEndDate());
		}

		filterByDate.setSelection(data.getStartDate() != null || data.getEndDate() != null);
		PublisherUIUtils.enableControl(filterByDate.getSelection(), filterByDateComp);

		filterByPayDate = toolkit.createButton(main, "Filter By Pay Date", SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(filterByPayDate);

		// Read-only combo whose entries are either the PENDING string or BatchInformation objects;
		// the label provider handles both kinds.
		payDateViewer = new ComboViewer(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().hint(150, -1).applyTo(payDateViewer.getCombo());
		payDateViewer.setContentProvider(new ArrayContentProvider());
		payDateViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof BatchInformation) {
					// A batch is shown by its batch date in US date format.
					return CommonFormats.US_DATE_FORMAT.format(((BatchInformation) element).getBatchDate());
				}
				if (element instanceof String) {
					return (String) element;
				}
				// Any other element type gets a blank label.
				return "";
			}
		});

		// PENDING is always the first entry, ahead of the batches in the order OrdersManager
		// returns them.
		List<Object> o = new ArrayList<Object>();
		o.add(PENDING);
		o.addAll(OrdersManager.getInstance().getBatchInformation());

		payDateViewer.setInput(o);

		// The box starts checked when a batch is stored or the pending payout is any value other
		// than IGNORE.
		filterByPayDate.setSelection(data.getBatchInformation() != null || data.getPendingPayout() != Pending.IGNORE);
		PublisherUIUtils.enableControl(filterByPayDate.getSelection(), payDateViewer.getCombo());

		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(toolkit.createLabel(main, "Status"));
		final Composite statusComp = toolkit.createComposite(main, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(statusComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(statusComp);

		// One checkbox per registered status, in the collection's iteration order, three per row.
		Collection<OrderStatus> orderStatuses = ConstantsRegistry.getInstance().getConstants(OrderStatus.class);
		for (OrderStatus status : orderStatuses) {
			// Archived and Processing get no checkbox, so okPressed never adds them to or removes
			// them from the stored status list.
			if (status.getName().equals("Archived") | status.getName().equals("Processing")) {
				continue;
			}
			createStatusFilterButton(toolkit, statusComp, status);
		}
		

		// A stored batch is selected first. Failing that, Pending.YES selects the PENDING entry;
		// otherwise the combo starts with nothing selected.
		if (data.getBatchInformation() != null) {
			payDateViewer.setSelection(new StructuredSelection(data.getBatchInformation()));
		} else if (data.getPendingPayout() == Pending.YES) {
			payDateViewer.setSelection(new StructuredSelection(PENDING));
		}

		filterByPayDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PublisherUIUtils.enableControl(filterByPayDate.getSelection(), payDateViewer.getCombo());
				// Checking the box while nothing is selected picks PENDING, so the combo does not
				// show a blank entry.
				if (filterByPayDate.getSelection() && ((IStructuredSelection) payDateViewer.getSelection()).getFirstElement() == null) {
					payDateViewer.setSelection(new StructuredSelection(PENDING));
				}
			}
		});


		gallerySearchType = new IQEnumComboViewer<OrderGalleryFiltering>(main, SWT.DROP_DOWN | SWT.READ_ONLY, OrderGalleryFiltering.class);
		if (data.getGallerySearchType() != null) {
			gallerySearchType.setEnumSelection(data.getGallerySearchType());
		}

		gallerySearchText = toolkit.createText(main, "");
		gallerySearchText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				gallerySearchText.selectAll();
			}
		});
		GridDataFactory.swtDefaults().hint(200, -1).applyTo(gallerySearchText);

		if (data.getGallerySearchData() != null) {
			gallerySearchText.setText(data.getGallerySearchData());
		}
		
		toolkit.createLabel(main, "Job Type");
		jobTypeViewer = new IQEnumComboViewer<JobType>(main, SWT.DROP_DOWN | SWT.READ_ONLY, JobType.class);
		if (data.getJobType() != null) {
			jobTypeViewer.setEnumSelection(data.getJobType());
		}
		GridDataFactory.swtDefaults().hint(200, -1).applyTo(jobTypeViewer.getControl());

		toolkit.createLabel(main, "Order ID");
		orderID = toolkit.createText(main, "");
		orderID.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				orderID.selectAll();
			}
		});
		orderID.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				// The pattern is tested against the inserted text only. Typing or pasting "42"
				// passes, "4a" is refused as a whole, and deletions, whose text is empty, always
				// pass.
				if (!Pattern.matches("^(\\d*)$", event.text)) {
					event.doit = false;
				}
			}
		});

		GridDataFactory.swtDefaults().hint(200, -1).applyTo(orderID);

		if (data.getOrderID() != null) {
			orderID.setText(data.getOrderID());
		}

		toolkit.createLabel(main, "Customer Name");
		customerName = toolkit.createText(main, "");
		customerName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				customerName.selectAll();
			}
		});

		GridDataFactory.swtDefaults().hint(200, -1).applyTo(customerName);
		if (data.getCustomerName() != null) {
			customerName.setText(data.getCustomerName());
		}


		return main;
	}

	private void createStatusFilterButton(FormToolkit toolkit, final Composite statusComp, OrderStatus orderStatus) {
		Button status = toolkit.createButton(statusComp, orderStatus.getName(), SWT.CHECK);
		status.setData("STATUS", orderStatus);
		GridDataFactory.swtDefaults().applyTo(status);

		// An empty stored list checks every box, treating no status filter as all statuses. If OK
		// is then pressed with one box unchecked, the list holds every other shown status.
		boolean select = data.getFilterOrderStatusList().contains(orderStatus) || data.getFilterOrderStatusList().isEmpty();
		status.setSelection(select);
		statusButtons.add(status);
	}

	@Override
	protected void okPressed() {

		if (filterByDate.getSelection()) {
			data.setStartDate(PublisherUIUtils.getDate(startDate));
			data.setEndDate(PublisherUIUtils.getDate(endDate));
		} else {
			data.setStartDate(null);
			data.setEndDate(null);
		}

		if (filterByPayDate.getSelection()) {
			// The first element is null when nothing is selected.
			Object selection = ((IStructuredSelection) payDateViewer.getSelection()).getFirstElement();

			// A batch clears the pending flag. The PENDING string, or no selection at all, sets
			// Pending.YES and clears the batch, so this step never sets both.
			if (selection instanceof BatchInformation) {
				data.setBatchInformation((BatchInformation) selection);
				data.setPendingPayout(Pending.IGNORE);
			} else {
				data.setPendingPayout(Pending.YES);
				data.setBatchInformation(null);
			}
		} else {
			data.setBatchInformation(null);
			data.setPendingPayout(Pending.IGNORE);
		}
		
		// Each shown status is added if checked and removed if unchecked. The existing list is
		// edited in place rather than rebuilt.
		for (Button b : statusButtons) {
			OrderStatus o = (OrderStatus) b.getData("STATUS");
			if (b.getSelection()) {
				data.getFilterOrderStatusList().add(o);
			} else {
				data.getFilterOrderStatusList().remove(o);
			}

		}
		
		
		data.setGallerySearchType(gallerySearchType.getEnumSelection());
		String id = gallerySearchText.getText();
		if (id != null && !id.equals("")) {
			data.setGallerySearchData(id);
		} else {
			data.setGallerySearchData(null);
		}

		// The combo's selection is stored as returned, so an empty choice also replaces the
		// earlier job type.
		data.setJobType(jobTypeViewer.getEnumSelection());
		String oId = orderID.getText();
		if (oId != null && !oId.equals("")) {
			data.setOrderID(oId);
		} else {
			data.setOrderID(null);
		}

		// The name is trimmed before the empty check, so a name of only spaces is stored as null.
		String cn = customerName.getText().trim();
		if (cn != null && !cn.equals("")) {
			data.setCustomerName(cn);
		} else {
			data.setCustomerName(null);
		}
		
		// The start index is reset to 0 on every OK.
		data.setStartIndex(0);

		super.okPressed();
	}

	/**
	 * Returns the object this dialog edits; if the dialog was cancelled, it still holds the values
	 * it was opened with.
	 */
	public OrderFilterData getUpdatedData() {
		return data;
	}

}
