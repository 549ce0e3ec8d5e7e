/*
 * Sends the email as a query parameter in a POST with no body and no token, to an end point fixed
 * at construction. A 200 response reports SUCCESS, a 403 reports REGISTRATION_NOT_CONFIRMED, and
 * anything else, exceptions included, reports FAILED. The protected constructor lets a subclass
 * reuse this flow with another end point.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.org.drarodor.protesteagora.R;

import org.apache.http.client.methods.HttpPost;

/**
 * Asks for a password reset email. The handler gets SUCCESS, REGISTRATION_NOT_CONFIRMED or FAILED.
 */
public class POST_Reset_password extends AsyncRequest {

	private static String CATTAG = "POST_Reset_password";
	private static String END_POINT = "/api/ResetPassword";

	private Context context;
	private Handler handler;
	private String email;
	private String end_point;

	public POST_Reset_password(Context context, Handler handler, String email) {
		// The public constructor always targets the reset-password end point.
		this(context, handler, email, END_POINT);
	}

	/**
	 * For another end point that takes the email the same way.
	 */
	protected POST_Reset_password(Context context, Handler handler, String email, String end_point) {
		this.context = context;
		this.handler = handler;
		this.email = email;
		this.end_point = end_point;
	}

	@Override
	public void run() {
		if (no_network(context, handler)) {
			return;
		}
		String status = "FAILED";
		String url = context.getResources().getString(R.string.ws_url) + end_point + "?email=" + Uri.encode(email);
		try {
			int response_code = execute(new HttpPost(url), "", null).getStatusLine().getStatusCode();
			if (response_code == 200) {
				status = "SUCCESS";
			} else if (response_code == 403) {
				status = "REGISTRATION_NOT_CONFIRMED";
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
		report(handler, status, "", new Bundle());
	}
}
