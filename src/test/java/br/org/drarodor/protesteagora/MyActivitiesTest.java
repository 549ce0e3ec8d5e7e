/*
 * Logs in, stores every complaint and opens the my-activities tab screen, using the real-tab
 * shadows and the helpers from AllComplaintsTest. The first tab must list only the user's own
 * complaints (rids 3, 1) and the second only those the user supports (2, 4). After a pause and a
 * resume, exactly one start_loading receiver may remain.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import br.org.drarodor.protesteagora.RealTabShadows.*;
import br.org.drarodor.protesteagora.rest.GET_Complaints;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealActivityGroup.class, RealTabActivity.class})
public class MyActivitiesTest extends AppTest {

	@Test
	public void tabsListTheComplaintsTheUserMadeAndThoseSheSupports() {
		logIn("ana@example.org", "secret1");
		// with every complaint stored, each tab must keep only its own
		new GET_Complaints(app, null, 0, "", "").run();
		ActivityController<A_my_activities> screen = AllComplaintsTest.realTabs(A_my_activities.class);
		A_my_activities a = screen.get();

		ListView mine = AllComplaintsTest.tab(a, 0);
		waitFor(() -> AllComplaintsTest.rids(mine).equals(Arrays.asList(3, 1)));
		ListView supported = AllComplaintsTest.tab(a, 1);
		waitFor(() -> AllComplaintsTest.rids(supported).equals(Arrays.asList(2, 4)));

		// each resume registers the wheel's receivers anew, so each pause must release them
		screen.pause().resume();
		// The count covers every receiver registered on the application, so a receiver for that
		// action from any other screen would also raise it above 1.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction("start_loading")).count());
	}
}
