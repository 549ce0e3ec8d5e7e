/*
 * Shows a list of complaints from the local provider, filtered and sorted by the "parameters"
 * extra, while a background GET_Complaints request refreshes the same rows. onCreate sets up the
 * adapter and starts the loader with a URI built from those parameters, then starts the request
 * thread. The loader callbacks swap each new cursor into the adapter, and an item click opens the
 * complaint screen with that row's rid.
 */
package br.org.drarodor.protesteagora;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.GET_Complaints;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.mo2o.mcmsdk.activities.TrackingFragmentActivity;

/**
 * The list in each tab of A_all_complaints and A_my_activities. The "parameters" extra, such as
 * "&sortingStrategy=0", is both the provider's query and the request's, so the list refreshes
 * when GET_Complaints notifies its URI. The host's loading wheel follows the request through the
 * "start_loading" and "stop_loading" broadcasts.
 */
public class A_complaints_list extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String CATTAG = "A_complaints_list";
	private static final int LOADER_COMPLAINTS = 0;

	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_complaints_list);

		// Without its leading "&", e.g. "sortingStrategy=0"
		String query = getIntent().getExtras().getString("parameters").substring(1);

		final ListView a_complaints_list__list = (ListView) findViewById(R.id.a_complaints_list__list);
		// The adapter starts with no cursor and gets one from onLoadFinished. The two column names
		// map by position to the two view ids. Flags of 0 leave re-querying to the loader.
		mAdapter = new SimpleCursorAdapter(this, R.layout.t_complaint, null,
				new String[] { "defendant_name", "description" },
				new int[] { R.id.t_complaint__defendant_name, R.id.t_complaint__description }, 0);
		a_complaints_list__list.setAdapter(mAdapter);
		a_complaints_list__list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Column 1 is the complaint's rid
				Cursor c = (Cursor) a_complaints_list__list.getItemAtPosition(position);
				Intent i = new Intent("br.org.drarodor.protesteagora.COMPLAINT");
				Bundle extras = new Bundle();
				// The loader's projection is null, so the cursor has every column in table order,
				// and the complaints table has rid as column 1.
				extras.putInt("rid", c.getInt(1));
				i.putExtras(extras);
				startActivity(i);
			}
		});

		Bundle args = new Bundle();
		args.putString("uri", "content://br.org.drarodor.protesteagora/complaints?" + query);
		getSupportLoaderManager().initLoader(LOADER_COMPLAINTS, args, this);

		// With no signed-in user the request goes out with rid 0 and an empty token.
		int user_rid = 0;
		String token = "";
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) {
			user_rid = user_bundle.getInt("rid");
			token = user_bundle.getString("oauth_token");
		}

		// start_loading is sent before the thread starts, so the wheel shows first. The handler is
		// created on the UI thread, so handleMessage runs there, and any message it receives ends
		// the loading.
		sendBroadcast(new Intent("start_loading"));
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				sendBroadcast(new Intent("stop_loading"));
			}
		};
		AsyncRequest async_GET_Complaints = new GET_Complaints(getBaseContext(), handler, user_rid, token, query);
		Thread thread_GET_Complaints = new Thread(async_GET_Complaints);
		thread_GET_Complaints.start();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case LOADER_COMPLAINTS:
				// A null projection returns all columns, which the adapter and the click handler
				// depend on.
				loader = new CursorLoader(this, Uri.parse(args.getString("uri")), null, null, null, null);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		mAdapter.swapCursor(c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close the cursor, so the adapter drops its reference first.
		mAdapter.swapCursor(null);
	}
}
