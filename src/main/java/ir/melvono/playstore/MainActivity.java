/*
 * onCreate starts one background thread that first shows any new store messages and then sends the
 * installed packages to the store. onResume consumes the Public_Data.ShowUpdates flag, resetting
 * it before the dialog so a later resume won't show it again. The update dialog joins
 * playstore_getUpdatesApps with the updateapp rows and passes the chosen id and table name to
 * ApkInfo.
 */
package ir.melvono.playstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ir.melvono.playstore.util.ShareData;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the category list of SampleListFragment under the search box. At start it asks
 * the store for update messages and for updates of the installed apps. Back from an update bar's
 * tap (Public_Data.ShowUpdates), it lists the apps to update.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
				sendInstalledApps();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Public_Data.ShowUpdates == 1) {
			Public_Data.ShowUpdates = 0;
			showUpdates();
		}
	}

	/** The apps the headers count, by name; a tap opens the app's updateapp row in ApkInfo. */
	private void showUpdates() {
		Database db = Database.getInstance(getApplicationContext());
		// ids and names are filled in the same order, so the dialog index maps back to an id;
		// final so the click listener can reach it.
		final List<Long> ids = new ArrayList<Long>();
		List<String> names = new ArrayList<String>();
		Cursor cc = db.playstore_getUpdatesApps();
		for (cc.moveToFirst(); !cc.isAfterLast(); cc.moveToNext()) {
			Cursor app = db.getApp("updateapp", cc.getLong(0));
			// Only a store version code above the installed one is listed. A package that isn't
			// installed counts as 0, so any positive store code shows.
			if (cc.getInt(1) > cc.getInt(2) && app.moveToFirst()) {
				ids.add(cc.getLong(0));
				// Column 3 is name in the column order shared by the app tables.
				names.add(app.getString(3));
			}
			app.close();
		}
		cc.close();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.updates);
		// With nothing to update the dialog shows a message instead of an empty list.
		if (names.isEmpty())
			dialog.setMessage(R.string.not_found);
		else
			dialog.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					Intent i = new Intent(MainActivity.this, ApkInfo.class);
					i.putExtra("_id", ids.get(which));
					i.putExtra("tbl_name", "updateapp");
					startActivity(i);
				}
			});
		dialog.show();
	}

	private void checkUpdate() {
		int versionCode = 0;
		try {
			// If this app's own package can't be read, version code 0 is sent.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		List<String> messages = ApplicationManager.Check_Update(this, String.valueOf(versionCode));
		// The messages come as triples: id, text, link.
		for (int i = 0; i + 2 < messages.size(); i += 3) {
			// A message whose trimmed id equals the id stored under "Message" in ShareData is
			// skipped; any other opens Show_Message_Acitvity.
			if (messages.get(i).trim().equals(ShareData.getData(this, "Message", "")))
				continue;
			final Intent intent = new Intent(this, Show_Message_Acitvity.class);
			intent.putExtra("MID", messages.get(i));
			intent.putExtra("MText", messages.get(i + 1));
			intent.putExtra("DLLink", messages.get(i + 2));
			// Each start is posted to the UI thread; intent is final so the Runnable can capture
			// it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
				}
			});
		}
	}

	/** Sends the installed packages with their version codes; the store's newer ones land in updateapp. */
	private void sendInstalledApps() {
		List<PlayStore_Application> apps = new ArrayList<PlayStore_Application>();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			// Each installed package becomes a PlayStore_Application from its name and its version
			// code as text.
			PlayStore_Application app = new PlayStore_Application(0, info.packageName,
					String.valueOf(info.versionCode), 0, "", "", 0, 0);
			app.set_packagename(info.packageName);
			apps.add(app);
		}
		ApplicationManager.SendApps(this, apps);
	}
}
