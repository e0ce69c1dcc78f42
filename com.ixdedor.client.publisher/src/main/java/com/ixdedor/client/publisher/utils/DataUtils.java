/*
 * Loads wallpapers and a customer's albums from the server, builds per-customer paths under the
 * workspace, and cleans up file names. The wallpaper list and the three File fields are cached in
 * static fields on first use, so later calls return the same value even if the current customer ID
 * changes. The paths therefore need CustomerManager to hold a customer ID when they are first
 * requested. autoFixFiles renames files on disk using the names produced by autoFixFilename.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.album.Album;
import com.ixdedor.common.core.data.gallery.VandoWallpaper;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class DataUtils implements Constants {

	/**
	 * Null means not yet computed; because the field is public, other code can also set it
	 * directly.
	 */
	public static File LAB_PRODUCTS_DB_FILE = null;
	public static File ORDER_FOLDER_FILE = null;
	public static File PRICESHEETS_FILE = null;

	/**
	 * Stays null until a 200 response arrives, so a failed load is tried again on the next call.
	 */
	private static List<VandoWallpaper> WALLPAPERS = null;

	/**
	 * Returns null when the request throws or the status is not 200.
	 */
	public static List<VandoWallpaper> getWallpapers() {
		if (WALLPAPERS == null) {
			try {
				IQRestHttpResponse response = ServerUtils.doServerGet(UrlProvider.URL_LOAD_WALLPAPER);
				if (response.getStatusCode() == 200) {
					WALLPAPERS =
							Utils.getListFromJsonString(VandoWallpaper.class, response.getResponse());
				}
			} catch (StatusException e) {
				e.printStackTrace();
			}

		}

		return WALLPAPERS;
	}
	
  /**
   * A non-200 response yields an empty list; only a StatusException becomes a DataLoadException
   * that names the customer.
   */
  public static List<Album> getAlbums(String custID) throws DataLoadException {
    String url = MessageFormat.format(UrlProvider.URL_ALBUM_LIST, custID);
    List<Album> albumList = new ArrayList<Album>();
    String exceptionMessage = "Failed to load Albums for customer: {0}";

    try {
      IQRestHttpResponse response = ServerUtils.doServerGet(url);
      if (response.getStatusCode() == 200) {
        albumList = Utils.getListFromJsonString(Album.class, response.getResponse());
      }
      return albumList;
    } catch (StatusException e) {
      throw new DataLoadException(MessageFormat.format(exceptionMessage, custID), e);
    }
  }

	public static File getLabProductsDBFile() {
		if (LAB_PRODUCTS_DB_FILE == null) {
			// Resolves to the IQLP.iqd file inside the customer-ID folder under the workspace.
			LAB_PRODUCTS_DB_FILE = new File(WORKSPACE_PATH, File.separator + CustomerManager.getInstance().getCustID() + File.separator + "IQLP.iqd");
		}
		return LAB_PRODUCTS_DB_FILE;
	}
	
	public static File getOrderFolder() {
		if (ORDER_FOLDER_FILE == null) {
			ORDER_FOLDER_FILE = new File(WORKSPACE_PATH, File.separator + CustomerManager.getInstance().getCustID() + File.separator + "orders");
			// On first use, creates the orders folder along with any missing parent folders.
			if (!ORDER_FOLDER_FILE.exists()) 
			  ORDER_FOLDER_FILE.mkdirs();
		}
		return ORDER_FOLDER_FILE;
	}
	
	/**
	 * Each renamed entry in the array is replaced with its new File, so the caller's array holds
	 * the new names. A file whose new name is already taken keeps its name. Returns how many names
	 * changed.
	 */
	public static int autoFixFiles(File[] files) {
		int updatedCount = 0;
		File newFile = null;
		for (int i = 0; i < files.length; i++) {
			String filename = files[i].getName();
			String newFilename = autoFixFilename(filename);
			// Skips names that need no change, and names already taken by another file in the same
			// folder.
			if (!filename.equals(newFilename) && !new File(files[i].getParent(), newFilename).exists()) {
				newFile = new File(files[i].getParent(), newFilename);
				files[i].renameTo(newFile);
				files[i] = newFile;
				updatedCount++;
			}
		}
		
		return updatedCount;
	}

	public static String autoFixFilename(String filename) {
		// Names made only of word characters, hyphens, dots, spaces and parentheses are returned
		// unchanged.
		if (!Pattern.matches("^[\\w\\-\\. \\(\\)]{0,}$", filename)) {
			// Split it up.
			String ext = "";
			// The extension starts at the first dot, so "a&b.tar.gz" keeps ".tar.gz" and its
			// characters are never altered; a name ending in a single dot, such as "x.", is not
			// split.
			int extIndex = filename.indexOf('.');
			if (extIndex >= 0 && extIndex != (filename.length() - 1)) {
				// Not 100% reliable. Let's remove the extension
				ext = filename.substring(extIndex);
				filename = filename.substring(0, extIndex);
			}
			// First, replace & with -
			filename = filename.replaceAll("&", "-");
			// Now, replace every non-word character other than - . space ( ) with _
			filename = filename.replaceAll("[\\W&&[^\\-\\. \\(\\)]]", "_");
			// Now, re-add extension
			filename = filename + ext;
		}
		return filename;
	}
	
  public static File getPriceSheetsFolder() {
    if (PRICESHEETS_FILE == null) {
      // Points to the customer's pricesheets folder; unlike the orders folder, it is not created
      // here.
      PRICESHEETS_FILE = new File(WORKSPACE_PATH, File.separator + CustomerManager.getInstance().getCustID() + File.separator + "pricesheets");
    }
    return PRICESHEETS_FILE;
  }
}
