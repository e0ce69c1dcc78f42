/*
 * A single static helper that turns EXIF date strings into Date values and reports bad input as
 * IllegalArgumentException.
 */
package com.ixdedor.client.publisher.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for values read from image files.
 */
public class DateUtil {

	/** The format EXIF uses for its date and time tags, e.g. "2014:05:21 14:03:59". */
	private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

	/**
	 * Parses an EXIF date and time in local time.
	 * @throws IllegalArgumentException if the text is null or not an EXIF date and time
	 */
	public static Date stringToDate(String exifDate) {
		if (exifDate == null) {
			throw new IllegalArgumentException("No EXIF date");
		}
		try {
			// A new formatter is made per call because SimpleDateFormat keeps parse state and is
			// not thread-safe. It is lenient, so month 13 rolls into the next year, and text after
			// a valid date is ignored.
			return new SimpleDateFormat(EXIF_DATE_FORMAT).parse(exifDate.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not an EXIF date: " + exifDate, e);
		}
	}
}
