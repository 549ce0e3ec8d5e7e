/*
 * Lets the user write a comment on one complaint and post it in the background. The request
 * carries the stored OAuth token, or an empty string when no user is stored. The text field is
 * capped at a configured length, and a warning dialog appears when the cap is reached. Posting
 * shows a spinner and runs POST_Comment on a new thread. A handler on the UI thread then closes
 * the spinner, stores the comment count plus one, reopens the complaint screen and finishes this
 * one.
 */
package br.org.drarodor.protesteagora;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.POST_Comment;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.mo2o.mcmsdk.activities.TrackingActivity;

public class A_post_comment extends TrackingActivity {

	private static String CATTAG = "A_post_comment";
	String description;
	String token = "";
	/**
	 * Keeps the cap dialog from opening again on every further edit while it is showing; the
	 * dialog's button clears the flag.
	 */
	boolean dialog_max_size_displayed = false; //Flag for the max_comment_size_reached dialog
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_post_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_a_post_comment);
		 
		//Read in user token
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) {
			token = user_bundle.getString("oauth_token");
		}
		
		Bundle extras = getIntent().getExtras();
		final int complaint_rid = extras.getInt("complaint_rid");
		// The comment count the caller passed in; after posting, the provider is updated with this
		// value plus one.
		final int nb_comments = extras.getInt("nb_comments");
		
		//Restrict maximum size for comment
		final EditText et_description = (EditText) findViewById(R.id.a_post_comment__description);
		// LengthFilter stops input at the configured size, so the text length can reach the cap
		// but never pass it. That is why the watcher below tests for equality.
		et_description.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_comment_size)) });
		et_description.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires when the length hits the cap exactly. With a cap of 500, typing the 500th
				// character opens the dialog, and later edits that keep it at 500 don't reopen it
				// until the user taps proceed.
				if (et_description.getText().toString().length()==getResources().getInteger(R.integer.max_comment_size) && !dialog_max_size_displayed) {
					dialog_max_size_displayed = true;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(A_post_comment.this);
					builder.setTitle(getResources().getString(R.string.common__oops));
					builder.setMessage(getResources().getString(R.string.a_post_comment__max_comment_size_reached) + " " + getResources().getInteger(R.integer.max_comment_size) + " " + getResources().getString(R.string.a_post_comment__characters));
					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog_max_size_displayed = false;
							dialog.cancel();
						}
					});
					AlertDialog ad = builder.create();	
					ad.show();					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		Button a_post_comment__post_comment = (Button) findViewById(R.id.a_post_comment__post_comment);
		a_post_comment__post_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Read in description
				String description = ((EditText)findViewById(R.id.a_post_comment__description)).getText().toString();
				Log.i(CATTAG,"DESCRIPTION="+description);
				
				final ProgressDialog pd = new ProgressDialog(A_post_comment.this);
				pd.setMessage(getResources().getString(R.string.common__posting));
				pd.setIndeterminate(true);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();

				//Setup handler for REST API results
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pd.cancel();
						
						//Update number of comments
						ContentValues values = new ContentValues();
						// For example, nb_comments of 3 stores 4 in this complaint's row.
						values.put("number_of_comments", nb_comments+1);
						String uri = "content://br.org.drarodor.protesteagora/complaints/" + complaint_rid;
						getContentResolver().update(Uri.parse(uri), values, null, null);
						
						//Go back to complaint page
						Intent i = new Intent("br.org.drarodor.protesteagora.COMPLAINT");
						Bundle extras = new Bundle();
						extras.putInt("rid", complaint_rid);
						i.putExtras(extras);
						startActivity(i);
						// finish removes this form from the back stack, so Back from the complaint
						// page doesn't return to the posted form.
						finish();
					}
				};

				AsyncRequest asyncRequest = new POST_Comment(A_post_comment.this, token, handler, description, complaint_rid, "127.0.0.1");
				// The request runs on its own thread to keep the network call off the UI thread;
				// it reports back through the handler.
				Thread t = new Thread(asyncRequest);
				t.start();
			}
		});

	}

	public void ocuClicked(View v) {
		Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
