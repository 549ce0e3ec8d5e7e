package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void launchFetchesTheCategoriesThenOpensHome() {
		app.getSharedPreferences("filters", 0).edit().putInt("current_tab", 2).commit();
		Robolectric.buildActivity(A_main.class).setup();

		waitForStart("HOME");
		assertTrue(count("defendant_categories") > 0);
		assertEquals(0, app.getSharedPreferences("filters", 0).getInt("current_tab", -1));
	}
}
