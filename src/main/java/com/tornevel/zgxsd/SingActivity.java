/*
 * Runs the karaoke screen, which has three tabs: a remote accompaniment list fetched page by page
 * with a banner pager header, the downloaded songs kept in a local database, and the saved
 * recordings. Server and download results come back as messages to a static handler. The handler
 * updates the lists, the adapter and the list cache held by the application object. Tapping a
 * remote song downloads its lyric first (message 1) and then its accompaniment (message 2), and
 * only then stores it in the database. Paging keeps the requested page in mTempPage and copies it
 * to mPage only when that page's data arrives.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.BannerAdapter;
import com.tornevel.zgxsd.adapter.SingAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SingHelper;
import com.tornevel.zgxsd.http.DownloadTask;
import com.tornevel.zgxsd.http.SingHttpService;
import com.tornevel.zgxsd.http.UploadFileTask;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.SavedSong;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.CirclePageIndicator;
import com.tornevel.zgxsd.widget.PageIndicator;
import com.tornevel.zgxsd.widget.PullToRefreshBase;
import com.tornevel.zgxsd.widget.PullToRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 现场K歌
 * 
 * **/
public class SingActivity extends Activity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLoadMoreListener {

	/**
	 * Handler message code that opens a video picker through the parent activity, using request
	 * code 4.
	 */
	public static final int MSG_SELECT_VIDEO = 9999;
	/**
	 * Intent extra key; message 9 always sets it to 2.
	 */
	public static final String IA_SING_CHALLENGE = "challenge";

	/**
	 * Last page whose data has been applied to the list; the remote tab switch and init restore it
	 * from the application.
	 */
	private int mPage = 1;
	/**
	 * Page that has been requested but not yet received; message 100 copies it to mPage.
	 */
	private int mTempPage = 1;
	/**
	 * Item index chosen in the record-mode dialog; message 9 sends mWhich + 1, so video (0)
	 * becomes 1 and audio (1) becomes 2.
	 */
	private int mWhich;
	private int mDownloadPosition;
	/**
	 * Current tab, also passed to the adapter: 7 remote, 8 downloaded, 9 saved; it starts at 7 to
	 * match the tab that init checks by default.
	 */
	private int mWhichSelect = 7;

	/**
	 * While set, dispatchTouchEvent sends every touch event straight to this view; the banner page
	 * listener sets and clears it.
	 */
	private View mTouchTarget;
	private View bannerView;

	private LayoutInflater mLayoutInflater;

	private RadioGroup mRadioGroup;

	private PullToRefreshListView mPullToRefreshListView;

	private SingHelper mSingHelper;

	private SharedPreferences mPref;

	private ZgxsdApplication app;

	private AlertDialog mAudioOrVideoDialog;
	private AlertDialog mFreeAudioOrVideoDialog;

	private EditText mSearchEt;

	private ViewPager mBannerPager;

	private SingAdapter mSingAdapter;
	private BannerAdapter mBannerAdapter;

	private DownloadTask mDownloadTask;
	private SingHttpService mSingHttpService;
	private UploadFileTask mUploadFileTask;

	private ProgressDialog mWaitDialog;

	private Accompany mAccompany;

	private ArrayList<Accompany> mAccompanyList;
	private ArrayList<Accompany> mSelectedAccompanyList;

	private ArrayList<SavedSong> mSavedSongList;

	private String mUid;
	private ArrayList<String> mPictureList;

	private PageIndicator mIndicator;

	/**
	 * Created when the field is initialised, so it already exists when init passes it to
	 * SingHttpService.
	 */
	private Handler mHandler = new SingHandler(this);

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive;
	 * messages that arrive after it is gone are dropped.
	 */
	private static class SingHandler extends Handler {
		private final WeakReference<SingActivity> mRef;

