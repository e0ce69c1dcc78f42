/*
 * Runs a background publish of one offline gallery as an Eclipse Job. It checks the customer's
 * plan, collects the local image files, rewrites the gallery's image paths to bare file names,
 * uploads a resized welcome image, queues the other images on a GalleryImageUploadQueue, and then
 * asks the server to set the requested gallery status. Progress is kept in the offline gallery's
 * publish state, which moves from INITIAL_METADATA to IMAGES to STATE_CHANGE; each change is saved
 * by removing and re-creating the local record, so a run started from a saved reference skips the
 * steps its state marks as done. The server's publish spec supplies the welcome and source image
 * sizes and the per-file etags. Checked failures become WARNING statuses, failed image uploads
 * halt the job with a MultiStatus that lists the bad images, and a cancel returns CANCEL_STATUS.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.customer.CustomerPlan;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Abstract Job for publishing a gallery.
 */
public abstract class AbstractGalleryPublishJob extends Job {
    /**
     * Read once when the class loads, so a change to the auto-rotate preference after that does
     * not reach jobs created later in the same session.
     */
    private static final boolean AUTO_ROTATE = IQPrefManager.getAutoRotateImages();

    private final Object imageUploadJobFamily = new Object();
    
    /**
     * Customer ID captured at construction and formatted into every server URL this job builds.
     */
    protected final String custID;

    /**
     * Local record of the gallery; its publish state decides which stages run() executes.
     */
    protected OfflineGalleryReference offlineGallery;
    /**
     * Taken from offlineGallery at construction. Its image paths and welcome image name are
     * rewritten in place during run(), so only the first pass over it sees the full local paths.
     */
    protected final StandardGallery gallery;

    /**
     * Final result handed back from run(): haltPublish stores the failure MultiStatus here, and a
     * successful publish stores OK_STATUS here.
     */
    protected IStatus endingStatus = null;
    
    /**
     * Starts as the local record's ID and is replaced by the gallery ID once the pending gallery
     * is created, because the re-created local record is stored under that ID.
     */
    protected int draftGalleryID;
    
    /**
     * Status requested for the gallery at the end; PENDING means the final status request is
     * skipped.
     */
    protected GalleryStatus galleryStatus;
    
    private final ILock lock = Job.getJobManager().newLock();

    private final int MAX_RETRYS = 8;
    
    private int failCount = 0;

    private final int imageWorkUnits = 6;
    
    private final int MAX_PUBLISH_RETRYS = 2;
    

    /**
     * Created anew on each pass through the IMAGES stage; haltPublish relies on it already being
     * set.
     */
    private GalleryImageUploadQueue imageUploadQueue;
    
    
    /**
     * Indicates whether or not the GalleryList should be refreshed when the offline gallery
     * is re-created during publish.
     */
    private boolean refreshGalleryList;

    public AbstractGalleryPublishJob(OfflineGalleryReference offlineGallery, GalleryStatus galleryStatus, boolean refreshGalleryList)
    {
        super("Publishing Gallery " + offlineGallery.getTitle() + "...");
        // Every instance shares one static rule object, so any conflict between publish jobs is
        // decided by that rule's isConflicting implementation.
        setRule(SingleJobSchedulingRule.STATIC_INSTANCE);

        this.offlineGallery = offlineGallery;
        this.gallery = offlineGallery.getGallery();
        this.custID = CustomerManager.getInstance().getCustID();
        this.galleryStatus = galleryStatus;
        // Asks the Eclipse UI to show this job's progress in a dialog rather than only in the
        // background.
        this.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);

        this.draftGalleryID = offlineGallery.getID();
        
