/*
 * Read-only view of a gallery for the gallery list, filled by Jackson straight from the gallery
 * JSON. JsonAutoDetect turns off all automatic detection, so only the fields marked JsonProperty
 * are read and none of the IGalleryReference getters end up in the JSON. Other properties of the
 * gallery JSON are skipped by the shared mapper, which ignores unknown properties. Handles are
 * reduced to numeric ids by idOf, and missing values fall back to 0 or null as the interface
 * describes.
 */
package com.ixdedor.publisher.common.core;

import java.util.Calendar;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.utils.TimeIgnoringComparator;

/**
 * A gallery as listed by the server: read from the same JSON as the full gallery
 * ({@link StandardGallery}), keeping only what the gallery list shows.
 */
@JsonAutoDetect(creatorVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class GalleryReference implements IGalleryReference {

	@JsonProperty("id")
	private int id;
	@JsonProperty("title")
	private String title;
	@JsonProperty("status")
	private GalleryStatus status;
	@JsonProperty("galleryType")
	private GalleryType galleryType;
	@JsonProperty("reference")
	private String reference;
	/**
	 * Read from the same property StandardGallery writes, but only its identifier is used, through
	 * idOf.
	 */
	@JsonProperty("priceSheetHandle")
	private IItemHandle priceSheetHandle;
	@JsonProperty("galleryConfigHandle")
	private IItemHandle galleryConfigHandle;
	@JsonProperty("marketingCampaignHandle")
	private IItemHandle marketingCampaignHandle;
	/**
	 * Matches the "imageCount" property that StandardGallery writes from getImageCount, the sum
	 * over its groups (and, for a subject gallery, over its subjects).
	 */
	@JsonProperty("imageCount")
	private int imageCount;
	@JsonProperty("hidden")
	private boolean hidden;
	@JsonProperty("keyword")
	private String keyword;
	@JsonProperty("eventDate")
	private Date eventDate;
	@JsonProperty("expirationDate")
	private Date expirationDate;
	@JsonProperty("createDate")
	private Date createDate;
	@JsonProperty("lastModifiedDate")
	private Date lastModifiedDate;
	@JsonProperty("lastViewedDate")
	private Date lastViewedDate;
	/**
	 * Kept as an Integer so an absent count stays null; getTotalViews turns that into 0.
	 */
	@JsonProperty("viewCount")
	private Integer viewCount;
	@JsonProperty("password")
	private String password;
	@JsonProperty("preOrder")
	private boolean preOrder;
	@JsonProperty("greenScreen")
	private boolean greenScreen;

	/**
	 * @return the numeric identifier at the end of the handle, null if there is no handle or its
	 *         identifier is not a number
	 */
	private static Integer idOf(IItemHandle handle) {
		// Example: identifier "42" gives 42, while "abc" fails Integer.valueOf and gives null.
		if (handle == null || handle.getIdentifier() == null) {
			return null;
		}
		try {
			return Integer.valueOf(handle.getIdentifier());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public GalleryStatus getGalleryStatus() {
		return status;
	}

	@Override
	public GalleryType getGalleryType() {
		return galleryType;
	}

	@Override
	public String getReference() {
		return reference;
	}

	@Override
	public int getPriceSheetID() {
		Integer psID = idOf(priceSheetHandle);
		// A missing handle or non-numeric identifier yields 0 here, unlike the configuration and
		// campaign ids, which stay null.
		return psID != null ? psID : 0;
	}

	@Override
	public Integer getGalleryConfigID() {
		return idOf(galleryConfigHandle);
	}

	@Override
	public Integer getMarketingCampaignID() {
		return idOf(marketingCampaignHandle);
	}

	@Override
	public int getNumImages() {
		return imageCount;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String getKeyword() {
		return keyword;
	}

	@Override
	public Date getEventDate() {
		return eventDate;
	}

	@Override
	public Date getExpirationDate() {
		return expirationDate;
	}

	@Override
	public Date getCreationDate() {
		return createDate;
	}

	@Override
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	@Override
	public Date getLastViewedDate() {
		return lastViewedDate;
	}

	@Override
	public int getTotalViews() {
		// Reports 0 when the server sent no view count.
		return viewCount != null ? viewCount : 0;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public boolean isExpired() {
		// A gallery without an expiration date never counts as expired.
		if (expirationDate == null) {
			return false;
		}
		Calendar exp = Calendar.getInstance();
		exp.setTime(expirationDate);
		// Calendar.getInstance() is the current moment in the default time zone. Only a positive
		// comparison, meaning today is past the expiration day, counts as expired, so a gallery is
		// still open on its expiration day.
		return TimeIgnoringComparator.compare(Calendar.getInstance(), exp) > 0;
	}

	@Override
	public boolean isPreOrder() {
		return preOrder;
	}

	@Override
	public boolean isGreenscreen() {
		return greenScreen;
	}
}
