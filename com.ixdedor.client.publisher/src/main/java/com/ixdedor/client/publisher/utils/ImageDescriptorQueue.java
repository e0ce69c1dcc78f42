/*
 * Bounded cache of image descriptors and EXIF maps keyed by file path, which evicts entries in
 * insertion order. The queue tracks order and capacity, and the two maps hold the data; all three
 * change together on every add and every eviction.
 */
package com.ixdedor.client.publisher.utils;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageDescriptorQueue {
	
	private final LinkedBlockingQueue<String> filenameQueue;
	private final HashMap<String, ImageDescriptor> imageCache;
	private final HashMap<String, HashMap<String, String>> imageExifCache;

	public ImageDescriptorQueue(int size) {
		filenameQueue = new LinkedBlockingQueue<String>(size);
		imageCache = new HashMap<String, ImageDescriptor>(size);
		imageExifCache = new HashMap<String, HashMap<String, String>>(size);		
	}
	
	public boolean contains(String filePath) {
		// Scans the queue linearly.
		return filenameQueue.contains(filePath);
	}
	
	public ImageDescriptor getImageDescriptor(String filePath) {
  	return imageCache.get(filePath); 
	}
	
	public HashMap<String, String> getImageExifMap(String filePath) {
  	return imageExifCache.get(filePath); 
	}
	
	public void addImageToCache(String filePath, ImageDescriptor id, HashMap<String, String> imageExifMap) {
		try {
			// When the queue is full, the oldest path is dropped from the queue and from both maps
			// before the new one is added. For size 2 holding a and b, adding c leaves b and c.
			if (filenameQueue.remainingCapacity() == 0) {
				String last = filenameQueue.take();
				imageCache.remove(last);
				imageExifCache.remove(last);
			}
			filenameQueue.put(filePath);
			imageCache.put(filePath, id);
			imageExifCache.put(filePath, imageExifMap);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}	
}
