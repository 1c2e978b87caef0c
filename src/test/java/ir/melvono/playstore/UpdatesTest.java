/*
 * Covers the update path. At start the launcher asks the store for its version and messages, and
 * opens a Show_Message_Acitvity for each message not yet seen. The update message's download
 * button starts DownloadService, which saves the APK and then starts the installer. Installed
 * packages that the store has newer versions of are stored as updates, counted in the screens'
 * headers and offered from the launcher. Tests register fake packages with the shadow
 * PackageManager before the launcher starts, then wait on the server's request count or on the
 * stored updates.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import ir.melvono.playstore.util.ShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Update messages at start, the update download, and the headers' update count. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	/**
	 * The application context, fetched after reset in each setUp; used for ShareData and Database.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** The messages the launcher opens at start, by message id. */
	private List<Intent> messagesAtStart() throws Exception {
		// Drains every activity intent the launcher recorded and sorts them by MID, so the order
		// in which they were started does not matter; an intent without an MID would make the sort
		// throw a NullPointerException.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The messages are opened before the installed apps are sent, the second request.
		TestSupport.waitUntil(() -> TestSupport.server.cookies.size() >= 2);
		// One more idle applies the callbacks posted after the second request's answer arrived.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;)
			started.add(next);
		// MIDs are compared as strings, so "-1" comes before "7" because '-' sorts before the
		// digits.
		started.sort(Comparator.comparing((Intent intent) -> intent.getStringExtra("MID")));
		return started;
	}

	@Test
	public void startShowsTheUpdateAndTheMessagesNotSeenYet() throws Exception {
		List<Intent> shown = messagesAtStart();
		assertEquals(2, shown.size());
		assertEquals(Show_Message_Acitvity.class.getName(), shown.get(0).getComponent().getClassName());
		assertEquals("-1", shown.get(0).getStringExtra("MID"));
		assertEquals(TestSupport.server.filesUrl() + "playstore-3.apk", shown.get(0).getStringExtra("DLLink"));
		assertEquals("7", shown.get(1).getStringExtra("MID"));

		// Opening message 7 stores its id under "Message". reset does not clear ShareData, so the
		// second start skips message 7 and shows only the update.
		Robolectric.buildActivity(Show_Message_Acitvity.class, shown.get(1)).setup();
		assertEquals("7", ShareData.getData(app, "Message", ""));
		TestSupport.reset();
		shown = messagesAtStart();
		assertEquals(1, shown.size());
		assertEquals("-1", shown.get(0).getStringExtra("MID"));
	}

	private Show_Message_Acitvity message(String id, String link) {
		Intent intent = new Intent().putExtra("MID", id).putExtra("MText", "پیام").putExtra("DLLink", link);
		return Robolectric.buildActivity(Show_Message_Acitvity.class, intent).setup().get();
	}

	@Test
	public void theUpdateMessageDownloadsTheApkAndOpensTheInstaller() {
		String link = TestSupport.server.filesUrl() + "playstore-3.apk";
		Show_Message_Acitvity update = message("-1", link);
		assertEquals("پیام", ((TextView) update.findViewById(R.id.txtPublicMessage)).getText().toString());
		assertEquals(View.VISIBLE, update.findViewById(R.id.Footer).getVisibility());
		// The button only starts the service; the test then calls onHandleIntent directly on its
		// own thread, so the download has finished before the next assertion runs.
		update.findViewById(R.id.BtnDownload).performClick();
		Intent service = shadowOf(update).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(link, service.getStringExtra("urlpath"));

		DownloadService download = Robolectric.buildIntentService(DownloadService.class, service).create().get();
		download.onHandleIntent(service);
		// The file is saved under PlayStore on external storage, with the same name as the link's
		// last segment.
		File apk = new File(Environment.getExternalStorageDirectory(), "PlayStore/playstore-3.apk");
		assertEquals(178, apk.length());
		Intent install = shadowOf(download).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// A message id padded with a space and a newline still leaves the download footer hidden.
		assertEquals(View.GONE, message(" 7\n", "").findViewById(R.id.Footer).getVisibility());
	}

	/**
	 * Sets only the package name and version code, which are what these tests compare against the
	 * store.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void headersCountTheInstalledAppsTheStoreHasNewer() throws Exception {
		// With the chess package at 30 it counts as an update in the next test, but at 31 here it
		// does not, so only the quran package is counted.
		install("ir.example.quran", 10);
		install("ir.example.mail", 30);
		install("ir.example.chess", 31);
		messagesAtStart();
		// The wait is on the stored updates, which are filled only after the installed apps have
		// been sent.
		TestSupport.waitUntil(() -> Database.getInstance(app).playstore_getUpdatesApps().getCount() == 1);
		// Built only after the count is stored, so its header can show it.
		final SearchAPK search = Robolectric.buildActivity(SearchAPK.class, new Intent().putExtra("word", "x"))
				.setup().get();
		assertEquals("1", ((TextView) search.findViewById(R.id.txtupdatecount)).getText().toString());
		assertTrue(search.findViewById(R.id.txtupdatecount).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theUpdateBarBringsTheLauncherBackWithTheAppsToUpdate() throws Exception {
		install("ir.example.quran", 10);
		install("ir.example.chess", 30);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil(() -> Database.getInstance(app).playstore_getUpdatesApps().getCount() == 2);
		SearchAPK search = Robolectric.buildActivity(SearchAPK.class, new Intent().putExtra("word", "x")).setup().get();
		// The bar's click only finishes the search screen; pausing and then resuming the launcher
		// is what brings up the updates dialog.
		launcher.pause();
		search.findViewById(R.id.rel_update).performClick();
		assertTrue(search.isFinishing());
		// The update messages that the start opened.
		while (shadowOf(launcher.get()).getNextStartedActivity() != null)
			;
		launcher.resume();
		AlertDialog updates = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter names = updates.getListView().getAdapter();
		assertEquals(2, names.getCount());
		assertEquals(Set.of("قرآن کریم", "شطرنج"), Set.of(names.getItem(0).toString(), names.getItem(1).toString()));
		// The dialog's item order is not fixed, so the chess entry's index is chosen from item 0's
		// text; clicking it starts ApkInfo on row 7 of the updateapp table.
		shadowOf(updates).clickOnItem(names.getItem(0).toString().equals("شطرنج") ? 0 : 1);
		Intent detail = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(ApkInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(7L, detail.getLongExtra("_id", 0));
		assertEquals("updateapp", detail.getStringExtra("tbl_name"));
	}
}
