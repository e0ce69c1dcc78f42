/*
 * Adds to a service order everything the fulfilment list sends: its handle and its parent's handle
 * as delivered, the customer order and batch IDs, the lab's own order ID, dates, status, shipping
 * details and the gallery orders it covers. All fields are plain stored values with no logic.
 */
package com.ixdedor.common.core.data.order;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ixdedor.common.core.IItemHandle;

/**
 * A service order as the fulfilment list gives it. Its handle comes with it from the server
 * (e.g. <code>service/{s}/serviceorder/{id}</code>); the gallery orders it fulfils are embedded.
 */
public class ServiceOrderReference extends ServiceOrder {

	/**
	 * Both handles are stored as given rather than built from an ID, so they stay null unless set.
	 */
	private IItemHandle itemHandle;
	private IItemHandle parentHandle;
	/**
	 * Boxed Integers, so an absent order or batch ID reads as null; the lab order ID is a string.
	 */
	private Integer orderID;
	private Integer batchOrderID;
	private String labOrderID;
	private String name;
	/**
	 * Separate from releaseDate; both are null until set.
	 */
	private Date orderDate;
	private Date releaseDate;
	private String orderStatus;
	private String shipVia;
	private String trackingNumber;
	private boolean partOfCombinedOrder;
	/**
	 * Starts empty; the setter stores the caller's list itself.
	 */
	private List<GalleryOrderReference> galleryOrders = new ArrayList<GalleryOrderReference>();

	public IItemHandle getItemHandle() {
		return itemHandle;
	}

	public void setItemHandle(IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}

	public IItemHandle getParentHandle() {
		return parentHandle;
	}

	public void setParentHandle(IItemHandle parentHandle) {
		this.parentHandle = parentHandle;
	}

	public Integer getOrderID() {
		return orderID;
	}

	public void setOrderID(Integer orderID) {
		this.orderID = orderID;
	}

	public Integer getBatchOrderID() {
		return batchOrderID;
	}

	public void setBatchOrderID(Integer batchOrderID) {
		this.batchOrderID = batchOrderID;
	}

	public String getLabOrderID() {
		return labOrderID;
	}

	public void setLabOrderID(String labOrderID) {
		this.labOrderID = labOrderID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getShipVia() {
		return shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public boolean isPartOfCombinedOrder() {
		return partOfCombinedOrder;
	}

	public void setPartOfCombinedOrder(boolean partOfCombinedOrder) {
		this.partOfCombinedOrder = partOfCombinedOrder;
	}

	public List<GalleryOrderReference> getGalleryOrders() {
		return galleryOrders;
	}

	public void setGalleryOrders(List<GalleryOrderReference> galleryOrders) {
		this.galleryOrders = galleryOrders;
	}
}
