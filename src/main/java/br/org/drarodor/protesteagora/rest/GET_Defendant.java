/*
 * Looks up defendants through the service with an encoded query and adds those not yet stored to
 * the local defendants provider. run sends a JSON GET without a token, walks the returned array,
 * queries each defendant by id and inserts it only when no matching row exists, so defendants
 * already stored are not updated. Observers of the name_start URI carrying the same query are then
 * notified, and any failure is silently dropped.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Defendant extends AsyncRequest {
	
	private static String CATTAG = "GET_Defendant";
	private static String END_POINT = "/api/Defendant";
	
	private Context context;
	private String url;
	/**
	 * Stored with a leading question mark, or empty when null was passed, so it can be appended as
	 * is to both the request URL and the notify URI.
	 */
	private String encodedQuery = "";
	
	public GET_Defendant(Context context, String encodedQuery) {
		this.context = context;
		if (encodedQuery != null) {
			this.encodedQuery = "?" + encodedQuery;
		}
	}
  

	@Override
	public String toString() {
		return "context=" + context.toString() + ", encodedQuery=" + encodedQuery;
	}


	@Override
	public void run() {
		String base_url = context.getResources().getString(R.string.ws_url);
		url = base_url + END_POINT + encodedQuery;
		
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
					JSONArray defendants = new JSONArray(result);
					ContentValues values = new ContentValues();
					
					for (int i=0; i<defendants.length(); i++) {																			
						JSONObject defendant = defendants.getJSONObject(i);
						String uri;
						
						values.clear();
						
						uri = "content://br.org.drarodor.protesteagora/defendants/" + defendant.getLong("Id");
						Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
						// check if defendant already exists
						if (!c.moveToFirst() || (c.getLong(1) != defendant.getLong("Id"))) {
							values.put("rid", defendant.getLong("Id"));	
							values.put("name", defendant.getString("Name"));
							values.put("type", defendant.getString("DefendantType"));
							values.put("category_rid", defendant.getLong("DefendantCategoryId"));
							
							uri = "content://br.org.drarodor.protesteagora/defendants";
							context.getContentResolver().insert(Uri.parse(uri), values);
						}
						c.close();
					}
	
					// Sent after the loop, so a JSON error partway through the array keeps the
					// earlier inserts but sends no notification.
					context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/defendants/name_start" + encodedQuery), null);
	
				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
		}
	}

}
