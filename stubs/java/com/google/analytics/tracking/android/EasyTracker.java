/*
 * Stand-in for Google Analytics v3's EasyTracker (an analytics service): it keeps the fields it
 * is given and sends nothing anywhere. Only what this app calls.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Sends nothing here, whereas the real EasyTracker queues the hit for Google Analytics.
	 */
	public void send(Map<String, String> params) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
