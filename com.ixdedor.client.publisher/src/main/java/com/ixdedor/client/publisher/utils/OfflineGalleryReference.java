/*
 * Wraps a StandardGallery so it can be handled as an IGalleryReference, answering almost every
 * getter by reading the wrapped gallery, and adds a publishState that records how far publishing
 * has got. Jackson auto-detection is turned off for fields, getters, setters and creators, so only
 * the two @JsonProperty fields, gallery and publishState, are written and read, and unknown
 * properties in the input are ignored. Every getter other than getGallery and getPublishState
 * dereferences gallery, so a reference made with the no-argument constructor needs its gallery
 * filled by Jackson before use.
 */
package com.ixdedor.client.publisher.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.TimeIgnoringComparator;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect(creatorVisibility=JsonAutoDetect.Visibility.NONE, fieldVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class OfflineGalleryReference implements IGalleryReference {

	/**
	 * A new reference starts at INITIAL_METADATA, and because the field holding this value is
	 * serialized, the stage survives saving and reloading.
	 */
	public static enum PublishState {

		INITIAL_METADATA, 
		IMAGES, 
		STATE_CHANGE
	};

	@JsonProperty("gallery")
	private StandardGallery gallery;

	@JsonProperty("publishState")
	private PublishState publishState = PublishState.INITIAL_METADATA;

	/**
	 * Zero-parameter constructor for JSON usage
	 */
	public OfflineGalleryReference() {
		
	}

	/**
	 * Keeps the given gallery object itself, so later changes to that gallery show through every
	 * getter.
	 */
	public OfflineGalleryReference(StandardGallery gallery) {
		this.gallery = gallery;
	}

	public StandardGallery getGallery() {
		return this.gallery;
	}

	@Override
	@JsonIgnore
	public int getID() {
		return this.gallery.getID();
	}

	@Override
	@JsonIgnore
	public String getTitle() {
		return this.gallery.getTitle();
	}

	@Override
	@JsonIgnore
	public GalleryStatus getGalleryStatus() {
		return this.gallery.getStatus();
	}

	@Override
	@JsonIgnore
	public GalleryType getGalleryType() {
		return this.gallery.getGalleryType();
	}

	@Override
	public String getReference() {
		return this.gallery.getReference();
	}

	@Override
	@JsonIgnore
	public int getPriceSheetID() {
		try {
			// Yields 0 both when the gallery has no price sheet handle and when converting its
			// identifier throws StatusException.
			return this.gallery.getPriceSheetHandle() != null ? Utils.convertToInteger(this.gallery.getPriceSheetHandle().getIdentifier()) : 0;
		} catch (StatusException e) {
			return 0;
		}
	}

	@JsonIgnore
	public String getPriceSheetName() {
		if (this.gallery.getPriceSheetHandle() != null) {
			// Resolves the name through the PriceSheetManager singleton; an empty string is
			// returned when there is no handle or the manager has no reference for it.
			PriceSheetReference psRef = PriceSheetManager.getInstance().getPriceSheetReference(this.gallery.getPriceSheetHandle());
			if (psRef != null) {
				return psRef.getName();
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	@JsonIgnore
	public Integer getGalleryConfigID() {
		try {
			// Unlike getPriceSheetID, a missing handle or a failed conversion gives null rather
			// than 0.
			return this.gallery.getGalleryConfigHandle() != null ? Utils.convertToInteger(this.gallery.getGalleryConfigHandle().getIdentifier()) : null;
		} catch (StatusException e) {
			return null;
		}
	}

	@Override
	@JsonIgnore
	public int getNumImages() {
		return this.gallery.getImageCount();
	}

	@Override
	@JsonIgnore
	public boolean isHidden() {
		return this.gallery.isHidden();
	}

	@Override
	@JsonIgnore
	public String getKeyword() {
		return this.gallery.getKeyword();
	}

	@Override
	@JsonIgnore
	public Date getEventDate() {
		return this.gallery.getEventDate();
	}

	@Override
	@JsonIgnore
	public Date getExpirationDate() {
		return this.gallery.getExpirationDate();
	}

	@Override
	@JsonIgnore
	public Date getCreationDate() {
		return this.gallery.getCreateDate();
	}

	@Override
	@JsonIgnore
	public Date getLastModifiedDate() {
		return this.gallery.getLastModifiedDate();
	}

	@Override
	@JsonIgnore
	public Date getLastViewedDate() {
		return this.gallery.getLastViewedDate();
	}

	@Override
	@JsonIgnore
	public int getTotalViews() {
		return this.gallery.getViewCount();
	}

	@Override
	@JsonIgnore
	public String getPassword() {
		return this.gallery.getPassword();
	}

	@Override
	public boolean isExpired() {
		// A null expiration date means the gallery never counts as expired.
		Date d = getExpirationDate();
		if (d != null) {
			Calendar expCal = Calendar.getInstance();
			expCal.setTime(d);
			// Expired only when the comparator ranks the current calendar after the expiration
			// calendar; a result of 0 or less keeps it active.
			if (TimeIgnoringComparator.compare(Calendar.getInstance(), expCal) > 0) {
				return true;
			}
		}
		return false;
	}

	public void setPublishState(PublishState publishState) {
		this.publishState = publishState;
	}

	public PublishState getPublishState() {
		return this.publishState;
	}

	@Override
	@JsonIgnore
	public boolean isPreOrder() {
		return this.gallery.isPreOrder();
	}

	@Override
	@JsonIgnore
	public boolean isGreenscreen() {
		return this.gallery.isGreenScreen();
	}

	/**
	 * Gets the galleryConfigHandle property.
	 * 
	 * @return IItemHandle
	 */
	@JsonIgnore
	public IItemHandle getGalleryConfigHandle()	{
		return this.gallery.getGalleryConfigHandle();
	}

	/**
	 * Gets the marketingCampaignID
	 * 
	 * @return Integer
	 */
	@Override
	public Integer getMarketingCampaignID()	{
		try {
			// Same pattern as getGalleryConfigID: null when there is no campaign handle or its
			// identifier fails to convert.
			return this.gallery.getMarketingCampaignHandle() != null ? Utils.convertToInteger(this.gallery.getMarketingCampaignHandle().getIdentifier()) : null;
		} catch (StatusException e) {
			return null;
		}
	}

}
