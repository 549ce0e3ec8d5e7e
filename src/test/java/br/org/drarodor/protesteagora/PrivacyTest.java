/*
 * Opens the privacy screen, waits for the loaded text, then checks that its first line reads
 * Privacy and that the progress view is gone once the text is shown.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrivacyTest extends AppTest {

	@Test
	public void showsThePrivacyTextAndHidesTheProgress() {
		Activity privacy = Robolectric.buildActivity(A_privacy.class).setup().get();
		TextView content = privacy.findViewById(R.id.a_privacy__content);

		waitFor(() -> content.getText().toString().contains("We never sell your data."));
		assertEquals("Privacy", content.getText().toString().split("\n")[0]);
		assertEquals(View.GONE, privacy.findViewById(R.id.a_privacy__progress).getVisibility());
	}
}
