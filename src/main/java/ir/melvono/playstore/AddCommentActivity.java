/*
 * Lets the user write a comment and a star rating for the app whose id arrives in the launching
 * intent's "app_id" extra, then submits both through ApplicationManager.Send_Comment on a worker
 * thread. A progress dialog stays up until the result comes back on the UI thread; success closes
 * the activity, failure shows an error dialog and keeps the typed text.
 */
package ir.melvono.playstore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.actionbarsherlock.app.SherlockActivity;

import ir.melvono.playstore.webservices.ApplicationManager;

public class AddCommentActivity extends SherlockActivity {

	private Button        BtnSend;
	private Button        BtnCancel;
	private EditText      Edt_Comment;
	private RatingBar     MyRating;
	/**
	 * Carries the send result from the worker thread to the UI-thread runnable, which reads it
	 * only after it is written.
	 */
	private boolean       res = false;
	private long          AppID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);	
		
		Bundle b=this.getIntent().getExtras();
		// The intent must carry extras, or this line throws; a missing "app_id" key yields 0.
		AppID=b.getLong("app_id");
		
		BtnSend  = (Button) findViewById(R.id.btnsend_comment);
		BtnCancel= (Button) findViewById(R.id.btncancel);
		Edt_Comment = (EditText) findViewById(R.id.edt_comment);
		MyRating = (RatingBar) findViewById(R.id.ratingBar1);
		/*
		 * BtnCancel
		 *   If the user changed his mind to send the comment, BtnCancel is responsible.
		 */
		BtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddCommentActivity.this.finish();
			}
		});
		/*
		 * BtnSend
		 *   If the user wants to send the comment, he should hit on BtnSend
		 */
		BtnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Indeterminate and shown before the worker starts; it is dismissed on the UI
				// thread once the send returns.
				final ProgressDialog progress = ProgressDialog.show(AddCommentActivity.this, "ارسال اطلاعات","لطفا کمی صبر کنید", true);
				final Thread T = new Thread(new Runnable() {
					public void run() {
							// The id and rating go as strings, so a rating of 3.5 stars becomes
							// "3.5".
							res = ApplicationManager.Send_Comment(AddCommentActivity.this, String.valueOf(AppID), 
									 Edt_Comment.getText().toString(), String.valueOf(MyRating.getRating()));
   						// The dialogs and finish must run on the UI thread, so result handling is
   						// posted back here.
   						runOnUiThread(new Runnable() {
							public void run() {
								progress.dismiss();
								if (res == false)
								{
									AlertDialog alertDialog = new AlertDialog.Builder(AddCommentActivity.this).create();
									alertDialog.setTitle("Error");
									alertDialog.setMessage("ارسال نظر انجام نشد.");
									// The empty listener only closes the dialog, leaving the
									// activity open for another try.
									alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "قبول", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
									} });
									alertDialog.show();									
								}
								else
								{
									AddCommentActivity.this.finish();
								}
							}
						});
					}
				});
				T.start();		
			}
		});		
	}
}
