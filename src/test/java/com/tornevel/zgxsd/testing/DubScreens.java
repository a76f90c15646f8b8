package com.tornevel.zgxsd.testing;

import static com.tornevel.zgxsd.testing.ContentScreens.list;
import static com.tornevel.zgxsd.testing.ContentScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.tornevel.zgxsd.CropActivity;
import com.tornevel.zgxsd.DubActivity;
import com.tornevel.zgxsd.DubPublishActivity;
import com.tornevel.zgxsd.DubRecordActivity;
import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.server.ZgxsdServer;
import com.tornevel.zgxsd.utils.DubUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers of the dub screens. The devices are Robolectric's shadows, fed as a device would:
 * storage mounted, every media file plays 30 s, the surface appears on request, the microphone's
 * take is a file written where the recorder was told to write. Test classes using recordTake need
 * {@code @Config(instrumentedPackages = "com.tornevel.zgxsd.DubRecordActivity")}, so that its
 * System.currentTimeMillis follows Robolectric's clock.
 */
public final class DubScreens {
	public static final int CLIP_MS = 30000;
	private static final List<MediaPlayer> sPlayers = new ArrayList<MediaPlayer>();

	private DubScreens() {
	}

	/** Server back to its seed, storage emptied, user 10001 (not logged in), players watched. */
	public static ZgxsdApplication prepare() {
		ZgxsdServer.start();
		ZgxsdServer.reset();
		ZgxsdApplication app = (ZgxsdApplication) RuntimeEnvironment.getApplication();
		// Mounted, and where DubUtils' folders (fixed when the class was first loaded) lie.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = new File(DubUtils.SAVED_RECORD_FOLDER).getParentFile().getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		delete(new File(sd, "zgxsd"));
		app.onCreate();
		app.setUid("10001");
		sPlayers.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayers.add(player));
		return app;
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Lets the main looper run until done, for at most 20 s. It polls often: loopj hands its reply
	 * to a handler that holds the response handler only weakly, so a reply left waiting across a
	 * garbage collection is lost.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper.idleMainLooper();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(1);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(toast(), done.getAsBoolean());
	}

	public static void click(View view, int id) {
		assertTrue(view.findViewById(id).performClick());
	}

	public static Intent started(Activity act, Class<?> screen) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The device's surface appears, which starts a PlayContentView's player. */
	public static void showSurface(Activity act) {
		SurfaceView surface = (SurfaceView) act.findViewById(R.id.sv_playcontent_content);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		ShadowLooper.idleMainLooper();
	}

	public static MediaPlayer player(String path) {
		MediaPlayer found = null;
		for (MediaPlayer player : sPlayers) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			if (DataSource.toDataSource(path).equals(shadow.getDataSource())) {
				found = player;
			}
		}
		assertNotNull(path, found);
		return found;
	}

	/** Opens the Dub tab and waits for the server's segments. */
	public static DubActivity dubTab() throws InterruptedException {
		DubActivity act = Robolectric.buildActivity(DubActivity.class).setup().get();
		ListView lv = list(act, R.id.plv_dub);
		waitFor(() -> rows(lv) == 2);
		return act;
	}

	public static Dub segment(int position) throws InterruptedException {
		return (Dub) list(dubTab(), R.id.plv_dub).getAdapter().getItem(position);
	}

	public static File segmentFile(Dub dub) {
		return new File(DubUtils.SELECTED_SEGMENT_FOLDER + dub.getAid() + ".mp4");
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** Records a take of the downloaded segment long enough to finish; returns DubPublish's intent. */
	public static Intent recordTake(Dub dub) throws Exception {
		write(segmentFile(dub), "segment video");
		DubRecordActivity rec = Robolectric.buildActivity(DubRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DubRecordActivity.class).putExtra("dub", dub)).setup().get();
		showSurface(rec);
		write(new File(recorderOf(rec).getOutputPath()), "the child's voice");
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		click(rec.getWindow().getDecorView(), R.id.iv_accomplish);
		return started(rec, DubPublishActivity.class);
	}

	public static ShadowMediaRecorder recorderOf(DubRecordActivity rec) {
		MediaRecorder recorder = ReflectionHelpers.getField(rec, "mMediaRecorder");
		return Shadow.extract(recorder);
	}

	public static JSONArray othersDubs(String uid, String aid) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ZgxsdServer.start() + "/compareSub").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("uid=" + uid + "&vsn=1.2&ctype=1&page=1&pageNum=20&vodId=" + aid)
				.getBytes(StandardCharsets.UTF_8));
		InputStream in = http.getInputStream();
		JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		return reply.getJSONArray("List");
	}

	/** A photo in the gallery, picked in the chooser, then cropped in CropActivity as the user would. */
	public static void addPhoto(DubPublishActivity act) throws Exception {
		File picture = new File(act.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(act.getWindow().getDecorView(), R.id.iv_addphoto);
		ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult cropIntent = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), cropIntent.intent.getComponent().getClassName());
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent.intent).setup().get();
		crop.onWindowFocusChanged(true);
		click(crop.getWindow().getDecorView(), R.id.btn_ok);
		waitFor(() -> crop.isFinishing());
		shadowOf(act).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

}
