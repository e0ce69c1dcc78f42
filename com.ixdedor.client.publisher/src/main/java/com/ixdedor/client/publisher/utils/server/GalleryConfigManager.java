/*
 * Keeps a client-side cache of the current customer's gallery configurations, loaded over REST and
 * deserialized into GalleryConfig objects. Lookups by id or item handle read the cache and, when
 * it is empty, fetch synchronously on the calling thread. refresh schedules a background Eclipse
 * Job that replaces the cache contents and then notifies registered update listeners on the SWT
 * display thread. Modify, remove and archive operations each run as user jobs whose done handler
 * calls refresh, so listeners hear about every finished change whatever its outcome.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.jobs.GalleryConfigPublishJob;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;

import java.net.HttpURLConnection;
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
import org.eclipse.swt.widgets.Display;

public class GalleryConfigManager extends AbstractServerManager {

	/**
	 * Created lazily on the first getInstance call; the constructor is public, so separately built
	 * instances keep their own cache and listeners.
	 */
	private static GalleryConfigManager instance;
	
	/**
	 * A copy-on-write list lets callers iterate a snapshot while a job replaces the contents; the
	 * clear-then-addAll replacement is done while holding this list's monitor.
	 */
	private List<GalleryConfig> configs;
	
	private List<IGalleryConfigUpdateListener> listeners = new ArrayList<IGalleryConfigUpdateListener>();
	
	public static GalleryConfigManager getInstance() {
		if(instance == null)
			instance = new GalleryConfigManager();
		return instance;
	}
	
	public GalleryConfigManager() {
		configs = new CopyOnWriteArrayList<GalleryConfig>();
	}
	
	public List<GalleryConfig> getConfigs() {
		// The view is backed by the live list, so later refreshes show through it.
		return Collections.unmodifiableList(configs);
	}
	
	public GalleryConfig getGalleryConfig(int id) {
		// The empty branch means a non-empty cache is used as is; only an empty cache triggers a
		// blocking fetch. If the fetch fails or returns null, the cache stays empty and the lookup
		// yields null. Example: with an empty cache and a server answer holding ids 3 and 7,
		// asking for 7 stores both and returns the config with id 7.
		if(configs != null && !configs.isEmpty()) {
		} else {
			try{
				List<GalleryConfig> newConfigs = fetchGalleryConfigs();
				if(newConfigs != null) {
					synchronized(configs) {
						configs.clear();
						configs.addAll(newConfigs);
					}
				}
			} catch(DataLoadException e) { /* DO NOTHING */ }
		}
		synchronized(configs) {
			for(GalleryConfig config : configs) {
				if(config.getID() == id) {
					return config;
				}
			}
		}
		return null;
	}
	
	public GalleryConfig getDefaultGalleryConfig() {
		// Resolves the customer's own gallery config handle through the handle overload below.
		return getGalleryConfig(CustomerManager.getInstance().getCustomer().getGalleryConfigHandle());
	}
	
	public GalleryConfig getGalleryConfig(IItemHandle handle) {
		try {
			// A handle that carries no identifier for the GalleryConfig item type, or that throws
			// StatusException, yields null rather than an error.
			String id = handle.getIdentifierForURI(GalleryConfig.ITEM_TYPE.getItemTypeURI());
			if(id == null) return null;
			return getGalleryConfig(Utils.convertToInteger(id));
		}
		catch (StatusException e) {
			return null;
		}
	}
	
	public boolean createGalleryConfig(GalleryConfig config) {
		return true;
	}
	
	public void refresh() {
		refresh(null);
	}
	
	/**
	 * Both listeners are added before schedule so neither can miss the done event; the caller's
	 * listener is registered first.
	 */
	public void refresh(IJobChangeListener listener) {
		Job loadConfigs = new Job("Loading Gallery Configurations...") {
			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<GalleryConfig> newSpecs = fetchGalleryConfigs();
					// A null result from a non-200 answer leaves the cache untouched and the job
					// still reports OK.
					if(newSpecs != null) {
						synchronized(configs) {
							configs.clear();
							configs.addAll(newSpecs);
						}
					}
				} catch (DataLoadException e) {
					// Only a load or deserialize failure turns into an ERROR status, carrying the
					// exception message.
					return new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage());
				}
				return Status.OK_STATUS;
			}
		};
		if(listener != null)
			loadConfigs.addJobChangeListener(listener);
		// Done fires for every outcome, so update listeners are notified even after a failed load.
		loadConfigs.addJobChangeListener(jobDoneAdapter);
		loadConfigs.schedule();
	}
	
	/**
	 * Builds the URL from the customer id; serializerDeserializer and ioData come from
	 * AbstractServerManager. A non-200 answer returns null, while transport and parse errors
	 * become DataLoadException.
	 */
	protected List<GalleryConfig> fetchGalleryConfigs() throws DataLoadException {
		try {
			IQRestHttpResponse response = ServerUtils.doServerGet(
					MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG, CustomerManager.getInstance().getCustID()));
			if(response.getStatusCode() != HttpURLConnection.HTTP_OK)  {
				return null;
			}
			List<GalleryConfig> nConfigs = serializerDeserializer.deserializeList(ioData, GalleryConfig.class, response.getResponse());
			return nConfigs;
		} catch (StatusException e) {
			throw new DataLoadException("Failed to load gallery configurations.", e);
		} catch (DeserializeException e) {
			throw new DataLoadException("Failed to load gallery configurations", e);
		}
	}
	
	public void modifyGalleryConfig(IJobChangeListener listener, GalleryConfig galleryConfig) {
		GalleryConfigPublishJob publish = new GalleryConfigPublishJob(galleryConfig);
		// Refresh runs when the publish job ends, successful or not.
		publish.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				refresh();
			};
		});
		if(listener != null)
			publish.addJobChangeListener(listener);
		// Marks the job as user-initiated so the platform may show progress feedback.
		publish.setUser(true);
		publish.schedule();
	}
	
	public void addListener(IGalleryConfigUpdateListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IGalleryConfigUpdateListener listener) {
		listeners.remove(listener);
	}
	
	private JobChangeAdapter jobDoneAdapter = new JobChangeAdapter() {
		@Override
		public void done(IJobChangeEvent event) {
			// syncExec blocks the job thread until each listener has run on the display thread,
			// one after another.
			for(final IGalleryConfigUpdateListener listener : listeners) {
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						listener.handleGalleryConfigUpdate();
					}
				});
			}
		}
	};
	
	/**
	 * The parameter shadows the cached field; each entry gets its own DELETE, and a failure does
	 * not stop the loop.
	 */
	public void removeGalleryConfigs(final List<GalleryConfig> configs) {
		Job removeJob = new Job("Removing Gallery Configurations...") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				monitor.beginTask("Processing", configs.size());
				for(GalleryConfig config : configs) {
					try {
						IQRestHttpResponse response = ServerUtils.doServerDelete(
								MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG_UPDATE, CustomerManager.getInstance().getCustID(), config.getID()));
						if(response.getStatusCode() != HttpURLConnection.HTTP_OK) {
							// The first failure replaces the shared OK status with a MultiStatus
							// of code 101 and later failures are added as children. Example:
							// deleting three configs where the second gets a non-200 answer and
							// the third throws gives two ERROR children, only the second carrying
							// the exception.
							if(!status.isMultiStatus()) {
								status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Gallery Configurations could not be deleted.", null);
							}
							((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
									MessageFormat.format("Gallery Configuration with name ''{0}''", config.getName())));
						}
					} catch (StatusException e) {
						if(!status.isMultiStatus()) {
							status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Gallery Configurations could not be deleted.", null);
						}
						((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
								MessageFormat.format("Gallery Configuration with name ''{0}''", config.getName()), e));
					}
					// The monitor advances once per config on success or failure, matching the
					// total given to beginTask.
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
			};
		});
		
		removeJob.setUser(true);
		removeJob.schedule();
	}
	
	/**
	 * Same per-item pattern as removal, but sends a PUT with no body to the archive or unarchive
	 * URL picked by the flag.
	 */
	public void archiveGalleryConfig(final List<GalleryConfig> configs, final boolean archive) {
		Job archiveJob = new Job(archive ? "Archiving Vando Settings..." : "Unarchiving Vando Settings...") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				monitor.beginTask("Processing", configs.size());
				for(GalleryConfig config : configs) {
					try {
						IQRestHttpResponse response = ServerUtils.doServerPut(
								MessageFormat.format(archive ? UrlProvider.URL_GALLERY_CONFIG_ARCHIVE : UrlProvider.URL_GALLERY_CONFIG_UNARCHIVE,
										CustomerManager.getInstance().getCustID(), config.getID()), null);
						if(response.getStatusCode() != HttpURLConnection.HTTP_OK) {
							if(!status.isMultiStatus()) {
								status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Gallery Configurations could not be updated.", null);
							}
							((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
									MessageFormat.format("Gallery Configuration with name ''{0}''", config.getName())));
						}
					} catch (StatusException e) {
						if(!status.isMultiStatus()) {
							status = new MultiStatus("com.ixdedor.client.publisher", 101, "Following Gallery Configurations could not be updated.", null);
						}
						((MultiStatus)status).add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
								MessageFormat.format("Gallery Configuration with name ''{0}''", config.getName()), e));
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
			};
		});
		
		archiveJob.setUser(true);
		archiveJob.schedule();
	}
	
	/**
	 * Called on the display thread after each refresh job finishes.
	 */
	public interface IGalleryConfigUpdateListener {
		public void handleGalleryConfigUpdate();
	}

}
