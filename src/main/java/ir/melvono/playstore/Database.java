/*
 * Wraps the cache database of MyDbOpenHelper in a lazily built single instance. getInstance opens
 * it once and keeps the first context in a static field, which playstore_getUpdatesApps later uses
 * to look up packages. The insert methods write store data into the app, screenshot and comment
 * tables and replace rows that clash on a UNIQUE column. Methods returning a Cursor leave closing
 * it to the caller. close() shuts the connection and clears the instance, so the next getInstance
 * opens the database again.
 */
package ir.melvono.playstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;

/**
 * Single shared instance that holds one open writable database.
 */
public class Database {
	/**
	 * Static, so the connection outlives any one caller; database is public and shared by all
	 * users of the class.
	 */
	private static MyDbOpenHelper dbhandler;
	public static SQLiteDatabase database = null;
	private static Database db = null;
	public static Context context = null;

	private Database(Context context) {
		dbhandler = new MyDbOpenHelper(context);
		database = dbhandler.getWritableDatabase();
		Database.context = context;
	}

	/**
	 * The first context passed wins until close(); later calls ignore their argument.
	 */
	public static Database getInstance(Context context) {
		if (db == null)
			db = new Database(context);
		return db;
	}

	public void close() {
		database.close();
		// Clearing the instance makes the next getInstance reopen the database with the context
		// passed then.
		db = null;
	}

	/** The same hex MD5 as ApplicationManager.md5. */
	public static String md5(String s) {
		return ApplicationManager.md5(s);
	}

	/** Stores an app in one of the app tables, replacing the row with the same app id. */
	public void Play_Store_Insert_App(PlayStore_Application app, String table) {
		// _id is UNIQUE in every app table, so CONFLICT_REPLACE swaps out the old row. The new row
		// also gets a new rowid, which moves the app to the end of the rowid order the category
		// queries use.
		ContentValues values = new ContentValues();
		values.put("_id", app.get_appid());
		values.put("packagename", app.get_packagename());
		values.put("versioncode", app.get_VersionCode());
		values.put("name", app.get_name());
		values.put("version", app.get_version());
		values.put("sdkversion", app.get_sdkversion());
		// Booleans are stored as 1 or 0.
		values.put("root", app.get_root() ? 1 : 0);
		values.put("filesize", app.get_filesize());
		values.put("fadescription", app.get_fadescription());
		values.put("endescription", app.get_endescription());
		values.put("iconfilename", app.get_iconfilename());
		values.put("filename", app.get_filename());
		values.put("downloadcount", app.get_downloadcount());
		values.put("likecount", app.get_likecount());
		values.put("visitcount", app.get_visitcount());
		values.put("special", app.get_special());
		values.put("categoryid", app.get_categoryid());
		values.put("uploadername", app.get_uploadername());
		values.put("uploaderid", app.get_uploaderid());
		values.put("rate", app.get_rate());
		values.put("data", app.get_data() ? 1 : 0);
		database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertScreenshots(String appId, String shot) {
		// screenshots is UNIQUE on (appid, url), so a repeated pair replaces itself and each URL
		// is kept once per app.
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		values.put("url", shot);
		database.insertWithOnConflict("screenshots", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertComment(String appId, String cmid, String name, String text) {
		// cmid is UNIQUE across all apps, so a comment id seen again replaces the stored name and
		// text.
		ContentValues values = new ContentValues();
		values.put("cmid", cmid);
		values.put("appid", appId);
		values.put("name", name);
		values.put("text", text);
		database.insertWithOnConflict("comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The category's newest apps from the offset on, in the order they arrived. */
	public Cursor Play_Store_get_Apps(int offset, int category) {
		return getCategoryApps("playstore_category_apps", offset, category);
	}

	/** The category's top apps from the offset on, in the order they arrived. */
	public Cursor Play_Store_get_Apps_top(int offset, int category) {
		return getCategoryApps("playstore_category_apps_top", offset, category);
	}

	private Cursor getCategoryApps(String table, int offset, int category) {
		// SQLite needs a LIMIT before OFFSET, and -1 means no limit. With offset 20 the cursor
		// starts at the category's 21st row. The table name is concatenated, so only the two fixed
		// names reach here.
		return database.rawQuery("SELECT * FROM " + table + " WHERE categoryid = ? ORDER BY rowid LIMIT -1 OFFSET ?",
				new String[] { String.valueOf(category), String.valueOf(offset) });
	}

	/** One app's row of the given table, or an empty cursor. */
	public Cursor getApp(String table, long id) {
		// table is concatenated into the SQL, so it must be one of the app table names from
		// MyDbOpenHelper.
		return database.rawQuery("SELECT * FROM " + table + " WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public ArrayList<String> getScreenshots(long appId) {
		ArrayList<String> shots = new ArrayList<String>();
		// rowid order keeps the screenshots in the order they were inserted.
		Cursor c = database.rawQuery("SELECT url FROM screenshots WHERE appid = ? ORDER BY rowid",
				new String[] { String.valueOf(appId) });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			shots.add(c.getString(0));
		c.close();
		return shots;
	}

	/** The app's comments as name and text, oldest first. */
	public Cursor getComments(long appId) {
		// cmid is stored as text, so the cast makes the order numeric: 9 before 10, where text
		// order puts 10 first.
		return database.rawQuery("SELECT name, text FROM comments WHERE appid = ? ORDER BY CAST(cmid AS INTEGER)",
				new String[] { String.valueOf(appId) });
	}

	/** The stored id of the package in the store's category apps, or -1. */
	public long getApkId(String apkid, long store) {
		Cursor c = database.rawQuery("SELECT _id FROM playstore_category_apps WHERE packagename = ?",
				new String[] { apkid });
		// If the package is stored under several ids, the first row the query returns wins.
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	/**
	 * A row per app in updateapp: its id, the store's version code and the installed one (0 when
	 * the package is not installed).
	 */
	public Cursor playstore_getUpdatesApps() {
		// Callers compare the two version columns; MainActivity keeps only rows where
		// store_version is greater.
		MatrixCursor result = new MatrixCursor(new String[] { "_id", "store_version", "installed_version" });
		Cursor c = database.rawQuery("SELECT _id, versioncode, packagename FROM updateapp", null);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			int installed = 0;
			try {
				// A package that isn't installed makes getPackageInfo throw, which leaves
				// installed at 0.
				installed = context.getPackageManager().getPackageInfo(c.getString(2), 0).versionCode;
			} catch (Exception e) {
			}
			// A store code of 12 against an installed code of 10 gives the row (id, 12, 10).
			result.addRow(new Object[] { c.getLong(0), c.getInt(1), installed });
		}
		c.close();
		return result;
	}

}
