/*
 * Accepts only existing, visible regular files whose lower-cased name ends in one of the listed
 * image extensions, or only .jpg and .jpeg when built with jpegOnly. It works as either a
 * FileFilter or a FilenameFilter, the latter resolving the name against the directory first.
 */
package com.ixdedor.common.imaging;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Helper class used to filter directory listings to accept only acceptable
 * image types.
 * 
 */
public class ImageFileFilter implements FileFilter, FilenameFilter
{
  public static final String[] okFileExtensions = new String[] { ".jpg",
    ".jpeg", ".tif", ".tiff", ".png", ".gif", ".bmp" };

  /**
   * Parallel to filterNames: entry i of each describes the same choice, and the first entry
   * combines every extension.
   */
  public static final String[] filterExt = new String[] {
    "*.jpg;*.jpeg;*.tif;*.tiff;*.png;*.gif;*.bmp", "*.jpg;*.jpeg",
    "*.tif;*.tiff", "*.png", "*.gif", "*.bmp" };

  public static final String[] filterNames = new String[] { "Image Files",
    "JPEG (*.jpg,*.jpeg)", "TIFF (*.tif,*.tiff)", "PNG (*.png)", "GIF (*.gif)", "BMP (*.bmp)" };

  private boolean jpegOnly = false;

  public ImageFileFilter()
  {
    this(false);
  }

  public ImageFileFilter(boolean jpegOnly)
  {
    this.jpegOnly = jpegOnly;
  }

  @Override
  public boolean accept(File file)
  {
    if (!file.exists())
      return false;
    if (!file.isFile())
      return false;
    if (file.isHidden())
      return false;
    // This one file name is always rejected, in any letter case, even though its extension would
    // pass.
    if (file.getName().toLowerCase().equals("zzzzzwelcome.jpg"))
      return false;

    String[] acceptableExt = okFileExtensions;
    if (jpegOnly)
      acceptableExt = new String[] { ".jpg", ".jpeg" };

    // Matching is by suffix including the dot, so PHOTO.JPEG passes while a name ending in jpg
    // without a dot does not.
    for (String extension : acceptableExt)
      if (file.getName().toLowerCase().endsWith(extension))
        return true;

    return false;
  }

  @Override
  public boolean accept(File dir, String name)
  {
    return this.accept(new File(dir, name));
  }
}
