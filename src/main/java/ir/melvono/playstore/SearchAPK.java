/*
 * Searches the store for the word passed in the "word" extra and shows the matching apps in a
 * grid, under a header bar with an update badge and login, category and search buttons. onCreate
 * wires the header first, counting pending updates from the local Database, then starts Get_Apps.
 * Get_Apps fetches results off the UI thread into Res_Application. Back on the UI thread, it
 * either binds ViewAppAdapter over that same list or shows a not-found message. Tapping a result
 * opens ApkInfo with the app's fields copied into extras.
 */
package ir.melvono.playstore;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import ir.melvono.playstore.util.ShareData;
import ir.melvono.playstore.util.SizeFixer;
import ir.melvono.playstore.webservices.ApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAPK extends FragmentActivity{
	String SearchedWord = "";
	ProgressBar My_Bottom_Progressbar;
	ProgressBar My_Center_Progressbar;
	TextView txt_Text;
	ViewAppAdapter myAdapter;
	GridView My_Grid;
	/**
	 * Replaced wholesale by the search result in doInBackground, and shared by reference with
	 * ViewAppAdapter and the item click handler.
	 */
	List<PlayStore_Application> Res_Application = new ArrayList<PlayStore_Application>();
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.featured_search);

		
		// Any exception while setting up the header is swallowed, so the search below still runs
		// even if the update count or buttons fail.
		try {
			
			Database db=Database.getInstance(getApplicationContext());
			Cursor cc=db.playstore_getUpdatesApps();
			TextView txt_update_count=(TextView)findViewById(R.id.txtupdatecount);
			txt_update_count.setVisibility(View.VISIBLE);
			int updatecount=0;
			// A row counts as an update when column 1 is greater than column 2. For example, a row
			// holding 12 and 10 counts, while one holding 10 and 10 does not.
			cc.moveToFirst();
			while (!cc.isAfterLast())
			{
				if (cc.getInt(1) > cc.getInt(2))
				{
					updatecount++;
				}
				cc.moveToNext();
			}
			cc.close();
			txt_update_count.setText(String.valueOf(updatecount));
			
			findViewById(R.id.rel_update).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Sets a shared flag and closes this screen, leaving the flag for whichever
					// screen comes back into view.
					Public_Data.ShowUpdates=1;
					finish();
				}
			});
			
			findViewById(R.id.rel_category).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
					
					// The category and search buttons just close this screen.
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
					
					// "No" is both the stored logged-out value and the default when the setting is
					// absent, so a fresh install goes to LoginActivity.
					if (ShareData.getData(SearchAPK.this,"Setting_UP","No").equals("No"))
					{
						Intent i=new Intent(SearchAPK.this,LoginActivity.class);
						startActivity(i);
					}
					else
					{
						
						AlertDialog alertDialog = new AlertDialog.Builder(SearchAPK.this).create();
						
						// Setting Dialog Title
						alertDialog.setTitle("خروج");
						
						// Setting Dialog Message
						alertDialog.setMessage("شما قبلا به سیستم وارد شده اید . آیا قصد خارج شدن از سیستم را دارید ؟");
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "خیر",
					            new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                       
					                }
					            });
						
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله",
					            new DialogInterface.OnClickListener() {
					                // Confirming logout resets both stored settings to "No" and
					                // clears the in-memory user id and type, then shows a
					                // confirmation dialog.
					                public void onClick(DialogInterface dialog, int which) {
					                       
					                	
					                	ShareData.saveData(SearchAPK.this, "Setting_UP", "No");
					                	ShareData.saveData(SearchAPK.this, "Setting_UU", "No");
					                	Public_Data.User_ID = "";
					                	Public_Data.User_Type = "";
					                	AlertDialog alertDialog1 = new AlertDialog.Builder(SearchAPK.this).create();
									
					                	// Setting Dialog Title
					                	alertDialog1.setTitle("خروج");
									
										// Setting Dialog Message
					                	alertDialog1.setMessage("عملیات خروج با موفقیت به پایان رسید");	
					                	alertDialog1.setButton(DialogInterface.BUTTON_POSITIVE, "قبول",
					                		new DialogInterface.OnClickListener() {
					                			public void onClick(DialogInterface dialog, int which) {
										               
					                			}
					                		});
					                	
					                	alertDialog1.show();
					                }
					            });
						
						alertDialog.show();
						
					}
				}
			});
		}
		catch (Exception e) {
		}
		
		
		
		
		
		
		
		My_Bottom_Progressbar=(ProgressBar)findViewById(R.id.progressBar_Bottom);
		My_Bottom_Progressbar.setVisibility(View.GONE);
		My_Center_Progressbar=(ProgressBar)findViewById(R.id.progressBar_Center);
		txt_Text=(TextView)findViewById(R.id.Txt_Text);
		txt_Text.setText(getResources().getString(R.string.searching));
		txt_Text.setVisibility(View.VISIBLE);
		
		Bundle extras = getIntent().getExtras();
		
			// Expects the "word" extra set by SampleListFragment's search button.
			SearchedWord = extras.getString("word");

		Get_Apps Search_Apps=new Get_Apps();
		// From Honeycomb on, plain execute() runs tasks one at a time. The thread pool executor
		// lets this search run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Search_Apps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Search_Apps.execute();
		}
	}
	
	
	private class Get_Apps extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
				super.onPreExecute();
			}

		@Override
		protected Void doInBackground(Void... arg0) {
				System.out.println("doInBackground");
				// The old list is cleared, then the field is pointed at the list SearchApps
				// returns; the grid binds only after this finishes.
				Res_Application.clear();
				Res_Application=ApplicationManager.SearchApps(SearchAPK.this,SearchedWord);
				
				
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
				System.out.println("onProgressUpdate");
				super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
					// Runs on the UI thread after the fetch. The centre spinner is hidden in both
					// outcomes, while the status text stays visible for the not-found case.
					My_Center_Progressbar.setVisibility(ProgressBar.INVISIBLE);
					if (Res_Application.size() > 0)
					{
						txt_Text.setVisibility(ProgressBar.INVISIBLE);
					System.out.println("onPostExecute");
					My_Grid=(GridView)findViewById(R.id.gridView1);
					myAdapter = new ViewAppAdapter(SearchAPK.this, Res_Application);
					My_Grid.setAdapter(myAdapter);
					My_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							
							Intent i=new Intent(SearchAPK.this,ApkInfo.class);
							// Each extra is read from the tapped item; most numbers are sent as
							// strings, while Vercode and Id go through as returned by the getters.
							i.putExtra("Description", Res_Application.get(position).get_fadescription());
							i.putExtra("PackageName", Res_Application.get(position).get_packagename());
							i.putExtra("Apkid",String.valueOf(Res_Application.get(position).get_appid()));
							i.putExtra("Vername", Res_Application.get(position).get_version());
							i.putExtra("Vercode", Res_Application.get(position).get_VersionCode());
							i.putExtra("Downloads", String.valueOf(Res_Application.get(position).get_downloadcount()));
							i.putExtra("Size", String.valueOf(Res_Application.get(position).get_filesize()));
							// The icon and APK URLs are the fixed download base plus the item's
							// stored file names.
							i.putExtra("IconPath","http://dl.appmarket.example/apkbib/" + Res_Application.get(position).get_iconfilename());
							i.putExtra("Name",Res_Application.get(position).get_name());
							i.putExtra("Rating",String.valueOf(Res_Application.get(position).get_rate()));
							i.putExtra("Path","http://dl.appmarket.example/apkbib/" + Res_Application.get(position).get_filename());
							// The hash input joins name and version with a bar, so an app named
							// Foo at version 1.2 hashes "Foo|1.2".
							i.putExtra("Md5",Database.md5(Res_Application.get(position).get_name()+"|"+Res_Application.get(position).get_version()));
							i.putExtra("Category1",String.valueOf(Res_Application.get(position).get_categoryid()));
							i.putExtra("MinSdk",String.valueOf(Res_Application.get(position).get_sdkversion()));
							i.putExtra("Id",Res_Application.get(position).get_appid());
							// Every search result is opened with the TOP category ordinal,
							// whatever its own category id.
							i.putExtra("category",Category.TOP.ordinal());
							i.putExtra("ROOT", String.valueOf(Res_Application.get(position).get_root()));
							i.putExtra("DATA", String.valueOf(Res_Application.get(position).get_data()));
							i.putExtra("VCount", String.valueOf(Res_Application.get(position).get_visitcount()));
							
							startActivity(i);		
							
						}
					});}
					else
					{
						txt_Text.setText(getResources().getString(R.string.not_found));
					}
				
			
		}

	}
	
	

