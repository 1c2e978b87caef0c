/*
 * Changes AppsActivity's action bar title as its drawer opens and closes. The titles are read from
 * the owner's initialTitle and currentTitle fields, so the owner must keep currentTitle current
 * and have a support action bar.
 */
package ir.melvono.playstore;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/** AppsActivity's drawer toggle: the initial title while the drawer is open, the current one after. */
public class AppsDrawerToggle extends ActionBarDrawerToggle {

	/**
	 * Needed besides the Activity given to super because only AppsActivity holds the titles.
	 */
	private final AppsActivity owner;

	public AppsDrawerToggle(AppsActivity owner, Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.owner = owner;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Base drawer handling first, then the title.
		super.onDrawerOpened(drawerView);
		owner.getSupportActionBar().setTitle(owner.initialTitle);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		owner.getSupportActionBar().setTitle(owner.currentTitle);
	}
}
