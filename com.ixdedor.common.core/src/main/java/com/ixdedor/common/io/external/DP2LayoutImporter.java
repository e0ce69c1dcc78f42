/*
 * Holds one static entry point, importProductFromLayoutFile, which never returns a Product. Its
 * IOException message includes the file's string form, so a caller can report which file was
 * refused.
 */
package com.ixdedor.common.io.external;

import java.io.File;
import java.io.IOException;

import com.ixdedor.common.core.data.lab.Product;

/**
 * Imports a print product (size and nodes) from a layout file of the DP2 lab system. The layout
 * file format is not available to this build, so every file is refused with an IOException, which
 * the callers report and skip.
 */
public class DP2LayoutImporter {

	public static Product importProductFromLayoutFile(File file) throws IOException {
		throw new IOException("Cannot import " + file + ": the DP2 layout file format is not supported by this build");
	}
}
