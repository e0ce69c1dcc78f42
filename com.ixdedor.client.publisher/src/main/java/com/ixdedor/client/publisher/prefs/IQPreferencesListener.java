package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;

/**
 * Static listener for pages in the customer preferences dialog.
 */
public class IQPreferencesListener  implements IPageChangedListener {

	/**
	 * One listener is shared by every customer preference page, so all of them edit the same
	 * Customer object.
	 */
	private static IQPreferencesListener instance;
	
	private Customer customer;
	private GalleryConfig galleryConfig;
	private CustomerSettingContainer currentPage = null;
	private boolean hasChanged = false;

	/**
	 * With create false, this only returns the existing listener, which may be null.
	 */
	public static IQPreferencesListener getInstance(boolean create){
		if(instance == null && create){
			instance = new IQPreferencesListener();
		}
		return instance;
	}
	
	
	/**
	 * Copies the values of the page being left into the shared Customer and
	 * hands the shared Customer to the newly selected page.
	 */
	@Override
	public void pageChanged(PageChangedEvent event) {
		
		//get static old customer data
		Customer localCustomer = getCustomer();
		
		//propagate any changes made to old data over to local data
		if(currentPage != null){
			// The page being left writes its UI values into the shared Customer before the next
			// page is shown, so edits survive page switches.
			currentPage.updateCustomer();
			currentPage.updateGalleryConfig();
			if(!hasChanged) //stops changes previously made to customer data from being lost
				hasChanged = currentPage.hasChanged();
			currentPage = null;
		}
		
		//only want to call setCustomer on pages implementing CustomerSettingContainer
		if(event.getSelectedPage() instanceof CustomerSettingContainer){
			CustomerSettingContainer page =  (CustomerSettingContainer) event.getSelectedPage();
			page.setCustomer(localCustomer, getGalleryConfig());
			page.validate();
			currentPage = page;
		}
	}
	
	/**
	 * On first call to instance method, customer object is lazy loaded
	 * 
	 * @return the shared customer
	 */
	public Customer getCustomer() {
		// Fetched once with getCustomer(true). refreshCustomer() clears the field to force a new
		// fetch.
		if(customer == null)
			customer = CustomerManager.getInstance().getCustomer(true);
		return customer;
	} 

	/** The customer's default gallery config, loaded once like the customer. */
	private GalleryConfig getGalleryConfig() {
		if(galleryConfig == null)
			galleryConfig = GalleryConfigManager.getInstance().getDefaultGalleryConfig();
		return galleryConfig;
	}
	
	public void updateCustomer(){
		if(currentPage != null){
			currentPage.updateCustomer();
			currentPage.updateGalleryConfig();
			if(!hasChanged)//stops changes previously made to customer data from being lost
				hasChanged = currentPage.hasChanged(); 
			
			//only send the customer when something has changed
			if(hasChanged){
				try {
					IStatus updateCustomer = CustomerManager.getInstance().updateCustomer(customer);
					if(galleryConfig != null)
						GalleryConfigManager.getInstance().modifyGalleryConfig(null, galleryConfig);
					// This compares by reference, so the flags are reset only for the
					// Status.OK_STATUS instance itself. Any other status keeps hasChanged set, and
					// a later call sends the customer again.
					if(updateCustomer == Status.OK_STATUS){
						currentPage.setHasChanged(false);
						hasChanged=false;
					}
				} catch(InterruptedException e){
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, 
							"com.ixdedor.client.publisher", e.getMessage(), e));
				}
			}
		}
	}
	
	/**
	 * Clears only the static field. The shared customer and current page remain in this object.
	 */
	public void clearInstance(){
		instance = null;
	}

	public void refreshCustomer() {
		customer = null;
		galleryConfig = null;
		// currentPage is dereferenced without a check, so this must only be called while a
		// CustomerSettingContainer page is showing.
		currentPage.setCustomer(getCustomer(), getGalleryConfig());
		currentPage.validate();
	}
}
