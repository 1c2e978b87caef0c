/*
 * Built with one package-change broadcast and a context, then run once. It writes only through the
 * content resolver to the provider's apps table, keyed by package name.
 */
package ir.melvono.playstore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import ir.melvono.playstore.contentprovider.PlayStoreContentProvider;

/**
 * Keeps the apps table in step with the installed packages: an added or replaced package gets its
 * row; a removed one is marked with status 2, which CheckAppInstalled reports as not installed.
 */
public class AppListChangeTask implements Runnable {

	private final Intent intent;
	private final Context context;

	public AppListChangeTask(AppListChangeBroadCastReciver receiver, Intent intent, Context context) {
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {
		// The name is the scheme-specific part of the data URI: package:com.example.app gives
		// com.example.app.
		String packageName = intent.getData().getSchemeSpecificPart();
		ContentValues values = new ContentValues();
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			values.put("status", 2);
			context.getContentResolver().update(PlayStoreContentProvider.appsUri, values, "packname = ?",
					new String[] { packageName });
			// Returning here keeps the removed package from being inserted again with status 1
			// below.
			return;
		}
		values.put("packname", packageName);
		values.put("status", 1);
		// If the package can't be looked up, the row is still inserted with only packname and
		// status.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			values.put("versioncode", info.versionCode);
			values.put("versionname", info.versionName);
		} catch (Exception e) {
		}
		// packname is UNIQUE in the apps table, so a second insert for one package depends on how
		// the provider's insert treats that clash.
		context.getContentResolver().insert(PlayStoreContentProvider.appsUri, values);
	}
}
