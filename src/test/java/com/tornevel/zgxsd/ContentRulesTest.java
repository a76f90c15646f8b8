/*
 * Checks the rules beneath the content screens against the local test server: 20-row pages and the
 * end of paging, one vote per user and work, comments only when logged in and not blank, and plays
 * counted through Utils.doPlay. Tests prepare data by posting to the server directly, then drive
 * the screens and wait for their asynchronous results. A failing network is produced by swapping
 * the static HTTP client in HttpUtils and restoring it afterwards. The last test checks that a
 * banner fragment still has its view after its activity is recreated.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.testing.ContentScreens.list;
import static com.tornevel.zgxsd.testing.ContentScreens.login;
import static com.tornevel.zgxsd.testing.ContentScreens.plaza;
import static com.tornevel.zgxsd.testing.ContentScreens.row;
import static com.tornevel.zgxsd.testing.ContentScreens.rows;
import static com.tornevel.zgxsd.testing.ContentScreens.settle;
import static com.tornevel.zgxsd.testing.ContentScreens.text;
import static com.tornevel.zgxsd.testing.ContentScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.HttpUtils;
import com.tornevel.zgxsd.fragement.BannerFragment;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.server.ZgxsdServer;
import com.tornevel.zgxsd.testing.ContentScreens;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

/**
 * The rules the content jobs rest on: paging and its end, one vote per work, comments only when
 * logged in and not blank, and comments sent as the logged-in user whichever page opened the work.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
	private String mBase;
	private ZgxsdApplication mApp;

	@Before
	public void setUp() {
		mBase = ZgxsdServer.start();
		mApp = ContentScreens.prepare();
	}

	@Test
	public void rankingsComeTwentyAPageUntilTheLastPage() throws Exception {
		// 21 uploads on top of the two seeded KTV works make 23, which is one full page of 20 and
		// a last page of 3.
		for (int i = 0; i < 21; i++) {
			ContentScreens.uploadSong(mBase, "10002", "103", "世上只有妈妈好");
		}
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		PullToRefreshListView pull = (PullToRefreshListView) plaza.findViewById(R.id.plv_plaza);
		ListView list = list(plaza, R.id.plv_plaza);
		View more = list.findViewById(R.id.pull_to_refresh_image);
		assertEquals(20, rows(list));
		assertEquals(View.VISIBLE, more.getVisibility());
		// The end of the list is shown: the next page comes and it is the last.
		pull.onScroll(list, 0, list.getCount(), list.getCount());
		waitUntil(() -> rows(list) == 23);
		// The more indicator is hidden once the last page has arrived.
		assertEquals(View.GONE, more.getVisibility());
		// Scrolling to the end again after the last page asks for nothing, so the count stays at
		// 23.
		pull.onScroll(list, 0, list.getCount(), list.getCount());
		settle();
		assertEquals(23, rows(list));
		// Back from another tab, the list goes on from its last page, not from page 2 again.
		plaza.findViewById(R.id.rbtn_navbar_dub).performClick();
		waitUntil(() -> rows(list) == 3);
		plaza.findViewById(R.id.rbtn_navbar_left).performClick();
		// Coming back to the tab shows the 23 rows that were kept, with no reload.
		assertEquals(23, rows(list));
		pull.onScroll(list, 0, list.getCount(), list.getCount());
		settle();
		assertEquals(23, rows(list));

		// Pulled down: page 1 again, in place of the list.
		plaza.onRefresh();
		waitUntil(() -> rows(list) == 20);
		assertEquals(View.VISIBLE, more.getVisibility());

		// The tabs shown again (after a logout) start from the kept first page and go on from it.
		PlazaActivity again = Robolectric.buildActivity(PlazaActivity.class).setup().get();
		ListView againList = list(again, R.id.plv_plaza);
		// A new plaza has its 20 rows as soon as it is built, taken from the kept first page
		// without waiting for the server.
		assertEquals(20, rows(againList));
		((PullToRefreshListView) again.findViewById(R.id.plv_plaza)).onScroll(againList, 0, againList.getCount(), againList.getCount());
		waitUntil(() -> rows(againList) == 23);
	}

	@Test
	public void likersComeTwentyAPageAfterTheFirstBatch() throws Exception {
		for (int i = 0; i < 21; i++) {
			// Each round makes a new guest user on the server and has that user like work 5004.
			String uid = new JSONObject(ContentScreens.post(mBase, "/userId", "vsn=1.2&ctype=1")).getString("uid");
			ContentScreens.post(mBase, "/praise", "vsn=1.2&ctype=1&uid=" + uid + "&cid=5004");
		}
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		ListView rank = list(plaza, R.id.plv_plaza);
		plaza.findViewById(R.id.rbtn_navbar_dub).performClick();
		waitUntil(() -> rows(rank) == 3);
		rank.performItemClick(row(rank, 0), 0, 0);
		PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class,
				shadowOf(plaza).getNextStartedActivity()).setup().get();
		waitUntil(() -> ((ListView) detail.findViewById(R.id.lv_persondetail)).getAdapter() != null);
		detail.findViewById(R.id.ll_praise).performClick();
		PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) praise.findViewById(R.id.lv_praise);
		ListView list = list(praise, R.id.lv_praise);
		View more = list.findViewById(R.id.pull_to_refresh_image);
		assertEquals(20, rows(list));
		assertEquals(View.VISIBLE, more.getVisibility());
		// Without a network (nothing answers at the address), loading more brings nothing.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "sHttpClient");
		AsyncHttpClient offline = new AsyncHttpClient();
		int nobody;
		try (ServerSocket socket = new ServerSocket(0)) {
			nobody = socket.getLocalPort();
		}
		offline.setProxy("127.0.0.1", nobody);
		// No retries and no timeout setting, so the failure comes back at once.
		offline.setMaxRetriesAndTimeout(0, 0);
		ReflectionHelpers.setStaticField(HttpUtils.class, "sHttpClient", offline);
		try {
			pull.onScroll(list, 0, list.getCount(), list.getCount());
			waitUntil(() -> mApp.getString(R.string.error_load).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ReflectionHelpers.setStaticField(HttpUtils.class, "sHttpClient", client);
		}
		// The failed load adds no rows.
		assertEquals(20, rows(list));
		// Back online, the next page is the one that failed.
		pull.onScroll(list, 0, list.getCount(), list.getCount());
		// The page that failed is requested again and brings one row, and the more indicator is
		// then hidden.
		waitUntil(() -> rows(list) == 21);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aWorkIsVotedOnceOnly() {
		// The plaza was shown before logging in.
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		ListView list = list(plaza, R.id.plv_plaza);
		// The login comes after the plaza list was loaded, so that list does not know which works
		// this user already voted for.
		login("10003");
		row(list, 1).findViewById(R.id.iv_plaza_item_isvoted).performClick();
		waitUntil(() -> text(row(list, 1), R.id.tv_plaza_item_vote_num).equals("2"));
		// The toast count is noted so that the second tap can be shown to produce no response.
		int toasts = ShadowToast.shownToastCount();
		// A second tap sends nothing.
		row(list, 1).findViewById(R.id.iv_plaza_item_isvoted).performClick();
		settle();
		// No new toast shows that the second tap sent no request.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("2赞", text(row(list, 1), R.id.tv_praise_below));

		// The list loaded before logging in does not know of an earlier vote: the server refuses it
		// and the player keeps its count.
		row(list, 0).findViewById(R.id.iv_play_video).performClick();
		Intent play = shadowOf(plaza).getNextStartedActivity();
		Content work = (Content) play.getParcelableArrayListExtra("contentlist").get(0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.getVideo()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		PlayContentActivity player = Robolectric.buildActivity(PlayContentActivity.class, play).setup().get();
		assertEquals("2赞", text(player, R.id.tv_playcontent_praise));
		player.findViewById(R.id.tv_playcontent_praise).performClick();
		// The server's refusal of a second vote is shown as a toast, and the player's count stays
		// at 2.
		waitUntil(() -> "你已经赞过这个作品了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2赞", text(player, R.id.tv_playcontent_praise));
		// Pulled down after the login, the ranking shows that vote.
		plaza.onRefresh();
		waitUntil(() -> rows(list) > 0 && shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_plaza_item_isvoted)).getDrawable())
				.getCreatedFromResId() == R.drawable.plaza_latest_bg_likenums_pressed);
	}

	@Test
	public void aCommentNeedsALoginAndTextAndGoesAsTheLoggedInUser() throws Exception {
		// My page is open in its tab the whole time.
		login("10003");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		ListView myList = list(mine, R.id.lv_mine);
		// The logged-in user's own page has a header and one work.
		waitUntil(() -> rows(myList) == 2);
		String myWork = text(row(myList, 1), R.id.tv_mine_item_name);
		// So is the plaza, where a work was opened earlier.
		PlazaActivity plaza = plaza(R.id.rbtn_navbar_left);
		ListView plazaList = list(plaza, R.id.plv_plaza);
		plazaList.performItemClick(row(plazaList, 0), 0, 0);
		PersonDetailActivity opened = Robolectric.buildActivity(PersonDetailActivity.class,
				shadowOf(plaza).getNextStartedActivity()).setup().get();
		// The work is opened by a guest, who logs in from its page.
		mApp.setUid(new JSONObject(ContentScreens.post(mBase, "/userId", "vsn=1.2&ctype=1")).getString("uid"));
		mApp.setIsLogin(false);

		Intent page = new Intent(mApp, MineActivity.class).putExtra("user_uid", "10002").putExtra("user_uname", "小红");
		MineActivity other = Robolectric.buildActivity(MineActivity.class, page).setup().get();
		ListView list = list(other, R.id.lv_mine);
		waitUntil(() -> rows(list) == 3);
		// Row 1 is the first work on this page; row 0 is the header.
		list.performItemClick(row(list, 1), 1, 1);
		PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class,
				shadowOf(other).getNextStartedActivity()).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.lv_persondetail);
		waitUntil(() -> comments.getAdapter() != null);
		int count = comments.getAdapter().getCount();
		EditText input = (EditText) detail.findViewById(R.id.et_comment);

		input.setText("真棒");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Without a login, sending shows an alert dialog instead of posting.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		login("10003");
		// Text that is only spaces is dropped: no dialog shows, and after settle the count of
		// comments is unchanged.
		input.setText("   ");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals(count, comments.getAdapter().getCount());

		input.setText("真棒");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Once logged in, the comment is added and shown under the logged-in user's name.
		waitUntil(() -> comments.getAdapter().getCount() == count + 1);
		boolean mine10003 = false;
		for (int i = 0; i < count + 1; i++) {
			View row = row(comments, i);
			mine10003 |= text(row, R.id.tv_video_content).equals("真棒") && text(row, R.id.tv_video_nickname).equals("乐乐");
		}
		assertTrue(mine10003);
		// The rows opened elsewhere stay as they were.
		assertEquals("小星星", text(row(plazaList, 0), R.id.tv_music_name));
		assertEquals("1评论", text(opened, R.id.tv_detail_comment_below));
		assertEquals(myWork, text(row(myList, 1), R.id.tv_mine_item_name));
		assertEquals(2, rows(myList));
	}

	@Test
	public void playingAWorkCountsThePlay() {
		Content work = new Content();
		work.setCid("5002");
		work.setVideo(mBase + "/media/work/5002.mp4");
		final Bundle[] counted = new Bundle[1];
		// The handler runs on the main looper, so the message with the counted plays is read on
		// the thread that waitUntil idles.
		Utils.doPlay(work, Robolectric.buildActivity(Activity.class).setup().get(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				counted[0] = msg.getData();
			}
		}, "10003");
		waitUntil(() -> counted[0] != null);
		// The seed's 5 plays and this one.
		assertEquals("6", counted[0].getString("watchTimes"));
	}

	@Test
	public void aBannerKeepsItsPictureWhenItsScreenIsMadeAgain() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The banner is added into the activity's content view under a tag so that it can be found
		// after recreation.
		controller.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, BannerFragment.newInstance(mBase + "/media/acc/101.png"), "banner").commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// The device is turned: the system makes the screen and its banner again.
		controller.recreate();
		// A non-null view means the system restored the fragment and built its view again.
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("banner").getView());
	}
}
