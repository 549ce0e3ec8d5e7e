package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.org.drarodor.protesteagora.R;
import br.org.drarodor.protesteagora.utils.NetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Removes support from one action proposal. The result goes to the handler as a Bundle with
 * "status" (SUCCESS or FAILED) and "details".
 */
public class DELETE_Support_action_proposal extends AsyncRequest {


	/** CATTAG. */
	private static String CATTAG = "DELETE_Support_action_proposal";

	/** END_POINT. */
	private static String END_POINT = "/api/SupportActionProposal";

	private Context context;

	private String token;

	private Handler handler;

	private String url;

	private int action_proposal_rid;


	/**
	 * Instantiates a new DELETE_Support_action_proposal api.
	 * 
	 * @param context
	 * @param token
	 * @param handler
	 * @param action_proposal_rid
	 */
	public DELETE_Support_action_proposal(Context context, String token,
			Handler handler, int action_proposal_rid) {

		this.context = context;
		this.token = token;
		this.handler = handler;
		this.action_proposal_rid = action_proposal_rid;
	}


	public String toString() {

		return "context=" + this.context.toString() + ", token=" + this.token
		+ ", action_proposal_rid=" + this.action_proposal_rid;
	}



	public void run() {

		// The offline branch is taken only when a handler is set. With no network and no handler,
		// the request is still attempted in the else branch.
		int response_code = 0;


		// make sure that network is available 
		if (!NetworkManager.is_network_available(this.context) && handler != null) {

			// send message to the requesting client
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", "FAILED"); 
			// NO_NETWORK_CONNECTION lets the client tell a local failure from a server refusal,
			// which sends an empty "details".
			data.putString("details", "NO_NETWORK_CONNECTION");
			msg.setData(data);
			this.handler.sendMessage(msg);

			Log.i(CATTAG, "NO_NETWORK_CONNECTION");

		} else {

			Log.i(CATTAG, "NETWORK_CONNECTION_OK");

			// The URL has the form base + "/api/SupportActionProposal?actionProposalId=7". Here
			// the query key is actionProposalId, unlike the complaint classes.
			String base_url = context.getResources().getString(R.string.ws_url);
			
			// build URL
			this.url = base_url + END_POINT + "?actionProposalId="
			+ String.valueOf(this.action_proposal_rid);

			// init HTTP objects
			HttpClient httpclient = new DefaultHttpClient();
			HttpDelete httpdelete = new HttpDelete(this.url);
			httpdelete.addHeader("Authorization", "Bearer " + this.token);

			// If the transfer throws, the catch sends FAILED with empty details.
			try {

				// start HTTP transaction and wait for response
				HttpResponse response = httpclient.execute(httpdelete);

				// validate status code
				response_code = response.getStatusLine().getStatusCode();
				// Only 200 gives SUCCESS. Any other status gives FAILED with empty details.
				if (response_code == 200) {

					// send message to the requesting client
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("status", "SUCCESS"); 
					data.putString("details", "");
					msg.setData(data);
					this.handler.sendMessage(msg);


				} else {

					// send message to the requesting client
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("status", "FAILED"); 
					data.putString("details", "");
					msg.setData(data);
					this.handler.sendMessage(msg);

				}

			} catch (Exception e) {
				report(handler, "FAILED", "", new Bundle());
			}

		}

	}


}
