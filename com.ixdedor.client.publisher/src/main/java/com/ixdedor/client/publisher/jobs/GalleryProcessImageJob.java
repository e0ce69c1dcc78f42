/*
 * Prepares one file for upload as a job: it reads the file, takes the MD5 of its bytes as the
 * source ETag and, only when that differs from the ETag already known, resizes the image to
 * mainSize and wraps the result with both ETags in a GalleryProcessedImageData.
 * GalleryImageUploadQueue schedules these jobs, reads getProcessedImage when one finishes, and
 * uses getFailCount and incrementFailCount to retry failures. A null processed image with an OK
 * status means there is nothing to upload.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GalleryProcessImageJob extends Job
{
    /**
     * Read once when the class is loaded, so a later change of the preference does not reach jobs
     * created afterwards.
     */
    private static final boolean AUTO_ROTATE = IQPrefManager.getAutoRotateImages();
    private Object family = null;
    private GalleryProcessedImageData processedImage = null;
    private boolean isGreenScreenGallery;
    private File image;
    private int mainSize;

    /**
     * Starts at 0 and is raised only by the upload queue when it requeues this job after a failed
     * run.
     */
    private int failCount;

    /**
     * MD5 of the previously uploaded source, compared with the file's current MD5; equals never
     * matches null, so a null value means the image is always processed.
     */
    private String existingETag;

    public GalleryProcessImageJob(Object family, boolean isGreenScreenGallery, File image, int mainSize, String existingETag)
    {
        super("Preparing Image");
        this.family = family;
        this.isGreenScreenGallery = isGreenScreenGallery;
        this.image = image;
        this.mainSize = mainSize;
        this.existingETag = existingETag;
    }

    @Override
    public boolean belongsTo(Object family)
    {
        // Identity comparison, so only the exact family object passed to the constructor matches.
        if (family == this.family)
        {
            return true;
        }
        return false;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        monitor.beginTask(MessageFormat.format("Resizing {0}", image.getName()), 3);

        // Green-screen galleries keep a supported extension and others get a JPEG one; the name is
        // then URL-encoded and serves as the status message on failure.
        String filename = isGreenScreenGallery ? IQUtils.getFileNameWithSupportedExtension(image.getName()) : IQUtils.getFileNameWithJpegExtention(image.getName());

        try
        {
            filename = ServerUtils.urlEncode(filename);
            byte[] imageBytes = IQImage.getFileAsByteArray(image);
            String sourceETag = IQUtils.getMD5(imageBytes);

            // check eTag
            if (!sourceETag.equals(existingETag))
            {
                monitor.worked(1);

                if (monitor.isCanceled())
                {
                    // A cancel returns OK with no processed image, which the upload queue treats
                    // like an unchanged file.
                    return Status.OK_STATUS;
                }

                byte[] mainImage = processImage(filename, imageBytes, mainSize);

                String resizedETag = IQUtils.getMD5(mainImage);

                monitor.worked(1);

                if (monitor.isCanceled())
                {
                    return Status.OK_STATUS;
                }

                processedImage = new GalleryProcessedImageData(image, isGreenScreenGallery, sourceETag, resizedETag, mainImage);
            }

            monitor.done();

        }
        catch (EncoderException e)
        {
            // Each failure yields a WARNING carrying only the encoded filename; the upload queue
            // retries any non-OK result.
            return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", filename);
        }
        catch (IOException e)
        {
            return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", filename);
        }
        catch (ImageException e)
        {
            return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", filename);
        }

        return Status.OK_STATUS;
    }

    private byte[] processImage(String filename, byte[] imageBytes, int imageSize) throws ImageException
    {
        // Only green-screen PNG files go through the non-JPEG builders; everything else is
        // re-encoded as JPEG, and with AUTO_ROTATE the exif variants of the builders are used.
        if (isGreenScreenGallery && (filename.endsWith(".png") || filename.endsWith(".PNG")))
        {
            if (AUTO_ROTATE)
            {
                return ImageFactory.exifBuilder().resizeImage(imageSize).applyTo(imageBytes);
            }
            else
            {
                return ImageFactory.newBuilder().resizeImage(imageSize).applyTo(imageBytes);
            }
        }
        else
        {
            if (AUTO_ROTATE)
            {
                return ImageFactory.jpegExifBuilder().resizeImage(imageSize).applyTo(imageBytes);
            }
            else
            {
                return ImageFactory.jpegBuilder().resizeImage(imageSize).applyTo(imageBytes);
            }
        }
    }

    public GalleryProcessedImageData getProcessedImage()
    {
        return processedImage;
    }

    public File getImage()
    {
        return image;
    }

    public int getFailCount()
    {
        return failCount;
    }

    public void incrementFailCount()
    {
        failCount++;
    }
}
