/*
 * Shows a group as two swipeable pages under a title indicator. Both pages are AppGridFragments
 * for the same groupid: page 0 lists the newest apps and page 1, with top set, the top ones. The
 * pages go through getChildFragmentManager, so they live inside this fragment.
 */
package ir.melvono.playstore.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TitlePageIndicator;

import ir.melvono.playstore.R;

/** A group's newest and top apps on two pages, each an AppGridFragment. */
public class AppGroupFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_group, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// Each page gets its own arguments. groupid is copied from this fragment's
				// arguments, which must therefore hold it.
				Bundle args = new Bundle();
				args.putInt("groupid", getArguments().getInt("groupid"));
				args.putBoolean("top", position == 1);
				Fragment grid = new AppGridFragment();
				grid.setArguments(args);
				return grid;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.newest : R.string.top);
			}
		});
		((TitlePageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
		return view;
	}
}
