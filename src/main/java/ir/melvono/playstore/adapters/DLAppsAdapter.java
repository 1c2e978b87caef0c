/*
 * Backs the sticky-header grid of downloads. items is held by reference, so the activity changes
 * that list and then calls notifyDataSetChanged. Headers group items by GroupID, so items of one
 * status must sit next to each other to share a single header. Each card shows the name, the icon
 * through ImageLoader, and a progress bar for downloading items only.
 */
package ir.melvono.playstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import ir.melvono.playstore.R;
import ir.melvono.playstore.classes.DLApps;
import ir.melvono.playstore.contentloaders.ImageLoader;
import ir.melvono.playstore.utils.DownloadStatus;

import java.util.List;

/** The download list for the sticky-header grid: a header per status group, a card per app. */
public class DLAppsAdapter<T extends DLApps> extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private final Context context;
	private final List<T> items;
	private final int headerLayout;
	private final int itemLayout;

	public DLAppsAdapter(Context context, List<T> items, int headerLayout, int itemLayout) {
		this.context = context;
		this.items = items;
		this.headerLayout = headerLayout;
		this.itemLayout = itemLayout;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The dlmanager row id serves as the item id.
		return items.get(position).get_id();
	}

	@Override
	public long getHeaderId(int position) {
		// Neighbouring items with the same id share one header, so interleaved statuses would give
		// repeated headers.
		return items.get(position).get_GroupID();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header view is reused when one is given, and only its title is set again.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(headerLayout, parent, false);
		((TextView) convertView.findViewById(R.id.dl_header_title)).setText(items.get(position).get_GroupName());
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views may come from any group, so every field below is set again on each bind.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		T app = items.get(position);
		((TextView) convertView.findViewById(R.id.dl_app_name)).setText(app.get_AppName());
		// The icon URL is also the cache key, so an icon shared by rows is fetched once.
		ImageLoader.getInstance(context).DisplayImage(app.get_AppIconURL(),
				(ImageView) convertView.findViewById(R.id.dl_app_icon), context, app.get_AppIconURL());
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.dl_app_progress);
		// Visibility is set on every bind, because a reused view may still show a bar from a
		// downloading row.
		progress.setVisibility(app.get_GroupID() == DownloadStatus.DOWNLOADING ? View.VISIBLE : View.GONE);
		progress.setProgress(app.get_progress());
		return convertView;
	}
}
