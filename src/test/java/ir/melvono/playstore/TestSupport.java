/*
 * Holds the single StoreServer that all tests use and resets the app's static state around it.
 * reset starts a new server and clears the session, the login and the cached database. storage
 * fakes free space on external storage. waitUntil and settle advance the Robolectric main looper
 * while real background threads run. Tests call reset in @Before and settle in @After, and they
 * read server.cookies to count the requests the server has received.
 */
package ir.melvono.playstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowStatFs;

import stubs.StoreServer;

/** The stand-in store for every test, and a fresh app state before each. */
public class TestSupport {

	/**
	 * Static so that any test can reach the running instance; reset replaces it, and settle stops
	 * it but keeps the reference.
	 */
	static StoreServer server;

	/** Points the app at a fresh stand-in and forgets the last test's database and login. */
	static void reset() throws Exception {
		// A server left over from an earlier reset is stopped first, so two never run at once.
		if (server != null)
			server.stop();
		server = StoreServer.start("stubs/store");
		Public_Data.Base_URL = server.url();
		// The store's file hosts that the code names are reached through the stand-in.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// An empty session id means the first request carries no cookie; the user id of 0 and type
		// of -1 leave no one logged in.
		Public_Data.MyPhpSeSID = "";
		Public_Data.User_ID = "0";
		Public_Data.User_Type = "-1";
		// Nulls the static db field of Database by reflection; if the field were renamed, this
		// would throw NoSuchFieldException and fail every test in setUp.
		Field db = Database.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** A private field of a screen, read as the test needs it. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class and not its superclasses;
		// setAccessible lets a private field be read.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Writable external storage with the given free space in MiB. */
	static void storage(long freeMiB) {
		File sdcard = Environment.getExternalStorageDirectory();
		sdcard.mkdirs();
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make one MiB; 100 MiB gives 25600
		// free blocks out of a fixed total of 1048576. The int cast holds only while freeMiB stays
		// below 8388608.
		ShadowStatFs.registerStats(sdcard, 1024 * 1024, (int) (freeMiB * 256), (int) (freeMiB * 256));
	}

	/** Lets the test's background work end within the test, with the stand-in stopped. */
	static void settle() throws Exception {
		// Stopping the server first keeps leftover requests from reaching it. Ten rounds of 20 ms
		// of looper time plus 20 ms of real sleep, about 400 ms in all, let pending callbacks run.
		server.stop();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Allows up to 500 rounds of 20 ms, at least ten seconds of real time. The condition is
		// checked after each looper advance, so it sees state that main-thread callbacks have set;
		// if it never holds, the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
