/*
 * True for null, empty or whitespace-only strings; for example, "  " is blank.
 */
package com.dalbevel.app.utility;

public class StringUtils {

	public static boolean isBlank(String field) {
		boolean blank = false;

		if (field == null || (field != null && field.trim().length() == 0)) {
			blank = true;
		}

		return blank;
	}

}
