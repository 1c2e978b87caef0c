/*
 * Pages over views built beforehand. A view is added to the pager when its page is needed and
 * removed when the page is destroyed, while the list keeps it alive to be reattached unchanged.
 */
package ir.melvono.playstore.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import ir.melvono.playstore.R;

import java.util.ArrayList;

/** Pager over a category's two grids: its newest apps, then its top apps. */
public class ViewPagerAdapterCategory extends PagerAdapter {

	private final Context context;
	private final ArrayList<View> views;

	public ViewPagerAdapterCategory(Context context, ArrayList<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every page after the first is titled top, so the list is expected to hold the newest
		// grid, then the top grid.
		return context.getString(position == 0 ? R.string.newest : R.string.top);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity finds it.
		return view == object;
	}
}
