/*
 * Shows the first-help HTML for one defendant category and subject. onCreate points a loader at
 * first_help/<category>/<subject> and, in parallel, starts GET_First_help on a thread, using the
 * signed-in user's token if there is one. The loader re-queries whenever the provider notifies
 * that URI, and onLoadFinished swaps the progress bar for the rendered HTML. ocuClicked returns to
 * the home screen.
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
import br.org.drarodor.protesteagora.rest.GET_First_help;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.mo2o.mcmsdk.activities.TrackingFragmentActivity;

/**
 * Shows the first help of one subject of a defendant category from the local provider while a
 * background request fetches it.
 */
public class A_first_help extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String CATTAG = "A_first_help";

	private TextView a_first_help__content;
	private ProgressBar a_first_help__progress;

	private static final int LOADER_FIRST_HELP = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_first_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_a_first_help);

		a_first_help__progress = (ProgressBar) findViewById(R.id.a_first_help__progress);
		a_first_help__content = (TextView) findViewById(R.id.a_first_help__content);

		Bundle extras = getIntent().getExtras();
		// A missing extra reads as 0, which still builds a valid URI that matches no row.
		int category_rid = extras.getInt("category_rid");
		int subject_rid = extras.getInt("subject_rid");

		Bundle args = new Bundle();
		// For example, category 3 and subject 7 give first_help/3/7, which CProvider matches as
		// the pair route and answers with at most the newest row.
		args.putString("uri", "content://br.org.drarodor.protesteagora/first_help/" + category_rid + "/" + subject_rid);
		getSupportLoaderManager().initLoader(LOADER_FIRST_HELP, args, this);

		// The token stays empty when nobody is signed in.
		String token = "";
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) {
			token = user_bundle.getString("oauth_token");
		}
		AsyncRequest async_GET_First_help = new GET_First_help(getBaseContext(), token, subject_rid, category_rid);
		Thread thread_GET_First_help = new Thread(async_GET_First_help);
		thread_GET_First_help.start();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case LOADER_FIRST_HELP:
				loader = new CursorLoader(this, Uri.parse(args.getString("uri")), null, null, null, null);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// An empty cursor, meaning nothing is cached yet, leaves the progress bar showing until a
		// later load brings a row.
		if (c != null && c.moveToFirst()) {
			switch (loader.getId()) {
				case LOADER_FIRST_HELP:
					// Column 1 holds the help as HTML
					a_first_help__progress.setVisibility(View.GONE);
					a_first_help__content.setText(Html.fromHtml(c.getString(1)));
					break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	public void ocuClicked(View v) {
		Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		// CLEAR_TOP finishes the activities above an existing home screen instead of stacking a
		// new one on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
