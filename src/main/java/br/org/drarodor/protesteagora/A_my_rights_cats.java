/*
 * Lists defendant categories from the app's content provider under a header that can't be tapped,
 * showing each row's name and icon. Tapping a row opens the subjects-with-help screen for that
 * category. onCreate sets up the title bar, header, click listener, managed cursor and adapter in
 * turn. The click handler reads columns 1 and 2 of the tapped row to pass the category id and name
 * on as extras.
 */
package br.org.drarodor.protesteagora;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import br.org.drarodor.protesteagora.utils.ImageManager;

import com.mo2o.mcmsdk.activities.TrackingActivity;

public class A_my_rights_cats extends TrackingActivity {
	
	private static String CATTAG = "A_my_rights_cats";
	private ListView a_my_rights_cats__list;
	private SimpleCursorAdapter mAdapter;
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The custom title feature has to be requested before setContentView and its layout set
		 // afterwards, so R.id.title can only be found once both steps are done.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 setContentView(R.layout.a_my_rights_cats);
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		 TextView title = (TextView) findViewById(R.id.title);
		 title.setText(R.string.title_a_my_rights_cats);

		 //Our header
		 View header = getLayoutInflater().inflate(R.layout.a_my_rights_cats_header, null);

		 //Our list
		 a_my_rights_cats__list = (ListView)findViewById(R.id.a_my_rights_cats__list);
		 // The header takes list position 0 and can't be tapped. getItemAtPosition goes through the
		 // header-wrapping adapter, so a tapped row's position still reaches the matching cursor row.
		 a_my_rights_cats__list.addHeaderView(header, null, false);
		 
		 //Listen to item clicks
		 a_my_rights_cats__list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) a_my_rights_cats__list.getItemAtPosition(position);
				Log.i("FAB_TAG", "RID = " + c.getInt(1));
				Intent i = new Intent("br.org.drarodor.protesteagora.SUBJECTS_WITH_HELP");
				Bundle extras = new Bundle();
				// Column 1 holds the category id and column 2 its name; the next screen receives
				// them as defendant_category_rid and defendant_category.
				extras.putInt("defendant_category_rid", c.getInt(1));
				extras.putString("defendant_category", c.getString(2));
				i.putExtras(extras);
				startActivity(i);
			}
		});
		 	
		 //Add data to the list
		 Cursor c = managedQuery(Uri.parse("content://br.org.drarodor.protesteagora/defendant_categories/help"), null, null, null, null);
		 // The notification URI is the parent categories path, not the queried /help path, so a
		 // change notified on defendant_categories or any path below it refreshes this managed
		 // cursor.
		 c.setNotificationUri(getContentResolver(), Uri.parse("content://br.org.drarodor.protesteagora/defendant_categories"));
			
		 mAdapter = new SimpleCursorAdapter(
				 this,
				 R.layout.t_defendant_category,
				 c,
				 new String[] { "name" , "icon_url"},
				 new int[] { R.id.t_defendant_category__name, R.id.t_defendant_category__icon}
		 );
			
		 SimpleCursorAdapter.ViewBinder savb;
		 savb = new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int column_index) {
				TextView tv;
				// The binder returns true for every mapped column, so the adapter never uses its
				// default binding. Column index 2 is the name and 4 the icon file name; any other
				// index leaves the view unchanged.
				switch(column_index) {
				case 2: //Name
					tv = (TextView) view.findViewById(R.id.t_defendant_category__name);
					tv.setText(cursor.getString(column_index));
					break;
				case 4: //Icon
					ImageView iv = (ImageView) view.findViewById(R.id.t_defendant_category__icon);
					String icon_url = cursor.getString(column_index);
					// The stored text "null" means there is no icon, and a named file that isn't
					// present locally also falls back to the bundled default image.
					if (!icon_url.equals("null") && ImageManager.fileExists(A_my_rights_cats.this, icon_url)) {
						Bitmap bitmap = BitmapFactory.decodeFile(ImageManager.getPath(A_my_rights_cats.this,icon_url));
						iv.setImageBitmap(bitmap);					
					} else {
						iv.setImageResource(R.drawable.default_category);
					}
					break;
				}
				return true;
			}};
				
			mAdapter.setViewBinder(savb);
				
			//Render the list
			a_my_rights_cats__list.setAdapter(mAdapter);
	 }
	 
	 public void ocuClicked(View v) {
		 // Opens home with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing
		 // home instance instead of stacking another copy.
		 Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		 i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		 startActivity(i);
	 }
}
