// Stand-in for the comScore analytics SDK, which can't be had here: a view is only logged.
package com.comscore.analytics;

import android.util.Log;

import java.util.HashMap;

public class comScore {

	public static void view(HashMap<String, String> labels) {
		Log.i("comScore", "view " + labels);
	}
}
