/*
 * Robolectric tests that build AppsActivity and AppActivity from intents and check what they show.
 * They use TestSupport.waitUntil to wait for background loads to reach the views. Each test starts
 * with TestSupport.reset and ends with TestSupport.settle, so no state carries over between tests.
 * The helpers build an AppsActivity for a tabs and groupid pair, read which drawable the action
 * bar was created from, and find a pager page's grid by the tag FragmentPagerAdapter gives it.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.melvono.playstore.fragments.AppDetailFragment;
import ir.melvono.playstore.fragments.AppGridFragment;
import ir.melvono.playstore.fragments.AppGroupFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The apps browser, AppsActivity and AppActivity, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class AppsBrowserTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/**
	 * As the tests below expect, a tabs value of 1 gives a single grid and 2 a newest/top pager,
	 * while groupid picks the group and the bar drawable.
	 */
	private static AppsActivity apps(int tabs, int group) {
		Intent intent = new Intent().putExtra("tabs", tabs).putExtra("groupid", group);
		return Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
	}

	private static int actionBarBackground(AppsActivity activity) throws Exception {
		Object container = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		// Reads the private mBackground field of the action bar container by reflection, then asks
		// Robolectric which resource that drawable was created from.
		return shadowOf((Drawable) TestSupport.field(container, "mBackground")).getCreatedFromResId();
	}

	@Test
	public void groupGridShowsTheGroupsAppsAndOpensAppActivity() throws Exception {
		AppsActivity activity = apps(1, 6);
		assertEquals(R.drawable.action_bar_bg_games, actionBarBackground(activity));
		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(home instanceof AppGridFragment);
		final GridView grid = (GridView) home.getView().findViewById(R.id.gridView1);
		// The grid fills on a worker thread, so the count is polled; group 6 is expected to hold
		// two apps.
		TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);
		TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_appname);
		assertEquals("مسابقه ماشین", name.getText().toString());
		// Clicking position 1 must pass that app's id as an int extra, along with its name and
		// package, on to AppActivity.
		grid.performItemClick(null, 1, 1);
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(7, app.getIntExtra("AppID", 0));
		assertEquals("شطرنج", app.getStringExtra("App"));
		assertEquals("ir.example.chess", app.getStringExtra("PackName"));
	}

	private static GridView grid(Fragment group, int page) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
		// finds the grid on page 0 or page 1.
		Fragment grid = group.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
		return (GridView) grid.getView().findViewById(R.id.gridView1);
	}

	@Test
	public void otherTabsShowNewestAndTopPagesUnderTheAppsBar() throws Exception {
		AppsActivity activity = apps(2, 2);
		assertEquals(R.drawable.action_bar_bg_apps, actionBarBackground(activity));
		// Group 10 with the same tabs value must get a different bar drawable from group 2.
		assertEquals(R.drawable.action_bar_bg_widget, actionBarBackground(apps(2, 10)));
		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(home instanceof AppGroupFragment);
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewpager);
		assertEquals(activity.getString(R.string.top), pager.getAdapter().getPageTitle(1));
		final GridView newest = grid(home, 0);
		final GridView top = grid(home, 1);
		// Both pages load because the pager keeps the neighbouring page alive; each page is
		// expected to hold four apps.
		TestSupport.waitUntil(() -> newest.getAdapter().getCount() == 4 && top.getAdapter().getCount() == 4);
		TextView first = (TextView) top.getAdapter().getView(0, null, top).findViewById(R.id.txt_appname);
		assertEquals("دیکشنری", first.getText().toString());
	}

	@Test
	public void drawerEntriesShowTheirPageAndTheToggleSwapsTitles() throws Exception {
		AppsActivity activity = apps(1, 1);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
		assertEquals(3, drawer.getAdapter().getCount());
		// Item 1 of the three drawer entries must replace the content with a MenuItemFragment
		// whose view is a TextView showing the entry's title.
		drawer.performItemClick(null, 1, 1);
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof MenuItemFragment);
		assertEquals("دریافت ها", ((TextView) page.getView()).getText().toString());

		ActionBarDrawerToggle toggle = (ActionBarDrawerToggle) TestSupport.field(activity, "drawerToggle");
		// Opening the drawer shows the activity's initial title, and closing it brings back the
		// chosen page's title.
		toggle.onDrawerOpened(drawer);
		assertEquals(activity.initialTitle, activity.getSupportActionBar().getTitle());
		toggle.onDrawerClosed(drawer);
		assertEquals("دریافت ها", activity.getSupportActionBar().getTitle());
		// The search item must be handled, which means the call returns true.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search)));
	}

	@Test
	public void appActivityShowsTheDetailAndHomeOpensTheBrowser() throws Exception {
		Intent intent = new Intent().putExtra("AppID", 1).putExtra("App", "قرآن کریم").putExtra("PackName",
				"ir.example.quran");
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(detail instanceof AppDetailFragment);
		assertEquals("قرآن کریم", ((TextView) detail.getView().findViewById(R.id.apk_name)).getText().toString());
		final LinearLayout comments = (LinearLayout) detail.getView().findViewById(R.id.apk_comments);
		// The name shows at once from the extras. The two comments appear only after the
		// background fetch, which is why the test waits.
		TestSupport.waitUntil(() -> comments.getChildCount() == 2);

		// Home must start AppsActivity and finish AppActivity.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(AppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
