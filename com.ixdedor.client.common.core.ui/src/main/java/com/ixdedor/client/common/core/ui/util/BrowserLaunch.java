/*
 * Hands a URL to the system's default program for it, and turns the two ways this can fail into
 * two distinct exceptions.
 */
package com.ixdedor.client.common.core.ui.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.program.Program;

/**
 * Opens a URL in the system browser.
 */
public class BrowserLaunch {

	/**
	 * @throws UnsupportedOperationException when no program on this system opens the URL
	 * @throws InvocationTargetException when the launch itself failed
	 */
	public static void openURL(String url) throws InvocationTargetException {
		boolean launched;
		try {
			// Program.launch returns false instead of throwing when nothing handles the URL, so
			// that case is checked after the try block.
			launched = Program.launch(url);
		} catch (RuntimeException e) {
			throw new InvocationTargetException(e, "Unable to launch " + url);
		}
		if (!launched) {
			throw new UnsupportedOperationException("No program opens " + url);
		}
	}

}
