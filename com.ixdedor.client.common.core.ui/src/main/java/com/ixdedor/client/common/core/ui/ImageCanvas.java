/*
 * Shows one image on a black SWT canvas, shrunk to fit while keeping its aspect ratio, and loads
 * that image in the background. The setImage methods turn a local path or a base-relative name
 * into a location, cancel pending loads and schedule an ImageLoadJob. When a job ends with OK
 * status, jobAdapter passes its descriptor to setImageDescriptor, which swaps the image under the
 * canvas lock and asks for a redraw. paintCanvas reads the same image under that lock.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;

import java.io.File;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ImageCanvas extends Canvas{

	private static final int DEFAULT_SIZE = 800;
	private final int maxImageSize;
	private final boolean autoRotate;
	/**
	 * Written from the job-completion path and read by painting and disposal, so it is volatile;
	 * the swap itself is guarded by this object's lock.
	 */
	private volatile Image image;
	
	public ImageCanvas(Composite parent, int style) {
		this(parent, style, DEFAULT_SIZE, false);
	}
	
	public ImageCanvas(Composite parent, int style, int maxSize, boolean autoRotate){
		// NO_BACKGROUND is added because paintCanvas fills the whole client area itself.
		super(parent, style | SWT.NO_BACKGROUND);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		image = null;
		maxImageSize = maxSize;
		this.autoRotate = autoRotate;
		
		addPaintListener(new PaintListener(){

			@Override
			public void paintControl(PaintEvent e) {
				paintCanvas(e.gc);
			}
			
		});
		
		addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Releases the native image held at disposal time.
				if(image != null){
					image.dispose();
				}				
			}
			
		});
		
	}

	/**
	 * Skips disposed widgets, because setImageDescriptor can request a redraw after the canvas is
	 * gone.
	 */
	public void redraw(){
		if(!isDisposed()){
			super.redraw();
		}
	}
	public int getMaxImageSize() {
		return maxImageSize;
	}
		
	/**
	 * Synchronized on the same lock as setImageDescriptor, so the image is not swapped or disposed
	 * while it is being drawn.
	 */
	public synchronized void paintCanvas(GC gc){
		Rectangle clientArea = getClientArea();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.fillRectangle(clientArea);
		if(image != null){
			ImageData srcImgData = image.getImageData();
			int srcWidth = srcImgData.width;
			int srcHeight = srcImgData.height;
			int canWidth = clientArea.width;
			int canHeight = clientArea.height;
			float scale = 1.0F;
			int destWidth = srcWidth;
			int destHeight = srcHeight;
			if(canWidth < srcWidth){
				if(canHeight < srcHeight){
					// When both sides overflow, the smaller ratio wins: a 1600x1200 image on an
					// 800x900 canvas gives 0.5 against 0.75, so scale 0.5, size 800x600, drawn at
					// x=0, y=150.
					if(((float)canWidth)/srcWidth < ((float)canHeight)/srcHeight){
						scale = (float)canWidth/srcWidth;
						destWidth = (int) (scale * srcWidth);
						destHeight = (int) (scale * srcHeight);
					}else{
						scale = (float)canHeight/srcHeight;
						destWidth = (int) (scale * srcWidth);
						destHeight = (int) (scale * srcHeight);
					}
				}else{
					// Only the width overflows, so the width ratio sets the scale.
					scale = (float)canWidth/srcWidth;
					destWidth = (int) (scale * srcWidth);
					destHeight = (int) (scale * srcHeight);
				}
			}else if(canHeight < srcHeight){
				scale = (float)canHeight/srcHeight;
				destWidth =(int) (scale * srcWidth);
				destHeight = (int) (scale * srcHeight);
			}
			int x = (canWidth / 2) - (destWidth/2);
			int y = (canHeight / 2) - (destHeight/2);
			// The scale stays 1.0 only when the image fits both ways; it is then drawn at natural
			// size and is never enlarged.
			if(scale == 1.0f){
				fillBackground(gc, clientArea, image.getBounds());
				gc.drawImage(image, x, y);
			}else{
				// Images that would shrink to one pixel or less in either direction are not drawn.
				if(destWidth > 1 && destHeight > 1){
					Rectangle rect = new Rectangle(x, y, destWidth, destHeight);
					fillBackground(gc, clientArea, rect);
					gc.setAntialias(SWT.ON);
			        gc.setInterpolation(SWT.HIGH);
			        gc.drawImage(image, 0, 0, srcWidth, srcHeight, x, y, destWidth, destHeight);
				}
			}
			
		}else{
			gc.fillRectangle(clientArea);
		}
	}

	
	/**
	 * Fills the strips around imageRect, adding the odd leftover pixel of the margin to the strip
	 * size: a 801-wide canvas with an 800-wide image gives margin 0, remainder 1, so a 1-pixel
	 * strip.
	 */
	private void fillBackground(GC gc, Rectangle canRect, Rectangle imageRect){
		int marginWidth = (canRect.width - imageRect.width) / 2;
		int modWidth = (canRect.width - imageRect.width) % 2;
		int marginHeight = (canRect.height - imageRect.height) / 2;
		int modHeight = (canRect.height - imageRect.height) % 2;
        if((marginWidth + modWidth) > 0){
        	gc.fillRectangle(0, 0, marginWidth + modWidth, canRect.height);
        	gc.fillRectangle(marginWidth + imageRect.width, 0, marginWidth + modWidth, canRect.height);
        }
		
        if((marginHeight + modHeight) > 0){
        	gc.fillRectangle(marginWidth + modWidth, 0, marginWidth + imageRect.width, marginHeight + modHeight);
        	gc.fillRectangle(marginWidth + modWidth, marginHeight + imageRect.height, 
        			marginWidth + imageRect.width, marginHeight + modHeight);
        }
	}
	
	public void setImage(String filename, String baseURL) {
		setImage(filename, baseURL, true, false);
	}
	
	/**
	 * An existing local file becomes its absolute path. Otherwise, when baseURL is given and the
	 * name does not start with "http", the name is optionally URL-encoded and joined with exactly
	 * one slash: "base" plus "a.png" gives "base/a.png". An empty or null name clears the image.
	 */
	public void setImage(String filename, String baseURL, boolean encodeFileName, boolean isRedirect){
		if(filename != null && !"".equals(filename)){
			//check for local file
			File file = new File(filename);
			if(file.exists()){
				filename = file.getAbsolutePath();
			}else{
				//not local so check if baseURL needs set
				if(baseURL != null && !filename.startsWith("http")){
					if(encodeFileName){
						try {
							filename = ServerUtils.urlEncode(filename);
						} catch (EncoderException e) {
							// On an encoding failure the trace is printed and the unencoded name
							// is used.
							e.printStackTrace();
						}
					}
					if(baseURL.endsWith("/")){
						filename = baseURL + filename;
					}else{
						filename = baseURL + "/" + filename;
					}
				}
			}
			// Cancels queued or running jobs that report belonging to this canvas, so an older
			// load does not finish after this one.
			Job.getJobManager().cancel(this);
			ImageLoadJob job = new ImageLoadJob(filename, getMaxImageSize(), this, isRedirect);
			job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
			job.addJobChangeListener(jobAdapter);
			job.schedule();
		}else{
			setImageDescriptor(null);
		}
	}
	
	/**
	 * Passes the name through unchanged, with no local-file or base URL handling, and is the only
	 * variant that forwards autoRotate.
	 */
	public void setImage(String filename){
		if(filename != null && !"".equals(filename)){
			Job.getJobManager().cancel(this);
			ImageLoadJob job = new ImageLoadJob(filename, getMaxImageSize(), autoRotate, false, this, false);
			job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
			job.addJobChangeListener(jobAdapter);
			job.schedule();
		}else{
			setImageDescriptor(null);
		}
	}
	
	public void setImageDescriptor(ImageDescriptor descriptor){
		synchronized(this){
			if(image != null){
				image.dispose();
			}
			if(descriptor == null){
				image = null;
			} else {
				// The old image is disposed first so its native resources are released before
				// being replaced.
				image = descriptor.createImage(true, Display.getCurrent());
			}
		}
		
		// Blocks until the UI thread has queued the repaint.
		Display.getDefault().syncExec(new Runnable(){

			@Override
			public void run() {
				redraw();
			}
			
		});
	}
	
	protected JobChangeAdapter jobAdapter = new JobChangeAdapter(){
		@Override
		public void done(IJobChangeEvent event) {
			// Compares by identity with OK_STATUS, so a cancelled or failed load leaves the
			// current image in place.
			if(event.getResult() == Status.OK_STATUS){
				ImageLoadJob job = (ImageLoadJob) event.getJob();
				setImageDescriptor(job.getImageDescriptor());
			}			
		}
	};
	

}
