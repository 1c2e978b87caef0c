/*
 * Opens playstore_provider.db at version 1 and makes its four tables on first creation.
 * dlmanager's AppStatus and the apps table's status are the fields the download list and the
 * package tracker change.
 */
package ir.melvono.playstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/** The content provider's database: the download list and the installed apps. */
public class PlayStoreDbHelper extends SQLiteOpenHelper {

	public PlayStoreDbHelper(Context context) {
		super(context, "playstore_provider.db", null, 1);
	}

	/** Opens the database, making its tables the first time. */
	public void createDatabase() throws IOException {
		// Opening triggers onCreate the first time; a runtime failure comes back as an IOException
		// carrying the cause.
		try {
			getWritableDatabase();
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dlmanager (_id INTEGER PRIMARY KEY AUTOINCREMENT, DLID INTEGER, AppName TEXT,"
				+ " AppIconURL TEXT, AppStatus INTEGER, AppVersion TEXT)");
		// packname is UNIQUE, so a package has one row at most; AppListChangeTask writes status 1
		// when it is added and 2 when it is removed.
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, packname TEXT UNIQUE, status INTEGER,"
				+ " versioncode INTEGER, versionname TEXT)");
		db.execSQL("CREATE TABLE okapps (_id INTEGER PRIMARY KEY AUTOINCREMENT, PackName TEXT UNIQUE)");
		db.execSQL("CREATE TABLE allapps (_id INTEGER PRIMARY KEY AUTOINCREMENT, PackName TEXT UNIQUE, AppName TEXT,"
				+ " VersionCode INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
