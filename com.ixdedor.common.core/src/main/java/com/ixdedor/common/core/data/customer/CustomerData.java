/*
 * Bean of a studio's self-description, nested in Customer. It holds a photographer type, a free
 * text and one flag per kind of photography. The part-time check is derived from the type. It is
 * marked JsonIgnore so it is not written as a separate partTime property or expected on input.
 */
package com.ixdedor.common.core.data.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.data.customer.support.PhotographerType;

/**
 * What a studio tells about itself: full or part time, the kinds of photography it does and a
 * text about the studio.
 */
public class CustomerData {

	/**
	 * Null until set. A null type counts as not part time in isPartTime.
	 */
	private PhotographerType photographerType;
	private String aboutMyStudio;
	/**
	 * The kind flags are independent, not one exclusive choice. A studio can mark wedding and
	 * sports at once, and all false means no kind was given.
	 */
	private boolean portrait;
	private boolean wedding;
	private boolean underclassFall;
	private boolean underclassSpring;
	private boolean senior;
	private boolean sports;
	private boolean events;

	public PhotographerType getPhotographerType() {
		return photographerType;
	}

	public void setPhotographerType(PhotographerType photographerType) {
		this.photographerType = photographerType;
	}

	/**
	 * @return whether the photographer works part time
	 */
	@JsonIgnore
	public boolean isPartTime() {
		// Identity comparison is enough for enum constants. FULLTIME and null both give false.
		return photographerType == PhotographerType.PARTTIME;
	}

	public String getAboutMyStudio() {
		return aboutMyStudio;
	}

	public void setAboutMyStudio(String aboutMyStudio) {
		this.aboutMyStudio = aboutMyStudio;
	}

	public boolean isPortrait() {
		return portrait;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	public boolean isWedding() {
		return wedding;
	}

	public void setWedding(boolean wedding) {
		this.wedding = wedding;
	}

	public boolean isUnderclassFall() {
		return underclassFall;
	}

	public void setUnderclassFall(boolean underclassFall) {
		this.underclassFall = underclassFall;
	}

	public boolean isUnderclassSpring() {
		return underclassSpring;
	}

	public void setUnderclassSpring(boolean underclassSpring) {
		this.underclassSpring = underclassSpring;
	}

	public boolean isSenior() {
		return senior;
	}

	public void setSenior(boolean senior) {
		this.senior = senior;
	}

	public boolean isSports() {
		return sports;
	}

	public void setSports(boolean sports) {
		this.sports = sports;
	}

	public boolean isEvents() {
		return events;
	}

	public void setEvents(boolean events) {
		this.events = events;
	}
}
