/*
 * GalleryManager keeps two in-memory lists of gallery references: drafts stored as per-gallery
 * JSON files under a customer-specific folder, and galleries held on the server. refresh schedules
 * a LoadGalleriesJob whose completion listener refills both lists in place on the UI thread and
 * then notifies the registered update listeners. Publishing, expiring and status changes each run
 * as an Eclipse job, and their done listeners show dialogs and refresh this manager and, for some
 * outcomes, the price sheet, custom data spec and gallery config managers. New drafts get a
 * negative ID built from the current time, which later decides whether publishing creates a
 * gallery or updates an existing one.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.exception.IxdeDorException;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.jobs.AbstractGalleryPublishJob;
import com.ixdedor.client.publisher.jobs.GalleryExpireJob;
import com.ixdedor.client.publisher.jobs.GalleryPublishJob;
import com.ixdedor.client.publisher.jobs.GalleryUpdateJob;
import com.ixdedor.client.publisher.jobs.GalleryUpdateStatusJob;
import com.ixdedor.client.publisher.jobs.LoadGalleriesJob;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.StandardGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

public class GalleryManager extends AbstractServerManager
{
	/**
	 * The pattern is day-of-year, then 12-hour clock hour, minutes and seconds. For example, day
	 * 45 at 03:07:09 formats as "45030709", and createOfflineGallery negates the converted number
	 * to form a draft ID.
	 */
	public static final SimpleDateFormat DRAFT_GALLERY_ID_FORMAT = new SimpleDateFormat("Dhhmmss");
	
	private static GalleryManager instance;
	/**
	 * Both lists are handed out live by the getters and are cleared and refilled in place by
	 * refresh on the UI thread, so callers holding them see the new contents without re-fetching.
	 */
	private List<IGalleryReference> offlineGalleries = new ArrayList<IGalleryReference>();
	private List<IGalleryReference> onlineGalleries = new ArrayList<IGalleryReference>();
	
	/**
	 * The instance is created on first call and reused for the rest of the session.
	 */
	public static GalleryManager getInstance()
	{
		if (instance == null)
		{
			instance = new GalleryManager();
		}
		return instance;
	}

	/**
	 * Listeners are called in the order they were added, after every successful refresh.
	 */
	private List<GalleryManagerUpdateListener> listeners = new ArrayList<GalleryManagerUpdateListener>();
	private static File DRAFT_FOLDER = null;

	/**
	 * The folder is computed once, on first call, from the customer ID current at that time, and
	 * is then reused even if that ID later changes.
	 */
	public static File getLocalGalleriesFolder()
	{
		if (DRAFT_FOLDER == null)
			DRAFT_FOLDER = new File(Constants.WORKSPACE_PATH, 
								   File.separator + CustomerManager.getInstance().getCustID() + File.separator + "galleries");
		return DRAFT_FOLDER;
	}
	
	public void addListener(GalleryManagerUpdateListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(GalleryManagerUpdateListener listener)
	{
		listeners.remove(listener);
	}

	public List<IGalleryReference> getOfflineGalleries() 
	{
		return offlineGalleries;
	}
	
	public boolean containsOfflineGallery(int id)
	{
		for (IGalleryReference gallery : offlineGalleries)
		{
			if (gallery.getID() == id)
			{
				return true;
			}
		}
		return false;
	}

	public List<IGalleryReference> getOnlineGalleries() 
	{
		return onlineGalleries; 
	}
	
	/**
	 * Returns a new list each call, with drafts first and online galleries after them, so changing
	 * it does not touch the manager's lists.
	 */
	public List<IGalleryReference> getAllGalleries()
	{
		List<IGalleryReference> events = new ArrayList<IGalleryReference>();
		events.addAll(offlineGalleries);
		events.addAll(onlineGalleries);
		return events;
	}
	
	/**
	 * Drafts are searched before online galleries, so when a draft shares a positive ID with an
	 * online gallery, the draft is returned.
	 */
	public IGalleryReference getGalleryById(int id)
	{
		for (IGalleryReference event : offlineGalleries)
		{
			if (event.getID() == id)
			{
				return event;
			}
		}
		
		for (IGalleryReference onlineEvent : onlineGalleries)
		{
			if (onlineEvent.getID() == id)
			{
				return onlineEvent;
			}
		}
	
		return null;
	}
	
	public List<IGalleryReference> getGalleriesByPriceSheetID(int id)
	{
		List<IGalleryReference> filteredEvents = new ArrayList<IGalleryReference>();
		
		for (IGalleryReference event : offlineGalleries)
		{
			if (event.getPriceSheetID() == id)
			{
				filteredEvents.add(event);
			}
		}
		
		for (IGalleryReference event : onlineGalleries)
		{
			if (event.getPriceSheetID() == id)
			{
				filteredEvents.add(event);
			}
		}
	
		return filteredEvents;
	}
	
	/**
	 * IDs with no match are skipped, and an ID listed twice yields the same reference twice.
	 */
	public List<IGalleryReference> getGalleriesById(List<Integer> selectedGalleryIDs)
	{
		List<IGalleryReference> events = new ArrayList<IGalleryReference>();
		for (int id : selectedGalleryIDs)
		{
			IGalleryReference ev = getGalleryById(id);
			if (ev != null)
			{
				events.add(ev);
			}
		}
		return events;
	}
	
	/**
	 * Returns null when no draft file exists for the ID. IO and deserialization failures are both
	 * rethrown as DataLoadException.
	 */
	public OfflineGalleryReference loadOfflineGallery(final int galleryID) throws DataLoadException
	{
		File eventFile = new File(getLocalGalleriesFolder(), Integer.toString(galleryID) + ".json");
		if (eventFile.exists())
		{
			ItemSerializerDeserializer defaultSerializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();
			try
			{
				// The loader is set on the shared ioData just before each deserialize call, so it
				// matches ioData's current URI.
				ioData.setLoader(ServerDataProvider.getContextLoader(ioData.getUri()));
				OfflineGalleryReference gallery = (OfflineGalleryReference) defaultSerializerDeserializer.deserialize(ioData, OfflineGalleryReference.class, IQUtils.readFileToString(eventFile));
				
				return gallery;
			} catch (IOException e)
			{
				throw new DataLoadException("Failed to load Draft Job: " + galleryID, e);
			} catch (DeserializeException e)
			{
				throw new DataLoadException("Failed to load Draft Job: " + galleryID, e);
			}
		}
		return null;
	}

	/**
	 * Any status code other than 200 returns null rather than throwing. Only StatusException and
	 * DeserializeException become DataLoadException.
	 */
	public StandardGallery loadOnlineGallery(int galleryID) throws DataLoadException
	{
		StandardGallery gallery = null;
		
		String url = MessageFormat.format(UrlProvider.URL_GALLERY_ID, CustomerManager.getInstance().getCustID(), galleryID);
		try
		{
			IQRestHttpResponse response = ServerUtils.doServerGetExtendedNested(url);
			if (response.getStatusCode() == 200)
			{
		        ioData.setLoader(ServerDataProvider.getContextLoader(ioData.getUri()));
				gallery = (StandardGallery) serializerDeserializer.deserialize(ioData, StandardGallery.class, response.getResponse());
			}
			return gallery;
		} catch (StatusException e)
		{
			throw new DataLoadException("Failed to load Job: " + galleryID, e);
		} catch (DeserializeException e)
		{
			throw new DataLoadException("Failed to load Job: " + galleryID, e);
		}
	}
	
	public void refresh()
	{
		refresh(Refresh.ALL);
	}
	
	public enum Refresh
	{
		ALL, OFFLINE, ONLINE
	}
	
	/**
	 * The job runs in the background, and this method returns at once. Results reach the lists
	 * only later, through the done listener.
	 */
	public void refresh(Refresh refresh)
	{
		final LoadGalleriesJob loadEventJob = new LoadGalleriesJob(CustomerManager.getInstance().getCustID(), refresh);

		
		loadEventJob.setProperty(IProgressConstants.ICON_PROPERTY, Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));
		loadEventJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event)
			{
				// This listener runs on the job's thread. The lists are refilled in place on the
				// UI thread, and listeners are notified there afterwards.
				if (event.getResult().isOK())
				{
					//Load was successful. Refresh the Event Manager data
					final List<IGalleryReference> newOnlineEvents = (List<IGalleryReference>) loadEventJob.getOnlineGalleries();
					final List<IGalleryReference> newOfflineEvents = loadEventJob.getOfflineGalleries();
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run()
						{
							// A null list leaves that side unchanged, so a list the job did not
							// return keeps its old contents.
							if (newOnlineEvents != null)
							{
								onlineGalleries.clear();
								onlineGalleries.addAll(newOnlineEvents);
							}
							
							if (newOfflineEvents != null)
							{
								offlineGalleries.clear();
								offlineGalleries.addAll(newOfflineEvents);
							}
							
							for (GalleryManagerUpdateListener listener : listeners)
							{
								listener.handleEventManagerUpdate();
							}
						}
					});
				} else
				{
					// Only IxdeDorException failures are shown to the user. syncExec blocks the
					// job thread until the error handling on the UI thread returns.
					if (event.getResult().getException() != null && event.getResult().getException() instanceof IxdeDorException)
					{
						final IxdeDorException iqEx = (IxdeDorException) event.getResult().getException();
						Display.getDefault().syncExec(new Runnable() {
							public void run()
							{
								IxdeDorExceptionUtil.handleException(iqEx, Display.getDefault().getActiveShell());
							}
						});
					}
				}
			}
		});
		loadEventJob.schedule();
	}
	
	public void createOfflineGallery(OfflineGalleryReference gallery)
	{
		createOfflineGallery(gallery, true);
	}
	
	/**
	 * Steps must run in order: the folder must exist and the ID must be non-zero before the file
	 * name can be built from the ID.
	 */
	public void createOfflineGallery(OfflineGalleryReference gallery, boolean refreshList)
	{
		//1) Insure that the folder exists
		File eventsPath = getLocalGalleriesFolder();
		if (!eventsPath.exists())
		{
			eventsPath.mkdirs();
		}
		
		//2) Set The ID if 0
		if (gallery.getID() == 0)
		{
			// Retries until a file name is free. Because the pattern uses a 12-hour hour field and
			// whole seconds, the same string can come up again twelve hours later on the same day,
			// or several times within one second. In either case the existing file leaves the ID
			// at 0 and the loop tries again.
			do
			{
				try
				{
					Integer galleryID = 0 - Utils.convertToInteger(DRAFT_GALLERY_ID_FORMAT.format(new Date()));
					File f = new File(eventsPath, Utils.convertToString(galleryID) + ".json");
					if (!f.exists())
					{
						// The ID is set on the wrapped gallery. The loop ends once gallery.getID()
						// no longer returns 0.
						gallery.getGallery().setID(galleryID);
					}
				} catch (StatusException e2)
				{
					// A conversion failure is only printed, and the loop tries again with a new
					// time.
					e2.printStackTrace();
				}
			} while (gallery.getID() == 0);
		}
				
		//3) Write Out the file
		File eventFile = new File(eventsPath, Integer.toString(gallery.getID()) + ".json");
		FileOutputStream stream;
		try
		{
			// FileOutputStream truncates an existing file, so saving a draft with an ID that
			// already exists replaces its earlier contents.
			stream = new FileOutputStream(eventFile);
			// The writer encodes as UTF-8 over the stream's channel. The finally block closes both
			// even when serialization throws.
			Writer writer = java.nio.channels.Channels.newWriter(stream.getChannel(), "utf-8");
			try
			{
				Utils.serialize(writer, gallery);
			} finally
			{
				writer.close();
				stream.close();
				writer = null;
				stream = null;
			}
		} catch (IOException e)
		{
			// The caller learns that the draft was not written, and the list is not refreshed.
			throw new UncheckedIOException(e);
		}
		
		//4) Refresh the Gallery list if desired
		if (refreshList)
		{
			// Only the draft list is reloaded, since writing a draft does not change anything on
			// the server.
			refresh(Refresh.OFFLINE);		
		}
	}
	
	/**
	 * Each gallery gets its own job. Archived and pending galleries only need their status set to
	 * ACTIVE on the server, while the rest go through the full publish path.
	 */
	public void publishGalleries(List<IGalleryReference> galleries)
	{
		for (IGalleryReference gallery : galleries)
		{
			if (gallery.getGalleryStatus() == GalleryStatus.ARCHIVED)
			{
				updateGalleryStatus(Collections.singletonList(gallery), GalleryStatus.ACTIVE, true);
			} else if (gallery.getGalleryStatus() == GalleryStatus.PENDING)
			{
				updateGalleryStatus(Collections.singletonList(gallery), GalleryStatus.ACTIVE, true);
			} else
			{
				publishGallery(gallery, GalleryStatus.ACTIVE);
			}
		}
	}
	
	/**
	 * Only OfflineGalleryReference instances are published here; other references are left alone.
	 */
	public void publishGallery(IGalleryReference gallery, GalleryStatus galleryStatus)
	{
		if (gallery instanceof OfflineGalleryReference)
		{
			this.publishGallery((OfflineGalleryReference)gallery, true, galleryStatus, null);
		}
	}
	
	public void publishGallery(final OfflineGalleryReference offlineGallery, final boolean isUserJob, final GalleryStatus galleryStatus, JobChangeAdapter jobChangeAdapter)
	{
		this.publishGallery(offlineGallery, isUserJob, true, galleryStatus, jobChangeAdapter);
	}
	
	public void publishGallery(final OfflineGalleryReference offlineGallery, final boolean isUserJob, boolean refreshGalleryList, final GalleryStatus galleryStatus, JobChangeAdapter jobChangeAdapter)
	{
		// The missing price sheet check applies only to user jobs, so background publishes with
		// price sheet 0 go ahead.
		if (offlineGallery.getPriceSheetID() == 0 && isUserJob)
		{
			String message = "Unable to publish gallery '" + offlineGallery.getTitle() + "'.\n\n"
					+ "IxdeDor Unlimited Plans require a valid price sheet to be included with each\n"
					+ "published gallery. Please select a price sheet for this gallery and retry.";
			MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
								      "Unable to Publish Gallery",
								      message);
			return;
		}
		
		// The empty-gallery confirmation appears only when activating, and a user preference can
		// turn it off. Declining the dialog aborts before any job is created.
		if (galleryStatus == GalleryStatus.ACTIVE && offlineGallery.getGallery().getImageCount() == 0) 
		{
			IQPrefManager prefManager = IQPrefManager.getInstance(CustomerManager.getInstance().getCustID());
			if (!prefManager.getSuppressGalleryNoImagesWarning())
			{
				String message = "You are about to Publish and Activate a gallery that does not have any images. Are you sure you want to do this?";
				boolean confirm = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Are you Sure?", message);
				if (!confirm)
					return;
			}
		}
			
		
		
		
		final AbstractGalleryPublishJob publishJob;
		// DRAFT_ACTIVE galleries, and DRAFT galleries with a positive ID, already exist on the
		// server and get an update job. Drafts with a time-based negative ID, e.g. -45030709, get
		// a publish job instead.
		if (offlineGallery.getGalleryStatus() == GalleryStatus.DRAFT_ACTIVE || 
			(offlineGallery.getGalleryStatus() == GalleryStatus.DRAFT && offlineGallery.getID() > 0))
		{
			publishJob = new GalleryUpdateJob(offlineGallery, galleryStatus, refreshGalleryList);
		} else
		{
			publishJob = new GalleryPublishJob(offlineGallery, galleryStatus, refreshGalleryList);
		}
		
		publishJob.setUser(isUserJob);
		publishJob.setProperty(IProgressConstants.ICON_PROPERTY, Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));
		
		publishJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent e)
			{
				// Results are compared by identity with the shared OK and CANCEL status objects.
				// Any other result object falls through to the INFO MultiStatus and
				// IxdeDorException checks, and a failure matching none of them shows no dialog.
				if (e.getResult() == Status.OK_STATUS)
				{
					if (isUserJob)
					{
						Display.getDefault().asyncExec(new Runnable() {
							public void run()
							{
								String msg = "Gallery '" + offlineGallery.getTitle() + "' has been successfully published.";
								MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
										"Publish Complete", msg);
							}
						});
					}
				} else if (e.getResult() == Status.CANCEL_STATUS)
				{
					Display.getDefault().asyncExec(new Runnable() {
						public void run()
						{
							String message = "Publishing Gallery '" + offlineGallery.getTitle() + "' has been canceled, and will not be put online.";
							MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Publish Cancelled",
									message);
						}
					});
				} else if (e.getResult().getSeverity() == IStatus.INFO && e.getResult() instanceof MultiStatus)
				{
					Display.getDefault().asyncExec(new Runnable() {
						public void run()
						{
							String msg = "Gallery '" + offlineGallery.getTitle() + "' has been successfully published with some issues.";
							ErrorDialog dialog = new ErrorDialog(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									"Publish Complete with Issues.", 
									msg, e.getResult(), IStatus.INFO);
							dialog.open();
						}
					
					});
				} else if (e.getResult().getException() != null && e.getResult().getException() instanceof IxdeDorException)
				{
					Display.getDefault().asyncExec(new Runnable() {
						public void run()
						{
							IxdeDorExceptionUtil.handleException((IxdeDorException)e.getResult().getException(), 
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
						}
					});
				}
				
				// The refresh runs whatever the outcome, including cancel and failure, so the
				// lists always reflect what the server and disk hold after the attempt.
				if (refreshGalleryList)
				{
					GalleryManager.this.refresh();
					PriceSheetManager.getInstance().refresh();
					CustomDataSpecManager.getInstance().refresh();
					GalleryConfigManager.getInstance().refresh();
				}
				
				// Runs last, after every outcome branch.
				PublisherUIUtils.checkCloseProgressView();
			}
		});
		
		// The caller's optional adapter is added after this method's own listener and receives the
		// same job events.
		if (jobChangeAdapter != null)
		{
			publishJob.addJobChangeListener(jobChangeAdapter);
		}
		
		publishJob.schedule();
	}
	
	public void expireGalleries(final List<IGalleryReference> galleries)
	{
		// The shell is captured on the calling thread before scheduling, because the done listener
		// runs on the job's thread.
		final Shell shell = Display.getDefault().getActiveShell();
		
		GalleryExpireJob eventExpireJob = new GalleryExpireJob(galleries);
		eventExpireJob.addJobChangeListener(new JobChangeAdapter() 
		{
			@Override
			public void done(IJobChangeEvent event)
			{
				if (event.getResult() == Status.OK_STATUS)
				{
					// Only the online list is reloaded, since expiring changes server galleries,
					// not drafts.
					GalleryManager.this.refresh(Refresh.ONLINE);
				} else
				{
					// Every result other than the shared OK status object, cancellation included,
					// is passed to the exception handler.
					IxdeDorExceptionUtil.handleException(event.getResult(), shell);
				}
			}
		});
		
		eventExpireJob.schedule();
	}
	
	/**
	 * The shell is captured on the calling thread for use later in the job's done listener.
	 */
	public void updateGalleryStatus(final List<IGalleryReference> galleries, 
									final GalleryStatus status,
									final boolean refreshGalleryList)
	{
		final Shell shell = Display.getDefault().getActiveShell();
		
		GalleryUpdateStatusJob updateStatusJob = new GalleryUpdateStatusJob(galleries, status);
		updateStatusJob.addJobChangeListener(new JobChangeAdapter() 
		{
			@Override
			public void done(final IJobChangeEvent event)
			{
				if (event.getResult() == Status.OK_STATUS)
				{
					if (refreshGalleryList)
					{
						GalleryManager.this.refresh();
					
						// Purging can affect data held by the price sheet, custom data spec and
						// gallery config managers, so those are reloaded too, but only when
						// refreshGalleryList is set.
						if (status == GalleryStatus.PURGED)
						{
							PriceSheetManager.getInstance().refresh();
							CustomDataSpecManager.getInstance().refresh();
							GalleryConfigManager.getInstance().refresh();
						}
					}
				} else
				{
					if (event.getResult().getException() != null && event.getResult().getException() instanceof PublishException)
					{
						Display.getDefault().syncExec(new Runnable() {
							public void run()
							{
								PublishException ex = (PublishException) event.getResult().getException();
								// A status code of -1 from PublishException is treated as the
								// upload-credits case. Any other code goes to the general handler.
								if (ex.getStatusCode() == -1)
								{
									// Not Enough Upload Credits
									String message = "You do not have sufficient Upload Credits to activate galleries. Please purchase additional credits and try again.";
									MessageDialog.open(MessageDialog.ERROR, 
													   Display.getDefault().getActiveShell(), 
													   "Error", 
													   message, 
													   SWT.SHEET);
								} else
								{
									IxdeDorExceptionUtil.handleException(event.getResult(), Display.getDefault().getActiveShell());
								}
							}
						});
					} else
					{
						// Failures that are not PublishException are handled on the job's thread
						// with the shell captured before scheduling, without switching to the UI
						// thread.
						IxdeDorExceptionUtil.handleException(event.getResult(), shell);
					}
				}
			}
		});
		
		updateStatusJob.schedule();	
	}
	
	/**
	 * Reverting means discarding the local drafts. The online galleries stay unchanged, so only
	 * the draft list is reloaded afterwards.
	 */
	public void revertChanges(List<IGalleryReference> galleries)
	{
		for (IGalleryReference event : galleries)
		{
			removeGallery(event);
		}
		
		refresh(Refresh.OFFLINE);
	}
	
	public void removeGallery(IGalleryReference gallery)
	{
		removeGallery(gallery.getID());
	}
	
	/**
	 * Only the file on disk is removed. The in-memory draft list keeps the reference until the
	 * next refresh, and the result of delete is not checked.
	 */
	public void removeGallery(int galleryID)
	{
		File eventFile = new File(getLocalGalleriesFolder(), Integer.toString(galleryID) + ".json");
		if (eventFile.exists())
		{
			eventFile.delete();
		}		
	}
	
	/**
	 * Called on the UI thread after a successful refresh has refilled the lists.
	 */
	public interface GalleryManagerUpdateListener
	{
		public void handleEventManagerUpdate();
	}


}
