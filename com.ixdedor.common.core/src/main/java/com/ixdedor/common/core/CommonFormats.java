package com.ixdedor.common.core;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and number formats shared by the client and the server. The date formats are also used in
 * URL paths and request headers, so they carry no slashes where they travel in a path.
 */
public class CommonFormats {

	/** Date as used in URL paths and the batch CSV files, e.g. 12-31-2024. */
	public static final SimpleDateFormat IQ_OLD_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

	/** Time of day, e.g. 23:05. */
	public static final SimpleDateFormat IQ_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

	/** Date in SQL form, e.g. 2024-12-31; sent in the order filter headers. */
	public static final SimpleDateFormat SQL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/** US date, e.g. 12/31/2024. */
	public static final SimpleDateFormat US_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	/** US date and time, e.g. 12/31/2024 11:05 PM. */
	public static final SimpleDateFormat US_DATETIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

	/** US dollars, e.g. $1,234.50. */
	public static final NumberFormat US_CURRENCY = NumberFormat.getCurrencyInstance(Locale.US);
}
