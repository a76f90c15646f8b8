/*
 * Drives each singing feature end to end through its Robolectric screens: the accompaniment list,
 * downloading and searching, selected and saved songs, recording by voice or camera, picking a
 * file from the phone, saving, publishing and the rules page. Each test builds the screens itself,
 * acts on their views, and follows the Intent each screen starts into the next screen. Private
 * state such as adapters, players and recorders is read by field name through ReflectionHelpers,
 * so renaming those fields breaks these tests. Files are placed under the SingUtils folders by
 * copying stub media, and rows are stored through SingHelper before the screens read them.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.testing.SingDevice.row;
import static com.tornevel.zgxsd.testing.SingDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.zgxsd.testing.DeviceProvider;
import com.tornevel.zgxsd.adapter.SingAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SingHelper;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.LyricContent;
import com.tornevel.zgxsd.model.SavedSong;
import com.tornevel.zgxsd.testing.SingDevice;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sing jobs, each run from its screen against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
// The recording screen times a take with System.currentTimeMillis; instrumented, it reads the
// host's clock, which the tests move on.
@Config(instrumentedPackages = "com.tornevel.zgxsd.RecordingActivity")
public class SingJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from SingDevice's prepared state rather than
		// from what an earlier test left behind.
		SingDevice.setUp();
	}

	private static SingAdapter adapter(SingActivity act) {
		// The field is looked up by its name at run time, so renaming mSingAdapter in SingActivity
		// or SearchResultActivity fails these tests with a reflection error, not a compile error.
		return ReflectionHelpers.getField(act, "mSingAdapter");
	}

	private static String text(View row, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if the row has no view with that id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper task by task until the list starts loading more: the test server can
	 * answer within one idle, which would end the loading before it is seen.
	 */
	private static boolean startsLoadingMore(PullToRefreshListView plv) {
		ShadowLooper main = ShadowLooper.shadowMainLooper();
		// Stops at whichever comes first: loading has started, or the main queue has nothing left.
		// If the queue empties without loading starting, the method returns false.
		while (!plv.isLoadingMore() && !main.isIdle()) {
			main.runOneTask();
		}
		return plv.isLoadingMore();
	}

	private static SingActivity singTab() throws Exception {
		// setup() takes the activity through create, start and resume. The list is counted only
		// once its first page has arrived, at 21 rows.
		final SingActivity act = Robolectric.buildActivity(SingActivity.class).setup().get();
		waitFor(() -> adapter(act).getCount() == 21);
		return act;
	}

	@Test
	public void accompanimentsPageRefreshAndLoadMore() throws Exception {
		final SingActivity act = singTab();
		// On this list the first song is read from position 1, while the selected and saved lists
		// below read their first song from position 0.
		View first = row(adapter(act), 1);
		assertEquals("《小星星》", text(first, R.id.tv_sing_item_music_name));
		assertEquals("童声合唱(6岁)", text(first, R.id.tv_sing_item_uname));
		ViewPager banner = (ViewPager) act.findViewById(R.id.vp_sing_banner);
		assertEquals(2, banner.getAdapter().getCount());

		final PullToRefreshListView plv = (PullToRefreshListView) act.findViewById(R.id.lv_mine);
		ListView list = ReflectionHelpers.getField(plv, "mRefreshableView");
		// Position 20 is the last of the 21 rows, which is what starts loading the next page.
		list.setSelection(20);
		assertTrue(startsLoadingMore(plv));
		// Page 2 adds three rows: 21 becomes 24, and the newest one is at position 23.
		waitFor(() -> adapter(act).getCount() == 24);
		assertEquals("《儿歌123》", text(row(adapter(act), 23), R.id.tv_sing_item_music_name));
		// Scrolling to the new last row and letting the looper idle must leave no load running.
		list.setSelection(23);
		ShadowLooper.idleMainLooper();
		assertFalse(plv.isLoadingMore());

		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		int[] pull = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < pull.length; i++) {
			// The pointer stays at x 100 and y goes 10, 210, 410, 610, 810, so the pull spans 800
			// pixels from the top of the list.
			plv.dispatchTouchEvent(MotionEvent.obtain(0, 0, pull[i], 100, 10 + 200 * i, 0));
		}
		assertTrue(plv.isRefreshing());
		// The rows stay until page 1 has arrived.
		assertEquals(24, adapter(act).getCount());
		waitFor(() -> !plv.isRefreshing());
		// The refresh replaces all rows with page 1, bringing the count back from 24 to 21.
		assertEquals(21, adapter(act).getCount());
		// Shown again after a tab switch, the kept list goes on from its own last page: page 2,
		// then page 3, which is empty.
		for (int i = 0; i < 2; i++) {
			// Clicking the selected-songs tab and then the accompaniments tab shows the
			// accompaniments list again.
			act.findViewById(R.id.rbtn_sing_clicked).performClick();
			act.findViewById(R.id.rbtn_sing_remote_music).performClick();
			list.setSelection(adapter(act).getCount() - 1);
			assertTrue(startsLoadingMore(plv));
			waitFor(() -> !plv.isLoadingMore());
			// Both passes end at 24: the first grows 21 to 24, and the second loads nothing new.
			assertEquals(24, adapter(act).getCount());
		}
	}

	@Test
	public void downloadSongThenListedUnderSelectedSongs() throws Exception {
		final SingActivity act = singTab();
		// The sing icon on a song that has not been downloaded starts the download, and the row
		// shows its progress bar until it ends.
		row(adapter(act), 1).findViewById(R.id.iv_sing_item_sing).performClick();
		assertEquals(View.VISIBLE, row(adapter(act), 1).findViewById(R.id.pb_sing_progress).getVisibility());
		final SingHelper db = new SingHelper(act);
		waitFor(() -> db.checkSongInDatabase(101));
		// The stored accompaniment must match the stub byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/acc/101.aac")),
				Files.readAllBytes(Paths.get(SingUtils.SELECTED_SONG_FOLDER + "101.aac")));
		assertTrue(SingUtils.checkDownloadLyric(101));
		assertEquals(View.GONE, row(adapter(act), 1).findViewById(R.id.pb_sing_progress).getVisibility());

		act.findViewById(R.id.rbtn_sing_clicked).performClick();
		// The selected-songs list now holds the one downloaded song, at position 0.
		assertEquals(1, adapter(act).getCount());
		assertEquals("《小星星》", text(row(adapter(act), 0), R.id.tv_sing_item_music_name));
	}

	@Test
	public void searchSongsThenDownloadAndSingFromAResult() throws Exception {
		SingActivity act = singTab();
		((EditText) act.findViewById(R.id.et_search)).setText(" 老虎 ");
		// The search text is sent trimmed: " 老虎 " arrives as "老虎".
		act.findViewById(R.id.iv_search).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("老虎", intent.getStringExtra("search_content"));
		final SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// The results adapter is not there right after setup, so the test waits for the field to
		// be set before reading it.
		waitFor(() -> ReflectionHelpers.getField(search, "mSingAdapter") != null);
		final SingAdapter results = ReflectionHelpers.getField(search, "mSingAdapter");
		ShadowLooper.idleMainLooper();
		assertEquals(2, results.getCount());
		assertEquals("《两只老虎》", text(row(results, 1), R.id.tv_sing_item_music_name));

		// The first click downloads song 102. The second click, once it is stored, opens a choice
		// dialog instead.
		row(results, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		final SingHelper db = new SingHelper(search);
		waitFor(() -> db.checkSongInDatabase(102));
		assertTrue(SingUtils.checkDownloadAccompaniment(102));
		row(results, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		// Choice 1 starts recording with "which" 2 and the accompaniment path pointing at the
		// local copy.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		Intent rec = shadowOf(search).getNextStartedActivity();
		assertEquals(2, rec.getIntExtra("which", 0));
		Accompany acc = rec.getParcelableExtra("accompany");
		assertEquals(SingUtils.SELECTED_SONG_FOLDER + "102.aac", acc.getAccompaniment());

		// The media store row must point at the video before the provider serves the picker's
		// answer.
		PhoneMedia.sData = SingUtils.SDCARD_PATH + "/DCIM/sing.mp4";
		Robolectric.buildContentProvider(PhoneMedia.class).create("media");
		row(results, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Choice 2 opens the phone's picker with request code 4. The picked file reaches the
		// publish screen with "from_local" 5 and its path as "record_path".
		Intent publish = pick(search, 4);
		assertEquals(5, publish.getIntExtra("from_local", 0));
		assertEquals(PhoneMedia.sData, publish.getStringExtra("record_path"));
	}

	/** A song downloaded before: its lyric and accompaniment on the device and its row stored. */
	static Accompany selectedSong(Context context, int aid, String song) throws Exception {
		// Files.copy throws FileAlreadyExistsException when the target exists, so a test may call
		// this only once per aid.
		Files.copy(Paths.get("stubs/server/media/acc/" + aid + ".aac"), Paths.get(SingUtils.SELECTED_SONG_FOLDER + aid + ".aac"));
		Files.copy(Paths.get("stubs/server/media/acc/" + aid + ".lrc"), Paths.get(SingUtils.LRC_FOLDER + aid + ".lrc"));
		Accompany acc = new Accompany();
		acc.setAid(aid);
		acc.setSong(song);
		acc.setChild("童声合唱");
		acc.setIcon("http://127.0.0.1/icon.png");
		// The stored accompaniment is a URL, yet the recording intent checked below carries the
		// local file path.
		acc.setAccompaniment("http://127.0.0.1/" + aid + ".aac");
		acc.setLyric(SingUtils.LRC_FOLDER + aid + ".lrc");
		new SingHelper(context).addSelectedSong(acc);
		return acc;
	}

	@Test
	public void selectedSongsSungFromAndDeleted() throws Exception {
		selectedSong(RuntimeEnvironment.getApplication(), 101, "小星星");
		selectedSong(RuntimeEnvironment.getApplication(), 102, "两只老虎");
		SingActivity act = singTab();
		act.findViewById(R.id.rbtn_sing_clicked).performClick();
		// Two rows are stored, and the one stored last, song 102, is listed first.
		assertEquals(2, adapter(act).getCount());
		assertEquals("《两只老虎》", text(row(adapter(act), 0), R.id.tv_sing_item_music_name));

		row(adapter(act), 1).findViewById(R.id.iv_sing_item_sing).performClick();
		// Choice 0 starts the recording screen with "which" 1, carrying the local accompaniment
		// and lyric paths.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		Intent rec = shadowOf(act).getNextStartedActivity();
		assertEquals(RecordingActivity.class.getName(), rec.getComponent().getClassName());
		assertEquals(1, rec.getIntExtra("which", 0));
		Accompany acc = rec.getParcelableExtra("accompany");
		assertEquals(SingUtils.SELECTED_SONG_FOLDER + "101.aac", acc.getAccompaniment());
		assertEquals(SingUtils.LRC_FOLDER + "101.lrc", acc.getLyric());

		// Deleting a row removes it both from the list and from the stored selected songs.
		row(adapter(act), 0).findViewById(R.id.iv_delete).performClick();
		assertEquals(1, adapter(act).getCount());
		assertEquals("《小星星》", text(row(adapter(act), 0), R.id.tv_sing_item_music_name));
		assertEquals(1, new SingHelper(act).querySelectedSong().size());
	}

	/** Sings the downloaded song 101 by voice from the selected songs, and finishes after 21 s. */
	static Intent singByVoice(SingActivity act) throws Exception {
		act.findViewById(R.id.rbtn_sing_clicked).performClick();
		row(adapter(act), 0).findViewById(R.id.iv_sing_item_sing).performClick();
		// Choice 1 sings by voice: the recording screen gets "which" 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("which", 0));
		final RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
		// Recording only counts as started once the decoded accompaniment file is closed and the
		// recording file has passed 44 bytes.
		waitFor(() -> SingDevice.waveClosed(SingUtils.DECODE_FILEPATH) && new File(SingUtils.RECORD_FILEPATH).length() > 44);
		// After 1.2 s of host time the lyric is on its second line (index 1), the timer reads
		// 00:01 and the microphone picture shows a sound level.
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertEquals(1, (int) ReflectionHelpers.getField(rec.findViewById(R.id.LyricShow), "mIndex"));
		assertEquals("已录制：00:01/01:00", text(rec.getWindow().getDecorView(), R.id.tv_lyric_music_time));
		assertEquals(R.drawable.mysong_microphone_sound2,
				shadowOf(((ImageView) rec.findViewById(R.id.iv_mic_sound)).getDrawable()).getCreatedFromResId());
		// A further 20 s brings the take to 21.2 s, which the saved duration is checked against
		// later.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		rec.findViewById(R.id.iv_record_finish).performClick();
		assertTrue(rec.isFinishing());
		waitFor(() -> SingDevice.waveClosed(SingUtils.RECORD_FILEPATH));
		// The screen the recording screen starts when it finishes, the publish screen, is handed
		// to the caller.
		return shadowOf(rec).getNextStartedActivity();
	}

	@Test
	public void recordSingingByVoiceMixSaveAndPublish() throws Exception {
		SingDevice.device((short) 3000, 60000);
		selectedSong(RuntimeEnvironment.getApplication(), 101, "小星星");
		Intent publish = singByVoice(singTab());
		assertEquals(DubPublishActivity.class.getName(), publish.getComponent().getClassName());

		final DubPublishActivity pub = Robolectric.buildActivity(DubPublishActivity.class, publish).setup().get();
		// The mixed song is named from the "record_name" extra and saved as an .aac file in the
		// saved-song folder.
		final String song = SingUtils.SAVED_SONG_FOLDER + publish.getStringExtra("record_name") + ".aac";
		waitFor(() -> ReflectionHelpers.getField(pub, "mSingHelper") != null);
		assertTrue(new File(song).length() > 0);
		// Once mixing is done the raw recording file must be gone.
		assertTrue(!new File(SingUtils.RECORD_FILEPATH).exists());
		MediaPlayer preview = ReflectionHelpers.getField(pub.findViewById(R.id.pcv_dubpublic), "mMediaPlayer");
		assertEquals(DataSource.toDataSource(song), shadowOf(preview).getDataSource());

		((EditText) pub.findViewById(R.id.et_dubpublic_titile)).setText("我的小星星");
		pub.findViewById(R.id.iv_dubpublic_save).performClick();
		SavedSong saved = new SingHelper(pub).querySavedSong().get(0);
		assertEquals(song, saved.getRecordPath());
		assertEquals("我的小星星", saved.getTitle());
		// At least 21000 ms, because singByVoice moved the clock about 21.2 s before finishing.
		assertTrue(saved.getDuration() >= 21000);

		publishLoggedIn(pub);
	}

	@Test
	public void recordSingingOnVideoPreviewSaveAndPublish() throws Exception {
		SingDevice.device((short) 3000, 60000);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera and a low-quality camcorder profile are registered under camera id 0, so
		// the video recorder has something to set up.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_LOW, 2, 2, 176, 144, 15, 64000, 3, 12200, 8000, 1));
		selectedSong(RuntimeEnvironment.getApplication(), 101, "小星星");
		SingActivity act = singTab();
		act.findViewById(R.id.rbtn_sing_clicked).performClick();
		row(adapter(act), 0).findViewById(R.id.iv_sing_item_sing).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		Intent sing = shadowOf(act).getNextStartedActivity();
		// A recorder that cannot start (the camera in use) closes the screen with the error.
		ActivityController<RecordingActivity> busy = Robolectric.buildActivity(RecordingActivity.class, sing).setup();
		// Replacing the recorder after setup means surfaceCreated meets the failing prepare().
		ReflectionHelpers.setField(busy.get(), "mMediaRecorder", new MediaRecorder() {
			@Override
			public void prepare() throws IOException {
				throw new IOException("camera in use");
			}
		});
		// Called directly with a null holder. This attempt only has to fail, and it does so at
		// prepare().
		busy.get().surfaceCreated(null);
		assertTrue(busy.get().isFinishing());
		assertEquals(busy.get().getString(R.string.error_load), ShadowToast.getTextOfLatestToast());
		// The failed screen's lifecycle is ended before the same intent builds a working screen.
		busy.pause().stop().destroy();
		RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class, sing).setup().get();
		SurfaceView camera = (SurfaceView) rec.findViewById(R.id.sv_camera);
		assertEquals(View.VISIBLE, camera.getVisibility());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
		// The fake holder creates no surface on its own, so its callbacks are called by hand to
		// start recording.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		MediaRecorder recorder = ReflectionHelpers.getField(rec, "mMediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		String video = shadowOf(recorder).getOutputPath();
		// A real video is placed at the recorder's output path, so the publish screen previews and
		// saves an existing file.
		Files.copy(Paths.get("stubs/server/media/work/5002.mp4"), Paths.get(video));
		MediaPlayer accompaniment = ReflectionHelpers.getField(rec, "mMediaPlayer");
		assertTrue(accompaniment.isPlaying());
		// The accompaniment plays during the take, and 21 s pass before finishing.
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		rec.findViewById(R.id.iv_record_finish).performClick();
		Intent publish = shadowOf(rec).getNextStartedActivity();
		// The publish screen gets the recorder's own output path as "record_path".
		assertEquals(video, publish.getStringExtra("record_path"));

		DubPublishActivity pub = Robolectric.buildActivity(DubPublishActivity.class, publish).setup().get();
		MediaPlayer preview = ReflectionHelpers.getField(pub.findViewById(R.id.pcv_dubpublic), "mMediaPlayer");
		assertEquals(DataSource.toDataSource(video), shadowOf(preview).getDataSource());
		pub.findViewById(R.id.iv_dubpublic_save).performClick();
		assertEquals(video, new SingHelper(pub).querySavedSong().get(0).getRecordPath());
		publishLoggedIn(pub);
	}

	/** The phone's media store: one audio or video row, as a device's picker result points at. */
	public static class PhoneMedia extends DeviceProvider {
		/**
		 * Static and shared across tests. Each test that registers the provider sets these three
		 * fields first.
		 */
		static String sTitle;
		static String sArtist;
		static String sData;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, projection, selection and sort are ignored: every query gets the same
			// single row with title, artist and data columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { sTitle, sArtist, sData });
			return cursor;
		}
	}

	/** The sing tab inside the tab host, and the phone's media store holding one file. */
	private static TabhostActivity singTabInHost(String title, String artist, String data) throws Exception {
		PhoneMedia.sTitle = title;
		PhoneMedia.sArtist = artist;
		PhoneMedia.sData = data;
		Robolectric.buildContentProvider(PhoneMedia.class).create("media");
		TabhostActivity tab = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		// Opens the sing tab, and the idle lets the tab host create SingActivity.
		tab.onSing(null);
		ShadowLooper.idleMainLooper();
		final SingActivity sing = (SingActivity) tab.getCurrentActivity();
		// With the tab host as its parent, the sing screen's startActivityForResult goes to the
		// host, so callers pick through the host rather than the sing screen.
		shadowOf(sing).setParent(tab);
		waitFor(() -> adapter(sing).getCount() == 21);
		return tab;
	}

	/** The user picks the phone's file in the picker the screen (or its tab host) started. */
	private static Intent pick(Activity screen, int request) {
		ShadowActivity host = Shadow.extract(screen);
		// Fails if the screen started nothing for result, or used a request code other than the
		// expected one.
		ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
		assertEquals(request, picker.requestCode);
		host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/7")));
		// The next activity the screen started after receiving the pick is what the tests check.
		return host.getNextStartedActivity();
	}

	@Test
	public void freeSingWithASongFromThePhone() throws Exception {
		SingDevice.device((short) 3000, 60000);
		String phoneSong = SingUtils.SDCARD_PATH + "/Music/star.aac";
		new File(phoneSong).getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/media/acc/102.aac"), Paths.get(phoneSong));
		// The artist "<unknown>" is shown as the app's unknown_singer text, checked below.
		TabhostActivity tab = singTabInHost("两只老虎", "<unknown>", phoneSong);
		((SingActivity) tab.getCurrentActivity()).findViewById(R.id.iv_sing_in_phone).performClick();
		// Choice 1 is from the phone's music: picker request 3, then recording with "challenge" 1
		// and "which" 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = pick(tab, 3);
		assertEquals(1, intent.getIntExtra("challenge", 0));
		assertEquals(2, intent.getIntExtra("which", 0));

		final RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
		assertEquals("两只老虎--" + rec.getString(R.string.unknown_singer), text(rec.getWindow().getDecorView(), R.id.tv_lyric_music_name));
		waitFor(() -> SingDevice.waveClosed(SingUtils.DECODE_FILEPATH));
		// The decoded accompaniment must exceed 44 + 2 × 44100 = 88,244 bytes.
		assertTrue(new File(SingUtils.DECODE_FILEPATH).length() > 44 + 2 * 44100);
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		rec.findViewById(R.id.iv_record_finish).performClick();
		waitFor(() -> SingDevice.waveClosed(SingUtils.RECORD_FILEPATH));
		Intent publish = shadowOf(rec).getNextStartedActivity();
		assertEquals(1, publish.getIntExtra("challenge", 0));
		// The publish intent keeps the challenge flag and the phone file as "music_path".
		assertEquals(phoneSong, publish.getStringExtra("music_path"));

		final DubPublishActivity pub = Robolectric.buildActivity(DubPublishActivity.class, publish).setup().get();
		waitFor(() -> ReflectionHelpers.getField(pub, "mSingHelper") != null);
		pub.findViewById(R.id.iv_dubpublic_save).performClick();
		// With no stored accompaniment, the saved song's name comes from the media store title.
		assertEquals("两只老虎", new SingHelper(pub).querySavedSong().get(0).getSong());
		publishLoggedIn(pub);
	}

	@Test
	public void importLocalVideoAsAWorkAndPublish() throws Exception {
		SingDevice.device((short) 0, 10000);
		// A selected song must exist so that row 0 has a sing icon to open the choice dialog.
		selectedSong(RuntimeEnvironment.getApplication(), 101, "小星星");
		String phoneVideo = SingUtils.SDCARD_PATH + "/DCIM/sing.mp4";
		new File(phoneVideo).getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/media/work/5002.mp4"), Paths.get(phoneVideo));
		// A null artist is stored in the cursor as is. This test checks only the path.
		TabhostActivity tab = singTabInHost("sing", null, phoneVideo);
		SingActivity sing = (SingActivity) tab.getCurrentActivity();
		sing.findViewById(R.id.rbtn_sing_clicked).performClick();
		row(adapter(sing), 0).findViewById(R.id.iv_sing_item_sing).performClick();
		// Choice 2 imports a video: picker request 4, and publishing gets "from_local" 5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent publish = pick(tab, 4);
		assertEquals(5, publish.getIntExtra("from_local", 0));

		DubPublishActivity pub = Robolectric.buildActivity(DubPublishActivity.class, publish).setup().get();
		MediaPlayer preview = ReflectionHelpers.getField(pub.findViewById(R.id.pcv_dubpublic), "mMediaPlayer");
		assertEquals(DataSource.toDataSource(phoneVideo), shadowOf(preview).getDataSource());
		publishLoggedIn(pub);
	}

	/** Publishing asks to log in first; once logged in, the work is uploaded. */
	static void publishLoggedIn(Activity pub) throws Exception {
		pub.findViewById(R.id.iv_dubpublic_upload).performClick();
		// While not logged in, upload shows a dialog instead of uploading.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ZgxsdApplication app = (ZgxsdApplication) pub.getApplication();
		// Both the login flag and a uid are set before the second click uploads.
		app.setIsLogin(true);
		app.setUid("10001");
		pub.findViewById(R.id.iv_dubpublic_upload).performClick();
		// Success is seen only through the toast text.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A song saved before: its recording and lyric on the device and its row stored. */
	private static void savedSong(Context context, int aid, String song, String name) throws Exception {
		Files.copy(Paths.get("stubs/server/media/work/5001.aac"), Paths.get(SingUtils.SAVED_SONG_FOLDER + name));
		Path lyric = Paths.get(SingUtils.LRC_FOLDER + aid + ".lrc");
		// The lyric is copied only if it is absent, so this may follow selectedSong for the same
		// aid without FileAlreadyExistsException, unlike the recording copy above.
		if (!Files.exists(lyric)) {
			Files.copy(Paths.get("stubs/server/media/acc/" + aid + ".lrc"), lyric);
		}
		SavedSong saved = new SavedSong();
		saved.setAid(aid);
		saved.setSong(song);
		saved.setChild("小明");
		saved.setIcon("http://127.0.0.1/icon.png");
		// 25000 ms is shown in the saved list as "25秒".
		saved.setDuration(25000);
		saved.setDate(1700000000000L);
		saved.setRecordPath(SingUtils.SAVED_SONG_FOLDER + name);
		saved.setLyricPath(lyric.toString());
		saved.setTitle(song);
		saved.setHeadset(1);
		new SingHelper(context).addSavedSong(saved);
	}

	@Test
	public void savedSongsPlayedUploadedAndDeleted() throws Exception {
		SingDevice.device((short) 0, 30000);
		savedSong(RuntimeEnvironment.getApplication(), 101, "小星星", "1001.aac");
		savedSong(RuntimeEnvironment.getApplication(), 102, "两只老虎", "1002.aac");
		SingActivity act = singTab();
		act.findViewById(R.id.rbtn_sing_existing).performClick();
		// The saved-songs tab lists both stored songs, the one stored last first.
		assertEquals(2, adapter(act).getCount());
		View first = row(adapter(act), 0);
		assertEquals("《两只老虎》", text(first, R.id.tv_sing_item_music_name));
		assertEquals("25秒", text(first, R.id.tv_sing_filmtime));

		ListView list = ReflectionHelpers.getField(act.findViewById(R.id.lv_mine), "mRefreshableView");
		// Clicking a row opens the player on that song, here 两只老虎 at position 0.
		list.performItemClick(first, 0, 0);
		PlayKtvActivity play = Robolectric.buildActivity(PlayKtvActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		View player = play.findViewById(R.id.pcv_playktv);
		assertEquals("两只老虎", text(play.getWindow().getDecorView(), R.id.tv_common_activity_title).trim());
		assertEquals(5, ((List<?>) ReflectionHelpers.getField(player, "mLyricList")).size());
		// Previous on the first song only shows a toast and keeps the song.
		play.findViewById(R.id.iv_playcontent_previous).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("没有上一首了", ShadowToast.getTextOfLatestToast());
		// Next moves to 小星星, and its lyric list is reloaded; its second line starts at 800 ms.
		play.findViewById(R.id.iv_playcontent_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("小星星", text(play.getWindow().getDecorView(), R.id.tv_common_activity_title).trim());
		List<LyricContent> lyric = ReflectionHelpers.getField(player, "mLyricList");
		assertEquals(800, lyric.get(1).getLyricTime());

		((ZgxsdApplication) act.getApplication()).setUid("10001");
		row(adapter(act), 1).findViewById(R.id.iv_sing_item_sing).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a further idle, the success toast must still be the latest one.
		ShadowLooper.idleMainLooper();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// Deleting row 0 (两只老虎) leaves 小星星 both in the list and stored.
		row(adapter(act), 0).findViewById(R.id.iv_delete).performClick();
		assertEquals(1, adapter(act).getCount());
		assertEquals("小星星", new SingHelper(act).querySavedSong().get(0).getSong());
	}

	@Test
	public void singRulesShownAsHtml() throws Exception {
		SingActivity sing = Robolectric.buildActivity(SingActivity.class).setup().get();
		// The right title-bar button opens the rules screen. Its view argument is not needed here.
		sing.onRightClick(null);
		Intent next = shadowOf(sing).getNextStartedActivity();
		final SingRuleActivity rule = Robolectric.buildActivity(SingRuleActivity.class, next).setup().get();
		final TextView tv = (TextView) rule.findViewById(R.id.rule_tv);
		// The rules text arrives after setup, so the test waits until it is non-empty before
		// checking how it starts.
		waitFor(() -> tv.getText().length() > 0);
		assertTrue(tv.getText().toString().startsWith("K歌规则"));
	}
}
