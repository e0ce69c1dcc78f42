/*
 * Extends a gallery order with the gallery's identifying fields and the subject's custom fields,
 * for display in order lists.
 */
package com.ixdedor.common.core.data.order;

import java.util.HashMap;
import java.util.Map;

import com.ixdedor.common.core.data.gallery.support.JobType;

/**
 * A gallery order as order lists give it: the gallery it was placed in and the custom data fields
 * of the gallery's subject.
 */
public class GalleryOrderReference extends GalleryOrder {

	/**
	 * Boxed, so an absent gallery ID reads as null.
	 */
	private Integer galleryID;
	private String galleryTitle;
	private String galleryKeyword;
	private String galleryReference;
	private JobType jobType;
	private String vandoSettingName;
	/**
	 * Starts empty; setCustomFields stores the caller's map itself, and a null map makes
	 * getCustomField throw.
	 */
	private Map<String, String> customFields = new HashMap<String, String>();

	public Integer getGalleryID() {
		return galleryID;
	}

	public void setGalleryID(Integer galleryID) {
		this.galleryID = galleryID;
	}

	public String getGalleryTitle() {
		return galleryTitle;
	}

	public void setGalleryTitle(String galleryTitle) {
		this.galleryTitle = galleryTitle;
	}

	public String getGalleryKeyword() {
		return galleryKeyword;
	}

	public void setGalleryKeyword(String galleryKeyword) {
		this.galleryKeyword = galleryKeyword;
	}

	public String getGalleryReference() {
		return galleryReference;
	}

	public void setGalleryReference(String galleryReference) {
		this.galleryReference = galleryReference;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public String getVandoSettingName() {
		return vandoSettingName;
	}

	public void setVandoSettingName(String vandoSettingName) {
		this.vandoSettingName = vandoSettingName;
	}

	public Map<String, String> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(Map<String, String> customFields) {
		this.customFields = customFields;
	}

	/**
	 * @return the value of the named custom field (e.g. "custom1", "customGroup"), or null
	 */
	public String getCustomField(String name) {
		// Returns null both for a missing name and for a name mapped to null; Map.get cannot tell
		// the two apart.
		return customFields.get(name);
	}
}
