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
 * Downloads action proposals and inserts or updates each one in the local provider. It fetches
 * icons that are missing locally and ends with a single status message to the handler, if one is
 * given.
 */
public class GET_Action_proposals extends AsyncRequest {

	/** CATTAG. */
	private static String CATTAG = "GET_Action_proposals";

	/** END_POINT. */
	private static String END_POINT = "/api/ActionProposal";

	/**
	 * Deleted proposals are always requested, so the local "deleted" column is set from the server
	 * value.
	 */
	private String encodedQuery = "?includeDeleted=true";

	private Context context;

	private int user_id;

	private String token;

	private Handler handler;

	private String url;


	/**
	 * Instantiates a new GET_Action_proposals api.
	 * 
	 * @param context
	 * @param user_id
	 * @param token
	 */
	public GET_Action_proposals(Context context, Handler handler,
			int user_id, String token, String encodedQuery) {

		this.context = context;
		this.handler = handler;
		this.user_id = user_id;
		this.token = token;

		if (encodedQuery != null) {		
			// Extra parameters are appended without encoding, e.g. "page=2" gives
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
			this.url = base_url + GET_Action_proposals.END_POINT + encodedQuery;


			// init HTTP objects
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(this.url);

			httpget.addHeader("Accept", "application/json");
			// An empty token sends the request without an Authorization header and skips the
			// per-proposal support check below.
			if (!this.token.equals("")) {
				httpget.addHeader("Authorization", "Bearer " + this.token);
			} 


			try {

				// start HTTP transaction and wait for response
				HttpResponse response = httpclient.execute(httpget);

				// validate status code
				response_code = response.getStatusLine().getStatusCode();
				Log.i(CATTAG, "response_code=" + response_code);
				// SUCCESS is set as soon as 200 arrives, and an error while storing the body turns it
				// back to FAILED. A 403 maps to REGISTRATION_NOT_CONFIRMED, and any other outcome
				// stays FAILED.
				if (response_code == 200) {

					// update message status
					status = "SUCCESS";


					// extract response
					HttpEntity entity = response.getEntity();
					String payload = EntityUtils.toString(entity);


					// A JSON error stops the loop at that entry. Rows already written stay,
					// notifyChange is not called, and FAILED is reported.
					try {

						// parse response into a json object
						JSONArray json_response = new JSONArray(payload);
						ContentValues values = new ContentValues();

						JSONObject obj;
						String icon_url;


						// process each member entry
						for (int i = 0; i < json_response.length(); i++) {


							// get action proposal identifier
							boolean found = false;
							obj = json_response.getJSONObject(i);


							// check if action proposal exists in the local db
							String uri = "content://br.org.drarodor.protesteagora/action_proposals/" + obj.getLong("Id");
							Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);

							if (c.moveToFirst()) {

								// Column 1 is compared with the server Id. A match means the row
								// exists and is updated rather than inserted.
								if (c.getLong(1) == obj.getLong("Id")) {
									
									 c.close();
									found = true;
								}
							}


							// parse and store data
							values.clear();
							values.put("rid", obj.getLong("Id"));
							// Server dates are in milliseconds and the column holds seconds, e.g.
							// 1500000000123 becomes 1500000000.
							values.put("creation_time", obj.getLong("CreationDate") / 1000);
							values.put("title",	obj.getString("Title"));
							values.put("content", obj.getString("Content"));
							values.put("number_of_supports", obj.getInt("NbrOfTimesSupported"));
							values.put("icon_url", obj.getString("IconUrl"));
							values.put("is_new", obj.getBoolean("IsNew"));
							values.put("deleted", obj.getBoolean("Deleted"));   


							// download icon image
							icon_url = obj.getString("IconUrl");

							// An icon is downloaded only when no file for that URL exists yet.
							if (!ImageManager.fileExists(context, icon_url)) {
								ImageManager.download(context, icon_url);
							}



							// store action proposal in the local data base
							uri = "content://br.org.drarodor.protesteagora/action_proposals";

							if (!found) {						

								context.getContentResolver().insert(Uri.parse(uri), values);

							} else {

								uri += "/" + obj.getLong("Id");
								context.getContentResolver().update(Uri.parse(uri), values, null, null);

							}


							// check if the user shown interest on this action proposal
							if (!this.token.equals("")) {

								GET_Is_action_proposal_supported get_is_action_proposal_supported = 
									new GET_Is_action_proposal_supported(this.context, this.token, obj.getInt("Id"));
								// This runs synchronously on the current thread. With a token, n
								// proposals cost n + 1 HTTP requests.
								get_is_action_proposal_supported.run(); 


							}

							c.close();


						}


						// notify listeners
						context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/action_proposals"), null);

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
				// This message is sent even after an exception, because the catch falls through to
				// here. It carries whatever status was reached.
				Bundle data = new Bundle();
				data.putString("status", status); 
				data.putString("details", "");
				msg.setData(data);

				this.handler.sendMessage(msg);
			}
			

		}

	}


}
