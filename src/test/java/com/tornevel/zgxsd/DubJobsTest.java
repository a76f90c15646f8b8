package com.tornevel.zgxsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dub area's jobs, one test each, run from their screens against the test server; the
 * devices (players, microphone, surface) are Robolectric's shadows: every media file plays 30 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tornevel.zgxsd.DubRecordActivity")
public class DubJobsTest {
	static final int CLIP_MS = 30000;
	ZgxsdApplication app;
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		ZgxsdServer.start();
		ZgxsdServer.reset();
		app = (ZgxsdApplication) RuntimeEnvironment.getApplication();
		// The device's storage: mounted, and where DubUtils' folders (fixed when first loaded) lie.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = new File(DubUtils.SAVED_RECORD_FOLDER).getParentFile().getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		delete(new File(sd, "zgxsd"));
		app.onCreate();
		app.setUid("10001");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static void delete(File file) {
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
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper.idleMainLooper();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(1);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(toast(), done.getAsBoolean());
	}

	static ListView list(Activity act, int id) {
		return (ListView) ((ViewGroup) act.findViewById(id)).getChildAt(1);
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void click(View view, int id) {
		assertTrue(view.findViewById(id).performClick());
	}

	static Intent started(Activity act, Class<?> screen) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The device's surface appears, which starts a PlayContentView's player. */
	static void showSurface(Activity act) {
		SurfaceView surface = (SurfaceView) act.findViewById(R.id.sv_playcontent_content);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		ShadowLooper.idleMainLooper();
	}

	MediaPlayer player(String path) {
		MediaPlayer found = null;
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			if (org.robolectric.shadows.util.DataSource.toDataSource(path).equals(shadow.getDataSource())) {
				found = player;
			}
		}
		assertNotNull(path, found);
		return found;
	}

	/** Opens the Dub tab and waits for the server's segments. */
	DubActivity dubTab() throws InterruptedException {
		DubActivity act = Robolectric.buildActivity(DubActivity.class).setup().get();
		ListView lv = list(act, R.id.plv_dub);
		waitFor(() -> rows(lv) == 2);
		return act;
	}

	Dub segment(int position) throws InterruptedException {
		return (Dub) list(dubTab(), R.id.plv_dub).getAdapter().getItem(position);
	}

