/*
 * Starts the test server, asks the package manager for the launcher intent, then follows the app
 * from screen to screen. Each activity is built from the intent that started it, and the main
 * looper is idled until that activity starts another one. print walks the visible view tree and
 * lists every non-empty text, so each screen is reported with what it shows.
 */
package com.tornevel.zgxsd;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornevel.zgxsd.server.ZgxsdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): the backend replacement, then the launcher activity that the manifest
 * names, under Robolectric with the real Application and intents, following each screen it opens
 * and printing its name and the texts it shows. Not part of the test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement at " + ZgxsdServer.start());
		Context context = RuntimeEnvironment.getApplication();
		Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("the manifest names no launcher activity", next);
		// At most ten screens are followed, so two screens that keep starting each other cannot
		// loop for ever.
		for (int screens = 0; next != null && screens < 10; screens++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			next = null;
			// Each round sleeps 50 ms of real time for the HTTP threads and then runs 100 ms of
			// main-looper time, for up to 100 rounds.
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				next = shadowOf(activity).getNextStartedActivity();
				// A screen is printed once: when it starts the next one within the first ten
				// rounds, or at round 10 if it is still waiting. For example, a next screen found
				// at round 3 prints then, and one found at round 40 was already printed at round
				// 10.
				if (i == 10 || (next != null && i < 10)) {
					print(activity);
				}
			}
		}
	}

	private static void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + ": " + texts);
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped together with all its children, so texts on gone tabs or pages
		// stay out of the list.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
