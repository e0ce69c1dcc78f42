/*
 * Maps a layout asset string to a local layout File.
 */
package com.ixdedor.client.common.core.data.catalog;

import java.io.File;

public interface ILayoutProvider {
	File getLayoutFile(String layoutAsset);
}
