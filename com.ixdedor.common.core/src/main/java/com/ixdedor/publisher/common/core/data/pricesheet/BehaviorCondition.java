/*
 * Base type for behavior conditions, read and written polymorphically. Jackson stores the subclass
 * name in "@type" and maps BehaviorCartCondition and BehaviorCategorySelectionCondition back from
 * it. A new condition kind needs both a subclass and an entry in the subtype list.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.publisher.common.core.data.pricesheet.support.BehaviorConditionType;

/**
 * A condition of a price sheet behavior.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = BehaviorCartCondition.class, name = "BehaviorCartCondition"),
		@JsonSubTypes.Type(value = BehaviorCategorySelectionCondition.class, name = "BehaviorCategorySelectionCondition") })
public abstract class BehaviorCondition {

	// Left out of JSON because the "@type" name already fixes the subclass and so the condition
	// type.
	@JsonIgnore
	public abstract BehaviorConditionType getConditionType();
}
