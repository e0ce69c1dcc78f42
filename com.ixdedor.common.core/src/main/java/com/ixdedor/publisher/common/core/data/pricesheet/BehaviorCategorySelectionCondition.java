/*
 * The CATEGORY condition kind. It keeps two keys for the required category, and
 * setRequiredCategory copies both of them at once. The two plain setters restore them one at a
 * time, as JSON binding does. Nothing here keeps the two keys in agreement when they are set
 * separately.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.publisher.common.core.data.pricesheet.support.BehaviorConditionType;

/**
 * Met when the cart holds an item of the required category, named by its id and its object ID
 * (the latter also before the category is stored).
 */
public class BehaviorCategorySelectionCondition extends BehaviorCondition {

	private int requiredCategoryID;
	private String requiredCategoryOID;

	@Override
	public BehaviorConditionType getConditionType() {
		return BehaviorConditionType.CATEGORY;
	}

	/**
	 * Names the given category as the required one.
	 */
	public void setRequiredCategory(PriceSheetCategory category) {
		// Copies both keys at call time; later changes to the category's id do not reach this
		// condition. A null category throws NullPointerException.
		this.requiredCategoryID = category.getID();
		this.requiredCategoryOID = category.getObjectID();
	}

	public int getRequiredCategoryID() {
		return requiredCategoryID;
	}

	public void setRequiredCategoryID(int requiredCategoryID) {
		this.requiredCategoryID = requiredCategoryID;
	}

	public String getRequiredCategoryOID() {
		return requiredCategoryOID;
	}

	public void setRequiredCategoryOID(String requiredCategoryOID) {
		this.requiredCategoryOID = requiredCategoryOID;
	}
}
