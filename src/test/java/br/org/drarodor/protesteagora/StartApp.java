package br.org.drarodor.protesteagora;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: Robolectric plays the Android host. It launches A_main as the launcher
 * would, then starts the screen that A_main asks for, and prints what that screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(A_main.class).setup();
		Intent intent = waitForStart("HOME");
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		System.out.println("Reached " + screen.getClass().getSimpleName() + " (" + intent.getAction() + ")");
		printButtons(screen.getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		if (view instanceof Button && view.isShown()) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
