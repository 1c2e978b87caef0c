/*
 * Divides by 1024 until the size is below 1024 or GB is reached. Bytes print as a whole number and
 * larger units with one decimal, so 1572864 gives 1.5 MB. Null or non-numeric input gives an empty
 * string.
 */
package ir.melvono.playstore.util;

import java.util.Locale;

/** Turns a size in bytes into a readable one such as "1.5 MB". */
public class SizeFixer {

	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	public static String Fix_Size(String bytes) {
		double size;
		try {
			size = Double.parseDouble(bytes.trim());
		} catch (Exception e) {
			return "";
		}
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0)
			return (long) size + " " + UNITS[0];
		return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
	}
}
