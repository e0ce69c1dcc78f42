/*
 * Subject gallery, chosen on reading by the "@type" name SubjectGallery. It adds the subjects,
 * each with its own image list, and the yearbook pick settings. Because it overrides
 * getGalleryType and getImageCount, the "galleryType" and "imageCount" properties written for it,
 * and read by GalleryReference, take the subjects into account.
 */
package com.ixdedor.publisher.common.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.support.GalleryType;

/**
 * A gallery whose images also belong to subjects (pupils, players, ...), each reached with its
 * own online code. Subjects may pick yearbook images until the due date.
 */
public class SubjectGallery extends StandardGallery {

	/**
	 * Starts as an empty list; setSubjects stores the given list as it is.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();
	/**
	 * An int, so it is 0 when the JSON omits it.
	 */
	private int numYearbookSelection;
	/**
	 * Not checked here against the event, expiration or any other date.
	 */
	private Date yearbookSelectionDueDate;
	private String yearbookSelectionMessage;

	@Override
	public GalleryType getGalleryType() {
		return GalleryType.SUBJECT;
	}

	/**
	 * @return the number of images of all groups and subjects
	 */
	@Override
	public int getImageCount() {
		// Example: groups holding 10 images plus two subjects with 2 and 3 give 15. The lists are
		// only summed, so an image listed both in a group and under a subject is counted twice.
		int count = super.getImageCount();
		for (Subject subject : subjects) {
			count += subject.getImages().size();
		}
		return count;
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}

	/**
	 * @return how many yearbook images each subject may pick; 0 turns yearbook picks off
	 */
	public int getNumYearbookSelection() {
		return numYearbookSelection;
	}

	public void setNumYearbookSelection(int numYearbookSelection) {
		this.numYearbookSelection = numYearbookSelection;
	}

	public Date getYearbookSelectionDueDate() {
		return yearbookSelectionDueDate;
	}

	public void setYearbookSelectionDueDate(Date yearbookSelectionDueDate) {
		this.yearbookSelectionDueDate = yearbookSelectionDueDate;
	}

	public String getYearbookSelectionMessage() {
		return yearbookSelectionMessage;
	}

	public void setYearbookSelectionMessage(String yearbookSelectionMessage) {
		this.yearbookSelectionMessage = yearbookSelectionMessage;
	}
}
