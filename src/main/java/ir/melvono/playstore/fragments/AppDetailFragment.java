/*
 * Builds the app detail view in two passes. onCreateView fills the fields at once from whatever
 * arguments came in. Each onResume then fetches the detail on a worker thread and, back on the UI
 * thread, refills the fields from the stored row and adds the screenshots and comments. The two
 * passes share appId, table and the name, version, icon and path fields. showStored overwrites
 * those fields, so the comment and download buttons use the latest values. When no id is given,
 * the package argument is resolved to an id before the fetch.
 */
package ir.melvono.playstore.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.melvono.playstore.AddCommentActivity;
import ir.melvono.playstore.DLItemClickListener;
import ir.melvono.playstore.Database;
import ir.melvono.playstore.PlayStore_Application;
import ir.melvono.playstore.R;
import ir.melvono.playstore.ScreenshotsViewer;
import ir.melvono.playstore.contentloaders.ImageLoader;
import ir.melvono.playstore.contentprovider.PlayStoreContentProvider;
import ir.melvono.playstore.util.SizeFixer;
import ir.melvono.playstore.utils.DownloadStatus;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one app: its fields, its screenshots and comments, a comment entry and a
 * download entry. Its arguments are ApkInfo's extras (the app's fields, or _id with tbl_name) or
 * AppActivity's AppID, App and PackName. The detail is fetched from the store each time it shows.
 */
public class AppDetailFragment extends Fragment {

	/**
	 * Prefix that showStored joins to the stored icon and apk file names to make full URLs.
	 */
	private static final String FILES_URL = "http://dl.appmarket.example/apkbib/";

