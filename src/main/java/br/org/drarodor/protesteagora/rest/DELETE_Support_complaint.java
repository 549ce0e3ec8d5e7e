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
 * Removes support from one complaint. It reports to the handler with the same status/details
 * Bundle as the action proposal variant.
 */
public class DELETE_Support_complaint extends AsyncRequest {


	/** CATTAG. */
	private static String CATTAG = "DELETE_Support_complaint";

	/** END_POINT. */
	private static String END_POINT = "/api/SupportComplaint";

	private Context context;

	private String token;

	private Handler handler;

	private String url;

	private int complaint_rid;


	/**
	 * Instantiates a new DELETE_Support_complaint api.
	 * 
	 * @param context
	 * @param token
	 * @param handler
	 * @param complaint_rid
	 */
	public DELETE_Support_complaint(Context context, String token, Handler handler,
			int complaint_rid) {

		this.context = context;
		this.token = token;
		this.handler = handler;
		this.complaint_rid = complaint_rid;
	}


	public String toString() {

		return "context=" + this.context.toString() + ", token=" + this.token
		+ ", complaint_rid=" + this.complaint_rid;
	}



	public void run() {

		// The offline message needs a handler. Without one, the missing network is not caught here
		// and the request is tried anyway.
		int response_code = 0;


		// make sure that network is available 
		if (!NetworkManager.is_network_available(this.context) && handler != null) {

			// send message to the requesting client
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", "FAILED"); 
			// This detail marks a connectivity failure. A server-side FAILED carries an empty
			// string instead.
			data.putString("details", "NO_NETWORK_CONNECTION");
			msg.setData(data);
			this.handler.sendMessage(msg);

			Log.i(CATTAG, "NO_NETWORK_CONNECTION");

		} else {

			Log.i(CATTAG, "NETWORK_CONNECTION_OK");

			// The URL has the form base + "/api/SupportComplaint?ComplaintId=42".
			String base_url = context.getResources().getString(R.string.ws_url);
			
			// build URL
			this.url = base_url + END_POINT + "?ComplaintId="
			+ String.valueOf(this.complaint_rid);

			// init HTTP objects
			HttpClient httpclient = new DefaultHttpClient();
			HttpDelete httpdelete = new HttpDelete(this.url);
			httpdelete.addHeader("Authorization", "Bearer " + this.token);

			// An exception from execute or from reading the status sends FAILED with empty details.
			try {

				// start HTTP transaction and wait for response
				HttpResponse response = httpclient.execute(httpdelete);

				// validate status code
				response_code = response.getStatusLine().getStatusCode();
				// Success means exactly 200. Every other code is reported as FAILED.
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
