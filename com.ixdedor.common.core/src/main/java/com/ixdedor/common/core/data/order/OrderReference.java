/*
 * Holds one order's list data as plain bean fields: order and pay dates, status, billing name,
 * notes, the price parts and fees, the proceeds flags and the gallery orders. No field is derived;
 * every getter returns what was set or read.
 */
package com.ixdedor.common.core.data.order;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A customer's order as the order list gives it: dates, status, billing name, the amounts and
 * the photographer's proceeds, and the gallery orders it is made of.
 */
public class OrderReference {

	/**
	 * A primitive int, so an order read without an id has ID 0.
	 */
	private int id;
	private Date orderDate;
	private Date payDate;
	private String orderStatus;
	private String billingFirstName;
	private String billingLastName;
	private String notes;
	/**
	 * Amounts are primitive floats, so an amount missing from the input reads as 0 rather than
	 * null, and a real zero cannot be told from an absent value.
	 */
	private float total;
	private float tax;
	private float shipping;
	private float handling;
	private float discount;
	private float digitalProductFee;
	/**
	 * Kept apart from photogProceeds and the lab fees; nothing here sums them.
	 */
	private float ixdeDorProceeds;
	private float labPrintFee;
	private float labShippingFee;
	private float photogProceeds;
	/**
	 * Both flags are false when absent.
	 */
	private boolean photogProceedsReady;
	private boolean testOrder;
	/**
	 * Starts empty; setGalleryOrders stores the caller's list itself, so later changes to that
	 * list show here.
	 */
	private List<GalleryOrderReference> galleryOrders = new ArrayList<GalleryOrderReference>();

	/**
	 * Pins the JSON name to "id" for the getter and the setter alike, so it does not depend on how
	 * the mapper turns the capitals of getID into a property name.
	 */
	@JsonProperty("id")
	public int getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(int id) {
		this.id = id;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getPayDate() {
		return payDate;
	}

	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getBillingFirstName() {
		return billingFirstName;
	}

	public void setBillingFirstName(String billingFirstName) {
		this.billingFirstName = billingFirstName;
	}

	public String getBillingLastName() {
		return billingLastName;
	}

	public void setBillingLastName(String billingLastName) {
		this.billingLastName = billingLastName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public float getTax() {
		return tax;
	}

	public void setTax(float tax) {
		this.tax = tax;
	}

	public float getShipping() {
		return shipping;
	}

	public void setShipping(float shipping) {
		this.shipping = shipping;
	}

	public float getHandling() {
		return handling;
	}

	public void setHandling(float handling) {
		this.handling = handling;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public float getDigitalProductFee() {
		return digitalProductFee;
	}

	public void setDigitalProductFee(float digitalProductFee) {
		this.digitalProductFee = digitalProductFee;
	}

	public float getIxdeDorProceeds() {
		return ixdeDorProceeds;
	}

	public void setIxdeDorProceeds(float ixdeDorProceeds) {
		this.ixdeDorProceeds = ixdeDorProceeds;
	}

	public float getLabPrintFee() {
		return labPrintFee;
	}

	public void setLabPrintFee(float labPrintFee) {
		this.labPrintFee = labPrintFee;
	}

	public float getLabShippingFee() {
		return labShippingFee;
	}

	public void setLabShippingFee(float labShippingFee) {
		this.labShippingFee = labShippingFee;
	}

	public float getPhotogProceeds() {
		return photogProceeds;
	}

	public void setPhotogProceeds(float photogProceeds) {
		this.photogProceeds = photogProceeds;
	}

	public boolean isPhotogProceedsReady() {
		return photogProceedsReady;
	}

	public void setPhotogProceedsReady(boolean photogProceedsReady) {
		this.photogProceedsReady = photogProceedsReady;
	}

	public boolean isTestOrder() {
		return testOrder;
	}

	public void setTestOrder(boolean testOrder) {
		this.testOrder = testOrder;
	}

	public List<GalleryOrderReference> getGalleryOrders() {
		return galleryOrders;
	}

	public void setGalleryOrders(List<GalleryOrderReference> galleryOrders) {
		this.galleryOrders = galleryOrders;
	}
}
