/*
 * Builds a new list holding a clone of each gallery group, in the same order; the input list must
 * not be null, and an empty list yields an empty list.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.publisher.common.core.GalleryGroup;

import java.util.ArrayList;
import java.util.List;

public class GalleryGroupUtils {

	public GalleryGroupUtils() {
	}

	public static List<GalleryGroup> cloneGalleryGroups(List<GalleryGroup> list) {
		List<GalleryGroup> cloneList = new ArrayList<GalleryGroup>();
		GalleryGroup gg;
		for (GalleryGroup g : list) {
			gg = g.clone();
			cloneList.add(gg);
		}
		return cloneList;
	}	

}