	static File segmentFile(Dub dub) {
		return new File(DubUtils.SELECTED_SEGMENT_FOLDER + dub.getAid() + ".mp4");
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** Records a take of the downloaded segment long enough to finish; returns DubPublish's intent. */
	Intent recordTake(Dub dub) throws Exception {
		write(segmentFile(dub), "segment video");
		DubRecordActivity rec = Robolectric.buildActivity(DubRecordActivity.class,
				new Intent(app, DubRecordActivity.class).putExtra("dub", dub)).setup().get();
		showSurface(rec);
		write(new File(recorderOf(rec).getOutputPath()), "the child's voice");
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		click(rec.getWindow().getDecorView(), R.id.iv_accomplish);
		return started(rec, DubPublishActivity.class);
	}

	static ShadowMediaRecorder recorderOf(DubRecordActivity rec) {
		MediaRecorder recorder = ReflectionHelpers.getField(rec, "mMediaRecorder");
		return Shadow.extract(recorder);
	}

	static JSONArray othersDubs(String uid, String aid) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ZgxsdServer.start() + "/compareSub").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("uid=" + uid + "&vsn=1.2&ctype=1&page=1&pageNum=20&vodId=" + aid)
				.getBytes(StandardCharsets.UTF_8));
		InputStream in = http.getInputStream();
		JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		return reply.getJSONArray("List");
	}

	@Test
	public void segmentsArePagedAndRefreshed() throws Exception {
		DubActivity act = dubTab();
		ListView lv = list(act, R.id.plv_dub);
		assertEquals("小猪的一天(早上好)", text(row(lv, 0), R.id.tv_segment));
		assertEquals("森林探险(我们出发吧)", text(row(lv, 1), R.id.tv_segment));
		act.onRefresh();
		waitFor(() -> rows(lv) == 2 && !((com.tornevel.zgxsd.widget.PullToRefreshListView) act
				.findViewById(R.id.plv_dub)).isRefreshing());
		act.onLoadMore();
		com.tornevel.zgxsd.widget.PullToRefreshListView plv = act.findViewById(R.id.plv_dub);
		assertTrue(plv.isLoadingMore());
		waitFor(() -> !plv.isLoadingMore());
		assertEquals(2, rows(lv));
	}

	@Test
	public void originalClipPlaysStepsAndLeadsToDubbingOrComparing() throws Exception {
		DubActivity dubs = dubTab();
		click(row(list(dubs, R.id.plv_dub), 0), R.id.iv_btn_original);
		Intent intent = started(dubs, PlayOrganContentActivity.class);
		assertEquals(0, intent.getIntExtra("position", -1));
		PlayOrganContentActivity act = Robolectric.buildActivity(PlayOrganContentActivity.class, intent).setup().get();
		showSurface(act);
		ArrayList<Dub> dubList = intent.getParcelableArrayListExtra("dub_list");
		assertTrue(player(dubList.get(0).getOrganfile()).isPlaying());
		assertEquals("小猪的一天\n早上好", text(act.getWindow().getDecorView(), R.id.tv_common_activity_title));
		click(act.getWindow().getDecorView(), R.id.iv_playcontent_next);
		ShadowLooper.idleMainLooper();
		assertEquals("森林探险\n我们出发吧", text(act.getWindow().getDecorView(), R.id.tv_common_activity_title));
		assertTrue(player(dubList.get(1).getOrganfile()).isPlaying());
		ViewGroup buttons = act.findViewById(R.id.ll_playorgancontent);
		buttons.getChildAt(1).performClick();
		assertEquals("202", ((Dub) started(act, CompareSubActivity.class).getParcelableExtra("dub")).getAid());
		// Not downloaded yet: the segment is fetched first, then recording opens.
		buttons.getChildAt(0).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("202", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		assertTrue(segmentFile(dubList.get(1)).length() > 0);
		assertTrue(new SegmentHelper(act).checkSegmentInDatabase("202"));
	}

	@Test
	public void downloadedSegmentIsListedPlayedDubbedAndDeleted() throws Exception {
		DubActivity act = dubTab();
		ListView lv = list(act, R.id.plv_dub);
		click(row(lv, 0), R.id.iv_btn_download);
		waitFor(() -> "下载完成".equals(toast()));
		File file = segmentFile((Dub) lv.getAdapter().getItem(0));
		assertEquals(new File("stubs/server/media/dub/201.mp4").length(), file.length());
		assertEquals(R.drawable.dub_fragment_btn_tovoice, shadowOf(((ImageView) row(lv, 0)
				.findViewById(R.id.iv_btn_download)).getDrawable()).getCreatedFromResId());
		act.findViewById(R.id.rbtn_selected_segments).performClick();
		assertEquals(1, rows(lv));
		View row = row(lv, 0);
		assertEquals("小猪的一天", text(row, R.id.tv_filmname));
		assertEquals("早上好", text(row, R.id.tv_segmentname));
		click(row, R.id.iv_existing_play_video);
		Intent play = started(act, PlayOrganContentActivity.class);
		assertEquals(1, play.getParcelableArrayListExtra("dub_list").size());
		click(row, R.id.iv_btn);
		assertEquals("201", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		click(row, R.id.iv_del);
		assertEquals(0, rows(lv));
		assertFalse(new SegmentHelper(act).checkSegmentInDatabase("201"));
	}

	@Test
	public void dubIsRecordedWhileTheSegmentPlays() throws Exception {
		Dub dub = segment(0);
		write(segmentFile(dub), "segment video");
		DubRecordActivity act = Robolectric.buildActivity(DubRecordActivity.class,
				new Intent(app, DubRecordActivity.class).putExtra("dub", dub)).setup().get();
		View screen = act.getWindow().getDecorView();
		showSurface(act);
		assertTrue(player(segmentFile(dub).getPath()).isPlaying());
		ShadowMediaRecorder recorder = recorderOf(act);
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		String first = recorder.getOutputPath();
		write(new File(first), "first take");
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		click(screen, R.id.iv_repeat);
		assertFalse(new File(first).exists());
		String second = recorderOf(act).getOutputPath();
		assertFalse(first.equals(second));
		write(new File(second), "second take");
		click(screen, R.id.iv_accomplish);
		assertEquals(app.getString(R.string.less_twenty_seconds), toast());
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		click(screen, R.id.iv_accomplish);
		Intent publish = started(act, DubPublishActivity.class);
		assertEquals(3, publish.getIntExtra("from_where", 0));
		assertEquals(DubUtils.SAVED_RECORD_FOLDER + publish.getStringExtra("record_name") + ".m4a", second);
		assertTrue(publish.getIntExtra("record_duration", 0) >= 21000);
		assertTrue(act.isFinishing());
		Robolectric.buildActivity(DubRecordActivity.class).get();
		assertTrue(new File(second).exists());
	}

	/** Opens the compare screen of the first segment from its row in the Dub tab. */
	CompareSubActivity compare() throws Exception {
		DubActivity dubs = dubTab();
		click(row(list(dubs, R.id.plv_dub), 0), R.id.iv_btn_compare);
		CompareSubActivity act = Robolectric.buildActivity(CompareSubActivity.class,
				started(dubs, CompareSubActivity.class)).setup().get();
		ListView lv = list(act, R.id.plv_compare);
		waitFor(() -> rows(lv) == 2);
		return act;
	}

	@Test
	public void othersDubsAreComparedPlayedVotedAndOpened() throws Exception {
		app.setIsLogin(true);
		CompareSubActivity act = compare();
		ListView lv = list(act, R.id.plv_compare);
		Content older = (Content) lv.getAdapter().getItem(1);
		assertEquals("5003", older.getCid());
		assertEquals("早上好", text(row(lv, 1), R.id.tv_upload_time));
		click(row(lv, 1), R.id.iv_play_video);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent play = started(act, PlayDubActivity.class);
		assertEquals("201", ((Dub) play.getParcelableExtra("dub")).getAid());
		assertEquals("5003", ((Content) play.getParcelableExtra("content")).getCid());
		assertTrue(new File(DubUtils.MP3_DOWNLOAD_FOLDER + DubUtils.getMp3Path(older.getVideo())).length() > 0);
		click(row(lv, 0), R.id.iv_plaza_item_isvoted);
		waitFor(() -> app.getString(R.string.content_vote).equals(toast()));
		assertEquals(1, ((Content) lv.getAdapter().getItem(0)).getIsVoted());
		assertEquals("1", ((Content) lv.getAdapter().getItem(0)).getVote());
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent detail = started(act, PersonDetailActivity.class);
		assertEquals(1, detail.getIntExtra("content_position", -1));
	}

	@Test
	public void dubWorkPlaysWithItsUploaderVotesAndComments() throws Exception {
		app.setIsLogin(true);
		CompareSubActivity compare = compare();
		click(row(list(compare, R.id.plv_compare), 0), R.id.iv_play_video);
		waitFor(() -> shadowOf(compare).peekNextStartedActivity() != null);
		Intent intent = started(compare, PlayDubActivity.class);
		Content content = intent.getParcelableExtra("content");
		PlayDubActivity act = Robolectric.buildActivity(PlayDubActivity.class, intent).setup().get();
		View screen = act.getWindow().getDecorView();
		ShadowLooper.idleMainLooper();
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4").isPlaying());
		assertTrue(player(DubUtils.MP3_DOWNLOAD_FOLDER + DubUtils.getMp3Path(content.getVideo())).isPlaying());
		assertEquals(content.getUname(), text(screen, R.id.tv_playcontent_nickname));
		click(screen, R.id.tv_playcontent_praise);
		waitFor(() -> app.getString(R.string.content_vote).equals(toast()));
		assertEquals("1赞", text(screen, R.id.tv_playcontent_praise));
		click(screen, R.id.tv_playcontent_comment);
		Intent comment = started(act, PersonDetailActivity.class);
		assertEquals(content.getCid(), ((Content) comment.getParcelableArrayListExtra("contentlist").get(0)).getCid());
		click(screen, R.id.tv_playcontent_nickname);
		assertEquals(content.getUid(), started(act, MineActivity.class).getStringExtra("user_uid"));
	}

	/** A photo in the gallery, picked in the chooser, then cropped in CropActivity as the user would. */
	static void addPhoto(DubPublishActivity act) throws Exception {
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

	@Test
	public void takeIsPreviewedGivenAPhotoPublishedSavedAndRecordedAgain() throws Exception {
		Intent intent = recordTake(segment(0));
		String take = DubUtils.SAVED_RECORD_FOLDER + intent.getStringExtra("record_name") + ".m4a";
		DubPublishActivity act = Robolectric.buildActivity(DubPublishActivity.class, intent).setup().get();
		View screen = act.getWindow().getDecorView();
		MediaPlayer voice = player(take);
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4").isPlaying() && voice.isPlaying());
		click(screen, R.id.iv_playcontent_play);
		ShadowLooper.idleMainLooper();
		assertFalse(voice.isPlaying());
		click(screen, R.id.iv_playcontent_play);
		ShadowLooper.idleMainLooper();
		assertTrue(voice.isPlaying());

		addPhoto(act);
		assertTrue(((ImageView) act.findViewById(R.id.iv_addphoto)).getDrawable() instanceof BitmapDrawable);
		((EditText) act.findViewById(R.id.et_dubpublic_titile)).setText("我的早上好");
		click(screen, R.id.iv_dubpublic_upload);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		app.setIsLogin(true);
		click(screen, R.id.iv_dubpublic_upload);
		waitFor(() -> !act.findViewById(R.id.iv_dubpublic_upload).isEnabled());
		assertEquals(app.getString(R.string.toast_upload_success), toast());
		JSONObject work = othersDubs("10002", "201").getJSONObject(0);
		assertEquals("我的早上好", work.getString("title"));
		assertTrue(work.getString("userimage").contains("/upload/"));

		click(screen, R.id.iv_dubpublic_save);
		ArrayList<SavedRecord> saved = new SegmentHelper(act).querySavedRecord();
		assertEquals(1, saved.size());
		assertEquals(new File(take).getName(), saved.get(0).getRecordPath());
		assertTrue(saved.get(0).getUserImage().contains("userimage/"));
		assertEquals("我的早上好", saved.get(0).getTitle());

		click(screen, R.id.iv_dubpublic_repeat);
		assertEquals("201", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		assertTrue(act.isFinishing());
	}

	@Test
	public void savedDubIsListedPlayedUploadedAndDeleted() throws Exception {
		Intent intent = recordTake(segment(0));
		DubPublishActivity publish = Robolectric.buildActivity(DubPublishActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.et_dubpublic_titile)).setText("存起来的");
		click(publish.getWindow().getDecorView(), R.id.iv_dubpublic_save);
		File take = new File(DubUtils.SAVED_RECORD_FOLDER + intent.getStringExtra("record_name") + ".m4a");

		DubActivity act = dubTab();
		act.findViewById(R.id.rbtn_existing).performClick();
		ListView lv = list(act, R.id.plv_dub);
		assertEquals(1, rows(lv));
		View row = row(lv, 0);
		assertEquals("小猪的一天", text(row, R.id.tv_filmname));
		assertEquals("21秒", text(row, R.id.tv_filmtime));
		click(row, R.id.iv_existing_play_video);
		PlayDubActivity play = Robolectric.buildActivity(PlayDubActivity.class,
				started(act, PlayDubActivity.class)).setup().get();
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4").isPlaying() && player(take.getPath()).isPlaying());
		play.finish();

		click(row, R.id.iv_btn);
		waitFor(() -> app.getString(R.string.toast_upload_success).equals(toast()));
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(app.getString(R.string.toast_upload_success), toast());
		assertEquals("存起来的", othersDubs("10002", "201").getJSONObject(0).getString("title"));

		click(row, R.id.iv_del);
		assertEquals(0, rows(lv));
		assertFalse(take.exists());
		assertEquals(0, new SegmentHelper(act).querySavedRecord().size());
	}
}
