package com.ixdedor.publisher.common.core.data.pricesheet;

/**
 * What a behavior does when all its conditions are met: it enables its category.
 */
public class BehaviorEnableCategoryResponse {
}
