/*
 * Robolectric tests for ApkInfo, ScreenshotsViewer, LoginActivity and AddCommentActivity. Each
 * screen is driven through its views, and TestSupport.waitUntil polls until the background work
 * shows. Extras go in under the keys AppDetailFragment reads, and the expected screenshot URLs are
 * built from TestSupport.server.filesUrl. The login and comment tests share Public_Data.User_ID
 * and the Setting_UU and Setting_UP preferences, so their steps must run in the order written.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.melvono.playstore.util.ShareData;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** App details, screenshots, login and comments, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void apkInfoShowsTheAppItsScreenshotsAndCommentsAndOpensTheirScreens() throws Exception {
		// 1572864 bytes is 1536 KB, which becomes 1.5 MB after a second division by 1024; the size
		// check below expects that.
		Intent intent = new Intent().putExtra("Name", "قرآن کریم").putExtra("Vername", "1.2")
				.putExtra("Size", "1572864").putExtra("Rating", "4.5").putExtra("Downloads", "950")
				.putExtra("Description", "متن کامل قرآن با ترجمه").putExtra("Id", 1L);
		final ApkInfo info = Robolectric.buildActivity(ApkInfo.class, intent).setup().get();
		assertEquals("قرآن کریم", text(info, R.id.apk_name));
		assertEquals("1.5 MB", text(info, R.id.apk_size));
		assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.apk_rating)).getRating(), 0.01);
		final LinearLayout shots = (LinearLayout) info.findViewById(R.id.apk_screenshots);
		final LinearLayout comments = (LinearLayout) info.findViewById(R.id.apk_comments);
		// Screenshots and comments arrive only after the background fetch, and each list is
		// expected to hold two entries.
		TestSupport.waitUntil(() -> shots.getChildCount() == 2 && comments.getChildCount() == 2);
		assertEquals("sara: برنامه بسیار خوبی است", ((TextView) comments.getChildAt(0)).getText().toString());

		// Tapping the second shot must open the viewer at position 1 with the full list of URLs.
		shots.getChildAt(1).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals(ScreenshotsViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(List.of(TestSupport.server.filesUrl() + "shot1.png", TestSupport.server.filesUrl() + "shot2.png"),
				viewer.getStringArrayListExtra("url"));
		assertEquals(1, viewer.getIntExtra("position", 0));

		// The comment button must pass the long Id extra on as app_id.
		info.findViewById(R.id.btn_comment).performClick();
		Intent comment = shadowOf(info).getNextStartedActivity();
		assertEquals(AddCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(1L, comment.getLongExtra("app_id", 0));
	}

	@Test
	public void apkInfoShowsTheRowNamedByIdAndTable() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// This is called first; the test then expects playstore_category_apps to hold the row with
		// _id 3 when ApkInfo reads that table.
		ApplicationManager.GetAppsByCategory(host, 1, 2);
		Intent intent = new Intent().putExtra("_id", 3L).putExtra("tbl_name", "playstore_category_apps");
		final ApkInfo info = Robolectric.buildActivity(ApkInfo.class, intent).setup().get();
		// No Name extra is given, so the name can only come from the stored row.
		TestSupport.waitUntil(() -> text(info, R.id.apk_name).equals("کتابخانه"));
		assertEquals("کتاب های صوتی", text(info, R.id.apk_description));
		// The expected text means a stored size of 524288 bytes. One division by 1024 gives 512,
		// printed with one decimal because the unit is above bytes.
		assertEquals("512.0 KB", text(info, R.id.apk_size));
	}

	@Test
	public void screenshotsViewerPagesTheImagesFromTheStoreOrStaysEmpty() throws Exception {
		ArrayList<String> urls = new ArrayList<String>(
				List.of(TestSupport.server.filesUrl() + "shot1.png", TestSupport.server.filesUrl() + "shot2.png"));
		Intent intent = new Intent().putStringArrayListExtra("url", urls).putExtra("position", 1);
		ScreenshotsViewer viewer = Robolectric.buildActivity(ScreenshotsViewer.class, intent).setup().get();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.screenShotsPager);
		// The adapter may be set later, so the test polls for it along with the current page,
		// which must follow the position extra.
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getCurrentItem() == 1);
		assertEquals(2, pager.getAdapter().getCount());
		// Passes only once both page views hold decoded bitmaps.
		TestSupport.waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (!(((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable))
					return false;
			return pager.getChildCount() == 2;
		});

		// Without a url extra, the pager must be left with no adapter.
		ScreenshotsViewer empty = Robolectric.buildActivity(ScreenshotsViewer.class).setup().get();
		TestSupport.waitUntil(() -> true);
		assertNull(((ViewPager) empty.findViewById(R.id.screenShotsPager)).getAdapter());
	}

	/**
	 * Fills in both fields and taps login. The result arrives later, so callers wait for it.
	 */
	private static LoginActivity login(String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void loginStoresTheUserOrShowsTheErrorAndStaysOpen() throws Exception {
		final LoginActivity wrong = login("ali", "nope");
		// A wrong password must show the error dialog and keep the activity open, and Setting_UU
		// must read back as its default, No.
		TestSupport.waitUntil(() -> "نام کاربری و رمز عبور نا معتبر می باشند"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(wrong.isFinishing());
		assertEquals("No", ShareData.getData(wrong, "Setting_UU", "No"));

		final LoginActivity right = login("ali", "secret1");
		// A correct login must finish the activity and store the user name, the password's md5
		// from ApplicationManager.md5, and user id 11 in Public_Data.
		TestSupport.waitUntil(right::isFinishing);
		assertEquals("ali", ShareData.getData(right, "Setting_UU", "No"));
		assertEquals(ApplicationManager.md5("secret1"), ShareData.getData(right, "Setting_UP", "No"));
		assertEquals("11", Public_Data.User_ID);
	}

	/**
	 * Opens the comment screen for app 4, enters the text and a 4-star rating, and sends; the
	 * outcome arrives later.
	 */
	private static AddCommentActivity comment(String text) {
		AddCommentActivity screen = Robolectric
				.buildActivity(AddCommentActivity.class, new Intent().putExtra("app_id", 4L)).setup().get();
		((EditText) screen.findViewById(R.id.edt_comment)).setText(text);
		((RatingBar) screen.findViewById(R.id.ratingBar1)).setRating(4);
		screen.findViewById(R.id.btnsend_comment).performClick();
		return screen;
	}

	@Test
	public void aSentCommentShowsInTheDetailAndAFailedOneSaysSo() throws Exception {
		// The test expects user id 99 to make sending fail; 11 is the id the login test stores.
		Public_Data.User_ID = "99";
		final AddCommentActivity failed = comment("رد می شود");
		// A ProgressDialog is also an AlertDialog, so the wait skips it and holds out for the
		// error dialog.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ارسال نظر انجام نشد.", String.valueOf(shadowOf(error).getMessage()));
		assertFalse(failed.isFinishing());
		// After the failure, the typed text must still be in the field.
		assertEquals("رد می شود", ((EditText) failed.findViewById(R.id.edt_comment)).getText().toString());

		Public_Data.User_ID = "11";
		final AddCommentActivity sent = comment("عالی است");
		TestSupport.waitUntil(sent::isFinishing);
		// A new detail screen for app 4 must list the sent comment under the logged-in user's
		// name.
		final ApkInfo info = Robolectric.buildActivity(ApkInfo.class, new Intent().putExtra("Id", 4L)).setup().get();
		final LinearLayout comments = (LinearLayout) info.findViewById(R.id.apk_comments);
		TestSupport.waitUntil(() -> comments.getChildCount() == 1);
		assertEquals("ali: عالی است", ((TextView) comments.getChildAt(0)).getText().toString());
	}
}
