/*
 * Opens the complaint summary screen through its COMPLAINT action, after logging in and storing
 * defendant categories. It checks the fields the screen fills, the my-rights link and the share
 * flow. Complaint 4 has a subject with help, and complaint 3 has one without. Rid 99 is not stored
 * at all, yet sharing must still reach the dialog saying the Facebook app is not installed.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.GET_Defendant_categories;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComplaintSummaryTest extends AppTest {

	private A_complaint_summary open(int rid) {
		logIn("ana@example.org", "secret1");
		new GET_Defendant_categories(app).run();
		Intent i = new Intent("br.org.drarodor.protesteagora.COMPLAINT").putExtra("rid", rid);
		return Robolectric.buildActivity(A_complaint_summary.class, i).setup().get();
	}

	private static String text(A_complaint_summary a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheComplaintWithItsRightsAndShare() {
		A_complaint_summary a = open(4);
		// The defendant field is filled asynchronously, so the test waits for it before reading
		// the others, which are then expected to be ready.
		waitFor(() -> text(a, R.id.a_complaint_summary__defendant).equals("Fonecom"));
		assertEquals("Billing errors", text(a, R.id.a_complaint_summary__subject));
		assertEquals("diego", text(a, R.id.a_complaint_summary__plaintiff));
		// The expected day uses the default DateFormat, as the screen would, so the check holds in
		// any locale. Only the start is compared, since the field may carry more after the day.
		String day = DateFormat.getDateInstance().format(new GregorianCalendar(2026, 0, 20).getTime());
		assertTrue(text(a, R.id.a_complaint_summary__date).startsWith(day));
		assertEquals("Billed twice for the same month.", text(a, R.id.a_complaint_summary__description));

		View rights = a.findViewById(R.id.a_complaint_summary__my_rights);
		assertEquals(View.VISIBLE, rights.getVisibility());
		rights.performClick();
		Intent help = waitForStart("FIRST_HELP");
		// For complaint 4, the my-rights link must pass category rid 2 and subject rid 22 on to
		// the help screen.
		assertEquals(2, help.getIntExtra("category_rid", 0));
		assertEquals(22, help.getIntExtra("subject_rid", 0));

		View share = a.findViewById(R.id.a_complaint_summary__facebook);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog's text is a custom view, so it is read through getView rather than
		// getMessage.
		assertEquals(app.getString(R.string.d_post_on_facebook__text), ((TextView) shadowOf(ask).getView()).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, which is what opens the second
		// dialog checked next.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.facebook_app_not_installed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void freeSubjectHasNoRights() {
		A_complaint_summary a = open(3);
		waitFor(() -> text(a, R.id.a_complaint_summary__subject).equals("Seat overbooking"));
		assertEquals(View.GONE, a.findViewById(R.id.a_complaint_summary__my_rights).getVisibility());
	}

	@Test
	public void complaintNotStoredCanStillBeShared() {
		A_complaint_summary a = open(99);
		// No wait comes before the click: the share button must work for rid 99 even though
		// nothing about it loads.
		a.findViewById(R.id.a_complaint_summary__facebook).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown(R.string.facebook_app_not_installed);
	}
}
