/*
 * Sends the chosen nickname as JSON in a PUT, using the user's token. On HTTP 200 it reports
 * SUCCESS with the nickname and, if requested, copies the nickname into the user table. A 409
 * reports NOT_AVAILABLE, and any other code or exception reports FAILED. When no_network returns
 * true, run stops before any request.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.org.drarodor.protesteagora.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

/**
 * Sets the user's nickname, and with store_locally keeps it in the user row too. The handler gets
 * SUCCESS with "nickname", NOT_AVAILABLE when another user has it, or FAILED.
 */
public class PUT_Profile extends AsyncRequest {

	private static String CATTAG = "PUT_Profile";
	private static String END_POINT = "/api/Profile";

	private Context context;
	private Handler handler;
	private String token;
	private String nickname;
	private boolean store_locally;

	public PUT_Profile(Context context, Handler handler, String token, String nickname, boolean store_locally) {
		this.context = context;
		this.handler = handler;
		this.token = token;
		this.nickname = nickname;
		this.store_locally = store_locally;
	}

	@Override
	public void run() {
		if (no_network(context, handler)) {
			return;
		}
		String status = "FAILED";
		Bundle data = new Bundle();
		String url = context.getResources().getString(R.string.ws_url) + END_POINT;
		try {
			JSONObject body = new JSONObject();
			body.put("NickName", nickname);
			int response_code = execute(new HttpPut(url), token, body).getStatusLine().getStatusCode();
			if (response_code == 200) {
				status = "SUCCESS";
				data.putString("nickname", nickname);
				// The local copy is written only after the server accepts the nickname. The user
				// route has no selection, so every user row gets it.
				if (store_locally) {
					ContentValues values = new ContentValues();
					values.put("nickname", nickname);
					context.getContentResolver().update(Uri.parse("content://br.org.drarodor.protesteagora/user"), values, null, null);
				}
			} else if (response_code == 409) {
				// No local change is made on a conflict.
				status = "NOT_AVAILABLE";
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
		report(handler, status, "", data);
	}
}
