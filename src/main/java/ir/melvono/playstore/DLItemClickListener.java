/*
 * Reads the tapped DLApps from manager.apps at the same position, so that list must match what the
 * adapter shows. The item's status group picks the action. Downloading rows are removed from the
 * system DownloadManager and set to canceled in the provider's dlmanager table, then the screen is
 * rebuilt. Downloaded rows have their name and version read back from dlmanager to find the file
 * for the installer. Other groups do nothing.
 */
package ir.melvono.playstore;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import ir.melvono.playstore.classes.DLApps;
import ir.melvono.playstore.contentprovider.PlayStoreContentProvider;
import ir.melvono.playstore.utils.DownloadStatus;

import java.io.File;

/**
 * A tap on the download list: a running download is removed from DownloadManager and marked
 * canceled; a finished one opens the package installer on its file.
 */
public class DLItemClickListener implements AdapterView.OnItemClickListener {

	private final DLManager manager;

	public DLItemClickListener(DLManager manager) {
		this.manager = manager;
	}

	/** Where a download of the app lands: AppName_AppVersion.apk under PlayStore/OkGoogle/, as the receiver names it. */
	public static File apkFile(String appName, String appVersion) {
		// Slashes in the name become underscores so the name adds no folder levels, and the whole
		// name passes through Html.fromHtml, which decodes entities. Name Foo/Bar with version 1.2
		// gives PlayStore/OkGoogle/Foo_Bar_1.2.apk.
		return new File(Environment.getExternalStorageDirectory(), "PlayStore/OkGoogle/"
				+ Html.fromHtml(appName.replace("/", "_") + "_" + appVersion + ".apk"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DLApps app = manager.apps.get(position);
		if (app.get_GroupID() == DownloadStatus.DOWNLOADING) {
			((DownloadManager) manager.getSystemService(Context.DOWNLOAD_SERVICE)).remove(app.get_DLID());
			ContentValues values = new ContentValues();
			values.put("AppStatus", DownloadStatus.CANCELED);
			manager.getContentResolver().update(PlayStoreContentProvider.dlManagerUri, values, "_id = ?",
					new String[] { String.valueOf(app.get_id()) });
			// Rebuilding the activity reloads the list, so the row shows under its new status
			// group.
			manager.recreate();
		} else if (app.get_GroupID() == DownloadStatus.DOWNLOADED) {
			Cursor row = manager.getContentResolver().query(
					ContentUris.withAppendedId(PlayStoreContentProvider.dlManagerUri, app.get_id()),
					new String[] { "AppName", "AppVersion" }, null, null, null);
			// With no row for the id there is no file name to build, and the tap is ignored.
			if (row == null || !row.moveToFirst())
				return;
			File apk = apkFile(row.getString(0), row.getString(1));
			row.close();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			manager.startActivity(install);
		}
	}
}
