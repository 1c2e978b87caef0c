/*
 * Runs the app the way a host would. It starts a StoreServer on the directory named by the
 * store.data system property, routes the app's HTTP traffic through that server, launches
 * whichever activity the manifest marks as the launcher, and prints every visible text on its
 * screen. It asserts nothing; the printed output is the whole result.
 */
package ir.melvono.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StoreServer;

/**
 * The host's part, as README's start command runs it: starts the stand-in store, points the app
 * at it (its file addresses through it as a proxy), starts the launcher activity named in the
 * manifest and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start(System.getProperty("store.data", "stubs/store"));
		// Base_URL and the proxy properties must be set before the activity is built, because its
		// setup already begins requests.
		Public_Data.Base_URL = server.url();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The fixed one-second sleep lets background requests finish, and idling the looper then
		// applies the results they posted; an answer slower than that second is missing from the
		// printed screen.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		print(launcher.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Walks the view tree depth first and prints each visible TextView. An AdapterView with an
	 * adapter is walked through the views its adapter builds for every item, not through its
	 * laid-out children, so all rows print. Other ViewGroups are walked child by child. Visibility
	 * is checked only on the TextView itself, so text inside a hidden parent still prints.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) view).getText());
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
