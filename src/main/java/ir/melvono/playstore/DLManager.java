/*
 * Lists the app downloads recorded in the content provider's download table in a sticky-header
 * grid, grouped as downloading, downloaded and canceled. onCreate binds the grid, turns sticky
 * headers off and calls loadApps. loadApps fills the shared apps list and the adapter, then starts
 * one background DownloadStatusTask per running download. A screen view is sent to analytics after
 * loading.
 */
package ir.melvono.playstore;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import ir.melvono.playstore.adapters.DLAppsAdapter;
import ir.melvono.playstore.classes.DLApps;
import ir.melvono.playstore.contentprovider.PlayStoreContentProvider;
import ir.melvono.playstore.utils.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class DLManager extends ActionBarActivity {

	StickyGridHeadersGridView gridView;
	/**
	 * This list is shared with the adapter; loadApps appends to it with the running entries first,
	 * so they occupy the lowest indices.
	 */
	List<DLApps> apps = new ArrayList<DLApps>();
	boolean headersSticky;

	DLAppsAdapter<DLApps> adapter;

	private void loadApps() {
		String[] selection = { "_id", "DLID", "AppName", "AppIconURL", "AppStatus" };
		Cursor cursor = getContentResolver().query(PlayStoreContentProvider.dlManagerUri, selection, null, null, null);
		if (cursor != null) {
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped
			// and an empty adapter is installed.
			cursor.moveToFirst();

			List<DLApps> appsRunning = new ArrayList<DLApps>();
			List<DLApps> appsCompleted = new ArrayList<DLApps>();
			List<DLApps> appsCanceled = new ArrayList<DLApps>();
			// Rows are sorted into three buckets by AppStatus, and rows with any other status are
			// dropped. Each entry gets the group id and localized group name of its bucket, so the
			// adapter can draw one header per group.
			while (!cursor.isAfterLast()) {

				if (cursor.getInt(cursor.getColumnIndexOrThrow("AppStatus")) == DownloadStatus.DOWNLOADING) {
					DLApps app = new DLApps();
					app.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					app.set_AppName(cursor.getString(cursor.getColumnIndexOrThrow("AppName")));
					app.set_AppIconURL(cursor.getString(cursor.getColumnIndexOrThrow("AppIconURL")));
					app.set_GroupID(DownloadStatus.DOWNLOADING);
					app.set_GroupName(getResources().getString(R.string.downloading));
					app.set_DLID(cursor.getLong(cursor.getColumnIndexOrThrow("DLID")));
					appsRunning.add(app);
				} else if (cursor.getInt(cursor.getColumnIndexOrThrow("AppStatus")) == DownloadStatus.DOWNLOADED) {
					DLApps app = new DLApps();
					app.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					app.set_AppName(cursor.getString(cursor.getColumnIndexOrThrow("AppName")));
					app.set_AppIconURL(cursor.getString(cursor.getColumnIndexOrThrow("AppIconURL")));
					app.set_GroupID(DownloadStatus.DOWNLOADED);
					app.set_GroupName(getResources().getString(R.string.downloaded));
					appsCompleted.add(app);
				} else if (cursor.getInt(cursor.getColumnIndexOrThrow("AppStatus")) == DownloadStatus.CANCELED) {
					DLApps app = new DLApps();
					app.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					app.set_AppName(cursor.getString(cursor.getColumnIndexOrThrow("AppName")));
					app.set_AppIconURL(cursor.getString(cursor.getColumnIndexOrThrow("AppIconURL")));
					app.set_GroupID(DownloadStatus.CANCELED);
					app.set_GroupName(getResources().getString(R.string.canceled));
					app.set_DLID(cursor.getLong(cursor.getColumnIndexOrThrow("DLID")));
					appsCanceled.add(app);
				}

				cursor.moveToNext();
			}

			// The order matters: running, then completed, then canceled keeps each header block
			// together and makes index i of apps equal index i of appsRunning.
			apps.addAll(appsRunning);
			apps.addAll(appsCompleted);
			apps.addAll(appsCanceled);

			cursor.close();

			adapter = new DLAppsAdapter<DLApps>(DLManager.this, apps, R.layout.dl_header, R.layout.dl_app_card);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new DLItemClickListener(this));

			// Positions 0 to appsRunning.size()-1 are exactly the running rows. For example, with
			// 2 running and 3 completed, tasks start for positions 0 and 1 only.
			for (int i = 0; i < appsRunning.size(); i++)
				queryDownload(i);
		}
	}

	/**
	 * Builds an unfiltered DownloadManager query and hands it, the grid position and the system
	 * DownloadManager to a DownloadStatusTask, which runs on its own thread, one thread per call.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void queryDownload(int pos) {
		DownloadManager.Query q = new DownloadManager.Query();
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Runnable runnable = new DownloadStatusTask(DLManager.this, q, pos, dm);
		new Thread(runnable).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);

		gridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);

		gridView.setAreHeadersSticky(false);

		loadApps();
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
//		Set the screen name
		easyTracker.set("&cd", "PlayStore Download Manager");
//		Send the screen view
		easyTracker.send(MapBuilder.createAppView().build());
	}

}
