/*
 * Plays one media item in an inflated layout, either as video on a SurfaceView or as audio behind
 * a background image, with a seek bar, time labels and a lyric view kept in step with the player.
 * The caller first calls initMediaPlayer with its own Handler, which builds the player and
 * registers the surface callback. When the surface is created, or once checkLrc has loaded lyrics,
 * playContent prepares the source asynchronously, and onPrepared starts it. User actions, seeks
 * and completion go to the caller's Handler as the MSG_ codes. The inner PlayHandler, reached
 * through a weak reference, takes progress ticks and lyric download results. Two runnables repost
 * themselves every 100 ms until releaseMediaPlayer removes them.
 */
package com.tornevel.zgxsd.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.http.DownloadTask;
import com.tornevel.zgxsd.model.LyricContent;
import com.tornevel.zgxsd.utils.LrcRead;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 播放媒体的布局
 *
 */
public class PlayContentView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "Zgxsd.PlayContentView";

	/**
	 * 用于给主线程发送的Handler消息
	 * MSG_PLAY_PREVIOUS 播放上一首
	 * MSG_PLAY_NEXT 播放下一首
	 * MSG_PLAY_COMPLETION 播放完成
	 * MSG_PLAY_PAUSE 暂停播放
	 * MSG_PLAY_START 继续播放
	 * MSG_PROGRESS_CHANGE 控制改变
	 */
	public static final int MSG_PLAY_PREVIOUS = 10;
	public static final int MSG_PLAY_NEXT = 11;
	public static final int MSG_PLAY_COMPLETION = 12;
	public static final int MSG_PLAY_PAUSE = 13;
	public static final int MSG_PLAY_START = 14;
	public static final int MSG_PROGRESS_CHANGE = 15;
	
	/**
	 * Made visible only for content type "1", and playContent attaches the player's display only
	 * for that type.
	 */
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ImageView mPlayOrPauseIv;
	private ImageView mPreviousIv;
	private ImageView mNextIv;
	private ImageView mContentbgIv;	// 图片媒体类型显示的图片
	private TextView mWorkCurrentTimeTv;	// 当前播放时间
	private TextView mWorkAllTimeTv;	// 当前播放媒体总时间
	private SeekBar mSeekBar;
	private ProgressDialog mWaitProgressDialog;	// 等待提示框
	
	private LyricView mLyricView;
	
	// 媒体播放器
	private MediaPlayer mMediaPlayer;
	// 修改surfaceView尺寸的变量
	private Context mContext;
	/**
	 * Pixel size of the default display, read in the constructor and again by the public
	 * adjustSurfaceView; these are the bounds the video is fitted into.
	 */
	private int mScreenHeight;
	private int mScreenWidth;
	private SurfaceCallback mSurfaceCallback;
	private List<LyricContent> mLyricList = new ArrayList<LyricContent>();// 存放歌词列表对象
	
	// 歌词显示相关变量
	private LrcRead mLrcRead;// 读取歌词类的对象
	/**
	 * Kept between getIndex calls, so when no lyric line matches the current time, the last match
	 * stays highlighted.
	 */
	private int index = 0;// 歌词检索值
	/**
	 * Both times are refreshed only while the player is playing, so a paused player keeps its last
	 * values.
	 */
	private int mCurrentTime = 0;// 歌曲当前时间
	private int mCountTime = 0;// 歌曲总时间
	
	/**
	 * Set to true only by pauseMediaPlayer. The play/pause button does not change it. The surface
	 * callbacks use it to choose between restarting playback and reattaching the display.
	 */
	private boolean mIsPause;	// 暂停状态标志
	private boolean mIsDub;		// 录音模式标志
	private boolean mHasRecord;	// 判断是否配音录音的标志
	// 是否有上一首、下一首功能
	private boolean mPreviousNextFlag;
	private String mLrcPath;
	/**
	 * Created with the view, so it runs on the thread that built the view; it handles progress
	 * ticks and DownloadTask results.
	 */
	private Handler mHandler = new PlayHandler(this);
	/**
	 * Supplied by initMediaPlayer, which must run before any button is clicked or playback
	 * completes, since those paths send to it without a null check.
	 */
	private Handler mMainHandler;
	private int mRecordTime;	// 配音录音时间
	private String mVideoPath;
	/**
	 * "1" shows video on the surface, "2" shows the image, "3" shows the image plus an
	 * unknown-type toast.
	 */
	private String mContentType;
	
	/**
	 * Runs for 3 s with no-op 1 s ticks and then hides the controls. onTouchEvent starts it when
	 * showing the bar and cancels it when hiding.
	 */
	private CountDownTimer mHideTimer = new CountDownTimer(3000, 1000) {
		public void onTick(long millisUntilFinished) {
		}
		public void onFinish() {
			hideControlBar();
		}
	};
	
	private Runnable mSeekBarRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposting before sending keeps the 100 ms tick going until releaseMediaPlayer
			// removes it; message 2 skips work while the player is not playing.
			mHandler.postDelayed(mSeekBarRunnable, 100);
			mHandler.sendEmptyMessage(2);
		}
	};
	
	private Runnable mLyricRunnable = new Runnable() {
		@Override
		public void run() {
			mLyricView.SetIndex(getIndex());
			mLyricView.invalidate();
			// Started by initLrc and stopped only by releaseMediaPlayer.
			mHandler.postDelayed(mLyricRunnable, 100);
		}
	};
	
	public PlayContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// init runs before the screen size is read; nothing in init uses the size.
		init(mContext);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
	    mScreenHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 初始化各项数据和界面
	 * @param context
	 */
	private void init(Context context) {
		// Inflated without a parent and added as the child, so findViewById in initView searches
		// this view's subtree.
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_playcontent, null);
		addView(contentView);
		mIsDub = false;
		mIsPause = false;
		mHasRecord = false;
		initView();
		addListener();
		// Created here but only registered with the holder in initMediaPlayer(Handler, String,
		// String).
		mSurfaceCallback = new SurfaceCallback();
	}
	
	/**
	 * 获取各组件
	 */
	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_playcontent_content);
		mPlayOrPauseIv = (ImageView) findViewById(R.id.iv_playcontent_play);
		mPreviousIv = (ImageView) findViewById(R.id.iv_playcontent_previous);
		mNextIv = (ImageView) findViewById(R.id.iv_playcontent_next);
		mContentbgIv = (ImageView) findViewById(R.id.iv_playcontent_bg);
		mLyricView = (LyricView) findViewById(R.id.tv_LyricShow);
		mWorkCurrentTimeTv = (TextView) findViewById(R.id.tv_workplaytime);
		mWorkAllTimeTv = (TextView) findViewById(R.id.tv_workalltime);
		mSeekBar = (SeekBar) findViewById(R.id.sb_playcontent_timer);
		mSeekBar.setOnSeekBarChangeListener(this);
		// One dialog is reused: playContent shows it, and onPrepared, onError and PlayHandler's
		// error branches dismiss it.
		mWaitProgressDialog = Utils.getWaitProgressDialog(mContext);
		mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 设置监听器
	 */
	private void addListener() {
		mPlayOrPauseIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decides from the player's real state, and leaves mIsPause alone, so a pause from
				// this button still lets surfaceCreated restart playback.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mMainHandler.sendEmptyMessage(MSG_PLAY_PAUSE);
					mPlayOrPauseIv.setImageResource(R.drawable.content_btn_play);
				} else {
					mMediaPlayer.start();
					mMainHandler.sendEmptyMessage(MSG_PLAY_START);
					mPlayOrPauseIv.setImageResource(R.drawable.content_btn_stop);
				}
			}
		});
		mPreviousIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view changes nothing itself; the caller's Handler decides what to load.
				mMainHandler.sendEmptyMessage(MSG_PLAY_PREVIOUS);
			}
		});
		mNextIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainHandler.sendEmptyMessage(MSG_PLAY_NEXT);
			}
		});
	}

	/**
	 * 设置配音录音时间
	 * @param hasRecord
	 * @param recordTime
	 */
	public void setRecordTime(boolean hasRecord, int recordTime) {
		// recordTime replaces getDuration as the total in the progress tick and in seeking, so it
		// uses the same milliseconds scale.
		mHasRecord = hasRecord;
		mRecordTime = recordTime;
	}
	
	public boolean getPreviousNextFlag(){
		return mPreviousNextFlag;
	}

	public void setPreviousNextFlag(boolean flag) {
		mPreviousNextFlag = flag;
	}
	
	public void setDubTag(boolean isDub) {
		// Only read in onPrepared, where true skips resizing the surface.
		mIsDub = isDub;
	}
	
	/**
	 * 初始化媒体播放视图组件
	 * @param handler		返回事件发生消息
	 * @param videoPath		媒体资源路径
	 * @param videoType		媒体类型
	 */
	public void initMediaPlayer(Handler handler, String videoPath, String videoType) {
		try {
			mMainHandler = handler;
			mVideoPath = videoPath;
			mContentType = videoType;
			
			// The player and content type are set before the callback is registered, so
			// surfaceCreated can call playContent on a ready player. Exceptions are printed, and
			// the method returns without rethrowing.
			initMediaPlayer();
			checkContentType(mContentType);
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.addCallback(mSurfaceCallback);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void initMediaPlayer() {
		mIsPause = false;
		// Each call builds a fresh player; mIsPause is cleared so the next surfaceCreated starts
		// playback.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mMainHandler.sendEmptyMessage(MSG_PLAY_COMPLETION);
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "MediaPlayer onPrepared");
				// Only paths ending in "mp4" are resized, and never in dub mode.
				if (mVideoPath.endsWith("mp4") && !mIsDub) {
					// 对surfaceview尺寸进行调整
					adjustSurfaceView(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
				}
				mWaitProgressDialog.dismiss();
				mMediaPlayer.start();
				mPlayOrPauseIv.setImageResource(R.drawable.content_btn_stop);
				// Controls stay hidden after start until the first touch.
				hideControlBar();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mWaitProgressDialog.dismiss();
				// Returning false makes MediaPlayer call the OnCompletionListener, so an error
				// also reaches the caller as MSG_PLAY_COMPLETION.
				return false;
			}
		});
		// Ticks start before preparation; message 2 does nothing until isPlaying is true.
		mHandler.post(mSeekBarRunnable);
	}
	
	/**
	 * 停止播放
	 */
	public void stopMediaPlayer() {
		// MediaPlayer does not allow start straight after stop, so to play again use playContent,
		// which resets and prepares again.
		mMediaPlayer.stop();
		mPlayOrPauseIv.setImageResource(R.drawable.content_btn_play);
	}
	
	/**
	 * 暂停播放
	 */
	public void pauseMediaPlayer() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mIsPause = true;
			mMediaPlayer.pause();
			mPlayOrPauseIv.setImageResource(R.drawable.content_btn_play);
		}
	}
	
	/**
	 * 继续播放	
	 */
	public void restartMediaPlayer() {
		// Expects a live player, that is after initMediaPlayer and before releaseMediaPlayer.
		mIsPause = false;
		mMediaPlayer.start();
		mPlayOrPauseIv.setImageResource(R.drawable.content_btn_stop);
	}
	
	/**
	 * 	释放资源
	 */
	public void releaseMediaPlayer() {
		// Removing the callback first stops later surface events from reaching a released player.
		// mSurfaceHolder is set only by initMediaPlayer, which must therefore have run.
		mSurfaceHolder.removeCallback(mSurfaceCallback);
		mHandler.removeCallbacks(mLyricRunnable);
		mHandler.removeCallbacks(mSeekBarRunnable);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// A null player marks the view as released; PlayHandler's cases 1 and 2 check for it.
			mMediaPlayer = null;
		}
	}
	
	/**
	 * 初始化歌词配置
	 */
	private void initLrc() {
		// A new reader per call. Read errors are only printed, and the list is taken anyway, so
		// playback still starts.
		mLrcRead = new LrcRead();
		if (mLrcPath != null) {
			try {
				mLrcRead.Read(mLrcPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		mLyricList = mLrcRead.GetLyricContent();
		mLyricView.setSentenceEntities(mLyricList);
		
		mHandler.post(mLyricRunnable);
		// Lyrics are attached before playback starts, so the lyric runnable has a list from its
		// first run.
		playContent();
	}
	
	/**
	 * 播放媒体
	 */
	public void playContent() {
		Log.d(TAG, "videoPath=" + mVideoPath);
		Log.d(TAG, "videoType=" + mContentType);
		try {
			// Stopping and resetting means every call restarts the current path from the
			// beginning.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
   			// reset returns the player to the idle state, which setDataSource requires.
   			mMediaPlayer.reset();
   			if ("1".equals(mContentType)) {
   				mMediaPlayer.setDisplay(mSurfaceView.getHolder());
   			}
			mMediaPlayer.setDataSource(mVideoPath);
			// If setDataSource throws, the dialog is never shown. Otherwise it stays until
			// onPrepared or onError.
			mWaitProgressDialog.show();
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断媒体的类型，显示对应视图
	 */
	private void checkContentType(String videoType) {
		// Any other value leaves the visibility as it was.
		if ("1".equals(videoType)) {
			mContentbgIv.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
		} else if ("2".equals(videoType)) {
			mContentbgIv.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
		} else if ("3".equals(videoType)) {
			 mContentbgIv.setVisibility(View.VISIBLE);
			 mSurfaceView.setVisibility(View.GONE);
			 Toast.makeText(mContext, "未知类型的媒体", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 设置图片的背景
	 * @param resId
	 */
	public void setContentBg(int resId) {
		mContentbgIv.setImageResource(resId);
	}
	
	/**
	 * 当点击播放音效视图时，修改播放内容
	 * @param videoType
	 * @param videoPath
	 */
	public void changePlayContent(String videoPath, String videoType) {
		// Only records the new source and updates visibility; playback starts when playContent or
		// checkLrc is called.
		mVideoPath = videoPath;
		mContentType = videoType;
		checkContentType(mContentType);
	}
	
	/**
	 * 检测歌词是否下载
	 * @param path     歌词下载地址
	 * @param lyricId  歌词文件名（不含后缀）
	 * @param from     歌词来源
	 */
	public void checkLrc(String path, String lyricId, int from) {
		// A from value of 1 uses path as a local file. A value of 2 uses the cached file in
		// LRC_FOLDER or downloads it. The download result returns to PlayHandler as message 1 or
		// 6. Any other value starts nothing. Every branch that finds lyrics goes through initLrc,
		// which also starts playback.
		if (from == 1) {
			mLrcPath = path;
			initLrc();
		} else if (from == 2) {
			if (isExist(lyricId + ".lrc")) {
				mLrcPath = SingUtils.LRC_FOLDER + lyricId + ".lrc";
				initLrc();
			} else {
				// A null or empty path skips the download and plays without lyrics.
				if (!"".equals(path) && path != null) {
					// Results come back on mHandler, so PlayHandler's case 1 or default continues
					// playback.
					DownloadTask task = new DownloadTask(mContext, mHandler, lyricId + ".lrc", 
			        		1, 1);
			        task.execute(path);
				} else {
					Toast.makeText(mContext, "没有找到歌词", Toast.LENGTH_SHORT).show();
					playContent();
				}
			}
		}
	}
	
	/**
	 * 判断文件是否存在
	 * @param filename
	 * @return
	 */
	private boolean isExist(String filename) {
		File file = new File(SingUtils.LRC_FOLDER + filename);
        return file.exists();
	}
	
	/**
	 * Fits the video to screen width when landscape, else to screen height, keeping its aspect
	 * ratio. For example, 1280x720 on a 1080-wide screen gives height 720/1280*1080 = 607.5,
	 * truncated to 607. Equal sides take the height branch.
	 */
	private void adjustSurfaceView(int videoWidth, int videoHeight) {
		ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
		if (videoWidth > videoHeight) {
			params.width = mScreenWidth;
	        params.height = (int) ((float) videoHeight / videoWidth * mScreenWidth);
		} else {
			params.height = mScreenHeight;
	        params.width = (int) ((float) videoWidth / videoHeight * mScreenHeight);
		}
		mSurfaceView.setLayoutParams(params);
	}
	
	/**
	 * Rereads the display size first, so it follows a rotation, and uses the current player's
	 * video size, so it needs a live player.
	 */
	public void adjustSurfaceView() {
		// 获取屏幕分辨率
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
	    mScreenHeight = wm.getDefaultDisplay().getHeight();
		
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
		if (videoWidth > videoHeight) {
			params.width = mScreenWidth;
	        params.height = (int) ((float) videoHeight / videoWidth * mScreenWidth);
		} else {
			params.height = mScreenHeight;
	        params.width = (int) ((float) videoWidth / videoHeight * mScreenHeight);
		}
		mSurfaceView.setLayoutParams(params);
	}
	
	// 监听SurfaceView 的生命周期
	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			if (!mIsPause) {
				// playContent resets the player, so a new surface restarts from the start unless
				// pauseMediaPlayer paused it.
				playContent();
			}
			
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(TAG, "surfaceChanged");
			if (mIsPause) {
				// When paused, the player is reattached to the new surface instead of restarting.
				mMediaPlayer.setDisplay(holder);
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed");
			if (mPreviousNextFlag && mMediaPlayer != null) {
				// Detaches the display only when previous/next is enabled.
				mMediaPlayer.setDisplay(null);
			}
		}
	}
	
	//歌词检索算法
	private int getIndex() {
		// Picks the lyric line whose time window holds the current position, assuming times rise
		// through the list. With times 0, 5000 and 9000, position 6000 gives 1 and 10000 gives 2.
		// A position exactly on a timestamp matches no test and keeps the previous index.
		if (mMediaPlayer.isPlaying()) {
			mCurrentTime = mMediaPlayer.getCurrentPosition();
			mCountTime = mMediaPlayer.getDuration();
		}
		
		// Before the first tick both times are 0, and past the end the test fails, so the loop is
		// skipped and the old index returned; an empty list also changes nothing.
		if (mCurrentTime < mCountTime) {
			int listSize = mLyricList.size();
			for (int i = 0; i < listSize; i++) {
				if (i < listSize - 1) {
					if (mCurrentTime < mLyricList.get(i).getLyricTime() && i == 0) {
						index = i;
					}
					if (mCurrentTime > mLyricList.get(i).getLyricTime()
							&& mCurrentTime < mLyricList.get(i + 1).getLyricTime()) {
						index = i;
					}
				}
				if (i == listSize - 1
						&& mCurrentTime > mLyricList.get(i).getLyricTime()) {
					index = i;
				}
			}
		}
		return index;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int dest = seekBar.getProgress();
		// The bar runs over the total it shows: mRecordTime while recording, else the media
		// duration (see PlayHandler's message 2).
		int allTime = mHasRecord ? mRecordTime : mMediaPlayer.getDuration();
		int barMax = mSeekBar.getMax();
		// Multiplying before dividing keeps precision. For example, a 200000 ms duration at
		// progress 30 of max 100 seeks to 60000 ms. The product overflows an int once duration *
		// progress passes Integer.MAX_VALUE.
		mMediaPlayer.seekTo(allTime * dest / barMax);
		
		// 将进度条更新消息发回给主线程，最终完成界面更新 音频播放时间的更新
		Message msg = Message.obtain(mMainHandler, MSG_PROGRESS_CHANGE);
		// The raw progress and max are passed on so the caller can do its own time display from
		// them.
		msg.arg1 = dest;
		msg.arg2 = barMax;
		msg.sendToTarget();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The play button's visibility stands for the whole bar, so each touch toggles it.
		if (mPlayOrPauseIv.getVisibility() == View.VISIBLE) {
			hideControlBar();
			mHideTimer.cancel();
		} else {
			showControlBar();
			mHideTimer.start();
		}
		// When super returns false, later events of the same gesture are not delivered, so a
		// gesture toggles once.
		return super.onTouchEvent(event);
	}
	
	private void showControlBar() {
		mPlayOrPauseIv.setVisibility(View.VISIBLE);
		mSeekBar.setVisibility(View.VISIBLE);
		mWorkCurrentTimeTv.setVisibility(View.VISIBLE);
		mWorkAllTimeTv.setVisibility(View.VISIBLE);
		if (mPreviousNextFlag) {
			showPreviousNext();
		}
	}

	private void hideControlBar() {
		mPlayOrPauseIv.setVisibility(View.GONE);
		// The seek bar stays INVISIBLE and keeps its space, while the others become GONE.
		mSeekBar.setVisibility(View.INVISIBLE);
		mWorkCurrentTimeTv.setVisibility(View.GONE);
		mWorkAllTimeTv.setVisibility(View.GONE);
		if (mPreviousNextFlag) {
			hidePreviousNext();
		}
	}
	
	/**
	 * 显示上一首、下一首控件
	 */
	public void showPreviousNext() {
		mPreviousIv.setVisibility(View.VISIBLE);
		mNextIv.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏上一首、下一首控件
	 */
	public void hidePreviousNext() {
		mPreviousIv.setVisibility(View.GONE);
		mNextIv.setVisibility(View.GONE);
	}
	
	/**
	 * The weak reference lets the view be collected while posts are pending; messages arriving
	 * after that are dropped.
	 */
	private static class PlayHandler extends Handler {
		private final WeakReference<PlayContentView> mRef;
		
		public PlayHandler(PlayContentView layout) {
			mRef = new WeakReference<PlayContentView>(layout);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PlayContentView layout = mRef.get();
			if (layout == null) return;
			switch (msg.what) {
			// 1 is a finished lyric download, 6 (default) a failed one. 2 is the periodic progress
			// tick. -1 shows its error text; any other code is shown as a generic error.
			case -1:
				layout.mWaitProgressDialog.dismiss();
				Utils.showErrorMessage(layout.mContext, msg.obj);
				break;
			case 1:
				// 歌词下载完成; after releaseMediaPlayer nothing is started again
				if (layout.mMediaPlayer == null) {
					break;
				}
				Bundle bundle = msg.getData();
		        layout.mLrcPath = bundle.getString("download_path");
		        layout.initLrc();
				break;
			case 2:
				if (layout.mMediaPlayer != null && layout.mMediaPlayer.isPlaying()) {
			    	int allTime = 0;
   					if (layout.mHasRecord) {
   						allTime =  layout.mRecordTime;
   					} else {
   						allTime =  layout.mMediaPlayer.getDuration();
   					}
   					int currentTime = layout.mMediaPlayer.getCurrentPosition();
   					String currentTimeStr = Utils.toTime(currentTime);
   					String allTimeStr = Utils.toTime(allTime);
   					layout.mWorkCurrentTimeTv.setText(currentTimeStr);
   					layout.mWorkAllTimeTv.setText(allTimeStr);
   					
   					// Skips the bar when the total is not positive, such as a record time of 0,
   					// avoiding division by zero.
   					if (allTime > 0) {
						// A percentage, on the assumption that the bar's max is 100. For example,
						// 45000 of 180000 ms gives 25. currentTime * 100 overflows an int past
						// about 21.4 million ms.
						int progress = currentTime * 100 / allTime;
						layout.mSeekBar.setProgress(progress);
						layout.mSeekBar.invalidate();
   					}
		    	}
				break;
			default:
				layout.mWaitProgressDialog.dismiss();
				Utils.showDefaultErrorMessage(layout.mContext);
				// Without lyrics, playback still starts, as in checkLrc.
				layout.playContent();
				break;
			}
		}
	}
}
