/*
 * A standard gallery item and the base class of SubjectGallery. Jackson writes "@type" with the
 * class name and reads it back to pick StandardGallery or SubjectGallery; JSON without "@type" is
 * read as a StandardGallery through defaultImpl. Besides its fields, the JSON carries the derived
 * imageCount and galleryType, which GalleryReference reads from the same document. Price sheet,
 * configuration, custom data spec and marketing campaign are referenced by IItemHandle, while
 * groups and discounts are owned as mutable lists.
 */
package com.ixdedor.publisher.common.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.gallery.support.Address;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.data.gallery.support.ImageSize;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;

/**
 * A gallery ("job"): its settings, the handles of the price sheet, configuration, custom data
 * specification and marketing campaign it uses, its discount codes and its image groups. The
 * dates of creation, last change and last view and the view count are kept by the server. A
 * gallery that is not yet published has an id of 0 or below.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type", defaultImpl = StandardGallery.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = StandardGallery.class, name = "StandardGallery"),
		@JsonSubTypes.Type(value = SubjectGallery.class, name = "SubjectGallery") })
public class StandardGallery extends AbstractIntegerIdentityItem {

	// Registered under the item type name "gallery"; SubjectGallery inherits this constant, so
	// both kinds share it.
	public static final ItemType<StandardGallery> ITEM_TYPE = new ItemType<StandardGallery>(StandardGallery.class, "gallery");

	// title, keyword, password, reference, status and the date and flag properties are the JSON
	// names GalleryReference reads. Renaming one of these getters changes the JSON, and the list
	// view then receives null or false for it.
	private String title;
	private String keyword;
	private String password;
	private String reference;
	// New galleries start as DRAFT, with JobType.NONE and ImageSize.STANDARD, and JSON that omits
	// these keeps the defaults.
	private GalleryStatus status = GalleryStatus.DRAFT;
	private JobType jobType = JobType.NONE;
	private ImageSize imageSize = ImageSize.STANDARD;
	private Date eventDate;
	private Date expirationDate;
	private Date orderHoldDate;
	// Independent of orderHoldDate; nothing in this class derives one from the other, and as an
	// Integer it can stay unset.
	private Integer orderHoldDays;
	private Date startShipDate;
	private Date retakeDate;
	private boolean hidden;
	private boolean preOrder;
	private boolean greenScreen;
	private boolean combineOrders;
	private String welcomeImage;
	private String welcomeMessage;
	private Address address;
	// GalleryReference reduces the price sheet, configuration and campaign handles to numeric ids.
	private IItemHandle priceSheetHandle;
	private IItemHandle galleryConfigHandle;
	// Not read by GalleryReference, so the list view cannot show which spec a gallery uses.
	private IItemHandle customDataSpecHandle;
	private IItemHandle marketingCampaignHandle;
	// getImageCount walks this list on every call, so it must not be set to null while that getter
	// is used.
	private List<GalleryGroup> groups = new ArrayList<GalleryGroup>();
	private List<Discount> discounts = new ArrayList<Discount>();
	// createDate, lastModifiedDate, lastViewedDate and viewCount have getters but no setters in
	// this class.
	private Date createDate;
	private Date lastModifiedDate;
	private Date lastViewedDate;
	private Integer viewCount;

	/**
	 * @return STANDARD; a subject gallery answers SUBJECT
	 */
	public GalleryType getGalleryType() {
		// Written as "galleryType" because the getter is public; with no setter, reading JSON
		// never changes the kind, which only "@type" selects.
		return GalleryType.STANDARD;
	}

	/**
	 * @return the number of images of all groups
	 */
	@JsonProperty("imageCount")
	public int getImageCount() {
		// Example: groups with 3 and 5 images give 8. The count is recomputed on every call, and
		// each image list is counted in full.
		int count = 0;
		for (GalleryGroup group : groups) {
			count += group.getImageCount();
		}
		return count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public GalleryStatus getStatus() {
		return status;
	}

	public void setStatus(GalleryStatus status) {
		this.status = status;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public ImageSize getImageSize() {
		return imageSize;
	}

	public void setImageSize(ImageSize imageSize) {
		this.imageSize = imageSize;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Date getOrderHoldDate() {
		return orderHoldDate;
	}

	public void setOrderHoldDate(Date orderHoldDate) {
		this.orderHoldDate = orderHoldDate;
	}

	public Integer getOrderHoldDays() {
		return orderHoldDays;
	}

	public void setOrderHoldDays(Integer orderHoldDays) {
		this.orderHoldDays = orderHoldDays;
	}

	public Date getStartShipDate() {
		return startShipDate;
	}

	public void setStartShipDate(Date startShipDate) {
		this.startShipDate = startShipDate;
	}

	public Date getRetakeDate() {
		return retakeDate;
	}

	public void setRetakeDate(Date retakeDate) {
		this.retakeDate = retakeDate;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isPreOrder() {
		return preOrder;
	}

	public void setPreOrder(boolean preOrder) {
		this.preOrder = preOrder;
	}

	public boolean isGreenScreen() {
		return greenScreen;
	}

	public void setGreenScreen(boolean greenScreen) {
		this.greenScreen = greenScreen;
	}

	public boolean isCombineOrders() {
		return combineOrders;
	}

	public void setCombineOrders(boolean combineOrders) {
		this.combineOrders = combineOrders;
	}

	public String getWelcomeImage() {
		return welcomeImage;
	}

	public void setWelcomeImage(String welcomeImage) {
		this.welcomeImage = welcomeImage;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public IItemHandle getPriceSheetHandle() {
		return priceSheetHandle;
	}

	public void setPriceSheetHandle(IItemHandle priceSheetHandle) {
		this.priceSheetHandle = priceSheetHandle;
	}

	public IItemHandle getGalleryConfigHandle() {
		return galleryConfigHandle;
	}

	public void setGalleryConfigHandle(IItemHandle galleryConfigHandle) {
		this.galleryConfigHandle = galleryConfigHandle;
	}

	public IItemHandle getCustomDataSpecHandle() {
		return customDataSpecHandle;
	}

	public void setCustomDataSpecHandle(IItemHandle customDataSpecHandle) {
		this.customDataSpecHandle = customDataSpecHandle;
	}

	public IItemHandle getMarketingCampaignHandle() {
		return marketingCampaignHandle;
	}

	public void setMarketingCampaignHandle(IItemHandle marketingCampaignHandle) {
		this.marketingCampaignHandle = marketingCampaignHandle;
	}

	public List<GalleryGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<GalleryGroup> groups) {
		this.groups = groups;
	}

	public List<Discount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<Discount> discounts) {
		this.discounts = discounts;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public Date getLastViewedDate() {
		return lastViewedDate;
	}

	/**
	 * @return the views counted by the server, 0 for a draft that has none
	 */
	public Integer getViewCount() {
		// Declared Integer but never returns null, so callers need no null check, and the shared
		// mapper always writes viewCount, as 0 when unset.
		return viewCount != null ? viewCount : 0;
	}
}
