/*
 * Covers the home screen when logged out, when logged in, and when the login state changes between
 * a pause and a resume. The layout places blocks into cells according to the login state, so
 * assertIn checks which cell is a block's direct parent. Other checks follow the navigation
 * intents, the comScore log line written on a click, the location log and the badge drawables
 * loaded after the notification request.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import br.org.drarodor.protesteagora.utils.ComScoreConstants;
import br.org.drarodor.protesteagora.utils.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTest {

	private A_home home;

	private void assertIn(int cell, int block) {
		// assertSame compares identity: the cell view must be the exact parent of the block view,
		// not merely an ancestor.
		assertSame(home.findViewById(cell), home.findViewById(block).getParent());
	}

	private int visibility(int id) {
		return home.findViewById(id).getVisibility();
	}

	@Test
	public void loggedOutHomeOffersLoginAndLogsMenuViews() {
		home = Robolectric.buildActivity(A_home.class).setup().get();

		assertIn(R.id.a_home__cell_2, R.id.a_home__block_actions);
		assertEquals(View.GONE, visibility(R.id.a_home__cell_5));
		assertEquals(View.GONE, visibility(R.id.a_home__cell_6));
		assertEquals(View.VISIBLE, visibility(R.id.a_home__log_in));
		assertEquals(View.VISIBLE, visibility(R.id.a_home__more_information));

		home.findViewById(R.id.a_home__more_information).performClick();
		waitForStart("MORE_INFORMATION");
		home.findViewById(R.id.a_home__all_complaints).performClick();
		// Reading index 0 requires the earlier more-information click to have logged nothing under
		// the comScore tag.
		assertTrue(ShadowLog.getLogsForTag("comScore").get(0).msg.contains(ComScoreConstants.ALL_COMPLAINTS));
		waitForStart("ALL_COMPLAINTS");

		LocationManager locations = home.getSystemService(LocationManager.class);
		// The location is built on the provider that getBestProvider names, so it comes from a
		// provider LocationManager knows.
		Location fix = new Location(locations.getBestProvider(new Criteria(), false));
		fix.setLatitude(-23.5);
		fix.setLongitude(-46.6);
		shadowOf(locations).simulateLocation(fix);
		// The screen logs the coordinates it receives under the A_Home tag, and the wait ends once
		// that line appears.
		waitFor(() -> ShadowLog.getLogsForTag("A_Home").stream().anyMatch(l -> l.msg.contains("latitude=-23.5, longitude=-46.6")));
		// Called directly with null extras, so a status change without a bundle must be handled
		// without failing.
		home.onStatusChanged(fix.getProvider(), 0, null);

		home.findViewById(R.id.a_home__make_complaint).performClick();
		// When logged out, making a complaint first asks to log in. Accepting opens LOGIN with
		// FLAG_ACTIVITY_NO_HISTORY and finishes home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, waitForStart("LOGIN").getFlags());
		assertTrue(home.isFinishing());
	}

	@Test
	public void loggedInHomeShowsMemberBlocksAndNotificationBadges() {
		logIn("ana@example.org", "secret1");
		home = Robolectric.buildActivity(A_home.class).setup().get();

		assertIn(R.id.a_home__cell_2, R.id.a_home__block_my_activities);
		assertIn(R.id.a_home__cell_5, R.id.a_home__block_actions);
		assertIn(R.id.a_home__cell_6, R.id.a_home__block_settings);
		assertEquals(View.GONE, visibility(R.id.a_home__log_in));

		ImageView actions = home.findViewById(R.id.a_home__our_actions_badge);
		ImageView activities = home.findViewById(R.id.a_home__my_activities_badge);
		// Badges are set only after the notification request answers, so the wait checks for the
		// badge_3 resource, not just any drawable.
		waitFor(() -> actions.getDrawable() != null && shadowOf(actions.getDrawable()).getCreatedFromResId() == R.drawable.badge_3);
		assertEquals(R.drawable.badge_2, shadowOf(activities.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activities.getVisibility());
	}

	@Test
	public void homeFollowsALoginAndALogoutMadeElsewhereOnResume() {
		ActivityController<A_home> screen = Robolectric.buildActivity(A_home.class).setup();
		home = screen.get();
		logIn("ana@example.org", "secret1");
		// Pausing and then resuming makes the screen read the login state again, after it was
		// stored while the screen was open.
		screen.pause().resume();
		assertEquals(View.GONE, visibility(R.id.a_home__log_in));
		home.findViewById(R.id.a_home__all_complaints).performClick();
		// After the resume, the comScore entry carries the newly logged-in email, so tracking
		// follows the login too.
		assertTrue(ShadowLog.getLogsForTag("comScore").get(0).msg.contains("email=ana@example.org"));
		waitFor(() -> visibility(R.id.a_home__our_actions_badge) == View.VISIBLE);

		LoginManager.clear_user(app.getContentResolver());
		screen.pause().resume();
		assertEquals(View.VISIBLE, visibility(R.id.a_home__log_in));
		assertIn(R.id.a_home__cell_2, R.id.a_home__block_actions);
		// After logout the badge is INVISIBLE rather than GONE, so it still keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, visibility(R.id.a_home__our_actions_badge));
	}

	@Test
	public void myActivitiesWithNobodyLoggedInGoesHome() {
		// Android skips onStart and onResume of an activity that finishes in onCreate.
		A_my_activities activities = Robolectric.buildActivity(A_my_activities.class).create().get();

		waitForStart("HOME");
		assertTrue(activities.isFinishing());
	}
}
