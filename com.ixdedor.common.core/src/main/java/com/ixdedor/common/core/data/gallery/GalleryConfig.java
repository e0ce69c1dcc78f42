/*
 * Gallery settings bean with an integer identity and a handle of type "galleryconfig". Overridable
 * settings use boxed types or references, so null can mean "inherit". The bookkeeping fields
 * (name, active, galleries, lastModifiedDate) are always meaningful. clone gives a shallow copy
 * whose bookkeeping is reset, for deriving a new configuration from an existing one while keeping
 * all its settings, null overrides included.
 */
package com.ixdedor.common.core.data.gallery;

import java.util.Date;

import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.gallery.support.WaterMarkPosition;
import com.ixdedor.common.core.data.gallery.support.WatermarkType;
import com.ixdedor.common.core.data.support.HandlingRateType;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.common.core.data.support.ShipmentType;

/**
 * Settings of the online gallery pages (Vando settings): look, watermark, shipping, handling and
 * tax. In a gallery's own configuration a null value means "not overridden": the customer's
 * default configuration applies. The customer's default configuration sets every value.
 */
public class GalleryConfig extends AbstractIntegerIdentityHandleItem implements Cloneable {

	/**
	 * One item type for every configuration, whether it is a customer default or a gallery's own.
	 */
	public static final ItemType<GalleryConfig> ITEM_TYPE = new ItemType<GalleryConfig>(GalleryConfig.class, "galleryconfig");

	private String name;
	/**
	 * Starts true, and clone resets it to true, so a copy of an inactive configuration comes back
	 * active.
	 */
	private boolean active = true;
	/**
	 * Number of galleries using this configuration. clone sets it to 0.
	 */
	private int galleries;
	/**
	 * A mutable Date. clone clears it in the copy rather than sharing the original's object.
	 */
	private Date lastModifiedDate;
	private String wallpaper;
	/**
	 * Boolean rather than boolean, so null can mean inherit. Unboxing, as in if
	 * (getShowBwAndSepia()), throws NullPointerException when the value is null, so check for null
	 * first.
	 */
	private Boolean showBwAndSepia;
	private Boolean disableCropping;
	private String watermark;
	private WatermarkType watermarkType;
	private Boolean watermarkThumbs;
	private WaterMarkPosition waterMarkPosition;
	private ShipmentType shipmentType;
	private String pickupLabel;
	/**
	 * Float rather than float: 0f is an explicit override that replaces the default, while null
	 * inherits it.
	 */
	private Float minOrderAmount;
	private String shippingLabel;
	private Float shipping;
	private String handlingLabel;
	/**
	 * Kept separate from handlingRateType, so a configuration can override the amount and inherit
	 * the rate type, or the reverse.
	 */
	private Float handling;
	private HandlingRateType handlingRateType;
	private Boolean taxAllOrders;
	private Boolean taxShipping;
	private String taxLabel;
	/**
	 * tax and taxDigitalDownload are separate values, so each can be overridden or inherited on
	 * its own.
	 */
	private Float tax;
	private Float taxDigitalDownload;
	private String orderThankyouMessage;

	/**
	 * @return a copy that is a new configuration (id 0, used by no gallery yet)
	 */
	@Override
	public GalleryConfig clone() {
		try {
			// Object.clone copies each field as is. Strings, enums and boxed values are immutable,
			// so sharing them does not link the copy to the original.
			GalleryConfig copy = (GalleryConfig) super.clone();
			// Goes through setID because the id field lives in the superclass.
			copy.setID(0);
			copy.galleries = 0;
			copy.active = true;
			// Cleared so the copy carries no modification time and does not share the original's
			// mutable Date.
			copy.lastModifiedDate = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable. It is wrapped unchecked so the
			// override needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getGalleries() {
		return galleries;
	}

	public void setGalleries(int galleries) {
		this.galleries = galleries;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getWallpaper() {
		return wallpaper;
	}

	public void setWallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}

	/**
	 * Returns null when the setting is not overridden.
	 */
	public Boolean getShowBwAndSepia() {
		return showBwAndSepia;
	}

	public void setShowBwAndSepia(Boolean showBwAndSepia) {
		this.showBwAndSepia = showBwAndSepia;
	}

	public Boolean getDisableCropping() {
		return disableCropping;
	}

	public void setDisableCropping(Boolean disableCropping) {
		this.disableCropping = disableCropping;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public WatermarkType getWatermarkType() {
		return watermarkType;
	}

	public void setWatermarkType(WatermarkType watermarkType) {
		this.watermarkType = watermarkType;
	}

	public Boolean getWatermarkThumbs() {
		return watermarkThumbs;
	}

	public void setWatermarkThumbs(Boolean watermarkThumbs) {
		this.watermarkThumbs = watermarkThumbs;
	}

	public WaterMarkPosition getWaterMarkPosition() {
		return waterMarkPosition;
	}

	public void setWaterMarkPosition(WaterMarkPosition waterMarkPosition) {
		this.waterMarkPosition = waterMarkPosition;
	}

	public ShipmentType getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(ShipmentType shipmentType) {
		this.shipmentType = shipmentType;
	}

	public String getPickupLabel() {
		return pickupLabel;
	}

	public void setPickupLabel(String pickupLabel) {
		this.pickupLabel = pickupLabel;
	}

	/**
	 * Null means no minimum of its own. Any number, 0 included, overrides the default.
	 */
	public Float getMinOrderAmount() {
		return minOrderAmount;
	}

	public void setMinOrderAmount(Float minOrderAmount) {
		this.minOrderAmount = minOrderAmount;
	}

	public String getShippingLabel() {
		return shippingLabel;
	}

	public void setShippingLabel(String shippingLabel) {
		this.shippingLabel = shippingLabel;
	}

	public Float getShipping() {
		return shipping;
	}

	public void setShipping(Float shipping) {
		this.shipping = shipping;
	}

	public String getHandlingLabel() {
		return handlingLabel;
	}

	public void setHandlingLabel(String handlingLabel) {
		this.handlingLabel = handlingLabel;
	}

	public Float getHandling() {
		return handling;
	}

	public void setHandling(Float handling) {
		this.handling = handling;
	}

	public HandlingRateType getHandlingRateType() {
		return handlingRateType;
	}

	public void setHandlingRateType(HandlingRateType handlingRateType) {
		this.handlingRateType = handlingRateType;
	}

	public Boolean getTaxAllOrders() {
		return taxAllOrders;
	}

	public void setTaxAllOrders(Boolean taxAllOrders) {
		this.taxAllOrders = taxAllOrders;
	}

	public Boolean getTaxShipping() {
		return taxShipping;
	}

	public void setTaxShipping(Boolean taxShipping) {
		this.taxShipping = taxShipping;
	}

	public String getTaxLabel() {
		return taxLabel;
	}

	public void setTaxLabel(String taxLabel) {
		this.taxLabel = taxLabel;
	}

	public Float getTax() {
		return tax;
	}

	public void setTax(Float tax) {
		this.tax = tax;
	}

	public Float getTaxDigitalDownload() {
		return taxDigitalDownload;
	}

	public void setTaxDigitalDownload(Float taxDigitalDownload) {
		this.taxDigitalDownload = taxDigitalDownload;
	}

	public String getOrderThankyouMessage() {
		return orderThankyouMessage;
	}

	public void setOrderThankyouMessage(String orderThankyouMessage) {
		this.orderThankyouMessage = orderThankyouMessage;
	}
}
