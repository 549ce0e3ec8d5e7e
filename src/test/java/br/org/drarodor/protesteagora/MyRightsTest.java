/*
 * Walks the my-rights path from the category list to the subject list and then to the help text,
 * building each screen from the intent that the previous tap started. Rows are tapped with real
 * touch events so the list's own click handling runs. Position 0 of each list is a header, and
 * tapping it must start nothing.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.GET_Defendant_categories;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyRightsTest extends AppTest {

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// The loop starts at 1 to skip the header at position 0, and reads column 2 of each row as
		// its name.
		for (int i = 1; i < list.getCount(); i++) {
			names.add(((Cursor) list.getItemAtPosition(i)).getString(2));
		}
		return names;
	}

	/** A finger's tap on the row at position, as the list receives it. */
	private static void tap(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only the visible children, so the first visible position is subtracted
		// from the adapter position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Both events share one timestamp and land one pixel inside the row's top-left corner,
			// so the list sees a single tap on that row.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
		}
		// Idling for a second lets any click the list posted after ACTION_UP run before the test
		// checks for started activities.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void categoriesLeadToSubjectsAndTheirHelp() {
		new GET_Defendant_categories(app).run();
		ListView cats = Robolectric.buildActivity(A_my_rights_cats.class).setup().get().findViewById(R.id.a_my_rights_cats__list);
		assertEquals(List.of("Banks", "Telecoms"), rows(cats));
		tap(cats, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(cats, 1);
		Intent subjects = waitForStart("SUBJECTS_WITH_HELP");
		// The first category row is rid 1, and both its rid and its name are passed on to the
		// subject list.
		assertEquals(1, subjects.getIntExtra("defendant_category_rid", 0));
		assertEquals("Banks", subjects.getStringExtra("defendant_category"));

		ListView subs = Robolectric.buildActivity(A_my_rights_subs.class, subjects).setup().get().findViewById(R.id.a_my_rights_subs__list);
		assertEquals(List.of("Abusive fees"), rows(subs));
		// The header is built from the adapter at position 0 in order to read the category name it
		// shows.
		TextView header = subs.getAdapter().getView(0, null, subs).findViewById(R.id.a_my_rights_subs_header__cat_name);
		assertEquals("Banks", header.getText().toString());
		tap(subs, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(subs, 1);
		Intent help = waitForStart("FIRST_HELP");
		assertEquals(1, help.getIntExtra("category_rid", 0));
		// Subject 11 under category 1 is the one whose help text is awaited below.
		assertEquals(11, help.getIntExtra("subject_rid", 0));

		Activity first = Robolectric.buildActivity(A_first_help.class, help).setup().get();
		TextView content = first.findViewById(R.id.a_first_help__content);
		waitFor(() -> content.getText().toString().contains("You have the right to a clear list of every fee before you pay it."));
	}
}
