/*
 * Runs the app's REST request classes against the test server and checks what each stores in the
 * content provider or reports back. Requests that take a Handler answer through it, and reply()
 * waits for the first recorded message so its "status", "details" or what code can be compared.
 * Most requests need a bearer token, so tests first log in as ana through anaToken. The other
 * tests check stored rows, including that repeated fetches don't add rows and that failures are
 * reported when the network or the server is gone.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.org.drarodor.protesteagora.rest.DELETE_Complaint;
import br.org.drarodor.protesteagora.rest.DELETE_Support_action_proposal;
import br.org.drarodor.protesteagora.rest.DELETE_Support_complaint;
import br.org.drarodor.protesteagora.rest.GET_Action_proposals;
import br.org.drarodor.protesteagora.rest.GET_Action_reports;
import br.org.drarodor.protesteagora.rest.GET_Comments;
import br.org.drarodor.protesteagora.rest.GET_Complaint;
import br.org.drarodor.protesteagora.rest.GET_Defendant;
import br.org.drarodor.protesteagora.utils.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestsTest extends AppTest {

	/**
	 * Holds each message's data together with its what code, in arrival order. It is cleared
	 * before each request.
	 */
	private final List<Bundle> replies = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the data because the Message is recycled once handleMessage returns.
			Bundle reply = new Bundle(msg.getData());
			reply.putInt("what", msg.what);
			replies.add(reply);
		}
	};

	/**
	 * Clears earlier replies so they can't be mistaken for this request's answer, then runs the
	 * request and waits until the handler has recorded one. Only the first reply is returned.
	 */
	private Bundle reply(Runnable request) {
		replies.clear();
		request.run();
		waitFor(() -> !replies.isEmpty());
		return replies.get(0);
	}

	private String status(Runnable request) {
		return reply(request).getString("status");
	}

	/**
	 * Logs in as ana and returns the oauth_token stored for the logged-in user.
	 */
	private String anaToken() {
		logIn("ana@example.org", "secret1");
		return LoginManager.get_user(app.getContentResolver()).getString("oauth_token");
	}

	/** The given columns of each row, space-separated, rows joined by "|". */
	private String rows(String path, int... columns) {
		// For example, columns 1 and 2 of two rows give "3 TeleNet|4 Fonecom", and no rows give
		// the empty string.
		StringBuilder s = new StringBuilder();
		Cursor c = query(path);
		while (c.moveToNext()) {
			s.append(s.length() > 0 ? "|" : "");
			for (int i = 0; i < columns.length; i++) {
				s.append(i > 0 ? " " : "").append(c.getString(columns[i]));
			}
		}
		c.close();
		return s.toString();
	}

	@Test
	public void defendantsOfOneCategoryAreStored() {
		new GET_Defendant(app, "defendantCategoryId=2").run();

		// Only defendants 3 and 4 are expected, and both rows end with category 2.
		assertEquals("3 TeleNet 2|4 Fonecom 2", rows("defendants", 1, 2, 4));
	}

	@Test
	public void commentsAreStoredOnce() {
		String token = anaToken();
		new GET_Comments(app, token, 1, null).run();
		// The second fetch of the same comments must not duplicate rows, so two rows are still
		// expected.
		new GET_Comments(app, token, 1, null).run();

		assertEquals("1 4 1|2 1 1", rows("complaints/1/comments", 1, 3, 7));
		assertEquals("ana", rows("complaints/1/comments/2", 5));
	}

	@Test
	public void onlyThePlaintiffDeletesAComplaint() {
		String token = anaToken();

		// Complaint 1 is ana's own and gives what 1; complaint 2 is not hers and gives what 0.
		assertEquals(1, reply(new DELETE_Complaint(app, token, handler, 1)).getInt("what"));
		new GET_Complaint(app, 1, token, 1).run();
		// After the refetch, column 6 of the stored complaint 1 reads 1.
		assertEquals("1", rows("complaints/1", 6));
		assertEquals(0, reply(new DELETE_Complaint(app, token, handler, 2)).getInt("what"));
	}

	@Test
	public void supportOfAComplaintIsRemovedOnceAndNeedsTheNetwork() {
		String token = anaToken();

		assertEquals("SUCCESS", status(new DELETE_Support_complaint(app, token, handler, 2)));
		// Removing the same support a second time fails, since it no longer exists.
		assertEquals("FAILED", status(new DELETE_Support_complaint(app, token, handler, 2)));

		// With no active network, the request answers FAILED with details NO_NETWORK_CONNECTION.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Bundle offline = reply(new DELETE_Support_complaint(app, token, handler, 4));
		assertEquals("FAILED", offline.getString("status"));
		assertEquals("NO_NETWORK_CONNECTION", offline.getString("details"));
	}

	@Test
	public void deletesTellTheirFailureWhenTheServiceCantBeReached() {
		String token = anaToken();
		// With the server stopped, each delete still sends a reply, and every reply reports
		// failure.
		server.stop();

		assertEquals(0, reply(new DELETE_Complaint(app, token, handler, 1)).getInt("what"));
		assertEquals("FAILED", status(new DELETE_Support_complaint(app, token, handler, 2)));
		assertEquals("FAILED", status(new DELETE_Support_action_proposal(app, token, handler, 1)));
	}

	@Test
	public void proposalsAreStoredWithTheUsersSupport() {
		String token = anaToken();

		assertEquals("SUCCESS", status(new GET_Action_proposals(app, handler, 1, token, null)));
		// Each expected row gives the proposal id and columns 5, 8 and 9.
		assertEquals("1 2 0 1|2 1 0 0|3 1 1 1", rows("action_proposals", 1, 5, 8, 9));

		assertEquals("SUCCESS", status(new DELETE_Support_action_proposal(app, token, handler, 1)));
		assertEquals("FAILED", status(new DELETE_Support_action_proposal(app, token, handler, 1)));
		assertEquals("SUCCESS", status(new GET_Action_proposals(app, handler, 1, token, null)));
		// After ana's support of proposal 1 is removed and the proposals are fetched again, its
		// columns 5 and 9 drop from 2 and 1 to 1 and 0. The other rows are unchanged.
		assertEquals("1 1 0 0|2 1 0 0|3 1 1 1", rows("action_proposals", 1, 5, 8, 9));
	}

	@Test
	public void reportsAreStoredWithTheDeletedOne() {
		assertEquals("SUCCESS", status(new GET_Action_reports(app, handler, 1, "", null)));

		// Report 2 is stored as well, with column 7 set to 1.
		assertEquals("1 0|2 1", rows("action_reports", 1, 7));
	}
}
