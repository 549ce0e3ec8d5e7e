/*
 * Keeps the signed-in user as a single row behind a content URI. store_user deletes every row
 * before inserting one, get_user reads only the first row, and clear_user empties the table, so
 * callers test get_user for null to know whether anyone is signed in. The Bundle carries the same
 * four keys that store_user writes. handle_registration_not_confirmed does not touch storage: it
 * shows a dialog, and its resend button runs a POST_Resend_confirmation request on a new thread,
 * whose Handler reports the result back as a toast.
 */
package br.org.drarodor.protesteagora.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import br.org.drarodor.protesteagora.R;
import br.org.drarodor.protesteagora.rest.POST_Resend_confirmation;

/**
 * The signed-in user, kept as the one row of content://br.org.drarodor.protesteagora/user.
 */
public class LoginManager {

	private static final Uri USER = Uri.parse("content://br.org.drarodor.protesteagora/user");

	/**
	 * The stored user's rid, email_address, oauth_token and nickname, or null when nobody is
	 * signed in.
	 */
	public static Bundle get_user(ContentResolver cr) {
		Bundle user = null;
		Cursor c = cr.query(USER, null, null, null, null);
		if (c.moveToFirst()) {
			user = new Bundle();
			// Columns are read by position. Index 0 is skipped, and 1 to 4 are taken as rid,
			// email_address, oauth_token and nickname in that order, so a change in the provider's
			// column order would mix these fields up.
			user.putInt("rid", c.getInt(1));
			user.putString("email_address", c.getString(2));
			user.putString("oauth_token", c.getString(3));
			user.putString("nickname", c.getString(4));
		}
		// The cursor is closed on both paths, including an empty table, where moveToFirst is false
		// and null is returned.
		c.close();
		return user;
	}

	/**
	 * Replaces the stored user.
	 */
	public static void store_user(ContentResolver cr, int rid, String email_address, String oauth_token, String nickname) {
		// Deleting first is what keeps a single row. Without it, a second login would add a row,
		// and get_user, which reads only the first, could return the earlier user.
		clear_user(cr);
		ContentValues values = new ContentValues();
		values.put("rid", rid);
		values.put("email_address", email_address);
		values.put("oauth_token", oauth_token);
		values.put("nickname", nickname);
		cr.insert(USER, values);
	}

	public static void clear_user(ContentResolver cr) {
		cr.delete(USER, null, null);
	}

	/**
	 * Tells that the registration isn't confirmed yet, and offers to send the confirmation link
	 * to that email again.
	 */
	public static void handle_registration_not_confirmed(final Activity activity, final String email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.login_manager__registration_not_confirmed));
		builder.setMessage(activity.getResources().getString(R.string.login_manager__registration_not_confirmed_text));
		builder.setPositiveButton(activity.getResources().getString(R.string.login_manager__resend), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The Handler is built here, on the main thread the click runs on, so
				// handleMessage also runs there and can show the Toast while the request works on
				// the thread started below.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only an exact "SUCCESS" shows the confirmation text; any other status
						// shows the generic failure text.
						int text = msg.getData().getString("status").equals("SUCCESS") ? R.string.login_manager__confirmation_sent : R.string.common__failed;
						Toast.makeText(activity, activity.getResources().getString(text), Toast.LENGTH_LONG).show();
					}
				};
				new Thread(new POST_Resend_confirmation(activity, handler, email)).start();
			}
		});
		builder.setNegativeButton(activity.getResources().getString(R.string.common__cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
