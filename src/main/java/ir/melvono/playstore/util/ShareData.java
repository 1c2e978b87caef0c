/*
 * Static helpers around the default SharedPreferences. saveData writes one string synchronously
 * through commit, and getData reads it back or returns the given default.
 */
package ir.melvono.playstore.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** Small string settings kept in the app's default SharedPreferences. */
public class ShareData {

	public static void saveData(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getData(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}
}
