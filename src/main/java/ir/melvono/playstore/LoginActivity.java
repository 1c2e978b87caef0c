/*
 * Shows a login form; pressing the button opens a progress dialog and calls
 * ApplicationManager.User_Login on a new thread with the typed username and password. The result
 * is stored in res and handed back to the UI thread, which dismisses the dialog and then either
 * closes the activity on success or shows an error alert.
 */
package ir.melvono.playstore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

import ir.melvono.playstore.webservices.ApplicationManager;

public class LoginActivity extends SherlockActivity {
	private EditText EdtUsername;
	private EditText EdtPassword;
	private Button BtnLogin;
	/**
	 * Written on the worker thread and read inside the runnable posted to the UI thread, so it
	 * holds the result of the latest login attempt.
	 */
	private boolean res=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_form);
		BtnLogin = (Button) findViewById(R.id.login);
		EdtUsername = (EditText) findViewById(R.id.username);
		EdtPassword = (EditText) findViewById(R.id.password);
		BtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				 // Opens an indeterminate progress dialog with a Persian title and message; the
				 // worker's UI runnable later dismisses it.
				 final ProgressDialog progress = ProgressDialog.show(
						 LoginActivity.this,
						 "ارسال اطلاعات",
						 "لطفا کمی صبر کنید",
						 true);
				   new Thread(new Runnable() {
				     @Override
				     public void run() {
				    	res=ApplicationManager.User_Login(
								LoginActivity.this,
								EdtUsername.getText()
										.toString(),
								EdtPassword.getText()
										.toString());
				    	    // Dialog and activity calls must run on the UI thread, so the outcome
				    	    // is posted there rather than handled on the worker.
				    	    runOnUiThread(new Runnable() {
							        public void run() {
								         progress.dismiss();
										if (!res) {
											AlertDialog alertDialog = new AlertDialog.Builder(
													LoginActivity.this).create();

											// Setting Dialog Title
											alertDialog.setTitle("Error");

											// Setting Dialog Message
											alertDialog.setMessage("نام کاربری و رمز عبور نا معتبر می باشند");

											// The OK button has an empty listener; pressing it
											// only closes the alert and leaves the form open for
											// another try.
											alertDialog.setButton(
													AlertDialog.BUTTON_POSITIVE,
													"قبول",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
									  
											// Showing Alert Message
											alertDialog.show();
										}
										else{
											finish();
										}
							         }
							       });
							   }
				  }).start();
				
			}
		});
	}


}
