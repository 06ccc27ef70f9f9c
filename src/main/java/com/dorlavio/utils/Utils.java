package com.dorlavio.utils;

public class Utils {
	/**
	 * True for null, "" and a string of whitespace only.
	 */
	public static boolean isBlankOrEmpty(String str) {
		// trim strips every char up to U+0020, so control characters also count as blank.
		return str == null || str.trim().isEmpty();
	}
}
