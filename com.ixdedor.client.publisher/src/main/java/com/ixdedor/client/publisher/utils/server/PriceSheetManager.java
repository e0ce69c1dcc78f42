/*
 * Keeps the current customer's list of price sheet references (names and ids) and loads full price
 * sheets through LoadPriceSheetJob, either blocking the caller or reporting to a caller's
 * listener. refresh runs fetchPriceSheets in a background job and tells each registered listener
 * when that job ends OK. getPriceSheetReference fills the list on the calling thread if no list is
 * held yet. Editing loads a sheet in a job, then opens it in the editor inside Display.syncExec.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.jobs.LoadPriceSheetJob;
import com.ixdedor.client.publisher.utils.PriceSheetEditorHandler;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Handles the skeletal Pricesheet information (Just names and ids).
 * 
 */
public class PriceSheetManager extends AbstractServerManager {
	
	/**
	 * Created lazily by getInstance; the constructor is public, so other instances with their own
	 * listener lists can also exist.
	 */
	private static PriceSheetManager instance = null;

	/**
	 * Stays null until a fetch gets an HTTP 200; a later failed or non-200 fetch keeps the
	 * previous list.
	 */
	private List<PriceSheetReference> priceSheetRefs = null;
	private List<PricesheetManagerUpdateListener> listeners;
	
	public PriceSheetManager() {
		listeners = new ArrayList<PricesheetManagerUpdateListener>();
	}

	public static PriceSheetManager getInstance() {
		if (instance == null) {
			instance = new PriceSheetManager();
		}
		return instance;
	}

	/**
	 * Replaces priceSheetRefs only on HTTP 200; any other status returns normally and leaves the
	 * list as it was, so callers cannot tell that case from success. Server and deserialization
	 * errors both become a DataLoadException with the same message.
	 */
	private void fetchPriceSheets() throws DataLoadException {
		String url = MessageFormat.format(UrlProvider.URL_PRICESHEETS, CustomerManager.getInstance().getCustID());
		try {
			List<PriceSheetReference> data = null;
			IQRestHttpResponse response = ServerUtils.doServerGet(url);
			if ( response.getStatusCode()==HttpURLConnection.HTTP_OK ) {
				data = serializerDeserializer.deserializeList(ioData, PriceSheetReference.class, response.getResponse());
				priceSheetRefs = data;
			}
		} catch (StatusException e) {
			// TODO Better message?
			throw new DataLoadException("Failed to load pricesheets.", e);
		} catch (DeserializeException e) {
			throw new DataLoadException("Failed to load pricesheets.", e);
		}
	}

