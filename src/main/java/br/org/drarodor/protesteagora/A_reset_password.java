/*
 * Asks for an email address and requests a password reset for it. The button first checks the
 * field: an empty value gets one alert, and text that fails the platform email pattern gets
 * another. A valid address starts a POST_Reset_password request on a new thread behind a spinner.
 * The handler reads the reply's status string; SUCCESS and any other unknown status each show a
 * dialog whose button returns home, while REGISTRATION_NOT_CONFIRMED is passed to LoginManager
 * together with the same email.
 */
package br.org.drarodor.protesteagora;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.POST_Reset_password;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.mo2o.mcmsdk.activities.TrackingActivity;

public class A_reset_password extends TrackingActivity {
	
	private static String CATTAG = "A_reset_password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_reset_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_a_reset_password);
		
		//Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final EditText a_reset_password__email_address = (EditText) findViewById(R.id.a_reset_password__email_address);
					
		Button a_reset_password__reset_password = (Button) findViewById(R.id.a_reset_password__reset_password);
				
		a_reset_password__reset_password.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
			
				// Final so the result handler can pass the same address to LoginManager.
				final String email = a_reset_password__email_address.getText().toString();
				
				// The empty check comes first, so a blank field gets its own message rather than
				// the invalid-format one.
				if (email.equals("")) {
					
					//Alert to enter an email address
					AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
					builder.setTitle(getResources().getString(R.string.common__oops));
					builder.setMessage(getResources().getString(R.string.a_login__email_address_field_empty));
					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});	
					AlertDialog ad = builder.create();	
					ad.show();
					
				} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					
					//Alert email is invalid
					AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
					builder.setTitle(getResources().getString(R.string.common__oops));
					builder.setMessage(getResources().getString(R.string.a_login__you_did_not_enter_a_valid_email));
					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});	
					AlertDialog ad = builder.create();	
					ad.show();
					
				} else {
					
					// The spinner stays up until the handler dismisses it when the reply comes in.
					final ProgressDialog pd = new ProgressDialog(A_reset_password.this);
					pd.setMessage(getResources().getString(R.string.common__connecting));
					pd.setIndeterminate(true);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
						
					//Setup handler for REST API results
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The handler was built on the UI thread during this click, so this
							// code runs there and can show dialogs. The spinner is dismissed
							// first, whatever the status turns out to be.
							pd.dismiss();
					
							// Statuses are matched by exact text, so any other value, including an
							// unexpected one, falls through to the generic failure branch.
							if (msg.getData().getString("status").equals("SUCCESS")) {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
								builder.setTitle(getResources().getString(R.string.common__success));
								builder.setMessage(getResources().getString(R.string.a_reset_password__success_text));
								builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										//Go back to the Home view
										Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
										// After success the user goes home with CLEAR_TOP, which
										// closes activities above an existing home instance.
										i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
										startActivity(i);
									}
								});	
								AlertDialog ad = builder.create();	
								ad.show();
						
							} else if (msg.getData().getString("status").equals("REGISTRATION_NOT_CONFIRMED")) {
								
								//Alert and resend confirmation link
								LoginManager.handle_registration_not_confirmed(A_reset_password.this, email);
								
							} else {
								
								// Any other status shows a generic failure message, and its button
								// also leads back home.
								AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
								builder.setTitle(getResources().getString(R.string.common__oops));
								builder.setMessage(getResources().getString(R.string.common__failed));
								builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										//Go back to the Home view
										Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
										i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
										startActivity(i);
									}
								});	
								AlertDialog ad = builder.create();	
								ad.show();
								
							}
						}
					};
					//Start REST call
					AsyncRequest async_POST_Reset_password = new POST_Reset_password(A_reset_password.this, handler, email);
					// Runs the reset request off the UI thread; its result arrives through the
					// handler above.
					Thread thread_POST_Reset_password = new Thread(async_POST_Reset_password);
					thread_POST_Reset_password.start();
				}
			}	
		}); 		
	}
	
	public void ocuClicked(View v) {
		 // Returns home, closing activities above an existing home instance.
		 Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		 i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		 startActivity(i);
	 }	
}