	private View view;
	/**
	 * Zero means no id came in the arguments; onResume then tries the package name instead.
	 */
	private long appId;
	/**
	 * The table the stored row is read from. It is playstore_apps unless a tbl_name argument names
	 * another.
	 */
	private String table;
	/**
	 * Set first from the arguments, then replaced by showStored; the download button reads them
	 * when tapped.
	 */
	private String name, version, iconUrl, path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.apkinfo, container, false);
		Bundle args = getArguments();
		// Keys are tried in the order _id, Id, then the int AppID, each lookup being the default
		// of the one before. For an AppID of 7 with no long keys, appId becomes 7.
		appId = args.getLong("_id", args.getLong("Id", args.getInt("AppID", 0)));
		// Apkid holds the id as a string and is read only when none of the numeric keys gave one.
		if (appId == 0 && args.getString("Apkid") != null)
			appId = Long.parseLong(args.getString("Apkid"));
		table = args.getString("tbl_name", "playstore_apps");
		name = args.getString("Name", args.getString("App", ""));
		version = args.getString("Vername", "");
		iconUrl = args.getString("IconPath", "");
		path = args.getString("Path", "");
		// Missing size, rating and downloads default to "0". Fix_Size turns that into "0 B" until
		// the stored row arrives.
		show(args.getString("Size", "0"), args.getString("Rating", "0"), args.getString("Downloads", "0"),
				args.getString("Description", ""));
		view.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddCommentActivity.class);
				// The id goes as a long extra under app_id, which DetailsTest reads back with
				// getLongExtra.
				intent.putExtra("app_id", appId);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Captured on the UI thread before the worker starts, because getActivity returns null
		// once the fragment detaches and the worker still needs a Context.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no id from the arguments, the package is looked up first so the fetch below
				// has an id. If nothing matches, appId stays 0 and 0 is what gets fetched.
				if (appId == 0)
					findByPackage(activity);
				// Runs off the UI thread; showStored is queued only after this call returns.
				ApplicationManager.GetAppDetails(activity, String.valueOf(appId), table);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been removed while the worker ran. showStored
						// needs getActivity and the view, so it is skipped in that case.
						if (isAdded())
							showStored();
					}
				});
			}
		}).start();
	}

	/** AppActivity may name the app by its package only (a market link as its data). */
	private void findByPackage(Activity activity) {
		String pack = getArguments().getString("PackName");
		if (pack == null)
			return;
		// For a value ending in id=ir.example.quran, only the text after the three characters of
		// id= is kept, giving ir.example.quran.
		if (pack.contains("id="))
			pack = pack.substring(pack.indexOf("id=") + 3);
		List<PlayStore_Application> found = ApplicationManager.SearchAppsbyPackage(activity, pack);
		// Only the first match is used; with no match, appId is left at 0.
		if (!found.isEmpty())
			appId = found.get(0).get_appid();
	}

	/**
	 * Writes the given values and the name, version and icon fields to the views. It is called
	 * once with argument values and again with stored ones.
	 */
	private void show(String size, String rating, String downloads, String description) {
		((TextView) view.findViewById(R.id.apk_name)).setText(name);
		((TextView) view.findViewById(R.id.apk_version)).setText(version);
		((TextView) view.findViewById(R.id.apk_size)).setText(SizeFixer.Fix_Size(size));
		((TextView) view.findViewById(R.id.apk_downloads)).setText(downloads);
		((TextView) view.findViewById(R.id.apk_description)).setText(description);
		// A rating that is not a number, or is null, leaves the bar unchanged instead of failing
		// the view.
		try {
			((RatingBar) view.findViewById(R.id.apk_rating)).setRating(Float.parseFloat(rating));
		} catch (Exception e) {
		}
		// The argument default for the icon is empty, and in that case no image load starts.
		if (iconUrl.length() > 0)
			ImageLoader.getInstance(getActivity()).DisplayImage(iconUrl, (ImageView) view.findViewById(R.id.apk_icon),
					getActivity(), iconUrl);
	}

	/** Shows the app's stored row, screenshots and comments. */
	private void showStored() {
		Database db = Database.getInstance(getActivity());
		Cursor row = db.getApp(table, appId);
		// With no stored row, the argument values shown earlier stay on screen and in the fields.
		if (row.moveToFirst()) {
			name = row.getString(row.getColumnIndex("name"));
			version = row.getString(row.getColumnIndex("version"));
			// Stored file names are relative, so the prefix turns them into full URLs; path then
			// becomes the download source.
			iconUrl = FILES_URL + row.getString(row.getColumnIndex("iconfilename"));
			path = FILES_URL + row.getString(row.getColumnIndex("filename"));
			show(row.getString(row.getColumnIndex("filesize")), row.getString(row.getColumnIndex("rate")),
					row.getString(row.getColumnIndex("downloadcount")),
					row.getString(row.getColumnIndex("fadescription")));
		}
		row.close();

		final ArrayList<String> shots = db.getScreenshots(appId);
		LinearLayout shotsView = (LinearLayout) view.findViewById(R.id.apk_screenshots);
		// The strip is cleared first because showStored runs on every resume. Without this, the
		// screenshots and comments would be added again each time.
		shotsView.removeAllViews();
		for (int i = 0; i < shots.size(); i++) {
			ImageView shot = new ImageView(getActivity());
			shot.setAdjustViewBounds(true);
			// Each shot takes the strip's full height and keeps its aspect ratio through
			// adjustViewBounds, so its width follows from that.
			shot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance(getActivity()).DisplayImage(shots.get(i), shot, getActivity(), shots.get(i));
			// A final copy of the index for the listener, so the viewer opens at this shot.
			final int position = i;
			shot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ScreenshotsViewer.class);
					// The whole list is passed so the viewer can page through every shot. Tapping
					// the second shot gives position 1.
					intent.putStringArrayListExtra("url", shots);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			shotsView.addView(shot);
		}

		LinearLayout commentsView = (LinearLayout) view.findViewById(R.id.apk_comments);
		commentsView.removeAllViews();
		Cursor comments = db.getComments(appId);
		// Each row is shown as column 0, a colon, then column 1; the tests expect the author
		// followed by the text.
		for (comments.moveToFirst(); !comments.isAfterLast(); comments.moveToNext()) {
			TextView comment = new TextView(getActivity());
			comment.setText(comments.getString(0) + ": " + comments.getString(1));
			commentsView.addView(comment);
		}
		comments.close();
	}

	/**
	 * Enqueues the apk with DownloadManager under PlayStore/OkGoogle/, named as
	 * DownloadManagerBroadcastReceiver names it, and adds its dlmanager row.
	 */
	private void download() {
		Context context = getActivity();
		// path is the Path argument until showStored replaces it with the stored file URL;
		// DownloadManager fetches from it.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
		request.setTitle(name);
		// The file is named from the name and version, so version 1.2 gives a file ending
		// _1.2.apk.
		request.setDestinationUri(Uri.fromFile(DLItemClickListener.apkFile(name, version)));
		// The id DownloadManager returns is stored as DLID, so the row can later be matched to
		// this download.
		long dlid = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		ContentValues values = new ContentValues();
		values.put("DLID", dlid);
		values.put("AppName", name);
		values.put("AppIconURL", iconUrl);
		// New rows start as DOWNLOADING. DownloadsTest expects the completion receiver to move
		// them to DOWNLOADED or CANCELED.
		values.put("AppStatus", DownloadStatus.DOWNLOADING);
		values.put("AppVersion", version);
		context.getContentResolver().insert(PlayStoreContentProvider.dlManagerUri, values);
	}
}
