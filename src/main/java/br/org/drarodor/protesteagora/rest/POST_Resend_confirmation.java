package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.org.drarodor.protesteagora.R;

import org.apache.http.client.methods.HttpPost;

/**
 * Asks for the registration's confirmation link to be sent to the email again. The handler gets
 * SUCCESS or FAILED.
 */
public class POST_Resend_confirmation extends AsyncRequest {

	private static String CATTAG = "POST_Resend_confirmation";
	private static String END_POINT = "/api/ResendConfirmation";

	private Context context;
	private Handler handler;
	private String email;

	public POST_Resend_confirmation(Context context, Handler handler, String email) {
		this.context = context;
		this.handler = handler;
		this.email = email;
	}

	@Override
	public void run() {
		if (no_network(context, handler)) {
			return;
		}
		String status = "FAILED";
		String url = context.getResources().getString(R.string.ws_url) + END_POINT + "?email=" + Uri.encode(email);
		try {
			if (execute(new HttpPost(url), "", null).getStatusLine().getStatusCode() == 200) {
				status = "SUCCESS";
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
		report(handler, status, "", new Bundle());
	}
}
