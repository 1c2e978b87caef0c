/*
 * Hands the tapped row index in the drawer list to AppsActivity.selectItem; the row id argument is
 * ignored.
 */
package ir.melvono.playstore;

import android.view.View;
import android.widget.AdapterView;

/** A tap on AppsActivity's drawer opens that entry. */
public class AppsItemClickListener implements AdapterView.OnItemClickListener {

	private final AppsActivity activity;

	public AppsItemClickListener(AppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectItem(position);
	}
}
