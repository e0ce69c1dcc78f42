/*
 * Describes one background image, with its name, stored file name, retirement date and the set it
 * belongs to. The set link is not part of JSON; BackgroundSet.setBackgrounds fills it.
 */
package com.ixdedor.common.core.data.lab;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * One background image of a background set. Its name is the local file while the editor works
 * on it; the file name is the image stored on the server.
 */
public class Background extends AbstractIntegerIdentityItem {

	/**
	 * The item type key "background" identifies this class in item handles.
	 */
	public static final ItemType<Background> ITEM_TYPE = new ItemType<Background>(Background.class, "background");

	private String name;
	private String fileName;
	private Date retiredOn;
	/**
	 * Ignored by JSON, so a background read on its own has no set until its set's setBackgrounds
	 * runs over it.
	 */
	private BackgroundSet backgroundSet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getRetiredOn() {
		return retiredOn;
	}

	public void setRetiredOn(Date retiredOn) {
		this.retiredOn = retiredOn;
	}

	/**
	 * @return the set that holds this background
	 */
	@JsonIgnore
	public BackgroundSet getBackgroundSet() {
		return backgroundSet;
	}

	@JsonIgnore
	public void setBackgroundSet(BackgroundSet backgroundSet) {
		this.backgroundSet = backgroundSet;
	}
}
