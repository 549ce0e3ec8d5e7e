/*
 * Fetches the signed-in user's notification counts with their token. On HTTP 200 it writes all
 * four counts, plus the time of the fetch, into the user table through the provider, then notifies
 * the notifications URI. A non-200 response or an exception keeps the previous counts.
 */
package br.org.drarodor.protesteagora.rest;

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
 * Fetches the signed-in user's notification counts into the user row, where
 * content://br.org.drarodor.protesteagora/user/notifications reads them.
 */
public class GET_Notifications extends AsyncRequest {

	private static String CATTAG = "GET_Notifications";
	private static String END_POINT = "/api/Notifications";

	private Context context;
	private String token;

	public GET_Notifications(Context context, String token) {
		this.context = context;
		this.token = token;
	}

	@Override
	public void run() {
		String url = context.getResources().getString(R.string.ws_url) + END_POINT;
		try {
			HttpResponse response = execute(new HttpGet(url), token, null);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));
				ContentValues values = new ContentValues();
				// Dividing milliseconds by 1000 gives whole seconds, truncated.
				values.put("notifications_time", System.currentTimeMillis() / 1000);
				values.put("new_action_reports", obj.getInt("NbrOfNewActionReports"));
				values.put("new_action_proposals", obj.getInt("NbrOfNewActionProposals"));
				values.put("updated_complaints_you_supported", obj.getInt("NbrOfUpdatedComplaintsYouSupported"));
				values.put("updated_complaints_you_created", obj.getInt("NbrOfUpdatedComplaintsYouCreated"));
				// The user route has no selection of its own, so this update applies to every row
				// in the user table.
				context.getContentResolver().update(Uri.parse("content://br.org.drarodor.protesteagora/user"), values, null, null);
				// The update above notifies only the user URI, so this extra call is made for
				// observers of the notifications route.
				context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/user/notifications"), null);
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
	}
}
