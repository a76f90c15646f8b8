/*
 * Shows four paged ranking lists behind a tab bar and lets the user open, play and praise entries.
 * Each list and its last loaded page are kept in the application object, so switching tabs reuses
 * them instead of fetching again. Network replies come back through PlazaHandler: rank requests
 * get a handler tagged with their tab, while every other request uses the shared mHandler tagged
 * -1. Dub-style entries are played only after a two-part download check, whose counter the handler
 * advances. On the first launch only, the code asks the server for the latest version and offers
 * to download and install a newer package.
 */
package com.tornevel.zgxsd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.PlazaAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.http.ContentHttpService;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.http.VersionDetailHttp;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshBase;
import com.tornevel.zgxsd.widget.PullToRefreshListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PlazaActivity extends RadioGroupActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLoadMoreListener {
	private static final String TAG = "PlazaActivity";
	private ZgxsdApplication app;
	private ArrayList<Content> mContentKtvList;
	private ArrayList<Content> mContentKidStarList;
	private ArrayList<Content> mContentDubList;
	private ArrayList<Content> mContentNewSongList;
	private Content mContent;
	private ContentHttpService contentService;
	private PlazaAdapter mPlazaAdapter;
	private String mUid;
	private int mPage = 1;
	/**
	 * Page being requested. It is copied into mPage only when a rank reply succeeds. With mPage 2,
	 * a load-more asks for page 3; a failed reply leaves mPage at 2, so the next load-more asks
	 * for page 3 again.
	 */
	private int mTempPage = 1;
	private int mWhichSelect = 0;// 0 ktv;1dub;2kidstar;3new song
	private ProgressDialog mWaitProgressDialog;
	private ProgressDialog mDownProgressDialog;
	private SegmentHelper mSegmentHelper;
	/**
	 * Download counter for the entry being played. Message 5 adds 1 and message 7 adds 2, so it
	 * reaches 3 when both parts are present.
	 */
	private int mDownloadTag;
	private boolean mVersionChecked;
	private SharedPreferences mPref;
	private VersionDetailHttp mVersionDetailHttp;
	private PullToRefreshListView mPullToRefreshListView;
	private AlertDialog mVersionDialog;
	private String mVersionName;// 当前版本
	/**
	 * Shared handler for replies that do not belong to a rank tab: version, praise, watch counts
	 * and downloads.
	 */
	private Handler mHandler = new PlazaHandler(this, -1);
	private LocalBroadcastManager mBroadcastManager;
	private MyReceiver mReceiver;
	/**
	 * Row whose watch count is being updated; message 16 writes the new count to this index.
	 */
	private int mCurrentPlayPosition;
	/**
	 * Row opened on another screen, or -1 when none is open. The receiver moves it and uses it to
	 * find the row to replace.
	 */
	private int mPosition;
	/**
	 * Index found by indexOf when a praise is sent; message 19 marks this row.
	 */
	private int mCurrentPraisePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plaza);
		initView();
		initData();
		addListener();
		// initData has already read the cached KTV list. A null list means nothing is cached yet,
		// so an empty list is created here for the rank reply to append into.
		if (mContentKtvList == null) {
			mContentKtvList = new ArrayList<Content>();
			mWaitProgressDialog.show();
			getDataKtvRank(mPage);
		} else {
			mPullToRefreshListView.setNeedLoadingMore(mContentKtvList.size());
		}
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mVersionChecked = mPref.getBoolean("version", false);
		// The flag is saved before the request is sent, so the version check runs once per install
		// even if the request or the version lookup fails.
		if (!mVersionChecked) {
			mPref.edit().putBoolean("version", true).commit();
			try {
				mVersionName = getVersionName();
				mVersionDetailHttp = new VersionDetailHttp(mHandler);
				mVersionDetailHttp.getVersionDetail(mUid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取当前版本
	 * 
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不需要额外信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// Result is kept in mVersionName and compared with the server's version when message 102
		// arrives.
		return packInfo.versionName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in initData.
		mBroadcastManager.unregisterReceiver(mReceiver);
	}

	/**
	 * Tab changes restart paging at page 1. A tab with a cached list restores the list and its
	 * saved page. A tab without one creates an empty list and fetches page 1, showing the wait
	 * dialog until the handler dismisses it.
	 */
	private void addListener() {
		mNavbarRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPage = 1;
				mTempPage = 1;
				if (checkedId == R.id.rbtn_navbar_left) {
					mWhichSelect = 0;
					mContentKtvList = app.getContentKtvList();
					if (mContentKtvList == null) {
						mContentKtvList = new ArrayList<Content>();
						mWaitProgressDialog.show();
						getDataKtvRank(mPage);
					} else {
						mPlazaAdapter.setDataList(mContentKtvList);
						mPage = app.getContentKtvPage();
					}
					mPullToRefreshListView.setNeedLoadingMore(mContentKtvList.size());
				} else if (checkedId == R.id.rbtn_navbar_right) {
					mWhichSelect = 3;
					mContentNewSongList = app.getContentNewSongList();
					if (mContentNewSongList == null) {
						mContentNewSongList = new ArrayList<Content>();
						mWaitProgressDialog.show();
						getDataNewSongRank(mPage);
					} else {
						mPlazaAdapter.setDataList(mContentNewSongList);
						mPage = app.getContentNewSongPage();
					}
					mPullToRefreshListView.setNeedLoadingMore(mContentNewSongList.size());

				} else if (checkedId == R.id.rbtn_navbar_dub) {
					mWhichSelect = 1;
					mContentDubList = app.getContentDubList();
					if (mContentDubList == null) {
						mContentDubList = new ArrayList<Content>();
						mWaitProgressDialog.show();
						getDataDubRank(mPage);
					} else {
						mPlazaAdapter.setDataList(mContentDubList);
						mPage = app.getContentDubPage();
					}
					mPullToRefreshListView.setNeedLoadingMore(mContentDubList.size());

				} else if (checkedId == R.id.rbtn_navbar_kidstar) {
					mWhichSelect = 2;
					mContentKidStarList = app.getContentKidStarList();
					if (mContentKidStarList == null) {
						mContentKidStarList = new ArrayList<Content>();
						mWaitProgressDialog.show();
						getDataKidStarRank(mPage);
					} else {
						mPlazaAdapter.setDataList(mContentKidStarList);
						mPage = app.getContentKidStarPage();
					}
					mPullToRefreshListView.setNeedLoadingMore(mContentKidStarList.size());
				}
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked index is kept so broadcasts from the detail screen can find and
				// replace this row.
				mPosition = position;
				Intent squareIntent = new Intent(PlazaActivity.this, PersonDetailActivity.class);
				switch (mWhichSelect) {
					case 0:
						squareIntent.putExtra("contentlist", mContentKtvList);
						break;
					case 1:
						squareIntent.putExtra("contentlist", mContentDubList);
						break;
					case 2:
						squareIntent.putExtra("contentlist", mContentKidStarList);
						break;
					case 3:
						squareIntent.putExtra("contentlist", mContentNewSongList);
						break;
					default:
						break;
				}
				// The detail screen receives the whole list of the current tab plus the index, not
				// just the clicked entry.
				squareIntent.putExtra("content_position", position);
				startActivity(squareIntent);
			}
		});
	}

	/**
	 * Runs before addListener, so checking the left tab here does not fire the tab listener;
	 * onCreate loads the KTV list itself.
	 */
	private void initView() {
		mWaitProgressDialog = Utils.getWaitProgressDialog(PlazaActivity.this);
		mDownProgressDialog = Utils.getDownloadProgressDialog(PlazaActivity.this);
		mDownProgressDialog.setCancelable(false);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plv_plaza);
		// Matches the page size of 20 passed with every rank request.
		mPullToRefreshListView.setLoadMoreSize(20);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLoadMoreListener(this);
		mPullToRefreshListView.setPullToRefreshEnabled(true);
		mNavbarRg.check(R.id.rbtn_navbar_left);
	}

	/**
	 * Needs mPullToRefreshListView from initView for setAdapter, so initView must run first.
	 */
	private void initData() {
		app = (ZgxsdApplication) getApplication();
		mUid = app.getUid();
		mSegmentHelper = new SegmentHelper(this);
		mContentKtvList = app.getContentKtvList();
		mContentKidStarList = app.getContentKidStarList();
		mContentDubList = app.getContentDubList();
		mContentNewSongList = app.getContentNewSongList();
		mPage = app.getContentKtvPage();
		contentService = new ContentHttpService(mHandler);
		// The adapter starts with the cached KTV list, which may be null; the first rank reply
		// replaces it through setDataList.
		mPlazaAdapter = new PlazaAdapter(this, mContentKtvList, mHandler);
		mPullToRefreshListView.setAdapter(mPlazaAdapter);
		mPosition = -1;
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These four actions are handled by MyReceiver: two replace a row and two move mPosition.
		intentFilter.addAction("com.tornevel.zgxsd.praise");
		intentFilter.addAction("com.tornevel.zgxsd.comment");
		intentFilter.addAction("com.tornevel.zgxsd.preious");
		intentFilter.addAction("com.tornevel.zgxsd.next");
		mBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Each tab sends its own rank type (KTV 1, dub 2, kid star 3, new song 4) with 20 rows per
	 * page. Its reply goes to a fresh handler tagged with the tab index, so the reply can be
	 * matched to the tab that asked.
	 */
	public void getDataKtvRank(int page) {
		new ContentHttpService(new PlazaHandler(this, 0)).getRank(app.getUid(), 1, page, 20);
	}

	public void getDataDubRank(int page) {
		new ContentHttpService(new PlazaHandler(this, 1)).getRank(app.getUid(), 2, page, 20);
	}

	public void getDataKidStarRank(int page) {

		new ContentHttpService(new PlazaHandler(this, 2)).getRank(app.getUid(), 3, page, 20);
	}

	public void getDataNewSongRank(int page) {
		new ContentHttpService(new PlazaHandler(this, 3)).getRank(app.getUid(), 4, page, 20);
	}

	/**
	 * Holds the activity weakly and drops messages once it has been collected. The tag lets rank
	 * replies that arrive after the user has switched tabs be ignored.
	 */
	static class PlazaHandler extends Handler {
		private final WeakReference<PlazaActivity> mRef;
		private final int mRankSelect;// 排行请求所属的标签，其他请求为-1

		public PlazaHandler(PlazaActivity activity, int rankSelect) {
			mRef = new WeakReference<PlazaActivity>(activity);
			mRankSelect = rankSelect;
		}

		@Override
		public void handleMessage(Message msg) {
			PlazaActivity act = mRef.get();
			if (act == null) return;
			switch (msg.what) {
				case 1:
					act.resetView();
					act.mWaitProgressDialog.dismiss();
					// The refresh view and wait dialog are reset first, so a reply for a tab that
					// is no longer shown still ends the spinner but adds no rows.
					if (mRankSelect != act.mWhichSelect) {
						break;// 已切换到其他标签，不加入当前列表
					}
					@SuppressWarnings("unchecked")
					ArrayList<Content> contentList = msg.getData().getParcelableArrayList("getrank_list");
					// The requested page becomes the current page only here, on success.
					act.mPage = act.mTempPage;
					act.mPullToRefreshListView.setNeedLoadingMore(contentList.size());
					switch (act.mWhichSelect) {
						case 0:
							act.mContentKtvList.addAll(contentList);
							act.mPlazaAdapter.setDataList(act.mContentKtvList);
							// Only page 1 hands the list to the application; later pages add to
							// the same local list and only update the saved page number.
							if (act.mPage == 1) {
								act.app.setContentKtvList(act.mContentKtvList);
							}
							act.app.setContentKtvPage(act.mPage);
							break;
						case 1:
							act.mContentDubList.addAll(contentList);
							act.mPlazaAdapter.setDataList(act.mContentDubList);
							if (act.mPage == 1) {
								act.app.setContentDubList(act.mContentDubList);
							}
							act.app.setContentDubPage(act.mPage);
							break;
						case 2:
							act.mContentKidStarList.addAll(contentList);
							act.mPlazaAdapter.setDataList(act.mContentKidStarList);
							if (act.mPage == 1) {
								act.app.setContentKidStarList(act.mContentKidStarList);
							}
							act.app.setContentKidStarPage(act.mPage);
							break;
						case 3:
							act.mContentNewSongList.addAll(contentList);
							act.mPlazaAdapter.setDataList(act.mContentNewSongList);
							if (act.mPage == 1) {
								act.app.setContentNewSongList(act.mContentNewSongList);
							}
							act.app.setContentNewSongPage(act.mPage);
							break;
					}
					break;
				// Failed request: the adapter is bound to the current tab's list again. After a
				// failed pull-to-refresh, this is the list that onRefresh already emptied.
				case -1:
					act.mWaitProgressDialog.dismiss();
					act.resetView();
					Utils.showErrorMessage(act, msg.obj);
					switch (act.mWhichSelect) {
						case 0:
							act.mPlazaAdapter.setDataList(act.mContentKtvList);
							break;
						case 1:
							act.mPlazaAdapter.setDataList(act.mContentDubList);
							break;
						case 2:
							act.mPlazaAdapter.setDataList(act.mContentKidStarList);
							break;
						case 3:
							act.mPlazaAdapter.setDataList(act.mContentNewSongList);
							break;
					}
					break;
				// Message 5 adds 1, matching the record download that checkDownload starts for a
				// counter of 2.
				case 5:
					// 下载计数加1，计数为3时开始播放
					act.mDownloadTag++;
					if (act.mDownloadTag == 3) {
						act.toPlayVideo();
					}
					break;
				// Message 7 adds 2, matching the segment download that checkDownload starts for a
				// counter of 1. With a counter of 0 both arrive in either order: 0+1+2 or 0+2+1
				// gives 3.
				case 7:
					// 添加片段，下载计数加2，计数为3时开始播放
					DubUtils.addSelectedSegment(act, act.mContent);
					act.mDownloadTag += 2;
					if (act.mDownloadTag == 3) {
						act.toPlayVideo();
					}
					break;
				case 6:
					// The counter is not reset here; the next play calls checkDownload, which
					// computes it again.
					act.mDownProgressDialog.dismiss();
					Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
					break;
				case 19:
					act.mWaitProgressDialog.dismiss();
					Bundle bundle = msg.getData();
					String success = bundle.getString("praise_success");
					// A "false" result ends handling without changing the row.
					if ("false".equals(success)) {
						String message = bundle.getString("praise_repeat");
						Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
						return;
					}
					int praises = bundle.getInt("praise_praises");
					// The row was found by indexOf in onPraise, so it is the one the user tapped,
					// provided the tab has not changed since.
					act.getCurrentList().get(act.mCurrentPraisePosition).setIsVoted(1);
					act.getCurrentList().get(act.mCurrentPraisePosition).setVote(String.valueOf(praises));
					act.mPlazaAdapter.setDataList(act.getCurrentList());
					Toast.makeText(act, R.string.content_vote, Toast.LENGTH_SHORT).show();
					break;
				case 16:
					Bundle watchBundle = msg.getData();
					// On success the reply carries the new count as a string, which is written to
					// the row at mCurrentPlayPosition in the current tab.
					boolean isWatchSuccess = watchBundle.getBoolean("updatewatchtimes_success");
					if (isWatchSuccess) {
						String time = watchBundle.getString("updatewatchtimes_watchtimes");
						switch (act.mWhichSelect) {
							case 0:
								act.mContentKtvList.get(act.mCurrentPlayPosition).setPlayTime(time);
								act.mPlazaAdapter.setDataList(act.mContentKtvList);
								break;
							case 1:
								act.mContentDubList.get(act.mCurrentPlayPosition).setPlayTime(time);
								act.mPlazaAdapter.setDataList(act.mContentDubList);
								break;
							case 2:
								act.mContentKidStarList.get(act.mCurrentPlayPosition).setPlayTime(time);
								act.mPlazaAdapter.setDataList(act.mContentKidStarList);
								break;
							case 3:
								act.mContentNewSongList.get(act.mCurrentPlayPosition).setPlayTime(time);
								act.mPlazaAdapter.setDataList(act.mContentNewSongList);
								break;
						}
					}
					break;
				case 102:
					// 服务器版本较新时询问是否更新
					String versionId = msg.getData().getString("versionId");
					final String versionUrl = msg.getData().getString("newversionUrl4Android");
					// The dialog appears only when the installed version compares lower than the
					// server's.
					if (Utils.compareVersion(act.mVersionName, versionId) < 0) {
						act.mVersionDialog = new AlertDialog.Builder(act).setTitle(act.getResources().getString(R.string.whether_or_not_update)).setItems(new String[] { act.getResources().getString(R.string.update_version),
								act.getResources().getString(R.string.not_update) }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 is the update choice; the other item just closes the
								// dialog.
								if (which == 0) {
									act.downLoadApk(versionUrl);
								}
							}
						}).create();
						act.mVersionDialog.show();
					}
					break;
				case 8:
					Toast.makeText(act, act.getResources().getString(R.string.error_load_new_version), Toast.LENGTH_SHORT).show();
					break;
				// Any reply code not listed above shows the generic error.
				default:
					Utils.showDefaultErrorMessage(act);
					break;
			}
		}
	}

	/**
	 * Ends whichever indicator is active, whether pull-to-refresh or load-more.
	 */
	private void resetView() {
		if (mPullToRefreshListView.isRefreshing()) {
			mPullToRefreshListView.onRefreshComplete();
		}
		if (mPullToRefreshListView.isLoadingMore()) {
			mPullToRefreshListView.onLoadMoreComplete();
		}
	}

	@Override
	public void onLoadMore() {
		mPullToRefreshListView.onLoadMoreStart();
		// Only the page number is prepared here; mPage stays unchanged until the reply succeeds.
		mTempPage = mPage + 1;
		switch (mWhichSelect) {
			case 0:
				getDataKtvRank(mTempPage);
				break;
			case 1:
				getDataDubRank(mTempPage);
				break;
			case 2:
				getDataKidStarRank(mTempPage);
				break;
			case 3:
				getDataNewSongRank(mTempPage);
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Clearing before the request means the page-1 reply fills an empty list, and the handler
		// then hands it to the application again because mPage is 1.
		mPage = 1;
		mTempPage = 1;
		switch (mWhichSelect) {
			case 0:
				mContentKtvList.clear();
				getDataKtvRank(mPage);
				break;
			case 1:
				mContentDubList.clear();
				getDataDubRank(mPage);
				break;
			case 2:
				mContentKidStarList.clear();
				getDataKidStarRank(mPage);
				break;
			case 3:
				mContentNewSongList.clear();
				getDataNewSongRank(mPage);
				break;
		}
	}

	public void jumpToMine(View view) {
		// The row view is tagged with its Content entry, whose owner's uid and name open
		// MineActivity.
		Content content = (Content) view.getTag();
		Intent intent = new Intent(this, MineActivity.class);
		intent.putExtra("user_uid", content.getUid());
		intent.putExtra("user_uname", content.getUname());
		startActivity(intent);
	}

	public void onPlayVideo(View view) {
		if (contentService == null) {
			contentService = new ContentHttpService(mHandler);
		}
		// The play button is tagged with its row index, which also becomes the opened row for
		// broadcasts.
		mCurrentPlayPosition = (Integer) view.getTag();
		mPosition = mCurrentPlayPosition;
		switch (mWhichSelect) {
			case 0:
				onPlayKtvVideo();
				break;
			case 1:
				onPlayDubVideo();
				break;
			case 2:
				onPlayKidStarVideo();
				break;
			case 3:
				onPlayNewSongVideo();
				break;
		}
	}

	private void onPlayKtvVideo() {
		// KTV rows play directly: the player gets the whole list and the index, and a watch-count
		// update is sent, which comes back as message 16.
		Intent intent = new Intent(PlazaActivity.this, PlayContentActivity.class);
		intent.putExtra("position", mCurrentPlayPosition);
		intent.putParcelableArrayListExtra("contentlist", mContentKtvList);
		contentService.updateWatchTimes(mUid, mContentKtvList.get(mCurrentPlayPosition).getCid());
		startActivity(intent);
	}

	private void onPlayDubVideo() {
		mContent = mContentDubList.get(mCurrentPlayPosition);
		checkDownload();
	}

	private void onPlayKidStarVideo() {
		mContent = mContentKidStarList.get(mCurrentPlayPosition);
		toPlayMixVideo();
	}

	private void onPlayNewSongVideo() {
		mContent = mContentNewSongList.get(mCurrentPlayPosition);
		toPlayMixVideo();
	}

	private void toPlayMixVideo() {
		// Mode "1" plays the single entry directly. Mode "2" goes through the dub download check.
		// Any other mode does nothing.
		String mode = mContent.getMode();
		if ("1".equals(mode)) {
			Intent intent = new Intent(PlazaActivity.this, PlayContentActivity.class);
			intent.putExtra("content", mContent);
			contentService.updateWatchTimes(mUid, mContent.getCid());
			startActivity(intent);
		} else if ("2".equals(mode)) {
			checkDownload();
		}
	}

	private void checkDownload() {
		// The returned value lists the parts already stored: 0 none, 1 the record audio only, 2
		// the segment only, 3 both.
		mDownloadTag = DubUtils.checkDownloadToPlayDub(mContent.getAid(), DubUtils.getMp3Path(mContent.getVideo()));

		// 根据已下载的部分决定还需下载的内容
		switch (mDownloadTag) {
			// Nothing is stored: both downloads are started, and the counter climbs to 3 when both
			// finish.
			case 0:
				mDownProgressDialog.show();
				DubUtils.downloadSegment(PlazaActivity.this, mHandler, mContent.getAid(), mContent.getAccompaniment());
				DubUtils.downloadRecordMp3(PlazaActivity.this, mHandler, mContent.getVideo());
				break;
			case 1:
				mDownProgressDialog.show();
				DubUtils.downloadSegment(PlazaActivity.this, mHandler, mContent.getAid(), mContent.getAccompaniment());
				break;
			case 2:
				mDownProgressDialog.show();
				DubUtils.downloadRecordMp3(PlazaActivity.this, mHandler, mContent.getVideo());
				break;
			// Everything is present, so playback starts without a download.
			case 3:
				toPlayVideo();
				break;
		}

	}

	private void toPlayVideo() {
		// Also reached from the handler, where the download dialog is still showing.
		mDownProgressDialog.dismiss();
		Intent intent = new Intent(PlazaActivity.this, PlayDubActivity.class);
		intent.putExtra("content", mContent);
		startActivity(intent);
	}

	public void onPraise(View view) {
		// Users who are not logged in get the login dialog instead.
		if (!Utils.isLogin(this)) {
			Utils.getLoginDialog(this).show();
		} else {
			Content content = (Content) view.getTag();
			mCurrentPraisePosition = getCurrentList().indexOf(content);
			// An entry already marked as voted sends no request.
			if (content.getIsVoted() == 0) {
				mWaitProgressDialog.show();
				new UserHttpService(mHandler).praise(app.getUid(), content.getCid());
			}
		}
	}

	/**
	 * Returns the list of the tab at mWhichSelect, or null for any index other than 0 to 3.
	 */
	private ArrayList<Content> getCurrentList() {
		ArrayList<Content> list = null;
		switch (mWhichSelect) {
			case 0:
				list = mContentKtvList;
				break;
			case 1:
				list = mContentDubList;
				break;
			case 2:
				list = mContentKidStarList;
				break;
			case 3:
				list = mContentNewSongList;
				break;
		}
		return list;
	}

	/**
	 * 下载apk
	 */
	final void downLoadApk(final String apkPath) {
		// The download runs on a worker thread while this horizontal dialog shows progress as a
		// percentage.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		progressDialog.show();
		progressDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(apkPath, progressDialog);
					// Errors here are caught below and reported to mHandler as message 8, which
					// shows the load-failed toast.
					installApk(file);
					progressDialog.dismiss();
				} catch (Exception e) {
					progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 8;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 从服务器下载最新客户端
	 * 
	 * @param path 下载地址
	 * @param pd 进度对话框
	 * @return 下载的文件，sdcard不可用时为null
	 * @throws Exception
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// If external storage is not mounted, nothing is fetched and null is returned.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect timeout in milliseconds.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			int lengthOfFile = conn.getContentLength();
			pd.setMax(100);
			InputStream is = conn.getInputStream();
			// The package is written as zgxsd.apk in the root of external storage; each download
			// replaces the previous file.
			File file = new File(Environment.getExternalStorageDirectory(), "zgxsd.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Progress is the share of the reported length read so far. For a 512000-byte file,
			// 256000 bytes read gives 256000 * 100 / 512000 = 50.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total * 100 / lengthOfFile);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// A new-task flag is set on the intent, which hands the file to the system installer
		// through its package-archive MIME type.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Keeps rows in step with the detail screen. Praise and comment broadcasts replace the opened
	 * row with the content they carry. The "preious" and "next" actions move mPosition back or
	 * forward by one.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive = " + action);
			if ("com.tornevel.zgxsd.praise".equals(action)) {
				if (isOpenedRow(intent)) {
					// The row is replaced only when mPosition still points at an entry with the
					// same cid as the broadcast content.
					getCurrentList().set(mPosition, intent.getParcelableExtra("receiver_intent_content"));
					mPlazaAdapter.setDataList(getCurrentList());
				}
			} else if ("com.tornevel.zgxsd.comment".equals(action)) {
				if (isOpenedRow(intent)) {
					getCurrentList().set(mPosition, intent.getParcelableExtra("receiver_intent_content"));
					mPlazaAdapter.setDataList(getCurrentList());
				}
			} else if ("com.tornevel.zgxsd.preious".equals(action)) {
				// Only moves when a row is open. For example, after opening row 4, two "next"
				// broadcasts leave mPosition at 6.
				if (mPosition != -1) {
					mPosition--;
				}
			} else if ("com.tornevel.zgxsd.next".equals(action)) {
				if (mPosition != -1) {
					mPosition++;
				}
			}
		}

	}

	/**
	 * 广播的作品是否是打开的那一行（其他界面打开的作品不替换本列表的行）
	 */
	private boolean isOpenedRow(Intent intent) {
		Content content = intent.getParcelableExtra("receiver_intent_content");
		// The row must be open, inside the current list, and carry the same cid as the broadcast
		// content.
		return mPosition != -1 && mPosition < getCurrentList().size()
				&& getCurrentList().get(mPosition).getCid().equals(content.getCid());
	}
}
