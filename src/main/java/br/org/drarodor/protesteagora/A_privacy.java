/*
 * Shows privacy text stored in the content provider, rendered from HTML, with a progress bar until
 * a non-empty row arrives. A CursorLoader queries the stored row while a separate thread runs the
 * GET_Privacy request alongside it. The screen shows whatever the provider returns to the loader.
 */
package br.org.drarodor.protesteagora;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.GET_Privacy;

import com.mo2o.mcmsdk.activities.TrackingFragmentActivity;

public class A_privacy extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	
	private static String CATTAG = "A_privacy";
	
	//Views
	private TextView a_privacy__content;
	private ProgressBar a_privacy__progress;
	
	//Loader IDs
    private static final int LOADER_PRIVACY = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       setContentView(R.layout.a_privacy);
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
       TextView title = (TextView) findViewById(R.id.title);
       title.setText(R.string.title_a_privacy);
       
       //Views
       a_privacy__progress = (ProgressBar) findViewById(R.id.a_privacy__progress);
       a_privacy__content = (TextView) findViewById(R.id.a_privacy__content);

       //Start to display privacy content
       //Query
       final String uri = "content://br.org.drarodor.protesteagora/privacy";
       Bundle args = new Bundle();
       args.putString("uri", uri);
       // The URI travels in the args bundle so onCreateLoader can build its query from it.
       // initLoader reuses an existing loader with this id, for example after a configuration
       // change, instead of making a new one.
       getSupportLoaderManager().initLoader(LOADER_PRIVACY, args, this);
       
       //Async call to get Privacy content
       AsyncRequest async_GET_Privacy = new GET_Privacy(getBaseContext());
       // Started after the loader is set up, so stored content can display without waiting for
       // this request.
       Thread thread_GET_Privacy = new Thread(async_GET_Privacy);
       thread_GET_Privacy.start();
    }
	
    /*
     * LoaderManager methods
     */
    
    //Create loader
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String uri = args.getString("uri");
		// Any id other than LOADER_PRIVACY gets a null loader.
		CursorLoader loader = null;
		switch (id) {
			case LOADER_PRIVACY:
				loader = new CursorLoader(this, Uri.parse(uri), null, null, null, null); 
				break;
		}
		return loader;
	}
	
	//Load finished
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
	
		//If we have some content
		if (c != null && c.getCount() > 0) {
			switch (loader.getId()) {
				case LOADER_PRIVACY:
					c.moveToFirst();
					String content = c.getString(1);
					a_privacy__progress.setVisibility(View.GONE);
					a_privacy__content = (TextView) findViewById(R.id.a_privacy__content);
					a_privacy__content.setText(Html.fromHtml(content));
					break;
			}
		}		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	 public void ocuClicked(View v) {
		 // Returns home, closing activities above an existing home instance.
		 Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		 i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		 startActivity(i);
	 }

}
