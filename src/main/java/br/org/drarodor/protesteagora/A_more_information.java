/*
 * Information screen with the shared custom title bar. When the show_app_config_details boolean
 * resource is true, it also shows the app version line and a panel filled from resources. That
 * panel holds service URLs, app identifiers, notification and tracking flags, the push sender and
 * the first API key. When the flag is false, only the title is set and the details views are left
 * untouched. The home action clears back to the home screen.
 */
package br.org.drarodor.protesteagora;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mo2o.mcmsdk.activities.TrackingActivity;

public class A_more_information extends TrackingActivity {
    private static String		CATTAG	= "A_more_information";

    private TextView			a_more_information__app_version;
    /**
     * This flag is read once in onCreate from a boolean resource, and it decides whether any
     * version or configuration detail is displayed.
     */
    private boolean				show_app_config_details;
    private TextView			tv_ws_url;
    private String  			ws_url;
    private TextView			tv_lawyers_url;
    private String  			lawyers_url;
    private LinearLayout		ll_app_config_details;
    private TextView			tv_facebook_app_id;
    private String 				facebook_app_id;
    private TextView			tv_facebook_link_url;
    private String  			facebook_link_url;
    private TextView			tv_mo2o_receive_notifications_enabled;
    private boolean				mo2o_receive_notifications_enabled;
    private TextView			tv_mo2o_advertise_tracker_enabled;
    private boolean				mo2o_advertise_tracker_enabled;
    private TextView			tv_gcm_push_sender;
    private String  			gcm_push_sender;
    private String[]	 		mo2o_api_keys;
    private TextView			tv_mo2o_api_google_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_more_information);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
       
        // Title of the activity taken from resources, rather than defined inside the layout xml file
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(R.string.title_a_more_information);
        
        TextView tv_app_version = (TextView)findViewById(R.id.tv_app_version);
        // The value stays -1 when the package lookup throws, so the version line then reads
        // "Version: -1 (...)" instead of failing.
        int version_code = -1;
        try {
        	version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged under CATTAG at info level, and the screen carries on
			// with the default version code.
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
        }
        show_app_config_details = getResources().getBoolean(R.bool.show_app_config_details);
        if (show_app_config_details) {
        	tv_app_version.setVisibility(View.VISIBLE);
        	// Worked example: versionCode 12 with dev version "1.4" and localized version "3"
        	// renders "Version: 12 (1.4_L3)".
        	tv_app_version.setText("Version: " + version_code + " (" + getResources().getString(R.string.app_dev_version) + "_L" + getResources().getString(R.string.app_localized_version) + ")");

        		// The details panel is only made visible here; with the flag false, its visibility
        		// stays as the layout defines it.
        		ll_app_config_details = (LinearLayout)findViewById(R.id.ll_app_config_details);
        		ll_app_config_details.setVisibility(View.VISIBLE);

        		tv_ws_url = (TextView)findViewById(R.id.tv_ws_url);
        		tv_ws_url.setText(getResources().getString(R.string.ws_url));
        		
            		tv_lawyers_url = (TextView)findViewById(R.id.tv_lawyers_url);
            		tv_lawyers_url.setText(getResources().getString(R.string.lawyers_url));
        		
        		tv_facebook_app_id = (TextView)findViewById(R.id.tv_facebook_app_id);
        		tv_facebook_app_id.setText(getResources().getString(R.string.facebook_app_id));
        		
        		tv_facebook_link_url = (TextView)findViewById(R.id.tv_facebook_link_url);
        		tv_facebook_link_url.setText(getResources().getString(R.string.facebook_link_url));
        		
        	tv_mo2o_receive_notifications_enabled = (TextView)findViewById(R.id.tv_mo2o_receive_notifications_enabled);
        	// Boolean.toString shows these resource flags as the text "true" or "false".
        	tv_mo2o_receive_notifications_enabled.setText(Boolean.toString(getResources().getBoolean(R.bool.mo2o_receive_notifications_enabled)));

        	tv_mo2o_advertise_tracker_enabled = (TextView)findViewById(R.id.tv_mo2o_advertise_tracker_enabled);
        	tv_mo2o_advertise_tracker_enabled.setText(Boolean.toString(getResources().getBoolean(R.bool.mo2o_advertise_tracker_enabled)));
        		
        		tv_gcm_push_sender = (TextView)findViewById(R.id.tv_gcm_push_sender);
        		tv_gcm_push_sender.setText(getResources().getString(R.string.gcm_push_sender));

			// Only the first (Google) key of the array is shown
			mo2o_api_keys = getResources().getStringArray(R.array.mo2o_api_keys);
			tv_mo2o_api_google_key = (TextView)findViewById(R.id.tv_mo2o_api_google_key);
			// The array resource must have at least one item, or this index throws and onCreate
			// fails.
			tv_mo2o_api_google_key.setText(mo2o_api_keys[0]);

        }
    }

    
    /**
     * Handles navigation to the main (home) activity of the app.
	 */
	public void ocuClicked(View v) {
   		// CLEAR_TOP closes any screens above an existing home instance in the task, instead of
   		// stacking another home on top.
   		Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
