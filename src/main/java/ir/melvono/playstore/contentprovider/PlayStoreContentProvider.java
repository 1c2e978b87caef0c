/*
 * Exposes a SQLite database, opened through PlayStoreDbHelper, to other components as a content
 * provider addressed by paths under one authority. A static UriMatcher turns each path into a
 * numeric code, and query, insert, update and delete switch on that code to pick a table, throwing
 * IllegalArgumentException for any code they do not handle. onCreate builds the helper that every
 * other method reads, so it has to run first. The write methods notify observers of the URI they
 * were given, and query registers its cursor on that same URI so it hears about those changes.
 */
package ir.melvono.playstore.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import ir.melvono.playstore.database.PlayStoreDbHelper;

import java.io.IOException;

public class PlayStoreContentProvider extends ContentProvider {
	public static final Uri playStoreUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/PlayStore");
	public static final Uri dlManagerUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/dlmanager");
	public static final Uri appsUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/Apps");
	public static final Uri okAppsUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/OkApps");
	public static final Uri allAppsUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/AllApps");
	public static final Uri checkAppsUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/CheckApps");
	public static final Uri checkAppInstalledUri = Uri.parse("content://ir.melvono.playstore.contentprovider." + "PlayStoreContentProvider/CheckAppInstalled");
	private PlayStoreDbHelper dbHelper;
	/**
	 * With NO_MATCH as the root code, an unregistered URI matches as -1 and falls to each switch's
	 * default branch. Bare paths get codes 10 to 14 and id-suffixed ones 20 to 24, so
	 * "dlmanager/5" yields 20.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "dlmanager", 10);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "dlmanager/#", 20);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "Apps", 11);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "Apps/#", 21);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "OkApps", 12);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "OkApps/#", 22);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "AllApps", 13);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "AllApps/#", 23);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "CheckApps", 14);
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "CheckApps/#", 24);
		// The '*' wildcard accepts one segment of any text, which query reads as a package name,
		// while '#' in the patterns above accepts digits only.
		uriMatcher.addURI("ir.melvono.playstore.contentprovider." +
				"PlayStoreContentProvider", "CheckAppInstalled/*", 15);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		// Only code 11 removes rows here; code 10 leaves rowsDeleted at 0 but still notifies
		// observers.
		switch (uriType) {
		case 10:
			break;
		case 11:
			rowsDeleted = sqlDB.delete("apps", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notification comes after the switch, so a URI that throws never triggers it.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		long id = -1;
		String tableName = null;
		switch (uriType) {
		case 10:
			tableName = "dlmanager";
			// replace acts as INSERT OR REPLACE, deleting any row that clashes on a unique key
			// before inserting, and returns the new row id or -1 on error.
			id = sqlDB.replace(tableName, null, values);
			break;
		case 11:
			tableName = "apps";
			id = sqlDB.replace(tableName, null, values);
			break;
		case 12:
			tableName = "okapps";
			id = sqlDB.replace(tableName, null, values);
			break;
		case 13:
			tableName = "allapps";
			id = sqlDB.replace(tableName, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The id becomes the last path segment, so row 7 gives "PlayStore/7" and a failed replace
		// gives "PlayStore/-1".
		return Uri.parse("PlayStore/" + id);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new PlayStoreDbHelper(getContext());
		try {
			// A failed copy or creation is only logged, so the provider still starts and later
			// calls reach whatever database the helper then opens.
			dbHelper.createDatabase();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case 20:
			queryBuilder.setTables("dlmanager");
			// The '#' pattern guarantees this segment is numeric, so "dlmanager/42" adds _id=42,
			// which is ANDed with any caller selection.
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case 10:
			queryBuilder.setTables("dlmanager");
			break;
		case 11:
			queryBuilder.setTables("apps");
			break;
		case 13:
			queryBuilder.setTables("allapps");
			break;
		case 14:
			// The LEFT JOIN keeps every apps row, with allapps columns null where no PackName
			// matches.
			queryBuilder.setTables("apps LEFT JOIN allapps ON apps.packname=allapps.PackName");
			break;
		case 15:
			queryBuilder.setTables("apps");
			// the package name comes from the caller, so it is quoted and escaped
			queryBuilder.appendWhere("packname=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			// Where fragments are concatenated as given, so the leading space is needed; a package
			// "com.x" yields packname='com.x' AND status!=2.
			queryBuilder.appendWhere(" AND status!=2");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Any failure opening or querying is logged and a null cursor is returned, so callers must
		// check for null.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// The cursor is told of change when notifyChange is called on this URI or a descendant
			// of it, as insert, update and delete do.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;
		// Only the bare dlmanager and Apps paths are handled; an id-suffixed URI throws, so rows
		// are chosen through selection instead.
		switch (uriType) {
		case 10:
			rowsUpdated = sqlDB.update("dlmanager", values, selection, selectionArgs);
			break;
		case 11:
			rowsUpdated = sqlDB.update("apps", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
