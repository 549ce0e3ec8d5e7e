/*
 * Robolectric test of the all-complaints tab screen, run with shadows that make the TabHost, tab
 * specs and activity groups behave for real. It stores complaints sorted one way, opens the screen
 * and checks that each of the three tabs lists five complaints by rid in its own order. It then
 * clicks a row in the third tab and expects a COMPLAINT activity for that rid. The static helpers
 * realTabs, tab and rids are reused by MyActivitiesTest.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import br.org.drarodor.protesteagora.rest.GET_Complaints;
import br.org.drarodor.protesteagora.RealTabShadows.*;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealActivityGroup.class, RealTabActivity.class})
public class AllComplaintsTest extends AppTest {

	static <T extends TabActivity> ActivityController<T> realTabs(Class<T> screen) {
		// The fake flags are installed in the static FEATURE_FLAGS field before buildActivity, so
		// the field already holds them when setup() creates the tab activities.
		FakeFeatureFlagsImpl f = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		f.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", f);
		return Robolectric.buildActivity(screen).setup();
	}

	static ListView tab(TabActivity a, int i) {
		a.getTabHost().setCurrentTab(i);
		// The list is looked up in the tab's child activity, not in the TabActivity itself,
		// because each tab hosts its own activity.
		return a.getCurrentActivity().findViewById(R.id.a_complaints_list__list);
	}

	static List<Integer> rids(ListView list) {
		List<Integer> rids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Column 1 of each row's cursor is read as the complaint rid.
			rids.add(((Cursor) list.getItemAtPosition(i)).getInt(1));
		}
		return rids;
	}

	@Test
	public void eachTabListsTheComplaintsInItsOrderAndOpensOne() {
		// rows already stored in another order must not change any tab's order
		new GET_Complaints(app, null, 0, "", "sortingStrategy=2").run();
		A_all_complaints a = realTabs(A_all_complaints.class).get();
		List<List<Integer>> orders = Arrays.asList(Arrays.asList(3, 5, 2, 4, 1), Arrays.asList(4, 2, 5, 1, 3), Arrays.asList(4, 1, 2, 5, 3));
		for (int t = 0; t < 3; t++) {
			ListView l = tab(a, t);
			// The wait needs both the hidden wheel and five rows, so a list that is still loading
			// is never compared.
			waitFor(() -> a.findViewById(R.id.loading_wheel).getVisibility() == View.GONE && l.getCount() == 5);
			assertEquals(orders.get(t), rids(l));
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.filters).getVisibility());

		ListView nearest = tab(a, 2);
		// Position 1 of the third tab, in the expected order 4, 1, 2, 5, 3, holds rid 1, which the
		// started intent must carry.
		nearest.performItemClick(null, 1, nearest.getItemIdAtPosition(1));
		Intent complaint = waitForStart("COMPLAINT");
		assertEquals(1, complaint.getIntExtra("rid", 0));
	}
}
