/*
 * Checks that the about screen shows the package's versionCode together with the dev and localized
 * version strings, and that it echoes each configuration value from resources, using only the
 * first of the mo2o API keys.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreInformationTest extends AppTest {

	@Test
	public void showsTheVersionAndTheConfigValues() throws Exception {
		Activity info = Robolectric.buildActivity(A_more_information.class).setup().get();

		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The expected text is built as the screen composes it. For example, versionCode 7 with
		// dev "d" and localized "2" gives "Version: 7 (d_L2)".
		assertEquals("Version: " + version + " (" + app.getString(R.string.app_dev_version) + "_L" + app.getString(R.string.app_localized_version) + ")",
				text(info, R.id.tv_app_version));
		// The config block must be visible, or the text checks below would pass on hidden views.
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_app_config_details).getVisibility());
		assertEquals(app.getString(R.string.ws_url), text(info, R.id.tv_ws_url));
		assertEquals(app.getString(R.string.lawyers_url), text(info, R.id.tv_lawyers_url));
		assertEquals(app.getString(R.string.facebook_app_id), text(info, R.id.tv_facebook_app_id));
		assertEquals(app.getString(R.string.gcm_push_sender), text(info, R.id.tv_gcm_push_sender));
		assertEquals(String.valueOf(app.getResources().getBoolean(R.bool.mo2o_advertise_tracker_enabled)), text(info, R.id.tv_mo2o_advertise_tracker_enabled));
		assertEquals(app.getResources().getStringArray(R.array.mo2o_api_keys)[0], text(info, R.id.tv_mo2o_api_google_key));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
