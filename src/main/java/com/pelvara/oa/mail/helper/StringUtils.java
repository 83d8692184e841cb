package com.pelvara.oa.mail.helper;

/**
 * Helper methods used on strings.
 * 
 */
public final class StringUtils {

	/**
	 * Returns if a string is null or empty.
	 * 
	 */
	public static boolean isNullOrEmpty(String source) {
		// A string of only spaces returns false.
		return source == null || source.length() == 0;
	}

}