	/**
	 * Only one entry in array
	 */
	private PriceSheet fetchPriceSheet(int priceSheetID) {
		// A one-slot array lets the anonymous listener hand the sheet back, because a local
		// captured by the inner class must be final.
		final PriceSheet[] priceSheet = new PriceSheet[1];
		LoadPriceSheetJob job = new LoadPriceSheetJob(CustomerManager.getInstance().getCustID(), priceSheetID, false);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				IStatus result = event.getResult();
				// Any other result type, such as a failure status, leaves the slot null, so the
				// method returns null.
				if (result instanceof LoadPriceSheetJob.PriceSheetLoadStatus) {
					priceSheet[0] = ((LoadPriceSheetJob.PriceSheetLoadStatus) result).getPriceSheet();
				}
			}
		});
		job.schedule();
		try {
			// Blocks the caller until the job finishes; if the wait is interrupted, the slot may
			// still be null and null is returned.
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return priceSheet[0];
	}

	/**
	 * Non-blocking form: the caller's listener receives the job's result, and cacheCatalogProducts
	 * is passed to the job unchanged.
	 */
	public void fetchPriceSheet(int priceSheetID, IJobChangeListener listener, boolean cacheCatalogProducts) {
		LoadPriceSheetJob job = new LoadPriceSheetJob(CustomerManager.getInstance().getCustID(), priceSheetID,
				cacheCatalogProducts);
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		job.schedule();
	}

	/**
	 * Set up a job to get a new list of pricesheets to hand out.
	 */
	public void refresh() {
		Job psJob = new Job("Refreshing Pricesheets...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					fetchPriceSheets();
				} catch (DataLoadException e) {
					// Returning ERROR makes the done listener below skip notification; only the
					// exception's message is kept in the status.
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
				}
				
				return Status.OK_STATUS;
			}
		};
		psJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Listeners are called directly from done without Display.syncExec, unlike the
				// editor opening in editPriceSheet.
				if ( event.getResult().getSeverity()==IStatus.OK ) {
					for ( PricesheetManagerUpdateListener listener : listeners ) {
						listener.handlePricesheetManagerUpdate();
					}					
				}
					
			}
			
		});
		psJob.schedule();
	}

	public List<PriceSheetReference> getPriceSheetReferences() {
		return priceSheetRefs;
	}

	public PriceSheetReference getPriceSheetReference(int priceSheetID) {
		// First use loads the list synchronously on the calling thread, so that call waits for the
		// server round trip.
		if (priceSheetRefs == null) {
			try {
				fetchPriceSheets();
			} catch (DataLoadException e) {
				e.printStackTrace();
				return null;
			}
		}
		// The server may not have returned any references
		if (priceSheetRefs == null) {
			return null;
		}

		// Linear scan by id; the first match wins, and an unknown id gives null.
		for (PriceSheetReference ps : priceSheetRefs) {
			if (ps.getID() == priceSheetID) {
				return ps;
			}
		}
		return null;
	}
	
	public PriceSheetReference getPriceSheetReference( IItemHandle handle ) {

		try {
			// Only handles carrying an identifier for the price sheet item type resolve; for
			// example an identifier "42" is converted to 42 and looked up by id.
			String id = handle.getIdentifierForURI(PriceSheet.ITEM_TYPE.getItemTypeURI());
			if ( id==null ) {
				return null;
			}
			return getPriceSheetReference(Utils.convertToInteger(id).intValue());
		} catch (StatusException e1) {
			// An error while reading or converting the identifier is treated as not found.
			return null;
		}
	
	}

	/**
	 * Each getPriceSheet overload goes through the blocking fetchPriceSheet, so every call waits
	 * for a full server load; this class keeps no copy of full sheets.
	 */
	public PriceSheet getPriceSheet(PriceSheetReference psRef) {
		return fetchPriceSheet(psRef.getID());
	}

	public PriceSheet getPriceSheet(int priceSheetID) {
		return getPriceSheet(priceSheetID, false);
	}

	public PriceSheet getPriceSheet(int priceSheetID, boolean refresh) {
		return fetchPriceSheet(priceSheetID);
	}

	public void editPriceSheet(PriceSheetReference pricesheetRef, final boolean isNew, final boolean markDirty) {
		// Passes true for cacheCatalogProducts to the load job before the editor opens.
		fetchPriceSheet(pricesheetRef.getID(), new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				final IStatus result = event.getResult();
				if (result instanceof LoadPriceSheetJob.PriceSheetLoadStatus) {
					// The editor opens through syncExec so the part is created on the UI thread; a
					// load that ends without a PriceSheetLoadStatus opens nothing.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							editPriceSheet(((LoadPriceSheetJob.PriceSheetLoadStatus) result).getPriceSheet(), isNew,
									markDirty);
						}
					});
				}
			}
		}, true);
	}

	public void editPriceSheet(PriceSheet priceSheet, boolean isNew, boolean markDirty) {

		MPart mPart = PriceSheetEditorHandler.getInstance().open(priceSheet);

		// markDirty flags the part as having unsaved changes, which createNewPricesheet relies on
		// for a sheet that has never been saved.
		if (markDirty) {
			mPart.setDirty(true);
		}

	}

	public void createNewPricesheet() {
		// A new sheet starts with one category named iq_default_category and opens already dirty.
		PriceSheet ps = new PriceSheet("New Price Sheet");
		PriceSheetCategory priceSheetCategory = new PriceSheetCategory("iq_default_category");
		ps.getCategories().add(priceSheetCategory);
		editPriceSheet(ps, true, true);
	}

	public void addListener(PricesheetManagerUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PricesheetManagerUpdateListener listener) {
		listeners.remove(listener);
	}

	public interface PricesheetManagerUpdateListener {
		public void handlePricesheetManagerUpdate();
	}

}
