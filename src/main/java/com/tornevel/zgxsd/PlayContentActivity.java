/*
 * Plays one work, or one entry of a passed list of works, above a header showing the uploader's
 * avatar, nickname, gender, age, upload age, play count, praises and comments. initData reads the
 * intent, picks the current Content, fills the header, starts the player and registers a local
 * receiver. That receiver replaces mContent from praise and comment broadcasts and repaints the
 * header. PlayContentView posts previous/next requests to PlayContentHandler, which also handles
 * the praise reply; a successful praise updates mContent and the application's vote fields, then
 * rebroadcasts the Content. Playback follows the lifecycle: paused in onPause, restarted in
 * onRestart, released in onDestroy together with the receiver.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PlayContentView;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PlayContentActivity extends BaseActivity {
	private static final String TAG = "PlayContentActivity";
	
	/**
	 * Built with the activity and handed to both PlayContentView and UserHttpService, so player
	 * navigation and praise replies are handled on the thread that constructed the activity.
	 */
	private PlayContentHandler mHandler = new PlayContentHandler(this);
	private PlayContentView mPlayContentView;
	private LinearLayout mUserViewLL;//关于头像，时间，播放次数等的布局
	private SmartImageView mAvatarSiv;//头像
	private TextView mNicknameTv;//昵称
	private TextView mGenderTv;//性别
	private TextView mAgeTv;//年龄
	private TextView mUploadedTimeTv;//上传时间
	private TextView mPlayTimesTv;//播放次数
	private TextView mVotesTv;//点赞
	private TextView mCommentsTv;//评论
	
	private User mUser; //传入的用户信息
	private Content mContent;//播放的视频内容
	private ArrayList<Content> mContentList;//播放的视频内容列表
	/**
	 * Stays 0 when a single content is passed; doComment then wraps mContent in a one-item list at
	 * this index.
	 */
	private int mCurrentPosition;//播放的视频的位置
	private String mUid;//登录用户的id
	private ProgressDialog mWaitProgressDialog;//提交数据的等待框
	private MyReceiver mReceiver;//接受广播通知赞和评论的数量刷新监听
	private LocalBroadcastManager mBroadcastManager;
	private ZgxsdApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playcontent);
		initView();
		initData();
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
		// Pausing stops playback while another screen covers this one; onRestart resumes it.
		mPlayContentView.pauseMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of initData.
		mBroadcastManager.unregisterReceiver(mReceiver);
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
		// Reads the current resource configuration rather than newConfig; Android only calls this
		// when the activity handles orientation changes itself, otherwise it is recreated.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:// 竖屏
			showTitleBar();
			mUserViewLL.setVisibility(View.VISIBLE);
			mPlayContentView.adjustSurfaceView();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:// 横屏
			// Landscape gives the whole screen to the video: the title bar and user row are hidden
			// before the surface is resized.
			hideTitleBar();
			mUserViewLL.setVisibility(View.GONE);
			mPlayContentView.adjustSurfaceView();
			break;
		}
	}
	
private void initView(){
	mWaitProgressDialog = Utils.getWaitProgressDialog(this);
	mPlayContentView=(PlayContentView) findViewById(R.id.pcv_playcontent);
	mUserViewLL = (LinearLayout) findViewById(R.id.ll_playcontent_userview);
	mAvatarSiv = (SmartImageView) findViewById(R.id.siv_playcontent_avatar);
	mNicknameTv=(TextView) findViewById(R.id.tv_playcontent_nickname);
	mGenderTv =(TextView) findViewById(R.id.tv_playcontent_gender);
	mAgeTv=(TextView) findViewById(R.id.tv_playcontent_age);
	mUploadedTimeTv=(TextView) findViewById(R.id.tv_playcontent_uploadtime);
	mPlayTimesTv=(TextView) findViewById(R.id.tv_playcontent_playnums);
	mVotesTv=(TextView) findViewById(R.id.tv_playcontent_praise);
	mCommentsTv=	(TextView) findViewById(R.id.tv_playcontent_comment);
}

