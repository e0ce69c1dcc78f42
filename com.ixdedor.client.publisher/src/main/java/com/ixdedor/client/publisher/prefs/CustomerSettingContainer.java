/*
 * Defines what a page hosting a customer settings form must offer: showing error messages,
 * validating, loading and saving the customer, and tracking unsaved edits.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

public interface CustomerSettingContainer {
	/**
	 * AccountInformationPart passes null once every field passes.
	 */
	public void setErrorMessage(String message);
	public void validate();
	public void setCustomer(Customer customer, GalleryConfig galleryConfig);
	public void updateCustomer();
	public void updateGalleryConfig();
	public boolean hasChanged();
	public void setHasChanged(boolean hasChanged);
}
