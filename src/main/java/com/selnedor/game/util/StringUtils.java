/*
 * Strips every leading and trailing separator character but keeps inner ones. With '/' as the
 * separator, "//a/b/" gives "a/b" and "///" gives an empty string.
 */
package com.selnedor.game.util;

import java.io.File;

public final class StringUtils
{
	public static String trimPathSeparators(String path) {
		int begin = 0;
		int end = path.length();
		while (begin < end && path.charAt(begin) == File.separatorChar) begin++;
		while (end > begin && path.charAt(end - 1) == File.separatorChar) end--;
		return path.substring(begin, end);
	}
}
