/*
 * Checks paths: null, empty or blank strings such as "  " count as invalid.
 */
package com.samsung.samm.lib.engine.util;

public class FileUtils {
	/**
	 * A path is valid when it holds more than blanks.
	 */
	public static boolean isValidPath(String path) {
		return path != null && path.trim().length() > 0;
	}
}
