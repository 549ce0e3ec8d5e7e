/*
 * Fetches one complaint by its id from the web service and mirrors it into the local complaints
 * content provider. run builds the request URL from the ws_url resource and sends a JSON GET,
 * adding a bearer token when one is given. It parses the reply as a single object, then inserts or
 * updates the row keyed by the complaint id and notifies observers of that complaint's URI.
 * Network, JSON and provider failures are caught and dropped, so the caller gets neither a result
 * nor an error back.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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

public class GET_Complaint extends AsyncRequest {

	private static String CATTAG = "GET_Complaint";
	private static String END_POINT = "/api/Complaints"; // GET Example: /api/Complaints/{complaint_rid}
	
	private Context context;
	private String url;
	private int current_user_rid;
	private String token;
	private int rid;	// complaint_rid

	public GET_Complaint(Context context, int current_user_rid, String token, int complaint_rid) {
		this.context = context;
		this.current_user_rid = current_user_rid;
		this.token = token;
		this.rid = complaint_rid;
	}
  

	@Override
	public String toString() {
		return "context=" + context.toString() + ", current_user_rid=" + current_user_rid + ", token=" + token + ", complaint_rid=" + rid;
	}


	@Override
	public void run() {
		String base_url = context.getResources().getString(R.string.ws_url);
		// Example: with complaint_rid 42 the path becomes the ws_url value followed by
		// /api/Complaints/42.
		url = base_url + END_POINT + "/" + rid;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		HttpGet httpget = new HttpGet(url);
		httpget.addHeader("Accept","application/json");
		// An empty token leaves out the Authorization header; any other value is sent as a Bearer
		// credential.
		if (!token.equals("")) {
			httpget.addHeader("Authorization","Bearer " + token);
		}
		
		try {
			response = httpclient.execute(httpget);
			if (response!=null) {
				HttpEntity entity = response.getEntity();
				String result;
				result = EntityUtils.toString(entity);
				
				try {
					JSONObject obj = new JSONObject(result);
					
					ContentValues values = new ContentValues();
					String uri;
					
					// check if complaint already exists
					boolean found = false;
					uri = "content://br.org.drarodor.protesteagora/complaints/" + rid;
					Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
					// Column 1 of the returned row is compared with the id, so the complaint
					// counts as stored only when the provider returns a row carrying that id; an
					// empty cursor leads to an insert.
					if (c.moveToFirst()) {
						if ((c.getLong(1) == rid)) {
							found = true;
						}
					}
					c.close();
					
					values.put("rid", obj.getLong("Id"));
					// Times are divided by 1000 with integer division, e.g. 1500000000123 is
					// stored as 1500000000.
					values.put("creation_time", obj.getLong("CreationTime")/1000);
					values.put("last_modified_time", obj.getLong("ModifiedTime")/1000);
					// A null Distance leaves the distance column out of the values, so this
					// request does not write it at all.
					if (!obj.isNull("Distance")) {
						values.put("distance", obj.getLong("Distance"));
					}
					
					// A missing subject id is stored as 0 rather than null.
					if (obj.isNull("ComplaintSubjectId")) {		
						values.put("complaint_subject_rid", 0);
					} else {
						values.put("complaint_subject_rid", obj.getLong("ComplaintSubjectId"));
					}				
					values.put("free_subject", obj.getString("FreeSubject"));
					
					values.put("description", obj.getString("Description"));
					values.put("defendant_rid", obj.getString("DefendantId"));
					values.put("defendant_name", obj.getString("DefendantName"));
					values.put("defendant_category_rid", obj.getString("DefendantCategoryId"));
					values.put("location_description", obj.getString("LocationDescription"));
					values.put("plaintiff_nickname", obj.getString("PlaintiffNickName"));
					values.put("plaintiff_image_url", obj.getString("PlaintiffImageHash"));		
					values.put("number_of_comments", obj.getInt("NumberOfComments"));
					values.put("number_of_supports", obj.getInt("NumberOfSupporters"));
					values.put("supported_by_current_user", obj.getBoolean("SupportedByCurrentUser"));
					values.put("plaintiff_rid", obj.getString("PlaintiffId"));			
					values.put("deleted", obj.getBoolean("Deleted"));
					
					uri = "content://br.org.drarodor.protesteagora/complaints";
					// The choice between insert and update follows the lookup above; the update
					// targets the single-complaint URI.
					if (!found) {
						context.getContentResolver().insert(Uri.parse(uri), values);
					} else {
						context.getContentResolver().update(Uri.parse(uri + "/" + rid), values, null, null);
					}

					// Observers of this complaint's URI are told only after the write, so a reload
					// sees the new values.
					context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/complaints/" + rid), null);

				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
		}
	}

}
