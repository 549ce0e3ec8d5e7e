/*
 * Start-up screen that waits for defendant categories before moving on. It registers a
 * CursorLoader on the provider's defendant_categories URI and, independently, launches a
 * background request to fetch categories. As soon as the loader delivers a cursor with at least
 * one row, it starts home and destroys the loader. Each creation also resets "current_tab" in the
 * "filters" preferences to 0, and the lifecycle overrides only call through to the base class.
 */
package br.org.drarodor.protesteagora;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.GET_Defendant_categories;

import com.mo2o.mcmsdk.activities.TrackingFragmentActivity;

public class A_main extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String	CATTAG = "A_Main";
	private static String	CPROVIDER_BASE_URI = "content://br.org.drarodor.protesteagora";
	/**
	 * This loader id is used to create the loader, to match it in the callbacks, and to destroy
	 * it.
	 */
	private static final int LOADER_DEFENDANT_CATEGORIES = 0x00;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.a_main);

		String complete_uri = CPROVIDER_BASE_URI + "/defendant_categories";
		Bundle args = new Bundle();
		args.putString("uri", complete_uri);
		
		// The uri travels in args so onCreateLoader can build its CursorLoader. initLoader reuses
		// an existing loader with this id instead of creating a new one.
		getSupportLoaderManager().initLoader(LOADER_DEFENDANT_CATEGORIES, args, this);
		
		// Fetch the defendant categories in the background
		AsyncRequest asyncRequest = new GET_Defendant_categories(getBaseContext());
		Thread t = new Thread(asyncRequest);
		// The request runs on its own thread alongside the loader; this screen waits for
		// categories through the loader, not for the thread.
		t.start();
		
		// Resetting the current tab in the filters shared preferences
		SharedPreferences preferences = getSharedPreferences("filters", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("current_tab", 0);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		editor.commit();
	}
    
    @Override
    protected void onStart() {
            super.onStart();
    }
    
    @Override
    protected void onRestart() {
            super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
            super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
    	// Any id other than LOADER_DEFENDANT_CATEGORIES leaves this null.
    	CursorLoader cursorLoader = null;
    	String uri = args.getString("uri");
    	
 	   	switch(id)
    	{
    		case LOADER_DEFENDANT_CATEGORIES:
    			// A null projection, selection, selection arguments and sort order ask for every
    			// column and row in the provider's default order.
    			cursorLoader = new CursorLoader(this,
        		Uri.parse(uri),
    			null, null, null, null);
    			break;
    	}
    		    	    		    	    	
		return cursorLoader;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
	{
		// A null cursor is ignored. A cursor with count 0 does nothing either, so the screen keeps
		// waiting for a later delivery.
		if(cursor != null)
		{
			switch (loader.getId()) 
			{
				case LOADER_DEFENDANT_CATEGORIES:
					// Categories are available, so move on to the home screen
					if (cursor.getCount() > 0) 
					{
				   		Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
						startActivity(i);
						// Home is asked for once: later category updates must not open it again
						getSupportLoaderManager().destroyLoader(LOADER_DEFENDANT_CATEGORIES);
					}
					break;
			}
		}		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	
}
