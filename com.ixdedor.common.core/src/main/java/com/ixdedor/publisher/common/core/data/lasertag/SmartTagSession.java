/*
 * A mutable bean filled through its setters or by JSON binding, with no behaviour of its own.
 * Lining the tags up with image capture times is left to the code that reads the session. The tag
 * list starts empty rather than null, but setTags accepts any list, null included.
 */
package com.ixdedor.publisher.common.core.data.lasertag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The smart tags one camera recorded for a gallery, with the camera's clock time at the last
 * synchronisation, which lines the tags up with the images' capture times.
 */
public class SmartTagSession {

	private int id;
	private String cameraName;
	private Date syncTime;
	private Date lastModifiedDate;
	private List<SmartTag> tags = new ArrayList<SmartTag>();

	/**
	 * Pins the JSON property name to "id" for reading and writing, whatever the accessor names
	 * are.
	 */
	@JsonProperty("id")
	public int getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(int id) {
		this.id = id;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * Returns the field's own list, so adding or removing tags through it changes this session.
	 */
	public List<SmartTag> getTags() {
		return tags;
	}

	public void setTags(List<SmartTag> tags) {
		this.tags = tags;
	}
}
