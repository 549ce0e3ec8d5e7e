/*
 * Downloads a list of complaints matching an encoded query, mirrors each one into the local
 * complaints provider and reports the outcome through an optional Handler. run checks network
 * availability first unless no handler was given, then requests the list with deleted complaints
 * included. For each JSON element it looks up the stored row, refreshes the plaintiff image when
 * its URL changed, and inserts or updates the row. After the whole array is stored it notifies
 * observers of the complaints URI carrying the same query, and the handler receives a Bundle with
 * a status of SUCCESS, FAILED or REGISTRATION_NOT_CONFIRMED plus a details string.
 */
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

public class GET_Complaints extends AsyncRequest {

	private static String CATTAG = "GET_Complaints";
	private static String END_POINT = "/api/Complaints";
	
	private Context context;
	private Handler handler;
	private String url;
	private int current_user_rid;
	private String token;
	/**
	 * Holds the query with its leading question mark, or stays empty when the constructor got
	 * null; both the request URL and the notify URI rely on this form.
	 */
	private String encodedQuery = "";

	public GET_Complaints(Context context, Handler handler, int current_user_rid, String token, String encodedQuery) {
		this.context = context;
		this.handler = handler;
		this.current_user_rid = current_user_rid;
		this.token = token;
		if (encodedQuery != null) {
			this.encodedQuery = "?" + encodedQuery;
		}
	}
  

	@Override
	public String toString() {
		return "context=" + context.toString() + ", current_user_rid=" + current_user_rid + ", token=" + token + ", encodedQuery=" + encodedQuery;
	}


