/*
 * Puts one AppDetailFragment in a frame built in code and passes it this activity's intent extras
 * as its arguments, so the fragment decides what to show.
 */
package ir.melvono.playstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import ir.melvono.playstore.fragments.AppDetailFragment;

/**
 * The detail screen of one app: AppDetailFragment, given this screen's extras (the app's fields, or
 * _id with tbl_name).
 */
public class ApkInfo extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		// The fragment transaction below finds its container by this id.
		frame.setId(R.id.content_frame);
		setContentView(frame);
		// On recreation the fragment manager restores the fragment already there, so adding a new
		// one would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment detail = new AppDetailFragment();
			// A launch with no extras still gets an empty Bundle, never null arguments.
			detail.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detail).commit();
		}
	}
}
