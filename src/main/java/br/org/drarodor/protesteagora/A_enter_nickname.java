/*
 * Lets a user who already has a stored token pick a nickname, and sends it to the server. onCreate
 * reads the token from the user content provider and the optional "origin" and "rid" extras, then
 * wires the submit button. A name that passes the length check is sent by PUT_Profile on a new
 * thread. The reply comes back through a Handler, which reads the "status" and "nickname" keys of
 * the message bundle and shows a dialog for success, a taken name or any other failure. On
 * success, origin and rid decide which screen opens next.
 */
package br.org.drarodor.protesteagora;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.PUT_Profile;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.mo2o.mcmsdk.activities.TrackingActivity;

public class A_enter_nickname extends TrackingActivity {

	// TAG for debbuging trace
	private static String CATTAG = A_enter_nickname.class.getSimpleName();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the custom title layout can
		// only be applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_enter_nickname);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.title_a_login);
		
		
		
		
		
		final EditText a_enter_nickname__nickname = (EditText)findViewById(R.id.a_enter_nickname__nickname);
		
		Intent i = this.getIntent();
		Bundle extras = i.getExtras();
		// An empty origin marks a normal login, which later routes to A_home; it also keeps the
		// equals checks in the dialog from running on null.
		String origin = "";
		int rid = 0;
		
		if (extras != null) {
			if (extras.containsKey("origin"))
				origin = extras.getString("origin"); // se tiver origem no login normal, será em branco
			rid = extras.getInt("rid",0); // se tiver rid sabemos que estava num incidente específico
		} 
		
		// Final copies are needed so the anonymous listeners below can capture these values.
		final int frid = rid;
		final String forigin = origin;
		
		// get token from db, aka user logged in
		String token = "";
		ContentResolver cr = this.getContentResolver();
		Uri user_uri = Uri.parse("content://br.org.drarodor.protesteagora/user");
		// Only the first row is used, with the token in column index 3; if the table is empty the
		// token stays "" and is still sent with the request.
		Cursor cuser = cr.query(user_uri,null,null,null,null);
		if (cuser.moveToFirst()) {
			token = cuser.getString(3);
		}
		cuser.close();
		
		final String ftoken = token;
		
		
		Button a_enter_nickname__submit =(Button)findViewById(R.id.a_enter_nickname__submit);
		
		
		a_enter_nickname__submit.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				// The length check counts characters in the field, so a three-letter name such as
				// "abc" gets the too-short dialog and nothing is sent.
				String nickname = a_enter_nickname__nickname.getText().toString();
				// Check for nick name minimum size
				if (a_enter_nickname__nickname.length() < 4) {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_enter_nickname.this);
					builder.setTitle(A_enter_nickname.this.getResources().getString(R.string.common__oops));
					
					builder.setMessage(A_enter_nickname.this.getResources().getString(R.string.a_enter_nickname__too_short));
					
					builder.setPositiveButton(A_enter_nickname.this.getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int arg1) {
				               dialog.cancel();
				           }
				       });
					
					// And show dialog with message
					AlertDialog ad = builder.create();
		        	ad.show();
				} else {
					// Display progress dialog 
					final ProgressDialog pd = new ProgressDialog(A_enter_nickname.this);
					pd.setMessage(A_enter_nickname.this.getResources().getString(R.string.a_enter_nickname__checking_availability));
					pd.setIndeterminate(true);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The spinner stays up until the handler receives the server reply.
					pd.show();
					
					// Set handler to deal with response message once saved
					Handler handler = new Handler() { 
					    @Override 
					    public void handleMessage(Message msg) {
					    	// The spinner is dismissed first, whatever the status turns out to be.
					    	pd.dismiss();
					    	
					    	// On "SUCCESS" the welcome text ends with the nickname taken from the
					    	// reply, not with the text typed in the field.
					    	if (msg.getData().getString("status").equals("SUCCESS")) {
					    		AlertDialog.Builder builder = new AlertDialog.Builder(A_enter_nickname.this);
								builder.setTitle(A_enter_nickname.this.getResources().getString(R.string.a_login__you_are_logged_in));
								
								builder.setMessage(A_enter_nickname.this.getResources().getString(R.string.a_enter_nickname__welcome_to_complaints)+", "+msg.getData().getString("nickname")+"...");
								
								builder.setPositiveButton(A_enter_nickname.this.getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.cancel();
										
										// Prepare to move to other screen
										if (!forigin.equals("")) {
											if (forigin.equals("complaint")) {
												// Go to new complaint, must remove stack
												Intent i = new Intent ("br.org.drarodor.protesteagora.COMPLAINT");
								    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								    			Bundle extras = new Bundle();
								    			extras.putInt("rid", frid);
								    			i.putExtras(extras);
												startActivity(i);
											}
											if (forigin.equals("action_proposal")) {
												// Go to new action proposal, must remove stack
												Intent i = new Intent ("br.org.drarodor.protesteagora.ACTION_PROPOSAL");
								    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								    			Bundle extras = new Bundle();
								    			extras.putInt("rid", frid);
								    			i.putExtras(extras);
												startActivity(i);
											}
										} else {
											// move to a_home (same as "logged user screen")
											Intent intent = new Intent(A_enter_nickname.this, A_home.class);
							    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
										
									}
								});
								
								// And show dialog with message
								AlertDialog ad = builder.create();
					        	ad.show();
							} else if (msg.getData().getString("status").equals("NOT_AVAILABLE")) {
					    		AlertDialog.Builder builder = new AlertDialog.Builder(A_enter_nickname.this);
								builder.setTitle(A_enter_nickname.this.getResources().getString(R.string.common__oops));
								
								builder.setMessage(A_enter_nickname.this.getResources().getString(R.string.a_enter_nickname__not_available));
								
								builder.setPositiveButton(A_enter_nickname.this.getResources().getString(R.string.common__continue), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.cancel();
									}
								});
								
								// And show dialog with message
								AlertDialog ad = builder.create();
					        	ad.show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(A_enter_nickname.this);
								builder.setTitle(A_enter_nickname.this.getResources().getString(R.string.common__oops));
								
								builder.setMessage(A_enter_nickname.this.getResources().getString(R.string.a_login__could_not_log_you_in));
								
								builder.setPositiveButton(A_enter_nickname.this.getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.cancel();
										// Any other status clears the stored user through
										// LoginManager before going home, so the token read in
										// onCreate is not reused.
										LoginManager.clear_user(A_enter_nickname.this.getContentResolver());
										Intent intent = new Intent(A_enter_nickname.this, A_home.class);
						    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
								
								// And show dialog with message
								AlertDialog ad = builder.create();
					        	ad.show();
							} 
							
					    } 
					}; 
					
					// The request runs off the UI thread so the network call does not block the
					// screen. The handler was created on the UI thread, so its replies are handled
					// there and may touch the dialogs.
					AsyncRequest asyncRequest = new PUT_Profile(A_enter_nickname.this,handler,ftoken,nickname,true);
					Thread t = new Thread(asyncRequest);
					t.start();
				}
			}
		});
	}
	
	// Return to OCU home
	public void ocuClicked(View v) {
		// Opens the home action with FLAG_ACTIVITY_CLEAR_TOP, so an existing home screen on the
		// back stack is brought forward and the screens above it are finished.
		Intent i = new Intent ("br.org.drarodor.protesteagora.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
}
