/*
 * A named campaign item with an active flag. ITEM_TYPE pairs the class with the "marketing" key.
 * No other logic lives here.
 */
package com.ixdedor.publisher.common.core.data.marketing;

import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A marketing campaign of the customer that galleries can take part in; set up on the server.
 */
public class MarketingCampaign extends AbstractIntegerIdentityHandleItem {

	public static final ItemType<MarketingCampaign> ITEM_TYPE = new ItemType<MarketingCampaign>(MarketingCampaign.class, "marketing");

	private String name;
	/**
	 * Every new campaign starts active, whichever constructor makes it; only setActive turns it
	 * off.
	 */
	private boolean active = true;

	/**
	 * Leaves the name null until setName is called.
	 */
	public MarketingCampaign() {
	}

	public MarketingCampaign(String name) {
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
}
