package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import br.org.drarodor.protesteagora.utils.NetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Each subclass does its whole HTTP call synchronously inside run(), so the caller decides which
 * thread it blocks.
 */
public abstract class AsyncRequest implements Runnable {

	/**
	 * Sends the request with Accept: application/json, the token as a Bearer when there is one,
	 * and the body as JSON when there is one.
	 */
	protected static HttpResponse execute(HttpRequestBase request, String token, JSONObject body) throws Exception {
		request.addHeader("Accept", "application/json");
		if (!token.equals("")) {
			request.addHeader("Authorization", "Bearer " + token);
		}
		if (body != null) {
			StringEntity entity = new StringEntity(body.toString(), "UTF-8");
			entity.setContentType("application/json");
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}
		return new DefaultHttpClient().execute(request);
	}

	/**
	 * Sends the handler, when there is one, a message whose Bundle holds "status", "details" and
	 * what data already holds.
	 */
	protected static void report(Handler handler, String status, String details, Bundle data) {
		if (handler != null) {
			data.putString("status", status);
			data.putString("details", details);
			Message msg = new Message();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * True, after telling the handler FAILED with NO_NETWORK_CONNECTION, when there is a handler
	 * and no network.
	 */
	protected static boolean no_network(Context context, Handler handler) {
		if (handler != null && !NetworkManager.is_network_available(context)) {
			report(handler, "FAILED", "NO_NETWORK_CONNECTION", new Bundle());
			return true;
		}
		return false;
	}
}
