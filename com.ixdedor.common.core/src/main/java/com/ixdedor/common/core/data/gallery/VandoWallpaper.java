/*
 * Carries one gallery wallpaper's name and image URL as a plain mutable bean; no field is checked
 * or given a default.
 */
package com.ixdedor.common.core.data.gallery;

/**
 * A wallpaper offered for the online gallery pages: its name and the URL of its image.
 */
public class VandoWallpaper {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
