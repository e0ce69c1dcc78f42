/*
 * Lists the ways a full name can be split: not at all, "First Last" or "Last, First". Each has a
 * numeric ID, a value string and a display description.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

public enum NameSplitType implements IDescriptiveEnum{
	NONE(0, "none", "--None--"), 
	FIRSTLAST(1, "firstLast", "First Last"), 
	LASTFIRST(2, "lastFirst", "Last, First");
	
	private int id;
	private String value;
	private String description;
	
	private NameSplitType(int id, String value, String description){
		this.id = id;
		this.value = value;
		this.description = description;
	}

	@Override
	public String toString() {
		// Returns the value string, such as lastFirst, not the display description.
		return getValue();
	}
	
	public int getID(){
		return id;
	}
	
	public String getValue(){
		return value;
	}
	
	public String getDescription(){
		return description;
	}

}
