/*
 * Adds a length limit and a multiline flag to an option; Jackson reads this type when @type is
 * TextOption.
 */
package com.ixdedor.common.core.data.lab.option;

/**
 * The option of a text option group: the text the customer enters, at most maxlength characters,
 * on one line or several.
 */
public class TextOption extends Option<OptionGroup<?>> {

	/**
	 * Boxed and starting at 0, so it reads 0 until set and is null only if null is set.
	 */
	private Integer maxlength = 0;
	private boolean multiline;

	public Integer getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(Integer maxlength) {
		this.maxlength = maxlength;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}
}
