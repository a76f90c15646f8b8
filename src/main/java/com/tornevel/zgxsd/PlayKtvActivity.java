/*
 * Plays saved karaoke songs from a list through PlayContentView, with previous and next moving
 * along that list. Each song's record path decides the content type: ".aac" files get type "2" and
 * a portrait lock, others type "1" and sensor-driven orientation. onCreate sets up the first song
 * with initMediaPlayer, and playContent later switches songs with changePlayContent, loading
 * lyrics each time. PlayKtvHandler forwards only previous and next messages from the view.
 */
package com.tornevel.zgxsd;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tornevel.zgxsd.model.SavedSong;
import com.tornevel.zgxsd.widget.PlayContentView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PlayKtvActivity extends BaseActivity {
	private PlayContentView mPlayContentView;
	private SavedSong mSavedSong;
	private ArrayList<SavedSong> mSavedSongList;
	private String mContentType;
	private int mCurrentPosition;

	private PlayKtvHandler mHandler;

	/**
	 * The handler exists before onCreate, which hands it to the view's media player.
	 */
	public PlayKtvActivity() {
		mHandler = new PlayKtvHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playktv);
		mPlayContentView = (PlayContentView) findViewById(R.id.pcv_playktv);
		mSavedSongList = getIntent().getParcelableArrayListExtra(
				"saved_song_list");
		mCurrentPosition = getIntent().getIntExtra("position", 0);
		Log.d("TAG", "arraylist=" + mSavedSongList.toString());
		mSavedSong = mSavedSongList.get(mCurrentPosition);
		mPlayContentView.setPreviousNextFlag(true);
		// The segment is an empty string, not null, so the title becomes the song name followed by
		// a newline.
		setTitle(mSavedSong.getSong(), "");
		// Only the file extension is checked; for example "a.aac" gives type "2" and portrait,
		// while "a.mp4" gives type "1".
		if (mSavedSong.getRecordPath().endsWith(".aac")) {
			mContentType = "2";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			mContentType = "1";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		mPlayContentView.initMediaPlayer(mHandler, mSavedSong.getRecordPath(),
				mContentType);
		mPlayContentView
				.checkLrc(mSavedSong.getLyricPath(), null, 1);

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
	protected void onDestroy() {
		super.onDestroy();
		mPlayContentView.releaseMediaPlayer();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mPlayContentView.restartMediaPlayer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations hide the title bar and only resize the video surface.
		switch (this.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			hideTitleBar();
			mPlayContentView.adjustSurfaceView();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			hideTitleBar();
			mPlayContentView.adjustSurfaceView();
			break;
		}
	}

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
	 * At index 0 a toast is shown and the current song is kept.
	 */
	private void playPrevious() {
		int position = mCurrentPosition - 1;
		if (position < 0) {
			Toast.makeText(PlayKtvActivity.this, "没有上一首了", Toast.LENGTH_SHORT)
					.show();
		} else {
			playContent(position);
		}
	}

	/**
	 * With 4 songs at index 3, the next index 4 equals the size, so only a toast is shown.
	 */
	private void playNext() {
		int position = mCurrentPosition + 1;
		if (position == mSavedSongList.size()) {
			Toast.makeText(PlayKtvActivity.this, "已经是最后一首了",
					Toast.LENGTH_SHORT).show();
		} else {
			playContent(position);
		}
	}

	/**
	 * Repeats onCreate's per-song setup but switches the existing player with changePlayContent
	 * instead of creating one.
	 */
	private void playContent(int position) {
		mCurrentPosition = position;
		mSavedSong = mSavedSongList.get(mCurrentPosition);
		if (mSavedSong.getRecordPath().endsWith(".aac")) {
			mContentType = "2";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			mContentType = "1";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		setTitle(mSavedSong.getSong(), "");
		mPlayContentView.changePlayContent(mSavedSong.getRecordPath(),
				mContentType);
		mPlayContentView
				.checkLrc(mSavedSong.getLyricPath(), null, 1);
	}

	/**
	 * Unlike the dub handler there is no previous/next flag check, and every other message type is
	 * ignored.
	 */
	private static class PlayKtvHandler extends Handler {
		private SoftReference<PlayKtvActivity> mRef;

		public PlayKtvHandler(PlayKtvActivity act) {
			mRef = new SoftReference<PlayKtvActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayKtvActivity act = mRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case PlayContentView.MSG_PLAY_PREVIOUS:
				act.playPrevious();
				break;
			case PlayContentView.MSG_PLAY_NEXT:
				act.playNext();
				break;
			default:
				break;
			}
		}
	}

}
