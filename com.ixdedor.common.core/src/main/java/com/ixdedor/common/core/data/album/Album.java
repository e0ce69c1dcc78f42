/*
 * Holds an album's metadata and its page list, and derives page counts and page numbers from that
 * list, where a split page always fills two pages. The folder and the creation date are set when
 * the object is built, and setFolder and setCreateDate replace these defaults.
 */
package com.ixdedor.common.core.data.album;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.common.core.utils.IQUtils;

/**
 * An online album: its pages in order and the settings it is viewed with. The folder names the
 * album on the server; a new album gets a unique folder when it is created, so its pages can be
 * uploaded right after it is first posted.
 */
public class Album extends AbstractIntegerIdentityItem {

	public static final ItemType<Album> ITEM_TYPE = new ItemType<Album>(Album.class, "album");

	/**
	 * A random UUID written as 32 hex digits without dashes, so the folders of different albums do
	 * not clash.
	 */
	private String folder = UUID.randomUUID().toString().replace("-", "");
	private String title;
	private String keyword;
	private String password;
	private Date eventDate;
	/**
	 * Records the moment this object was built, not when it was stored.
	 */
	private Date createDate = new Date();
	/** The page number of the first page: 1 starts on the right, 2 on the left. */
	private int startPage = 1;
	private ArrayList<AlbumPage> albumPages = new ArrayList<AlbumPage>();

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public ArrayList<AlbumPage> getAlbumPages() {
		return albumPages;
	}

	public void setAlbumPages(ArrayList<AlbumPage> albumPages) {
		this.albumPages = albumPages;
	}

	/**
	 * @return the number of page images; a split page counts twice, as it fills two pages
	 */
	@JsonIgnore
	public int getImageCount() {
		int count = 0;
		for (AlbumPage page : albumPages) {
			// Example: the pages normal, split, normal count 1 + 2 + 1 = 4.
			count += page.isSplit() ? 2 : 1;
		}
		return count;
	}

	/**
	 * @return the number of the (first) page the given page is printed on, counted from the start
	 *         page, a split page taking two numbers; null if the page is not in this album
	 */
	public Integer getPageNumber(AlbumPage albumPage) {
		int pageNo = startPage;
		for (AlbumPage page : albumPages) {
			// Pages are compared by identity, so an equal-looking copy of a page is not found and
			// the method returns null.
			if (page == albumPage) {
				return pageNo;
			}
			// With start page 1 and pages A normal, B split and C, page A is 1, B is 2 and C is 4.
			pageNo += page.isSplit() ? 2 : 1;
		}
		return null;
	}

	/**
	 * @return whether a page shows an image file with the given name (in any folder, ignoring
	 *         case)
	 */
	public boolean containsImageWithSameName(String fileName) {
		for (AlbumPage page : albumPages) {
			String image = page.getImage();
			// A page without an image or a null name never matches, and the first match ends the
			// search.
			if (image != null && fileName != null
					&& IQUtils.getFileName(image).equalsIgnoreCase(fileName)) {
				return true;
			}
		}
		return false;
	}
}
