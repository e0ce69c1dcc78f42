/*
 * The two values that SmartTagGroup and SmartTagSubject report from getType.
 */
package com.ixdedor.publisher.common.core.data.lasertag;

/**
 * What a smart tag marks: the start of a subject's images or of a group's images.
 */
public enum SmartTagType {
	SUBJECT, GROUP
}
