/*
 * Starts the launch activity with a saved current_tab of 2. It expects the activity to fetch
 * defendant categories, reset the saved tab to 0 and open home. It then checks that a later fetch
 * of the categories opens nothing more.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.org.drarodor.protesteagora.rest.GET_Defendant_categories;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void launchFetchesTheCategoriesThenOpensHomeOnce() throws InterruptedException {
		app.getSharedPreferences("filters", 0).edit().putInt("current_tab", 2).commit();
		Robolectric.buildActivity(A_main.class).setup();

		waitForStart("HOME");
		assertTrue(count("defendant_categories") > 0);
		assertEquals(0, app.getSharedPreferences("filters", 0).getInt("current_tab", -1));

		// categories fetched again must not open home again
		new GET_Defendant_categories(app).run();
		// For one second the main looper is drained about every 10 ms, and no activity may start
		// in that time. A listener left behind by the launch activity would start home again here.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