		public SingHandler(SingActivity activity) {
			mRef = new WeakReference<SingActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SingActivity act = mRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			// The bundle carries "pic" (banner picture URLs) and "accompanylist" (one page of
			// songs).
			case 100: // 加载N行K歌图片及歌曲数据
				act.mWaitDialog.dismiss();
				act.resetView();
				act.mPage = act.mTempPage;
				act.mPictureList = msg.getData().getStringArrayList("pic");
				ArrayList<Accompany> accompanyList = (ArrayList<Accompany>) msg.getData().getSerializable("accompanylist");
				// Uses the size of the new page, not of the whole list, to decide whether another
				// page may exist.
				act.setNeedToLoadMore(accompanyList.size());
				// Page 1 (a first load or a refresh) replaces the list only now that its data has
				// arrived, so a failed refresh keeps the rows shown.
				if (act.mPage == 1) {
					act.mAccompanyList.clear();
				}
				act.mAccompanyList.addAll(accompanyList);
				// On page 1, the list and pictures are handed to the application. Every page records
				// its number there, so the cached list goes on from its own last page.
				if (act.mPage == 1) {
					act.app.setAccompanyList(act.mAccompanyList);
					act.app.setPictureList(act.mPictureList);
				}
				act.app.setAccompanyPage(act.mPage);
				act.mSingAdapter.setDataList(act.mAccompanyList, act.mWhichSelect);
				act.mBannerAdapter.setDataList(act.mPictureList);
				act.mIndicator.setViewPager(act.mBannerPager);
				break;
			// The bundle carries the saved lyric path and the list position of the song.
			case 1: // 下载K歌数据
				String lrcPath = msg.getData().getString("download_path"); // 下载完歌词之后
				// The song whose lyric arrived, which need not be the one tapped last; mAccompany stays
				// the tapped one, which the choice dialog acts on.
				int lyricWhich = msg.getData().getInt("which");
				Accompany lyricAccompany = act.mAccompanyList.get(lyricWhich);
				lyricAccompany.setLyric(lrcPath);
				// If the accompaniment file already exists, no download starts; message 2 is
				// posted directly with the same keys a finished download would use.
				if (act.isExist(SingUtils.SELECTED_SONG_FOLDER + lyricAccompany.getAid() + ".aac")) {
					Bundle bundle = new Bundle();
					bundle.putString("download_path", SingUtils.SELECTED_SONG_FOLDER + lyricAccompany.getAid() + ".aac");
					bundle.putInt("which", lyricWhich);
					Message message = Message.obtain(act.mHandler, 2);
					message.setData(bundle);
					act.mHandler.sendMessage(message);
					return;
				}
				// The values passed along are 2 and lyricWhich, the same message code and position
				// that the shortcut above posts.
				act.mDownloadTask = new DownloadTask(act, act.mHandler, lyricAccompany.getAid() + ".aac", 2, lyricWhich);
				if (Utils.getAndroidSDKVersion() >= 11) {
					// From API 11 on, AsyncTask.execute runs tasks one at a time. The shared thread
					// pool lets this download run alongside others.
					act.mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lyricAccompany.getAccompaniment());
				} else {
					act.mDownloadTask.execute(lyricAccompany.getAccompaniment());
				}
				break;
			// Records the song in the database, marks it state 3 and resets that row's progress to
			// 0.
			case 2: // 伴奏下载完成之后
				int downloadWhich = msg.getData().getInt("which");
				Accompany accompany = act.mAccompanyList.get(downloadWhich);
				act.mSingHelper.addSelectedSong(accompany);
				accompany.setDownloadState(3);
				act.mSingAdapter.setProgress(0, downloadWhich, 3);
				break;
			// A missing "download_state" counts as 0.
			case 4: // 设置下载进度条
				Bundle downBundle = msg.getData();
				int state = downBundle.getInt("download_state", 0);
				int which = downBundle.getInt("which");
				int progress = downBundle.getInt("progress");
				act.mSingAdapter.setProgress(progress, which, state);
				break;
			case 6: // 下载失败
				// Marks mAccompany, the song tapped last, as state 1.
				act.mAccompany.setDownloadState(1);
				act.mSingAdapter.notifyDataSetChanged();
				Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
				break;
			case 9: // 进入录制界面
				// Uses the local accompaniment file in place of the remote address when one
				// exists, then starts recording with the lyric path from the bundle.
				String lyricPath = msg.getData().getString("download_path");
				if (act.isExist(SingUtils.SELECTED_SONG_FOLDER + act.mAccompany.getAid() + ".aac")) {
					act.mAccompany.setAccompaniment(SingUtils.SELECTED_SONG_FOLDER + act.mAccompany.getAid() + ".aac");
				}
				act.mAccompany.setLyric(lyricPath);
				Bundle bundle = new Bundle();
				bundle.putParcelable("accompany", act.mAccompany);
				Intent singIntent = new Intent(act, RecordingActivity.class);
				singIntent.putExtra("which", act.mWhich + 1);
				singIntent.putExtra(IA_SING_CHALLENGE, 2);
				singIntent.putExtras(bundle);
				act.startActivity(singIntent);
				break;
			case -1:
				// Error path: stops the wait and refresh indicators and shows msg.obj as the
				// message when it is set.
				act.mWaitDialog.dismiss();
				act.resetView();
				if (msg.obj != null) {
					Utils.getErrorDialog(act, (String) msg.obj).show();
				} else {
					Utils.showDefaultErrorMessage(act);
				}
				break;
			case 11: // 上传成功，提示已由UploadFileTask显示
				break;
			case MSG_SELECT_VIDEO:
				// The result goes to the parent activity with request code 4, the same code as the
				// dialog's import choice.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				act.getParent().startActivityForResult(intent, 4);
				break;
			default:
				// Any unlisted code shows the generic error message.
				Utils.showDefaultErrorMessage(act);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sing);
		setTitle(R.string.title_sing);
		init();
		addListener();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the banner is being dragged, events bypass normal dispatch. The first event the
		// pager does not handle clears the target and returns false, and that event is not
		// dispatched normally.
		boolean handled = false;
		if (mTouchTarget != null) {
			handled = mTouchTarget.onTouchEvent(ev);
			if (!handled) {
				mTouchTarget = null;
			}
		} else {
			handled = super.dispatchTouchEvent(ev);
		}
		return handled;
	}

	/**
	 * 产生banner试图
	 * 
	 * **/
	private View generateBannerView() {
		// Needs bannerView to be inflated already; init inflates it before calling this method.
		mBannerPager = (ViewPager) bannerView.findViewById(R.id.vp_sing_banner);
		mIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.sing_common_indcator);

		mBannerAdapter = new BannerAdapter(this, mPictureList);
		mBannerPager.setAdapter(mBannerAdapter);

		return bannerView;
	}

	/**
	 * 监听事件
	 * 
	 * **/
	private void addListener() {

		// Each tab switch changes the mode, swaps the data and turns refresh and load-more on or
		// off. Only the remote tab can page.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab switch restarts paging at page 1; the remote list shown again from the
				// application goes on from the page it reached.
				mPage = 1;
				if (checkedId == R.id.rbtn_sing_remote_music) {// 远程K歌
					bannerView.setVisibility(View.VISIBLE);
					mWhichSelect = 7;
					// Reuses the application's cached list; the server is asked for page 1 only
					// when there is none.
					mAccompanyList = app.getAccompanyList();
					if (mSingAdapter == null) {
						mSingAdapter = new SingAdapter(SingActivity.this, mAccompanyList, mWhichSelect);
					}
					mPullToRefreshListView.setAdapter(mSingAdapter);
					if (mAccompanyList == null) {
						mAccompanyList = new ArrayList<Accompany>();
						mWaitDialog.show();
						getData(mPage);
					} else {
						mSingAdapter.setDataList(mAccompanyList, mWhichSelect);
						mPage = app.getAccompanyPage();
					}
					mPullToRefreshListView.setPullToRefreshEnabled(true);
					mPullToRefreshListView.setLoadMoreEnabled(true);
					mPullToRefreshListView.setNeedLoadingMore(mAccompanyList.size());
				} else if (checkedId == R.id.rbtn_sing_clicked) { // 已点K歌
					mWhichSelect = 8;
					bannerView.setVisibility(View.GONE);
					// Downloaded and saved songs are read again from the database on every switch,
					// so deletions and new downloads show up.
					mSelectedAccompanyList = mSingHelper.querySelectedSong();
					if (mSingAdapter == null) {
						mSingAdapter = new SingAdapter(SingActivity.this, mSelectedAccompanyList, mWhichSelect);
					}
					mPullToRefreshListView.setPullToRefreshEnabled(false);
					mPullToRefreshListView.setLoadMoreEnabled(false);
					mSingAdapter.setDataClickedList(mSelectedAccompanyList, mWhichSelect);
				} else if (checkedId == R.id.rbtn_sing_existing) { // 已有K歌
					mWhichSelect = 9;
					bannerView.setVisibility(View.GONE);
					mSavedSongList = mSingHelper.querySavedSong();
					if (mSingAdapter == null) {
						mSingAdapter = new SingAdapter(SingActivity.this, mSavedSongList, mWhichSelect);
					}
					mPullToRefreshListView.setPullToRefreshEnabled(false);
					mPullToRefreshListView.setLoadMoreEnabled(false);
					mSingAdapter.setDataSavedList(mSavedSongList, mWhichSelect);
				}
			}
		});

		// ViewPager scroll states are 0 idle, 1 dragging and 2 settling. Going from idle to
		// dragging sends touches to the pager; reaching settling or idle from a non-idle state
		// releases them.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private int mPreviousState = 0;

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mPreviousState == 0) {
					if (state == 1) {
						mTouchTarget = mBannerPager;
					}
				} else if (state == 0 || state == 2) {
					mTouchTarget = null;
				}
				mPreviousState = state;
			}
		});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only saved recordings open the player, which receives the whole list and the
				// tapped position.
				if (mWhichSelect == 9) {
					Intent intent = new Intent(SingActivity.this, PlayKtvActivity.class);
					intent.putParcelableArrayListExtra("saved_song_list", mSavedSongList);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化
	 * 
	 * **/
	private void init() {
		// Order matters here. The header is inflated before generateBannerView needs it, and the
		// HTTP service exists before getData runs.
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSingHelper = new SingHelper(this);
		app = (ZgxsdApplication) getApplication();
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_sing);
		// No change listener is attached yet, so checking the default tab runs no tab code; init
		// loads the remote data itself below.
		mRadioGroup.check(R.id.rbtn_sing_remote_music);// 设置远程K歌是默认选中的

		mLayoutInflater = LayoutInflater.from(this);
		bannerView = mLayoutInflater.inflate(R.layout.header_sing_vp, null);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_mine);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLoadMoreListener(this);

		mSearchEt = (EditText) bannerView.findViewById(R.id.et_search);

		mWaitDialog = Utils.getWaitProgressDialog(this);

		// Restores the list, page and banner pictures cached in the application from an earlier
		// visit.
		mAccompanyList = app.getAccompanyList();
		mPage = app.getAccompanyPage();
		mPictureList = app.getPictureList();
		mSingAdapter = new SingAdapter(this, mAccompanyList, mWhichSelect);
		mSingAdapter.setBannerView(generateBannerView());
		mPullToRefreshListView.setAdapter(mSingAdapter);
		mUid = app.getUid();
		mSingHttpService = new SingHttpService(mHandler);
		// On the first visit the lists start empty and the page recorded in the application is
		// fetched behind the wait dialog.
		if (mAccompanyList == null) {
			mPictureList = new ArrayList<String>();
			mAccompanyList = new ArrayList<Accompany>();
			mWaitDialog.show();
			getData(mPage);
		} else {
			mBannerAdapter.setDataList(mPictureList);
			mIndicator.setViewPager(mBannerPager);
		}

		// Built once and reused by both the remote and downloaded tabs. Its items are 0 record
		// video, 1 record audio and 2 import a local video; mAccompany must already be set when it
		// is shown.
		mAudioOrVideoDialog = new AlertDialog.Builder(this).setTitle("录制方式").setItems(new String[] { "录制视频", "录制声音", "导入本地视频" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWhich = which;
				// The import choice stores aid and song name in default preferences, then starts a
				// video picker through the parent activity with request code 4.
				if (which == 2) {
					// 先储存好aid和song
					mPref.edit().putInt("aid", mAccompany.getAid()).commit();
					mPref.edit().putString("song_name", mAccompany.getSong()).commit();
					// 启动Intent来选择视频
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					intent.setType("video/*");
					getParent().startActivityForResult(intent, 4);
					return;
				} else {
					// Message 9 is posted only when the lyric file is already stored locally;
					// otherwise the tap does nothing.
					if (isExist(SingUtils.LRC_FOLDER + mAccompany.getAid() + ".lrc")) {
						// 歌词已存在，直接进入录制界面
						Bundle bundle = new Bundle();
						if (which == 0) {
							bundle.putInt("which", RecordingActivity.RECORD_BY_VIDEO);
						} else if (which == 1) {
							bundle.putInt("which", RecordingActivity.RECORD_BY_AUDIO);
						}
						bundle.putString("download_path", SingUtils.LRC_FOLDER + mAccompany.getAid() + ".lrc");
						Message msg = Message.obtain(mHandler, 9);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			}
		}).create();
	}

	/**
	 * 获取K歌列表
	 * 
	 * **/
	private void getData(int page) {
		// Asks for 20 rows per page; setNeedToLoadMore treats a full page of 20 as a sign that
		// more may follow.
		mSingHttpService.accompanyList(mUid, page, 20);
	}

	/**
	 * 
	 * 查看K歌规则
	 * 
	 * **/
	public void onRightClick(View view) {
		Intent singIntent = new Intent(this, SingRuleActivity.class);
		startActivity(singIntent);
	}

	/**
	 * 现场K歌,判断选择录制是视频还是声音
	 * 
	 * **/
	public void onSingOption(View view) {
		// Stores the choice plus one (1 video, 2 audio) under "which", then opens an audio picker
		// through the parent activity with request code 3.
		mFreeAudioOrVideoDialog = new AlertDialog.Builder(this).setTitle("录制方式").setItems(new String[] { "录制视频", "录制声音" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				getParent().startActivityForResult(intent, 3);
				mPref.edit().putInt("which", which + 1).commit();
			}
		}).create();
		mFreeAudioOrVideoDialog.show();
	}

	/**
	 * 判断是否需要加载更多
	 * 
	 * **/
	private void setNeedToLoadMore(int size) {
		// Example: a page of 20 rows keeps load-more enabled; a page of 13 is taken as the last
		// one.
		if (mPullToRefreshListView.getVisibility() == View.VISIBLE) {
			if (size == 20) {// 说明可能还有更多的数据
				mPullToRefreshListView.setNeedLoadingMore(true);
			} else {
				mPullToRefreshListView.setNeedLoadingMore(false);
			}
		}
	}

	/**
	 * 
	 * 恢复刷新状态
	 * 
	 * **/
	private void resetView() {
		// Ends whichever indicator is running. It runs on both success and error, so the list
		// never stays stuck in a refreshing state.
		if (mPullToRefreshListView.isRefreshing()) {
			mPullToRefreshListView.onRefreshComplete();
		}
		if (mPullToRefreshListView.isLoadingMore()) {
			mPullToRefreshListView.onLoadMoreComplete();
		}
	}

	@Override
	public void onLoadMore() {
		// With mPage 3, page 4 is requested. mPage changes only when data arrives, so after a
		// failure the next attempt asks for page 4 again.
		mPullToRefreshListView.onLoadMoreStart();
		mTempPage = mPage + 1;
		getData(mTempPage);
	}

	@Override
	public void onRefresh() {
		// Only the requested page is set here; message 100 replaces the list with page 1 and commits
		// the page once the data arrives.
		mTempPage = 1;
		getData(mTempPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * 远程K歌
	 * 
	 * **/
	public void remoteMusic(View view) {
		// The tapped view's tag must hold the row position as an Integer; what happens next
		// depends on the current tab.
		mDownloadPosition = (Integer) view.getTag();

		switch (mWhichSelect) {

		case 7:// 远程K歌列表
			mAccompany = mAccompanyList.get(mDownloadPosition);

			// In the database with the file present, the dialog opens. In the database with the
			// file missing, only the record is removed on this tap. With a file but no record, the
			// song is added as state 3. With neither, the lyric download starts.
			if (mSingHelper.checkSongInDatabase(mAccompany.getAid())) {// 若数据库中有
				if (SingUtils.checkDownloadAccompaniment(mAccompany.getAid())) {// 存在
					mAudioOrVideoDialog.show();
				} else {// 若数据库中有 但本地伴奏被删除，则删除数据库
					mSingHelper.deleteSelectedSong(mAccompany.getAid());
				}
			} else {// 如果数据库中没有

				if (SingUtils.checkDownloadAccompaniment(mAccompany.getAid())) { // 若本地存在伴奏，则加入数据库
					mSingHelper.addSelectedSong(mAccompany);
					mAccompany.setDownloadState(3);
					mSingAdapter.notifyDataSetChanged();
				} else { // 如果不存在 就下载
					// State 2 marks the row as downloading. The lyric comes first; message 1 then
					// fetches the accompaniment for the same position.
					mAccompany.setDownloadState(2);
					mSingAdapter.notifyDataSetChanged();
					mDownloadTask = new DownloadTask(this, mHandler, mAccompany.getAid() + ".lrc", 1, mDownloadPosition);
					if (Utils.getAndroidSDKVersion() >= 11) {
						mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAccompany.getLyric());
					} else {
						mDownloadTask.execute(mAccompany.getLyric());
					}
				}
			}
			break;
		case 8:// 已点K歌，选择录制方式

			// Downloaded songs skip all checks and go straight to the record-mode dialog.
			mAccompany = mSelectedAccompanyList.get(mDownloadPosition);
			Log.d("TAG", "accompany=" + mAccompany.toString());
			mAudioOrVideoDialog.show();

			break;

		case 9:
			// Uploads the tapped recording; recordFile stays null when the song has no record
			// path.
			SavedSong savedSong = mSavedSongList.get(mDownloadPosition);
			File recordFile = null;
			if (savedSong.getRecordPath() != null) {
				recordFile = new File(savedSong.getRecordPath());
			}

			mUploadFileTask = new UploadFileTask(this, mHandler);

			mUploadFileTask.postVideo(app.getUid(), null, recordFile, 0.0, 0.0, 2, savedSong.getSong(), savedSong.getAid(), savedSong.getTitle(), 1, null, null, savedSong.getHeadset());
			break;
		}
	}

	/**
	 * Checks only that the path exists on disk, whatever it points to.
	 */
	private boolean isExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 
	 * 删除数据库中的已点歌曲
	 * 
	 * **/
	public void onDeleteSelectedSong(View view) {
		// Deletes the database row first, then the in-memory entry, then hands the shortened list
		// back to the adapter. Downloaded songs are keyed by aid, saved ones by id.
		int position = (Integer) view.getTag();

		switch (mWhichSelect) {
		case 8:
			mSingHelper.deleteSelectedSong(mSelectedAccompanyList.get(position).getAid());
			mSelectedAccompanyList.remove(position);
			mSingAdapter.setDataClickedList(mSelectedAccompanyList, 8);
			break;
		case 9:
			mSingHelper.deleteSavedSong(mSavedSongList.get(position).getId());
			mSavedSongList.remove(position);
			mSingAdapter.setDataSavedList(mSavedSongList, 9);
			break;
		}
	}

	/**
	 * 搜索
	 * 
	 * **/
	public void doSearch(View view) {
		// Leading and trailing spaces are trimmed, and a blank query does nothing. The search
		// screen gets the text with mode "1".
		String searchContent = mSearchEt.getText().toString().trim();
		if (!"".equals(searchContent)) {
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("search_content", searchContent);
			intent.putExtra("search_mode", "1");
			startActivity(intent);
		}
	}

}
