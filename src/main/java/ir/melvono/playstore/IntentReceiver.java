/*
 * Reads the package named in an incoming intent's data string, searches the store for it in the
 * background and shows the matches in a grid. onCreate first fills the update-count badge from the
 * local database and wires the two header buttons. It then sets up the status views and calls
 * continueLoading, which extracts the package parameter and starts Get_Apps. Get_Apps swaps the
 * shared Res_Application list off the UI thread. Its onPostExecute either shows the not-found text
 * or binds the list to ViewAppAdapter, and a tapped row opens ApkInfo with that app's details.
 */
package ir.melvono.playstore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.melvono.playstore.contentloaders.ImageLoader2;
import ir.melvono.playstore.util.SizeFixer;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IntentReceiver extends Activity {

	ProgressBar My_Bottom_Progressbar;
	ProgressBar My_Center_Progressbar;
	GridView My_Grid;
	ViewAppAdapter myAdapter;
	String TMP_MYAPP_FILE;
	TextView txt_Text;
	/**
	 * Search results: Get_Apps reassigns this field in the background, and the UI-thread code in
	 * onPostExecute and the grid click handler then reads it by grid position.
	 */
	List<PlayStore_Application> Res_Application = new ArrayList<PlayStore_Application>();
	/**
	 * Package extracted from the intent data; it stays empty when the data string matches neither
	 * recognised form, and the empty value is still sent to the search.
	 */
	String param="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured_search);
		// Any exception while building the update badge is caught and ignored, so the progress
		// bars and the search below still run.
		try {
			Database db = Database.getInstance(getApplicationContext());
			Cursor cc = db.playstore_getUpdatesApps();
			TextView txt_update_count = (TextView) findViewById(R.id.txtupdatecount);
			txt_update_count.setVisibility(View.VISIBLE);
			int updatecount = 0;
			// Counts rows whose second column is greater than the third; an empty cursor leaves
			// the badge at 0.
			cc.moveToFirst();
			while (!cc.isAfterLast()) {
				if (cc.getInt(1) > cc.getInt(2))
					updatecount++;
				cc.moveToNext();
			}
			cc.close();
			txt_update_count.setText(String.valueOf(updatecount));
			findViewById(R.id.rel_update).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sets the shared static flag to 1 before closing, whereas the
							// category button below only closes the activity.
							Public_Data.ShowUpdates = 1;
							finish();
						}
					});
			findViewById(R.id.rel_category).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} catch (Exception e) {
		}
		My_Bottom_Progressbar = (ProgressBar) findViewById(R.id.progressBar_Bottom);
		My_Bottom_Progressbar.setVisibility(View.GONE);
		My_Center_Progressbar = (ProgressBar) findViewById(R.id.progressBar_Center);
		txt_Text= (TextView) findViewById(R.id.Txt_Text);
		txt_Text.setText(getResources().getString(R.string.searching));
		txt_Text.setVisibility(View.VISIBLE);
		continueLoading();
	}

	private void continueLoading() {
String uri =  getIntent().getDataString();
System.out.println(uri);
// For a data string starting with market whose part before the first & ends in id=pname:com.foo,
// splitting on & then on = gives pname:com.foo, and substring(6) drops the six-character pname:
// prefix to leave com.foo; a pub: prefix is four characters long. Both cuts assume the prefix
// starts the value.
if (uri.startsWith("market")){
param=uri.split("&")[0].split("=")[1];
if (param.contains("pname:"))
	param=param.substring(6);
else if (param.contains("pub:"))
	param=param.substring(4);

}else if (uri.startsWith("http://market.android.com/details?id=") || uri.startsWith("https://market.android.com/details?id="))
{
// For http or https details links, the value after id= is used as is, up to the first & or a
// second =.
param= uri.split("&")[0].split("=")[1];
}
		Get_Apps Search_Apps = new Get_Apps();
		// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool
		// executor lets this search run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			Search_Apps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			Search_Apps.execute();
	}

	private class Get_Apps extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("doInBackground");
			Res_Application.clear();
			Res_Application = ApplicationManager.SearchAppsbyPackage(
					IntentReceiver.this, param);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			My_Center_Progressbar.setVisibility(View.INVISIBLE);
			// With no results the grid stays unbound and the searching text becomes the not-found
			// message.
			if (Res_Application.size() > 0) {
				txt_Text.setVisibility(View.INVISIBLE);
				System.out.println("onPostExecute");
				My_Grid = (GridView) findViewById(R.id.gridView1);
				// The adapter holds the same list object the click handler reads, so a grid
				// position picks the same app in both.
				myAdapter = new ViewAppAdapter(IntentReceiver.this,
						Res_Application);
				My_Grid.setAdapter(myAdapter);
				My_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(IntentReceiver.this,
								ApkInfo.class);
						// Passes the tapped app's fields to ApkInfo. Most numbers go as strings,
						// but Vercode stays an int and Id a long, so Apkid and Id carry the same
						// id in two types.
						i.putExtra(
								"Description",
								Res_Application.get(position)
										.get_fadescription());
						i.putExtra("PackageName", Res_Application
								.get(position).get_packagename());
						i.putExtra("Apkid", String.valueOf(Res_Application
								.get(position).get_appid()));
						i.putExtra("Vername",
								Res_Application.get(position).get_version());
						i.putExtra("Vercode", Res_Application.get(position)
								.get_VersionCode());
						i.putExtra("Downloads", String.valueOf(Res_Application
								.get(position).get_downloadcount()));
						i.putExtra("Size", String.valueOf(Res_Application.get(
								position).get_filesize()));
						i.putExtra("IconPath",
								"http://dl.appmarket.example/apkbib/"
										+ Res_Application.get(position)
												.get_iconfilename());
						i.putExtra("Name", Res_Application.get(position)
								.get_name());

						i.putExtra("Rating", String.valueOf(Res_Application
								.get(position).get_rate()));
						i.putExtra("Path", "http://dl.appmarket.example/apkbib/"
								+ Res_Application.get(position).get_filename());
						// Md5 is Database.md5 of name, a bar and version; for example, name Foo
						// and version 1.0 hash the text Foo|1.0.
						i.putExtra(
								"Md5",
								Database.md5(Res_Application.get(position)
										.get_name()
										+ "|"
										+ Res_Application.get(position)
												.get_version()));
						i.putExtra("Category1", String.valueOf(Res_Application
								.get(position).get_categoryid()));
						i.putExtra("MinSdk", String.valueOf(Res_Application
								.get(position).get_sdkversion()));
						i.putExtra("Id",
								Res_Application.get(position).get_appid());

						i.putExtra("category", Category.TOP.ordinal());
						startActivity(i);
					}
				});
			} else {
				txt_Text.setText(getResources().getString(R.string.not_found));
			}
		}

	}

	/**
	 * Fills one app_row per result with its name, version, formatted size, icon and rating, and
	 * highlights special apps.
	 */
	public class ViewAppAdapter extends BaseAdapter {
		private List<PlayStore_Application> values;
		private Context My_Context;
		ImageLoader2 imageLoader = ImageLoader2
				.getInstance(IntentReceiver.this);

		public ViewAppAdapter(Context context,
				List<PlayStore_Application> values) {
			this.values = values;
			My_Context = context;
		}

		public void add(ArrayList<HashMap<String, String>> values) {
			values.addAll(values);
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses the recycled row when the grid supplies one and inflates app_row only
			// otherwise; the child views are looked up again on every call.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) My_Context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.app_row, null);
			}
			TextView txt_appname = (TextView) v.findViewById(R.id.txt_appname);
			TextView txt_version = (TextView) v
					.findViewById(R.id.txt_appversion);

			TextView txt_size = (TextView) v.findViewById(R.id.txt_appsize);
			ImageView App_Icon = (ImageView) v
					.findViewById(R.id.img_appicon);
			RelativeLayout  App_Layout  = (RelativeLayout) v
					.findViewById(R.id.app_layout);
			RatingBar rtg_apprate = (RatingBar) v
					.findViewById(R.id.rtg_apprate);
			txt_appname.setText(values.get(position).get_name());
			txt_version.setText(values.get(position).get_version());

			txt_size.setText(SizeFixer.Fix_Size(String.valueOf(values.get(
					position).get_filesize())));
			// Loads the icon from the fixed download base plus the icon file name, passing -1L as
			// the first argument.
			imageLoader.DisplayImage(-1L,
					"http://dl.appmarket.example/apkbib/"+values.get(
									position).get_iconfilename(), App_Icon, My_Context);
			// Exceptions while styling the background or setting the rating are caught and
			// dropped, so the row is still returned.
			try {
				// A special value of 1 paints a solid pale yellow background; any other value
				// applies a white DARKEN filter to the layout's existing background.
				switch (values.get(position).get_special()) {
				case 1:
					App_Layout.setBackgroundColor(0xFFF2F2BC);
					break;

				default:
					App_Layout.getBackground().setColorFilter(
							android.graphics.Color.parseColor("#FFFFFF"),
							android.graphics.PorterDuff.Mode.DARKEN);
					break;
				}
			} catch (Exception e) {
			}
			try {
				rtg_apprate.setRating(values.get(position).get_rate());
			} catch (Exception e) {
			}
			return v;
		}
	}

}