	@Override
	public void run() {		
		if (NetworkManager.is_network_available(context) || (handler==null)) {	// If no callback handler passed, no point in returning an error...
			Log.i(CATTAG, "NETWORK_CONNECTION_OK");
			
			// Any exception or unexpected status code leaves FAILED. SUCCESS is set before the
			// body is parsed, and a body that fails to parse or store turns it back to FAILED.
			String status = "FAILED";
			
			String base_url = context.getResources().getString(R.string.ws_url);
			// includeDeleted is joined with ? or & depending on whether a query exists: with
			// encodedQuery "?page=2" the URL ends in /api/Complaints?page=2&includeDeleted=true,
			// and with none it ends in /api/Complaints?includeDeleted=true.
			url = base_url + END_POINT + encodedQuery + (encodedQuery.equals("") ? "?" : "&") + "includeDeleted=true";
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Accept","application/json");
			
			try {
				if (!token.equals("")) {
					httpget.addHeader("Authorization","Bearer " + token);
				}				
				response = httpclient.execute(httpget);
				
				int response_code = response.getStatusLine().getStatusCode(); 
				// Only a 200 reply is parsed; 403 maps to REGISTRATION_NOT_CONFIRMED and any other
				// code keeps FAILED.
				if(response_code == 200) {	
					status = "SUCCESS";
					
					HttpEntity entity = response.getEntity();
					String result;
					result = EntityUtils.toString(entity);
					
					try {
						JSONArray json_response = new JSONArray(result);		
						// One ContentValues is reused for every element and cleared per complaint,
						// so no field carries over from the previous element.
						ContentValues values = new ContentValues();
						
						for (int i=0; i<json_response.length(); i++) {
							boolean found = false;	
							// Stays empty when no stored row is found, so the image comparison
							// below treats any non-empty server URL as new and downloads it.
							String plaintiff_forum_image = "";
							JSONObject obj = json_response.getJSONObject(i);
							String uri;

							// check if complaint already exists
							uri = "content://br.org.drarodor.protesteagora/complaints/" + obj.getLong("Id");
							Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
							if (c.moveToFirst()) {
								// A stored row counts as found when its column 1 equals the id;
								// column 16 is then read as the stored plaintiff image URL for the
								// comparison further down.
								if ((c.getLong(1) == obj.getLong("Id"))) {
									found = true;
									plaintiff_forum_image = c.getString(16);
									c.close();
								}
							}
							
							values.clear();
							values.put("rid", obj.getLong("Id"));
							values.put("creation_time", obj.getLong("CreationTime")/1000);
							values.put("last_modified_time", obj.getLong("ModifiedTime")/1000);
							// Unlike the single-complaint request, a null Distance is written here
							// as -1.
							if (obj.isNull("Distance")) {
								values.put("distance", -1);
							} else {
								values.put("distance", obj.getLong("Distance"));
							}
							values.put("updated", obj.getBoolean("Updated"));
							values.put("deleted", obj.getBoolean("Deleted"));
							Log.i(CATTAG, "--[run]-- ***Deleted=" + obj.getBoolean("Deleted"));
							
							if (obj.isNull("ComplaintSubjectId")) {		
								values.put("complaint_subject_rid", 0);
							} else {
								values.put("complaint_subject_rid", obj.getLong("ComplaintSubjectId"));
							}	
							values.put("free_subject", obj.getString("FreeSubject"));
							
							values.put("description", obj.getString("Description"));
							// The defendant id is not taken from the list reply and is stored as
							// 0.
							values.put("defendant_rid", 0);
							values.put("defendant_name", obj.getString("DefendantName"));
							values.put("defendant_category_rid", obj.getString("DefendantCategoryId"));
							values.put("location_description", obj.getString("LocationDescription"));
							values.put("plaintiff_rid", obj.getString("PlaintiffId"));
							values.put("plaintiff_nickname", obj.getString("PlaintiffNick"));
							
							// The relevance flag is written only when the query names
							// relevantToCurrentUser; for other queries the column is left out, so
							// this request does not clear a stored flag.
							if (encodedQuery.contains("relevantToCurrentUser")) {
								values.put("relevant_to_current_user", 1);
							}
									
							if (!plaintiff_forum_image.equals(obj.getString("PlaintiffForumImage"))) {
								// Plaintiff image URL has changed, we need to delete the current plaintiff image and download the new one
								ImageManager.delete(context, plaintiff_forum_image);
								ImageManager.download(context, obj.getString("PlaintiffForumImage"));
							}
							values.put("plaintiff_image_url", obj.getString("PlaintiffForumImage"));	
							values.put("number_of_comments", obj.getInt("NbrOfComments"));
							values.put("number_of_supports", obj.getInt("NbrOfSupports"));	

							uri = "content://br.org.drarodor.protesteagora/complaints";
							if (!found) {
								context.getContentResolver().insert(Uri.parse(uri), values);
							} else {
								context.getContentResolver().update(Uri.parse(uri +  "/" + obj.getLong("Id")), values, null, null);
							}
							
							c.close();
						}

						// The notify URI carries the same query string, so an observer of that
						// list is told once, after every element has been stored.
						context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/complaints" + encodedQuery), null);
					
					} catch (JSONException e) {
						// A parse error after some elements were stored leaves those rows in place
						// but skips the notification.
						status = "FAILED";
					}
					
				} else if(response_code == 403) {			
					status = "REGISTRATION_NOT_CONFIRMED";
				}
				
			} catch (Exception e) {
				status = "FAILED";
			}
		  
			// Build and sent delivery status
			if (handler != null) {
				// The status is sent whatever the outcome whenever a handler exists; details stay
				// empty on this path.
				Message msg = new Message(); 
				Bundle data = new Bundle();	
				
				data.putString("status", status);
				data.putString("details", "");
				
				msg.setData(data);
				handler.sendMessage(msg); 	
			}			
		  
		} else {
			// Build and sent delivery status
			if (handler != null) {
				// Without network and with a handler present no request is made, and the handler
				// gets FAILED with NO_NETWORK_CONNECTION in details.
				Message msg = new Message();
				
				Bundle data = new Bundle();	
				data.putString("status", "FAILED");
				data.putString("details", "NO_NETWORK_CONNECTION");
						
				msg.setData(data);
				handler.sendMessage(msg); 
				Log.i(CATTAG, "NO_NETWORK_CONNECTION");
			}
		}
	}
}
