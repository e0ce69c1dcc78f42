/*
 * Static helpers with no state that the catalog editor calls on its widgets and items; each works
 * only on its argument and keeps nothing between calls.
 */
package com.ixdedor.client.catalogeditor.util;

import com.ixdedor.common.core.IRetirableHandleItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

/**
 * Small helpers shared by the catalog editor's pages and composites.
 */
public class CatalogUIUtils {

	/**
	 * Lays a button out in its grid cell at its own size, centred in the row.
	 */
	public static void setButtonLayoutData(Button button) {
		// The button fills its cell across and is centred vertically; fillDefaults sets no grab,
		// so the button takes no extra space when the row grows.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(button);
	}

	/**
	 * An item with ID zero has not been published to the server yet.
	 */
	public static boolean isIDZero(AbstractIntegerIdentityItem item) {
		return item.getID() == 0;
	}

	public static boolean isItemRetired(IRetirableHandleItem item) {
		// Any retirement date counts as retired, whatever its value; null means the item is
		// active.
		return item.getRetiredOn() != null;
	}

}
