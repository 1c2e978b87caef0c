/*
 * Gets the default SharedPreferences for the given context once, at construction, and keeps it in
 * a final field.
 */
package ir.melvono.playstore.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Holds the app's default SharedPreferences. */
public class ManagerPreferences {

	private final SharedPreferences preferences;

	public ManagerPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
