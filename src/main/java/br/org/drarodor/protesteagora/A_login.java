/*
 * Login screen: it checks the typed email and password, then runs an authentication request on a
 * worker thread behind a spinner, and reacts on the UI thread to the status that request posts to
 * a Handler. A successful login shows a welcome dialog. When that dialog is dismissed, the user
 * returns to the complaint or action-proposal screen named by the "origin" extra, with the "rid"
 * extra passed back, or goes home when no origin was given. Unconfirmed registration, a missing
 * nickname, no network and other failures each lead to their own follow-up. Separate links open
 * the sign-up and password-reset screens.
 */
package br.org.drarodor.protesteagora;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.POST_Authentication;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.mo2o.mcmsdk.activities.TrackingActivity;

public class A_login extends TrackingActivity {
	private static String		CATTAG	= "A_login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView adds content, and
		// setFeatureInt can only install custom_action_bar after both, so these three calls must
		// keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);

		// Title of the activity taken from resources, rather than defined inside the layout xml file
		TextView textView = (TextView)findViewById(R.id.title);
		textView.setText(R.string.title_a_login);

		// Start the virtual keyboard in the hidden state
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		// Both fields are final so the anonymous click listener below can read their text when the
		// button is pressed.
		final EditText a_login__email = (EditText)findViewById(R.id.a_login__email);
		final EditText a_login__password = (EditText)findViewById(R.id.a_login__password);

		// Parameters forwarded by the calling activity
		final String forigin;
		final int frid;

		Intent myIntent = getIntent();
		Bundle extras = myIntent.getExtras();
		// These defaults apply when the activity is started without extras, or without these: an
		// empty origin sends the user home after login, and rid stays 0.
		String origin = "";
		int rid = 0;
		// Get whatever comes from the calling activity/intent (if anything) through the associated extras
		if (extras != null) {
			if (extras.containsKey("origin"))
				origin = extras.getString("origin");
			// getInt returns 0 when "rid" is absent, so a bundle that carries only "origin" still
			// leaves rid at 0.
			rid = extras.getInt("rid",0); // Sending complaint rid as parameter
		}
		// The following variables should be final to be accessed by the "implemented onClickListener" below...
		forigin = origin;
		frid = rid;

		Button a_login__login = (Button)findViewById(R.id.a_login__login);
		// The checks run in a fixed order: empty email, then empty password, then a password of
		// two characters or fewer. Each failure shows one dialog and stops there, and only input
		// that passes all three reaches the network call.
		a_login__login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email = a_login__email.getText().toString();
				String password = a_login__password.getText().toString();

