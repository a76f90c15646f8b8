package com.tornevel.zgxsd.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.tornevel.zgxsd.PlazaActivity;
import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.server.ZgxsdServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers of the content screens (plaza, player, detail, likers, person pages): waiting for
 * the server's replies, reading list rows as they are drawn, and uploading a work to the test
 * server as the app's upload would.
 */
public final class ContentScreens {
	private ContentScreens() {
	}

	/**
	 * Before each content test: the server back at its seed, storage mounted, no receivers of
	 * earlier tests' screens (the broadcast manager is a static singleton), and the update check
	 * taken as shown (it runs on the very first show only; its own test clears this).
	 */
	public static ZgxsdApplication prepare() {
		ZgxsdServer.start();
		ZgxsdServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ZgxsdApplication app = (ZgxsdApplication) RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("version", true).commit();
		return app;
	}

	/** The user with this uid logged in. */
	public static void login(String uid) {
		ZgxsdApplication app = (ZgxsdApplication) RuntimeEnvironment.getApplication();
		app.setUid(uid);
		app.setIsLogin(true);
	}

	/** Lets replies and downloads arrive on the main looper until the condition holds (8 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) {
			idleRound();
		}
		ShadowLooper.idleMainLooper();
		assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
	}

	/** Lets the replies already sent arrive, for checks that nothing more happens. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			idleRound();
		}
		ShadowLooper.idleMainLooper();
	}

	private static void idleRound() {
		ShadowLooper.idleMainLooper();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The list inside a PullToRefreshListView (or the ListView itself). */
	public static ListView list(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view instanceof ListView) {
			return (ListView) view;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) {
				return (ListView) group.getChildAt(i);
			}
		}
		throw new AssertionError("no list in " + view);
	}

	/** The plaza with its first rows shown, on the given ranking tab (a work's mode "2" on the others). */
	public static PlazaActivity plaza(int tab) {
		PlazaActivity plaza = Robolectric.buildActivity(PlazaActivity.class).setup().get();
		ListView list = list(plaza, R.id.plv_plaza);
		waitUntil(() -> rows(list) > 0);
		if (tab != R.id.rbtn_navbar_left) {
			plaza.findViewById(tab).performClick();
			waitUntil(() -> rows(list) > 0 && "2".equals(((Content) list.getAdapter().getItem(0)).getMode()));
		}
		return plaza;
	}

	/** Rows of the list's adapter (the load-more footer left out). */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row at an adapter position, as the list draws it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A form POST to the test server, as another device would send it; returns the reply. */
	public static String post(String base, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Uploads a sung work (mode 1, accompaniment aid) of that user as /videoUpload takes it. */
	public static void uploadSong(String base, String uid, String aid, String songName) throws Exception {
		String boundary = "----zgxsdtest";
		StringBuilder body = new StringBuilder();
		String[][] fields = { { "uid", uid }, { "vsn", "1.2" }, { "ctype", "1" }, { "mode", "1" },
				{ "uploadType", "2" }, { "vodId", aid }, { "songName", songName }, { "title", songName } };
		for (String[] field : fields) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(field[0]).append("\"\r\n\r\n").append(field[1]).append("\r\n");
		}
		body.append("--").append(boundary).append(
				"\r\nContent-Disposition: form-data; name=\"file\"; filename=\"song.aac\"\r\nContent-Type: audio/aac\r\n\r\n")
				.append("aac").append("\r\n--").append(boundary).append("--\r\n");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/videoUpload").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("true"));
	}
}
