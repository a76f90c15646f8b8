/*
 * Plays a dubbed clip by running two players side by side: the video segment inside
 * PlayContentView and a separate MediaPlayer for the recorded voice track. init picks one of three
 * sources from the launching intent: a saved-record list, a dub with its content, or a single
 * content. setPlayersPath then builds both file paths, initPlayers sets up the players and
 * playDubContent starts them together. PlayDubHandler receives the view's control messages and
 * mirrors pause, start, seek and completion onto the record player; it also handles message 19,
 * which carries a praise count. A local broadcast receiver, registered in init and unregistered in
 * onDestroy, keeps mContent and the user panel in step with praise and comment updates.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PlayContentView;
import com.tornevel.zgxsd.widget.UserView;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PlayDubActivity extends BaseActivity {
	private static final String TAG = "PlayDubActivity";
	// 本地视频
	private static final int FROM_LOCAL = 1;
	// 配音
	private static final int FROM_COMPARESUB = 2;
	// 排行
	private static final int FROM_RANK = 3;

	private PlayContentView mPlayContentView;
	private UserView mUserView;
	private LocalBroadcastManager mBroadcastManager;
	private MyReceiver mReceiver;
	private Dub mDub;
	private Content mContent;
	private SavedRecord mSavedRecord;
	private ArrayList<SavedRecord> mSavedRecordList;
	private ArrayList<Content> mContentList;
	private RelativeLayout mDubPhotoRL;
	/**
	 * Index into mSavedRecordList in local mode or mContentList otherwise; the praise handler also
	 * stores it in the application as the voted position.
	 */
	private int mCurrentPosition;
	private User mUser;

	/**
	 * Both paths are rebuilt by setPlayersPath whenever the current item changes: the video
	 * segment file and the voice recording played against it.
	 */
	private String mSegmentPath;
	private String mRecordPath;

	private MediaPlayer mRecordPlayer;
	private RecordPlayerListener mRecordPlayerListener;

	private PlayDubHandler mHandler;

	private String mUid;
	private TextView mVotesTv;
	private ZgxsdApplication app;
	DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	private int mScreenWidth;

	/**
	 * Holds one of FROM_LOCAL, FROM_COMPARESUB or FROM_RANK, fixed in init and used to choose
	 * list, paths and next-item behaviour.
	 */
	private int mFromWhere;
	private SmartImageView mAddedSiv;
	private int mWidth;
	private int mHeight;
	private ProgressDialog mWaitProgressDialog;

	/**
	 * The handler is created here, before onCreate, because init hands it to the video view and
	 * the HTTP service.
	 */
	public PlayDubActivity() {
		mHandler = new PlayDubHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screen width is read before init, which uses it to pick fixed photo margins.
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mScreenWidth = mDisplayMetrics.widthPixels;
		setContentView(R.layout.activity_playdub);
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both players pause here; onPause pauses only the video, so the voice track keeps playing
		// until onStop.
		mPlayContentView.pauseMediaPlayer();
		pauseRecordPlayer();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayContentView.releaseMediaPlayer();
		releaseRecordPlayer();
		// Matches the registration at the end of init.
		mBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mPlayContentView.pauseMediaPlayer();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes both players that onStop paused; restartRecordPlayer calls start without
		// checking state.
		mPlayContentView.restartMediaPlayer();
		restartRecordPlayer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the current orientation from resources; landscape hides the title bar, photo strip
		// and user panel so the video can take the screen, and portrait restores them.
		switch (this.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			hideTitleBar();
			mDubPhotoRL.setVisibility(View.GONE);
			mUserView.setVisibility(View.GONE);
			mPlayContentView.adjustSurfaceView();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			showTitleBar();
			mDubPhotoRL.setVisibility(View.VISIBLE);
			mUserView.setVisibility(View.VISIBLE);
			mPlayContentView.adjustSurfaceView();
			break;
		}
	}

	private void init() {
		mVotesTv = (TextView) findViewById(R.id.tv_playcontent_praise);
		app = (ZgxsdApplication) getApplication();
		mUid = app.getUid();
		mWaitProgressDialog = Utils.getWaitProgressDialog(this);
		mAddedSiv = (SmartImageView) findViewById(R.id.iv_added_photo);
		// Measuring with UNSPECIFIED specs gives the photo view its natural size before layout has
		// run, so its width and height can be copied into new layout params.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mAddedSiv.measure(widthSpec, heightSpec);
		mWidth = mAddedSiv.getMeasuredWidth();
		mHeight = mAddedSiv.getMeasuredHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
		// Margins are fixed for three exact widths, e.g. a 720-pixel-wide screen gets left 165 and
		// top 25; any other width keeps zero margins.
		if (mScreenWidth == 480) {
			params.setMargins(108, 25, 0, 0);
		} else if (mScreenWidth == 720) {
			params.setMargins(165, 25, 0, 0);
		} else if (mScreenWidth == 1080) {
			params.setMargins(245, 37, 0, 0);
		}
		mAddedSiv.setScaleType(ImageView.ScaleType.FIT_XY);
		mAddedSiv.setLayoutParams(params);

		mPlayContentView = (PlayContentView) findViewById(R.id.pcv_playdub);
		mDubPhotoRL = (RelativeLayout) findViewById(R.id.rl_dub_photo);
		mUserView = (UserView) findViewById(R.id.pcuv_playdub);

		Intent intent = getIntent();
		mPlayContentView.setDubTag(true);
		// Extras are checked in order: a saved-record list means local mode, a dub means compare
		// mode, and anything else is treated as rank mode, which expects a content extra.
		if (intent.hasExtra("saved_record_list")) {
			mFromWhere = FROM_LOCAL;

			mSavedRecordList = intent
					.getParcelableArrayListExtra("saved_record_list");
			mCurrentPosition = intent.getIntExtra("position", 0);
			mSavedRecord = mSavedRecordList.get(mCurrentPosition);
			mUserView.setVisibility(View.GONE);
			setTitle(mSavedRecord.getFilmName(), mSavedRecord.getSegment());
			mPlayContentView.setPreviousNextFlag(true);
			// An empty image string means the record has no user photo, so the view is left as is.
			if (!mSavedRecord.getUserImage().equals("")) {
				mAddedSiv.setImageURI(Uri.parse(mSavedRecord.getUserImage()));
			}
		} else if (intent.hasExtra("dub")) {
			mFromWhere = FROM_COMPARESUB;

			// Compare and rank modes clear the previous/next flag, so the handler ignores
			// previous, next and completion-advance messages there.
			mPlayContentView.hidePreviousNext();
			mPlayContentView.setPreviousNextFlag(false);
			mDub = intent.getParcelableExtra("dub");
			mContent = intent.getParcelableExtra("content");
			mUserView.updateView(mContent);
			setTitle(mDub.getFilmname(), mDub.getSegment());
			mAddedSiv.setImageUrl(mContent.getUserImage());
		} else {
			mFromWhere = FROM_RANK;
			
			mPlayContentView.hidePreviousNext();
			mPlayContentView.setPreviousNextFlag(false);
			mContent = intent.getParcelableExtra("content");
			// A user extra overrides the author id, name and icon on the content before the user
			// panel shows it.
			if (getIntent().hasExtra("user")) {
				mUser = getIntent().getParcelableExtra("user");
				Log.d(TAG, "user=" + mUser.toString());
				mContent.setUid(mUser.getUid());
				mContent.setUname(mUser.getUname());
				mContent.setUicon(mUser.getUicon());
			}
			mUserView.updateView(mContent);
			setTitle(mContent.getFilmname(), mContent.getSegment());
			mAddedSiv.setImageUrl(mContent.getUserImage());
		}

		// Order matters: paths must be set before initPlayers reads mSegmentPath, and players must
		// exist before playDubContent starts them.
		setPlayersPath();
		initPlayers();
		playDubContent();

		// 注册广播
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tornevel.zgxsd.praise");
		intentFilter.addAction("com.tornevel.zgxsd.comment");
		mBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	private void initPlayers() {
		mPlayContentView.initMediaPlayer(mHandler, mSegmentPath, "1");

		// One record player is created and reused for every item; playRecord resets it before each
		// new source.
		mRecordPlayer = new MediaPlayer();
		mRecordPlayerListener = new RecordPlayerListener();
		mRecordPlayer.setOnCompletionListener(mRecordPlayerListener);
	}

	private void playDubContent() {
		mPlayContentView.playContent();
		playRecord();
	}

	private void playRecord() {
		try {
			// reset returns the reused player to idle so a new source can be set; prepare runs
			// synchronously, and the duration is handed to the view before playback starts. Any
			// failure is only logged, and the video started by playDubContent carries on.
			mRecordPlayer.reset();
			mRecordPlayer.setDataSource(mRecordPath);
			mRecordPlayer.prepare();
			mPlayContentView.setRecordTime(true, mRecordPlayer.getDuration());
			mRecordPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only reached in local mode, since the handler checks the previous/next flag; at position 0
	 * it shows a toast and stays put.
	 */
	private void playPrevious() {
		int position = mCurrentPosition - 1;
		if (position < 0) {
			Toast.makeText(PlayDubActivity.this, "没有上一首了",
					Toast.LENGTH_SHORT).show();
		} else {
			mCurrentPosition = position;
			changePlayersPathToPlay();
		}
	}

	private void playNext() {
		int position = mCurrentPosition + 1;
		// Stops at the list end, e.g. with 3 records at position 2 the next index 3 equals the
		// size and only a toast is shown; rank mode does nothing.
		switch (mFromWhere) {
		case FROM_RANK:
			break;
		case FROM_LOCAL:
			if (position == mSavedRecordList.size()) {
				Toast.makeText(PlayDubActivity.this, "已经是最后一首了",
						Toast.LENGTH_SHORT).show();
			} else {
				mCurrentPosition = position;
				changePlayersPathToPlay();
			}
			break;
		case FROM_COMPARESUB:
			if (position == mContentList.size()) {
				Toast.makeText(PlayDubActivity.this, "已经是最后一首了",
						Toast.LENGTH_SHORT).show();
			} else {
				mCurrentPosition = position;
				changePlayersPathToPlay();
			}
			break;
		}
	}

	/**
	 * Refreshes the current item's data, rebuilds both paths, switches the video view to the new
	 * segment, then restarts both players.
	 */
	private void changePlayersPathToPlay() {
		switch (mFromWhere) {
		case FROM_LOCAL:
			mSavedRecord = mSavedRecordList.get(mCurrentPosition);
			setTitle(mSavedRecord.getFilmName(), mSavedRecord.getSegment());
			// Passing null clears the previous item's photo when the new record has none.
			mAddedSiv.setImageURI(mSavedRecord.getUserImage().equals("") ? null
					: Uri.parse(mSavedRecord.getUserImage()));
			break;
		case FROM_COMPARESUB:
			mContent = mContentList.get(mCurrentPosition);
		}
		setPlayersPath();
		mPlayContentView.changePlayContent(mSegmentPath, "1");
		playDubContent();
	}

	/**
	 * Local records take the segment from the record's aid and the voice from the saved-record
	 * folder; the other modes take the voice from the download folder via the content's video
	 * name, and the segment aid from the dub or the content.
	 */
	private void setPlayersPath() {
		switch (mFromWhere) {
		case FROM_LOCAL:
			mSegmentPath = DubUtils.SELECTED_SEGMENT_FOLDER
					+ mSavedRecord.getAid() + ".mp4";
			mRecordPath = DubUtils.SAVED_RECORD_FOLDER
					+ mSavedRecord.getRecordPath();
			break;
		case FROM_COMPARESUB:
			mSegmentPath = DubUtils.SELECTED_SEGMENT_FOLDER + mDub.getAid()
					+ ".mp4";
			mRecordPath = DubUtils.MP3_DOWNLOAD_FOLDER
					+ DubUtils.getMp3Path(mContent.getVideo());
			break;
		case FROM_RANK:
			mSegmentPath = DubUtils.SELECTED_SEGMENT_FOLDER
					+ mContent.getAid() + ".mp4";
			mRecordPath = DubUtils.MP3_DOWNLOAD_FOLDER
					+ DubUtils.getMp3Path(mContent.getVideo());
			break;
		}
	}

	private void pauseRecordPlayer() {
		// Pausing is skipped unless the player is actually playing.
		if (mRecordPlayer.isPlaying())
			mRecordPlayer.pause();
	}

	private void releaseRecordPlayer() {
		// After this the player is null and cannot be used again, so it is called only from
		// onDestroy.
		mRecordPlayer.stop();
		mRecordPlayer.release();
		mRecordPlayer = null;
	}

	private void restartRecordPlayer() {
		mRecordPlayer.start();
	}

	/**
	 * Joins the non-null parts, e.g. ("Film", "Scene 2") gives "Film\nScene 2", ("Film", null)
	 * gives "Film", and two nulls give an empty title.
	 */
	private void setTitle(String filmname, String segment) {
		if (filmname == null) {
			if (segment == null) {
				this.setTitle("");
			} else {
				this.setTitle(segment);
			}
		} else {
			if (segment == null) {
				this.setTitle(filmname);
			} else {
				this.setTitle(filmname + "\n" + segment);
			}
		}
	}

	/**
	 * When the voice track ends, the video is stopped so the clip ends with the recording.
	 */
	private class RecordPlayerListener implements OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mPlayContentView.stopMediaPlayer();
		}
	};

	/**
	 * Holds the activity through a SoftReference so pending messages do not keep it alive;
	 * messages arriving after it is gone are dropped.
	 */
	private static class PlayDubHandler extends Handler {
		private SoftReference<PlayDubActivity> mRef;

		public PlayDubHandler(PlayDubActivity act) {
			mRef = new SoftReference<PlayDubActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayDubActivity act = mRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case PlayContentView.MSG_PLAY_PREVIOUS:
				if (act.mPlayContentView.getPreviousNextFlag()) {
					act.playPrevious();
				}
				break;
			case PlayContentView.MSG_PLAY_NEXT:
				if (act.mPlayContentView.getPreviousNextFlag()) {
					act.playNext();
				}
				break;
			case PlayContentView.MSG_PLAY_COMPLETION:
				if (act.mPlayContentView.getPreviousNextFlag()) {
					// The record stops with the clip; a next item starts its own.
					act.pauseRecordPlayer();
					act.playNext();
					break;
				}
				// falls through to pause the record player
			case PlayContentView.MSG_PLAY_PAUSE:
				act.pauseRecordPlayer();
				break;
			// Resumes the voice track whenever the video view reports a start.
			case PlayContentView.MSG_PLAY_START:
				act.mRecordPlayer.start();
				break;
			case PlayContentView.MSG_PROGRESS_CHANGE:
				// seek the record player proportionally to the video position
				int dest = msg.arg1;
				int sMax = msg.arg2;
				int recordMax = act.mRecordPlayer.getDuration();
				// Worked example: video position 30000 of 60000 with a 50000-ms recording seeks to
				// 50000*30000/60000 = 25000.
				act.mRecordPlayer.seekTo((recordMax * dest) / sMax);
				break;
			// Dismisses the wait dialog shown by doPraise, marks the content as voted so doPraise
			// will not send again, updates the count label and icon, records the vote in the
			// application and broadcasts the updated content, which this activity's own receiver
			// also picks up.
			case 19:
				act.mWaitProgressDialog.dismiss();
				//防止多次点赞
				int praises = msg.getData().getInt("praise_praises");
				act.mContent.setIsVoted(1);
				act.mContent.setVote(praises + "");
				act.mVotesTv.setText(praises + "赞");
				Drawable img = act.getResources().getDrawable(
						R.drawable.content_btn_praise);
				// setCompoundDrawables draws using the drawable's own bounds, so they must be set
				// first or the icon has no size.
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				act.mVotesTv.setCompoundDrawables(null, img, null, null);
				act.app.setIsVoted(true);
				act.app.setVotePosition(act.mCurrentPosition);//保存已经点赞的位置
				act.app.setVoteNum(praises);
				Intent intent = new Intent("com.tornevel.zgxsd.praise");
				intent.putExtra("receiver_intent_content", act.mContent);
				act.mBroadcastManager.sendBroadcast(intent);
				Toast.makeText(act, R.string.content_vote,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both actions replace mContent with the broadcast copy and redraw the user panel from it.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive = " + action);
			if ("com.tornevel.zgxsd.praise".equals(action)) {
				mContent = intent.getParcelableExtra("receiver_intent_content");
				mUserView.updateView(mContent);
			} else if ("com.tornevel.zgxsd.comment".equals(action)) {
				mContent = intent.getParcelableExtra("receiver_intent_content");
				mUserView.updateView(mContent);
			}
		}
	}

	/**
	 * Opens the profile of the current content's author by id and name.
	 */
	public void onUserInfo(View view) {
		Intent intent = new Intent(this, MineActivity.class);
		intent.putExtra("user_uid", mContent.getUid());
		intent.putExtra("user_uname", mContent.getUname());
		startActivity(intent);
	}

	/**
	 * Sends a praise only for a logged-in user on content not yet voted; the wait dialog stays up
	 * until message 19 arrives.
	 */
	public void doPraise(View view) {
		// 如果登录则继续,如果没登录则不能点赞
		if (Utils.isLogin(this)) {
			if (mContent.getIsVoted() == 0) {
				mWaitProgressDialog.show();
				new UserHttpService(mHandler).praise(mUid, mContent.getCid());
			}
		} else {
			Utils.getLoginDialog(this).show();
		}
	}

	public void doComment(View view) {
		if (Utils.isLogin(this)) {
			Intent intent = new Intent(this, PersonDetailActivity.class);
			// The list is created on first use and the current content appended on each call; it
			// is sent with position 0 and a from_dub value of 3.
			if (mContentList == null) {
				mContentList = new ArrayList<Content>();
			}
			mContentList.add(mContent);
			intent.putExtra("contentlist", mContentList);
			intent.putExtra("content_position", 0);
			intent.putExtra("from_dub", 3);
			startActivity(intent);
		} else {
			Utils.getLoginDialog(this).show();
		}

	}
}
