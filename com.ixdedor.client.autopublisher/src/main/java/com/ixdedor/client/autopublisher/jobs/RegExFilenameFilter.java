package com.ixdedor.client.autopublisher.jobs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Finds files that match a regular expression pattern passed in the 
 * constructor
 * 
 * 
 */
public class RegExFilenameFilter implements FilenameFilter {
	
	public final static String JSON_FILE = ".*.json$";
	public final static String CSV_FILE = ".*.csv$";
	
	String regEx = null;

	public RegExFilenameFilter( String regEx ) {
		this.regEx = regEx;
	}

	/**
	 * The name is lowercased before matching, so "A.JSON" matches JSON_FILE. The whole name must
	 * match the pattern.
	 */
	public boolean accept( File dir, String name ) {
		return Pattern.matches(regEx, name.toLowerCase());
	}
}
