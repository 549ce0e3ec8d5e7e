package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.os.Handler;

import br.org.drarodor.protesteagora.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Deletes one complaint on the server. The handler gets an empty message with what 1 for status
 * 200 and what 0 for any other status.
 */
public class DELETE_Complaint extends AsyncRequest {


	/** CATTAG. */
	private static String CATTAG = "DELETE_Complaint";

	/** END_POINT. */
	private static String END_POINT = "/api/Complaints";

	private Context context;

	private String token;

	private Handler handler;

	private String url;

	private int complaint_rid;


	/**
	 * Instantiates a new DELETE_Complaint api.
	 * 
	 * @param context
	 * @param token
	 * @param handler
	 * @param complaint_rid
	 */
	public DELETE_Complaint(Context context, String token, Handler handler,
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

		int response_code = 0;

		// The base URL comes from the ws_url resource, e.g. base +
		// "/api/Complaints?ComplaintId=42".
		String base_url = context.getResources().getString(R.string.ws_url);
		
		// build URL
		this.url = base_url + END_POINT + "?ComplaintId="
		+ String.valueOf(this.complaint_rid);

		// init HTTP objects
		HttpClient httpclient = new DefaultHttpClient();
		HttpDelete httpdelete = new HttpDelete(this.url);
		httpdelete.addHeader("Authorization", "Bearer " + this.token);

		// There is no network check here. If execute throws, the catch below sends what 0.
		try {

			// start HTTP transaction and wait for response
			HttpResponse response = httpclient.execute(httpdelete);

			// validate status code
			response_code = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success. Every other code, including other 2xx codes,
			// sends 0.
			if (response_code == 200) {

				this.handler.sendEmptyMessage(1);

			} else {

				this.handler.sendEmptyMessage(0);
			}

		} catch (Exception e) {
			if (this.handler != null) this.handler.sendEmptyMessage(0);
		}

	}


}
