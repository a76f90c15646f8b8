/*
 * Robolectric tests for the rules the dub screens keep: when a take may be finished or is dropped,
 * what a closed screen leaves behind, how saved dubs chain, how the page counter moves, when a
 * segment is fetched, and what a published dub sends. record() opens a recording screen on a
 * segment already on the device and returns its controller, so tests can turn, finish or tear the
 * screen down. One test replaces MediaRecorder.start through a shadow so recording fails. Others
 * read private fields by reflection to check that handlers and players are released.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.testing.ContentScreens.list;
import static com.tornevel.zgxsd.testing.ContentScreens.row;
import static com.tornevel.zgxsd.testing.ContentScreens.rows;
import static com.tornevel.zgxsd.testing.ContentScreens.text;
import static com.tornevel.zgxsd.testing.DubScreens.click;
import static com.tornevel.zgxsd.testing.DubScreens.dubTab;
import static com.tornevel.zgxsd.testing.DubScreens.othersDubs;
import static com.tornevel.zgxsd.testing.DubScreens.player;
import static com.tornevel.zgxsd.testing.DubScreens.recordTake;
import static com.tornevel.zgxsd.testing.DubScreens.recorderOf;
import static com.tornevel.zgxsd.testing.DubScreens.segment;
import static com.tornevel.zgxsd.testing.DubScreens.segmentFile;
import static com.tornevel.zgxsd.testing.DubScreens.showSurface;
import static com.tornevel.zgxsd.testing.DubScreens.started;
import static com.tornevel.zgxsd.testing.DubScreens.toast;
import static com.tornevel.zgxsd.testing.DubScreens.waitFor;
import static com.tornevel.zgxsd.testing.DubScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.intervigil.wave.WaveWriter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
import com.tornevel.zgxsd.testing.DubScreens;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.widget.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the dub jobs rest on: when a take may be finished or is dropped, that a segment on the
 * device is not fetched again, what a published dub sends, and that a closed screen leaves nothing
 * running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tornevel.zgxsd.DubRecordActivity")
public class DubRulesTest {
	/**
	 * The application from DubScreens.prepare; tests read its strings, login flag and dub page
	 * counter.
	 */
	ZgxsdApplication app;

	@Before
	public void setUp() {
		app = DubScreens.prepare();
	}

	/**
	 * Writes the segment file, builds the screen, shows its surface so recording begins, and
	 * writes a voice file at the recorder's path, since the shadow writes none.
	 */
	ActivityController<DubRecordActivity> record(Dub dub) throws Exception {
		write(segmentFile(dub), "segment video");
		ActivityController<DubRecordActivity> controller = Robolectric.buildActivity(DubRecordActivity.class,
				new Intent(app, DubRecordActivity.class).putExtra("dub", dub)).setup();
		showSurface(controller.get());
		write(new File(recorderOf(controller.get()).getOutputPath()), "voice");
		return controller;
	}

	@Test
	public void takeIsFinishedOnlyAfterTwentyWholeSeconds() throws Exception {
		DubRecordActivity act = record(segment(0)).get();
		// The take is named after the time it began, on the clock the screen reads.
		long begun = Long.parseLong(new File(recorderOf(act).getOutputPath()).getName().replace(".m4a", ""));
		ShadowLooper.idleMainLooper(begun + 20999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		// At 20999 ms the click is refused with a toast and starts nothing; 1 ms later it opens
		// publishing with record_duration exactly 21000.
		click(act.getWindow().getDecorView(), R.id.iv_accomplish);
		assertEquals(app.getString(R.string.less_twenty_seconds), toast());
		assertNull(shadowOf(act).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		click(act.getWindow().getDecorView(), R.id.iv_accomplish);
		assertEquals(21000, started(act, DubPublishActivity.class).getIntExtra("record_duration", 0));
	}

	@Test
	public void clipEndFinishesTheTakeAndGoingBackDropsIt() throws Exception {
		Dub dub = segment(0);
		ActivityController<DubRecordActivity> kept = record(dub);
		File take = new File(recorderOf(kept.get()).getOutputPath());
		// Idling for the clip's length ends the clip, and the screen opens publishing by itself
		// with at least that duration.
		ShadowLooper.idleMainLooper(DubScreens.CLIP_MS, TimeUnit.MILLISECONDS);
		Intent publish = started(kept.get(), DubPublishActivity.class);
		assertTrue(publish.getIntExtra("record_duration", 0) >= DubScreens.CLIP_MS);
		// The kept take's file still exists after teardown.
		kept.pause().stop().destroy();
		assertTrue(take.exists());

		ActivityController<DubRecordActivity> dropped = record(dub);
		File other = new File(recorderOf(dropped.get()).getOutputPath());
		// A phone-state broadcast has come, so a ringing call would end the take.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		// Going back finishes the screen, and its take file is gone once the screen is destroyed.
		click(dropped.get().getWindow().getDecorView(), R.id.iv_go_back);
		assertTrue(dropped.get().isFinishing());
		dropped.pause().stop().destroy();
		assertFalse(other.exists());
		// Closed, the screen no longer meters the microphone nor answers a later call.
		Handler handler = ReflectionHelpers.getField(dropped.get(), "mHandler");
		// mRunnable must no longer be queued on mHandler after destroy.
		assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(dropped.get(), "mRunnable")));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(dropped.get()).peekNextStartedActivity());
	}

	/** A microphone that another app holds: the recorder does not start. */
	@Implements(MediaRecorder.class)
	public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// Every start() throws, so the screen is run with a recorder that never records.
			throw new IllegalStateException("start failed: the microphone is in use");
		}
	}

	@Test
	@Config(shadows = ShadowBusyMicrophone.class)
	public void aTakeTheMicrophoneCannotRecordIsNotPublished() throws Exception {
		Dub dub = segment(0);
		write(segmentFile(dub), "segment video");
		ActivityController<DubRecordActivity> controller = Robolectric.buildActivity(DubRecordActivity.class,
				new Intent(app, DubRecordActivity.class).putExtra("dub", dub)).setup();
		// The failure shows "录音失败" and finishes the screen; after teardown no activity has been
		// started.
		assertEquals("录音失败", toast());
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
	}

	@Test
	public void savedDubsPlayOnEachWithItsVoice() throws Exception {
		// A take begins a moment before its clip, so it runs a little past the clip's end.
		List<DataSource> clips = Arrays.asList(DataSource.toDataSource(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4"),
				DataSource.toDataSource(DubUtils.SELECTED_SEGMENT_FOLDER + "202.mp4"));
		// Clip sources report CLIP_MS; any other source, such as a voice, reports CLIP_MS + 500.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				clips.contains(source) ? DubScreens.CLIP_MS : DubScreens.CLIP_MS + 500, 0));
		// Segment 1 is saved before segment 0, so the list read back has segment 0's dub at
		// position 0 and segment 1's at position 1, as the checks below expect.
		for (int i = 1; i >= 0; i--) {
			click(Robolectric.buildActivity(DubPublishActivity.class, recordTake(segment(i))).setup().get()
					.getWindow().getDecorView(), R.id.iv_dubpublic_save);
		}
		ArrayList<SavedRecord> saved = new SegmentHelper(app).querySavedRecord();
		PlayDubActivity play = Robolectric.buildActivity(PlayDubActivity.class, new Intent(app, PlayDubActivity.class)
				.putParcelableArrayListExtra("saved_record_list", saved).putExtra("position", 0)).setup().get();
		// At CLIP_MS + 100 the clip has ended but the first voice still has 400 ms left, so the
		// move to the next dub is driven by the clip.
		ShadowLooper.idleMainLooper(DubScreens.CLIP_MS + 100, TimeUnit.MILLISECONDS);
		assertEquals("森林探险\n我们出发吧", text(play, R.id.tv_common_activity_title));
		assertTrue(player(DubUtils.SAVED_RECORD_FOLDER + saved.get(1).getRecordPath()).isPlaying());
	}

	@Test
	public void aSongLeftWhileItMixesStartsNothingAfter() throws Exception {
		// A take sung by voice and its accompaniment, as the recording screen leaves them.
		WaveWriter voice = new WaveWriter(new File(SingUtils.RECORD_FILEPATH), 44100, 1, 16);
		voice.createWaveFile();
		voice.write(new short[44100], 0, 44100);
		voice.closeWaveFile();
		WaveWriter music = new WaveWriter(new File(SingUtils.DECODE_FILEPATH), 44100, 2, 16);
		music.createWaveFile();
		music.write(new short[2 * 44100], 0, 2 * 44100);
		music.closeWaveFile();
		Accompany accompany = new Accompany();
		accompany.setAid(101);
		accompany.setSong("小星星");
		// Only create, start and resume are run here, without setup().
		ActivityController<DubPublishActivity> controller = Robolectric.buildActivity(DubPublishActivity.class,
				new Intent(app, DubPublishActivity.class).putExtra("which", 2).putExtra("from_where", 4)
						.putExtra("record_name", "42").putExtra("accompany", accompany)).create().start().resume();
		// Home and back again, then back out, while the song mixes.
		controller.pause().stop().restart().resume();
		controller.get().finish();
		controller.pause().stop().destroy();
		// The voice file disappearing is taken as the mix having finished; the sleep and the idle
		// give any late work time to run.
		waitFor(() -> !new File(SingUtils.RECORD_FILEPATH).exists());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The play view's mMediaPlayer is still null, so nothing began playing after the screen
		// closed.
		assertNull(ReflectionHelpers.getField(controller.get().findViewById(R.id.pcv_dubpublic), "mMediaPlayer"));
	}

	@Test
	public void turningTheDeviceKeepsTheTakeGoing() throws Exception {
		ActivityController<DubRecordActivity> controller = record(segment(0));
		String take = recorderOf(controller.get()).getOutputPath();
		// Turning to landscape keeps the same take: the control bar is hidden, and the recorder
		// keeps its path and recording state.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		DubRecordActivity act = controller.get();
		assertEquals(View.GONE, act.findViewById(R.id.rl_controlbar).getVisibility());
		assertEquals(take, recorderOf(act).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorderOf(act).getState());
		assertTrue(new File(take).exists());
	}

	@Test
	public void dubTabKeepsItsPageAcrossTabsAndRefresh() throws Exception {
		DubActivity act = dubTab();
		PullToRefreshListView plv = act.findViewById(R.id.plv_dub);
		// The page counter lives on the application: load more takes it to 2, switching tabs keeps
		// it, the next load more takes it to 3, and refresh sets it back to 1.
		act.onLoadMore();
		waitFor(() -> !plv.isLoadingMore());
		assertEquals(2, app.getDubPage());
		act.findViewById(R.id.rbtn_selected_segments).performClick();
		act.findViewById(R.id.rbtn_select_segments).performClick();
		act.onLoadMore();
		waitFor(() -> !plv.isLoadingMore());
		assertEquals(3, app.getDubPage());
		act.onRefresh();
		waitFor(() -> rows(list(act, R.id.plv_dub)) == 2);
		assertEquals(1, app.getDubPage());
	}

	@Test
	public void segmentOnTheDeviceIsNotFetchedAgain() throws Exception {
		DubActivity act = dubTab();
		ListView lv = list(act, R.id.plv_dub);
		File file = segmentFile((Dub) lv.getAdapter().getItem(0));
		// The segment's file is on the device but the database has no row for it yet.
		write(file, "on the device");
		// File without row: the row is added and the row offers dubbing, nothing is fetched.
		click(row(lv, 0), R.id.iv_btn_download);
		assertTrue(new SegmentHelper(act).checkSegmentInDatabase("201"));
		assertEquals(R.drawable.dub_fragment_btn_tovoice, shadowOf(((ImageView) row(lv, 0)
				.findViewById(R.id.iv_btn_download)).getDrawable()).getCreatedFromResId());
		// File and row: recording opens.
		click(row(lv, 0), R.id.iv_btn_download);
		assertEquals("201", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		// About 200 ms of sleeping and idling gives a stray download time to overwrite the file or
		// show its toast.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("on the device", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertFalse("下载完成".equals(toast()));
	}

	@Test
	public void publishedDubNamesItsSegmentAndSendsOnlyACroppedPhoto() throws Exception {
		Intent intent = recordTake(segment(1));
		DubPublishActivity act = Robolectric.buildActivity(DubPublishActivity.class, intent).setup().get();
		// A photo pick given up leaves no photo to send or keep.
		click(act.getWindow().getDecorView(), R.id.iv_addphoto);
		// The photo chooser is answered with RESULT_CANCELED and no data.
		ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
		shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		((EditText) act.findViewById(R.id.et_dubpublic_titile)).setText("没有照片");
		app.setIsLogin(true);
		click(act.getWindow().getDecorView(), R.id.iv_dubpublic_upload);
		waitFor(() -> !act.findViewById(R.id.iv_dubpublic_upload).isEnabled());
		// The server's work for segment 202 has the title, an empty userimage and cuid "10001".
		JSONObject work = othersDubs("10002", "202").getJSONObject(0);
		assertEquals("没有照片", work.getString("title"));
		assertEquals("", work.getString("userimage"));
		assertEquals("10001", work.getString("cuid"));
		click(act.getWindow().getDecorView(), R.id.iv_dubpublic_save);
		// The saved record keeps the same empty user image.
		assertEquals("", new SegmentHelper(act).querySavedRecord().get(0).getUserImage());
	}
}
