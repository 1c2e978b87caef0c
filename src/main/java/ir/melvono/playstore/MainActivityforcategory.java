/*
 * Shows apps of one category, picked by the "category" intent extra, in two grids on a two-page
 * ViewPager with a title indicator. onCreate checks external storage, prunes old downloaded apks
 * on a background thread, counts pending updates, wires the header buttons, then fills both grids
 * from rows already in the local database and attaches click and scroll listeners. When a grid
 * scrolls to its end and no fetch is running, an AsyncTask asks the web service for the next page
 * on a worker thread. Back on the UI thread it reads the rows that follow the grid's current size
 * from the database and appends them. The loadingMore flags and the page counters are the state
 * shared between the scroll listeners and the tasks.
 */
package ir.melvono.playstore;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import ir.melvono.playstore.adapters.ViewPagerAdapterCategory;
import ir.melvono.playstore.contentloaders.ImageLoader;
import ir.melvono.playstore.contentloaders.ImageLoader2;
import ir.melvono.playstore.util.ShareData;
import ir.melvono.playstore.util.SizeFixer;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are shared by the inner listeners, tasks and adapters, so they live on the activity
 * rather than in onCreate.
 */
public class MainActivityforcategory extends FragmentActivity {
	
	/**
	 * Grid on the first pager page, fed from Play_Store_get_Apps rows and extended by Get_Apps.
	 */
	private GridView Grid_New;
	private Database db;
	private View featuredView;
	private View View_top;
	/**
	 * Set from the intent in onCreate and passed to every database query and web service call
	 * here, so both grids show the same category.
	 */
	private int CategoryNumber = 0;
	private Context mContext;
	/**
	 * values holds the batch most recently read from the database; Finalvalues is the whole list
	 * the first grid's adapter displays.
	 */
	ArrayList<HashMap<String, String>> values;
	ArrayList<HashMap<String, String>> Finalvalues;
	
	ArrayList<HashMap<String, String>> values_top;
	ArrayList<HashMap<String, String>> Finalvalues_top;
	
	ArrayList<HashMap<String, String>> values_cc;
	ArrayList<HashMap<String, String>> Finalvalues_cc;
	
	ArrayList<HashMap<String, String>> values_dd;
	ArrayList<HashMap<String, String>> Finalvalues_dd;
	
	private ViewAppAdapter myAdapter;
	private ViewAppAdapter myAdapter_top;
	
	private GridView Grid_Top;
	
	/**
	 * Only read by latestClick, where it is passed to getApkId together with the apk id.
	 */
	private long store_id;
	private final String SDCARD = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Hidden folder under the external storage root; its apks subfolder is created and pruned in
	 * onCreate.
	 */
	private String LOCAL_PATH = SDCARD + "/.Play-Store";
	private ProgressBar ProgressBar_Center;
	private ProgressBar ProgressBar_Bottom;
	/**
	 * Next web service page to request for each grid, starting at 1 and advanced by the tasks only
	 * after a page yields rows.
	 */
	private int number = 1;
	private int number_top = 1;
	
	private ProgressBar ProgressBar_Center_top;
	private ProgressBar ProgressBar_Bottom_top;
	ViewPager pager;
	int counter = 0;
	/**
	 * Starts true so the first grid's scroll listener cannot start a fetch while the initial
	 * Get_Apps from onCreate is pending; loadingMore_top starts false, so the top grid may fetch
	 * on its first scroll callback that reaches the end.
	 */
	private boolean loadingMore = true;
	private boolean loadingMore_top;
	/**
	 * Selects the row layout and binding in AvailableListAdapter and drives back-key handling;
	 * starts at STORES.
	 */
	private ListDepth depth = ListDepth.STORES;

