/*
 * A top-level handle item whose two lists start empty, so callers can add to them at once.
 * getCatalogsHandle derives the address of the catalog list from the service's own handle.
 */
package com.ixdedor.common.core.data;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.option.ServiceLevelOptionGroup;
import com.ixdedor.common.core.data.lab.support.ServiceType;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A service: a lab's or the studio's own offer, with its catalogs and its service level option
 * groups. Its handle is <code>service/{id}</code>.
 */
public class Service extends AbstractIntegerIdentityHandleItem {

	/**
	 * The URI "service" is the path segment in this item's handles and one of the root URIs where
	 * ItemHandle.fromFullLocation stops.
	 */
	public static final ItemType<Service> ITEM_TYPE = new ItemType<Service>(Service.class, "service");

	private String name;
	private ServiceType serviceType;
	/**
	 * Both lists start empty, so the getters return null only after a setter was given null.
	 */
	private List<ServiceLevelOptionGroup> optionGroups = new ArrayList<ServiceLevelOptionGroup>();
	private List<Catalog> catalogs = new ArrayList<Catalog>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public List<ServiceLevelOptionGroup> getOptionGroups() {
		return optionGroups;
	}

	public void setOptionGroups(List<ServiceLevelOptionGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}

	public List<Catalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(List<Catalog> catalogs) {
		this.catalogs = catalogs;
	}

	/**
	 * @return the handle of this service's catalog list, <code>service/{id}/catalog</code>
	 */
	@JsonIgnore
	public IItemHandle getCatalogsHandle() {
		// The empty identifier turns the catalog type into a list handle. For a service with id 4
		// and no parent handle the result is service/4/catalog, and before the id is set it reads
		// service/0/catalog.
		return getItemHandle().append(new ItemHandle(Catalog.ITEM_TYPE, ""));
	}
}
