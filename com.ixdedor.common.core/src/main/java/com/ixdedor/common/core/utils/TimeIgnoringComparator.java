/*
 * Compares two calendars by year, then month, then day of month, stopping at the first field that
 * differs.
 */
package com.ixdedor.common.core.utils;

import java.util.Calendar;

/**
 * Compares calendars by their day only (year, month, day of month), ignoring the time of day.
 */
public class TimeIgnoringComparator {

	/**
	 * @return negative, zero or positive as c1's day is before, the same as or after c2's day
	 */
	public static int compare(Calendar c1, Calendar c2) {
		// Each calendar's fields are read in its own time zone. For example, 5 March 23:00 and 5
		// March 01:00 give 0, and 4 March compared with 5 March gives a negative result.
		int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
		for (int field : fields) {
			int d = Integer.compare(c1.get(field), c2.get(field));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
