/*
 * Pages a group's apps into a grid. loadPage fetches the current page on a worker thread, then on
 * the UI thread appends it to the shared apps list and advances page. The scroll listener calls
 * loadPage again when the last cell is visible. The loading flag keeps one fetch running at a
 * time. Only a non-empty page clears that flag, so an empty page ends loading for good. The
 * adapter reads apps directly, so apps may only change on the UI thread.
 */
package ir.melvono.playstore.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.melvono.playstore.AppActivity;
import ir.melvono.playstore.PlayStore_Application;
import ir.melvono.playstore.R;
import ir.melvono.playstore.contentloaders.ImageLoader2;
import ir.melvono.playstore.util.SizeFixer;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's apps from the store in a grid (its top apps when the "top" argument is set), the next
 * page loaded at the grid's end; a tap opens AppActivity.
 */
public class AppGridFragment extends Fragment {

	/**
	 * Grows by whole pages, only on the UI thread; grid positions index it directly.
	 */
	private final List<PlayStore_Application> apps = new ArrayList<PlayStore_Application>();
	private BaseAdapter adapter;
	private View progress;
	/**
	 * The next page to request, starting at 1. It advances only after a page brings apps.
	 */
	private int page = 1;
	/**
	 * True from the start of a fetch until a non-empty page has been added.
	 */
	private boolean loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.featured, container, false);
		// Only the center bar is used. It hides after the first response, even an empty one.
		view.findViewById(R.id.progressBar_Bottom).setVisibility(View.GONE);
		progress = view.findViewById(R.id.progressBar_Center);
		GridView grid = (GridView) view.findViewById(R.id.gridView1);
		adapter = new AppsAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PlayStore_Application app = apps.get(position);
				Intent intent = new Intent(getActivity(), AppActivity.class);
				// AppID goes as an int. AppDetailFragment reads it with getInt after its long keys
				// find nothing.
				intent.putExtra("AppID", (int) app.get_appid());
				intent.putExtra("App", app.get_name());
				intent.putExtra("PackName", app.get_packagename());
				startActivity(intent);
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total) {
				// This also holds when every cell fits on screen or the grid is empty, so a short
				// page asks for the next one at once. The loading flag keeps these calls from
				// overlapping.
				if (first + visible == total)
					loadPage();
			}
		});
		loadPage();
		return view;
	}

	private void loadPage() {
		// Calls made while a fetch runs, or after an empty page, do nothing.
		if (loading)
			return;
		loading = true;
		final Activity activity = getActivity();
		final int groupId = getArguments().getInt("groupid");
		final boolean top = getArguments().getBoolean("top");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// page is read here on the worker. It changes only on the UI thread after this
				// fetch returns, and loading blocks a second fetch in the meantime.
				final List<PlayStore_Application> found = top
						? ApplicationManager.GetTopAppsByCategory(activity, page, groupId)
						: ApplicationManager.GetAppsByCategory(activity, page, groupId);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.INVISIBLE);
						// An empty page leaves loading true, so later scrolls fetch nothing more.
						if (!found.isEmpty()) {
							apps.addAll(found);
							page++;
							adapter.notifyDataSetChanged();
							loading = false;
						}
					}
				});
			}
		}).start();
	}

	private class AppsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, just as the click listener indexes apps by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the grid offers one. Every field is set again, so no
			// values from a previous app remain.
			View v = convertView != null ? convertView
					: LayoutInflater.from(getActivity()).inflate(R.layout.app_row, parent, false);
			PlayStore_Application app = apps.get(position);
			((TextView) v.findViewById(R.id.txt_appname)).setText(app.get_name());
			((TextView) v.findViewById(R.id.txt_appversion)).setText(app.get_version());
			((TextView) v.findViewById(R.id.txt_appsize)).setText(SizeFixer.Fix_Size(String.valueOf(app.get_filesize())));
			((RatingBar) v.findViewById(R.id.rtg_apprate)).setRating(app.get_rate());
			// Icons are loaded by app id from the files prefix joined to the icon file name.
			ImageLoader2.getInstance(getActivity()).DisplayImage(app.get_appid(),
					"http://dl.appmarket.example/apkbib/" + app.get_iconfilename(),
					(ImageView) v.findViewById(R.id.img_appicon), getActivity());
			return v;
		}
	}
}
