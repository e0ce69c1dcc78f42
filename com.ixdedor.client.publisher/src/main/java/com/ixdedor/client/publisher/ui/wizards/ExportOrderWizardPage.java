/*
 * Collects the CSV export settings: the target file, permission to overwrite, the export type
 * (order data or order item data) and, for order data, which extra sections to include and how
 * item references are formatted. Widget listeners copy each choice into a plain field, and the
 * getters hand those fields to ExportOrderWizard at finish, so the wizard never reads widgets.
 * validate runs after changes to the file, the overwrite box and the export type, and it is the
 * only method here that sets the page complete; checkbox changes do not run it. The page starts
 * with order data selected and fires that radio's listener once, so the option group, the combo
 * state and the first validation match the defaults.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.order.support.OrderReportRefFormat;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExportOrderWizardPage extends FormWizardPage {

	/**
	 * These start false to match the unticked checkboxes, and one shared listener updates them
	 * together.
	 */
	private boolean includeExtendedInfo = false,
	includeCustomerInfo = false,
	includeShippingInfo = false,
	includeCustomInfo = false,
	includeRefIDInfo = false,
	includeItemNameInfo = false,
	includeItemOptionInfo = false;

	private boolean overwrite;
	private String fileName;
	/**
	 * True for the Order Data radio and false for Order Item Data; it decides which headers the
	 * wizard sends.
	 */
	private boolean orderDataExport = true;
	private IQEnumComboViewer<OrderReportRefFormat> reportRefFormatViewer;
	/**
	 * Starts as CONCISE, which is also pushed into the combo when it is created; only the combo's
	 * listener changes it.
	 */
	private OrderReportRefFormat orderReportRefFormat = OrderReportRefFormat.CONCISE;

	public ExportOrderWizardPage() {
		super("export_page");
	}

	@Override
	public Control createWizardPageArea(Composite parent) {
		setTitle("Export Orders");
		setDescription("Select the export configuration to export orders to a CSV file.");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-export.png"));

		FormToolkit toolkit = getToolkit();
		Composite main = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		Composite fileComp = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(fileComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileComp);

		toolkit.createLabel(fileComp, "Export To");
		final Text file = toolkit.createText(fileComp, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(file);
		file.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) 
			{
				// Every keystroke stores the raw, untrimmed text and re-validates.
				fileName = file.getText();
				validate();
			}});
		final Button browse = toolkit.createButton(fileComp, "...", SWT.PUSH);
		browse.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				//show file dialog
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(new String[]{"*.csv"});
				// Suggests a file name stamped with today's date in CommonFormats.SQL_DATE_FORMAT.
				dialog.setFileName(MessageFormat.format("orderExport{0}.csv", CommonFormats.SQL_DATE_FORMAT.format(new Date())));

				String csvFile = dialog.open();
				// A cancelled dialog returns null and leaves the field unchanged; setting the text
				// triggers the modify listener above.
				if(csvFile!=null && !csvFile.equals(""))
				{
					file.setText(csvFile);
				}
			}});
		// An empty label fills the first grid column so the checkbox lines up under the text
		// field.
		toolkit.createLabel(fileComp, null); 
		final Button overwriteButton = toolkit.createButton(fileComp, "Overwrite existing file", SWT.CHECK);
		overwriteButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				overwrite = overwriteButton.getSelection();
				validate();
			}
		});
		final Button orderData = toolkit.createButton(main, "Order Data", SWT.RADIO);

		final Composite filterComp = toolkit.createComposite(main);
		// Indents the option group 20 pixels under the Order Data radio.
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(filterComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(filterComp);

		GridDataFactory.fillDefaults().span(3,1).applyTo(
				toolkit.createLabel(filterComp, "Select what other information should " +
				"be included besides the basic information about the order in the exported file. ", 
				SWT.WRAP));

		final Button extended = toolkit.createButton(filterComp, "Extended Details", SWT.CHECK);
		final Button itemName = toolkit.createButton(filterComp,  "Item Name Summary", SWT.CHECK);
		GridDataFactory.fillDefaults().span(2,1).applyTo(itemName);
		final Button customer = toolkit.createButton(filterComp, "Billing Information", SWT.CHECK);
		final Button itemRef = toolkit.createButton(filterComp,  "Item Reference Summary", SWT.CHECK);
		// Combo listing the OrderReportRefFormat values; it is enabled only while Item Reference
		// Summary is ticked.
		reportRefFormatViewer = new IQEnumComboViewer<OrderReportRefFormat>(filterComp, SWT.READ_ONLY |SWT.DROP_DOWN,OrderReportRefFormat.class);
		reportRefFormatViewer.setSelection(new StructuredSelection(orderReportRefFormat));
		reportRefFormatViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				orderReportRefFormat = reportRefFormatViewer.getEnumSelection();
			}
		});
		
		final Button shipping = toolkit.createButton(filterComp, "Shipping Information", SWT.CHECK);
		final Button itemOption = toolkit.createButton(filterComp,  "Item Option Summary", SWT.CHECK);
		GridDataFactory.fillDefaults().span(2,1).applyTo(itemOption);

		final Button custom = toolkit.createButton(filterComp, "Custom Information", SWT.CHECK);

		// Reads all seven boxes on any change, not just the one clicked, so the fields mirror the
		// widgets after each click.
		SelectionAdapter filterSelectionListener = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				includeExtendedInfo = extended.getSelection();

				includeCustomerInfo = customer.getSelection();
				includeShippingInfo = shipping.getSelection();
				includeCustomInfo = custom.getSelection();


				includeRefIDInfo = itemRef.getSelection();
				includeItemNameInfo = itemName.getSelection();
				includeItemOptionInfo = itemOption.getSelection();

				reportRefFormatViewer.getCombo().setEnabled(includeRefIDInfo);
			}
		};

		extended.addSelectionListener(filterSelectionListener);

		customer.addSelectionListener(filterSelectionListener);
		shipping.addSelectionListener(filterSelectionListener);
		custom.addSelectionListener(filterSelectionListener);

		itemRef.addSelectionListener(filterSelectionListener);
		itemName.addSelectionListener(filterSelectionListener);
		itemOption.addSelectionListener(filterSelectionListener);

		
		final Button orderItemData = toolkit.createButton(main, "Order Item Data", SWT.RADIO);

		SelectionAdapter exportTypeSelectionLAdapter = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Enables the whole option group only for order data, then re-applies the combo
				// rule so the combo follows the Item Reference box.
				PublisherUIUtils.enableControl(orderData.getSelection(), filterComp);
				reportRefFormatViewer.getCombo().setEnabled(includeRefIDInfo);
				orderDataExport = orderData.getSelection();
				validate();
			}
		};
		// Both radios share one listener; SWT also sends Selection to the radio losing its
		// selection, and the handler reads the Order Data state in either case.
		orderData.addSelectionListener(exportTypeSelectionLAdapter);
		orderItemData.addSelectionListener(exportTypeSelectionLAdapter);

		// setSelection fires no events, so notifyListeners runs the handler once to apply the
		// initial enabling and validation.
		orderData.setSelection(orderDataExport);
		orderData.notifyListeners(SWT.Selection, null);

		return main;
	}

	/**
	 * Checks run in order: empty name, then a directory or an unwritable parent folder, then an
	 * existing file without overwrite. Only when all pass is the page complete, with a warning
	 * shown for item exports. For example, an existing report.csv with overwrite unticked shows
	 * the "already exist" error until the box is ticked.
	 */
	protected void validate() {
		if(fileName==null || fileName.equals(""))
		{
			setErrorMessage("Specify a file where the order data will be exported to.");
			setPageComplete(false);
		}
		else
		{
			File file = new File(fileName);
			// getAbsoluteFile resolves a bare name such as out.csv against the working directory,
			// so getParentFile is not null.
			if(file.isDirectory() || !file.getAbsoluteFile().getParentFile().canWrite())
			{
				setErrorMessage("Specified export file is either not a file or can't be written to. Please specify another file to export to.");
				setPageComplete(false);
			}
			else if(!overwrite && file.exists())
			{
				setErrorMessage("Specified file already exist, select another file or select the overwrite option.");
				setPageComplete(false);
			}
			else
			{
				if(!orderDataExport)
				{
					setMessage("Exporting Order Item Data is a long running task, this process will take a while.", 
							IMessageProvider.WARNING);
				}
				else
				{
					// Clears the item-export warning when the user switches back to order data.
					setMessage(null,IMessageProvider.WARNING);
				}
				setErrorMessage(null);
				setPageComplete(true);
			}
		}
	}

	public boolean isIncludeCustomerInfo() {
		return includeCustomerInfo;
	}

	public boolean isIncludeCustomInfo() {
		return includeCustomInfo;
	}

	public boolean isIncludeExtendedInfo() {
		return includeExtendedInfo;
	}

	public boolean isIncludeShippingInfo() {
		return includeShippingInfo;
	}

	public boolean isIncludeRefIDInfo() {
		return includeRefIDInfo;
	}

	public boolean isIncludeItemNameInfo() {
		return includeItemNameInfo;
	}

	public boolean isIncludeItemOptionInfo()
	{
		return includeItemOptionInfo;
	}

	/**
	 * Returns the raw text as typed, possibly with surrounding spaces; the wizard opens it with
	 * FileOutputStream as it is.
	 */
	public String getFileName() {
		return fileName;
	}

	public boolean isOrderDataExport() {
		return orderDataExport;
	}
	
	/**
	 * The wizard sends this only for order-data exports.
	 */
	public OrderReportRefFormat getOrderReportRefFormat(){
		return orderReportRefFormat;
	}

}
