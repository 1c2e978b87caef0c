package ir.melvono.playstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Single shared instance that holds one open writable database.
 */
public class MyDatabase {
	private static MyDbOpenHelper dbhandler;
	public static SQLiteDatabase database = null;
	private static MyDatabase db = null;
	public static Context context = null;

	private MyDatabase(Context context) {
		dbhandler = new MyDbOpenHelper(context);
		database = dbhandler.getWritableDatabase();
		Database.context = context;
	}

	/**
	 * The first context passed wins; later calls ignore their argument.
	 */
	public static MyDatabase getInstance(Context context) {
		if (db == null)
			db = new MyDatabase(context);
		return db;
	}

	public void close() {
		database.close();
	}

}
