/*
 * Abstract base of SmartTagSubject and SmartTagGroup, told apart in JSON by the "@type" name.
 * getType gives the SmartTagType and is not written, because "@type" already carries the kind.
 * Which images a tag covers depends on where its timeStamp falls among the other tags' timestamps.
 */
package com.ixdedor.publisher.common.core.data.lasertag;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A tag scanned at the camera during a session: the images taken after its time stamp (until
 * the next tag) belong to the tagged subject or group. The group is given by its id, or by its
 * name when it is new.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = SmartTagSubject.class, name = "SmartTagSubject"),
		@JsonSubTypes.Type(value = SmartTagGroup.class, name = "SmartTagGroup") })
public abstract class SmartTag {

	// Nothing in this class sorts or compares tags; callers must order them by this time.
	private Date timeStamp;
	// An Integer, so a tag for a new group can leave it null and carry groupName instead.
	private Integer groupID;
	private String groupName;

	@JsonIgnore
	public abstract SmartTagType getType();

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Integer getGroupID() {
		return groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
