/*
 * Static SWT helpers. They cover recursive toolkit adaptation and enabling of widget trees,
 * conversion between DateTime widgets and Date, a label row with a required marker, and a map from
 * tree item data to tree items.
 */
package com.ixdedor.client.common.core.ui.util;

import com.ixdedor.client.common.core.ui.ImageCanvas;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class UIUtils {
	
	/**
	 * ImageCanvas is tested before Composite, so an ImageCanvas and its children are never
	 * adapted. A Section itself is skipped and only its client is walked.
	 */
	public static void adaptToToolkit(FormToolkit toolkit, Control main) {
		if (main instanceof Section) {
			Section s = (Section) main;
			adaptToToolkit(toolkit, s.getClient());
		} else if (main instanceof ImageCanvas) {
			// image canvases keep their own look
		} else if (main instanceof Composite) {
			Composite c = (Composite) main;
			toolkit.adapt(c);
			Control[] children = c.getChildren();
			for (Control control : children) {
				adaptToToolkit(toolkit, control);
			}
		} else {
			toolkit.adapt(main, true, true);
		}

	}

	/**
	 * Nested composites are walked recursively, so the whole subtree receives the value, the
	 * passed control included.
	 */
	public static void enableControl(boolean value, Control control) {
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				if (c instanceof Composite) {
					enableControl(value, c);
				}
				c.setEnabled(value);
			}
		}
		control.setEnabled(value);
	}
	
	/**
	 * DateTime months are 0-based like Calendar's. Seconds and milliseconds stay at the moment of
	 * the call, so two calls on the same widget can return different Dates.
	 */
	public static Date getDate(DateTime dateTime) {
		Calendar cal = Calendar.getInstance();
		cal.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),
				dateTime.getHours(), dateTime.getMinutes());
		return cal.getTime();
	}

	public static void setDate(DateTime dateTime, Date date) {
		if (dateTime != null) {
			// A null date is shown as 31 December 9999, and the time part is left as it was.
			if (date == null) {
				dateTime.setDate(9999, Calendar.DECEMBER, 31);
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				dateTime.setDate(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				// Seconds are always reset to 0.
				dateTime.setTime(cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), 0);
			}
		}
	}

	/**
	 * Builds a two-column row: a red "*" for required fields or two spaces otherwise, so the
	 * labels stay aligned, followed by the label. The caller lays out the returned composite.
	 */
	public static Composite createLabel(Composite main, String label,
			boolean required) {
		Composite c = new Composite(main, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0)
				.spacing(0, 5).numColumns(2).applyTo(c);
		if (required) {
			Label r = new Label(c, SWT.NONE);
			r.setForeground(main.getDisplay().getSystemColor(SWT.COLOR_RED));
			r.setText("*");
		} else {
			new Label(c, SWT.NONE).setText("  ");
		}
		Label l = new Label(c, SWT.NONE);
		l.setText(label);
		return c;
	}

	public static Map<Object,TreeItem> getTreeMap(Tree tree) {
		TreeItem[] items = tree.getItems();
		return getTreeMap(items);
	}

	/**
	 * Walks all items depth-first, keyed by getData(). When data values repeat, the item put last
	 * wins, and items with null data share the null key.
	 */
	private static Map<Object, TreeItem> getTreeMap(TreeItem[] items) {
		Map<Object, TreeItem> map = new HashMap<Object, TreeItem>();
		for(TreeItem item:items){
			map.put(item.getData(), item);
			TreeItem[] subItems = item.getItems();
			if(subItems != null && subItems.length >0){
				map.putAll(getTreeMap(subItems));
			}
		}
		return map;
	}
	

}
