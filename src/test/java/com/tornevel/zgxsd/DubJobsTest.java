/*
 * Robolectric tests that drive the dub screens from the user's side: each builds an activity,
 * either directly or from the Dub tab, and clicks its views. Each then checks which activity was
 * started and with which extras, what the lists show, which media players are playing, and what
 * the segment database and folders hold. setUp takes the application from DubScreens.prepare
 * before every test. waitFor polls while work from the test server finishes off the main thread.
 * compare() is shared by two tests to reach the compare screen with its rows loaded. The last part
 * of one test swaps private fields by reflection so a failed page load can be driven without a
 * connection.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.testing.ContentScreens.list;
import static com.tornevel.zgxsd.testing.ContentScreens.row;
import static com.tornevel.zgxsd.testing.ContentScreens.rows;
import static com.tornevel.zgxsd.testing.ContentScreens.text;
import static com.tornevel.zgxsd.testing.DubScreens.addPhoto;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.http.DubHttpService;
import com.tornevel.zgxsd.http.ZgxsdJsonHttpResponseHandler;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
import com.tornevel.zgxsd.testing.DubScreens;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.widget.PullToRefreshListView;

import java.io.File;
import java.net.ConnectException;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dub area's jobs, one test each, run from their screens against the test server and the
 * devices as DubScreens feeds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tornevel.zgxsd.DubRecordActivity")
public class DubJobsTest {
	/**
	 * The application from DubScreens.prepare; tests switch its login flag with it and read string
	 * resources through it.
	 */
	ZgxsdApplication app;

	@Before
	public void setUp() {
		app = DubScreens.prepare();
	}

	@Test
	public void segmentsArePagedAndRefreshed() throws Exception {
		// setup() runs create, start and resume, and the tab is opened by clicking its icon, so
		// the DubActivity under test is the one the tab host holds.
		TabhostActivity tabs = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		tabs.findViewById(R.id.iv_tab_dub).performClick();
		DubActivity act = (DubActivity) tabs.getCurrentActivity();
		ListView lv = list(act, R.id.plv_dub);
		// The first page comes back asynchronously, so the test polls until both segments from the
		// test server are listed; each row shows film and segment as "film(segment)".
		waitFor(() -> rows(lv) == 2);
		assertEquals("小猪的一天(早上好)", text(row(lv, 0), R.id.tv_segment));
		assertEquals("森林探险(我们出发吧)", text(row(lv, 1), R.id.tv_segment));
		// The list pulled down, then scrolled to its end, as the widget reports them.
		act.onRefresh();
		// Refresh empties the list at once, before the reload returns, which is why the count is
		// zero here and two again only after waiting.
		assertEquals(0, rows(lv));
		waitFor(() -> rows(lv) == 2);
		act.onLoadMore();
		PullToRefreshListView plv = act.findViewById(R.id.plv_dub);
		// onLoadMore raises the loading flag before returning; once it clears, the list still
		// holds the same two rows.
		assertTrue(plv.isLoadingMore());
		waitFor(() -> !plv.isLoadingMore());
		assertEquals(2, rows(lv));
	}

	@Test
	public void originalClipPlaysStepsAndLeadsToDubbingOrComparing() throws Exception {
		// The original-clip button on row 0 is expected to start PlayOrganContentActivity with
		// position 0 and the whole list in dub_list.
		DubActivity dubs = dubTab();
		click(row(list(dubs, R.id.plv_dub), 0), R.id.iv_btn_original);
		Intent intent = started(dubs, PlayOrganContentActivity.class);
		assertEquals(0, intent.getIntExtra("position", -1));
		// The started intent is built into a real activity, so the player screen sees exactly the
		// extras the list sent.
		PlayOrganContentActivity act = Robolectric.buildActivity(PlayOrganContentActivity.class, intent).setup().get();
		// The playing check comes only after showSurface has been called on the new screen.
		showSurface(act);
		ArrayList<Dub> dubList = intent.getParcelableArrayListExtra("dub_list");
		assertTrue(player(dubList.get(0).getOrganfile()).isPlaying());
		// The title splits the row's "小猪的一天(早上好)" into film and segment on two lines.
		assertEquals("小猪的一天\n早上好", text(act.getWindow().getDecorView(), R.id.tv_common_activity_title));
		click(act.getWindow().getDecorView(), R.id.iv_playcontent_next);
		// Idling the main looper lets the work posted by the next click run before the new title
		// and player are read.
		ShadowLooper.idleMainLooper();
		assertEquals("森林探险\n我们出发吧", text(act.getWindow().getDecorView(), R.id.tv_common_activity_title));
		assertTrue(player(dubList.get(1).getOrganfile()).isPlaying());
		click(act.getWindow().getDecorView(), R.id.iv_playcontent_previous);
		ShadowLooper.idleMainLooper();
		assertEquals("小猪的一天\n早上好", text(act.getWindow().getDecorView(), R.id.tv_common_activity_title));
		assertTrue(player(dubList.get(0).getOrganfile()).isPlaying());
		// The buttons are found by position in ll_playorgancontent: child 1 opens compare for the
		// current dub, child 0 opens recording.
		ViewGroup buttons = act.findViewById(R.id.ll_playorgancontent);
		buttons.getChildAt(1).performClick();
		assertEquals("201", ((Dub) started(act, CompareSubActivity.class).getParcelableExtra("dub")).getAid());
		// Not downloaded yet: the segment is fetched first, then recording opens.
		buttons.getChildAt(0).performClick();
		// The segment is fetched off the main thread, so the test waits for an activity to start;
		// by then the file has bytes and aid 201 is in the segment database.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("201", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		assertTrue(segmentFile(dubList.get(0)).length() > 0);
		assertTrue(new SegmentHelper(act).checkSegmentInDatabase("201"));
	}

	@Test
	public void downloadedSegmentIsListedPlayedDubbedAndDeleted() throws Exception {
		DubActivity act = dubTab();
		ListView lv = list(act, R.id.plv_dub);
		// The progress bar in the row shows as soon as the download starts and is hidden again
		// once the "下载完成" toast has appeared.
		click(row(lv, 0), R.id.iv_btn_download);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.pb_progress).getVisibility());
		waitFor(() -> "下载完成".equals(toast()));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.pb_progress).getVisibility());
		File file = segmentFile((Dub) lv.getAdapter().getItem(0));
		// The saved file must have the same length as the server's stub file for aid 201, so a
		// partial write fails here.
		assertEquals(new File("stubs/server/media/dub/201.mp4").length(), file.length());
		// The download button's image is checked by resource id: after download it shows the
		// dub-voice icon.
		assertEquals(R.drawable.dub_fragment_btn_tovoice, shadowOf(((ImageView) row(lv, 0)
				.findViewById(R.id.iv_btn_download)).getDrawable()).getCreatedFromResId());
		// The selected-segments tab lists only segments on the device, here one row, with film and
		// segment name in separate views.
		act.findViewById(R.id.rbtn_selected_segments).performClick();
		assertEquals(1, rows(lv));
		View row = row(lv, 0);
		assertEquals("小猪的一天", text(row, R.id.tv_filmname));
		assertEquals("早上好", text(row, R.id.tv_segmentname));
		click(row, R.id.iv_existing_play_video);
		Intent play = started(act, PlayOrganContentActivity.class);
		// Playing from this list passes only the listed segments, so dub_list holds one entry.
		assertEquals(1, play.getParcelableArrayListExtra("dub_list").size());
		click(row, R.id.iv_btn);
		assertEquals("201", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		// Deleting the row removes it from the list and drops its row from the segment database.
		click(row, R.id.iv_del);
		assertEquals(0, rows(lv));
		assertFalse(new SegmentHelper(act).checkSegmentInDatabase("201"));
	}

	@Test
	public void dubIsRecordedWhileTheSegmentPlays() throws Exception {
		// The segment's file is written by the test, so the record screen has a clip on the device
		// to play.
		Dub dub = segment(0);
		write(segmentFile(dub), "segment video");
		// The controller is kept so the screen can be paused, stopped and destroyed at the end.
		ActivityController<DubRecordActivity> controller = Robolectric.buildActivity(DubRecordActivity.class,
				new Intent(app, DubRecordActivity.class).putExtra("dub", dub)).setup();
		DubRecordActivity act = controller.get();
		View screen = act.getWindow().getDecorView();
		showSurface(act);
		assertTrue(player(segmentFile(dub).getPath()).isPlaying());
		ShadowMediaRecorder recorder = recorderOf(act);
		// Recording from the microphone is already running once the screen is set up, while the
		// clip plays.
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		String first = recorder.getOutputPath();
		// The shadow recorder writes no file, so the test writes one at its output path to see
		// whether it is deleted later.
		write(new File(first), "first take");
		// Five seconds in, repeat deletes the first take and starts a new recorder on a different
		// path.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		click(screen, R.id.iv_repeat);
		assertFalse(new File(first).exists());
		String second = recorderOf(act).getOutputPath();
		assertFalse(first.equals(second));
		write(new File(second), "second take");
		click(screen, R.id.iv_accomplish);
		// The second take began at the repeat, so finishing at once is refused with the
		// less_twenty_seconds toast; 21 seconds later the same click opens publishing.
		assertEquals(app.getString(R.string.less_twenty_seconds), toast());
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		click(screen, R.id.iv_accomplish);
		Intent publish = started(act, DubPublishActivity.class);
		// The published take path is rebuilt as SAVED_RECORD_FOLDER + record_name + ".m4a" and
		// must equal the second take's path, with a duration of at least 21000 ms.
		assertEquals(3, publish.getIntExtra("from_where", 0));
		assertEquals(DubUtils.SAVED_RECORD_FOLDER + publish.getStringExtra("record_name") + ".m4a", second);
		assertTrue(publish.getIntExtra("record_duration", 0) >= 21000);
		assertTrue(act.isFinishing());
		// A finished take outlives the screen's teardown; its file still exists after destroy.
		controller.pause().stop().destroy();
		assertTrue(new File(second).exists());
	}

	/** Opens the compare screen of the first segment from its row in the Dub tab. */
	CompareSubActivity compare() throws Exception {
		// Both tests that use this helper start from row 0 of the Dub tab, which is aid 201.
		DubActivity dubs = dubTab();
		click(row(list(dubs, R.id.plv_dub), 0), R.id.iv_btn_compare);
		CompareSubActivity act = Robolectric.buildActivity(CompareSubActivity.class,
				started(dubs, CompareSubActivity.class)).setup().get();
		ListView lv = list(act, R.id.plv_compare);
		// Others' dubs for the segment load asynchronously; the helper returns only once both rows
		// are shown.
		waitFor(() -> rows(lv) == 2);
		return act;
	}

	@Test
	public void othersDubsAreComparedPlayedVotedAndOpened() throws Exception {
		// The vote and the opening of other screens below are all done as a logged-in user.
		app.setIsLogin(true);
		CompareSubActivity act = compare();
		ListView lv = list(act, R.id.plv_compare);
		// Row 1 is the dub with cid 5003; its voice file is the one checked after play.
		Content older = (Content) lv.getAdapter().getItem(1);
		assertEquals("5003", older.getCid());
		assertEquals("早上好", text(row(lv, 1), R.id.tv_upload_time));
		// Play fetches the dub's audio before starting PlayDubActivity, so the test waits for the
		// start and then finds a non-empty mp3 under MP3_DOWNLOAD_FOLDER.
		click(row(lv, 1), R.id.iv_play_video);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent play = started(act, PlayDubActivity.class);
		assertEquals("201", ((Dub) play.getParcelableExtra("dub")).getAid());
		assertEquals("5003", ((Content) play.getParcelableExtra("content")).getCid());
		assertTrue(new File(DubUtils.MP3_DOWNLOAD_FOLDER + DubUtils.getMp3Path(older.getVideo())).length() > 0);
		// Voting on row 0 shows the content_vote toast and updates the row's item in place:
		// isVoted becomes 1 and the vote count "1".
		click(row(lv, 0), R.id.iv_plaza_item_isvoted);
		waitFor(() -> app.getString(R.string.content_vote).equals(toast()));
		assertEquals(1, ((Content) lv.getAdapter().getItem(0)).getIsVoted());
		assertEquals("1", ((Content) lv.getAdapter().getItem(0)).getVote());
		// Clicking row 1 itself opens PersonDetailActivity with content_position 1.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent detail = started(act, PersonDetailActivity.class);
		assertEquals(1, detail.getIntExtra("content_position", -1));

		// A next page that fails to come is asked for again.
		Handler handler = ReflectionHelpers.getField(act, "mHandler");
		// The replacement service only records the page it is asked for, so no request leaves the
		// test.
		List<Integer> asked = new ArrayList<Integer>();
		ReflectionHelpers.setField(act, "mDubHttpService", new DubHttpService(handler) {
			@Override
			public void compareSub(String uid, String vodId, int page, int pageNum) {
				asked.add(page);
			}
		});
		// The first load asks for page 2, the failure arrives through a response handler built on
		// the screen's own handler, and idling delivers it; the next load asks for page 2 again,
		// giving [2, 2] rather than [2, 3].
		act.onLoadMore();
		// What the library calls when the connection gives no reply.
		new ZgxsdJsonHttpResponseHandler(15, handler).onFailure(new ConnectException(), (JSONObject) null);
		ShadowLooper.idleMainLooper();
		act.onLoadMore();
		assertEquals(Arrays.asList(2, 2), asked);
	}

	@Test
	public void dubWorkPlaysWithItsUploaderVotesAndComments() throws Exception {
		app.setIsLogin(true);
		CompareSubActivity compare = compare();
		click(row(list(compare, R.id.plv_compare), 0), R.id.iv_play_video);
		waitFor(() -> shadowOf(compare).peekNextStartedActivity() != null);
		Intent intent = started(compare, PlayDubActivity.class);
		Content content = intent.getParcelableExtra("content");
		// The work plays the segment's video and the uploader's mp3 together, each from its own
		// folder.
		PlayDubActivity act = Robolectric.buildActivity(PlayDubActivity.class, intent).setup().get();
		View screen = act.getWindow().getDecorView();
		ShadowLooper.idleMainLooper();
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4").isPlaying());
		assertTrue(player(DubUtils.MP3_DOWNLOAD_FOLDER + DubUtils.getMp3Path(content.getVideo())).isPlaying());
		assertEquals(content.getUname(), text(screen, R.id.tv_playcontent_nickname));
		// Praising shows the content_vote toast and the count text turns into "1赞".
		click(screen, R.id.tv_playcontent_praise);
		waitFor(() -> app.getString(R.string.content_vote).equals(toast()));
		assertEquals("1赞", text(screen, R.id.tv_playcontent_praise));
		// Comment opens PersonDetailActivity with the work first in contentlist; the nickname
		// opens MineActivity for the uploader's uid.
		click(screen, R.id.tv_playcontent_comment);
		Intent comment = started(act, PersonDetailActivity.class);
		assertEquals(content.getCid(), ((Content) comment.getParcelableArrayListExtra("contentlist").get(0)).getCid());
		click(screen, R.id.tv_playcontent_nickname);
		assertEquals(content.getUid(), started(act, MineActivity.class).getStringExtra("user_uid"));

		// The same kind of work opened from the plaza's dub ranking and its detail: "content" alone.
		PlazaActivity plaza = Robolectric.buildActivity(PlazaActivity.class).setup().get();
		ListView ranked = list(plaza, R.id.plv_plaza);
		// The plaza's default list is loaded first; only then is the dub tab clicked.
		waitFor(() -> rows(ranked) > 0);
		plaza.findViewById(R.id.rbtn_navbar_dub).performClick();
		// The wait goes on until the list's first item has mode "2", so rows from the default list
		// cannot pass the check.
		waitFor(() -> rows(ranked) > 0 && "2".equals(((Content) ranked.getAdapter().getItem(0)).getMode()));
		ranked.performItemClick(row(ranked, 0), 0, ranked.getAdapter().getItemId(0));
		PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class,
				started(plaza, PersonDetailActivity.class)).setup().get();
		click(detail.getWindow().getDecorView(), R.id.siv_video);
		// The detail screen fetches before starting playback, hence the wait for a started
		// activity.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent rank = started(detail, PlayDubActivity.class);
		Content work = rank.getParcelableExtra("content");
		PlayDubActivity rankPlay = Robolectric.buildActivity(PlayDubActivity.class, rank).setup().get();
		// With only "content" in the intent, the segment path is built from the work's aid rather
		// than from a passed Dub.
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + work.getAid() + ".mp4").isPlaying());
		assertTrue(player(DubUtils.MP3_DOWNLOAD_FOLDER + DubUtils.getMp3Path(work.getVideo())).isPlaying());
		assertEquals(work.getUname(), text(rankPlay.getWindow().getDecorView(), R.id.tv_playcontent_nickname));
	}

	@Test
	public void takeIsPreviewedGivenAPhotoPublishedSavedAndRecordedAgain() throws Exception {
		// recordTake returns the intent that opens publishing, and the take path is rebuilt from
		// its record_name.
		Intent intent = recordTake(segment(0));
		String take = DubUtils.SAVED_RECORD_FOLDER + intent.getStringExtra("record_name") + ".m4a";
		DubPublishActivity act = Robolectric.buildActivity(DubPublishActivity.class, intent).setup().get();
		View screen = act.getWindow().getDecorView();
		// The voice player is looked up once so the play button's effect on that same instance can
		// be checked.
		MediaPlayer voice = player(take);
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4").isPlaying() && voice.isPlaying());
		// The play button toggles: the first click pauses the voice, the second resumes it, each
		// after the posted work has run.
		click(screen, R.id.iv_playcontent_play);
		ShadowLooper.idleMainLooper();
		assertFalse(voice.isPlaying());
		click(screen, R.id.iv_playcontent_play);
		ShadowLooper.idleMainLooper();
		assertTrue(voice.isPlaying());

		// addPhoto leaves a bitmap in the photo view, which is what the upload and the save then
		// carry.
		addPhoto(act);
		assertTrue(((ImageView) act.findViewById(R.id.iv_addphoto)).getDrawable() instanceof BitmapDrawable);
		((EditText) act.findViewById(R.id.et_dubpublic_titile)).setText("我的早上好");
		// Logged out, upload only shows a dialog; the second click, logged in, sends the work.
		click(screen, R.id.iv_dubpublic_upload);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		app.setIsLogin(true);
		click(screen, R.id.iv_dubpublic_upload);
		// The upload button is disabled once the upload is done, so its state is the signal to
		// wait on.
		waitFor(() -> !act.findViewById(R.id.iv_dubpublic_upload).isEnabled());
		assertEquals(app.getString(R.string.toast_upload_success), toast());
		// The server's list for segment 201 holds the new work with its title and an image path
		// under /upload/.
		JSONObject work = othersDubs("10002", "201").getJSONObject(0);
		assertEquals("我的早上好", work.getString("title"));
		assertTrue(work.getString("userimage").contains("/upload/"));

		// Saving adds one row: the record path is only the take's file name, the image sits under
		// userimage/ and the title is kept.
		click(screen, R.id.iv_dubpublic_save);
		ArrayList<SavedRecord> saved = new SegmentHelper(act).querySavedRecord();
		assertEquals(1, saved.size());
		assertEquals(new File(take).getName(), saved.get(0).getRecordPath());
		assertTrue(saved.get(0).getUserImage().contains("userimage/"));
		assertEquals("我的早上好", saved.get(0).getTitle());

		// Repeat reopens recording for the same segment and finishes the publish screen.
		click(screen, R.id.iv_dubpublic_repeat);
		assertEquals("201", ((Dub) started(act, DubRecordActivity.class).getParcelableExtra("dub")).getAid());
		assertTrue(act.isFinishing());
	}

	@Test
	public void savedDubIsListedPlayedUploadedAndDeleted() throws Exception {
		// The older take, on segment 1, is saved without a photo; the newer one, on segment 0,
		// gets a photo and a title.
		Intent older = recordTake(segment(1));
		click(Robolectric.buildActivity(DubPublishActivity.class, older).setup().get().getWindow().getDecorView(), R.id.iv_dubpublic_save);
		Intent intent = recordTake(segment(0));
		DubPublishActivity publish = Robolectric.buildActivity(DubPublishActivity.class, intent).setup().get();
		addPhoto(publish);
		((EditText) publish.findViewById(R.id.et_dubpublic_titile)).setText("存起来的");
		click(publish.getWindow().getDecorView(), R.id.iv_dubpublic_save);
		File take = new File(DubUtils.SAVED_RECORD_FOLDER + intent.getStringExtra("record_name") + ".m4a");

		DubActivity act = dubTab();
		// The existing tab lists both saved dubs, the later save in row 0.
		act.findViewById(R.id.rbtn_existing).performClick();
		ListView lv = list(act, R.id.plv_dub);
		assertEquals(2, rows(lv));
		View row = row(lv, 0);
		assertEquals("小猪的一天", text(row, R.id.tv_filmname));
		assertEquals("21秒", text(row, R.id.tv_filmtime));
		click(row, R.id.iv_existing_play_video);
		PlayDubActivity play = Robolectric.buildActivity(PlayDubActivity.class,
				started(act, PlayDubActivity.class)).setup().get();
		// Both the segment's video and the saved voice play together.
		assertTrue(player(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4").isPlaying() && player(take.getPath()).isPlaying());
		assertTrue(((ImageView) play.findViewById(R.id.iv_added_photo)).getDrawable() != null);
		// Previous on the first dub starts nothing and shows "没有上一首了".
		click(play.getWindow().getDecorView(), R.id.iv_playcontent_previous);
		ShadowLooper.idleMainLooper();
		assertEquals("没有上一首了", toast());
		// Next plays the older dub, under its own film's name and without the photo.
		click(play.getWindow().getDecorView(), R.id.iv_playcontent_next);
		ShadowLooper.idleMainLooper();
		assertEquals("森林探险\n我们出发吧", text(play, R.id.tv_common_activity_title));
		assertEquals(null, ((ImageView) play.findViewById(R.id.iv_added_photo)).getDrawable());
		play.finish();

		// Uploading from the saved row sends the saved title, which the server then lists for
		// segment 201.
		click(row, R.id.iv_btn);
		waitFor(() -> app.getString(R.string.toast_upload_success).equals(toast()));
		// The upload's message 11 follows its toast; no error toast may come after it.
		ShadowLooper.idleMainLooper();
		// After idling, the success toast is still the latest one.
		assertEquals(app.getString(R.string.toast_upload_success), toast());
		assertEquals("存起来的", othersDubs("10002", "201").getJSONObject(0).getString("title"));

		// Delete removes the row and the take file, and leaves one saved record in the database.
		click(row, R.id.iv_del);
		assertEquals(1, rows(lv));
		assertFalse(take.exists());
		assertEquals(1, new SegmentHelper(act).querySavedRecord().size());
	}
}
