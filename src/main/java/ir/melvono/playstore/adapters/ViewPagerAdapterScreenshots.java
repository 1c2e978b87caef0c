/*
 * Makes a new ImageView for each page as the pager asks for it, hands its loading to the shared
 * ImageLoader and removes the view when the page is destroyed. Only images and hashCode are used;
 * the other constructor arguments are ignored.
 */
package ir.melvono.playstore.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.melvono.playstore.contentloaders.ImageLoader;

import java.util.ArrayList;

/** A page per screenshot URL, its image loaded into the page. */
public class ViewPagerAdapterScreenshots extends PagerAdapter {

	private final Context context;
	private final String[] images;
	/**
	 * Prefix of every cache key, so one URL under two prefixes is cached and fetched twice.
	 */
	private final String hashCode;
	private final ImageLoader loader;

	public ViewPagerAdapterScreenshots(Context context, String[] images, ArrayList<String> uri, String hashCode,
			boolean fullScreen) {
		this.context = context;
		this.images = images;
		this.hashCode = hashCode;
		this.loader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// hashCode abc with URL x.png gives the key abc|x.png; a page made again finds that bitmap
		// in memory.
		loader.DisplayImage(images[position], image, context, hashCode + "|" + images[position]);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
