/*
 * Fetches the privacy text without a token and, on HTTP 200, stores its "Html" field. The privacy
 * route has no selection, so the update rewrites every existing row, and an insert happens only
 * when the table is empty. Failures are only logged.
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
import org.json.JSONObject;

/**
 * Fetches the privacy HTML into the one privacy row.
 */
public class GET_Privacy extends AsyncRequest {

	private static String CATTAG = "GET_Privacy";
	private static String END_POINT = "/api/Privacy";

	private Context context;

	public GET_Privacy(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String url = context.getResources().getString(R.string.ws_url) + END_POINT;
		Uri uri = Uri.parse("content://br.org.drarodor.protesteagora/privacy");
		ContentResolver cr = context.getContentResolver();
		try {
			HttpResponse response = execute(new HttpGet(url), "", null);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));
				ContentValues values = new ContentValues();
				values.put("html", obj.getString("Html"));
				// A count of 0 means the table is still empty, so the first successful fetch
				// creates the row and later fetches overwrite it.
				if (cr.update(uri, values, null, null) == 0) {
					cr.insert(uri, values);
				}
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
	}
}
