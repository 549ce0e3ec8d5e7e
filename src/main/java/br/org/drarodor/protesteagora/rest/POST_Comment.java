/*
 * Posts a comment as JSON, with the user's token, the complaint id and the given IP. Only HTTP 200
 * counts as SUCCESS, and every other code or exception reports FAILED. Nothing is stored locally,
 * and the handler always gets an empty bundle.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.org.drarodor.protesteagora.R;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Posts a comment on a complaint. The handler gets SUCCESS or FAILED.
 */
public class POST_Comment extends AsyncRequest {

	private static String CATTAG = "POST_Comment";
	private static String END_POINT = "/api/Comment";

	private Context context;
	private String token;
	private Handler handler;
	private String description;
	private int complaint_rid;
	private String ip;

	public POST_Comment(Context context, String token, Handler handler, String description, int complaint_rid, String ip) {
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.description = description;
		this.complaint_rid = complaint_rid;
		this.ip = ip;
	}

	@Override
	public void run() {
		if (no_network(context, handler)) {
			return;
		}
		String status = "FAILED";
		String url = context.getResources().getString(R.string.ws_url) + END_POINT;
		try {
			JSONObject body = new JSONObject();
			body.put("ComplaintId", complaint_rid);
			body.put("Description", description);
			body.put("IpAddress", ip);
			// The response body is never read, only its status.
			if (execute(new HttpPost(url), token, body).getStatusLine().getStatusCode() == 200) {
				status = "SUCCESS";
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
		report(handler, status, "", new Bundle());
	}
}
