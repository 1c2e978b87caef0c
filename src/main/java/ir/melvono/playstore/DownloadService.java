/*
 * Handles each request on the IntentService worker thread, one after another. The URL comes from
 * the "urlpath" extra, else from the intent's data. The file is streamed into PlayStore/ under
 * external storage, then the package installer is started on it. Any failure, a missing URL
 * included, is only printed, and the next request still runs.
 */
package ir.melvono.playstore;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at "urlpath" to external storage, then opens the package installer on it.
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String urlPath = intent.getStringExtra("urlpath");
		if (urlPath == null && intent.getData() != null)
			urlPath = intent.getData().toString();
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "PlayStore");
			dir.mkdirs();
			// The file takes the URL's last path segment, so a path ending in files/app.apk gives
			// PlayStore/app.apk, overwriting any file of that name.
			File apk = new File(dir, Uri.parse(urlPath).getLastPathSegment());
			HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			// The finally closes both streams even if the copy fails; the installer starts only
			// after a full copy.
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