				// Only an exactly empty string fails here; the text is not trimmed, so an address
				// made of spaces passes on to the next checks.
				if (email.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
					builder.setTitle(getResources().getString(R.string.common__oops));
					builder.setMessage(getResources().getString(R.string.a_login__email_address_field_empty));
					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog ad = builder.create();
					ad.show();
				} else {
					if (password.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
						builder.setTitle(getResources().getString(R.string.common__oops));
						builder.setMessage(getResources().getString(R.string.a_login__password_field_is_empty));
						builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog ad = builder.create();
						ad.show();
					} else {
						// The limit is inclusive: "ab" (length 2) is rejected, while "abc" (length
						// 3) goes on to authentication.
						if (password.length() <= 2) {
							AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
							builder.setTitle(getResources().getString(R.string.common__oops));
							builder.setMessage(getResources().getString(R.string.a_login__password_is_too_short));
							builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog ad = builder.create();
							ad.show();
						} else {
							// Now it's time to authenticate the user through the ReST call...
							// Instantiate a ProgressDialog
							final ProgressDialog pd;
							// The spinner stays up until the handler below receives the request's
							// reply; it is dismissed first thing in handleMessage, whatever status
							// came back.
							pd = new ProgressDialog(A_login.this);
							pd.setMessage(getResources().getString(R.string.common__connecting));
							pd.setIndeterminate(true);
							pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pd.show();

							// The Handler is created here on the UI thread, so it is bound to that
							// thread's looper and handleMessage runs there. That lets it dismiss
							// the spinner, show dialogs and start activities from the result the
							// worker thread posts. Its message bundle is read for "status", for
							// "nickname" on success, and for "details" on failure.
							Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Dismiss ProgressDialog
									pd.dismiss();
									// Check the ReST call's output and react accordingly
									if (msg.getData().getString("status").equals("SUCCESS")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
										builder.setTitle(getResources().getString(R.string.a_login__you_are_logged_in));
										// Example: with nickname "x1" the message reads as the
										// welcome_back text followed by ", x1...".
										builder.setMessage(getResources().getString(R.string.a_login__welcome_back) + ", " + msg.getData().getString("nickname") + "...");
										builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												// Return to the contextual screen from where the user was called (if it was called from anywhere at all)
												if (!forigin.equals("")) {
													if (forigin.equals("complaint")) {
														Intent i = new Intent("br.org.drarodor.protesteagora.COMPLAINT");
														// With CLEAR_TOP, if the target screen is already in
														// the task, the activities above it, this login
														// screen included, are closed and it comes to the
														// front.
														i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														// Sending the parameters captured above to the calling activity
														Bundle extras = new Bundle();
														extras.putInt("rid",frid);
														i.putExtras(extras);
														startActivity(i);
													}
													if (forigin.equals("action_proposal")) {
														Intent i = new Intent("br.org.drarodor.protesteagora.ACTION_PROPOSAL");
														i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														// Sending the parameters captured above to the calling activity
														Bundle extras = new Bundle();
														extras.putInt("rid",frid);
														i.putExtras(extras);
														startActivity(i);
													}
												} else {
													Intent intent = new Intent(A_login.this,A_home.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);												
												}
											}
										});
										AlertDialog ad = builder.create();
										ad.show();
									} else if (msg.getData().getString("status").equals("REGISTRATION_NOT_CONFIRMED")) {
										// This passes the address exactly as the user typed it,
										// together with this activity as the context.
										LoginManager.handle_registration_not_confirmed(A_login.this, email);
									} else if (msg.getData().getString("status").equals("NO_NICKNAME")) {
										// There is no CLEAR_TOP here, so the login screen stays on
										// the back stack under the nickname screen.
										Intent intent = new Intent(A_login.this, A_enter_nickname.class);										
										startActivity(intent);
									} else {
										// Because of the short-circuit &&, "details" is only read
										// when the status is "FAILED". Any unrecognised status, or
										// a FAILED one with other details, falls through to the
										// generic could-not-log-in dialog.
										if (msg.getData().getString("status").equals("FAILED") && msg.getData().getString("details").equals("NO_NETWORK_CONNECTION")) {
											AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
											builder.setTitle(getResources().getString(R.string.common__oops));
											builder.setMessage(getResources().getString(R.string.common__no_network_connection));
											builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog ad = builder.create();
											ad.show();
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
											builder.setTitle(getResources().getString(R.string.common__oops));
											builder.setMessage(getResources().getString(R.string.a_login__could_not_log_you_in));
											builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog ad = builder.create();
											ad.show();
										}
									}
								}
							};
							// The request receives the handler so it can post its outcome back to
							// the UI thread; the email and password are passed as typed,
							// untrimmed.
							AsyncRequest asyncRequest = new POST_Authentication(A_login.this, handler, email, password);
							// The AsyncRequest runs as a Runnable on its own thread so the network
							// call does not block the UI thread; the handler is the only path its
							// result takes back.
							Thread t = new Thread(asyncRequest);
							t.start(); 
						}
					}
				}
			}
		});

		Button a_login__sign_up = (Button)findViewById(R.id.a_login__sign_up);
		a_login__sign_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sign-up and reset-password screens are reached by implicit intent action
				// strings, so an activity declaring a matching intent filter must exist, or
				// startActivity throws ActivityNotFoundException.
				Intent i = new Intent("br.org.drarodor.protesteagora.SIGNUP");
				startActivity(i);
			}            
		});

		TextView a_login__forgotten_password = (TextView)findViewById(R.id.a_login__forgotten_password);
		a_login__forgotten_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked_view) {
				Intent i = new Intent("br.org.drarodor.protesteagora.RESET_PASSWORD");
				startActivity(i);
			}                    
		});

	}

	/**
	 * This method is public with a single View parameter, the signature a layout onClick attribute
	 * needs. It opens home by action string and clears the screens stacked above it.
	 */
	public void ocuClicked(View view) {
		Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
