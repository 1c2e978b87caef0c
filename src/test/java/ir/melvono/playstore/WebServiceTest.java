/*
 * Calls ApplicationManager's request methods directly on the test thread against a fresh
 * StoreServer. Each test checks both the return values and what the calls leave in Public_Data,
 * ShareData and the Database. A bare Activity built in setUp serves only as the context. Because
 * these calls block until the answer arrives, no looper polling is needed. There is no tearDown,
 * so each test's server is stopped by the next test's reset.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import ir.melvono.playstore.util.ShareData;
import ir.melvono.playstore.webservices.ApplicationManager;
import ir.melvono.playstore.webservices.EnumResponseStatus;
import ir.melvono.playstore.webservices.ResponseHandler;

import java.io.ByteArrayInputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ApplicationManager's calls against the stand-in store, as the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Keeps the list order, so the assertions check the store's sorting as well as which apps come
	 * back.
	 */
	private static List<Long> ids(List<PlayStore_Application> apps) {
		List<Long> ids = new ArrayList<Long>();
		for (PlayStore_Application app : apps)
			ids.add(app.get_appid());
		return ids;
	}

	@Test
	public void loginKeepsTheUserAndAWrongPasswordKeepsTheStoredLogin() {
		// A successful login sets User_ID and User_Type and stores the user name under Setting_UU.
		assertTrue(ApplicationManager.User_Login(activity, "ali", "secret1"));
		assertEquals("11", Public_Data.User_ID);
		assertEquals("1", Public_Data.User_Type);
		assertEquals("ali", ShareData.getData(activity, "Setting_UU", "No"));

		// The failed login returns false and changes nothing that the first login set, including
		// the md5 of the first password under Setting_UP.
		assertFalse(ApplicationManager.User_Login(activity, "sara", "wrong"));
		assertEquals("11", Public_Data.User_ID);
		assertEquals("ali", ShareData.getData(activity, "Setting_UU", "No"));
		assertEquals(ApplicationManager.md5("secret1"), ShareData.getData(activity, "Setting_UP", "No"));
	}

	@Test
	public void commentOfAKnownUserShowsInTheDetailAndAnUnknownUserIsRefused() {
		// The store refuses a comment from a user id it does not know.
		Public_Data.User_ID = "99";
		assertFalse(ApplicationManager.Send_Comment(activity, "4", "ناشناس", "3.0"));

		Public_Data.User_ID = "12";
		assertTrue(ApplicationManager.Send_Comment(activity, "4", "خیلی خوب", "5.0"));
		// GetAppDetails returns the HTTP status and stores the app's comments; the author read
		// back is the store's name for user 12, not a value passed to Send_Comment.
		assertEquals(200, ApplicationManager.GetAppDetails(activity, "4", "playstore_apps"));
		Cursor comments = Database.getInstance(activity).getComments(4);
		assertTrue(comments.moveToFirst());
		assertEquals("sara", comments.getString(0));
		assertEquals("خیلی خوب", comments.getString(1));
		assertEquals(1, comments.getCount());
	}

	@Test
	public void checkVersionOffersTheNewestApkOnlyToOlderVersions() {
		// For version "2" the answer holds six entries: the update's -1 at index 0, its APK link
		// at 2, and message 7 from index 3 on. For version "3" only message 7's three entries come
		// back.
		List<String> older = ApplicationManager.Check_Update(activity, "2");
		assertEquals(6, older.size());
		assertEquals("-1", older.get(0));
		assertEquals(TestSupport.server.filesUrl() + "playstore-3.apk", older.get(2));
		assertEquals("7", older.get(3));
		assertEquals(Arrays.asList("7", "دسته های جدید به فروشگاه اضافه شد", ""),
				ApplicationManager.Check_Update(activity, "3"));
	}

	@Test
	public void listsArePagedAndSortedAndAPagePastTheEndIsEmpty() {
		// These calls ask for gzip, so each answer here is read unzipped.
		assertEquals(Arrays.asList(8L, 7L, 6L), ids(ApplicationManager.GetApps(activity, 1)));
		// Pages hold three apps, newest first: page 1 gives 8, 7, 6 and page 3 gives 2, 1, so the
		// store has eight apps, and page 4 is an empty list rather than an error.
		assertEquals(Arrays.asList(2L, 1L), ids(ApplicationManager.GetApps(activity, 3)));
		assertTrue(ApplicationManager.GetApps(activity, 4).isEmpty());
		assertEquals(Arrays.asList(5L, 7L, 8L), ids(ApplicationManager.GetTopApps(activity, 1)));
		assertEquals(Arrays.asList(4L, 3L, 2L), ids(ApplicationManager.GetAppsByCategory(activity, 1, 2)));
		// Category 2 has four apps, so its second page holds only the remaining id 1.
		assertEquals(Arrays.asList(1L), ids(ApplicationManager.GetAppsByCategory(activity, 2, 2)));
		assertEquals(Arrays.asList(2L, 1L, 3L), ids(ApplicationManager.GetTopAppsByCategory(activity, 1, 2)));

		// The category call also stored its rows; reading them with the same 1 and 2 gives the
		// same three, with the app name in column 3.
		Cursor stored = Database.getInstance(activity).Play_Store_get_Apps(1, 2);
		assertEquals(3, stored.getCount());
		stored.moveToFirst();
		assertEquals("کتابخانه", stored.getString(3));
	}

	@Test
	public void searchFindsByNameAndPackageAndAnUnknownPackageIsEmpty() {
		List<PlayStore_Application> found = ApplicationManager.SearchApps(activity, "دیکشنری");
		assertEquals(Arrays.asList(2L), ids(found));
		assertEquals("ir.example.dictionary", found.get(0).get_packagename());
		// The size is in bytes: 3145728 is 3 × 1024 × 1024, which the screens show as "3.0 MB".
		assertEquals(3145728, found.get(0).get_filesize());
		assertEquals(Arrays.asList(6L), ids(ApplicationManager.SearchAppsbyPackage(activity, "ir.example.mail")));
		assertTrue(ApplicationManager.SearchAppsbyPackage(activity, "ir.example.none").isEmpty());
	}

	@Test
	public void detailStoresScreenshotsCommentsAndRelatedApps() {
		assertEquals(200, ApplicationManager.GetAppDetails(activity, "1", "playstore_apps"));
		Database db = Database.getInstance(activity);
		assertEquals(Arrays.asList(TestSupport.server.filesUrl() + "shot1.png", TestSupport.server.filesUrl() + "shot2.png"),
				db.getScreenshots(1));
		assertEquals(2, db.getComments(1).getCount());
		Cursor app = db.getApp("playstore_apps", 1);
		assertTrue(app.moveToFirst());
		assertEquals("قرآن کریم", app.getString(3));
		// Reads the static database field directly to count the stored related apps.
		assertEquals(3, Database.database.rawQuery("SELECT * FROM related_apps", null).getCount());
		// Closing and reopening shows that the comments were written to the database, not held in
		// memory.
		db.close();
		assertEquals(2, Database.getInstance(activity).getComments(1).getCount());
	}

	@Test
	public void responseHandlerReadsTheStatusAndErrorsOfAnIndentedAnswer() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ResponseHandler handler = new ResponseHandler();
		// The indentation adds whitespace text between the elements, which must not disturb
		// reading the status or the error entries.
		String answer = "<response>\n <status>FAIL</status>\n <errors>\n  <entry>x</entry>\n </errors>\n</response>";
		factory.newSAXParser().parse(new ByteArrayInputStream(answer.getBytes("UTF-8")), handler);
		assertEquals(EnumResponseStatus.FAIL, handler.getStatus());
		assertEquals(Arrays.asList("x"), handler.getErrors());
	}

	@Test
	public void myAppsAnswersOnlyTheAppsTheStoreHasNewer() {
		// Only the version string and package name matter here: 10 for the quran package and 30
		// for the mail package, and the store answers only the quran app, id 1.
		PlayStore_Application quran = new PlayStore_Application(0, "", "10", 0, "", "", 0, 0);
		quran.set_packagename("ir.example.quran");
		PlayStore_Application mail = new PlayStore_Application(0, "", "30", 0, "", "", 0, 0);
		mail.set_packagename("ir.example.mail");
		assertEquals(Arrays.asList(1L), ids(ApplicationManager.SendApps(activity, Arrays.asList(quran, mail))));
	}

	@Test
	public void theSessionCookieOfOneAnswerGoesWithTheNextRequest() {
		// The first request goes out without a cookie; the session cookie from its answer is kept
		// in MyPhpSeSID.
		ApplicationManager.GetApps(activity, 1);
		String session = Public_Data.MyPhpSeSID;
		assertTrue(session.startsWith("PHPSESSID="));
		ApplicationManager.GetTopApps(activity, 1);
		List<String> cookies = TestSupport.server.cookies;
		// server.cookies holds each request's cookie in arrival order, as an empty string when
		// none was sent.
		assertEquals("", cookies.get(0));
		assertEquals(session, cookies.get(1));
		assertEquals(session, Public_Data.MyPhpSeSID);
	}
}
