/*
 * Copies a GalleryConfig on a background job and hands the copy back as an ObjectStatus. When the
 * copy uses an image watermark given as an http URL, the image is first downloaded to a temp file
 * and the copy's watermark is switched to that local path. Only the copy's watermark is reset.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.ui.util.BaseCloneUtil;
import com.ixdedor.client.common.jobs.ObjectStatus;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.WatermarkType;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * The Class GalleryConfigCloneUtil.
 */
public class GalleryConfigCloneUtil extends BaseCloneUtil {	

  /**
   * Returns at once. The copy is available only through the job's result status when the job
   * finishes, so without an adapter no caller receives it.
   */
  public static void clone( final GalleryConfig config, JobChangeAdapter jobChangeAdapter)  {

    Job j = new Job("Duplicating...") {			
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        GalleryConfig c = config.clone();
        if (c.getWatermarkType() == WatermarkType.IMAGE && c.getWatermark() != null && c.getWatermark().startsWith("http")) {
        	// This would be a thumbnail image, which watermark would be retrieved from the server
        	File file = createTempFile("iq-vs-watermark", IQUtils.getFileExtention(c.getWatermark()));
        	File watermark = downloadFile(file, c.getWatermark());
        	// If the download yields null, the copy keeps the URL as its watermark.
        	if (watermark != null)
        	  c.setWatermark(watermark.getAbsolutePath());
        }
        return new ObjectStatus(c);
      }
    };
    // The listener is added before scheduling so the job's done event cannot be missed.
    if (jobChangeAdapter != null)
    	j.addJobChangeListener(jobChangeAdapter);
    j.schedule();
  }
}
