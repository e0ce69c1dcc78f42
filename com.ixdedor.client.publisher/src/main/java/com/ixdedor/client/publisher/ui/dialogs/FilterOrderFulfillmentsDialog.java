/*
 * Lets the user edit an order fulfillment filter: a date range, a gallery search type and text, a
 * job type and an order ID. The constructor works on a new or cloned OrderFulfillmentFilterData.
 * createDialogArea loads its values into the controls, and okPressed writes the controls back into
 * it before closing. Callers read the result through getUpdatedData, which returns the same object
 * the dialog edited.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.order.OrderFulfillmentFilterData;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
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

public class FilterOrderFulfillmentsDialog extends TitleAreaDialog {

	/**
	 * Filter state being edited; it is set to a non-null object in both constructor branches.
	 */
	OrderFulfillmentFilterData data = null;
	private Button filterByDate;
	private DateTime startDate;
	private DateTime endDate;
	private Text gallerySearchText;
	private Text orderID;
	private IQEnumComboViewer<JobType> jobTypeViewer;
	private IQEnumComboViewer<OrderGalleryFiltering> gallerySearchType;

	public FilterOrderFulfillmentsDialog(Shell shell, OrderFulfillmentFilterData data) {
		super(shell);
		if (data == null) {
			this.data = new OrderFulfillmentFilterData();
		} else {
			// Edits go to the clone, so this dialog never writes to the object that was passed in.
			this.data = data.clone();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite newParent = (Composite) super.createDialogArea(parent);

		setTitle("Filter Order Fulfillments");
		setMessage("Select the criteria to filter the order by");

		setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-filter.png").createImage());

		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		PublisherUIUtils.adaptToToolkit(toolkit, parent);
		Composite main = toolkit.createComposite(newParent);
		int hSpacing = LayoutConstants.getSpacing().x;
		// Two columns pair each checkbox, combo or label with the control beside it. Vertical
		// spacing is fixed at 15 pixels, while horizontal spacing keeps the platform default.
		GridLayoutFactory.swtDefaults().spacing(hSpacing, 15).numColumns(2).applyTo(main);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		filterByDate = toolkit.createButton(main, "Filter By Date", SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(filterByDate);

		final Composite filterByDateComp = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filterByDateComp);
		// Four columns hold the From label, start picker, To label and end picker on one line.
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
		// A null stored date leaves the picker at its default value, which okPressed will save if
		// the box is checked.
		if (data.getStartDate() != null) {
			PublisherUIUtils.setDate(startDate, data.getStartDate());
		}
		if (data.getEndDate() != null) {
			PublisherUIUtils.setDate(endDate, data.getEndDate());
		}

		// The box starts checked if either date is stored. enableControl then matches the pickers
		// to it here, because the listener only reacts to later clicks.
		filterByDate.setSelection(data.getStartDate() != null || data.getEndDate() != null);
		PublisherUIUtils.enableControl(filterByDate.getSelection(), filterByDateComp);

		// The search-type combo takes the left cell of its row, in place of a label for the search
		// text.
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
				// The pattern is tested against the inserted text only, not the whole field.
				// Typing or pasting "42" passes, "4a" is refused as a whole, and deletions, whose
				// text is empty, always pass.
				if (!Pattern.matches("^(\\d*)$", event.text)) {
					event.doit = false;
				}
			}
		});

		GridDataFactory.swtDefaults().hint(200, -1).applyTo(orderID);

		if (data.getOrderID() != null) {
			orderID.setText(data.getOrderID());
		}

		return main;
	}

	@Override
	protected void okPressed() {

		// Both pickers are read together, so checking the box when only one date was stored saves
		// both dates.
		if (filterByDate.getSelection()) {
			data.setStartDate(PublisherUIUtils.getDate(startDate));
			data.setEndDate(PublisherUIUtils.getDate(endDate));
		} else {
			data.setStartDate(null);
			data.setEndDate(null);
		}

		data.setGallerySearchType(gallerySearchType.getEnumSelection());
		String id = gallerySearchText.getText();

		// Empty text is stored as null rather than "", so an empty field means no gallery search
		// text.
		if (id != null && !id.equals("")) {
			data.setGallerySearchData(id);
		} else {
			data.setGallerySearchData(null);
		}
		// With no job type selected, the job type stored earlier stays in place.
		if(jobTypeViewer.getEnumSelection() != null) {
			data.setJobType(jobTypeViewer.getEnumSelection());
		}
		String oId = orderID.getText();

		// Same empty-to-null rule as the gallery text; the ID is kept as a String.
		if (oId != null && !oId.equals("")) {
			data.setOrderID(oId);
		} else {
			data.setOrderID(null);
		}

		// The start index is reset to 0 on every OK.
		data.setStartIndex(0);

		super.okPressed();
	}

	/**
	 * Returns the object this dialog edits; if the dialog was cancelled, it still holds the values
	 * it was opened with.
	 */
	public OrderFulfillmentFilterData getUpdatedData() {
		return data;
	}

}
