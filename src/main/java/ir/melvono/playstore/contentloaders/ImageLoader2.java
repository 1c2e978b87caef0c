/*
 * Keys icons by id and URL, so one URL under different apps is cached apart. An id of -1 falls
 * back to the bare URL; id 42 with URL u gives the key 42|u.
 */
package ir.melvono.playstore.contentloaders;

import android.content.Context;
import android.widget.ImageView;

/** The loader of app icons: hands each image on to ImageLoader, cached under its URL. */
public class ImageLoader2 {

	private static ImageLoader2 instance;
	private final ImageLoader loader;

	private ImageLoader2(Context context) {
		loader = ImageLoader.getInstance(context);
	}

	public static synchronized ImageLoader2 getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader2(context);
		return instance;
	}

	public void DisplayImage(long id, String url, ImageView imageView, Context context) {
		loader.DisplayImage(url, imageView, context, id == -1 ? url : id + "|" + url);
	}
}
