// Stand-in for the Facebook SDK's UiLifecycleHelper, which can't be had here: it keeps the last
// share dialog call that it is asked to track.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	public interface StatusCallback {
	}

	private FacebookDialog.PendingCall pending_call;

	public UiLifecycleHelper(Activity activity, StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		pending_call = pendingCall;
	}
}
