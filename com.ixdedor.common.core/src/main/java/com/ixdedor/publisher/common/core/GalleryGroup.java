/*
 * Holds one group's name, numeric id and ordered list of image names. The objectID is a random
 * UUID assigned at construction; reading JSON that has an objectID replaces it through
 * setObjectID, so a group keeps the same objectID across saves. Iteration and cloning both work on
 * the image list, and a clone keeps id and objectID, so it still refers to the same group. Shape
 * OBJECT makes Jackson write the group as an object; because the class is Iterable, Jackson would
 * otherwise write it as an array of image names.
 */
package com.ixdedor.publisher.common.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.utils.IQUtils;

/**
 * A named group of gallery images (a category of a standard gallery, a class or team of a
 * subject gallery). The object ID is given when the group is created and stays with it, so
 * subjects can refer to a group before the server has given it an id. Iterating a group goes
 * through its images.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public class GalleryGroup implements Iterable<String>, Cloneable {

	/**
	 * Stays 0 until set; getID and setID are pinned to the JSON name "id".
	 */
	private int id;
	private String objectID = UUID.randomUUID().toString();
	private String name;
	private List<String> images = new ArrayList<String>();

	public GalleryGroup() {
	}

	public GalleryGroup(String name) {
		this.name = name;
	}

	@JsonProperty("id")
	public int getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(int id) {
		this.id = id;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	@JsonIgnore
	public int getImageCount() {
		// Counts list entries, null entries included; JsonIgnore keeps it from being written next
		// to the images.
		return images.size();
	}

	/**
	 * @return whether the group holds an image file with the given name (in any folder, ignoring
	 *         case)
	 */
	public boolean containsImageWithSameName(String fileName) {
		for (String image : images) {
			// Null image entries are skipped, and a null fileName never matches, so both cases end
			// in false rather than an exception.
			if (image != null && fileName != null
					&& IQUtils.getFileName(image).equalsIgnoreCase(fileName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<String> iterator() {
		// Returns the live list's iterator, so calling remove() through it changes this group.
		return images.iterator();
	}

	/**
	 * @return a copy with the same id and object ID and its own list of images
	 */
	@Override
	public GalleryGroup clone() {
		try {
			GalleryGroup copy = (GalleryGroup) super.clone();
			// super.clone would share the list, so a new ArrayList is made; adding or removing
			// images on the copy leaves the original untouched, while the immutable String entries
			// are shared.
			copy.images = new ArrayList<String>(images);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot occur because the class implements Cloneable; wrapping it keeps clone free of
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
