package com.ixdedor.common.core;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and number formats shared by the client and the server. The date formats are also used in
 * URL paths and request headers, so they carry no slashes where they travel in a path.
 */
public class CommonFormats {

	/** Date as used in URL paths and the batch CSV files, e.g. 12-31-2024. */
	public static final SimpleDateFormat IQ_OLD_DATE_FORMAT = shared("MM-dd-yyyy");

	/** Time of day, e.g. 23:05. */
	public static final SimpleDateFormat IQ_TIME_FORMAT = shared("HH:mm");

	/** Date in SQL form, e.g. 2024-12-31; sent in the order filter headers. */
	public static final SimpleDateFormat SQL_DATE_FORMAT = shared("yyyy-MM-dd");

	/** US date, e.g. 12/31/2024. */
	public static final SimpleDateFormat US_DATE_FORMAT = shared("MM/dd/yyyy");

	/** US date and time, e.g. 12/31/2024 11:05 PM. */
	public static final SimpleDateFormat US_DATETIME_FORMAT = shared("MM/dd/yyyy hh:mm a");

	/** US dollars, e.g. $1,234.50. */
	public static final NumberFormat US_CURRENCY = NumberFormat.getCurrencyInstance(Locale.US);

	/**
	 * A SimpleDateFormat keeps its work in its own fields, so these shared instances, which jobs
	 * and the UI thread use at once, format and parse one caller at a time.
	 */
	private static SimpleDateFormat shared(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US) {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
				return super.format(date, toAppendTo, pos);
			}

			@Override
			public synchronized Date parse(String text, ParsePosition pos) {
				return super.parse(text, pos);
			}
		};
	}
}
