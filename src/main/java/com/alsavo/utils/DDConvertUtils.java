/*
 * Parses trimmed integer text, and returns 0 on null or on text that is not an integer, e.g. " 12
 * " gives 12.
 */
package com.alsavo.utils;

public class DDConvertUtils {

	/** null 或不是整数时为 0 */
	public static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** null 或不是整数时为 0 */
	public static long toLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
