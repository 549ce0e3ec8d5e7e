/*
 * Drives the login form: first the local field checks, then one account for each outcome the
 * server can answer. A confirmed account with a nickname gets the welcome dialog and then home,
 * one without a nickname goes to the nickname screen, and an unconfirmed one gets the resend
 * dialog and a toast. A wrong password fails, and with no active network the login fails before
 * any request is sent.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private A_login login;

	@Before
	public void open() {
		// Every test starts from a fresh login screen. The extras test rebuilds it with its own
		// intent.
		login = Robolectric.buildActivity(A_login.class).setup().get();
	}

	private void submit(String email, String password) {
		((EditText) login.findViewById(R.id.a_login__email)).setText(email);
		((EditText) login.findViewById(R.id.a_login__password)).setText(password);
		login.findViewById(R.id.a_login__login).performClick();
	}

	@Test
	public void checksTheFieldsInOrderBeforeSending() {
		// The checks run in order: email empty, then password empty, then password length. Each
		// call fills the fields that the earlier checks need to pass.
		submit("", "");
		shown(R.string.a_login__email_address_field_empty);
		submit("ana@example.org", "");
		shown(R.string.a_login__password_field_is_empty);
		// A two-character password is long enough to reach the length check and fails it.
		submit("ana@example.org", "ab");
		shown(R.string.a_login__password_is_too_short);
	}

	@Test
	public void routesEachLoginOutcome() {
		submit("ana@example.org", "secret1");
		AlertDialog welcome = shown(R.string.a_login__you_are_logged_in);
		assertTrue(shadowOf(welcome).getMessage().toString().contains("ana"));
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart("A_home");

		submit("carla@example.org", "secret3");
		waitForStart("A_enter_nickname");

		submit("bruno@example.org", "secret2");
		shown(R.string.login_manager__registration_not_confirmed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast comes from LoginManager's Handler once the resend request answers, so the test
		// waits for its text.
		waitFor(() -> app.getString(R.string.login_manager__confirmation_sent).equals(ShadowToast.getTextOfLatestToast()));

		submit("ana@example.org", "wrong-password");
		shown(R.string.a_login__could_not_log_you_in);

		// A null active network makes NetworkManager report no connection, so the same valid login
		// now fails before sending.
		shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		submit("ana@example.org", "secret1");
		shown(R.string.common__no_network_connection);
	}

	@Test
	public void extrasWithNoOriginLeadHomeAfterLogin() {
		// An intent that carries only a rid, with no origin, must still lead home after the
		// welcome dialog.
		login = Robolectric.buildActivity(A_login.class, new Intent().putExtra("rid", 1)).setup().get();
		submit("ana@example.org", "secret1");
		shown(R.string.a_login__you_are_logged_in).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart("A_home");
	}

	@Test
	public void forgottenPasswordOpensReset() {
		login.findViewById(R.id.a_login__forgotten_password).performClick();
		waitForStart("RESET_PASSWORD");
	}
}
