/*
 * Runs on a worker thread and asks the server, with the user's token, whether one action proposal
 * is supported. On HTTP 200 it writes the true or false body into that proposal's row, and the
 * provider's update notifies the row's URI. Any other status or any exception leaves the row
 * unchanged and is only logged.
 */
package br.org.drarodor.protesteagora.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.org.drarodor.protesteagora.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Asks whether the signed-in user supports one action proposal and stores the answer in its row.
 */
public class GET_Is_action_proposal_supported extends AsyncRequest {

	private static String CATTAG = "GET_Is_action_proposal_supported";
	private static String END_POINT = "/api/SupportActionProposal";

	private Context context;
	private String token;
	private int action_proposal_rid;

	public GET_Is_action_proposal_supported(Context context, String token, int action_proposal_rid) {
		this.context = context;
		this.token = token;
		this.action_proposal_rid = action_proposal_rid;
	}

	@Override
	public void run() {
		String url = context.getResources().getString(R.string.ws_url) + END_POINT + "?actionProposalId=" + action_proposal_rid;
		try {
			HttpResponse response = execute(new HttpGet(url), token, null);
			if (response.getStatusLine().getStatusCode() == 200) {
				ContentValues values = new ContentValues();
				// The body is trimmed of whitespace first. parseBoolean gives true only for "true"
				// in any case, so a body such as "1" or "yes" stores false.
				values.put("supported_by_current_user", Boolean.parseBoolean(EntityUtils.toString(response.getEntity()).trim()));
				// The action_proposals/# route fills rid=? from the path segment, so when no row
				// has that rid nothing changes.
				context.getContentResolver().update(Uri.parse("content://br.org.drarodor.protesteagora/action_proposals/" + action_proposal_rid), values, null, null);
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
		}
	}
}
