/*
 * Accepts every non-hidden directory, so a recursive listing can walk down into sub folders, and
 * judges all other files by the inherited image filter.
 */
package com.ixdedor.common.imaging;

import java.io.File;

/**
 * Image file filter that also accepts sub directories, so a directory listing can be followed
 * down into them.
 * 
 */
public class ImageFileFilterIncludingSubDirectory extends ImageFileFilter
{
  @Override
  public boolean accept(File file)
  {
    // Hidden directories are skipped like hidden files.
    if (file.isDirectory())
      return !file.isHidden();
    return super.accept(file);
  }
}
