/*
 * Downloads every defendant category with its predefined complaint subjects and mirrors both into
 * the local provider. For each category run inserts or updates the category row, fetches its icon
 * when no file for it exists yet, then inserts or updates each subject under the category's
 * subjects URI. A category's help_available is first written as 0 and raised to 1 afterwards when
 * at least one of its subjects is not deleted and has help available. A single notification for
 * the categories URI follows once the whole array is processed; errors are logged and otherwise
 * ignored.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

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

public class GET_Defendant_categories extends AsyncRequest {

	private static String CATTAG = "GET_Defendant_categories";
	private static String END_POINT = "/api/DefendantCategory";
	
	private Context context;
	private String url;
	/**
	 * Instance fields reset at the start of each category and each subject pass, so their values
	 * only hold within one loop pass.
	 */
	private boolean defendantCategoryFound;
	private boolean subjectFound;

	public GET_Defendant_categories(Context context) {
		this.context = context;
	}
  

	@Override
	public String toString() {
		return "context=" + context.toString();
	}


	@Override
	public void run() {
		String base_url = context.getResources().getString(R.string.ws_url);
		url = base_url + END_POINT;
		
		Log.i(CATTAG, "--[run]-- Url=" + url);
		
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
					JSONArray defendant_categories = new JSONArray(result);		
					ContentValues values = new ContentValues();
					
					for (int i=0; i<defendant_categories.length(); i++) {
						defendantCategoryFound = false;
						
						JSONObject item = defendant_categories.getJSONObject(i);
						// Each array element wraps the category itself under DefendantCategory and
						// its subjects under ValidPredefinedComplaintSubjects.
						JSONObject defendant_category = item.getJSONObject("DefendantCategory");
						
						String uri = "content://br.org.drarodor.protesteagora/defendant_categories/" + defendant_category.getLong("Id");
						Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
						// check if defendant category already exists
						if (c.moveToFirst()) {
							// A row counts as existing when its column 1 equals the category id.
							if ((c.getLong(1) == defendant_category.getLong("Id"))) {
								defendantCategoryFound = true;
							}
						}
						
						// add defendant category
						values.clear();
						values.put("rid", defendant_category.getLong("Id"));
						values.put("name", defendant_category.getString("Name"));
						values.put("deleted", defendant_category.getBoolean("Deleted"));
						values.put("icon_url", defendant_category.getString("IconUrl"));
						values.put("help_available", 0);	// default is false, will update later in the routine
						
						// download image only if it doesn't already exist
						String icon_url =  defendant_category.getString("IconUrl");
						if (!ImageManager.fileExists(context, icon_url)) {
							ImageManager.download(context, icon_url);
						}
						
						// insert or update defendant category on database
						uri = "content://br.org.drarodor.protesteagora/defendant_categories";
						if (!defendantCategoryFound) {
							context.getContentResolver().insert(Uri.parse(uri), values);
						} else {
							context.getContentResolver().update(Uri.parse(uri + "/" + defendant_category.getLong("Id")), values, null, null);
						}
						
						// Parsing subjects
						JSONArray subjects = item.getJSONArray("ValidPredefinedComplaintSubjects");
						Boolean atLeastOneSubject = false; // true if at least one subject is not deleted and has help available
						
						// add subjects, if they exist
						for (int j=0; j<subjects.length(); j++) {
							subjectFound = false;
							JSONObject subject = subjects.getJSONObject(j);

							// Example: subjects with (Deleted false, HelpAvailable false) and
							// (Deleted false, HelpAvailable true) set the flag; when every subject
							// is deleted or lacks help, the category keeps the 0 written above.
							if (!subject.getBoolean("Deleted") && subject.getBoolean("HelpAvailable")) {
								atLeastOneSubject = true;
							}
							
							// Subjects are looked up and written under their own category's URI,
							// so the same subject id under another category is a separate lookup
							// and row.
							uri = "content://br.org.drarodor.protesteagora/defendant_categories/" + defendant_category.getLong("Id") + "/subjects/" + subject.getLong("Id");
							Cursor cSubject = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
							// check if subject already exists
							if (cSubject.moveToFirst()) {
								if ((cSubject.getLong(1) == subject.getLong("Id"))) {
									subjectFound = true;
								}
							}
							
							values.clear();
							values.put("rid", subject.getLong("Id"));
							values.put("name", subject.getString("Name"));
							values.put("deleted", subject.getBoolean("Deleted"));
							values.put("help_available", subject.getBoolean("HelpAvailable"));
							values.put("defendant_category_rid", defendant_category.getLong("Id"));  // FK
							
							uri = "content://br.org.drarodor.protesteagora/defendant_categories/" + defendant_category.getLong("Id") + "/subjects";
							if (!subjectFound) {
								context.getContentResolver().insert(Uri.parse(uri), values);
							} else {
								context.getContentResolver().update(Uri.parse(uri + "/" + subject.getLong("Id")), values, null, null);
							}
							
							cSubject.close();
						} // end for
						
						
						// Update defendant category with effective help_available
						if (atLeastOneSubject) {
							// values is cleared so this update writes only help_available and
							// leaves the rest of the category row as just stored.
							values.clear();
							values.put("help_available", 1);
							uri = "content://br.org.drarodor.protesteagora/defendant_categories/" + defendant_category.getLong("Id");
							context.getContentResolver().update(Uri.parse(uri), values, null, null); 
						}
						
						c.close();
					} // end for
	
					Log.i(CATTAG, "--[run]-- Notifying listeners of: content://br.org.drarodor.protesteagora/defendant_categories/");
					// A JSON error before this point keeps the categories and subjects already
					// processed but skips the notification.
					context.getContentResolver().notifyChange(Uri.parse("content://br.org.drarodor.protesteagora/defendant_categories/"), null);
	
				} catch (JSONException je) {
					Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + je.toString());
				}
			} else {
				Log.i(CATTAG, "--[run]-- Response was null");
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
	}

}
