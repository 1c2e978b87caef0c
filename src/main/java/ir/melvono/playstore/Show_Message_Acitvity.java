/*
 * Shows a message passed in the intent and records its id in shared settings. Only for id -1 it
 * shows a footer whose button starts DownloadService on the given link.
 */
package ir.melvono.playstore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.melvono.playstore.util.ShareData;

public class Show_Message_Acitvity extends Activity {

	private String Message_Id;
	private String Message_Text;
	private String Update_URL;
	private TextView txtText;
	private RelativeLayout Footer;
	private Button BtnDL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_message);
		
		Bundle extras = getIntent().getExtras();
		
		// The extras are read only when present. MID must still be non-null and numeric, because
		// it is trimmed and parsed just below.
		if (extras != null) {
			Message_Id = extras.getString("MID");
			Message_Text = extras.getString("MText");
			Update_URL = extras.getString("DLLink");
		}
		// The trimmed id is stored under "Message", so an id of " 7 " is saved as "7".
		ShareData.saveData(getBaseContext(), "Message", Message_Id.trim());
		txtText= (TextView)findViewById(R.id.txtPublicMessage);
		txtText.setText(Message_Text);
		Footer= (RelativeLayout)findViewById(R.id.Footer);
		BtnDL = (Button)findViewById(R.id.BtnDownload);
		// The id is trimmed before parsing, so " -1 " becomes -1 and the download footer is shown.
		// Any other number leaves it as the layout defines it.
		if (Integer.valueOf(Message_Id.trim()) == -1) 
		Footer.setVisibility(View.VISIBLE);
		BtnDL.setOnClickListener(new Btn_DL_Click());
	}
	
	private class Btn_DL_Click implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			// The link is passed both as the "urlpath" extra and as the intent's data URI.
			Intent dlintent = new Intent(Show_Message_Acitvity.this.getBaseContext(), DownloadService.class);
			dlintent.putExtra("urlpath", Update_URL);
			dlintent.setData(Uri.parse(Update_URL));
			startService(dlintent);
		}
		
	}
}
