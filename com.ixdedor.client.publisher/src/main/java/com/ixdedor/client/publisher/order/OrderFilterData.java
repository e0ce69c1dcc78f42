/*
 * Collects the order list's search criteria in mutable fields behind getters and setters. Fields
 * left unset keep their defaults: no dates, order ID, customer name, search text or batch; a
 * GALLERY_ID gallery search; pending payout IGNORE; an empty status set; and JobType.NONE. clone
 * is the way to take an independent copy before changing criteria.
 */
package com.ixdedor.client.publisher.order;

import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.BatchInformation;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Mutable criteria for the order list (the fulfillment list has OrderFulfillmentFilterData).
 * clone gives each copy its own status set.
 */
public class OrderFilterData {

	/**
	 * Whether only orders still waiting for their payout are asked for; a chosen batch takes
	 * precedence over YES.
	 */
	public enum Pending {
		IGNORE,
		YES
	}

	private Date startDate = null;
	private Date endDate = null;
	private int startIndex = 0;
	private String orderID;
	private String customerName;

	private String gallerySearchData = null;
	private OrderGalleryFiltering gallerySearchType = OrderGalleryFiltering.GALLERY_ID;

	private BatchInformation batchInformation;
	/**
	 * IGNORE by default, so a new filter does not limit the search to orders still waiting for
	 * their payout.
	 */
	private Pending pendingPayout = Pending.IGNORE;

	/**
	 * Starts empty and is never replaced, so the set returned by the getter stays tied to this
	 * filter for its whole life.
	 */
	private Set<OrderStatus> filterOrderStatusList = new HashSet<OrderStatus>();
	private JobType jobType = JobType.NONE;

	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getGallerySearchData() {
		return gallerySearchData;
	}
	public void setGallerySearchData(String gallerySearchData) {
		this.gallerySearchData = gallerySearchData;
	}

	public OrderGalleryFiltering getGallerySearchType() {
		return gallerySearchType;
	}
	public void setGallerySearchType(OrderGalleryFiltering gallerySearchType) {
		this.gallerySearchType = gallerySearchType;
	}

	public BatchInformation getBatchInformation() {
		return batchInformation;
	}
	public void setBatchInformation(BatchInformation batchInformation) {
		this.batchInformation = batchInformation;
	}

	public Pending getPendingPayout() {
		return pendingPayout;
	}
	public void setPendingPayout(Pending pendingPayout) {
		this.pendingPayout = pendingPayout;
	}

	/**
	 * Returns the live set, so changes made through it alter this filter.
	 */
	public Set<OrderStatus> getFilterOrderStatusList() {
		return filterOrderStatusList;
	}

	public JobType getJobType() {
		return jobType;
	}
	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	@Override
	public OrderFilterData clone() {
		OrderFilterData data = new OrderFilterData();
		// Dates and the batch are copied by reference, so both copies point at the same Date and
		// BatchInformation objects.
		data.startDate = this.startDate;
		data.endDate = this.endDate;
		data.startIndex = this.startIndex;
		data.orderID = this.orderID;
		data.customerName = this.customerName;
		data.gallerySearchData = this.gallerySearchData;
		data.gallerySearchType = this.gallerySearchType;
		data.batchInformation = this.batchInformation;
		data.pendingPayout = this.pendingPayout;
		// The status set is the one field copied by content: the clone's own new set receives the
		// same statuses, so a later add or remove affects only one copy.
		data.filterOrderStatusList.addAll(this.filterOrderStatusList);
		data.jobType = this.jobType;
		return data;
	}
}
