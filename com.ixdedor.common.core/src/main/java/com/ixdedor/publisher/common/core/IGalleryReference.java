/*
 * Read-only contract for entries of the gallery list; GalleryReference implements it from the
 * server's JSON. It has only getters, so list code cannot change a gallery through it. Missing ids
 * are reported differently: 0 for the price sheet, null for the configuration and the marketing
 * campaign.
 */
package com.ixdedor.publisher.common.core;

import java.util.Date;

import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;

/**
 * What the gallery list shows of a gallery, whether it is only known from the server's list
 * (GalleryReference) or held locally with all its data (the client's offline reference).
 */
public interface IGalleryReference {

	int getID();

	String getTitle();

	GalleryStatus getGalleryStatus();

	GalleryType getGalleryType();

	String getReference();

	/**
	 * @return the id of the gallery's price sheet, 0 if it has none
	 */
	int getPriceSheetID();

	/**
	 * @return the id of the gallery's own configuration, null if it has none
	 */
	Integer getGalleryConfigID();

	/**
	 * @return the id of the gallery's marketing campaign, null if it has none
	 */
	Integer getMarketingCampaignID();

	int getNumImages();

	boolean isHidden();

	String getKeyword();

	Date getEventDate();

	Date getExpirationDate();

	Date getCreationDate();

	Date getLastModifiedDate();

	Date getLastViewedDate();

	/**
	 * GalleryReference reports 0 here when the server sent no view count.
	 */
	int getTotalViews();

	String getPassword();

	/**
	 * @return whether the expiration date is a day before today
	 */
	boolean isExpired();

	boolean isPreOrder();

	boolean isGreenscreen();
}
