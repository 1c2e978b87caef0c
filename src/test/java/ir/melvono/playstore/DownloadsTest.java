/*
 * Robolectric tests for downloading. They cover the detail screen's download button, the DLManager
 * list, the completion and notification receivers, the package receiver and the content provider.
 * Downloads go through ShadowDownloadManager, and the tests set each request's status, size and
 * progress on it. dlmanager rows are written and read through
 * PlayStoreContentProvider.dlManagerUri, ordered by _id. Each test starts with TestSupport.reset
 * and ends with TestSupport.settle.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import ir.melvono.playstore.contentprovider.PlayStoreContentProvider;
import ir.melvono.playstore.utils.DownloadStatus;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** Downloads, the download list, the download and package receivers and the content provider. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	private Application app;
	private DownloadManager downloads;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Enqueues a request and sets its status on the shadow, so the code under test sees that
	 * status when it queries DownloadManager.
	 */
	private long enqueue(String url, int status) {
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(url)));
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
		request.setStatus(status);
		return id;
	}

	/**
	 * Inserts a dlmanager row with the same five columns the detail fragment writes.
	 */
	private void row(long dlid, String name, int status) {
		ContentValues values = new ContentValues();
		values.put("DLID", dlid);
		values.put("AppName", name);
		values.put("AppIconURL", "");
		values.put("AppStatus", status);
		values.put("AppVersion", "1.0");
		app.getContentResolver().insert(PlayStoreContentProvider.dlManagerUri, values);
	}

	/**
	 * Rows come back in insertion order with DLID at column 0 and AppStatus at column 1, already
	 * positioned on the first row.
	 */
	private Cursor rows() {
		Cursor rows = app.getContentResolver().query(PlayStoreContentProvider.dlManagerUri,
				new String[] { "DLID", "AppStatus" }, null, null, "_id");
		rows.moveToFirst();
		return rows;
	}

	@Test
	public void downloadButtonEnqueuesTheApkAndAddsItsRow() {
		Intent intent = new Intent().putExtra("Name", "قرآن کریم").putExtra("Vername", "1.2")
				.putExtra("Path", "http://dl.appmarket.example/apkbib/quran.apk").putExtra("Id", 1L);
		ApkInfo info = Robolectric.buildActivity(ApkInfo.class, intent).setup().get();
		info.findViewById(R.id.btn_download).performClick();
		Cursor rows = rows();
		// The row's DLID must name the enqueued request, which carries the Path extra as its URI
		// and the name_version.apk file as its destination.
		DownloadManager.Request request = shadowOf(downloads).getRequest(rows.getLong(0));
		ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
		assertEquals("http://dl.appmarket.example/apkbib/quran.apk", shadow.getUri().toString());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PlayStore/OkGoogle/قرآن کریم_1.2.apk"),
				new File(shadow.getDestination().getPath()));
		assertEquals(DownloadStatus.DOWNLOADING, rows.getInt(1));
		// The insert must notify observers of dlManagerUri.
		assertEquals(PlayStoreContentProvider.dlManagerUri, shadowOf(app.getContentResolver()).getNotifiedUris().get(0).uri);
	}

	@Test
	public void downloadListGroupsTheRowsShowsProgressAndActsOnTaps() throws Exception {
		long running = enqueue("http://dl.appmarket.example/apkbib/mail.apk", DownloadManager.STATUS_RUNNING);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(running));
		// 50 of 200 bytes, so the running app's progress is expected to reach 25.
		request.setTotalSize(200);
		request.setBytesSoFar(50);
		row(running, "ایمیل", DownloadStatus.DOWNLOADING);
		// The finished and canceled rows carry DLID 0, which matches what the receiver test
		// expects after a download completes.
		row(0, "شطرنج", DownloadStatus.DOWNLOADED);
		row(0, "مسابقه", DownloadStatus.CANCELED);

		final DLManager manager = Robolectric.buildActivity(DLManager.class).setup().get();
		GridView grid = (GridView) manager.findViewById(R.id.asset_grid);
		// Three rows in three states give six cells, a header and an app for each state. They come
		// in the order downloading, downloaded, canceled, and the loop reads even positions as
		// headers and odd ones as apps.
		assertEquals(6, grid.getAdapter().getCount());
		String[] shown = new String[6];
		for (int i = 0; i < 6; i++)
			shown[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(
					i % 2 == 0 ? R.id.dl_header_title : R.id.dl_app_name)).getText().toString();
		assertEquals(String.join(",", manager.getString(R.string.downloading), "ایمیل",
				manager.getString(R.string.downloaded), "شطرنج", manager.getString(R.string.canceled), "مسابقه"),
				String.join(",", shown));
		// Progress comes from DownloadManager in the background, so it is polled.
		TestSupport.waitUntil(() -> manager.apps.get(0).get_progress() == 25);

		// Position 3 is the downloaded app, and tapping it must start ACTION_VIEW on its apk file.
		grid.performItemClick(null, 3, 0);
		Intent install = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PlayStore/OkGoogle/شطرنج_1.0.apk").getPath(),
				install.getData().getPath());

		// Position 1 is the running app. Tapping it must remove its request and mark its row
		// CANCELED.
		grid.performItemClick(null, 1, 0);
		assertNull(shadowOf(downloads).getRequest(running));
		assertEquals(DownloadStatus.CANCELED, rows().getInt(1));
	}

	/**
	 * Broadcasts a completion for one id, then idles the main looper so the receiver has handled
	 * it before this returns.
	 */
	private void complete(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadReceiverMarksEachEndAndOpensTheInstallerOrTheList() {
		long running = enqueue("http://dl.appmarket.example/apkbib/a.apk", DownloadManager.STATUS_RUNNING);
		long done = enqueue("http://dl.appmarket.example/apkbib/b.apk", DownloadManager.STATUS_SUCCESSFUL);
		long failed = enqueue("http://dl.appmarket.example/apkbib/c.apk", DownloadManager.STATUS_FAILED);
		row(running, "a", DownloadStatus.DOWNLOADING);
		row(done, "b", DownloadStatus.DOWNLOADING);
		row(failed, "c", DownloadStatus.DOWNLOADING);

		// A running download must keep its row unchanged. A successful one must become DOWNLOADED
		// with DLID 0 and open the package installer. A failed one must become CANCELED.
		complete(running);
		complete(done);
		complete(failed);
		Cursor rows = rows();
		assertEquals(running, rows.getLong(0));
		assertEquals(DownloadStatus.DOWNLOADING, rows.getInt(1));
		rows.moveToNext();
		assertEquals(0, rows.getLong(0));
		assertEquals(DownloadStatus.DOWNLOADED, rows.getInt(1));
		rows.moveToNext();
		assertEquals(DownloadStatus.CANCELED, rows.getInt(1));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Tapping the download notification must open the DLManager list.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DLManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Counts the rows for the package under checkAppInstalledUri, where 1 means installed and 0
	 * means not.
	 */
	private int installed(String packageName) {
		Cursor cursor = app.getContentResolver().query(
				Uri.withAppendedPath(PlayStoreContentProvider.checkAppInstalledUri, packageName), null, null, null, null);
		return cursor.getCount();
	}

	private void packageChange(String action) {
		// Robolectric matches no manifest receiver to a package: broadcast here, so the receiver is
		// called directly, as Android calls it.
		new AppListChangeBroadCastReciver().onReceive(app, new Intent(action, Uri.parse("package:ir.example.quran")));
	}

	@Test
	public void packageChangesKeepTheAppsTableAndARemovedPackageIsNotInstalled() throws Exception {
		// The table changes in the background, so each change is polled. A replaced package must
		// count as installed again.
		packageChange(Intent.ACTION_PACKAGE_ADDED);
		TestSupport.waitUntil(() -> installed("ir.example.quran") == 1);
		packageChange(Intent.ACTION_PACKAGE_REMOVED);
		TestSupport.waitUntil(() -> installed("ir.example.quran") == 0);
		packageChange(Intent.ACTION_PACKAGE_REPLACED);
		TestSupport.waitUntil(() -> installed("ir.example.quran") == 1);
	}

	@Test
	public void providerRefusesUrisItDoesNotMatch() {
		try {
			// A path the provider does not match must throw IllegalArgumentException on query. An
			// insert on checkAppsUri must throw it too, with a message starting Unknown URI.
			app.getContentResolver().query(Uri.withAppendedPath(PlayStoreContentProvider.playStoreUri, "x"), null,
					null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			app.getContentResolver().insert(PlayStoreContentProvider.checkAppsUri, new ContentValues());
			fail();
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().startsWith("Unknown URI"));
		}
	}
}
