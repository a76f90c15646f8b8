/*
 * Runs the user-facing content screens under Robolectric against the local test server, which is
 * started before each test. Each test opens a screen with the ContentScreens helpers and taps its
 * views. It takes the intent that the activity shadow recorded, builds the next activity from it,
 * and uses waitUntil for results that arrive from HTTP threads. Player screens need
 * ShadowMediaPlayer media info registered for every data source before they are built. The nested
 * Contacts provider answers the contact picker's queries for the invitation test.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.testing.ContentScreens.list;
import static com.tornevel.zgxsd.testing.ContentScreens.login;
import static com.tornevel.zgxsd.testing.ContentScreens.plaza;
import static com.tornevel.zgxsd.testing.ContentScreens.row;
import static com.tornevel.zgxsd.testing.ContentScreens.rows;
import static com.tornevel.zgxsd.testing.ContentScreens.text;
import static com.tornevel.zgxsd.testing.ContentScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.tornevel.zgxsd.testing.DeviceProvider;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.server.ZgxsdServer;
import com.tornevel.zgxsd.testing.ContentScreens;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.widget.PlayContentView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The content jobs as a user runs them from their screens, against the test server: rankings,
 * playing, the work detail with its comments, voting, the likers, person pages, deleting a work,
 * the SMS invitation and the app update.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
	/**
	 * The server's base address from ZgxsdServer.start, kept for tests that post uploads to it
	 * directly.
	 */
	private String mBase;
	private ZgxsdApplication mApp;

	/**
	 * Runs before each test: the server is started first, then the application is prepared for the
	 * screens.
	 */
	@Before
	public void setUp() {
		mBase = ZgxsdServer.start();
		mApp = ContentScreens.prepare();
	}

	/** Taps a plaza row and returns the detail screen it opens. */
	private PersonDetailActivity detail(PlazaActivity plaza, int position) {
		ListView list = list(plaza, R.id.plv_plaza);
		// Passes the row view, its position and the adapter's id, as a real tap on the list does.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		// getNextStartedActivity takes the intent off the shadow's queue, so a later check sees
		// only intents started after this one.
		Intent intent = shadowOf(plaza).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the detail screen begins loading its data at
		// once.
		PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.lv_persondetail);
		// The comments adapter is set only when the detail's load has returned, so tests may read
		// the screen as soon as this helper returns.
		waitUntil(() -> comments.getAdapter() != null);
		return detail;
	}

	@Test
	public void rankingsShowTheFourListsAndARowOpensTheDetail() {
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		ListView list = list(plaza, R.id.plv_plaza);
		// KTV: the two sung works, most liked first.
		assertEquals(2, rows(list));
		// Row 0 is the most liked KTV work; the counts come from the server's seed data.
		View first = row(list, 0);
		assertEquals("小星星", text(first, R.id.tv_music_name));
		assertEquals("小明", text(first, R.id.tv_name));
		assertEquals("2赞", text(first, R.id.tv_praise_below));
		assertEquals("12播放", text(first, R.id.tv_play_below));
		assertEquals("1评论", text(first, R.id.tv_comment_below));

		// Pulled down, then the dub tab at once: the KTV page that comes late stays out of it.
		plaza.onRefresh();
		plaza.findViewById(R.id.rbtn_navbar_dub).performClick();
		waitUntil(() -> rows(list) == 3);
		// settle gives the late KTV response time to arrive; the count is checked again afterwards
		// to show that it did not replace the dub rows.
		ContentScreens.settle();
		assertEquals(3, rows(list));
		assertEquals("小猪的一天(早上好)", text(row(list, 0), R.id.tv_music_name));
		// The kid-star tab is expected to show five works.
		plaza.findViewById(R.id.rbtn_navbar_kidstar).performClick();
		waitUntil(() -> rows(list) == 5);
		// New songs: all works, the newest first.
		plaza.findViewById(R.id.rbtn_navbar_right).performClick();
		// The new-songs tab also has five rows, so the count cannot show that the switch happened;
		// the wait is on the newest work's name instead.
		waitUntil(() -> text(row(list, 0), R.id.tv_music_name).equals("森林探险(我们出发吧)"));
		assertEquals(5, rows(list));

		PersonDetailActivity detail = detail(plaza, 0);
		assertEquals("小明", text(detail, R.id.tv_name));
		// The detail shows the play count followed by the localized play_time string.
		assertEquals("0" + mApp.getString(R.string.play_time), text(detail, R.id.tv_detail_play_below));
	}

	@Test
	public void playingAWorkCountsThePlayAndFollowsTheLyrics() {
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		ListView list = list(plaza, R.id.plv_plaza);
		// Tapping the play icon on a row starts the player and also sends a play count for that
		// work.
		row(list, 0).findViewById(R.id.iv_play_video).performClick();
		Intent intent = shadowOf(plaza).getNextStartedActivity();
		assertEquals(PlayContentActivity.class.getName(), intent.getComponent().getClassName());
		// The row's play count goes from 12 to 13 once the server has counted this play.
		waitUntil(() -> text(row(list, 0), R.id.tv_play_below).equals("13播放"));

		ArrayList<Content> works = intent.getParcelableArrayListExtra("contentlist");
		for (Content work : works) {
			// Each work in the list passed to the player gets a 4000 ms duration, so the shadow
			// media player can prepare any of them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.getVideo()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		}
		PlayContentActivity player = Robolectric.buildActivity(PlayContentActivity.class, intent).setup().get();
		ImageView play = (ImageView) player.findViewById(R.id.iv_playcontent_play);
		// The lyric file is downloaded, then the work plays.
		waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.content_btn_stop);
		assertEquals("小星星\n小明", text(player, R.id.tv_common_activity_title));

		// Seek to the middle (2 s): the third line (from 1.6 s) is the current one.
		PlayContentView view = (PlayContentView) player.findViewById(R.id.pcv_playcontent);
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.sb_playcontent_timer);
		seekBar.setProgress(50);
		// Ending the touch is what makes the view seek; setting the progress alone does not call
		// it.
		view.onStopTrackingTouch(seekBar);
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		// mIndex is read by reflection from the lyric view; index 2 is the third lyric line.
		assertEquals(2, (int) ReflectionHelpers.getField(player.findViewById(R.id.tv_LyricShow), "mIndex"));

		// Next moves to the second of the two works in the list, and a second tap on the last one
		// shows a toast instead.
		player.findViewById(R.id.iv_playcontent_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("两只老虎\n小红", text(player, R.id.tv_common_activity_title));
		player.findViewById(R.id.iv_playcontent_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("已经是最后一首了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWorkPlaysWithoutLyricsThatDoNotComeAndNothingRunsOnWhenLeftDuringThem() {
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		// The first KTV row's work is taken from the adapter, so it carries the real video and
		// lyric addresses.
		Content work = (Content) list(plaza, R.id.plv_plaza).getAdapter().getItem(0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.getVideo()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		// The cached lyric file is removed so that the player has to download it.
		new File(SingUtils.LRC_FOLDER + work.getCid() + ".lrc").delete();
		String lyric = work.getLyric();
		// The server has no such lyric file: the work (sound only) plays without lyrics.
		work.setLyric(lyric.replace(".lrc", "-gone.lrc"));
		ActivityController<PlayContentActivity> player = Robolectric.buildActivity(PlayContentActivity.class,
				new Intent(mApp, PlayContentActivity.class).putExtra("content", work)).setup();
		ImageView play = (ImageView) player.get().findViewById(R.id.iv_playcontent_play);
		waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.content_btn_stop);
		// The first player is closed fully before the second run starts.
		player.pause().stop().destroy();

		// Left at once, while its lyrics download: the download's end starts nothing.
		work.setLyric(lyric);
		// Only create and destroy run, so the screen is gone while its lyric download is still
		// pending.
		Robolectric.buildActivity(PlayContentActivity.class,
				new Intent(mApp, PlayContentActivity.class).putExtra("content", work)).create().destroy();
		// settle gives the pending download time to end after the screen is destroyed; nothing
		// more is asserted, so a failure here shows up as an exception.
		ContentScreens.settle();
	}

	@Test
	public void aDubWorkIsDownloadedThenPlaysInPlayDub() {
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_dub);
		ListView list = list(plaza, R.id.plv_plaza);
		// A work whose recording the server no longer has: the wait ends with the failure.
		Content lost = (Content) list.getAdapter().getItem(1);
		// Renaming the recording's file makes its download fail on the server.
		lost.setVideo(lost.getVideo().replace(".m4a", "-gone.m4a"));
		row(list, 1).findViewById(R.id.iv_play_video).performClick();
		waitUntil(() -> mApp.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog shown during the download must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PersonDetailActivity detail = detail(plaza, 0);
		detail.findViewById(R.id.siv_video).performClick();
		// peekNextStartedActivity waits without taking the intent, so the next line can still take
		// it.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayDubActivity.class.getName(), intent.getComponent().getClassName());
		Content work = intent.getParcelableExtra("content");
		assertEquals("5003", work.getCid());
		File storage = Environment.getExternalStorageDirectory();
		// The clip and the recording are saved on external storage before the dub player starts.
		assertTrue(new File(storage, "zgxsd/dub/selected/201.mp4").length() > 0);
		assertTrue(new File(storage, "zgxsd/dub/mp3/5003.m4a").length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The bar runs over the recording (4 s), not the clip (6 s): half way is 2 s into both.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DubUtils.SELECTED_SEGMENT_FOLDER + "201.mp4"), new ShadowMediaPlayer.MediaInfo(6000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DubUtils.MP3_DOWNLOAD_FOLDER + DubUtils.getMp3Path(work.getVideo())), new ShadowMediaPlayer.MediaInfo(4000, 0));
		PlayDubActivity play = Robolectric.buildActivity(PlayDubActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		PlayContentView view = (PlayContentView) play.findViewById(R.id.pcv_playdub);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.sb_playcontent_timer);
		seekBar.setProgress(50);
		view.onStopTrackingTouch(seekBar);
		ShadowLooper.idleMainLooper();
		// Both the clip player and the recording player end up at 2000 ms, half of the recording's
		// 4000 ms.
		assertEquals(2000, ((MediaPlayer) ReflectionHelpers.getField(view, "mMediaPlayer")).getCurrentPosition());
		assertEquals(2000, ((MediaPlayer) ReflectionHelpers.getField(play, "mRecordPlayer")).getCurrentPosition());
	}

	@Test
	public void theDetailShowsLikersAndCommentsAndTakesANewComment() {
		// Comments need a logged-in user, so this test logs in before opening the detail.
		login("10003");
		PersonDetailActivity detail = detail(plaza(R.id.rbtn_navbar_left), 0);
		ListView comments = (ListView) detail.findViewById(R.id.lv_persondetail);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("唱得真好听！", text(row(comments, 0), R.id.tv_video_content));
		// Two likers are shown: the second liker slot is visible and the third is left invisible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_persondetail_praise2).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.rl_persondetail_praise3).getVisibility());

		EditText input = (EditText) detail.findViewById(R.id.et_comment);
		input.setText("我也想学这首歌");
		// The Done action on the input sends the comment.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil(() -> comments.getAdapter().getCount() == 2);
		assertEquals("2评论", text(detail, R.id.tv_detail_comment_below));
		// After a comment is sent, the input is emptied.
		assertEquals("", input.getText().toString());
		boolean found = false;
		// Both rows are searched, because the test does not fix where the new comment is placed.
		for (int i = 0; i < 2; i++) {
			View row = row(comments, i);
			found |= text(row, R.id.tv_video_content).equals("我也想学这首歌") && text(row, R.id.tv_video_nickname).equals("乐乐");
		}
		assertTrue(found);
	}

	@Test
	public void aVoteCountsAndTheListHearsOfIt() {
		login("10003");
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		PersonDetailActivity detail = detail(plaza, 1);
		// Row 1's work starts with one vote.
		assertEquals("1", text(detail, R.id.tv_plaza_detail_vote_num));
		detail.findViewById(R.id.iv_plaza_detail_isvoted).performClick();
		waitUntil(() -> "2".equals(text(detail, R.id.tv_plaza_detail_vote_num)));
		// The toast confirms the vote, and the heart below switches to its pressed drawable.
		assertEquals(mApp.getString(R.string.content_vote), ShadowToast.getTextOfLatestToast());
		ImageView heart = (ImageView) detail.findViewById(R.id.iv_comment_vote);
		assertEquals(R.drawable.detail_icon_like_pressed, shadowOf(heart.getDrawable()).getCreatedFromResId());
		// The plaza list hears of it through the broadcast.
		ShadowLooper.idleMainLooper();
		View row = row(list(plaza, R.id.plv_plaza), 1);
		assertEquals("2", text(row, R.id.tv_plaza_item_vote_num));
		ImageView rowHeart = (ImageView) row.findViewById(R.id.iv_plaza_item_isvoted);
		assertEquals(R.drawable.plaza_latest_bg_likenums_pressed, shadowOf(rowHeart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theLikersListShowsWhoLikedAWork() {
		PersonDetailActivity detail = detail(plaza(R.id.rbtn_navbar_dub), 0);
		detail.findViewById(R.id.ll_praise).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PraiseActivity.class.getName(), intent.getComponent().getClassName());
		PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class, intent).setup().get();
		ListView list = list(praise, R.id.lv_praise);
		// The likers screen shows two rows after its first load.
		assertEquals(2, rows(list));
		// Pulled down: the first page again, not added twice.
		praise.onRefresh();
		// The wait also needs the loading dialog closed, so the refresh has really finished before
		// the rows are counted again.
		waitUntil(() -> rows(list) == 2 && !ShadowDialog.getLatestDialog().isShowing());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			names.append(text(row(list, i), R.id.tv_item_nickname));
			// Each row's text ends with the phrase for one like.
			assertTrue(text(row(list, i), R.id.tv_item_content).endsWith("赞过一次"));
		}
		assertTrue(names.toString(), names.toString().contains("小明") && names.toString().contains("乐乐"));
		// Tapping a liker's icon opens that person's page.
		row(list, 0).findViewById(R.id.iv_item_praise).performClick();
		assertEquals(MineActivity.class.getName(), shadowOf(praise).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPersonsPageAndMyPageShowTheirWorks() {
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		row(list(plaza, R.id.plv_plaza), 1).findViewById(R.id.siv_head).performClick();
		Intent intent = shadowOf(plaza).getNextStartedActivity();
		// The avatar on row 1 opens that author's page, and the author's uid is passed as
		// user_uid.
		assertEquals("10002", intent.getStringExtra("user_uid"));
		MineActivity other = Robolectric.buildActivity(MineActivity.class, intent).setup().get();
		ListView list = list(other, R.id.lv_mine);
		// Three rows: a header at row 0 and the person's two works below it.
		waitUntil(() -> rows(list) == 3);
		View header = row(list, 0);
		assertEquals("小红", text(header, R.id.tv_mine_uname));
		assertEquals("2" + mApp.getString(R.string.mine_work_number), text(header, R.id.tv_work_number));
		// The delete icon is hidden on another person's page.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_mine_item_delete).getVisibility());
		// Played from her page, the work before the one opened is hers too.
		row(list, 2).findViewById(R.id.iv_mine_item_play_video).performClick();
		Intent play = shadowOf(other).getNextStartedActivity();
		ArrayList<Content> works = play.getParcelableArrayListExtra("contentlist");
		for (Content work : works) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.getVideo()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		}
		PlayContentActivity player = Robolectric.buildActivity(PlayContentActivity.class, play).setup().get();
		player.findViewById(R.id.iv_playcontent_previous).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("小红", text(player, R.id.tv_playcontent_nickname));

		// My page: the Mine tab, after an account that had loaded two pages of its own logged out.
		mApp.setMineContentPage(2);
		login("10001");
		TabhostActivity tabs = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		tabs.findViewById(R.id.iv_tab_mine).performClick();
		// The tab host shows MineActivity as an embedded activity, which is taken from it here.
		MineActivity mine = (MineActivity) tabs.getCurrentActivity();
		// Robolectric's activity shadow answers getParent only when told.
		shadowOf(mine).setParent(tabs);
		ListView myList = list(mine, R.id.lv_mine);
		waitUntil(() -> rows(myList) == 3);
		assertEquals("我的", text(mine, R.id.tv_common_activity_title));
		assertEquals("小明", text(row(myList, 0), R.id.tv_mine_uname));
		// On the user's own page, the delete icon is shown.
		assertEquals(View.VISIBLE, row(myList, 1).findViewById(R.id.iv_mine_item_delete).getVisibility());
		// A play from my page is counted there too.
		row(myList, 2).findViewById(R.id.iv_mine_item_play_video).performClick();
		assertEquals(PlayContentActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		waitUntil(() -> text(row(myList, 2), R.id.tv_mine_item_playtime).equals("13播放"));
		mine.findViewById(R.id.iv_common_activity_right).performClick();
		// Settings is started for a result through the tab host, so the intent is found on the tab
		// host's shadow and not on the page's.
		assertEquals(SettingActivity.class.getName(),
				shadowOf((Activity) tabs).getNextStartedActivityForResult().intent.getComponent().getClassName());
		row(myList, 0).findViewById(R.id.iv_mine_edit).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.hasExtra("user"));
	}

	@Test
	public void deletingMyWorkRemovesItFromTheListAndTheServer() throws Exception {
		// An extra work is uploaded for user 10001, so the user's page has four rows: the header
		// and three works.
		ContentScreens.uploadSong(mBase, "10001", "102", "两只老虎");
		login("10001");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		ListView list = list(mine, R.id.lv_mine);
		waitUntil(() -> rows(list) == 4);
		assertEquals("两只老虎", text(row(list, 1), R.id.tv_mine_item_name));
		row(list, 1).findViewById(R.id.iv_mine_item_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The delete is only sent after the confirm dialog's positive button is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> rows(list) == 3);
		assertEquals(mApp.getString(R.string.toast_delete_content_success), ShadowToast.getTextOfLatestToast());
		assertFalse(text(row(list, 1), R.id.tv_mine_item_name).equals("两只老虎"));

		// The same user's page opened fresh by uid reloads from the server, which shows that the
		// work is gone there too.
		Intent other = new Intent(mApp, MineActivity.class).putExtra("user_uid", "10001").putExtra("user_uname", "小明");
		MineActivity again = Robolectric.buildActivity(MineActivity.class, other).setup().get();
		ListView againList = list(again, R.id.lv_mine);
		waitUntil(() -> rows(againList) == 3);
	}

	@Test
	public void anInvitationGoesByShortMessageToThePickedContact() {
		// Registers the Contacts provider below for the contacts authority, so the contact
		// picker's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		PersonDetailActivity detail = detail(plaza(R.id.rbtn_navbar_left), 0);
		ViewGroup bottom = (ViewGroup) detail.findViewById(R.id.rl_bottom_bg);
		// The invite button is the bottom bar's last child.
		bottom.getChildAt(bottom.getChildCount() - 1).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The picker's result is contact 7's URI, and the screen then queries the provider for
		// that contact's data.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The message goes to the phone row of the provider's data, not to the email row.
		assertEquals(Uri.parse("smsto:13900000007"), sms.getData());
		assertEquals(mApp.getString(R.string.sms_message), sms.getStringExtra("sms_body"));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		// A false version flag means the update offer has not been shown yet.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("version", false).commit();
		PlazaActivity plaza = Robolectric.buildActivity(PlazaActivity.class).setup().get();
		// The version check shows a progress dialog first; the wait ends when the latest dialog is
		// something else, which is the offer.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.whether_or_not_update), shadowOf(offer).getTitle().toString());
		// Item 0 accepts the update and starts the download.
		shadowOf(offer).clickOnItem(0);
		waitUntil(() -> shadowOf(plaza).peekNextStartedActivity() != null);
		Intent install = shadowOf(plaza).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the downloaded package file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// Shown once only.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("version", false));
	}

	/** The device's contacts: contact 7 with one phone number. */
	public static class Contacts extends DeviceProvider {
		/**
		 * A path that ends in /data asks for the contact's data rows; any other query gets the
		 * single contact row with id 7.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().endsWith("/data")) {
				MatrixCursor data = new MatrixCursor(new String[] { "mimetype", "data1", "data2" });
				// The mimetype column tells the reader which row is the email and which is the
				// phone; data2 holds each row's type.
				data.addRow(new Object[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "a@b.c", "1" });
				data.addRow(new Object[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13900000007", "2" });
				return data;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
			contact.addRow(new Object[] { 7 });
			return contact;
		}
	}
}
