/*
 * Storable item with an integer identity and handle, registered under the item type name "spec".
 * It holds the spec's name, an active flag, the count of galleries using it, its last change date
 * and the ordered list of fields. Jackson reads the fields polymorphically through the "@type"
 * property of CustomDataField. A gallery refers to a spec by handle, through StandardGallery's
 * customDataSpecHandle.
 */
package com.ixdedor.publisher.common.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A named set of custom data fields that galleries ask their customers to fill in. The server
 * counts the galleries that use it and keeps it active until it is archived.
 */
public class CustomDataSpec extends AbstractIntegerIdentityHandleItem {

	public static final ItemType<CustomDataSpec> ITEM_TYPE = new ItemType<CustomDataSpec>(CustomDataSpec.class, "spec");

	private String name;
	/**
	 * New specs start active, and only setActive or JSON changes that.
	 */
	private boolean active = true;
	/**
	 * A plain count, set through JSON or setGalleries; nothing in this class ties it to actual
	 * galleries.
	 */
	private int galleries;
	private Date lastModifiedDate;
	/**
	 * Starts as an empty list so a new spec can be filled with add; setFields stores the given
	 * list itself.
	 */
	private List<CustomDataField> fields = new ArrayList<CustomDataField>();

	public CustomDataSpec() {
	}

	public CustomDataSpec(String name) {
		this.name = name;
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

	public List<CustomDataField> getFields() {
		return fields;
	}

	public void setFields(List<CustomDataField> fields) {
		this.fields = fields;
	}
}
