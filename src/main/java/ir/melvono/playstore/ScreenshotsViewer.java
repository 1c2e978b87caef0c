/*
 * Displays a swipeable pager of screenshots whose URLs arrive in the launching intent, with a
 * centred circle indicator. A background thread reads the "url" list and the "hashCode" extra into
 * fields. It then posts to the UI thread, which binds ViewPagerAdapterScreenshots and jumps to the
 * page given by the "position" extra. If no URLs are read, the pager gets no adapter.
 */
package ir.melvono.playstore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import ir.melvono.playstore.adapters.ViewPagerAdapterScreenshots;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ScreenshotsViewer extends FragmentActivity {

		/**
		 * Starts as a zero-length array, so the check on the UI thread sees it as empty until the
		 * URLs have been read.
		 */
		private String[] images = new String[] {};

		int position;
		String url;
		private String hashCode;
		Context context;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.screenshotsviewer);

			context = this;

			final ViewPager screenshots = (ViewPager) findViewById(R.id.screenShotsPager);
			final CirclePageIndicator pi = (CirclePageIndicator) findViewById(R.id.indicator);
			pi.setCentered(true);
			pi.setSnap(true);
			pi.setRadius(7.5f);
			pi.setFillColor(Color.BLACK);
			
			new Thread(new Runnable() {
				ArrayList<String> uri;
				@Override
				public void run() {

					try {
						HttpClient httpClient = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(
								httpClient.getParams(), 10000);
						
						// If the "url" extra is absent, uri is null and the next toArray call
						// throws. The catch logs it, images stays empty and nothing is bound.
						uri = getIntent().getStringArrayListExtra("url");
						hashCode = getIntent().getStringExtra("hashCode");
						
						// Passing the zero-length array makes toArray allocate a new array of the
						// list's size. For 3 URLs, images becomes a 3-element array.
						images = uri.toArray(images);

					} catch (Exception e) {
						e.printStackTrace();

					} finally {
						// Runs in finally, so the UI step happens even after a failure. It is
						// posted to the UI thread because the pager and indicator may only be
						// touched there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (images != null && images.length > 0) {
									screenshots.setAdapter(new ViewPagerAdapterScreenshots(context, images, uri, hashCode, true));
									pi.setViewPager(screenshots);
									// Falls back to the first page when no "position" extra is
									// given.
									screenshots.setCurrentItem(getIntent().getIntExtra("position", 0));
								}

							}
						});
					}

				}
			}).start();

		}

	}
