/*
 * Fetches the first-help HTML for one pair of complaint subject and defendant category and stores
 * it in the local first_help provider. run sends a JSON GET with both ids as query parameters,
 * reads the Html field of the reply and inserts a row holding the HTML and both ids, without first
 * looking for a stored row. Observers of the URI for that category and subject are then notified,
 * and errors are dropped.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import br.org.drarodor.protesteagora.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_First_help extends AsyncRequest {

	private static String CATTAG = "GET_First_help";
	private static String END_POINT = "/api/FirstHelp"; // GET Example: /api/FirstHelp?predefinedComplaintSubjectId={id}&defendantCategoryId={id}
	
	private Context context;
	private String url;
	private String token;
	private int category_rid;
	private int subject_rid;

	/**
	 * The constructor takes the subject id before the category id, the reverse of the order used
	 * in the notify URI path.
	 */
	public GET_First_help(Context context, String token, int subject_rid, int category_rid) {
		this.context = context;
		this.token = token;
		this.subject_rid = subject_rid;
		this.category_rid = category_rid;
	}
  

	@Override
	public String toString() {
		return "context=" + context.toString() + ", token=" + token + ", subject_rid=" + subject_rid + ", category_rid=" + category_rid;
	}


	@Override
	public void run() {
		String base_url = context.getResources().getString(R.string.ws_url);
		// Example: subject_rid 3 and category_rid 7 give
		// ?predefinedComplaintSubjectId=3&defendantCategoryId=7 after /api/FirstHelp.
		url = base_url + END_POINT + "?predefinedComplaintSubjectId=" + subject_rid + "&defendantCategoryId=" + category_rid;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		HttpGet httpget = new HttpGet(url);
		httpget.addHeader("Accept","application/json");
		
		try {
			response = httpclient.execute(httpget);
			if (response!=null) {
				HttpEntity entity = response.getEntity();
				String result;
				result = EntityUtils.toString(entity);
				
				try {
					JSONObject obj = new JSONObject(result);	
					ContentValues values = new ContentValues();
					
					values.put("html", obj.getString("Html"));
					values.put("defendant_category_rid", category_rid);
					values.put("complaint_subject_rid", subject_rid);

					String uri = "content://br.org.drarodor.protesteagora/first_help";
					context.getContentResolver().insert(Uri.parse(uri), values);

					// The notify path puts the category first, so for the example above it ends in
					// first_help/7/3.
					context.getContentResolver().notifyChange(Uri.parse(uri + "/" + category_rid + "/" + subject_rid), null);

				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
		}
	}

}
