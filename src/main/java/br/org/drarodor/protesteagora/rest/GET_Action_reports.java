package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.org.drarodor.protesteagora.R;
import br.org.drarodor.protesteagora.utils.ImageManager;
import br.org.drarodor.protesteagora.utils.NetworkManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads action reports, inserts or updates them locally, fetches missing icons, and finally
 * sends one status message to the handler if it is set. Unlike proposals, no support count is
 * stored and no support check is made.
 */
public class GET_Action_reports extends AsyncRequest {

	/** CATTAG. */
	private static String CATTAG = "GET_Action_reports";

	/** END_POINT. */
	private static String END_POINT = "/api/ActionReport";

	/**
	 * includeDeleted=true is always sent, so reports deleted on the server arrive with "deleted"
	 * set and update the local row.
	 */
	private String encodedQuery = "?includeDeleted=true";
    
	private Context context;

	private int user_id;

	private String token;

	private Handler handler;

	private String url;


	/**
	 * Instantiates a new GET_Action_reports api.
	 * 
	 * @param context
	 * @param user_id
	 * @param token
	 */
	public GET_Action_reports(Context context, Handler handler,
			int user_id, String token, String encodedQuery) {

		this.context = context;
		this.handler = handler;
		this.user_id = user_id;
		this.token = token;

		if (encodedQuery != null) {		
			// A caller's query is appended as is, e.g. "page=2" gives
			// "?includeDeleted=true&page=2".
			this.encodedQuery = this.encodedQuery + "&" + encodedQuery;		
		}
	}


	public String toString() {

		return "context=" + this.context.toString() + ", user_id="
		+ this.user_id + ", token=" + this.token + ", encodedQuery="
		+ this.encodedQuery;
	}


	
	public void run() {

		int response_code = 0;

		// make sure that network is available 
		if (!NetworkManager.is_network_available(this.context) && handler != null) {

			// send message to the requesting client
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", "FAILED"); 
			data.putString("details", "NO_NETWORK_CONNECTION");
			msg.setData(data);
			this.handler.sendMessage(msg);

			Log.i(CATTAG, "NO_NETWORK_CONNECTION");

		} else {

			Log.i(CATTAG, "NETWORK_CONNECTION_OK");

			// init message status
			String status = "FAILED";

			String base_url = context.getResources().getString(R.string.ws_url);
			
			// build URL
			this.url = base_url + GET_Action_reports.END_POINT + encodedQuery;


			// init HTTP objects
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(this.url);

			httpget.addHeader("Accept", "application/json");
			// Without a token the request is anonymous and no Authorization header is sent.
			if (!this.token.equals("")) {
				httpget.addHeader("Authorization", "Bearer " + this.token);
			} 


			try {

				// start HTTP transaction and wait for response
				HttpResponse response = httpclient.execute(httpget);

				// validate status code
				response_code = response.getStatusLine().getStatusCode();
				Log.i(CATTAG, "response_code=" + response_code);
				// SUCCESS is set on 200 before parsing, and an error while storing turns it back to
				// FAILED. A 403 gives REGISTRATION_NOT_CONFIRMED, and anything else stays FAILED.
				if (response_code == 200) {

					// update message status
					status = "SUCCESS";


					// extract response
					HttpEntity entity = response.getEntity();
					String payload = EntityUtils.toString(entity);


					// A JSON error ends the loop at the failing entry. Earlier rows stay written,
					// listeners are not notified, and FAILED is reported.
					try {

						// parse response into a json object
						JSONArray json_response = new JSONArray(payload);
						ContentValues values = new ContentValues();
						Cursor c;

						JSONObject obj;
						String icon_url;


						// process each member entry
						for (int i = 0; i < json_response.length(); i++) {


							// get action report identifier
							boolean found = false;
							obj = json_response.getJSONObject(i);


							// check if action report exists in the local db
							String uri = "content://br.org.drarodor.protesteagora/action_reports/" + obj.getLong("Id") + "?serviceFlag=true";
							// Only this lookup URI carries serviceFlag=true. The insert and update
							// URIs do not.
							c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);

							if (c.moveToFirst()) {

								// Column 1 holds the server Id. A match turns the insert below
								// into an update.
								if (c.getLong(1) == obj.getLong("Id")) {

									 c.close();
									found = true;
								}
							}


							// parse and store data
							values.clear();
							values.put("rid", obj.getLong("Id"));
							// Milliseconds to seconds, e.g. 1500000000123 becomes 1500000000.
							values.put("creation_time", obj.getLong("CreationDate") / 1000);
							values.put("title",	obj.getString("Title"));
							values.put("content", obj.getString("Content"));
							values.put("icon_url", obj.getString("IconUrl"));
							values.put("is_new", obj.getBoolean("IsNew"));
							values.put("deleted", obj.getBoolean("Deleted"));   


							// download icon image
							icon_url = obj.getString("IconUrl");

							// The icon is fetched only if no local file exists for that URL.
							if (!ImageManager.fileExists(context, icon_url)) {
								ImageManager.download(context, icon_url);
							}



							// store action report in the local data base
							uri = "content://br.org.drarodor.protesteagora/action_reports";

							if (!found) {						

								context.getContentResolver().insert(Uri.parse(uri), values);

							} else {

								uri += "/" + obj.getLong("Id");
								context.getContentResolver().update(Uri.parse(uri), values, null, null);

							}


							c.close();


						}


						// notify listeners
						context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/action_reports"), null);

					} catch (JSONException e) {
						status = "FAILED";
					}


				} else if(response_code == 403){
					status = "REGISTRATION_NOT_CONFIRMED";

				}


			} catch (Exception e) {
				status = "FAILED";
			}

			// inform requesting client
			if(this.handler!=null){
				// send message to the requesting client
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("status", status); 
				data.putString("details", "");
				msg.setData(data);

				this.handler.sendMessage(msg);
			}

		}

	}


}
