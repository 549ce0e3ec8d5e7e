/*
 * Shows the subjects of one defendant category, whose id and name arrive as extras, with the
 * category name read into the list header. Tapping a subject sends an analytics view event
 * labelled with version, category and subject, plus the email address when a user is signed in. It
 * then opens the first-help screen with the category and subject ids. Login state and version code
 * are read once in onCreate and kept in fields for the click listener.
 */
package br.org.drarodor.protesteagora;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import br.org.drarodor.protesteagora.utils.ComScoreConstants;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.comscore.analytics.comScore;
import com.mo2o.mcmsdk.activities.TrackingActivity;

import java.util.HashMap;

public class A_my_rights_subs extends TrackingActivity {
	
	private static String CATTAG = "A_my_rights_subs";
	private ListView a_my_rights_subs__list;
	private SimpleCursorAdapter mAdapter;
	private boolean logged_in = false;
	private String email_address = "";
	private int version_code = -1;
	private String defendant_category = "";
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 setContentView(R.layout.a_my_rights_subs);
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		 TextView title = (TextView) findViewById(R.id.title);
		 title.setText(R.string.title_a_my_rights_subs);
		 
		 Bundle extras = getIntent().getExtras();
		 // Final so the click listener can capture it; the same id selects the header's category
		 // row and builds the subjects URI.
		 final int rid = extras.getInt("defendant_category_rid");
		 defendant_category = extras.getString("defendant_category");
		 
		 //Our header
		 View header = getLayoutInflater().inflate(R.layout.a_my_rights_subs_header, null);

		 //Our list
		 a_my_rights_subs__list = (ListView)findViewById(R.id.a_my_rights_subs__list);
		 a_my_rights_subs__list.addHeaderView(header, null, false);
		 
		 
		 //Find out if user is logged in
		 Bundle user_bundle = LoginManager.get_user(getContentResolver());
		 // A null bundle from LoginManager means no signed-in user, which leaves logged_in false
		 // and email_address empty.
		 if (user_bundle != null) {
			 logged_in = true;
			 email_address = user_bundle.getString("email_address");
		 }
		 
		//Get version_code
		try {
			// If the package lookup fails, version_code stays -1, and the analytics label
			// "version" is then sent as "-1".
			version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {Log.i(CATTAG, "--[EXCEPTION]-- >>"+e.toString());}

		 //Show the category name in the header
		 Cursor cur = getContentResolver().query(Uri.parse("content://br.org.drarodor.protesteagora/defendant_categories/" + rid), null, null, null, null);
		 TextView a_my_rights_subs_header__cat_name = (TextView) header.findViewById(R.id.a_my_rights_subs_header__cat_name);
		 // Column 2 of the category row is its name, and an empty result shows a fixed message
		 // instead. The cursor is closed at once because only this one value is needed.
		 if (cur.moveToFirst()) {
			 a_my_rights_subs_header__cat_name.setText(cur.getString(2));
		 } else {
			 a_my_rights_subs_header__cat_name.setText("Oops. Category not found in database.");
		 }
		 cur.close();
		 
		//Set listener for subject buttons
		 a_my_rights_subs__list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) a_my_rights_subs__list.getItemAtPosition(position);
				// Columns 1 and 2 of the tapped subject row hold its id and its name.
				int subject_rid = c.getInt(1); //Get the RID of the subject button clicked
				String subject = c.getString(2);
				
				
				// Both branches send the same labels, except that only the signed-in branch adds
				// the email label.
				if (logged_in) {
					// COMSCORE
					HashMap<String, String> labels = new HashMap<String, String>();
					labels.put("name", ComScoreConstants.GET_HELP_VIEW);
					labels.put("email", email_address);
					labels.put("version", String.valueOf(version_code));
					labels.put("category", defendant_category);
					labels.put("subject", subject);
					Log.i(CATTAG, "labels=" + labels.toString());
					comScore.view(labels);
				
				} else {
					// COMSCORE
					HashMap<String, String> labels = new HashMap<String, String>();
					labels.put("name", ComScoreConstants.GET_HELP_VIEW);
					labels.put("version", String.valueOf(version_code));
					labels.put("category", defendant_category);
					labels.put("subject", subject);
					Log.i(CATTAG, "labels=" + labels.toString());
					comScore.view(labels);
				}
					
				Intent i = new Intent("br.org.drarodor.protesteagora.FIRST_HELP");
				Bundle extras = new Bundle();
				// The next screen gets both ids: rid from this screen's extras and the tapped
				// subject's own id.
				extras.putInt("category_rid", rid);			
				extras.putInt("subject_rid", subject_rid);
				i.putExtras(extras);
				startActivity(i);

			}
		});
		 	
		 //Add data to the list
		 String uri = "content://br.org.drarodor.protesteagora/defendant_categories/" + rid + "/subjects/help";
		 Cursor c = managedQuery(Uri.parse(uri), null, null, null, null);
		 // Here the notification URI equals the queried URI, so changes notified on it or below it
		 // refresh this managed cursor.
		 c.setNotificationUri(getContentResolver(), Uri.parse(uri));
			
		 mAdapter = new SimpleCursorAdapter(
				 this,
				 R.layout.t_subject,
				 c,
				 new String[] { "name" },
				 new int[] { R.id.t_subject__name }
		 );
			
		 SimpleCursorAdapter.ViewBinder savb;
		 savb = new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int column_index) {
				TextView tv;
				// Returning true for every column suppresses the adapter's default binding; only
				// column index 2, the subject name, sets any text.
				switch(column_index) {
				case 2: //Name
					tv = (TextView) view.findViewById(R.id.t_subject__name);
					tv.setText(cursor.getString(column_index));
					break;
				}
				return true;
			}};
				
			mAdapter.setViewBinder(savb);
				
			//Render the list
			a_my_rights_subs__list.setAdapter(mAdapter);
	 }
	 
	 public void ocuClicked(View v) {
		 // Returns home, closing activities above an existing home instance.
		 Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		 i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		 startActivity(i);
	 }
}
