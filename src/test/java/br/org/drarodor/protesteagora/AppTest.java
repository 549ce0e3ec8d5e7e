package br.org.drarodor.protesteagora;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import br.org.drarodor.protesteagora.rest.POST_Authentication;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebServiceStub;

/** Each test runs against a fresh web service stand-in on the port that ws_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WebServiceStub server;
	protected Application app;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		server = WebServiceStub.start(Uri.parse(app.getString(R.string.ws_url)).getPort());
	}

	@After
	public void stopService() {
		server.stop();
	}

	/** Runs the main looper, while requests and loaders work on their threads, until done. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next started activity whose action or class ends with name, once it has started. */
	protected Intent waitForStart(String name) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				String started = i.getAction() != null ? i.getAction() : i.getComponent().getClassName();
				if (started.endsWith(name)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The latest dialog, once its message or title is the given string. */
	protected AlertDialog shown(int text) {
		String s = app.getString(text);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && (s.equals(String.valueOf(shadowOf(d).getMessage())) || s.equals(String.valueOf(shadowOf(d).getTitle())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void logIn(String email, String password) {
		new POST_Authentication(app, null, email, password).run();
	}

	protected Cursor query(String path) {
		return app.getContentResolver().query(Uri.parse("content://br.org.drarodor.protesteagora/" + path), null, null, null, null);
	}

	protected int count(String path) {
		Cursor c = query(path);
		int n = c.getCount();
		c.close();
		return n;
	}
}
