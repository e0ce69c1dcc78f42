/*
 * Exports the orders matching a given filter to a CSV file chosen on a single
 * ExportOrderWizardPage. On Finish it clones the filter and turns the page's choices into request
 * headers. It fetches the report from the customer's order report URL with one GET and writes each
 * returned row as one comma-separated line. The work runs in the wizard container on the UI thread
 * without a cancel option, under a monitor of 13 units, 10 of which go to the per-row loop.
 * Failures are wrapped in InvocationTargetException and shown in an error dialog.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.jobs.LoadOrderReferencessJob;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.order.Order;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class ExportOrderWizard extends Wizard {
	private ExportOrderWizardPage page;
	/**
	 * Filter supplied by the caller; performFinish works on a clone of it.
	 */
	private OrderFilterData data;
	/**
	 * Customer ID that is formatted into the report URL.
	 */
	private String custID;
	
	public ExportOrderWizard(String custID, OrderFilterData data) {
		// Required so that getContainer().run shows a progress bar during the export.
		setNeedsProgressMonitor(true);
		this.data = data;
		this.custID = custID;
	}

	@Override
	public void addPages() {
		page = new ExportOrderWizardPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		try
		{
			// fork=false runs the export on the UI thread, so the dialog stays blocked until it
			// ends; cancelable=false hides the cancel button.
			getContainer().run( false, false, new IRunnableWithProgress(){
			
				public void run(IProgressMonitor monitor) throws InvocationTargetException , InterruptedException {
					monitor.beginTask("Exporting Orders", 13);
					// The export starts at the first order (-1), not at the view's current page.
					OrderFilterData orderData = data.clone();
					orderData.setStartIndex(-1);
					try {
						// MessageFormat inserts custID into the report URL pattern.
						String orderURL = MessageFormat.format(UrlProvider.URL_ORDER_REPORT, custID);
						Map<String, String> headers = new HashMap<String, String>();
						// An order-data export sends one boolean header per page checkbox plus the
						// reference format; an item export sends only the items flag.
						if(page.isOrderDataExport())
						{
							headers.put("x-iq-order-export", "true");
							headers.put("x-iq-include-customer", Boolean.toString(page.isIncludeCustomerInfo()));
							headers.put("x-iq-include-shipping", Boolean.toString(page.isIncludeShippingInfo()));
							headers.put("x-iq-include-custom-data", Boolean.toString(page.isIncludeCustomInfo()));
							headers.put("x-iq-include-extended-info", Boolean.toString(page.isIncludeExtendedInfo()));
							headers.put("x-iq-include-item-names", Boolean.toString(page.isIncludeItemNameInfo()));
							headers.put("x-iq-include-ref-IDs", Boolean.toString(page.isIncludeRefIDInfo()));
							headers.put("x-iq-include-options", Boolean.toString(page.isIncludeItemOptionInfo()));
							headers.put("x-iq-include-ref-IDs-format", page.getOrderReportRefFormat().getValue());
						}
						else
						{
							headers.put("x-iq-items-export", "true");
						}
						
						try {
							// Adds the filter's own criteria as headers; an encoding failure is
							// only printed, and the export carries on.
							LoadOrderReferencessJob.appendHeaders(headers, orderData);
						} catch (EncoderException e) {
							e.printStackTrace();
						}
						
						monitor.subTask("Getting Orders");
						monitor.worked(1);
						// A single blocking GET; the whole report is read from this one response.
						IQRestHttpResponse response = ServerUtils.doServerGet(orderURL, headers);
						// For any status other than 200 nothing is written, the existing file is
						// left untouched and the export fails with the server's answer.
						if(response.getStatusCode() == 200)
						{
							/*
							 * We have success, now process the results
							 */
							StringBuffer buffer = new StringBuffer();							

							if(response.getStatusCode() == 200)
							{
								monitor.worked(1);
								monitor.subTask("Processing Orders");
								// The body is parsed as a JSON list of arrays, and each inner
								// array becomes one CSV line.
								List<ArrayList> data = Utils.getListFromJsonString(ArrayList.class, response.getResponse());
								monitor.worked(1);
								// The sub-monitor spreads the 10 parent units over one tick per
								// row, so with 200 rows each row advances the parent by 0.05
								// units.
								SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10);

								subMonitor.beginTask("Processing Orders", data.size());
								for(ArrayList row : data)
								{
									subMonitor.subTask("Processing Orders");
									/*
									 * Escape quotes for the CSV output.
									 */
									IQUtils.escapeObjectValue(row, "\"");
									/*
									 * Create a comma separated row and append it to our buffer.
									 */
									buffer.append(IQUtils.getCsvStringFromList(row)).append("\n");
									subMonitor.worked(1);
								}
							}

							monitor.worked(1);
							monitor.subTask("Writing Orders");
							// Trimming drops the final newline, so the file ends without a
							// trailing line break; an empty result still creates or truncates the
							// file.
							String fileOutput = buffer.toString().trim();

							//Create byte buffer and wrap the byte array
							ByteBuffer byteBuffer = ByteBuffer.wrap(fileOutput.getBytes());

							// fileOutput.getBytes uses the platform default charset, so any
							// non-ASCII text in the CSV is written in that encoding.
							FileChannel channel = null;
							try
							{
								try
								{
									// append=false truncates an existing file; the page only
									// becomes complete for an existing file when its overwrite box
									// is ticked.
									channel = new FileOutputStream(page.getFileName(), false).getChannel();

									//Write with the channel data is being passed to the file associated with FileOutputStream
									channel.write(byteBuffer);
								}
								finally
								{
									//close the channel
									if(channel != null)
									{
										// The channel is closed in finally so the file handle is
										// released even when the write throws.
										channel.close();
									}
								}
							}
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
								// Wrapping the error lets the container rethrow it to
								// performFinish, whose catch shows the cause's message.
								throw new InvocationTargetException(e);
							}
							catch (IOException e)
							{
								e.printStackTrace();
								throw new InvocationTargetException(e);
							}
							monitor.done();
						}
						else
						{
							// This is thrown inside the try so that the catch below wraps it like
							// the other failures.
							throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, response.getResponse());
						}
					} catch (StatusException e) {
						e.printStackTrace();
						throw new InvocationTargetException(e);
					}
				}
			}); //runnable
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			// getTargetException returns the wrapped StatusException or I/O error, and its message
			// goes into the dialog.
			MessageDialog.openError(getShell(), "Exporting Orders", "Exporting orders failed: " + e.getTargetException().getMessage());
			return false;
		}
		catch (InterruptedException e)
		{
			// An interrupted run is only printed; the method falls through and the wizard closes.
			e.printStackTrace();
		}
		// True unless the export failed with an error, so the wizard then stays open.
		return true;
	}

	/**
	 * Recovers the subtotal from the order total: total 50, tax 4, shipping 6, handling 1 and
	 * discount 5 give 50-4-6-1+5 = 44.
	 */
	private float getSubtotal(Order order) 
	{
		return order.getTotal()
		- order.getTax()
		- order.getShipping()
		- order.getHandling()
		+ order.getDiscount();
	}
}
