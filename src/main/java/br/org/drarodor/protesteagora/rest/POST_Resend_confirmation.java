package br.org.drarodor.protesteagora.rest;

import android.content.Context;
import android.os.Handler;

/**
 * Asks for the registration's confirmation link to be sent to the email again. Sent and answered
 * like a password reset: the handler gets SUCCESS when the link was sent.
 */
public class POST_Resend_confirmation extends POST_Reset_password {

	private static String END_POINT = "/api/ResendConfirmation";

	public POST_Resend_confirmation(Context context, Handler handler, String email) {
		super(context, handler, email, END_POINT);
	}
}
