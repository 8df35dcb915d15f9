/*
 * Holds a shared, non-final default date-time pattern for formatting timestamps.
 */
package com.me.bmp.util.defaultvalues;

public class BMPDefaults {
	public static String defaultTimeFormat = "E, dd MMM yyyy hh:mm:ss aa";
}
