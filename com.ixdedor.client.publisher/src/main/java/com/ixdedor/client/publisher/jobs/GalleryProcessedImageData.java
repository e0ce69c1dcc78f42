/*
 * Holds one resized image between processing and upload: the source file, the resized bytes, and
 * the MD5 ETags of the original and resized bytes as GalleryProcessImageJob computes them.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;

public class GalleryProcessedImageData
{
    /**
     * Resized bytes; the upload queue treats null or empty as nothing to upload.
     */
    private byte[] mainImage;

    private File image;
    private String sourceEtag;
    private String resizedEtag;

    private boolean isGreenScreenGallery;

    public GalleryProcessedImageData(File image, boolean isGreenScreenGallery, String sourceEtag, String resizedEtag, byte[] mainImage)
    {
        this.image = image;
        this.mainImage = mainImage;
        setSourceEtag(sourceEtag);
        this.resizedEtag = resizedEtag;

        this.isGreenScreenGallery = isGreenScreenGallery;
    }

    public File getImage()
    {
        return image;
    }

    public void setImage(File image)
    {
        this.image = image;
    }

    public byte[] getMainImage()
    {
        return mainImage;
    }

    public void setMainImage(byte[] mainImage)
    {
        this.mainImage = mainImage;
    }

    public String getSourceEtag()
    {
        return sourceEtag;
    }

    public void setSourceEtag(String sourceEtag)
    {
        this.sourceEtag = sourceEtag;
    }

    public String getResizedEtag()
    {
        return resizedEtag;
    }

    public void setResizedEtag(String resizedEtag)
    {
        this.resizedEtag = resizedEtag;
    }

    public String getSupportedFileName()
    {
        // Applies the same extension rule as GalleryProcessImageJob, green screen keeping a
        // supported extension and others getting a JPEG one, but without URL encoding.
        return isGreenScreenGallery ? IQUtils.getFileNameWithSupportedExtension(getImage().getName()) : IQUtils.getFileNameWithJpegExtention(getImage().getName());
    }
}