        this.refreshGalleryList = refreshGalleryList;
    }

    @Override
    public boolean belongsTo(Object family)
    {
        // Lets callers find, cancel or join this job through the job manager using the
        // "IQ_JOB_FAMILY" family key.
        return "IQ_JOB_FAMILY".equals(family);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        try
        {
            // Any ID below 1 is normalized to 0, so a gallery with ID -1 becomes 0 before the ID
            // is formatted into server URLs or checked by createPendingGallery.
            if (gallery.getID() < 1)
            {
            	gallery.setID(0);
            }
            CustomerPlan plan = CustomerManager.getInstance().getCustomer().getPlan();
            // An inactive plan stops the publish before any file is touched and reports the
            // UPLOAD_LACK_CREDITS code.
            if(!plan.isActive()) {
            	throw new PublishException(PublishException.UPLOAD_LACK_CREDITS,
                        "Publish Failed. Please check your plan expiration and try again.");
            }
            
            // Must run before cleanGalleryImagePaths, which replaces the full paths with bare
            // names; after that call the File objects built here would no longer point at the
            // local files.
            List<File> imagesToUpload = getAllImagesToUpload();
            // Also renames the gallery's welcome image, and uploadWelcomeImage later builds its
            // URL from that new name.
            File welcomeImageFile = getWelcomeImageFile();

            cleanGalleryImagePaths();
            if (gallery.getGalleryType() == GalleryType.SUBJECT)
            {
                cleanGallerySubjectImagePath((SubjectGallery)gallery);
            }
            if (offlineGallery.getPublishState() == OfflineGalleryReference.PublishState.INITIAL_METADATA)
            {
                // save draft gallery so we can track lifecycle status of upload.
                int galleryID = createPendingGallery();
                // createPendingGallery returns the ID unchanged, so a gallery whose ID was
                // normalized to 0 above ends here with UPLOAD_LACK_CREDITS.
                if (galleryID < 1)
                {
                    throw new PublishException(PublishException.UPLOAD_LACK_CREDITS,
                            "Publish Failed. Please check your plan expiration and try again.");
                }
                // need to update the gallery id in the offline gallery reference for the local db
                OfflineGalleryReference reloadedOfflineGallery = GalleryManager.getInstance().loadOfflineGallery(draftGalleryID);
                // The record is reloaded before removeGallery deletes it, and then re-created with
                // the new ID and the IMAGES state. Both the reloaded copy and the in-memory
                // reference are updated, so the saved state and this job's view stay in step.
                reloadedOfflineGallery.getGallery().setID(galleryID);
                this.gallery.setID(galleryID);
                reloadedOfflineGallery.setPublishState(OfflineGalleryReference.PublishState.IMAGES);
                offlineGallery.setPublishState(OfflineGalleryReference.PublishState.IMAGES);
                GalleryManager.getInstance().removeGallery(draftGalleryID);
                GalleryManager.getInstance().createOfflineGallery(reloadedOfflineGallery, this.refreshGalleryList);
                // Later loads and removals now use the new gallery ID, which is the key the
                // re-created record is stored under.
                this.draftGalleryID = galleryID;                
            }
            
            HashMap<String, Object> publishSpec = requestPublishSpec();
            // Unboxes the server's welcomeImageSize, the target size passed to the welcome image
            // resize.
            int welcomeSize = (Integer)publishSpec.get("welcomeImageSize");
            
            // The task starts with 35 work units. Only the steps after this point report progress:
            // one unit for the welcome image, one inside the image stage, one for activation and
            // one after the status returns, plus whatever the upload queue reports.
            monitor.beginTask("Publishing Gallery", 35);

            uploadWelcomeImage(monitor, welcomeImageFile, welcomeSize);
            monitor.worked(1);
            // Throws OperationCanceledException, which the catch below turns into CANCEL_STATUS.
            checkCanceled(monitor);

            IStatus status = uploadImagesAndPublishGallery(monitor, imagesToUpload, MAX_PUBLISH_RETRYS, publishSpec);
            // An identity match means haltPublish stored this same MultiStatus. It and a cancel
            // are returned at once, so the local draft record is not deleted on those paths.
            if (status == endingStatus || status.getSeverity() == IStatus.CANCEL)
            {
                return status;
            }
            // Reached only when the images are uploaded or were already done and any status
            // request returned 200; the draft record is deleted next.
            endingStatus = status;
            monitor.worked(1);
            // once gallery is ready... delete the draft...
            
            GalleryManager.getInstance().removeGallery(draftGalleryID);
        } catch (OperationCanceledException ex)
        {
            // Cancellation is reported as CANCEL_STATUS instead of as an error.
            return Status.CANCEL_STATUS;
        } catch (StatusException ex)
        {
            // Each checked failure below becomes a WARNING status through errorStatus rather than
            // being thrown out of the job; unchecked exceptions are not caught here.
            return errorStatus(ex);
        } catch (IOException ex)
        {
            return errorStatus(ex);
        } catch (PublishException ex)
        {
            return errorStatus(ex);
        } catch (InterruptedException ex)
        {
            return errorStatus(ex);
        } catch (DataLoadException ex)
        {
            return errorStatus(ex);
        } finally
        {
            Job gcJob = new Job("Garbage Collect") {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    System.gc();
                    return Status.OK_STATUS;
                }
            };
            // Runs in finally, so a separate job requesting garbage collection is scheduled after
            // every outcome, including failure and cancel.
            gcJob.schedule();
            
            monitor.done();
        }
        // On success this is the OK_STATUS stored by the line that assigns endingStatus.
        return endingStatus;
    }

    /**
     * Collects the existing files from every group and then, for subject galleries, from every
     * subject, in that order. Paths that appear in both places are added twice. A missing file is
     * skipped unless requiresAllImagesToUpload returns true, in which case the whole publish fails
     * with UPLOAD_FAILURE.
     */
    private List<File> getAllImagesToUpload() throws PublishException
    {
        List<File> imagesToUpload = new ArrayList<File>();
        List<GalleryGroup> groups = gallery.getGroups();
        for (GalleryGroup group : groups)
        {
            for (String image : group)
            {
                File f = new File(image);
                if (f.exists())
                {
                    imagesToUpload.add(f);
                } else if (requiresAllImagesToUpload())
                {
                    throw new PublishException(PublishException.UPLOAD_FAILURE, "Unable to locate image file: " + image);
                }
            }
        }
        if (gallery.getGalleryType() == GalleryType.SUBJECT)
        {
            SubjectGallery subjectGallery = (SubjectGallery) gallery;
            List<Subject> subjects = subjectGallery.getSubjects();
            for (Subject subject : subjects)
            {
                for (String image : subject.getImages())
                {
                    File f = new File(image);
                    if (f.exists())
                    {
                        imagesToUpload.add(f);
                    } else if (requiresAllImagesToUpload())
                    {
                        throw new PublishException(PublishException.UPLOAD_FAILURE, "Unable to locate image file: " + image);
                    }
                }
            }
            return imagesToUpload;
        }
        return imagesToUpload;
    }

    /**
     * Marks the gallery as pending.
     * @return the ID of the gallery
     */
    public int createPendingGallery()
    {
        /**
         * The gallery status is forced to PENDING here; the requested status is
         * set in publishToServer after the images have finished uploading.
         */
        gallery.setStatus(GalleryStatus.PENDING);
        // Returns whatever ID the gallery already holds, and run() treats a value below 1 as
        // failure.
        return gallery.getID();
    }

    private HashMap<String, Object> requestPublishSpec() throws StatusException
    {
        // Sends a GET for the publish spec of this customer and gallery and parses the JSON body
        // into a map. run() reads welcomeImageSize from it, and the image stage reads
        // sourceImageSize and etags.
        IQRestHttpResponse response = ServerUtils.doServerGet(MessageFormat
                .format(UrlProvider.URL_GALLERY_PUBLISH_SPEC, custID, gallery.getID()));
        HashMap<String, Object> responseMap = Utils.getMapFromJsonString(response.getResponse());
        return responseMap;
    }
    
    public IStatus uploadImagesAndPublishGallery(IProgressMonitor monitor, List<File> imagesToUpload, int attempt,
            HashMap<String, Object> spec) throws InterruptedException, StatusException, PublishException, IOException
    {
        // The image stage runs only in the IMAGES state. A gallery already in STATE_CHANGE goes
        // straight to the status request, so its images are not uploaded again.
        if (offlineGallery.getPublishState() == OfflineGalleryReference.PublishState.IMAGES)
        {
            monitor.setTaskName("Processing Gallery Images");
            Integer sourceSize = (Integer)spec.get("sourceImageSize");
            // A spec without sourceImageSize aborts with status 101 before anything is queued.
            if (sourceSize == null) {
                throw new PublishException(101, "Error publishing images");
            }
            List<HashMap<String, Object>> hashValues = (List<HashMap<String, Object>>)spec.get("etags");
            Map<String, String> hashProcessed = new HashMap<String, String>();
            // Builds a map from file name to server etag; when the same name appears twice, the
            // later entry wins.
            for (HashMap<String, Object> hash : hashValues)
            {
                hashProcessed.put((String) hash.get("name"), (String)hash.get("etag"));
            }

            this.imageUploadQueue = new GalleryImageUploadQueue(monitor,
                    10, custID, gallery.getID(), gallery.isGreenScreen());
            for (File f : imagesToUpload)
            {
                // The lookup uses the bare file name, so a file the server has no entry for gets a
                // null etag. Two local files with the same name in different folders get the same
                // etag.
                String etag = hashProcessed.get(f.getName());
                GalleryProcessImageJob job = new GalleryProcessImageJob(imageUploadQueue, gallery.isGreenScreen(), f, sourceSize, etag);
                imageUploadQueue.add(job);
            }
            // init() is called after all jobs are added and before run().
            imageUploadQueue.init();
            imageUploadQueue.run();

            // wait until the queue is done, canceled or terminated
            while (true)
            {
                // Polls continuously, with no pause, until the queue finishes, the monitor is
                // canceled or the queue reports terminated uploading.
                if (imageUploadQueue.isCompleted() || monitor.isCanceled() || imageUploadQueue.isTerminateUploading())
                {
                    break;
                }
            }

            // Cancel is checked first, so a cancel wins even if images also failed.
            if (monitor.isCanceled())
            {
                imageUploadQueue.cancel();
                // check to see if there is a pending status. if there is then
                // return that as the monitor cancelation
                if (this.endingStatus != null && this.endingStatus != Status.CANCEL_STATUS)
                {
                    return this.endingStatus;
                } else
                {
                    return Status.CANCEL_STATUS;
                }
            } else if (imageUploadQueue.isTerminateUploading() || !imageUploadQueue.getFailedImages().isEmpty())
            {
                // The MultiStatus starts at OK severity and takes the highest severity of the
                // statuses added to it. The blank INFO entries only separate the processing
                // section from the upload section.
                MultiStatus status = new MultiStatus(
                        "com.ixdedor.client.publisher",
                        100,
                        "There was a problem uploading image(s) from this gallery. " +
                        "Please check the image(s) below to verify they are not corrupt, check " +
                        "your internet connection and try publish again.", null);

                // First list any images with processing errors! Those images have not even
                // attempted uploading...
                Map<File, IStatus> failedImages = imageUploadQueue.getFailedImages();
                // Processing failures come from the queue's map and reuse the IStatus recorded for
                // each file.
                if (!failedImages.isEmpty())
                {
                    status.add(new Status(IStatus.INFO, "com.ixdedor.client.publisher", ""));
                    MultiStatus processStatus = new MultiStatus("com.ixdedor.client.publisher", 100, "Images with Processing Errors:", null);
                    for (IStatus s : failedImages.values())
                    {
                        processStatus.add(s);
                    }
                    status.add(processStatus);
                }

                // Now list all the images that failed to be uploaded...
                Queue<GalleryProcessedImageData> failedQueue = imageUploadQueue.getFailedQueue();

                // Upload failures have no stored status, so each is reported as an ERROR named
                // after its image file.
                if (!failedQueue.isEmpty())
                {
                    status.add(new Status(IStatus.INFO, "com.ixdedor.client.publisher", ""));
                    MultiStatus processStatus = new MultiStatus("com.ixdedor.client.publisher", 100, "Images with Uploading Errors:", null);
                    for (Iterator<GalleryProcessedImageData> iterator = failedQueue.iterator(); iterator.hasNext();)
                    {
                        GalleryProcessedImageData image = iterator.next();
                        IStatus s = new Status(IStatus.ERROR, "com.ixdedor.client.publisher", image.getImage().getName());
                        processStatus.add(s);
                    }
                    status.add(processStatus);
                }

                // Stores the MultiStatus in endingStatus and returns that same object, which is
                // how run() recognizes a halt by identity.
                haltPublish(status);
                return endingStatus;
            }
            // record that we have uploaded all images so we don't have to reupload should
            // we have to re-request publish again.
            try
            {
                // Same reload, remove and re-create sequence as for the IMAGES state, now saving
                // STATE_CHANGE. If the load fails, only the in-memory reference holds the new
                // state.
                OfflineGalleryReference reloadedOfflineGallery = GalleryManager.getInstance().loadOfflineGallery(draftGalleryID);
                reloadedOfflineGallery.setPublishState(OfflineGalleryReference.PublishState.STATE_CHANGE);
                offlineGallery.setPublishState(OfflineGalleryReference.PublishState.STATE_CHANGE);

                GalleryManager.getInstance().removeGallery(draftGalleryID);
                GalleryManager.getInstance().createOfflineGallery(reloadedOfflineGallery, this.refreshGalleryList);
            } catch (DataLoadException e)
            {
                // could not load gallery; ignored.
            }
        }
        monitor.worked(1);

        // a pending gallery does not need a publish request
        if (this.galleryStatus != GalleryStatus.PENDING)
        {
            // A non-200 reply becomes a PublishException whose status is the HTTP code and whose
            // message is the response body; run() turns it into a WARNING.
            IQRestHttpResponse response = this.publishGallery(monitor);
            if (response.getStatusCode() != 200)
            {
                throw new PublishException(response.getStatusCode(), response.getResponse());
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * true makes a missing local image file abort the publish with UPLOAD_FAILURE; false lets it
     * be skipped silently.
     */
    protected abstract boolean requiresAllImagesToUpload();

    /**
     * An existing file renames the gallery's welcome image to "welcome" plus the lowercased
     * extension and is returned. A missing file keeps only its file name in the gallery and
     * returns null, so no upload follows. A null path leaves everything unchanged.
     */
    protected File getWelcomeImageFile()
    {
        File imageFile = null;
        String imagePath = gallery.getWelcomeImage();
        String extention = null;
        if (imagePath != null)
        {
            imageFile = new File(imagePath);
            if (imageFile.exists())
            {
                extention = IQUtils.getFileExtention(imageFile.getName());
                gallery.setWelcomeImage("welcome" + extention.toLowerCase());
            } else
            {
                imageFile = null;
                gallery.setWelcomeImage(IQUtils.getFileName(imagePath));
            }
        }
        return imageFile;
    }

    /**
     * Does nothing for a null file. The image is re-encoded at the spec's welcome size before it
     * is sent, and the upload happens on every attempt.
     */
    protected void uploadWelcomeImage(IProgressMonitor monitor, File welcomeImageFile, int size) throws IOException, StatusException, PublishException
    {
        if (welcomeImageFile != null)
        {
            monitor.setTaskName("Processing Welcome Image");
            byte[] imageBytes = IQImage.getFileAsByteArray(welcomeImageFile);
            // here we resize the welcome image so we don't waste resources sending
            // very large images
            try {
            	// The PNG path is picked only for the exact suffixes .png and .PNG; any other
            	// name, such as one ending in .Png, goes through the JPEG builders.
            	if( welcomeImageFile.getName().endsWith(".png") || welcomeImageFile.getName().endsWith(".PNG") ) {
            		if(AUTO_ROTATE) {
            			imageBytes = ImageFactory.exifBuilder().resizeImage(size).applyTo(imageBytes);
            		} else {
            			imageBytes = ImageFactory.newBuilder().resizeImage(size).applyTo(imageBytes);
            		}
            	} else {
            		if(AUTO_ROTATE) {
            			imageBytes = ImageFactory.jpegExifBuilder().resizeImage(size).applyTo(imageBytes);
            		} else {
            			imageBytes = ImageFactory.jpegBuilder().resizeImage(size).applyTo(imageBytes);
            		}
            	}
            } catch(ImageException e) {
                throw new PublishException("Error Processing Image: " + welcomeImageFile.getName(), e);
            }
            // Upload the welcome image to the server regardless of whether it has been uploaded
            // in previous attempts at publishing.
            String url = MessageFormat.format(UrlProvider.URL_GALLERY_WELCOME_IMAGE_UPLOAD_SERVICE, custID, gallery
                    .getID(), gallery.getWelcomeImage());

            Map<String, String> uploadHeaders = new HashMap<String, String>();
            uploadHeaders.put("x-iq-etag", IQUtils.getMD5(imageBytes));
            uploadHeaders.put("Content-Type", "image/" + IQUtils.getContentType(welcomeImageFile.getName()));
            IQRestHttpResponse response = ServerUtils.doServerPut(url, uploadHeaders, imageBytes);
            if (response.getStatusCode() != 200)
            {
                // Any non-200 reply fails with UPLOAD_FAILURE and the response body as the
                // message.
                throw new PublishException(PublishException.UPLOAD_FAILURE, response.getResponse());
            }
        }
    }

    /**
     * Wraps publishToServer with a task name and one unit of progress; the returned response is
     * checked by the caller.
     */
    protected IQRestHttpResponse publishGallery(IProgressMonitor monitor) throws StatusException, PublishException, IOException
    {
        monitor.setTaskName("Activating Gallery...");
        IQRestHttpResponse response = publishToServer();
        monitor.worked(1);
        return response;
    }

    private void haltPublish(IStatus status)
    {
        // Stops the upload queue, records the status that run() will return, and then cancels this
        // job.
        imageUploadQueue.cancel();
        this.endingStatus = status;
        this.cancel();
    }

    /**
     * Turns a canceled monitor into an OperationCanceledException so control unwinds to run()'s
     * cancel handler.
     */
    protected void checkCanceled(IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            throw new OperationCanceledException();
        }
    }

    protected IStatus errorStatus(Throwable throwable)
    {
        // Errors are reported at WARNING severity with the throwable's message, not at ERROR.
        int errorLevel = IStatus.WARNING;

        return new Status(errorLevel, "com.ixdedor.client.publisher", throwable.getMessage(), throwable);
    }

    /**
     * Rewrites every group image in place to its bare file name. Green-screen galleries keep a
     * supported extension, and all others get a JPEG extension, each through the matching IQUtils
     * helper.
     */
    private void cleanGalleryImagePaths() throws PublishException
    {
        List<GalleryGroup> groups = this.gallery.getGroups();
        for (GalleryGroup group : groups)
        {
            List<String> images = group.getImages();
            for (int i = 0; i < images.size(); i++)
            {
                String imagename = IQUtils.getFileName(images.get(i));
                imagename = gallery.isGreenScreen() ? IQUtils.getFileNameWithSupportedExtension(imagename) : IQUtils.getFileNameWithJpegExtention(imagename);
                images.set(i, imagename);
            }
        }
    }

    /**
     * Applies the same bare-name and extension rule to each subject's image list in place.
     */
    private void cleanGallerySubjectImagePath(SubjectGallery event)
    {
        List<Subject> subjects = event.getSubjects();
        for (Subject data : subjects)
        {
            for (int i = 0; i < data.getImages().size(); i++)
            {
                String imagename = IQUtils.getFileName(data.getImages().get(i));
                imagename = event.isGreenScreen() ? IQUtils.getFileNameWithSupportedExtension(imagename) : IQUtils.getFileNameWithJpegExtention(imagename);
                data.getImages().set(i, imagename);
            }
        }
    }

    /**
     * Updates the gallery with the desired status.
     * @return a response from the server
     * @throws StatusException
     * @throws IOException
     */
    protected IQRestHttpResponse publishToServer() throws StatusException, IOException
    {
        // The local gallery takes the requested status before the PUT, so it holds that status
        // even if the server rejects the request.
        gallery.setStatus(this.galleryStatus);
        String url = MessageFormat.format(UrlProvider.URL_GALLERY_ID_UPDATE_STATUS, custID, gallery.getID(),
                this.galleryStatus.getValue());
        return ServerUtils.doServerPut(url, null);
    }

}
