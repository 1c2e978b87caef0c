/*
 * Drives the category screen, the search screen and the market-link receiver under Robolectric
 * against a local StoreServer, and checks what they load, show and start. TestSupport restarts
 * that server before each test. Each test builds an activity, then polls with
 * TestSupport.waitUntil, because the screens fetch rows on background threads and post the results
 * to the main looper. Assertions read public fields such as Finalvalues, My_Grid and param, or
 * private ones through TestSupport.field. Free storage is registered before a category screen is
 * built, because with too little space the screen shows a dialog instead of loading. tearDown
 * stops the server and drains the looper so that background work ends inside the test that started
 * it.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melvono.playstore.util.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The category screen, the search screen and market links, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Keeps the rows' order, so assertions check sorting too; a row without a "name" key adds
	 * null, and the list comparison then fails.
	 */
	private static List<String> names(ArrayList<HashMap<String, String>> rows) {
		List<String> names = new ArrayList<String>();
		for (HashMap<String, String> row : rows)
			names.add(row.get("name"));
		return names;
	}

	/**
	 * A missing id gives a NullPointerException, and an id naming a non-text view gives a
	 * ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * setup runs create, start and resume, so loading has already begun when the caller starts
	 * waiting.
	 */
	private static MainActivityforcategory category(int number) {
		Intent intent = new Intent().putExtra("category", number);
		return Robolectric.buildActivity(MainActivityforcategory.class, intent).setup().get();
	}

	@Test
	public void categoryShowsItsNewestAndTopAppsPageByPageAndOpensApkInfo() throws Exception {
		// 100 MiB passes the screen's free-space check; the low-storage test below registers 5 MiB
		// to fail it.
		TestSupport.storage(100);
		final MainActivityforcategory screen = category(2);
		// Both lists are awaited because the newest and top grids load independently; waiting on
		// one alone would race the other.
		TestSupport.waitUntil(() -> screen.Finalvalues.size() == 4 && screen.Finalvalues_top.size() == 4);
		assertEquals(List.of("یادداشت", "کتابخانه", "دیکشنری", "قرآن کریم"), names(screen.Finalvalues));
		assertEquals(List.of("دیکشنری", "قرآن کریم", "کتابخانه", "یادداشت"), names(screen.Finalvalues_top));
		assertEquals(screen.getString(R.string.newest), screen.pager.getAdapter().getPageTitle(0));
		assertEquals(screen.getString(R.string.top), screen.pager.getAdapter().getPageTitle(1));
		assertEquals("0", ((TextView) screen.findViewById(R.id.txtupdatecount)).getText().toString());

		// Pager page 0 is the newest grid, so position 2 is the third-newest app; passing a null
		// convertView makes the adapter build a fresh row.
		GridView grid = (GridView) screen.pager.getChildAt(0).findViewById(R.id.gridView1);
		View row = grid.getAdapter().getView(2, null, grid);
		assertEquals("دیکشنری", text(row, R.id.txt_appname));
		assertEquals("2.0", text(row, R.id.txt_appversion));
		assertEquals("3.0 MB", text(row, R.id.txt_appsize));
		// The started intent carries the row's id, the category table name and a top flag of true,
		// even though the click is in the newest grid.
		grid.performItemClick(row, 2, 2);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ApkInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(2L, detail.getLongExtra("_id", 0));
		assertEquals("playstore_category_apps", detail.getStringExtra("tbl_name"));
		assertTrue(detail.getBooleanExtra("top", false));
	}

	@Test
	public void aPageWithoutRowsKeepsTheGridAndThePageNumber() throws Exception {
		TestSupport.storage(100);
		ActivityController<MainActivityforcategory> controller = Robolectric
				.buildActivity(MainActivityforcategory.class, new Intent().putExtra("category", 3)).setup();
		final MainActivityforcategory screen = controller.get();
		// Pages one and two of both grids, and more: category 3 has two apps, so page two is empty
		// and asked for again.
		TestSupport.waitUntil(() -> TestSupport.server.cookies.size() >= 6);
		assertEquals(List.of("ایمیل", "پیام رسان"), names(screen.Finalvalues));
		// Both counters stay at 2 after the empty page, so an empty answer does not advance the
		// page number.
		assertEquals(2, TestSupport.field(screen, "number"));
		assertEquals(2, TestSupport.field(screen, "number_top"));
		// Takes the screen out of the resumed state before tearDown stops the server.
		controller.pause().stop().destroy();
	}

	@Test
	public void lowStorageShowsTheDialogAndOkClosesTheScreen() {
		// 5 MiB is below the screen's free-space threshold, while the 100 MiB used elsewhere is
		// above it.
		TestSupport.storage(5);
		MainActivityforcategory screen = category(2);
		// Taking the latest dialog assumes the screen shows no other dialog after the storage
		// check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getText(R.string.remote_in_noSDspace), shadowOf(dialog).getMessage());
		// The neutral button is the dialog's only answer; idling the looper lets its click handler
		// run before isFinishing is read.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginEntryOpensLoginAndLogoutClearsTheStoredLogin() {
		TestSupport.storage(100);
		MainActivityforcategory screen = category(2);
		screen.findViewById(R.id.rel_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// With a stored password and a non-empty User_ID the screen treats the user as logged in,
		// so the same entry now asks for logout confirmation instead of starting LoginActivity.
		ShareData.saveData(screen, "Setting_UP", "secret1");
		Public_Data.User_ID = "11";
		screen.findViewById(R.id.rel_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No", ShareData.getData(screen, "Setting_UP", ""));
		assertEquals("", Public_Data.User_ID);
		// The category entry returns by finishing this screen rather than by starting another
		// activity.
		screen.findViewById(R.id.rel_category).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchShowsMatchesAndOpensApkInfoOrSaysNotFound() throws Exception {
		final SearchAPK search = Robolectric
				.buildActivity(SearchAPK.class, new Intent().putExtra("word", "دیکشنری")).setup().get();
		// My_Grid stays null until the results arrive, so its being set is the signal that the
		// search finished.
		TestSupport.waitUntil(() -> search.My_Grid != null);
		View row = search.My_Grid.getAdapter().getView(0, null, search.My_Grid);
		assertEquals("دیکشنری", text(row, R.id.txt_appname));
		assertEquals("3.0 MB", text(row, R.id.txt_appsize));
		// Unlike the category grid, this detail intent carries the row's name, id and download
		// path rather than a table name.
		search.My_Grid.performItemClick(row, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals("دیکشنری", detail.getStringExtra("Name"));
		assertEquals(2L, detail.getLongExtra("Id", 0));
		assertEquals("http://dl.appmarket.example/apkbib/dictionary.apk", detail.getStringExtra("Path"));

		// A special app's row gets the opaque highlight colour.
		final SearchAPK special = Robolectric
				.buildActivity(SearchAPK.class, new Intent().putExtra("word", "قرآن")).setup().get();
		TestSupport.waitUntil(() -> special.My_Grid != null);
		View highlighted = special.My_Grid.getAdapter().getView(0, null, special.My_Grid).findViewById(R.id.app_layout);
		assertEquals(0xFFF2F2BC, ((ColorDrawable) highlighted.getBackground()).getColor());

		final SearchAPK none = Robolectric
				.buildActivity(SearchAPK.class, new Intent().putExtra("word", "ناموجود")).setup().get();
		// With no match the screen reports through txt_Text, so waiting on that text also waits
		// for the search to finish.
		TestSupport.waitUntil(() -> none.txt_Text.getText().toString().equals(none.getString(R.string.not_found)));
	}

	@Test
	public void gridIconsAreTheStoreImages() throws Exception {
		final SearchAPK search = Robolectric
				.buildActivity(SearchAPK.class, new Intent().putExtra("word", "دیکشنری")).setup().get();
		TestSupport.waitUntil(() -> search.My_Grid != null);
		final ImageView icon = (ImageView) search.My_Grid.getAdapter().getView(0, null, search.My_Grid)
				.findViewById(R.id.img_appicon);
		// The stand-in's icon.png is 32 pixels wide, the placeholder 48.
		TestSupport.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32);
	}

	/**
	 * The intent carries ACTION_VIEW and the parsed URI, and setup runs create, so the receiver
	 * has parsed the link before this returns.
	 */
	private static IntentReceiver link(String uri) {
		return Robolectric.buildActivity(IntentReceiver.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
				.setup().get();
	}

	@Test
	public void marketLinksLookThePackageUp() throws Exception {
		final IntentReceiver details = link("market://details?id=ir.example.mail&hl=fa");
		// param holds only the id query value; the trailing hl parameter is dropped.
		assertEquals("ir.example.mail", details.param);
		TestSupport.waitUntil(() -> details.My_Grid != null);
		details.My_Grid.performItemClick(null, 0, 0);
		assertEquals("ir.example.mail", shadowOf(details).getNextStartedActivity().getStringExtra("PackageName"));

		// The pname: prefix and the web form of the link give the same package as the plain market
		// form.
		assertEquals("ir.example.mail", link("market://details?id=pname:ir.example.mail").param);
		assertEquals("ir.example.mail", link("http://market.android.com/details?id=ir.example.mail&hl=fa").param);
		// A pub: search puts the publisher name into param; the store has nothing under it, so the
		// screen ends on not_found.
		final IntentReceiver publisher = link("market://search?q=pub:ali");
		assertEquals("ali", publisher.param);
		TestSupport.waitUntil(
				() -> publisher.txt_Text.getText().toString().equals(publisher.getString(R.string.not_found)));
	}
}
