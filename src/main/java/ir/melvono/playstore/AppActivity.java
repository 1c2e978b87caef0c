/*
 * Shows the detail screen for one app. onCreate reads the app id, name and package name from the
 * launching intent. When no package name arrived, it falls back to the intent's data string. It
 * then builds the side drawer and, on a fresh start, puts an AppDetailFragment into the content
 * frame with those three values as arguments. Titles go through the overridden setTitle, so
 * currentTitle and the support action bar stay in step. The action bar's home button opens
 * AppsActivity and finishes this activity instead of toggling the drawer.
 */
package ir.melvono.playstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.melvono.playstore.fragments.AppDetailFragment;

public class AppActivity extends ActionBarActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	CharSequence currentTitle;
	CharSequence initialTitle;

	private String[] menuTitles;

	/**
	 * These defaults apply when the intent carries no extras, and they are passed unchanged to the
	 * detail fragment.
	 */
	private int appId = 0;
	private String appName = "";
	private String packageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appId = extras.getInt("AppID");
			appName = extras.getString("App");
			// The empty-string default keeps the length check below from failing when the PackName
			// key is absent.
			packageName = extras.getString("PackName", "");
		}

		// An empty package name makes the whole data string of the intent stand in for it; any
		// exception is printed and the value left as it was.
		try {
			if (packageName.length() < 1)
				packageName = getIntent().getDataString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuTitles = getResources().getStringArray(R.array.Home_Menus);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer_list);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuTitles));

		drawerToggle = new AppDrawerToggle(this, this, drawerLayout, R.drawable.ic_ab_back, R.string.app_name, R.string.Apps);
		drawerLayout.setDrawerListener(drawerToggle);

		// This runs only on a fresh start, because after a recreation the fragment manager
		// restores the existing fragment and a second one is not built.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_home));
		getSupportActionBar().setTitle(getResources().getString(R.string.Apps));

		// This overwrites the title that selectItem stored in currentTitle with the activity's own
		// title; the overridden setTitle never calls super, so getTitle is not affected by it.
		initialTitle = getTitle();
		currentTitle = initialTitle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Handle search action
		case R.id.action_search:
			onSearchRequested();
			handled = true;
			break;
		case android.R.id.home:
			startActivity(new Intent(AppActivity.this, AppsActivity.class));
			AppActivity.this.finish();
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
	 * Position 0 builds the detail fragment from the intent-derived fields. Any other position
	 * shows a MenuItemFragment titled from menuTitles, so position must stay below
	 * menuTitles.length. Either way the drawer is closed and the row is marked checked.
	 */
	private void selectItem(int position) {

		FragmentManager manager = getSupportFragmentManager();

		switch (position) {
		case 0:
			setTitle(getResources().getString(R.string.app_name));
			Fragment appDetailFragment = new AppDetailFragment();

			Bundle args1 = new Bundle();
			args1.putInt("AppID", appId);
			args1.putString("App", appName);
			args1.putString("PackName",packageName);

			appDetailFragment.setArguments(args1);
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.content_frame, appDetailFragment).commit();
			break;
		default:
			setTitle(menuTitles[position]);
			Fragment menuItemFragment = new MenuItemFragment();
			manager.beginTransaction().replace(R.id.content_frame, menuItemFragment).commit();
			break;
		}
		drawerLayout.closeDrawers();
		drawerList.setItemChecked(position, true);
	}
}
