/*
 * Runs the sign-in on a worker thread. It posts the email and password as JSON and, on HTTP 200,
 * saves the returned Id, Token and NickName through LoginManager. Exactly one status goes to the
 * handler after the request. The status starts as FAILED, so any other code, a parse error or a
 * network exception reports FAILED. When no_network returns true, run returns early and sends no
 * report of its own.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.org.drarodor.protesteagora.R;
import br.org.drarodor.protesteagora.utils.LoginManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Logs the user in and stores it. The handler gets SUCCESS with "nickname", NO_NICKNAME when the
 * user has none yet, REGISTRATION_NOT_CONFIRMED, or FAILED.
 */
public class POST_Authentication extends AsyncRequest {

	private static String CATTAG = "POST_Authentication";
	private static String END_POINT = "/api/Authentication";

	private Context context;
	private Handler handler;
	private String email;
	private String password;

	public POST_Authentication(Context context, Handler handler, String email, String password) {
		this.context = context;
		this.handler = handler;
		this.email = email;
		this.password = password;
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
			body.put("Email", email);
			body.put("Password", password);
			HttpResponse response = execute(new HttpPost(url), "", body);
			int response_code = response.getStatusLine().getStatusCode();
			if (response_code == 200) {
				JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));
				// isNull is true both for a JSON null and for a missing key, and either case gives
				// an empty nickname, which leads to NO_NICKNAME.
				String nickname = obj.isNull("NickName") ? "" : obj.getString("NickName");
				// Stored even without a nickname: A_enter_nickname reads its token from the user row
				LoginManager.store_user(context.getContentResolver(), obj.getInt("Id"), email, obj.getString("Token"), nickname);
				status = nickname.equals("") ? "NO_NICKNAME" : "SUCCESS";
				data.putString("nickname", nickname);
			} else if (response_code == 403) {
				status = "REGISTRATION_NOT_CONFIRMED";
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
		// This runs once after the try, whatever the outcome, with an empty message.
		report(handler, status, "", data);
	}
}
