/*
 * Keeps a client-side cache of the current customer's custom data specifications and changes them
 * on the server through background Eclipse jobs. Saving, removing and archiving each schedule a
 * job that sends HTTP requests to URLs built from the customer ID held by CustomerManager. When
 * any of those jobs finishes, refresh runs, successful or not. Refresh fetches the full list,
 * replaces the cache and then notifies registered update listeners. Lookups by ID or item handle
 * only scan the cache, so they reflect the last completed refresh.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.SerializeException;
import com.ixdedor.publisher.common.core.CustomDataSpec;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class CustomDataSpecManager extends AbstractServerManager {

	/**
	 * Called after every refresh job finishes, whether the fetch succeeded, returned a non-200
	 * response or failed with an exception.
	 */
	public static interface ICustomDataSpecUpdateListener { public void handleCustomDataSpecUpdate(); }
	
	private static CustomDataSpecManager instance = null;
	/**
	 * Creates the shared instance on first call and returns the same object afterwards.
	 */
	public static CustomDataSpecManager getInstance() {
		if (instance == null) {
			instance = new CustomDataSpecManager();
		}
		return instance;
	}

	/**
	 * Copy-on-write, so lookups and the unmodifiable view can iterate while a refresh job clears
	 * and refills it; a reader running between clear and addAll may see an empty or partial list.
	 */
	private List<CustomDataSpec> specs;
	/**
	 * Notified from the refresh job's done callback, in registration order.
	 */
	private List<ICustomDataSpecUpdateListener> listeners = new ArrayList<ICustomDataSpecUpdateListener>();

	public CustomDataSpecManager() {
		specs = new CopyOnWriteArrayList<CustomDataSpec>();
	}

	/**
	 * A read-only view over the live cache rather than a snapshot, so a later refresh changes what
	 * the caller sees.
	 */
	public List<CustomDataSpec> getSpecs() {
		return Collections.unmodifiableList(specs);
	}

	public void saveSpec(final CustomDataSpec spec) {
		saveSpec(spec, null);
	}
	
	/**
	 * Serializes the spec inside the job. An ID of 0 sends a POST to the collection URL and
	 * expects 201; any other ID sends a PUT to that spec's URL and expects 200. A wrong status
	 * code, a StatusException or a SerializeException ends the job with an ERROR status. The
	 * optional listener sees the job's result, and the cache refresh runs either way.
	 */
	public void saveSpec(final CustomDataSpec spec, IJobChangeListener listener) {

		Job job = new Job( "Saving Custom Data Specification..." ) {
			@Override protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				try {
					String specString = serializerDeserializer.serializeToString(ioData, spec);
					// a spec without an ID has not been published yet
					if (spec.getID() == 0) {
						IQRestHttpResponse response = ServerUtils.doServerPost(
								MessageFormat.format(UrlProvider.URL_CUSTOM_DATA_SPECS, CustomerManager.getInstance().getCustID()),
								specString, "application/json; charset=UTF-8", null);
						if (response.getStatusCode() != 201) {
							return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish custom data specification.");
						}
					} else {
						IQRestHttpResponse response = ServerUtils.doServerPut(
								 MessageFormat.format(UrlProvider.URL_CUSTOM_DATA_SPEC_UPDATE, CustomerManager.getInstance().getCustID(), Integer.valueOf(spec.getID())), 
								specString, "application/json; charset=UTF-8", null);
						if (response.getStatusCode() != 200) {
							return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish custom data specification.");
						}
						
					}

				} catch (StatusException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish custom data specification.", e);
				} catch (SerializeException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish custom data specification.", e);
				}

				return status;
			}
		};
		// Marks the job as user-initiated, so the Eclipse job framework shows its progress and
		// error status to the user.
		job.setUser(true);
		if (listener != null) job.addJobChangeListener(listener);
		// Refreshing after success or failure keeps the cache matching the server's current list.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override public void done(IJobChangeEvent event) {
				refresh();
			}
		});
		job.schedule();
	}
	
	/**
	 * Linear scan of the cache that returns the first match, or null if the ID is not cached, for
	 * example before the first refresh has completed.
	 */
	public CustomDataSpec getSpec(int id) {
		for (CustomDataSpec spec : specs) {
			if (spec.getID() == id) {
				return spec;
			}
		}
		return null;
	}
	
	/**
	 * Takes the handle's identifier for the custom data spec item type and converts it to an int
	 * ID. A null identifier or a StatusException yields null instead of an error.
	 */
	public CustomDataSpec getSpec(IItemHandle handle) {
		try {
			String id = handle.getIdentifierForURI(CustomDataSpec.ITEM_TYPE.getItemTypeURI());
			if (id == null) return null;
			return getSpec(Utils.convertToInteger(id).intValue());
		} catch (StatusException e) {
		}

		return null;
	}
	
	/**
	 * Returns immediately. On a non-200 response the fetch returns null and the old cache is kept.
	 * On a DataLoadException the job ends with ERROR and the cache is also left unchanged.
	 */
	public void refresh() {		
		Job loadSpecs = new Job("Loading Custom Data Specifications...") {
			@Override protected IStatus run(IProgressMonitor monitor) {
				try {
					List<CustomDataSpec> newSpecs = fetchCustomDataSpecs();
					// Null means the server answered with something other than 200. An empty list,
					// by contrast, empties the cache.
					if (newSpecs != null) {
						specs.clear();
						specs.addAll(newSpecs);	
					}
				} catch (DataLoadException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
				}
				return Status.OK_STATUS;
			}
		};
		loadSpecs.addJobChangeListener(new JobChangeAdapter() {
			@Override public void done(IJobChangeEvent event) {
				for (ICustomDataSpecUpdateListener listener : listeners) listener.handleCustomDataSpecUpdate();
			};
		});
		loadSpecs.schedule();
	}

	/**
	 * The parameter hides the specs field, so the loop walks the caller's list, not the cache.
	 * Sends one DELETE per spec and keeps going after a failure. The status starts as OK and
	 * becomes a MultiStatus (code 101) on the first failure, with one ERROR child naming each
	 * failed spec. Example: for three specs where the second gets 404, two are deleted and the
	 * result holds one child.
	 */
	public void removeSpecs(final List<CustomDataSpec> specs) {
		Job removeJob = new Job("Removing Custom Data Fields...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				
				// One unit of work per spec, matched by worked(1) after each request whether it
				// succeeded or not.
				monitor.beginTask("Processing", specs.size());
				for (CustomDataSpec spec : specs) {
					try {
						IQRestHttpResponse response = ServerUtils.doServerDelete(MessageFormat.format(UrlProvider.URL_CUSTOM_DATA_SPEC_UPDATE, 
								CustomerManager.getInstance().getCustID(), Integer.valueOf(spec.getID())));
						if (response.getStatusCode() != 200) {
							if (!status.isMultiStatus()) status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Custom Data Fields could not be deleted.", null);
							((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
									MessageFormat.format("Custom Data Fields with name ''{0}''", spec.getName())));
						}
					} catch (StatusException e) {
						if (!status.isMultiStatus()) status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Custom Data Fields could not be deleted.", null);
						((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
								MessageFormat.format("Custom Data Fields with name ''{0}''", spec.getName()), e));
					}
					monitor.worked(1);
				}
				monitor.done();
				
				return status;
			}
		};
		removeJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				refresh();
			}
		});
		removeJob.setUser(true);
		removeJob.schedule();
		
	}

	@SuppressWarnings("deprecation")
	public void archiveCustomDataSpec(final List<CustomDataSpec> specs, final boolean archive) {
		Job archiveJob = new Job(archive ? "Archiving Custom Data Fields..." : "Unarchiving Custom Data Fields...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				
				monitor.beginTask("Processing", specs.size());
				for (CustomDataSpec spec : specs) {
					try {
						IQRestHttpResponse response = ServerUtils.doServerPut(MessageFormat.format(archive ? UrlProvider.URL_CUSTOM_DATA_SPEC_ARCHIVE : UrlProvider.URL_CUSTOM_DATA_SPEC_UNARCHIVE,
								CustomerManager.getInstance().getCustID(), Integer.valueOf(spec.getID())), null);
						if (response.getStatusCode() != 200) {
							if (!status.isMultiStatus()) status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Custom Data Fields could not be updated.", null);
							((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
									MessageFormat.format("Custom Data Fields with name ''{0}''", spec.getName())));
						}
					} catch (StatusException e) {
						if (!status.isMultiStatus()) status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Custom Data Fields could not be updated.", null);
						((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
								MessageFormat.format("Custom Data Fields with name ''{0}''", spec.getName()), e));
					}
					monitor.worked(1);
				}
				monitor.done();
				
				return status;
			}
		};
		
		archiveJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				refresh();
			}
		});
		
		archiveJob.setUser(true);
		archiveJob.schedule();
	}

	@SuppressWarnings("unchecked")
	protected List<CustomDataSpec> fetchCustomDataSpecs() throws DataLoadException {
		try {
			IQRestHttpResponse response = ServerUtils.doServerGetExtended(MessageFormat.format(UrlProvider.URL_CUSTOM_DATA_SPECS,
					CustomerManager.getInstance().getCustID()));
			if (response.getStatusCode() != 200) {
				return null;
			}
			List<CustomDataSpec> nSpecs = (List<CustomDataSpec>)serializerDeserializer.deserializeList(ioData, CustomDataSpec.class, response.getResponse());
			return nSpecs;

		} catch (StatusException e) {			
			throw new DataLoadException("Failed to load custom data specifications.", e);
		} catch (DeserializeException e) {
			throw new DataLoadException("Failed to load  custom data specifications.", e);
		}
	}

	/**
	 * Registered listeners are called after every later refresh, including those triggered by
	 * save, remove and archive jobs.
	 */
	public void addListener(ICustomDataSpecUpdateListener listener) { listeners.add(listener); }
	public void removeListener(ICustomDataSpecUpdateListener listener) { listeners.remove(listener); }

}
