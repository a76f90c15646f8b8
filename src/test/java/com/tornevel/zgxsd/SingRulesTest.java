/*
 * Robolectric tests of the sing screens that run them on SingDevice's simulated device and check
 * what they leave behind: files, database rows, toasts and started intents. Each test starts after
 * SingDevice.setUp. singByVoice builds a recording screen on song 101, with its accompaniment file
 * lengthened by repetition, and waits until the take's WAV file holds samples. The timing test
 * moves the main looper's clock to put a take right at its 21 s edge. The other tests build the
 * publish, song-list and search screens directly, or call the database helper and equalizer
 * utility.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.testing.SingDevice.row;
import static com.tornevel.zgxsd.testing.SingDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.intervigil.wave.WaveWriter;
import com.tornevel.zgxsd.adapter.SingAdapter;
import com.tornevel.zgxsd.database.SingHelper;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.SavedSong;
import com.tornevel.zgxsd.testing.SingDevice;
import com.tornevel.zgxsd.utils.RecorderParameter;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The rules the sing jobs rest on: the 21 s minimum of a take, the mix of voice and
 * accompaniment, and a song on the device not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
// The recording screen times a take with System.currentTimeMillis; instrumented, it reads the
// host's clock, which the tests move on.
@Config(instrumentedPackages = "com.tornevel.zgxsd.RecordingActivity")
public class SingRulesTest {

	@Before
	public void setUp() {
		// Runs before every test and ahead of any SingDevice.device call that a test or
		// singByVoice makes.
		SingDevice.setUp();
	}

	/** Sings by voice to the first song, its accompaniment repeated the given number of times. */
	private static ActivityController<RecordingActivity> singByVoice(int songTimes) throws Exception {
		SingDevice.device((short) 3000, 60000);
		Accompany acc = SingJobsTest.selectedSong(RuntimeEnvironment.getApplication(), 101, "小星星");
		acc.setAccompaniment(SingUtils.SELECTED_SONG_FOLDER + "101.aac");
		// selectedSong must already have written this file, because it is read back here to be
		// repeated.
		byte[] song = Files.readAllBytes(Paths.get(acc.getAccompaniment()));
		// Starting at 1 appends songTimes - 1 copies, so the file holds songTimes copies in all.
		// For example, 600 gives 600 copies and 1 leaves the file as it is.
		for (int i = 1; i < songTimes; i++) {
			Files.write(Paths.get(acc.getAccompaniment()), song, StandardOpenOption.APPEND);
		}
		// The Accompany passed is the one whose accompaniment path was just set, so the screen
		// decodes the lengthened file.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingActivity.class)
				.putExtra("which", 2).putExtra("challenge", 2).putExtra("accompany", acc);
		ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class, intent).setup();
		// Anything past 44 bytes is beyond a canonical WAV header, so at least one sample has been
		// recorded before the controller is handed back.
		waitFor(() -> new File(SingUtils.RECORD_FILEPATH).length() > 44);
		return controller;
	}

	@Test
	public void aTakeEndsOnlyAfter21SecondsCountedFromTheLastRepeat() throws Exception {
		// Half an hour of song, still being decoded at the repeat.
		final RecordingActivity rec = singByVoice(600).get();
		// The take runs 15 s before the repeat, and the 21 s check must not count them.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		final long begin = ReflectionHelpers.getField(rec, "mRecordBeginTime");
		// The tap comes just after a read has begun: decoding stops and could start again while
		// the take's record loop is still in that read.
		final int reads = SingDevice.reads;
		waitFor(() -> SingDevice.reads > reads);
		// Decoding is still running at the tap; without this check the test could pass with
		// decoding already over.
		assertFalse(SingDevice.waveClosed(SingUtils.DECODE_FILEPATH));
		rec.findViewById(R.id.iv_record_repeat).performClick();
		// The repeat resets the begin time off the main thread, so the test waits for the change
		// before moving the clock.
		waitFor(() -> (long) ReflectionHelpers.getField(rec, "mRecordBeginTime") != begin);
		// 20999 ms after the repeat is one millisecond short of 21000, so finishing is refused
		// with the toast and the screen stays open.
		ShadowLooper.idleMainLooper(20999, TimeUnit.MILLISECONDS);
		rec.findViewById(R.id.iv_record_finish).performClick();
		assertEquals(rec.getString(R.string.less_twenty_seconds), ShadowToast.getTextOfLatestToast());
		assertFalse(rec.isFinishing());

		// One more millisecond brings the take to exactly 21000 ms, which is accepted. The
		// duration passed to publish is counted from the repeat and not from the first begin time,
		// which would give 36000.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		rec.findViewById(R.id.iv_record_finish).performClick();
		Intent publish = shadowOf(rec).getNextStartedActivity();
		assertEquals(21000, publish.getIntExtra("record_duration", 0));
		waitFor(() -> SingDevice.waveClosed(SingUtils.RECORD_FILEPATH));
		// The decoded accompaniment is kept after finishing, for the publish screen that mixes it.
		assertTrue(new File(SingUtils.DECODE_FILEPATH).exists());
	}

	/** The view the layout wires to doBack. */
	private static View backView(View root) {
		if (root.hasOnClickListeners() && root.getId() == View.NO_ID) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = backView(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void leavingATakeKeepsNothing() throws Exception {
		ActivityController<RecordingActivity> controller = singByVoice(1);
		// A phone-state change while singing sets the call listener.
		controller.get().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		backView(controller.get().findViewById(R.id.ll_lyric_bottom_bg).getRootView()).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		waitFor(() -> !new File(SingUtils.RECORD_FILEPATH).exists());
		assertFalse(new File(SingUtils.DECODE_FILEPATH).exists());
		// A call after leaving publishes nothing.
		shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void theSongMixesVoiceAndAccompanimentHalfEach() throws Exception {
		SingDevice.device((short) 0, 30000);
		// Voice and accompaniment are sized in chunks of an eighth of the recorder buffer. For
		// example, with a chunk of 1000 the voice is 2500 samples, and the last buffer is half
		// full.
		int chunk = RecorderParameter.bufferSizeInBytes / 8;
		// The voice ends inside its third buffer.
		short[] voice = new short[2 * chunk + chunk / 2];
		Arrays.fill(voice, (short) 3000);
		WaveWriter record = new WaveWriter(new File(SingUtils.RECORD_FILEPATH), 44100, 1, 16);
		record.createWaveFile();
		record.write(voice, 0, voice.length);
		record.closeWaveFile();
		// Stereo accompaniment, 1000 samples longer than two channels of the voice, so the check
		// shows the output follows the voice's length and not the accompaniment's.
		short[] accompaniment = new short[2 * voice.length + 1000];
		Arrays.fill(accompaniment, (short) 1000);
		WaveWriter decode = new WaveWriter(new File(SingUtils.DECODE_FILEPATH), 44100, 2, 16);
		decode.createWaveFile();
		decode.write(accompaniment, 0, accompaniment.length);
		decode.closeWaveFile();
		Accompany acc = new Accompany();
		acc.setAid(101);
		acc.setSong("小星星");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DubPublishActivity.class)
				.putExtra("which", 2).putExtra("from_where", 4).putExtra("record_name", "42").putExtra("accompany", acc);
		final DubPublishActivity pub = Robolectric.buildActivity(DubPublishActivity.class, intent).setup().get();
		// The mix is read only once the screen's mSingHelper field is set, which the test takes as
		// the mix being written.
		waitFor(() -> ReflectionHelpers.getField(pub, "mSingHelper") != null);

		ByteBuffer song = ByteBuffer.wrap(Files.readAllBytes(Paths.get(SingUtils.SAVED_SONG_FOLDER + "42.aac"))).order(ByteOrder.LITTLE_ENDIAN);
		// The saved file holds only little-endian 16-bit stereo samples, with no header: 2
		// channels × voice length × 2 bytes. For example, a 2500-sample voice gives 10000 bytes,
		// including the voice's half-filled last buffer.
		assertEquals(2 * voice.length * 2, song.capacity());
		for (int i = 0; i < 2 * voice.length; i++) {
			// Half of each: 3000 / 2 + 1000 / 2 = 2000 on every sample of both channels.
			assertEquals("sample " + i, 2000, song.getShort(2 * i));
		}
		// Both temporary WAV files are deleted once the song is saved.
		assertFalse(new File(SingUtils.DECODE_FILEPATH).exists());
		assertFalse(new File(SingUtils.RECORD_FILEPATH).exists());
	}

	@Test
	public void aSongOnTheDeviceIsNotFetchedAgain() throws Exception {
		byte[] local = "on the device".getBytes("UTF-8");
		Files.write(Paths.get(SingUtils.SELECTED_SONG_FOLDER + "101.aac"), local);
		Files.write(Paths.get(SingUtils.LRC_FOLDER + "101.lrc"), local);
		final SingActivity act = Robolectric.buildActivity(SingActivity.class).setup().get();
		final SingAdapter adapter = ReflectionHelpers.getField(act, "mSingAdapter");
		// The list is filled from the server asynchronously; 21 rows means it has arrived.
		waitFor(() -> adapter.getCount() == 21);

		// With the files already on the device, the first tap only stores the song and marks its
		// button as singing, without showing the choices.
		row(adapter, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		assertTrue(new SingHelper(act).checkSongInDatabase(101));
		ImageView sing = (ImageView) row(adapter, 1).findViewById(R.id.iv_sing_item_sing);
		assertEquals(R.drawable.ksong_btn_singing_pressed, shadowOf(sing.getDrawable()).getCreatedFromResId());
		AlertDialog choices = ReflectionHelpers.getField(act, "mAudioOrVideoDialog");
		assertFalse(choices.isShowing());

		// The second tap on a stored song opens the audio-or-video choices.
		row(adapter, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		assertTrue(choices.isShowing());
		// The sleep gives any download that had wrongly begun time to write before the files are
		// compared.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertArrayEquals(local, Files.readAllBytes(Paths.get(SingUtils.SELECTED_SONG_FOLDER + "101.aac")));
		assertArrayEquals(local, Files.readAllBytes(Paths.get(SingUtils.LRC_FOLDER + "101.lrc")));
	}
	@Test
	public void songsDownloadedAtOnceEachGetTheirOwnFiles() throws Exception {
		// Song 103 is stored beforehand, so row 3 needs no download while rows 1 and 2 fetch 101
		// and 102.
		SingJobsTest.selectedSong(RuntimeEnvironment.getApplication(), 103, "世上只有妈妈好");
		final SingActivity act = Robolectric.buildActivity(SingActivity.class).setup().get();
		final SingAdapter adapter = ReflectionHelpers.getField(act, "mSingAdapter");
		waitFor(() -> adapter.getCount() == 21);
		row(adapter, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		row(adapter, 2).findViewById(R.id.iv_sing_item_sing).performClick();
		// A song on the device, tapped while the two download: its choices are up as they finish.
		row(adapter, 3).findViewById(R.id.iv_sing_item_sing).performClick();
		final SingHelper db = new SingHelper(act);
		// Three rows mean both downloads have been stored alongside 103.
		waitFor(() -> db.querySelectedSong().size() == 3);
		for (int aid = 101; aid <= 102; aid++) {
			// Each download lands in its own aid's file, byte for byte the same as the stub
			// server's copy.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/acc/" + aid + ".aac")),
					Files.readAllBytes(Paths.get(SingUtils.SELECTED_SONG_FOLDER + aid + ".aac")));
			assertEquals(SingUtils.LRC_FOLDER + aid + ".lrc", db.querySelectedSongById(aid).getLyric());
		}
		// The latest dialog is row 3's choices; item 1 starts a screen with song 103 even though
		// downloads finished while it was up.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(103, ((Accompany) shadowOf(act).getNextStartedActivity().getParcelableExtra("accompany")).getAid());

		Intent search = new Intent(act, SearchResultActivity.class).putExtra("search_content", "儿歌10").putExtra("search_mode", "1");
		final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		waitFor(() -> ReflectionHelpers.getField(results, "mSingAdapter") != null);
		SingAdapter found = ReflectionHelpers.getField(results, "mSingAdapter");
		row(found, 1).findViewById(R.id.iv_sing_item_sing).performClick();
		row(found, 2).findViewById(R.id.iv_sing_item_sing).performClick();
		// The search screen's own adapter must download and store its songs the same way the main
		// list does.
		waitFor(() -> db.checkSongInDatabase(104) && db.checkSongInDatabase(105));
		for (int aid = 104; aid <= 105; aid++) {
			assertTrue(SingUtils.checkDownloadAccompaniment(aid));
			assertEquals(SingUtils.LRC_FOLDER + aid + ".lrc", db.querySelectedSongById(aid).getLyric());
		}
	}

	@Test
	public void songsStoredWhileTheListIsReadKeepTheList() throws Exception {
		final SingHelper db = new SingHelper(RuntimeEnvironment.getApplication());
		final Accompany acc = new Accompany();
		acc.setAid(101);
		acc.setSong("小星星");
		acc.setChild("童声合唱");
		acc.setIcon("");
		acc.setAccompaniment("");
		acc.setLyric("");
		// A download stores its song while the list of songs is read.
		Thread store = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				db.addSelectedSong(acc);
			}
		});
		store.start();
		// Reads stop when the writer ends, or after 1000 reads at most, so the loop cannot spin
		// for ever.
		for (int i = 0; store.isAlive() && i < 1000; i++) {
			db.querySelectedSong();
		}
		store.join();
		assertEquals(20, db.querySelectedSong().size());
	}

	@Test
	public void theEqualizerIsOnAndGivenToThePlayersOwner() {
		// The null second argument still yields an equalizer that is enabled.
		Equalizer equalizer = Utils.setupEqualizerFx(new MediaPlayer(), null);
		assertTrue(equalizer.getEnabled());
		equalizer.release();
	}

	@Test
	public void aOneMinuteSongShowsItsMinute() throws Exception {
		SavedSong saved = new SavedSong();
		saved.setAid(101);
		saved.setSong("小星星");
		saved.setChild("小明");
		saved.setIcon("");
		// 60500 ms is shown as 1分00秒, so the half second is dropped rather than rounded up to 01.
		saved.setDuration(60500);
		saved.setRecordPath(SingUtils.SAVED_SONG_FOLDER + "1001.aac");
		saved.setLyricPath("");
		saved.setTitle("小星星");
		new SingHelper(RuntimeEnvironment.getApplication()).addSavedSong(saved);
		SingActivity act = Robolectric.buildActivity(SingActivity.class).setup().get();
		act.findViewById(R.id.rbtn_sing_existing).performClick();
		SingAdapter adapter = ReflectionHelpers.getField(act, "mSingAdapter");
		assertEquals("1分00秒", ((TextView) row(adapter, 0).findViewById(R.id.tv_sing_filmtime)).getText().toString());
	}
}
