/*
 * Logs in, fetches complaint 1 and opens the comment screen for it with a count of two comments.
 * The text field is capped: 499 characters raise no dialog, while 501 are cut to 500 and show a
 * limit dialog. The first child of the title bar leads home. Posting finishes the screen, opens
 * the complaint, raises its stored comment count to 3 and puts the text among the comments fetched
 * afterwards.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import br.org.drarodor.protesteagora.rest.GET_Comments;
import br.org.drarodor.protesteagora.rest.GET_Complaint;
import br.org.drarodor.protesteagora.utils.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PostCommentTest extends AppTest {

	@Test
	public void limitDialogThenPostingCountsTheCommentAndOpensTheComplaint() {
		logIn("ana@example.org", "secret1");
		String token = LoginManager.get_user(app.getContentResolver()).getString("oauth_token");
		new GET_Complaint(app, 1, token, 1).run();
		Intent start = new Intent("br.org.drarodor.protesteagora.POST_COMMENT").putExtra("complaint_rid", 1).putExtra("nb_comments", 2);
		A_post_comment a = Robolectric.buildActivity(A_post_comment.class, start).setup().get();

		EditText text = a.findViewById(R.id.a_post_comment__description);
		text.setText("x".repeat(499));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Setting 501 characters leaves 500 and shows the dialog, while 499 showed none, which
		// pins the cap at exactly 500.
		text.setText("x".repeat(501));
		assertEquals(500, text.length());
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(limit).getMessage().toString().startsWith(app.getString(R.string.a_post_comment__max_comment_size_reached)));
		limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		((ViewGroup) a.findViewById(R.id.title).getParent()).getChildAt(0).performClick();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, waitForStart("HOME").getFlags());

		text.setText("The refund came at last.");
		a.findViewById(R.id.a_post_comment__post_comment).performClick();
		assertEquals(1, waitForStart("COMPLAINT").getIntExtra("rid", 0));
		assertTrue(a.isFinishing());
		Cursor c = query("complaints/1");
		c.moveToFirst();
		// Column 17 of the complaint row is read as its comment count: the 2 passed in plus the
		// one just posted gives 3.
		assertEquals(3, c.getInt(17));
		c.close();

		new GET_Comments(app, token, 1, null).run();
		c = query("complaints/1/comments");
		boolean posted = false;
		while (c.moveToNext()) {
			// Column 4 is read as the comment text, and any single matching row is enough to pass.
			posted |= c.getString(4).equals("The refund came at last.");
		}
		c.close();
		assertTrue(posted);
	}
}
