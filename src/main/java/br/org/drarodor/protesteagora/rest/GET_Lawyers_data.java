/*
 * Downloads the lawyer list as a JSON array without a token and writes each lawyer into the
 * provider by its Id, updating an existing row or inserting a new one. After all rows it notifies
 * the list URI once. A network or parse failure stops the loop and is logged, and rows already
 * written stay.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.org.drarodor.protesteagora.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the lawyers from lawyers_url and inserts or updates each one by rid.
 */
public class GET_Lawyers_data extends AsyncRequest {

	private static String CATTAG = "GET_Lawyers_data";
	private static String URI = "content://br.org.drarodor.protesteagora/lawyers";

	private Context context;

	public GET_Lawyers_data(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String url = context.getResources().getString(R.string.lawyers_url);
		ContentResolver cr = context.getContentResolver();
		try {
			// The status code is not checked here. A body that is not a JSON array makes the
			// JSONArray constructor throw, which ends in the catch.
			HttpResponse response = execute(new HttpGet(url), "", null);
			JSONArray lawyers = new JSONArray(EntityUtils.toString(response.getEntity()));
			ContentValues values = new ContentValues();
			for (int i = 0; i < lawyers.length(); i++) {
				JSONObject lawyer = lawyers.getJSONObject(i);
				// One ContentValues is reused, so it is cleared so that no keys from the previous
				// lawyer carry over.
				values.clear();
				values.put("rid", lawyer.getLong("Id"));
				values.put("name", lawyer.getString("Name"));
				// The update matches rid through the lawyers/# route. A count of 0 means the
				// lawyer is new, so it is inserted at the list URI.
				if (cr.update(Uri.parse(URI + "/" + lawyer.getLong("Id")), values, null, null) == 0) {
					cr.insert(Uri.parse(URI), values);
				}
			}
			cr.notifyChange(Uri.parse(URI), null);
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
	}
}
