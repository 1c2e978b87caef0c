/*
 * Opens playstore.db at schema version 1. On first creation it makes six app tables from one
 * column list, plus the screenshot and comment tables. The UNIQUE constraints here are what
 * Database's replace-on-conflict inserts key on.
 */
package ir.melvono.playstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Makes the app tables (one shared column order, which MainActivityforcategory reads by index)
 * and the screenshot and comment tables.
 */
public class MyDbOpenHelper extends SQLiteOpenHelper {

	private static final String[] APP_TABLES = { "playstore_apps", "playstore_topapps", "playstore_category_apps",
			"playstore_category_apps_top", "updateapp", "related_apps" };

	/**
	 * Column positions matter because readers index by position, such as name at index 3. A new
	 * column must go at the end to keep the other positions.
	 */
	private static final String APP_COLUMNS = "(_id INTEGER UNIQUE, packagename TEXT, versioncode INTEGER, name TEXT,"
			+ " version TEXT, sdkversion INTEGER, root INTEGER, filesize INTEGER, fadescription TEXT,"
			+ " endescription TEXT, iconfilename TEXT, filename TEXT, downloadcount INTEGER, likecount INTEGER,"
			+ " visitcount INTEGER, special INTEGER, categoryid INTEGER, uploadername TEXT, uploaderid INTEGER,"
			+ " rate REAL, data INTEGER)";

	public MyDbOpenHelper(Context context) {
		super(context, "playstore.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every app table gets the same columns, so one insert method in Database serves them all.
		for (String table : APP_TABLES)
			db.execSQL("CREATE TABLE " + table + " " + APP_COLUMNS);
		// (appid, url) is the key that makes a repeated screenshot insert replace instead of
		// duplicate.
		db.execSQL("CREATE TABLE screenshots (appid INTEGER, url TEXT, UNIQUE (appid, url))");
		// cmid is unique across every app, not per app.
		db.execSQL("CREATE TABLE comments (cmid TEXT UNIQUE, appid INTEGER, name TEXT, text TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
