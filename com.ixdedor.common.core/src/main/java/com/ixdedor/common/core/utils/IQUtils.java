/*
 * Static helpers with no shared state: file name parsing, whole-file read, write and copy, MD5 hex
 * digests, CSV quoting and joining, currency rounding and day arithmetic. The file name helpers
 * build on each other: getFileName cuts the path, getFileExtention reads the last dot of that, and
 * the base name, JPEG and content type helpers work from the extension.
 */
package com.ixdedor.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.data.support.StatusException.StatusExceptionCode;

/**
 * File name, file, checksum, CSV, currency and date helpers.
 */
public class IQUtils {

	/**
	 * @return the extension with its dot (".jpg"), or "" if the name has none
	 */
	public static String getFileExtention(String name) {
		// Only the last path part is searched, so a dot in a directory name is ignored:
		// "a.dir/file" gives "", and "x/photo.tar.gz" gives ".gz".
		String file = getFileName(name);
		int dot = file.lastIndexOf('.');
		// A name that starts with its only dot, such as ".hidden", counts wholly as extension.
		return dot < 0 ? "" : file.substring(dot);
	}

	/**
	 * @return the last part of a path or URL (after the last / or \)
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Both separators are checked so Windows paths and URLs work. With neither present the
		// index is -1 and the whole string is returned; a trailing slash gives "".
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/**
	 * @throws StatusException BAD_REQUEST for no name
	 */
	public static String getFileNameWithoutExtention(String name) throws StatusException {
		if (name == null) {
			throw new StatusException(StatusExceptionCode.BAD_REQUEST, "No file name");
		}
		String ext = getFileExtention(name);
		// Cuts the extension's length off the full name: "dir/pic.png" gives "dir/pic", keeping
		// the directory.
		return name.substring(0, name.length() - ext.length());
	}

	private static String baseName(String name) {
		// The same cut as getFileNameWithoutExtention, without its null check.
		return name.substring(0, name.length() - getFileExtention(name).length());
	}

	/**
	 * @return the name with the extension ".jpg" in place of its own
	 */
	public static String getFileNameWithJpegExtention(String name) {
		// For example, "scan.tif" gives "scan.jpg", and "scan" gives "scan.jpg".
		return baseName(name) + ".jpg";
	}

	/**
	 * @return the name itself if its extension is one the server takes (jpg, jpeg, png), else the
	 *         name with ".jpg"
	 */
	public static String getFileNameWithSupportedExtension(String name) {
		// Lower-cased before comparing, so "IMG.PNG" is kept as it is, while "IMG.gif" becomes
		// "IMG.jpg".
		String ext = getFileExtention(name).toLowerCase(Locale.ROOT);
		if (ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png")) {
			return name;
		}
		return getFileNameWithJpegExtention(name);
	}

	/**
	 * @return the image subtype of a file name for a Content-Type "image/..." header: "jpeg" for
	 *         .jpg/.jpeg, else the extension without its dot
	 */
	public static String getContentType(String name) {
		String ext = getFileExtention(name);
		String type = ext.isEmpty() ? "" : ext.substring(1);
		// Case is kept except for jpg: "a.JPG" gives "jpeg", "a.jpeg" gives "jpeg", "a.PNG" gives
		// "PNG" and "a" gives "".
		return type.equalsIgnoreCase("jpg") ? "jpeg" : type;
	}

	/**
	 * @return the MD5 of the bytes as 32 lower-case hex digits
	 */
	public static String getMD5(byte[] bytes) {
		try {
			// Every Java platform is required to support MD5, so the catch below is not expected
			// to run.
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder b = new StringBuilder();
			for (byte d : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
				// byte 0x0a gives "0a", not "a".
				b.append(String.format("%02x", d & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String readFileToString(File file) throws IOException {
		// The file is read whole into memory and decoded as UTF-8.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void writeFile(File file, byte[] bytes) throws IOException {
		// Files.write by default creates the file, or truncates an existing one before writing.
		Files.write(file.toPath(), bytes);
	}

	/**
	 * REPLACE_EXISTING overwrites the target instead of failing when it exists.
	 */
	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Quotes every value of the list in place as a CSV field: the quote around it and every quote
	 * inside doubled. A null value becomes an empty quoted field.
	 */
	public static void escapeValue(List<String> values, String quote) {
		for (int i = 0; i < values.size(); i++) {
			String v = values.get(i) == null ? "" : values.get(i);
			// With quote "\"", the value a"b becomes "a""b". The list must allow set, since values
			// are replaced in place.
			values.set(i, quote + v.replace(quote, quote + quote) + quote);
		}
	}

	/**
	 * Puts the prefix before and the suffix after every value of the list, in place.
	 */
	public static void escapeValue(List<String> values, String prefix, String suffix) {
		for (int i = 0; i < values.size(); i++) {
			// String concatenation writes a null element as the text "null" between prefix and
			// suffix.
			values.set(i, prefix + values.get(i) + suffix);
		}
	}

	/**
	 * As {@link #escapeValue(List, String)} for a row of any values (written as their text).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void escapeObjectValue(ArrayList row, String quote) {
		// Copied into a List<String> because escapeValue takes strings; afterwards every element
		// of the row is replaced by its quoted text.
		List<String> values = new ArrayList<String>();
		for (Object o : row) {
			values.add(o == null ? null : o.toString());
		}
		escapeValue(values, quote);
		for (int i = 0; i < values.size(); i++) {
			row.set(i, values.get(i));
		}
	}

	/**
	 * @return the values joined with commas (null values as empty), or null for no list
	 */
	public static String getCsvStringFromList(List<?> values) {
		if (values == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			Object o = values.get(i);
			// The values are joined as they are, with no quoting: [a, null, 3] gives "a,,3", and
			// an empty list gives "".
			b.append(i > 0 ? "," : "").append(o == null ? "" : o.toString());
		}
		return b.toString();
	}

	/**
	 * @return the date and time in the short form of the default locale
	 */
	public static String getLocaleFormattedDate(Date date) {
		// A new DateFormat per call, since DateFormat instances are not thread-safe and are not
		// shared here.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(date);
	}

	/**
	 * @return the amount rounded to whole cents
	 */
	public static Float roundCurrency(float amount) {
		// Scales to cents, rounds half up and scales back, for example 12.3456 becomes 1234.56,
		// then 1235, then 12.35.
		return Math.round(amount * 100f) / 100f;
	}

	/**
	 * @return the number of calendar days from the second date to the first (time of day ignored)
	 */
	public static int subtractDays(Date date, Date minus) {
		ZoneId zone = ZoneId.systemDefault();
		// Both instants are turned into dates in the system zone before counting, so 3 Jan 23:00
		// minus 1 Jan 01:00 gives 2. The result is negative when date is before minus.
		return (int) ChronoUnit.DAYS.between(minus.toInstant().atZone(zone).toLocalDate(),
				date.toInstant().atZone(zone).toLocalDate());
	}
}
