package br.org.drarodor.protesteagora;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.GET_Complaint;
import br.org.drarodor.protesteagora.utils.ImageManager;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.mo2o.mcmsdk.activities.TrackingFragmentActivity;

import java.text.DateFormat;
import java.util.Collection;

/**
 * Shows one complaint. The screen is filled from the local content provider through a
 * CursorLoader, while a REST request for the same complaint runs on its own thread. Buttons lead
 * to the rights, the lawyers and a Facebook share.
 */
public class A_complaint_summary extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	
	private static String CATTAG = "A_complaint_summary";
	private static final int LOADER_COMPLAINT = 0;
	
    private TextView a_complaint_summary__defendant;
    private TextView a_complaint_summary__subject;
    private ImageView a_complaint_summary__plaintiff_image;
    private TextView a_complaint_summary__plaintiff;
    private TextView a_complaint_summary__date;
    private TextView a_complaint_summary__description;
	private Button a_complaint_summary__my_rights;
	private Button a_complaint_summary__50_lawyers;
	private Button a_complaint_summary__facebook;
	private int defendant_category_rid = 0;
	private int subject_rid = 0;
	private String subject;
	private String defendant_name;
	private String description = "";
	
	// Fbook

	private int user_rid = 0;
	private UiLifecycleHelper uiHelper;

	/**
	 * Stays empty, and user_rid stays 0, when nobody is logged in. Both go to the REST request as
	 * they are.
	 */
	private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No session callback is passed.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        // custom action bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_complaint_summary);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.title_a_complaint_summary);
        
        // View elements
        a_complaint_summary__defendant = (TextView) findViewById(R.id.a_complaint_summary__defendant);
        a_complaint_summary__subject = (TextView) findViewById(R.id.a_complaint_summary__subject);
        a_complaint_summary__plaintiff_image = (ImageView) findViewById(R.id.a_complaint_summary__plaintiff_image);
        a_complaint_summary__plaintiff = (TextView) findViewById(R.id.a_complaint_summary__plaintiff);
        a_complaint_summary__date = (TextView) findViewById(R.id.a_complaint_summary__date);
        a_complaint_summary__description = (TextView) findViewById(R.id.a_complaint_summary__description);
        a_complaint_summary__my_rights = (Button) findViewById(R.id.a_complaint_summary__my_rights);
        a_complaint_summary__50_lawyers = (Button) findViewById(R.id.a_complaint_summary__50_lawyers);
        a_complaint_summary__facebook = (Button) findViewById(R.id.a_complaint_summary__facebook);
        
        // Extras passed by the calling activity
		Bundle bundle = getIntent().getExtras();
		// The caller must supply extras; a missing "rid" reads as 0.
		final int complaint_rid = bundle.getInt("rid");

		// Get the logged user, if any
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		
		// Facebook variables
		if(user_bundle!=null){
			token = user_bundle.getString("oauth_token");
			user_rid = user_bundle.getInt("rid");
			// The share button is shown only to a logged-in user.
			a_complaint_summary__facebook.setVisibility(View.VISIBLE);
		}

        // Here I'm starting the loader
        String uri_complaint = "content://br.org.drarodor.protesteagora/complaints/"+complaint_rid;
        Bundle args_complaint = new Bundle();
        args_complaint.putString("uri", uri_complaint);
        // The URI travels in the args bundle because onCreateLoader reads it back from there.
        getSupportLoaderManager().initLoader(LOADER_COMPLAINT, args_complaint, this);
        
        // Asks for the complaint via the REST API in a background thread
		AsyncRequest async_GET_Complaint = new GET_Complaint(getBaseContext(), this.user_rid, this.token, complaint_rid);
		// Must come after the login lookup so the request carries the user's rid and token.
		Thread thread_GET_Complaint = new Thread(async_GET_Complaint);
		thread_GET_Complaint.start();
		
		// Defendant and subject passed by the calling activity, forwarded to the 50 lawyers activity
		final String defendant_and_subject = bundle.getString("defendant_and_subject");
		Log.i(CATTAG, "defendant_and_subject="+defendant_and_subject);
        
        // Click listeners
        
        // 50 lawyers: start the next activity
		a_complaint_summary__50_lawyers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// defendant_and_subject is forwarded as received, null included.
				Intent i = new Intent("br.org.drarodor.protesteagora.50_LAWYERS");
				Bundle bundle = new Bundle();
				bundle.putInt("complaint_rid", complaint_rid);
				bundle.putString("defendant_and_subject", defendant_and_subject);
				i.putExtras(bundle);
				startActivity(i);
				
			}
			
		});
        
    }
    
    // Loader for the complaint
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	
        // This is called when a new Loader needs to be created; the content URI comes in the arguments
    	String uri = args.getString("uri");
        // Stays null for any id other than LOADER_COMPLAINT.
        CursorLoader cursor_loader = null;
        switch(id){
        
        case LOADER_COMPLAINT:
        	// A null projection returns every column. The numeric indexes read in onLoadFinished
        	// (2, 7, 8, 9, 11, 12, 13, 15 and 16) therefore depend on the provider's column order.
        	cursor_loader =  new CursorLoader(this, Uri.parse(uri), null, null, null, null);
        	break;
        
        }
        
        // Loader's task here, done.
        return cursor_loader;
        
    }

    /**
     * Fills the views from the first row. The share listener is set on every delivery, even with
     * no row; in that case the fields it reads keep their earlier values or null.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
      
    	// Check to be sure we have information
        if (cursor == null || cursor.getCount() <= 0) {
          // Something is wrong. For now I'll not do anything, then.
        	
        }else{
        	
        	switch(loader.getId()){
        	
	            case LOADER_COMPLAINT:

	            	if(cursor.moveToFirst()){
	            		
	            		// Plaintiff image
	            		if(!cursor.getString(16).equals("null")){
		                	// When a path is given but the file is not on disk, the view keeps the
		                	// image from the layout.
		                	if(ImageManager.fileExists(this, cursor.getString(16))){
		                		Bitmap bmp = BitmapFactory.decodeFile(ImageManager.getPath(this, cursor.getString(16)));
		                		a_complaint_summary__plaintiff_image.setImageBitmap(bmp);
		                	}
	            		}else{
		                	// The text "null" in column 16 means the plaintiff has no image.
		                	a_complaint_summary__plaintiff_image.setImageResource(R.drawable.default_avatar);
	            		}
	            		
	            		// Defendant
	                	defendant_name = cursor.getString(11);
	            		a_complaint_summary__defendant.setText(defendant_name);
	                	
		                // Subject
	                	final int defendant_category_rid = cursor.getInt(12);
	                	final int subject_rid = cursor.getInt(7);
	                	// Copied to the fields because the rights listener reads them through the
	                	// outer instance at click time.
	                	this.defendant_category_rid = defendant_category_rid;
	                	this.subject_rid = subject_rid;
	                	
	                	// This will allow us to send the subject name to other activities
	                	subject = "";
	                	
	                	// Complaint subject label:
	                    // 1) Use the subject_label associated with the subject_rid in the off-line cursor database, if the subject_rid is valid, the subject_label is great
	                    // 2) If there is no subject_rid, i.e., if the user selected "Other", use the complaint_subject_label field from the complaint, that's the free text typed by the user
	            		Cursor cur_subject = getContentResolver().query(Uri.parse("content://br.org.drarodor.protesteagora/defendant_categories/"+defendant_category_rid+"/subjects/"+subject_rid), null, null, null, null);
	                	// Label for the complaint subject
	                	if(cur_subject.moveToFirst()){
	                		// Column 2 of the subject row holds its label. The cursor is closed on
	                		// both branches.
	                		subject = cur_subject.getString(2);
	                		cur_subject.close();
	                	}else{
	                		// No matching subject row means "Other", so column 8 holds the user's
	                		// own text.
	                		subject = cursor.getString(8);
	                		cur_subject.close();
	                	}
		                a_complaint_summary__subject.setText(subject);

	                	// Plaintiff name
	                	a_complaint_summary__plaintiff.setText(cursor.getString(15));
	                	
	                	// Date: mention the publication location in parenthesis, if there's one
	                	String publication_location = "";
	                	// An empty location adds nothing; a location X adds " (X)" after the date.
	                	if(!cursor.getString(13).equals("")){
	                		publication_location = " ("+cursor.getString(13)+")";
	                	}
	                	// Column 2 holds seconds since the epoch, as the requests store it. DateFormat.format
	                	// turns the milliseconds into a Date and shows it in the default locale's medium
	                	// style.
	                	a_complaint_summary__date.setText(DateFormat.getDateInstance().format(cursor.getLong(2) * 1000) + publication_location);

	                	// Description
	                	description = cursor.getString(9);
	                	a_complaint_summary__description.setText(description);
	                	
	                	// My rights: show the MY RIGHTS button if the selected subject has a pre-defined legislation (i.e. "Other" does not have any legislation)
	              		String uri = "content://br.org.drarodor.protesteagora/defendant_categories/"+defendant_category_rid+"/subjects/"+subject_rid;
	              		// Same URI as the label query above. managedQuery leaves closing this
	              		// cursor to the activity.
	              		Cursor csubject = managedQuery(Uri.parse(uri), null, null, null, null);
	              		
	              		// A 1 in column 4 marks a subject with legislation. Otherwise the button
	              		// keeps its layout visibility and gets no listener.
	              		if(csubject.moveToFirst() && csubject.getInt(4) == 1){
	              			a_complaint_summary__my_rights.setVisibility(View.VISIBLE);
		                	// Clicking my rights: send category and subject rids to my rights
		                    a_complaint_summary__my_rights.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View v) {
		    						Intent i = new Intent("br.org.drarodor.protesteagora.FIRST_HELP");
		    						Bundle bundle = new Bundle();
		    						bundle.putInt("category_rid", A_complaint_summary.this.defendant_category_rid);
		    						bundle.putInt("subject_rid", A_complaint_summary.this.subject_rid);
		    						i.putExtras(bundle);
		    						startActivity(i);
		    					}
		                    	
		                    });
	              		}

	            	}
	            	break;
        	}
        
        }

        // Facebook button
        a_complaint_summary__facebook.setOnClickListener(new Button.OnClickListener() {
            // Asks for confirmation in a dialog before opening the share dialog.
            public void onClick(View v){
            	
            	// View, inflate the post form
				LayoutInflater li = LayoutInflater.from(A_complaint_summary.this);
				View fb_values = li.inflate(R.layout.d_post_on_facebook, null);
				
				// Prompts dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(A_complaint_summary.this);
				alertDialogBuilder.setView(fb_values);
				// Back does not dismiss the dialog; the user must pick OK or Cancel.
				alertDialogBuilder.setCancelable(false);
				
				// Set OK & Cancel buttons
				alertDialogBuilder
				.setPositiveButton(getResources().getString(R.string.common__ok),
						new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					// Close dialog
					dialog.cancel();
					
					// Post title: the "created a complaint about" text, the defendant name and the
					// app text, joined by single spaces.
					String name = getResources().getString(R.string.facebook_i_created_a_complaint_about);
					name = name+" "+defendant_name;
					name = name+" "+getResources().getString(R.string.facebook_with_ocu_mobile_app);
					
					String fb_caption = subject;
					
					// Keeps the post description at 200 characters at most; see ellipsize.
					String fb_description = ellipsize(description,200);
					
					String fb_link = getResources().getString(R.string.facebook_link_url);
					String fb_picture = getResources().getString(R.string.facebook_picture_url);
					
					// The native share dialog needs an installed Facebook app that supports it.
					// Otherwise only an alert is shown and nothing is posted.
					if(FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){
						FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(A_complaint_summary.this)
							.setLink(fb_link)
							.setPicture(fb_picture)
							.setDescription(fb_description)
							.setCaption(fb_caption)
							.setName(name)
							.build();
							uiHelper.trackPendingDialogCall(shareDialog.present());	
					}else{
						// Alert dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(A_complaint_summary.this);
				        builder.setTitle(getResources().getString(R.string.facebook_app_not_installed));
				        builder.setMessage(getResources().getString(R.string.facebook_please_install_on_device));
				        builder.setPositiveButton(
								getResources().getString(R.string.common__continue),
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int arg1) {
									dialog.cancel();
								}
						});
				       
				        AlertDialog ad = builder.create();
				        ad.show();
					}
				
				}
				});
				
				alertDialogBuilder
				.setNegativeButton(getResources().getString(R.string.common__cancel),
						new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
				});
				
				// Create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// Show it
				alertDialog.show();
	          
            }
        });
        
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	
    }
    
    /**
     * Returns input unchanged when its length is at most max_characters minus 3. Otherwise it
     * returns the first max_characters − 3 characters plus "...", exactly max_characters long.
     * With 200, a 250-character text becomes 197 + "..." = 200, a 198-character text also becomes
     * 197 + "...", and a 197-character text stays as it is. A max_characters below 3 makes the
     * substring end negative and throws; null input throws.
     */
    public static String ellipsize(String input, int max_characters) {
        String ellip = "...";
        if(input.length() > max_characters-ellip.length()){
            return input.substring(0, max_characters-ellip.length()) + ellip;
        }
        return input;
    }

    /**
     * True when every element of subset is in superset. An empty subset gives true, and duplicates
     * make no difference.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
    	
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }

        return true;
    	
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);

    }

    boolean restore_facebook_token() {
    	
    	return false;
    	
    }

    public void ocuClicked(View v) {
    	
    	// HOME as root
    	Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
    	// If HOME is already in the task, everything above it is finished, so the back stack ends
    	// at HOME.
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    	
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
   
}
