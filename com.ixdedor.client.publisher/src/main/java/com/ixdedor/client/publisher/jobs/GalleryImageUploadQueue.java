/*
 * Runs a two-stage pipeline for gallery uploads: GalleryProcessImageJob instances queued with add
 * resize images, their results wait in imageQueue, and GalleryUploadImageJob instances send them.
 * The caller adds all process jobs, calls init to size the sub-monitor from the queue, then calls
 * run; after that each finished job's listener calls run again, so run works as a pump that
 * refills free slots. Counters and queues are changed under the queue object's lock. Images whose
 * processing keeps failing go to failedImages, while failed uploads wait in failedQueue and are
 * retried in delayed rounds once everything else is idle, up to a limit that sets
 * terminateUploading.
 */
package com.ixdedor.client.publisher.jobs;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class GalleryImageUploadQueue
{
    /**
     * Caps both the running process jobs and the processed images waiting for upload, so resized
     * bytes cannot pile up faster than uploads drain them.
     */
    public static final int MAX_IMAGE_QUEUE_SIZE = 5;
    /**
     * Upper bound on upload jobs running at once.
     */
    public static final int MAX_IMAGE_UPLOAD_QUEUE_SIZE = 4;
    public static final int MAX_IMAGE_PROCESS_FAIL_ALLOWED = 3;
    /**
     * rescheduledUpload reaching this value ends uploading; with 3, failed uploads get two delayed
     * retry rounds.
     */
    public static final int MAX_RESCHEDULE_UPLOADS = 3;

    private int runningUploads = 0;
    private int runningProcessing = 0;
    private int rescheduledUpload = 0;

    private Queue<GalleryProcessImageJob> processQueue = new ConcurrentLinkedQueue<GalleryProcessImageJob>();
    private Queue<GalleryProcessedImageData> imageQueue = new ConcurrentLinkedQueue<GalleryProcessedImageData>();
    private Queue<GalleryProcessedImageData> failedQueue = new ConcurrentLinkedQueue<GalleryProcessedImageData>();
    private IProgressMonitor monitor;
    private int monitorUnits;
    private SubProgressMonitor subMonitor = null;

    private int total;
    private int done = 0;
    private int galleryID;

    private String customerID;

    private boolean isGreenScreenGallery;

    /**
     * Images whose processing failed past the retry limit, with their last failing status, in the
     * order they gave up.
     */
    private Map<File, IStatus> failedImages = new LinkedHashMap<File, IStatus>();

    private int failedUploads = 0;

    private boolean pauseUploading = false;
    /**
     * Set once the reschedule limit is hit; run's entry check and all its loops stop on it, and
     * nothing here clears it.
     */
    private boolean terminateUploading;

    public GalleryImageUploadQueue(IProgressMonitor monitor, int monitorUnits, String customerID, int galleryID, boolean isGreenScreenGallery)
    {
        this.monitor = monitor;
        this.monitorUnits = monitorUnits;
        this.galleryID = galleryID;
        this.customerID = customerID;
        this.isGreenScreenGallery = isGreenScreenGallery;
    }

    /**
     * Jobs added after init are not counted in total; the listener runs on the finished job's
     * thread, hence the lock on the queue object.
     */
    public void add(GalleryProcessImageJob job)
    {
        processQueue.add(job);
        job.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event)
            {
                synchronized (GalleryImageUploadQueue.this)
                {
                    runningProcessing--;

                    if (event.getResult().isOK())
                    {
                        GalleryProcessedImageData image = ((GalleryProcessImageJob) event.getJob()).getProcessedImage();

                        // A null image means the job has nothing to upload, as
                        // GalleryProcessImageJob leaves it when the file's MD5 matches the
                        // existing ETag or when it was canceled; it counts as done straight away.
                        if (image == null || image.getMainImage() == null || image.getMainImage().length <= 0)
                        {
                            // Skip upload since no image
                            done++;
                            subMonitor.subTask(MessageFormat.format("Completed {0} of {1}", done, total));
                            subMonitor.worked(1);
                        }
                        else
                        {
                            imageQueue.add(image);
                        }
                    }
                    else
                    {
                        GalleryProcessImageJob j = ((GalleryProcessImageJob) event.getJob());

                        // Retry processing until the allowed failures are exceeded, then record the image as failed
                        if (j.getFailCount() < MAX_IMAGE_PROCESS_FAIL_ALLOWED)
                        {
                            j.incrementFailCount();
                            processQueue.add(j);
                        }
                        else
                        {
                            failedImages.put(j.getImage(), event.getResult());
                        }
                    }

                    // Each finished job frees a processing slot, so run is called to schedule more
                    // work.
                    run();
                }
            }
        });
    }

    public void init()
    {
        total = processQueue.size();
        // init has to come before run and before any job finishes, since both use subMonitor.
        subMonitor = new SubProgressMonitor(monitor, monitorUnits);
        subMonitor.beginTask("Processing Images", total);
    }

    public void run()
    {
        synchronized (this)
        {
            // If canceled dont process to upload...
            if (subMonitor.isCanceled() || monitor.isCanceled() || terminateUploading)
            {
                return;
            }

            // Processing is throttled by both running jobs and waiting images: with 5 images
            // already waiting, no new process job starts until an upload takes one. The 200 ms
            // pause happens while holding the lock, so done listeners wait for this loop.
            while (runningProcessing < MAX_IMAGE_QUEUE_SIZE && imageQueue.size() < MAX_IMAGE_QUEUE_SIZE && !processQueue.isEmpty() && !terminateUploading)
            {
                // Short pause between scheduling processing jobs
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // Counted before scheduling so the done listener's decrement always has a matching
                // increment.
                runningProcessing++;
                processQueue.poll().schedule();
            }

            // pauseUploading keeps uploads from starting while a delayed retry round is pending.
            while (runningUploads < MAX_IMAGE_UPLOAD_QUEUE_SIZE && !imageQueue.isEmpty() && !pauseUploading && !terminateUploading)
            {
                runningUploads++;
                GalleryUploadImageJob job = new GalleryUploadImageJob(this, imageQueue.poll(), customerID, galleryID);

                job.addJobChangeListener(new JobChangeAdapter()
                {
                    @Override
                    public void done(IJobChangeEvent event)
                    {
                        // Check if result okay if not manage as failed image...
                        // If success manage incrementing monitor

                        synchronized (GalleryImageUploadQueue.this)
                        {
                            runningUploads--;

                            if (event.getResult().isOK())
                            {
                                done++;
                                subMonitor.subTask(MessageFormat.format("Completed {0} of {1}", done, total));
                                subMonitor.worked(1);
                            }
                            else
                            {
                                GalleryUploadImageJob job = ((GalleryUploadImageJob) event.getJob());
                                GalleryProcessedImageData imageData = job.getImageData();
                                // A failed upload is not retried at once; it waits until
                                // processing and uploads are all idle.
                                failedQueue.add(imageData);
                            }
                            run();
                        }
                    }
                });

                job.schedule();
            }

            // Once everything else is done, requeue failed uploads after a delay;
            // stop uploading when the reschedule limit is reached.

            while (rescheduledUpload < MAX_RESCHEDULE_UPLOADS && !failedQueue.isEmpty() && processQueue.isEmpty() && imageQueue.isEmpty() && !terminateUploading && !pauseUploading
                    && runningUploads == 0 && runningProcessing == 0)
            {
                // Trace: the first idle round with failures sets 1 and waits 5000 ms, the second
                // sets 2 and waits 5000 ms, the third sets 3, reaches the limit and terminates
                // with the images left in failedQueue.
                rescheduledUpload++;

                if (rescheduledUpload >= MAX_RESCHEDULE_UPLOADS)
                {
                    terminateUploading = true;
                    return;
                }

                // Pause uploading ability
                sleep(rescheduledUpload < 3 ? 5000 : (rescheduledUpload < 6) ? 10000 : 300000);

                // Moving the failed images back lets the upload loop pick them up once the delayed
                // job clears pauseUploading and calls run.
                for (Iterator<GalleryProcessedImageData> it = failedQueue.iterator(); it.hasNext();)
                {
                    imageQueue.add(it.next());
                }

                failedQueue.clear();
            }
        }
    }

    public boolean isCompleted()
    {
        boolean status;

        synchronized (this)
        {
            // failedImages are not part of this check; after termination failedQueue keeps its
            // images, so this stays false and isTerminateUploading reports that state.
            status = processQueue.isEmpty() && runningUploads == 0 && imageQueue.isEmpty() && runningProcessing == 0 && failedQueue.isEmpty();
        }

        return status;
    }

    public Map<File, IStatus> getFailedImages()
    {
        return failedImages;
    }

    public Queue<GalleryProcessedImageData> getFailedQueue()
    {
        return failedQueue;
    }

    public boolean isTerminateUploading()
    {
        return terminateUploading;
    }

    public void cancel()
    {
        // Cancels jobs that report belonging to the family given by this queue object, then marks
        // the sub-monitor canceled so later run calls return at once; the null check lets cancel
        // be called before init.
        Job.getJobManager().cancel(this);

        if (subMonitor != null)
        {
            subMonitor.setCanceled(true);
        }

        // Jobs already running still fire their listeners, but the run they call returns early
        // because the sub-monitor is canceled.
        processQueue.clear();
        imageQueue.clear();
        failedQueue.clear();
    }

    /**
     * Blocks new uploads and retry rounds by setting pauseUploading, then schedules a job after
     * delay milliseconds that clears the flag and calls run to resume.
     */
    public void sleep(int delay)
    {
        pauseUploading = true;
        System.out.println("Going to Sleep");

        Job sleep = new Job("Waiting due to network issues.")
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                System.out.println("Done Sleeping");
                pauseUploading = false;
                // Resume the queue
                GalleryImageUploadQueue.this.run();
                return Status.OK_STATUS;
            }
        };

        sleep.schedule(delay);
    }
}
