/*
 * Shows a group of apps. The launching intent's tabs and groupid extras pick between a plain grid
 * (AppGridFragment) and a grouped view (AppGroupFragment), and they also choose the action bar
 * background. A drawer lists the Home_Menus titles, and its clicks go to an AppsItemClickListener.
 * The ActionBarDrawerToggle is created in onCreate, synced in onPostCreate and told about
 * configuration changes, and it gets first refusal on option items, so the home button opens and
 * closes the drawer. Analytics activity start and stop are reported in onStart and onStop.
 */
package ir.melvono.playstore;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import ir.melvono.playstore.fragments.AppGroupFragment;
import ir.melvono.playstore.fragments.AppGridFragment;

public class AppsActivity extends ActionBarActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	CharSequence currentTitle;
	CharSequence initialTitle;

	private String[] menuTitles;

	/**
	 * These are defaults for a launch without extras. If extras exist but lack a key, getInt
	 * returns 0, so tabs becomes 0 and the grouped view is chosen.
	 */
	int tabs = 1;
	int groupId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tabs = extras.getInt("tabs");
			groupId = extras.getInt("groupid");
		}
		
		initialTitle = getTitle();
		currentTitle = initialTitle;

		menuTitles = getResources().getStringArray(R.array.Home_Menus);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer_list);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuTitles));
		drawerList.setOnItemClickListener(new AppsItemClickListener(this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Group ids 6 and 10 get their own bar backgrounds; every other id, including the default
		// 1, gets the apps background.
		switch (groupId) {
		case 6:
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_games));
			break;
		case 10:
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_widget));
			break;
		default:
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_apps));
			break;
		}

		drawerToggle = new AppsDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer_white, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle);

		// Only a fresh start builds the first fragment, because after recreation the fragment
		// manager has already restored it.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle is checked first: when it consumes the home press by opening or closing the
		// drawer, nothing below runs.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		boolean handled = false;
		switch (item.getItemId()) {
		// Handle search action
		case R.id.action_search:
			onSearchRequested();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setTitle(CharSequence title) {
		currentTitle = title;
		getSupportActionBar().setTitle(currentTitle);
	}

	/**
	 * This runs after onCreate and state restore, so the drawer indicator matches whether the
	 * drawer is currently open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Position 0 shows the grid when tabs is exactly 1 and the grouped view for any other value,
	 * and both are given groupid. Other positions show a MenuItemFragment titled
	 * menuTitles[position], so position must stay below its length. Each call replaces whatever is
	 * in content_frame and closes the drawer.
	 */
	final void selectItem(int position) {

		FragmentManager manager = getSupportFragmentManager();

		switch (position) {
		// Home
		case 0:
			setTitle(getResources().getString(R.string.app_name));
			if (tabs == 1) {
				Fragment appGridFragment = new AppGridFragment();

				Bundle args = new Bundle();
				args.putInt("groupid", groupId);
				appGridFragment.setArguments(args);
				manager.beginTransaction().replace(R.id.content_frame, appGridFragment).commit();
			} else {
				Fragment appGroupFragment = new AppGroupFragment();
				Bundle args = new Bundle();
				args.putInt("groupid", groupId);
				appGroupFragment.setArguments(args);
				manager.beginTransaction().replace(R.id.content_frame, appGroupFragment).commit();
			}

			break;
		default:
			setTitle(menuTitles[position]);
			Fragment menuItemFragment = new MenuItemFragment();
			manager.beginTransaction().replace(R.id.content_frame, menuItemFragment).commit();
			break;
		}
		drawerLayout.closeDrawers();
	}
	
}
