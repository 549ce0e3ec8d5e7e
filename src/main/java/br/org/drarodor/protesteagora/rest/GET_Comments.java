/*
 * Downloads the comments of one complaint as a JSON array and inserts each one not yet stored into
 * the local content provider under that complaint, fetching each new comment's author image. run
 * does everything in one pass on the thread that calls it: build the URL, send the GET, parse,
 * look up, insert, then notify listeners on the comments URI. It takes no handler and reports no
 * status, so callers learn the outcome only through the content provider.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.org.drarodor.protesteagora.R;
import br.org.drarodor.protesteagora.utils.ImageManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Comments extends AsyncRequest {


	/** CATTAG. */
	private static String CATTAG = "GET_Comments";

	/** END_POINT. */
	private static String END_POINT = "/api/Comment";

	/**
	 * Stays empty unless the constructor receives a query; run checks this to decide whether
	 * complaintId opens the query string with "?" or follows with "&".
	 */
	private String encodedQuery = "";

	private Context context;

	private String token;

	private String url;

	private int complaint_rid;


	/**
	 * Instantiates a new GET_Comments api.
	 * 
	 * @param context
	 * @param token
	 * @param complaint_rid
	 * @param encodedQuery
	 */
	public GET_Comments(Context context, String token, int complaint_rid,
			String encodedQuery) {

		this.context = context;
		this.token = token;
		this.complaint_rid = complaint_rid;

		if (encodedQuery != null) {			
			// For example "page=2" becomes "?page=2", so for complaint 7 run requests
			// /api/Comment?page=2&complaintId=7.
			this.encodedQuery = "?" + encodedQuery;
		}
	}


	public String toString() {

		return "context=" + this.context.toString() + ", token=" + this.token
		+ ", complaint_rid=" + this.complaint_rid + ", encodedQuery="
		+ this.encodedQuery;
	}



	public void run() {

		String base_url = context.getResources().getString(R.string.ws_url);
		
		// build URL; without a query the complaint id opens the query string
		this.url = base_url + END_POINT + this.encodedQuery + (this.encodedQuery.equals("") ? "?" : "&")
				+ "complaintId=" + String.valueOf(this.complaint_rid);

		// init HTTP objects
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(this.url);
		// No Authorization header is added here; the stored token is only read by toString.
		httpget.addHeader("Accept", "application/json");

		// Any network or IO exception is swallowed, so run simply ends with no message and no
		// notifyChange.
		try {

			// start HTTP transaction and wait for response
			HttpResponse response = httpclient.execute(httpget);

			if (response != null) {


				// extract response
				HttpEntity entity = response.getEntity();
				String payload = EntityUtils.toString(entity);


				// A JSON error stops the loop at the failing entry: comments inserted before it
				// stay, and notifyChange is skipped.
				try {

					// parse response into a json object
					JSONArray json_response = new JSONArray(payload);
					ContentValues values = new ContentValues();


					// process each entry
					for (int i = 0; i < json_response.length(); i++) {


						// get comment identifier
						boolean found = false;
						JSONObject obj = json_response.getJSONObject(i);


						// check if comment exists in the local db
						String uri = "content://br.org.drarodor.protesteagora/complaints/" + this.complaint_rid + "/comments/" + obj.getLong("Id");
						Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);

						if (c.moveToFirst()) {

							// Only an exact match between column 1 of the first row and the server
							// Id counts as already stored.
							if (c.getLong(1) == obj.getLong("Id")) {

								 c.close();
								found = true;
							}
						}


						// Stored comments are skipped rather than updated.
						if (!found) {


							// parse data
							values.clear();
							values.put("rid", obj.getLong("Id"));
							// Integer division by 1000 drops the last three digits, e.g.
							// 1500000000123 is stored as 1500000000.
							values.put("creation_time", obj.getLong("CreationTime") / 1000);
							values.put("author_rid", obj.getLong("AuthorId"));
							values.put("description", obj.getString("Description"));
							values.put("nickname", obj.getString("AuthorNickName"));

							String author_forum_image = "";


							// refresh avatar image
							if (author_forum_image.equals(obj.getString("AuthorForumImage")) == false) {

								// delete old image
								ImageManager.delete(context, author_forum_image);

								// download new image
								ImageManager.download(context, obj.getString("AuthorForumImage"));
							}

							values.put("forum_image", obj.getString("AuthorForumImage"));
							values.put("complaint_rid", complaint_rid);


							// store comment in the local data base
							context.getContentResolver().insert(Uri.parse("content://br.org.drarodor.protesteagora/complaints/" + this.complaint_rid + "/comments"), values);


							// Closes the cursor on the paths where the lookup found no matching
							// row.
							c.close();

						}


					}


					// notify listeners
					context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/complaints/" + this.complaint_rid + "/comments"
							+ this.encodedQuery), null);


				} catch (JSONException e) {

				}


			}

		} catch (Exception e) {

		}


	}


}
