/*
 * Tests how the splash screen gets the user id and which screen follows it, against a ZgxsdServer
 * started before each test. On a first launch the splash stores the server's uid in preferences
 * and in the application, then starts MainActivity flagged as a first launch, which opens the
 * guide. A stored uid skips the request, and MainActivity opens the tabs instead. The last two
 * tests call the response handler directly with the splash's handler, to check the toasts shown
 * for replies that carry no body or lack a field.
 */
package com.tornevel.zgxsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.ZgxsdJsonHttpResponseHandler;
import com.tornevel.zgxsd.server.ZgxsdServer;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startServer() {
		ZgxsdServer.start();
	}

	@Test
	public void firstLaunchStoresServerUidAndOpensGuide() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(splash);
		// At most 200 rounds of 50 ms, 10 s in all: the sleep lets the server reply on another
		// thread, and idling delivers it on the main looper.
		for (int i = 0; i < 200 && pref.getString("uid", null) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		String uid = pref.getString("uid", null);
		assertNotNull(uid);
		assertEquals(uid, ((ZgxsdApplication) splash.getApplication()).getUid());

		// 4 s of looper time covers the splash's delayed start of the next screen.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isfirstlaunch", false));
		assertTrue(splash.isFinishing());

		// MainActivity is built from the splash's own intent, so its isfirstlaunch extra decides
		// the redirect to the guide.
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent guide = shadowOf(mainActivity).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
	}

	@Test
	public void storedUidSkipsRequestAndOpensTabs() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("uid", "stored-uid").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent main = shadowOf(splash).getNextStartedActivity();
		// With a stored uid the extra is absent, not merely false.
		assertFalse(main.hasExtra("isfirstlaunch"));
		assertEquals("stored-uid", ((ZgxsdApplication) splash.getApplication()).getUid());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent tabs = shadowOf(mainActivity).getNextStartedActivity();
		assertEquals(TabhostActivity.class.getName(), tabs.getComponent().getClassName());
	}

	@Test
	public void requestWithoutAnyReplyShowsNoNetwork() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("uid", "stored-uid").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Handler handler = ReflectionHelpers.getField(splash, "mHandler");
		// What the library calls when the connection gives no reply body at all.
		new ZgxsdJsonHttpResponseHandler(0, handler).onFailure(new ConnectException(), (JSONObject) null);
		ShadowLooper.idleMainLooper();
		assertEquals(splash.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyLackingAFieldShowsTheFailure() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("uid", "stored-uid").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Handler handler = ReflectionHelpers.getField(splash, "mHandler");
		// A reply without the uid it was asked for.
		new ZgxsdJsonHttpResponseHandler(0, handler).onSuccess(200, new JSONObject());
		ShadowLooper.idleMainLooper();
		// Exactly one toast, so a reply without a uid shows the no-network text once and nothing
		// else.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(splash.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// An error body without its errorCode.
		new ZgxsdJsonHttpResponseHandler(0, handler).onFailure(new HttpResponseException(500, "Internal Server Error"),
				new JSONObject().put("errorMessage", "服务器忙"));
		ShadowLooper.idleMainLooper();
		// An error body without errorCode still yields a toast, here the second one; its text is
		// not checked.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
