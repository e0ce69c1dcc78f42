/*
 * Holds the criteria for filtering order fulfillment lists as a mutable bean: a date range, paging
 * start index, order ID, gallery search text and how to match it, a filter type, a set of order
 * statuses, a held flag and a job type. Defaults are gallery search by GALLERY_ID, job type NONE,
 * not held and no filter type. clone produces a copy whose status set is independent of the
 * original.
 */
package com.ixdedor.client.publisher.order;

import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class OrderFulfillmentFilterData {
	
	public enum FilterType {
		ALL,
		MY_STUDIO,
		EXTERNAL
	}
	
	private Date startDate = null;
	private Date endDate = null;
	private int startIndex = 0;
	private String orderID;
	
	/**
	 * Search text whose meaning depends on gallerySearchType; null means no gallery criterion has
	 * been set.
	 */
	private String gallerySearchData = null;
	private OrderGalleryFiltering gallerySearchType = OrderGalleryFiltering.GALLERY_ID;
	
	/**
	 * No default, so null until setType is called.
	 */
	private FilterType type;
	
	/**
	 * Has no setter; callers edit the set returned by getFilterOrderStatusList in place.
	 */
	private Set<OrderStatus> filterOrderStatusList = new HashSet<OrderStatus>();
	private boolean held = false;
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
	
	public String getGallerySearchData() {
		return gallerySearchData;
	}
	public void setGallerySearchData(String galleryName) {
		this.gallerySearchData = galleryName;
	}
	
	public OrderGalleryFiltering getGallerySearchType() {
		return gallerySearchType;
	}
	public void setGallerySearchType(OrderGalleryFiltering gallerySearchType) {
		this.gallerySearchType = gallerySearchType;
	}
	
	public FilterType getType() {
		return type;
	}
	public void setType(FilterType type) {
		this.type = type;
	}
	
	/**
	 * Returns the live set, so adding or removing statuses changes this object.
	 */
	public Set<OrderStatus> getFilterOrderStatusList() {
		return filterOrderStatusList;
	}
	
	/**
	 * Copies field by field without calling super.clone; statuses go into the new instance's own
	 * HashSet, so editing one copy's statuses leaves the other alone, while the Date references
	 * are shared.
	 */
	@Override
	public OrderFulfillmentFilterData clone(){
		OrderFulfillmentFilterData data = new OrderFulfillmentFilterData();
		data.endDate = this.endDate;
		data.startDate = this.startDate;
		data.orderID = this.orderID;
		data.startIndex = this.startIndex;
		data.gallerySearchData = this.gallerySearchData;
		data.gallerySearchType = this.gallerySearchType;
		data.type = this.type;
		data.filterOrderStatusList.addAll(this.filterOrderStatusList);
		data.held = this.held;
		data.jobType = this.jobType;
		
		return data;
	}
	public void setHeld(boolean selection) {
		this.held = selection;
	}
	public boolean isHeld() {
		return held;
	}
	public JobType getJobType() {
		return jobType;
	}
	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}
}
