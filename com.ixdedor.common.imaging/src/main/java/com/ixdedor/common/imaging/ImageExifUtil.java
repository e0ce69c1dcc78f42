package com.ixdedor.common.imaging;

/**
 * Empty placeholder class for EXIF helpers.
 */
public abstract class ImageExifUtil
{
}
