/*
 * Drives the reset-password screen with an empty, a malformed, an unknown and a valid e-mail
 * address, checking the message shown for each. Confirming the success dialog is expected to start
 * a HOME intent.
 */
package br.org.drarodor.protesteagora;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResetPasswordTest extends AppTest {

	@Test
	public void checksTheEmailThenRequestsTheReset() {
		Activity reset = Robolectric.buildActivity(A_reset_password.class).setup().get();
		EditText email = reset.findViewById(R.id.a_reset_password__email_address);
		Runnable send = () -> reset.findViewById(R.id.a_reset_password__reset_password).performClick();

		send.run();
		shown(R.string.a_login__email_address_field_empty);
		email.setText("ana@example");
		send.run();
		shown(R.string.a_login__you_did_not_enter_a_valid_email);
		email.setText("nobody@example.org");
		send.run();
		shown(R.string.common__failed);

		email.setText("ana@example.org");
		send.run();
		// Only the valid address brings up the success dialog, and clicking its positive button
		// leads to the HOME start.
		shown(R.string.a_reset_password__success_text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart("HOME");
	}
}
