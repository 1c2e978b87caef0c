/*
 * Builds a centred TextView in code at 20sp that shows the host's action bar title as it is when
 * the view is made. The host must be an ActionBarActivity and must set its title before this view
 * is created.
 */
package ir.melvono.playstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The page of a drawer entry other than home: the entry's title, which the activity shows. */
public class MenuItemFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView title = new TextView(getActivity());
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setText(((ActionBarActivity) getActivity()).getSupportActionBar().getTitle());
		return title;
	}
}