/**
 * Renders each search result as an app_row with name, version, formatted size, icon, rating and a
 * background tied to its special value. It reads straight from the list it was given, so it shows
 * whatever that list holds.
 */
public class ViewAppAdapter extends BaseAdapter {
		
		private List<PlayStore_Application> values;
		ImageLoader2 imageLoader = null;
		private Context My_Context;
		
		public ViewAppAdapter(Context context, List<PlayStore_Application> values)
		{
			this.values = values;
			My_Context = context;
			// Icons are loaded through the shared ImageLoader2 instance for this activity.
			imageLoader = ImageLoader2.getInstance(SearchAPK.this);
		}
		
		public void add(ArrayList<HashMap<String, String>> values) 
		{
			values.addAll(values);
		}
		
		public int getCount() {
			return values.size();
		}

		public Object getItem(int position) {
			return values.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, since items carry no separate stable id here.
			return position;
		}
		
		/**
		 * A recycled row is reused, and every field is written again below so no data from its
		 * previous position remains.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = 
					(LayoutInflater)My_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
					v = vi.inflate(R.layout.app_row, null);
					
			}
			
			TextView txt_appname =  (TextView) v.findViewById(R.id.txt_appname);
			TextView txt_version =  (TextView) v.findViewById(R.id.txt_appversion);
			TextView txt_size =  (TextView) v.findViewById(R.id.txt_appsize);
			ImageView App_Icon = (ImageView) v.findViewById(R.id.img_appicon);
			RelativeLayout App_Layout = (RelativeLayout) v.findViewById(R.id.app_layout);
			RatingBar rtg_apprate = (RatingBar) v.findViewById(R.id.rtg_apprate);
			
			txt_appname.setText(values.get(position).get_name());
			txt_version.setText(values.get(position).get_version());
			// The raw file size is turned into a string and passed to SizeFixer for display
			// formatting.
			txt_size.setText(SizeFixer.Fix_Size(String.valueOf(values.get(position).get_filesize())));
			imageLoader.DisplayImage(-1, "http://dl.appmarket.example/apkbib/" + values.get(position).get_iconfilename(), App_Icon, My_Context);
			
			try
			{
				// special 1 gets a fixed background colour, and any other number darkens the
				// background with white. A failure leaves the background unchanged.
				switch (values.get(position).get_special())
						{
						case 1:
							App_Layout.setBackgroundColor(0xFFF2F2BC);
							break;
							
						default:
							App_Layout.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.DARKEN);
							break;
						};
			}
			catch (Exception e) {
			}
			
			// A rating that can't be set leaves the bar as it was.
			try {
				rtg_apprate.setRating(values.get(position).get_rate());
			} catch (Exception e) {
			}
			return v;
		}
	}
}
