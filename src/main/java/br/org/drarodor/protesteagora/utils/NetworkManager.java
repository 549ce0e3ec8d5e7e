/*
 * Reports connectivity from ConnectivityManager's active network: no active network (null) counts
 * as unavailable, and so does one that is present but not connected.
 */
package br.org.drarodor.protesteagora.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	/**
	 * Whether the active network is connected.
	 */
	public static boolean is_network_available(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
