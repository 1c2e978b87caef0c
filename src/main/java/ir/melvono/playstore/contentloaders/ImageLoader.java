/*
 * DisplayImage tags the view with the cache key and shows a cached bitmap at once. Otherwise it
 * shows the launcher icon and queues a download on a pool of three threads. A downloaded bitmap is
 * cached and posted to the main thread, where it is set only if the view still carries the same
 * key. Cache entries are only ever added, never removed.
 */
package ir.melvono.playstore.contentloaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import ir.melvono.playstore.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the UI thread, keeps them in memory under their cache key and
 * sets them on the views asking for them. A URL that fails leaves the placeholder.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * Synchronized because pool threads write while the UI thread reads.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so callbacks reach views on the UI thread whichever thread made
	 * the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
	}

	/**
	 * The context is ignored; one instance is shared by every caller, ImageLoader2 included.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	public void DisplayImage(final String url, final ImageView imageView, Context context, final String cacheKey) {
		// The tag is set first so the latest request on a view wins over downloads still running
		// for it.
		imageView.setTag(cacheKey);
		Bitmap cached = cache.get(cacheKey);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.ic_launcher);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download caches nothing, so the next request for that key tries again.
				if (bitmap == null)
					return;
				cache.put(cacheKey, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may ask for another image meanwhile.
						if (cacheKey.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits keep a stalled server from holding one of the
			// three threads for long.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null for data it can't decode, which DisplayImage treats as
				// failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
