/*
 * Holds one album page as an image reference and a split flag, built empty or from an image and
 * then filled through setters.
 */
package com.ixdedor.common.core.data.album;

/**
 * One page image of an album. A split page is a panorama that fills two facing page numbers.
 */
public class AlbumPage {

	private String image;
	/**
	 * False unless set, so both constructors give a single page.
	 */
	private boolean split;

	public AlbumPage() {
	}

	public AlbumPage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}
}
