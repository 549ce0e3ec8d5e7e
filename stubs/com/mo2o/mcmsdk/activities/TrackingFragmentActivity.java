// Stand-in for the tracking SDK's TrackingFragmentActivity, which can't be had here: a plain
// support-v4 FragmentActivity.
package com.mo2o.mcmsdk.activities;

import android.support.v4.app.FragmentActivity;

public class TrackingFragmentActivity extends FragmentActivity {
}