private void initData(){
	app=(ZgxsdApplication) getApplication();
	mUid =app.getUid();
	Intent intent=getIntent();
	// With a list, position picks the entry and previous/next stay enabled; e.g. position 2 in a
	// list of 5 starts at the third work.
	if(intent.hasExtra("contentlist")){	//传入了内容列表
		mCurrentPosition=intent.getIntExtra("position", 0);
		 mContentList =intent.getParcelableArrayListExtra("contentlist");
		 mContent=mContentList.get(mCurrentPosition);
		mPlayContentView.setPreviousNextFlag(true); 
	}else{//只传入单个内容
		 mContent = intent.getParcelableExtra("content");
		 mPlayContentView.hidePreviousNext();
		 mPlayContentView.setPreviousNextFlag(false); 
	}
	// Type "2" is locked to portrait.
	if("2".equals(mContent.getVideoType())){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	// A passed user overrides the content's uploader id, name and icon, so the header shows that
	// user.
	if (getIntent().hasExtra("user")) {
		mUser = getIntent().getParcelableExtra("user");
		mContent.setUid(mUser.getUid());
		mContent.setUname(mUser.getUname());
		mContent.setUicon(mUser.getUicon());
	}
	
	setTitle(mContent.getSongname(), mContent.getUname()); //标题
	// updateView starts the player and lyrics for the first content; refreshView repaints the same
	// fields and adds the praised or not-praised icon.
	updateView(mContent);
	refreshView(mContent);
	
	mBroadcastManager = LocalBroadcastManager.getInstance(this);
	mReceiver = new MyReceiver();
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("com.tornevel.zgxsd.praise");
	intentFilter.addAction("com.tornevel.zgxsd.comment");

	mBroadcastManager.registerReceiver(mReceiver, intentFilter);
}

/**
 * Joins song name and uploader name on two lines, falling back to whichever is non-null; e.g. "A"
 * and "B" become "A\nB", null and "B" become "B", both null give an empty title.
 */
private void setTitle(String songname, String uname) {
		if (songname == null) {
			if (uname == null) {
				setTitle("");
			} else {
				setTitle(uname);
			}
		} else {
			if (uname == null) { // 没有用户名，显示歌名
				setTitle(songname);
			} else { // 有用户名，显示歌名+用户名
				setTitle(songname + "\n" + uname);
			}
		}
	}

/**
 * Icons starting with "http" are fetched by SmartImageView; any other non-null value is decoded as
 * a local file path; null shows the default avatar.
 */
private void setAvatar(Content content){
	if(content.getUicon()!=null){
		if (content.getUicon().startsWith("http")) {
			mAvatarSiv.setImageUrl(content.getUicon());
		} else {
			mAvatarSiv.setImageBitmap(BitmapFactory.decodeFile(content.getUicon()));
		}
		
	}else{
		mAvatarSiv.setImageResource(R.drawable.mine_avator_0);
	}
}

/**
 * Used once for the first content; unlike refreshView it also initialises the player with the
 * handler and video type.
 */
private void updateView(Content content){
	setAvatar(content);
	mNicknameTv.setText(content.getUname());
	mGenderTv.setText(content.getGender());
	mAgeTv.setText(content.getAge());
	mUploadedTimeTv.setText(Utils.timeBeforeNow(content.getUploadTime()));
	mPlayTimesTv.setText(content.getPlayTime()+"播放");
	mVotesTv.setText(content.getVote()+"赞");
	mCommentsTv.setText(content.getComment()+"评论");
	mPlayContentView.initMediaPlayer(mHandler, content.getVideo(),
			content.getVideoType());
	mPlayContentView.checkLrc(content.getLyric(), content.getCid(), 2);
}
/**
 * Repaints the header without touching the player, so broadcasts and list navigation can call it
 * during playback. The praise icon follows mContent's flag; every caller sets mContent to the same
 * item first.
 */
private void refreshView(Content content){
	setAvatar(content);
	mNicknameTv.setText(content.getUname());
	mGenderTv.setText(content.getGender());
	mAgeTv.setText(content.getAge());
	mUploadedTimeTv.setText(Utils.timeBeforeNow(content.getUploadTime()));
	mPlayTimesTv.setText(content.getPlayTime()+"播放");
	mVotesTv.setText(content.getVote()+"赞");
	mCommentsTv.setText(content.getComment()+"评论");
     
	if (mContent.getIsVoted() == 1) { // 已点赞
		Drawable img = getResources().getDrawable(R.drawable.content_btn_praise);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mVotesTv.setCompoundDrawables(null, img, null, null);
	} else { // 未点赞
		Drawable img = getResources().getDrawable(R.drawable.content_btn_praise_normal);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mVotesTv.setCompoundDrawables(null, img, null, null);
	}
}


/**
 * At index 0 a toast is shown and the current entry keeps playing.
 */
private void playPrevious() {
		int position = mCurrentPosition - 1;
		if (position < 0) {
			Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
		} else {
			playContent(position);
			refreshView(mContentList.get(position));
		}
	}

private void playNext() {
		int position = mCurrentPosition + 1;
		// Comparing with size stops at the last entry: with 5 works and mCurrentPosition 4,
		// position 5 shows the toast.
		if (position == mContentList.size()) {
			Toast.makeText(this, "已经是最后一首了", Toast.LENGTH_SHORT).show();
		} else {
			playContent(position);
			refreshView(mContentList.get(position));
		}
	}

/**
 * Switches the current entry in place: updates index and mContent, reapplies the passed user, sets
 * orientation and title, then hands the new video to the existing player.
 */
public void playContent(int position) {
		mCurrentPosition = position;
		mContent = mContentList.get(mCurrentPosition);
		// A passed user is the uploader of every work in the list, as set in initData.
		if (mUser != null) {
			mContent.setUid(mUser.getUid());
			mContent.setUname(mUser.getUname());
			mContent.setUicon(mUser.getUicon());
		}
		String videoType=mContent.getVideoType();
		// Type "1" may rotate with the sensor; every other type is held in portrait.
		if ("1".equals(videoType)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitle(mContent.getSongname() + "\n" + mContent.getUname());
		mPlayContentView.changePlayContent(mContent.getVideo(), mContent.getVideoType());
		mPlayContentView.checkLrc(mContent.getLyric(), mContent.getCid(), 2);
	}

public void onUserInfo(View view) {
	Intent intent=new Intent(this, MineActivity.class);
	// Passes the uploader of the current entry, which follows list navigation through mContent.
	intent.putExtra("user_uid", mContent.getUid());
	intent.putExtra("user_uname", mContent.getUname());
	startActivity(intent);	
}

public void doPraise(View view) {
	if(Utils.isLogin(this)){ //检测是否登录
		// A vote is sent only once. Taps after getIsVoted() becomes 1 do nothing, and the wait
		// dialog holds further taps until the reply.
		if(mContent.getIsVoted()==0) { //是否点赞
			mWaitProgressDialog.show();
			// The handler's praise cases dismiss this dialog when the reply arrives.
			new UserHttpService(mHandler).praise(mUid, mContent.getCid());
		}
	}else{
		Utils.getLoginDialog(this).show();
	}
}

public void doComment(View view) {
	if(Utils.isLogin(this)){
		Intent intent=new Intent(this, PersonDetailActivity.class);
		// A single passed content is wrapped in a one-item list so PersonDetailActivity always
		// gets a list and position; the list is kept for later calls.
		if(mContentList==null){
			mContentList=new ArrayList<Content>();
			mContentList.add(mContent);
			mCurrentPosition=0;
		}
		intent.putExtra("contentlist", mContentList);
		intent.putExtra("content_position", mCurrentPosition);
		startActivity(intent);
	}else{
		Utils.getLoginDialog(this).show();
	}
}


/**
 * 接受点赞和评论的广播，取Content值，刷新赞和评论的数量。
 */
private class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive = " + action);
		// Both actions carry the updated Content under the same key and are handled alike; the
		// praise broadcast this activity sends itself also arrives here.
		if ("com.tornevel.zgxsd.praise".equals(action)) { // 赞数量刷新通知
			mContent=intent.getParcelableExtra("receiver_intent_content");
			refreshView(mContent);
		} else if ("com.tornevel.zgxsd.comment".equals(action)) { // 评论数量刷新通知
			mContent=intent.getParcelableExtra("receiver_intent_content");
			refreshView(mContent);
		}
	}
}


	/**
	 * Static with a soft reference so queued messages don't hold the activity strongly; messages
	 * arriving after it is collected are dropped.
	 */
	private static class PlayContentHandler extends Handler {
		private SoftReference<PlayContentActivity> mRef;
		public PlayContentHandler(PlayContentActivity act) {
			mRef = new SoftReference<PlayContentActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			PlayContentActivity act = mRef.get();
			if (act == null) return;
			switch (msg.what) {
			
			case PlayContentView.MSG_PLAY_PREVIOUS:// 上一首
				act.playPrevious();
				break;
				
			case PlayContentView.MSG_PLAY_NEXT:// 下一首
				act.playNext();
				break;
				
			case 19:// 点赞
				act.mWaitProgressDialog.dismiss();
				Bundle data = msg.getData();
				// A rejected praise is reported as the string "false"; praise_repeat then holds
				// the text shown, and no state changes.
				if ("false".equals(data.getString("praise_success"))) { // 已赞过，服务器拒绝
					Toast.makeText(act, data.getString("praise_repeat"), Toast.LENGTH_SHORT).show();
					break;
				}
				// The server's count replaces the local one, e.g. praise_praises 12 shows "12赞",
				// and the vote flag becomes 1 so doPraise won't resend.
				int praises = data.getInt("praise_praises");
				act.mContent.setIsVoted(1);
				act.mContent.setVote(praises + "");
				act.mVotesTv.setText(praises+"赞");

				// 更改赞的图标
				Drawable img = act.getResources().getDrawable(R.drawable.content_btn_praise);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				act.mVotesTv.setCompoundDrawables(null, img, null, null);
				
				// Records the vote, its list index and the new count on the application object,
				// which is shared across activities.
				act.app.setIsVoted(true);
				act.app.setVotePosition(act.mCurrentPosition);
				act.app.setVoteNum(praises);
				
				// 发送点赞广播
				Intent intent = new Intent("com.tornevel.zgxsd.praise");
				// Sends the updated Content so other registered receivers, this activity's
				// included, refresh their counts.
				intent.putExtra("receiver_intent_content", act.mContent);
				act.mBroadcastManager.sendBroadcast(intent);

				Toast.makeText(act, R.string.content_vote, Toast.LENGTH_SHORT).show();
				break;
			// Failure path: dismisses the wait dialog and passes msg.obj to
			// Utils.showErrorMessage.
			case -1:// 点赞失败
				act.mWaitProgressDialog.dismiss();
				Utils.showErrorMessage(act, msg.obj);
				break;
			default:
				break;
			}
	
		}
		
	}

}
