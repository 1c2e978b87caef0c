/*
 * Shows a fixed list of app and game categories, plus a search box that lives in the host
 * activity. Rows are built from CatTitle in order, so a tapped row's position indexes the parallel
 * CatNumber array. That number goes to MainActivityforcategory as the "category" extra. The search
 * button sends the box's current text to SearchAPK as the "word" extra. SampleAdapter draws each
 * SampleItem into a row with an icon and a title.
 */
package ir.melvono.playstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class SampleListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.list, null);
    }
    /**
     * Kept as a field so the click listener reads the box's text at click time, not at setup time.
     */
    private EditText edtsearch;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SampleAdapter adapter = new SampleAdapter(getActivity());
        // Rows are added in CatTitle order, so a row's list position equals its index into both
        // CatTitle and CatNumber. Every row gets the same platform star icon.
        for (int i = 0; i < CatTitle.length; i++) {
        	adapter.add(new SampleItem(CatTitle[i], android.R.drawable.btn_star));
		}
        setListAdapter(adapter);
        // These views are looked up in the activity's layout, not in the fragment's own view. The
        // host layout must therefore contain edtsearch and searchbtn. onActivityCreated runs after
        // that layout exists.
        edtsearch = (EditText) getActivity().findViewById(R.id.edtsearch);
		edtsearch.requestFocus();
		Button btnsearch = (Button) getActivity().findViewById(R.id.searchbtn);
		btnsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println(edtsearch.getText().toString());
				Intent i = new Intent(getActivity(),SearchAPK.class);
				i.putExtra("word",edtsearch.getText().toString());
				startActivity(i);
			}
		});
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	Intent i = new Intent(getActivity(), MainActivityforcategory.class);
    	// The position maps through the parallel array, so tapping row 0 sends category 2 and
    	// tapping row 4 sends 15.
    	i.putExtra("category", CatNumber[position]);
    	startActivity(i);
    	super.onListItemClick(l, v, position, id);
        
    }

    private class SampleItem {
        public String tag;
        public int iconRes;
        public SampleItem(String tag, int iconRes) {
            this.tag = tag; 
            this.iconRes = iconRes;
        }
    }

    /**
     * Passes 0 as the row resource because getView inflates rowforplaystore itself.
     */
    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; its icon and title are overwritten below for the
            // new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rowforplaystore, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);
            return convertView;
        }

    }
    
    /**
     * Holds 45 display titles. Entry i must describe the category whose id is CatNumber[i].
     */
    static final String[] CatTitle = new String[] {
    	"  کتاب و مرجع  ",
    	"  ارتباطات  ",
    	"  پزشکی - سلامت ",
    	"  ویدئو و رسانه  ",
    	"  موسیقی و صدا  ",
    	"  سیستمی  ",
    	"  اجتماعی  ",
    	"  سبک زندگی  ",
    	"  مکان یابی و سفر  ",
    	"  اخبار و مجله  ",
    	"  ورزش  ",
    	"  کسب و کار  ",
    	"  عکس و عکاسی  ",
    	"  آموزش  ",
    	" کاربردی ",
    	"  آب و هوا  ",
    	"  سرگرمی  ",
    	"  اینترنت  ",
    	"  مالی و تجاری  ",
    	" ابزار ",
    	"  فارسی  ",
    	" تبلت ",
    	"  مذهبی  ",
    	"  آنتی ویروس  ",
    	"  لیسانس ها و کلید ها  ",
    	"  سایر برنامه ها  ",
    	"  اکشن و هیجانی  ",
    	"  استراتژیک  ",
    	"  ورزشی  ",
    	"  مسابقه ای  ",
    	"  فکری و پازل  ",
    	"  کارت و رومیزی  ",
    	"  تفننی  ",
    	"  فانتزی  ",
    	"  EA Game  ",
    	"  Game Loft  ",
    	"  Glu  ",
    	"  سایر بازی ها  ",
    	"  تم  ",
    	"  ویجت  ",
    	"  لانچر  ",
    	"  پس زمینه متحرک  ",
    	"  پس زمینه  ",
    	"  فونت  ",
    	"  سایر  ",
    	};
    
    /**
     * Holds the category ids sent on a tap, 45 entries in the same order as CatTitle. Adding or
     * removing a title needs a matching change here, or taps send the wrong id or go out of
     * bounds.
     */
    static final int[] CatNumber = new int[] {
    	2,3,4,5,15,16,17,18,19,20,47,
    	21,22,23,49,24,25,26,50,43,
    	27,48,45,46,44,
    	36,7,8,9,
    	28,29,30,31,32,39,40,41,42,
    	11,12,33,34,35,37,38
    };
}
