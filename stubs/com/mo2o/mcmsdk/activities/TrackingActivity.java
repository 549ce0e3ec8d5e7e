// Stand-in for the tracking SDK's TrackingActivity, which can't be had here: a plain Activity.
package com.mo2o.mcmsdk.activities;

import android.app.Activity;

public class TrackingActivity extends Activity {
}
