/*
 * Pairs a list of conditions with one response. Nothing here evaluates the conditions. The list
 * starts empty and the response starts null.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of a price sheet category: when all conditions are met, the response applies.
 */
public class PriceSheetBehavior {

	private List<BehaviorCondition> conditions = new ArrayList<BehaviorCondition>();
	private BehaviorEnableCategoryResponse response;

	public List<BehaviorCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<BehaviorCondition> conditions) {
		this.conditions = conditions;
	}

	public BehaviorEnableCategoryResponse getResponse() {
		return response;
	}

	public void setResponse(BehaviorEnableCategoryResponse response) {
		this.response = response;
	}
}
