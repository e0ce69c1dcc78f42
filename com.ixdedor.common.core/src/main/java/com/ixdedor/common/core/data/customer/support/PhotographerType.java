/*
 * Two-valued enum read by CustomerData, where only PARTTIME is tested.
 */
package com.ixdedor.common.core.data.customer.support;

/**
 * Whether a photographer works full time or part time.
 */
public enum PhotographerType {
	FULLTIME, PARTTIME
}