	ImageLoader loader;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aptoide);
		// With no "category" extra the screen falls back to category 3.
		CategoryNumber = getIntent().getIntExtra("category", 3);

		// Free space is computed only when the storage root exists and is writable; otherwise the
		// else branch shows a dialog and leaves.
		File sdcard_file = new File(SDCARD);
		if (sdcard_file.exists() && sdcard_file.canWrite()) {

			StatFs stat = new StatFs(sdcard_file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are converted to MiB by two integer divisions. Example: 2000 free blocks
			// of 4096 bytes give 8,192,000 bytes, then 8000 KiB, then 7 MiB, which is under 10 and
			// shows the dialog.
			long SDSpace = blockSize * availableBlocks;
			SDSpace = SDSpace / 1024;
			SDSpace = SDSpace / 1024;
			if (SDSpace < 10) {
				AlertDialog upd_alrt = new AlertDialog.Builder(this).create();
				upd_alrt.setIcon(android.R.drawable.ic_dialog_alert);
				upd_alrt.setTitle(getText(R.string.remote_in_noSD_title));
				upd_alrt.setMessage(getText(R.string.remote_in_noSDspace));
				upd_alrt.setButton(DialogInterface.BUTTON_NEUTRAL, getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish(); // exit activity
							}
						});
				upd_alrt.show();
				// Returning here is required: featuredView, View_top and db are only set in the
				// else branch, and the grid setup after the if/else dereferences them.
				return;
			} else {
				mContext = this;
				SharedPreferences sPref = PreferenceManager
						.getDefaultSharedPreferences(mContext);

				if (sPref.getInt("scW", 0) == 0 || sPref.getInt("scH", 0) == 0) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				}
				/* creates necessary folders on external storage */
				File file = new File(LOCAL_PATH + "/apks");
				// mkdirs also creates the .Play-Store parent if it is missing.
				if (!file.exists())
					file.mkdirs();

				// Scanning and deleting files runs on its own thread so the disk work stays off
				// the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						File dir = new File(LOCAL_PATH + "/apks");
						File[] files = dir.listFiles();
						for (File f : files) {

							// The long literal 86400L keeps the product in long arithmetic: 31
							// days is 2,678,400,000 ms, which would overflow an int (maximum
							// 2,147,483,647).
							long lastmodified = f.lastModified();

							// deletes files older than 31 days (86400 sec = 1 day)
							if ((lastmodified + ((86400L * 1000) * 31)) < System
									.currentTimeMillis()) {
								f.delete();
							}
						}
					}
				}).start();

				// The same Database instance serves all queries here and in latestClick and the
				// tasks.
				db = Database.getInstance(mContext);
				
				// Any exception in this block is swallowed, so if a header view lookup fails the
				// later listeners are not attached, but pager setup still runs.
				try {
					// Counts rows whose column 1 value is greater than column 2. Example: rows
					// (5,4) and (3,3) give a count of 1; an empty cursor gives 0.
					Cursor cc = db.playstore_getUpdatesApps();
					TextView txt_update_count = (TextView) findViewById(R.id.txtupdatecount);
					txt_update_count.setVisibility(View.VISIBLE);
					
					int updatecount = 0;
					cc.moveToFirst();
					while (cc.isAfterLast() == false) {
						int current = cc.getInt(1);
						int official = cc.getInt(2);
						if (current > official)
							updatecount++;
						cc.moveToNext();
					}
					cc.close();
					
					txt_update_count.setText(String.valueOf(updatecount));
					
					
					findViewById(R.id.rel_update).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Leaves a flag in the static Public_Data before closing, for code
							// outside this activity to read.
							Public_Data.ShowUpdates = 1;
							finish();
						}
					});
					
					
					// The category and search buttons only close this screen.
					findViewById(R.id.rel_category).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					
					
					findViewById(R.id.rel_btsearch).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					
					
					findViewById(R.id.rel_login).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// A missing "Setting_UP" value defaults to "No", which is treated as
							// logged out and opens LoginActivity; any other value leads to the
							// logout prompt.
							if (ShareData.getData(MainActivityforcategory.this, "Setting_UP", "No").equals("No")) {

								Intent i = new Intent(MainActivityforcategory.this,LoginActivity.class);
								startActivity(i);

							} else {

								AlertDialog alertDialog = new AlertDialog.Builder(MainActivityforcategory.this).create();

								alertDialog.setTitle("خروج");
								alertDialog.setMessage("شما قبلا به سیستم وارد شده اید . آیا قصد خارج شدن از سیستم را دارید ؟");

								// The negative button has no action; the dialog dismisses itself
								// when any of its buttons is pressed.
								alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "خیر", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int w) {

									}
								});

								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d,int w) 
									{
                                     // Logging out resets both saved flags to "No" and clears the
                                     // static user fields, then shows a confirmation whose button
                                     // does nothing but dismiss.
                                     ShareData.saveData(MainActivityforcategory.this, "Setting_UP","No");
                                     ShareData.saveData(MainActivityforcategory.this, "Setting_UU","No");
                                     Public_Data.User_ID="";
                                     Public_Data.User_Type="";
                                     
 								    AlertDialog alertDialog = new AlertDialog.Builder(MainActivityforcategory.this).create();
 				                    alertDialog.setTitle("خروج");
 			                        alertDialog.setMessage("عملیات خروج با موفقیت به پایان رسید");
 			 
 				                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", new DialogInterface.OnClickListener() {
 							             public void onClick(DialogInterface arg0, int arg1)
 							             {

 							             }
 					                    });
 				                    alertDialog.show();	                                     
									}
								});

								
								alertDialog.show();

							}

						}
					});
					
					
				} catch (Exception e) { }

				/* initialize fragments and their elements */
				TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
				pager = (ViewPager) findViewById(R.id.viewpager);

				
				// Both pages inflate the same layout, so every later lookup of progressBar_Center,
				// progressBar_Bottom or gridView1 must go through the specific page view.
				featuredView = LayoutInflater.from(mContext).inflate(R.layout.featured, null);
				View_top = LayoutInflater.from(mContext).inflate(R.layout.featured, null);
				// List order is page order: index 0 is the category grid and index 1 the top grid,
				// which onKeyDown's getCurrentItem check relies on.
				ArrayList<View> views = new ArrayList<View>();
				views.add(featuredView);
				views.add(View_top);
				
				
				pager.setAdapter(new ViewPagerAdapterCategory(mContext, views));
				/* link the fragments pager with the indicator */

				indicator.setViewPager(pager);
			}
			
			
			
		} else {
			AlertDialog upd_alrt = new AlertDialog.Builder(this).create();
			upd_alrt.setIcon(android.R.drawable.ic_dialog_alert);
			upd_alrt.setTitle(getText(R.string.remote_in_noSD_title));
			upd_alrt.setMessage(getText(R.string.remote_in_noSD));
			upd_alrt.setButton(DialogInterface.BUTTON_NEUTRAL, getText(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish(); // exit activity
						}
					});
			upd_alrt.show();
			return;

		}

		
		// The center bar stays visible until data exists; the bottom bar is hidden until a scroll
		// fetch begins.
		ProgressBar_Center = (ProgressBar) featuredView
				.findViewById(R.id.progressBar_Center);
		ProgressBar_Bottom = (ProgressBar) featuredView
				.findViewById(R.id.progressBar_Bottom);
		ProgressBar_Bottom.setVisibility(View.GONE);
		
		
		
		ProgressBar_Center_top = (ProgressBar) View_top
				.findViewById(R.id.progressBar_Center);
		ProgressBar_Bottom_top = (ProgressBar) View_top
				.findViewById(R.id.progressBar_Bottom);
		ProgressBar_Bottom_top.setVisibility(View.GONE);

		// Offset 0 reads from the first cached row. Columns used: 0 id, 3 name, 4 version, 7 size,
		// 10 icon file name, 15 vip, 19 rating.
		final Cursor c = db.Play_Store_get_Apps(0, CategoryNumber);

		
		values = new ArrayList<HashMap<String, String>>();
		Finalvalues = new ArrayList<HashMap<String, String>>();
		
		for (c.moveToFirst(); c.isAfterLast() == false; c.moveToNext()) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("name", c.getString(3));
			// The icon address is a fixed base plus the file name from column 10.
			item.put("icon", "http://files.market.example/apkbib/" + c.getString(10));
			item.put("rating", c.getString(19));
			item.put("id", c.getString(0));
			item.put("version", c.getString(4));
			item.put("size", c.getString(7));
			item.put("vip", c.getString(15));
			System.out.println(c.getInt(15));

			values.add(item);
		}
		c.close();
		
		Grid_New = (GridView) featuredView.findViewById(R.id.gridView1);
		try {
			Finalvalues.clear();
			// From here Finalvalues is the very list the adapter holds, so later addAll
			// calls on Finalvalues change what the grid shows once notifyDataSetChanged runs.
			Finalvalues = values;
			// The center bar is hidden only when cached rows exist; otherwise it stays until
			// Get_Apps finishes.
			if(Finalvalues.size()>0)
			ProgressBar_Center.setVisibility(View.INVISIBLE);
			myAdapter = new ViewAppAdapter(mContext, Finalvalues);
			Grid_New.setAdapter(myAdapter);
		} catch (Exception e) {
		}
		
		// The top grid repeats the same read with Play_Store_get_Apps_top and the same column
		// layout.
		final Cursor g = db.Play_Store_get_Apps_top(0, CategoryNumber);
		
		values_top = new ArrayList<HashMap<String, String>>();
		Finalvalues_top = new ArrayList<HashMap<String, String>>();
		
		for (g.moveToFirst(); g.isAfterLast() == false; g.moveToNext()) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("name", g.getString(3));
			item.put("icon", "http://files.market.example/apkbib/" + g.getString(10));
			item.put("rating", g.getString(19));
			item.put("id", g.getString(0));
			item.put("version", g.getString(4));
			item.put("size", g.getString(7));
			item.put("vip", g.getString(15));

			values_top.add(item);
		}
		g.close();
		
		Grid_Top = (GridView) View_top.findViewById(R.id.gridView1);
		try {
			Finalvalues_top.clear();
			// Same aliasing as the first grid: Finalvalues_top becomes the list myAdapter_top
			// holds.
			Finalvalues_top = values_top;
			if(Finalvalues_top.size()>0)
			ProgressBar_Center_top.setVisibility(View.INVISIBLE);
			
			myAdapter_top = new ViewAppAdapter(mContext, Finalvalues_top);
			Grid_Top.setAdapter(myAdapter_top);
			
		} catch (Exception e) {
		}
		
		Grid_Top.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent i = new Intent(MainActivityforcategory.this,ApkInfo.class);
				// The grid position indexes Finalvalues_top directly. The stored id
				// must be a decimal number or parseLong throws.
				i.putExtra("_id",Long.parseLong(Finalvalues_top.get(position).get("id")));
				i.putExtra("top",true);
				i.putExtra("tbl_name", "playstore_topapps");
				i.putExtra("category", Category.TOP.ordinal());
				startActivity(i);
				
			}
		});
		
		// Opens ApkInfo for the tapped row, passing the category table name with the same top flag
		// and category ordinal as the top grid.
		Grid_New.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent i = new Intent(MainActivityforcategory.this,ApkInfo.class);
				i.putExtra("_id",Long.parseLong(Finalvalues.get(position).get("id")));
				i.putExtra("top",true);
				i.putExtra("tbl_name", "playstore_category_apps");
				i.putExtra("category", Category.TOP.ordinal());
				startActivity(i);
			}
		});
		
		Grid_Top.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The last item is on screen when first visible plus visible count equals the
				// total. Example: first 12, 8 visible, 20 total gives 20, so a fetch starts; an
				// empty grid (0 + 0 == 0) matches too.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// onPreExecute sets loadingMore_top synchronously inside execute on the UI thread,
				// so further onScroll calls in the same scroll see the flag and start no second
				// task.
				if ((lastInScreen == totalItemCount) && !(loadingMore_top)) {
					ProgressBar_Bottom_top.setVisibility(View.VISIBLE);
					final Get_topApps New_Apps = new Get_topApps();
					// From Honeycomb on, plain execute runs tasks one at a time; the thread pool
					// lets the two grids' fetches run in parallel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						New_Apps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						New_Apps.execute();
				}

			}
		});
		
		Grid_New.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && !(loadingMore)) {
					ProgressBar_Bottom.setVisibility(View.VISIBLE);
					final Get_Apps New_Apps = new Get_Apps();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						New_Apps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						New_Apps.execute();
				}

			}
		});

		// The first page for the category grid is fetched right away; the top grid waits for its
		// own scroll callback.
		final Get_Apps New_Apps = new Get_Apps();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			New_Apps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			New_Apps.execute();

		
	}

	/**
	 * The id lookup runs on a worker thread to keep the database off the UI thread; the result
	 * goes back through runOnUiThread, where -1 means not found and shows a toast instead of
	 * opening ApkInfo.
	 */
	protected void latestClick(String apkid) {
		final String apkidfinal = apkid;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final long id = db.getApkId(apkidfinal,store_id);
				System.out.println("Getting Latest id" + id);
				if (id != -1) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Intent i = new Intent(MainActivityforcategory.this,
									ApkInfo.class);
							i.putExtra("_id", id);
							i.putExtra("tbl_name", "playstore_category_apps");
							i.putExtra("top", false);
							i.putExtra("category", Category.INFOXML.ordinal());
							startActivity(i);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast toast = Toast.makeText(
									mContext,
									mContext.getString(R.string.error_latest_apk),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			}
		});
		thread.start();
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Back is consumed only when depth is not STORES and the pager is on page 1. The five listed
	 * depths jump to CATEGORY1; any other depth steps to the previous constant in declaration
	 * order.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& !this.depth.equals(ListDepth.STORES)
				&& pager.getCurrentItem() == 1) {

			
			if (this.depth.equals(ListDepth.TOPAPPS)
					|| this.depth.equals(ListDepth.LATEST_LIKES)
					|| this.depth.equals(ListDepth.LATEST_COMMENTS)
					|| this.depth.equals(ListDepth.RECOMMENDED)
					|| this.depth.equals(ListDepth.ALLAPPLICATIONS)) {
				this.depth = ListDepth.CATEGORY1;
			}

			else {
				this.depth = ListDepth.values()[this.depth.ordinal() - 1];
			}

		} else {

			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	/**
	 * Row layout and binding both depend on depth, so newView and bindView must switch over the
	 * same cases or a row would be bound against the wrong layout.
	 */
	public class AvailableListAdapter extends CursorAdapter {

		public AvailableListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			// Stores the shared ImageLoader in the activity's loader field, which bindView uses.
			loader = ImageLoader.getInstance(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			switch (depth) {
			case APPLICATIONS:
			case TOPAPPS:
			case RECOMMENDED:
			case ALLAPPLICATIONS:
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder == null) {
					holder = new ViewHolder();
					holder.name = (TextView) view
							.findViewById(R.id.txt_appname);
					holder.icon = (ImageView) view
							.findViewById(R.id.img_appicon);
					view.setTag(holder);
				}

				holder.name.setText(cursor.getString(1));

				// The image is cached under the key apkid|vercode, so a new version code fetches a
				// new icon.
				loader.DisplayImage(
						cursor.getString(cursor.getColumnIndex("iconspath"))
								+ cursor.getString(cursor
										.getColumnIndex("imagepath")),
						holder.icon,
						context,
						cursor.getString(cursor.getColumnIndex("apkid")) + "|"
								+ cursor.getString(cursor.getColumnIndex("vercode")));
				holder.vername.setText(cursor.getString(2));
				
				// An unparseable or missing rating shows as 0.
				try {
					
					holder.rating
						.setRating(Float.parseFloat(cursor.getString(5)));
					
				} catch (Exception e) {
					holder.rating.setRating(0);
				}

				holder.downloads.setText(cursor.getString(6));

				break;
			case STORES:

				ImageView avatar = (ImageView) view.findViewById(R.id.avatar);

				// The avatar address's hashCode, as a string, is the cache key for the store
				// image.
				String hashcode = "" + cursor.getString(cursor.getColumnIndex("avatar")).hashCode();
				loader.DisplayImage( cursor.getString(cursor.getColumnIndex("avatar")),
						avatar, context,hashcode);

				((TextView) view.findViewById(R.id.store_name)).setText(cursor
						.getString(cursor.getColumnIndex("name")));
				// PARSED and PARSING show the download count, QUEUED shows a preparing message and
				// FAILED a failure message; any other status leaves the text as the layout or a
				// reused row had it.
				if (cursor.getString(cursor.getColumnIndex("status"))
						.equals("PARSED"))
					((TextView) view.findViewById(R.id.store_dwn_number))
							.setText(cursor.getString(cursor
									.getColumnIndex("downloads")) + " downloads");

				if (cursor.getString(cursor.getColumnIndex("status"))
						.equals("QUEUED"))
					((TextView) view.findViewById(R.id.store_dwn_number))
							.setText(MainActivityforcategory.this.getString(R.string.preparing_to_load));

				if (cursor.getString(cursor.getColumnIndex("status"))
						.equals("PARSING"))
					((TextView) view.findViewById(R.id.store_dwn_number))
							.setText(cursor.getString(cursor
									.getColumnIndex("downloads")) + " downloads");

				if (cursor.getString(cursor.getColumnIndex("status"))
						.equals(Server.State.FAILED.name()))
					((TextView) view.findViewById(R.id.store_dwn_number))
							.setText(R.string.loading_failed);

				// Stores that are FAILED or PARSED have their view tag set to 1, marking them as
				// finished loading.
				if (cursor.getString(cursor.getColumnIndex("status"))
						.equals(Server.State.FAILED.name())
						|| cursor.getString(cursor.getColumnIndex("status"))
								.equals(Server.State.PARSED.name())) {
					view.setTag(1);
				}

				break;

			case CATEGORY1:

				((TextView) view.findViewById(R.id.category_name))
						.setText(cursor.getString(1));

				break;
			case CATEGORY2:

				((TextView) view.findViewById(R.id.category_name))
						.setText(cursor.getString(1));

				break;
			

			case LATEST_LIKES:

				((TextView) view.findViewById(R.id.app_name)).setText(cursor
						.getString(cursor.getColumnIndex("name")));
				((TextView) view.findViewById(R.id.app_name))
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								cursor.getString(cursor.getColumnIndex("like"))
										.equals("TRUE") ? R.drawable.up
										: R.drawable.down, 0);

				((TextView) view.findViewById(R.id.user_like)).setText(MainActivityforcategory.this
						.getString(R.string.by)
						+ " "
						+ cursor.getString(cursor.getColumnIndex("username")));

				break;
			case LATEST_COMMENTS:

				((TextView) view.findViewById(R.id.comment_on_app))
						.setText(MainActivityforcategory.this.getString(R.string.on)
								+ " "
								+ cursor.getString(cursor.getColumnIndex("name")));
				((TextView) view.findViewById(R.id.comment)).setText(cursor
						.getString(cursor.getColumnIndex("text")));
				((TextView) view.findViewById(R.id.comment_owner))
						.setText(MainActivityforcategory.this.getString(R.string.by)
								+ ": "
								+ cursor.getString(cursor
										.getColumnIndex("username")));
				((TextView) view.findViewById(R.id.time)).setText(cursor
						.getString(cursor.getColumnIndex("time")));

				break;

			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = null;
			switch (depth) {
			case APPLICATIONS:
			case TOPAPPS:
			case RECOMMENDED:
			case ALLAPPLICATIONS:
				v = LayoutInflater.from(context).inflate(R.layout.app_row, null);
				break;
			case STORES:
				v = LayoutInflater.from(context).inflate(R.layout.stores_row,
						null);
				break;
			case CATEGORY1:
				v = LayoutInflater.from(context).inflate(R.layout.catg_list,
						null);
				break;
			case CATEGORY2:
				v = LayoutInflater.from(context).inflate(R.layout.catg_list,
						null);
				break;
			case LATEST_LIKES:
				v = LayoutInflater.from(context).inflate(
						R.layout.latest_likes_row, null);
				break;

			case LATEST_COMMENTS:
				v = LayoutInflater.from(context).inflate(
						R.layout.latest_comments_row, null);
				break;

			}

			// Every newly inflated row fades in; reused rows are not animated because newView is
			// not called for them.
			Animation animation = AnimationUtils.loadAnimation(mContext,
					android.R.anim.fade_in);
			v.startAnimation(animation);

			return v;
		}

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the web
	 * call's result is not used directly, since onPostExecute reads the new rows back from the
	 * database.
	 */
	private class Get_Apps extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadingMore = true;
			System.out.println("onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			System.out.println("doInBackground");
			ApplicationManager.GetAppsByCategory(MainActivityforcategory.this, number,
					CategoryNumber);/* Get Apps */
			return null;
		}

		protected void onProgressUpdate(Void... values) {
			System.out.println("onProgressUpdate");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			
			System.out.println("onPostExecute");
			// The center bar is hidden after the first fetch even when no rows arrived.
			ProgressBar_Center.setVisibility(View.INVISIBLE);
			// The query starts at the number of rows the grid already holds. With 20 rows shown,
			// it is asked for rows from offset 20, which are appended to the grid.
			final Cursor c = db.Play_Store_get_Apps(Finalvalues.size(), CategoryNumber);
			// A new list is made here rather than clearing values, because after onCreate values
			// and Finalvalues are the same object.
			values = new ArrayList<HashMap<String, String>>();
			for (c.moveToFirst(); c.isAfterLast() == false; c.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("name", c.getString(3));
				item.put("icon", "http://files.market.example/apkbib/" + c.getString(10));
				item.put("rating", c.getString(19));
				item.put("id", c.getString(0));
				item.put("version", c.getString(4));
				item.put("size", c.getString(7));
				item.put("vip", c.getString(15));

				values.add(item);
			}
			c.close();

			try {
				// Finalvalues is the list myAdapter holds, so addAll plus notifyDataSetChanged
				// shows the new rows; if myAdapter was never created, the catch builds one over
				// the full list.
				Finalvalues.addAll(values);
				myAdapter.notifyDataSetChanged();
				
			} catch (Exception e) {

				myAdapter = new ViewAppAdapter(mContext, Finalvalues);
				Grid_New.setAdapter(myAdapter);
			}

			// The page number advances only when the page brought rows, so an empty result asks
			// for the same page again on the next scroll.
			if (values.size() > 0)
				number = number + 1;

			// Clearing the flag re-enables the scroll listener, so the next time the end of the
			// grid is visible another page is requested.
			loadingMore = false;
			ProgressBar_Bottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirrors Get_Apps for the top grid, using number_top, Play_Store_get_Apps_top,
	 * Finalvalues_top and myAdapter_top.
	 */
	private class Get_topApps extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadingMore_top = true;
			System.out.println("onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			System.out.println("doInBackground");
			ApplicationManager.GetTopAppsByCategory(MainActivityforcategory.this, number_top,
					CategoryNumber);/* Get Apps */
			return null;
		}

		protected void onProgressUpdate(Void... values) {
			System.out.println("onProgressUpdate");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			
			System.out.println("onPostExecute");
			ProgressBar_Center_top.setVisibility(View.INVISIBLE);
			// The top-app query also starts at the grid's current size, so only rows not yet shown
			// are appended.
			final Cursor c = db.Play_Store_get_Apps_top(Finalvalues_top.size(), CategoryNumber);
			values_top = new ArrayList<HashMap<String, String>>();
			for (c.moveToFirst(); c.isAfterLast() == false; c.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("name", c.getString(3));
				item.put("icon", "http://files.market.example/apkbib/" + c.getString(10));
				item.put("rating", c.getString(19));
				item.put("id", c.getString(0));
				item.put("version", c.getString(4));
				item.put("size", c.getString(7));
				item.put("vip", c.getString(15));

				values_top.add(item);
			}
			c.close();

			try {
				Finalvalues_top.addAll(values_top);
				myAdapter_top.notifyDataSetChanged();
				
			} catch (Exception e) {

				myAdapter_top = new ViewAppAdapter(mContext, Finalvalues_top);
				Grid_Top.setAdapter(myAdapter_top);
			}

			// Same rule as Get_Apps: number_top advances only when the page brought rows.
			if (values_top.size() > 0)
				number_top = number_top + 1;

			loadingMore_top = false;
			ProgressBar_Bottom_top.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Grid adapter over the list passed in; it keeps that reference rather than a copy, so rows
	 * added to the list by the activity appear after notifyDataSetChanged.
	 */
	public class ViewAppAdapter extends BaseAdapter {

		ImageLoader2 imageLoader;
		private ArrayList<HashMap<String, String>> values;
		private Context My_Context;

		public ViewAppAdapter(Context context,
				ArrayList<HashMap<String, String>> newvalues) {
			// The image loader is taken from the activity's mContext, not from the context
			// argument.
			imageLoader = ImageLoader2.getInstance(mContext);
			values = newvalues;
			My_Context = context;
		}

		/**
		 * Appends directly to the shared list; the caller still has to call notifyDataSetChanged.
		 */
		public void add(ArrayList<HashMap<String, String>> Vs) {
			values.addAll(Vs);
		}

		public int getCount() {
			return values.size();
		}

		public Object getItem(int position) {
			return values.get(position);
		}

		/**
		 * Rows have no stable id, so the position serves as the id; click handlers look rows up by
		 * position instead.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is reused when given, so every field below is rewritten for each position to
		 * avoid showing a recycled row's old data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) My_Context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.app_row, null);
			}

			TextView txt_appname = (TextView) v.findViewById(R.id.txt_appname);
			TextView txt_version = (TextView) v
					.findViewById(R.id.txt_appversion);
			TextView txt_size = (TextView) v.findViewById(R.id.txt_appsize);
			ImageView App_Icon = (ImageView) v.findViewById(R.id.img_appicon);
			RatingBar rtg_apprate = (RatingBar) v
					.findViewById(R.id.rtg_apprate);

			txt_appname.setText(values.get(position).get("name"));
			txt_version.setText(values.get(position).get("version"));
			txt_size.setText(SizeFixer
					.Fix_Size(values.get(position).get("size")));
			imageLoader.DisplayImage(-1L, values.get(position).get("icon"),
					App_Icon, mContext);
			// A missing or non-numeric rating shows as 0, not as the reused row's last value.
			try {
				rtg_apprate.setRating(Float.valueOf(values.get(position).get(
						"rating")));
			} catch (Exception e) {
				rtg_apprate.setRating(0);
			}

			return v;
		}

	}
	
	/**
	 * Caches a row's child views in its tag so bindView looks them up once per inflated view.
	 */
	static class ViewHolder {

		TextView name, vername, downloads;

		ImageView icon;

		RatingBar rating;

	}

}
