/*
 * Submits nicknames on the nickname screen for a logged-in account that has none, and reads each
 * verdict from the dialog it shows. A name that is too short is rejected, then one already taken,
 * and then a free one is stored in the user row and leads home. Once the server is stopped, a
 * submission fails, the stored user is cleared and home opens again.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import br.org.drarodor.protesteagora.utils.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EnterNicknameTest extends AppTest {

	private Activity screen;

	private AlertDialog submit(String nickname, int shown) {
		((EditText) screen.findViewById(R.id.a_enter_nickname__nickname)).setText(nickname);
		screen.findViewById(R.id.a_enter_nickname__submit).performClick();
		// The dialog is returned only once its text matches, so each submission waits for its own
		// reply before the next one starts.
		return shown(shown);
	}

	@Test
	public void checksAndStoresTheNickname() {
		logIn("carla@example.org", "secret3");
		screen = Robolectric.buildActivity(A_enter_nickname.class).setup().get();

		submit("car", R.string.a_enter_nickname__too_short);
		submit("bruno", R.string.a_enter_nickname__not_available);
		AlertDialog welcome = submit("carla_c", R.string.a_login__you_are_logged_in);
		assertTrue(shadowOf(welcome).getMessage().toString().contains("carla_c"));
		assertEquals("carla_c", LoginManager.get_user(app.getContentResolver()).getString("nickname"));
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart("A_home");

		// Stopping the server makes the next request fail, which drives the logout branch.
		server.stop();
		submit("carla_d", R.string.a_login__could_not_log_you_in).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart("A_home");
		assertNull(LoginManager.get_user(app.getContentResolver()));
	}
}
