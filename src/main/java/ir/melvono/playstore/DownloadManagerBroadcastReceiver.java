/*
 * Handles system DownloadManager broadcasts. A notification click opens DLManager in a new task;
 * any other action is treated as a download event and its id is looked up. A successful download
 * is marked DOWNLOADED with its DLID cleared before the installer is launched on the file, while a
 * failed one is marked CANCELED. Paused, pending and running states only print their name.
 */
package ir.melvono.playstore;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;

import ir.melvono.playstore.contentprovider.PlayStoreContentProvider;
import ir.melvono.playstore.utils.DownloadStatus;

import java.io.File;

public class DownloadManagerBroadcastReceiver extends BroadcastReceiver {

	private long downloadId = 0;
	private String localFilePath;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent) {

		if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			Intent intent2 = new Intent(context, DLManager.class);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		} else {
			DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

			Bundle extras = intent.getExtras();

			DownloadManager.Query q = new DownloadManager.Query();
			// The filter holds only this id, so the cursor has at most one row; if moveToFirst
			// fails, nothing is written.
			q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

			downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

			Cursor c = mgr.query(q);

			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

				ContentValues values = new ContentValues();
				switch (status) {
				case DownloadManager.STATUS_PAUSED:

					System.out.println("STATUS_PAUSED");
					break;
				case DownloadManager.STATUS_PENDING:
					System.out.println("STATUS_PENDING");
					break;
				case DownloadManager.STATUS_RUNNING:
					System.out.println("STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:

					// From Honeycomb on, the path comes from the DownloadManager row. Otherwise it
					// is rebuilt from the provider row with the same DLID as name_version.apk
					// under a fixed external-storage folder, with slashes in the name turned into
					// underscores; for example, name a/b and version 2 give a_b_2.apk.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						localFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					else
						try {
							String[] selection = { "AppName,AppVersion" };
							Cursor cursor = context.getContentResolver().query(PlayStoreContentProvider.dlManagerUri, selection, "DLID=?",
									new String[] { String.valueOf(downloadId) }, null);
							if (cursor != null) {
								cursor.moveToFirst();
								if (!cursor.isAfterLast())
									localFilePath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/PlayStore/OkGoogle/").append(Html.fromHtml(new StringBuilder(cursor.getString(cursor.getColumnIndexOrThrow("AppName")).replace("/", "_")).append("_")
											.append(cursor.getString(cursor.getColumnIndexOrThrow("AppVersion"))).append(".apk").toString())).toString();
							}
							cursor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					// The row is matched by the old DLID while the same update resets that column
					// to 0, so afterwards the row no longer links to this download.
					values.put("DLID", 0);
					values.put("AppStatus", DownloadStatus.DOWNLOADED);
					context.getContentResolver().update(PlayStoreContentProvider.dlManagerUri, values, "DLID = ?", new String[] { String.valueOf(downloadId) });
					try {
					{
						File apk = new File(localFilePath);
						// The package-archive MIME type makes the system open its installer, again
						// with NEW_TASK; any exception is printed and ignored.
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case DownloadManager.STATUS_FAILED:
					// This is the same update as on success but with CANCELED, so DLManager shows
					// the entry in its canceled group.
					values.put("DLID", 0);
					values.put("AppStatus", DownloadStatus.CANCELED);
					context.getContentResolver().update(PlayStoreContentProvider.dlManagerUri, values, "DLID = ?", new String[] { String.valueOf(downloadId) });
					break;
				}
			}
			c.close();
		}
	}
}
