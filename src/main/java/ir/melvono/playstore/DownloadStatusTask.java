/*
 * Meant to run on its own thread. It fixes the DLApps at the given position once, then every half
 * second queries the system DownloadManager for that download. It stores the percent in the item
 * and posts a redraw of DLManager's adapter. It stops on success or failure, when the activity
 * finishes, when the download is no longer found, or on interrupt.
 */
package ir.melvono.playstore;

import android.app.DownloadManager;
import android.database.Cursor;

import ir.melvono.playstore.classes.DLApps;

/** Polls one running download of DLManager's list and shows its progress until it ends. */
public class DownloadStatusTask implements Runnable {

	private final DLManager manager;
	private final DownloadManager.Query query;
	private final int position;
	private final DownloadManager downloadManager;

	public DownloadStatusTask(DLManager manager, DownloadManager.Query query, int position,
			DownloadManager downloadManager) {
		this.manager = manager;
		this.query = query;
		this.position = position;
		this.downloadManager = downloadManager;
	}

	@Override
	public void run() {
		// The item is read once, so later changes to the list don't change which download is
		// polled.
		DLApps app = manager.apps.get(position);
		query.setFilterById(app.get_DLID());
		boolean running = true;
		while (running && !manager.isFinishing()) {
			Cursor cursor = downloadManager.query(query);
			if (cursor == null || !cursor.moveToFirst())
				return;
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			cursor.close();
			if (status == DownloadManager.STATUS_SUCCESSFUL)
				app.set_progress(100);
			else if (total > 0)
				app.set_progress((int) (done * 100 / total));
			// Pending, running and paused states keep the loop going.
			running = status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;
			// Adapter changes must reach views on the UI thread, so the redraw is posted there.
			manager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					manager.adapter.notifyDataSetChanged();
				}
			});
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
