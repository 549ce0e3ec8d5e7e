// Stand-in for the Facebook SDK's UiLifecycleHelper, which can't be had here: nothing in this app
// reads a share's result back, so there is nothing to keep.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	public interface StatusCallback {
	}

	public UiLifecycleHelper(Activity activity, StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
