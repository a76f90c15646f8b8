/*
 * Shows one content item's detail page: its picture, owner, counts, the first six likers' avatars
 * and a comment list. From it the user can like, comment, play, invite a contact by SMS or open a
 * profile. The item is taken from the "contentlist" extra at "content_position". Network calls
 * post their replies to PersonDetailHandler, which updates fields and views on the main thread.
 * Likes and comments are re-announced through local broadcasts, and MyReceiver applies any
 * broadcast for the same cid, this page's own included. Playing a dub first downloads its missing
 * files, counting completions in mDownloadTag until it reaches 3.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.VideoDetailAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.ContentHttpService;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.Comment;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.model.Vote;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 随便看看详情
 *
 */
public class PersonDetailActivity extends BaseActivity{
	private static final String TAG = "PersonDetailActivity";
	private ImageView mCommentVoteIv;// 底部点赞按钮
	private ImageView mIsVotedIv;//是否点赞过
	private TextView mVoteNumTv;//此Content点赞的数量
	private RelativeLayout mRLayoutPraise1//最多显示6个点赞用户头像
										,mRLayoutPraise2
										,mRLayoutPraise3
										,mRLayoutPraise4
										,mRLayoutPraise5
										,mRLayoutPraise6;
	/**
	 * Set from the vote list size in each detail reply; the vote count text shown comes from the
	 * content's vote field instead.
	 */
	private int  mPraiseNum;//此音乐点赞数量
	private SharedPreferences mPref;
	/**
	 * Supplies the logged-in uid and receives the position and count of the last successful like.
	 */
	private ZgxsdApplication mApp;
	/**
	 * Holds the activity only weakly so queued replies do not keep a destroyed activity in memory.
	 * Codes: -1 error, 2 detail loaded, 12 comment posted, 16 watch count, 19 praise result,
	 * 5/7/6 dub file downloaded / failed.
	 */
	private static class PersonDetailHandler extends Handler{
		private final WeakReference<PersonDetailActivity> mRef;
		public PersonDetailHandler(PersonDetailActivity activity){
			mRef = new WeakReference<PersonDetailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			// Replies that arrive after the activity has been collected are dropped.
			PersonDetailActivity act = mRef.get();
			if(act == null){
				return;
			}
			switch(msg.what){
			case -1:
				act.mWaitProgressDialog.dismiss();
				Utils.showErrorMessage(act, msg.obj);
				break;
			case 2:	// contentDetail
				data = msg.getData();
				act.mVoteList = data.getParcelableArrayList("contentdetail_votelist");
				act.mCommentList = data.getParcelableArrayList("contentdetail_commentlist");
				
				// The adapter is built on the first detail reply only and reused after, so a later
				// refetch just swaps its data.
				if(act.mDetailAdapter == null)
				{
					act.mDetailAdapter = new VideoDetailAdapter(act, act.mCommentList);
					act.mCommentListView.setAdapter(act.mDetailAdapter);
				}
				// The avatar row shows the first min(size, 6) likers; for example, 8 votes fill
				// all six slots.
				act.mPraiseNum = act.mVoteList.size();
				act.showPraiseAvatars(act.mPraiseNum);
				act.mDetailAdapter.setDataList(act.mCommentList);
				act.mWaitProgressDialog.dismiss();
				break;
			case 12://评论
				act.mWaitProgressDialog.dismiss();
				// The comment count is a numeric string bumped locally, for example "4" becomes
				// "5", without waiting for the refetch below.
				int comments = Integer.parseInt(act.mContent.getComment());
				comments++;
				act.mContent.setComment(String.valueOf(comments));
				act.mCommentTv.setText(act.mContent.getComment() + "评论");
				act.mEditText.setText("");
				// Refetches the detail so the new comment appears; its reply is handled as code 2.
				ContentHttpService httpService = new ContentHttpService(act.mHandler);
				httpService.contentDetail(act.mUid, act.mContent.getCid(), 20, 20);
				//发广播
				Intent commentIntent = new Intent("com.tornevel.zgxsd.comment");
				commentIntent.putExtra("receiver_intent_content", act.mContent);
				commentIntent.putExtra("receiver_intent_comment", act.mCommentList);
				act.mBroadcastManager.sendBroadcast(commentIntent);
				break;
			case 16://播放次数
				data = msg.getData();
				boolean isWatchSuccess = data.getBoolean("updatewatchtimes_success");
				// On failure the play-count text is left as it was; no dialog was shown for this
				// call, so none is dismissed.
				if(isWatchSuccess){
					String time = data.getString("updatewatchtimes_watchtimes");
					act.mPlayTimeTv.setText(time + act.getResources().getString(R.string.play_time));
				}
				break;
			case 19:	// 点赞
				act.mWaitProgressDialog.dismiss();
				Bundle bundle = msg.getData();
				String success = bundle.getString("praise_success");
				// Success is reported as a string, and only the exact "false" counts as a refused
				// like, whose message is shown as given.
				if("false".equals(success)){
					String detail = bundle.getString("praise_repeat");
					Toast.makeText(act, detail, Toast.LENGTH_SHORT).show();
				}else{
					// The new total comes from the server rather than a local increment; it is
					// stored on the content, drawn, and recorded in the application with the
					// item's list position.
					int praises = bundle.getInt("praise_praises");
					act.mContent.setIsVoted(1);
					act.mContent.setVote(String.valueOf(praises));
					act.setVoteNum(act.mContent.getVote());
					act.mApp.setIsVoted(true);
					act.mApp.setVotePosition(act.mContentPosition);
					act.mApp.setVoteNum(praises);
					Intent intent = new Intent("com.tornevel.zgxsd.praise");
					intent.putExtra("receiver_intent_content", act.mContent);
					act.mBroadcastManager.sendBroadcast(intent);
					Toast.makeText(act, R.string.content_vote, Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:// 录音下载完成，计数加1，计数为3时开始播放
				act.mDownloadTag++;
				if(act.mDownloadTag == 3){
					act.toPlayVideo();
				}
				break;
			case 7:// 片段下载完成，添加片段，计数加2
				DubUtils.addSelectedSegment(act, act.mContent);
				// The recording adds 1 and the segment adds 2, so the order of the two replies
				// does not matter: from 0 the count goes 1 then 3, or 2 then 3.
				act.mDownloadTag += 2;
				if(act.mDownloadTag == 3){
					act.toPlayVideo();
				}
				break;
			case 6:
				// Only the download dialog is closed; mDownloadTag stays short of 3, so nothing
				// plays until the user tries again.
				act.mDownProgressDialog.dismiss();
				Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				// Any code not listed here closes the wait dialog and shows the generic error.
				act.mWaitProgressDialog.dismiss();
				Utils.showDefaultErrorMessage(act);
			}
		}
	}
	private SmartImageView mVoteSiv1//点赞用户头像
						,mVoteSiv2
						,mVoteSiv3
						,mVoteSiv4
						,mVoteSiv5
						,mVoteSiv6
						;
	
	/**
	 * The item shown; it is replaced whole when a matching broadcast arrives.
	 */
	private Content mContent;
	private ArrayList<Comment> mCommentList;
	private TextView mNameTv,			// 音乐名称
						mUploadTimeTv,	// 上传时间
						mVoteTv,		// 点赞数
						mPlayTimeTv,		// 播放次数
						mCommentTv,		// 评论数
						mUnameTv;
	private EditText mEditText;//评论
	private ArrayList<Vote> mVoteList;// 点赞用户列表
	private SmartImageView mPicSiv,	// 视频/音乐图标
							mUIconSiv;// 用户头像
	private String mUid;//用户id
	/**
	 * Created at construction, before onCreate, so every HTTP service built later can post to it.
	 */
	private Handler mHandler = new PersonDetailHandler(this);
	private VideoDetailAdapter mDetailAdapter;
	private ListView mCommentListView;// 评论列表
	private MyReceiver mReceiver;
	private LocalBroadcastManager mBroadcastManager;
	private ContentHttpService mContentService;//评论服务
	private ProgressDialog mWaitProgressDialog,
							mDownProgressDialog;// 下载dialog
	private ArrayList<Content> mContentList;// 内容列表
	private int mContentPosition;// 点击Item
	private User mUser;//用户
	/** 设置点赞数量和按钮状态 */
	private void setVoteNum(String praises){
		// Unlike updateView, this always draws the voted state, so it is only called after a like
		// succeeds.
		mCommentVoteIv.setImageResource(R.drawable.detail_icon_like_pressed);
		mIsVotedIv.setImageResource(R.drawable.plaza_latest_bg_likenums_pressed);
		mVoteNumTv.setTextColor(Color.WHITE);
		mVoteNumTv.setText(praises);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persondetail);
		setTitle(R.string.title_persondetail);
		// initView must run first: initData calls updateView, which writes to the views, and the
		// wait dialog shown next is created there.
		initView();
		initData();
		mWaitProgressDialog.show();
		ContentHttpService httpService = new ContentHttpService(mHandler);
		// The reply is handled as code 2, which fills both lists and closes the wait dialog.
		httpService.contentDetail(mUid, mContent.getCid() , 20, 20);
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
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the view from the current mContent whenever the page comes back.
		if(mContent != null){
			updateView(mContent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData, so the receiver does not outlive the activity.
		mBroadcastManager.unregisterReceiver(mReceiver);
	}
	private void initView(){
		mRLayoutPraise1 = (RelativeLayout)findViewById(R.id.rl_persondetail_praise1);
		mRLayoutPraise2 = (RelativeLayout)findViewById(R.id.rl_persondetail_praise2);
		mRLayoutPraise3 = (RelativeLayout)findViewById(R.id.rl_persondetail_praise3);
		mRLayoutPraise4 = (RelativeLayout)findViewById(R.id.rl_persondetail_praise4);
		mRLayoutPraise5 = (RelativeLayout)findViewById(R.id.rl_persondetail_praise5);
		mRLayoutPraise6 = (RelativeLayout)findViewById(R.id.rl_persondetail_praise6);
		mVoteSiv1 = (SmartImageView)findViewById(R.id.siv_like_bg_avator1);
		mVoteSiv2 = (SmartImageView)findViewById(R.id.siv_like_bg_avator2);
		mVoteSiv3 = (SmartImageView)findViewById(R.id.siv_like_bg_avator3);
		mVoteSiv4 = (SmartImageView)findViewById(R.id.siv_like_bg_avator4);
		mVoteSiv5 = (SmartImageView)findViewById(R.id.siv_like_bg_avator5);
		mVoteSiv6 = (SmartImageView)findViewById(R.id.siv_like_bg_avator6);
		mPicSiv = (SmartImageView)findViewById(R.id.siv_video);
		mUIconSiv = (SmartImageView)findViewById(R.id.siv_video_head);
		mUnameTv = (TextView)findViewById(R.id.tv_name);
		mNameTv = (TextView)findViewById(R.id.tv_detail_music_name);
		mUploadTimeTv = (TextView)findViewById(R.id.tv_detail_upload_time);
		mVoteTv = (TextView)findViewById(R.id.tv_detail_praise_below);
		mPlayTimeTv = (TextView)findViewById(R.id.tv_detail_play_below);
		mCommentTv = (TextView)findViewById(R.id.tv_detail_comment_below);
		mEditText = (EditText)findViewById(R.id.et_comment);
		mCommentListView = (ListView)findViewById(R.id.lv_persondetail);
		mIsVotedIv = (ImageView)findViewById(R.id.iv_plaza_detail_isvoted);
		mCommentVoteIv = (ImageView)findViewById(R.id.iv_comment_vote);
		mVoteNumTv = (TextView)findViewById(R.id.tv_plaza_detail_vote_num);
		mWaitProgressDialog = Utils.getWaitProgressDialog(this);
		mDownProgressDialog = Utils.getDownloadProgressDialog(this);
		// The download dialog cannot be dismissed by the user; it closes only in toPlayVideo or on
		// a failed download.
		mDownProgressDialog.setCancelable(false);
		mLayoutInflater = LayoutInflater.from(this);
		
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	
            	// Any editor action from a logged-out user opens the login dialog. For a logged-in
            	// user, only the Done action with non-blank text posts, for example "  hi " is
            	// sent as "hi".
            	if(Utils.isLogin(PersonDetailActivity.this))
            		
            	{
            		if(actionId == EditorInfo.IME_ACTION_DONE){
    					String msg = mEditText.getText().toString().trim();
    					if(!"".equals(msg)){
    						mWaitProgressDialog.show();
    						// Its reply is code 12, which also clears the field, so the text stays
    						// in place until the post succeeds.
    						mContentService.commentContent(mApp.getUid(), mContent.getCid(), msg);
    					}
    				}
            	}
            	else
            	{
            		Utils.getLoginDialog(PersonDetailActivity.this).show();
            	}
				// Returning false lets the default handling of the action run as well.
				return false;
            }
            
            
        });
	}
	
	/**
	 * Requires the "contentlist" extra; "content_position" defaults to 0. With a "user" extra, the
	 * content's owner fields are overwritten with that user's. mUid is always the logged-in user's.
	 */
	private void initData(){
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mApp = (ZgxsdApplication)getApplication();
		mContentService = new ContentHttpService(mHandler);
		mContentList = getIntent().getParcelableArrayListExtra("contentlist");
		mContentPosition = getIntent().getIntExtra("content_position", 0);
		// An index outside the list throws here.
		mContent = mContentList.get(mContentPosition);
		mUid = mApp.getUid();
		if(getIntent().hasExtra("user")){
			mUser = getIntent().getParcelableExtra("user");
			mContent.setUid(mUser.getUid());
			mContent.setUname(mUser.getUname());
			mContent.setUicon(mUser.getUicon());
		}
		updateView(mContent);
		//注册消息
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		mReceiver = new MyReceiver();
		// Both actions are also sent by this class, so this page receives its own like and comment
		// broadcasts.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tornevel.zgxsd.praise");//接收点赞广播
		intentFilter.addAction("com.tornevel.zgxsd.comment");//接受评论广播
		mBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}
	
	
	/**
	 * A praise broadcast replaces mContent. A comment broadcast also replaces the comment list and
	 * builds the adapter if no detail reply has arrived yet.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive = " + action);
			// 别的作品的点赞、评论不改变本页
			if(!mContent.getCid().equals(((Content) intent.getParcelableExtra("receiver_intent_content")).getCid())){
				return;
			}
			if("com.tornevel.zgxsd.praise".equals(action)){
				mContent = intent.getParcelableExtra("receiver_intent_content");
				updateView(mContent);
			}else if("com.tornevel.zgxsd.comment".equals(action)){
				mContent = intent.getParcelableExtra("receiver_intent_content");
				mCommentList = intent.getParcelableArrayListExtra("receiver_intent_comment");
				if(mDetailAdapter == null)
				{
					mDetailAdapter = new VideoDetailAdapter(PersonDetailActivity.this, mCommentList);
					mCommentListView.setAdapter(mDetailAdapter);
				}else mDetailAdapter.setDataList(mCommentList);
				updateView(mContent);
			}
		}
	}
	
	/**
	 * Fills every text and image from the given content, but the like icons follow mContent's
	 * isVoted flag: 1 draws the pressed icons with a white count, any other value the normal ones
	 * with a red count.
	 */
	private void updateView(Content content){
		mPicSiv.setImageUrl(content.getPic());
		// With a "user" extra the avatar comes from that user rather than from the content.
		if(getIntent().hasExtra("user"))
			mUIconSiv.setImageUrl(mUser.getUicon());
		else mUIconSiv.setImageUrl(content.getUicon());
		mUnameTv.setText(content.getUname());
		mNameTv.setText(content.getSongname());
		mUploadTimeTv.setText(Utils.timeBeforeNow(content.getUploadTime()));
		mVoteTv.setText(content.getVote() + getResources().getString(R.string.mine_praise));
		mVoteNumTv.setText(content.getVote());
		mPlayTimeTv.setText(content.getPlayTime() + getResources().getString(R.string.play_time));
		mCommentTv.setText(content.getComment() + getResources().getString(R.string.comment));
		
		if(mContent.getIsVoted()==1){
			mCommentVoteIv.setImageResource(R.drawable.detail_icon_like_pressed);
			mIsVotedIv.setImageResource(R.drawable.plaza_latest_bg_likenums_pressed);
			mVoteNumTv.setTextColor(Color.WHITE);
		}else{
			mCommentVoteIv.setImageResource(R.drawable.detail_icon_like_40);
			mIsVotedIv.setImageResource(R.drawable.plaza_latest_bg_likenums_normal);
			mVoteNumTv.setTextColor(Color.RED);
		}
	}
	
	public void toPraise(View v){
		// Opens the full liker list; before the first detail reply, mVoteList is still null and is
		// passed as such.
		Intent personIntent = new Intent(this,PraiseActivity.class);
		personIntent.putParcelableArrayListExtra("persondetail_votelist", mVoteList);
		personIntent.putExtra("persondetail_cid", mContent.getCid());
		startActivity(personIntent);
	}
	
	/**
	 * Each of the six slots shows the liker at its index when praiseNum reaches it, and is made
	 * invisible otherwise, keeping its space; for example, 3 shows slots 1 to 3 and hides 4 to 6.
	 * praiseNum must not exceed mVoteList's size.
	 */
	private void showPraiseAvatars(int praiseNum) {
		if(praiseNum>=1){
			mVoteSiv1.setImageUrl(mVoteList.get(0).getUicon());
			mRLayoutPraise1.setVisibility(View.VISIBLE);
		}
		else mRLayoutPraise1.setVisibility(View.INVISIBLE);
		
		if(praiseNum>=2){
			mVoteSiv2.setImageUrl(mVoteList.get(1).getUicon());
			mRLayoutPraise2.setVisibility(View.VISIBLE);
		}
		else mRLayoutPraise2.setVisibility(View.INVISIBLE);
		
		if(praiseNum>=3){
			mVoteSiv3.setImageUrl(mVoteList.get(2).getUicon());
			mRLayoutPraise3.setVisibility(View.VISIBLE);
		}
		else mRLayoutPraise3.setVisibility(View.INVISIBLE);
		
		if(praiseNum>=4){
			mVoteSiv4.setImageUrl(mVoteList.get(3).getUicon());
			mRLayoutPraise4.setVisibility(View.VISIBLE);
		}
		else mRLayoutPraise4.setVisibility(View.INVISIBLE);
		
		if(praiseNum>=5){
			mVoteSiv5.setImageUrl(mVoteList.get(4).getUicon());
			mRLayoutPraise5.setVisibility(View.VISIBLE);
		}
		else mRLayoutPraise5.setVisibility(View.INVISIBLE);
		
		if(praiseNum>=6){
			mVoteSiv6.setImageUrl(mVoteList.get(5).getUicon());
			mRLayoutPraise6.setVisibility(View.VISIBLE);
		}
		else mRLayoutPraise6.setVisibility(View.INVISIBLE);
		
	}
	public void doSend(View v){
		Intent intent = new Intent();
		/* 调用手机联系人 */
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		// The picked contact comes back in onActivityResult under request code 1.
		startActivityForResult(intent, 1);
	}
	
	public void onPlayPersonDetailVideo(View v){
		Log.d("TAG", "content mode = " + mContent.getMode());
		// Mode "1" opens the player directly and reports a watch, answered as code 16. Mode "2"
		// first checks the dub's files. Any other mode does nothing.
		String mode = mContent.getMode();
		if("1".equals(mode)){
			Intent intent = new Intent(this, PlayContentActivity.class);
			intent.putExtra("content", mContent);
			startActivity(intent);
			if(mContentHttpService == null)
				mContentHttpService = new ContentHttpService(mHandler);
			mContentHttpService.updateWatchTimes(mUid, mContentList.get(mContentPosition).getCid());
		}else if("2".equals(mode)){
			checkDownload();
		}
	}
	private ContentHttpService mContentHttpService;
	/**
	 * Counts finished downloads toward 3: the recording adds 1 and the segment adds 2.
	 * checkDownloadToPlayDub seeds it, so 0 needs both (0+1+2), 1 needs only the segment (1+2), 2
	 * needs only the recording (2+1), and 3 plays at once.
	 */
	private int mDownloadTag;
	private void checkDownload(){
		mDownloadTag = DubUtils.checkDownloadToPlayDub(mContent.getAid(), DubUtils.getMp3Path(mContent.getVideo()));
		// A return value outside 0 to 3 starts nothing.
		switch (mDownloadTag) {
		case 0:
			mDownProgressDialog.show();
			DubUtils.downloadSegment(this, mHandler, mContent.getAid(), mContent.getAccompaniment());
			DubUtils.downloadRecordMp3(this, mHandler, mContent.getVideo());
			break;
		case 1:
			//下载视频
			mDownProgressDialog.show();
			DubUtils.downloadSegment(this, mHandler, mContent.getAid(), mContent.getAccompaniment());
			break;
		case 2:
			//下载录音
			mDownProgressDialog.show();
			DubUtils.downloadRecordMp3(this, mHandler, mContent.getVideo());
			break;
		case 3:
			toPlayVideo();
			break;
		}
	}
	
	private void toPlayVideo(){
		// Also reached on the case 3 path, where the dialog was never shown.
		mDownProgressDialog.dismiss();
		Intent intent = new Intent(this, PlayDubActivity.class);
		intent.putExtra("content", mContent);
		startActivity(intent);
	}
	
	public void onPraise(View v){
		// Both click handlers share doPraise; its reply arrives as code 19.
		doPraise();
	}
	public void onVote(View v){
		doPraise();
	}
	private void doPraise(){
		if(Utils.isLogin(this))
		{		
			// Content already voted on does nothing. The praise sends the logged-in uid.
			if(mContent.getIsVoted() == 0){
			mWaitProgressDialog.show();
			new UserHttpService(mHandler).praise(mApp.getUid(), mContent.getCid());
		}}else{
			Utils.getLoginDialog(this).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

	  // Returns on a cancelled pick as well as on a missing result.
	  if(resultCode != RESULT_OK || data == null) 
	   return;  
	  
	  switch(requestCode) 
	  { 
	   case 1: 
	    Uri result = data.getData(); 
	  
	      ContentResolver contentResolver = getContentResolver(); 
	      //查询就是输入URI等参数,其中URI是必须的,其他是可选的,如果系统能找到URI对应的ContentProvider将返回一个Cursor对象. 
	      Cursor cursor = contentResolver.query(result,new String[] {ContactsContract.Contacts._ID}, null,null,null);
	      cursor.moveToFirst();
	      //得到联系人ID 
	      int contactID = cursor.getInt(0);
	      //得到联系人ID后查询该联系人的数据
	        
	      //URI是uri,projection是一个字符串数组.表示如果操作的是一个数据库，将查询哪些字段.很象sql语句的查询字段 
	      result = Uri.parse("content://com.android.contacts/"+"contacts/"+contactID+"/data"); 
	        
	      Cursor dataCursor = contentResolver.query(result,new String[]{"mimetype","data1","data2"},null, null,null);
	        
	      // Every phone-number row starts its own SMS composer with the invite text filled in, so
	      // a contact with two numbers opens two.
	      while(dataCursor.moveToNext()){
	    	  //取得数据和数据类型
	    	  String data1 = dataCursor.getString(dataCursor.getColumnIndex("data1"));
	    	  String mimetype = dataCursor.getString(dataCursor.getColumnIndex("mimetype"));
	    	  //电话号码则发送短信
	    	  if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)){
	    	  Intent i = new Intent(Intent.ACTION_SENDTO);
	    	  i.setData(Uri.parse("smsto:"+data1));
	    	  i.putExtra("sms_body",getResources().getString(R.string.sms_message));
	    	  startActivity(i);
	    	  }
	      }
	      //记得要关闭你打开的Cursor 
	      cursor.close();
	      dataCursor.close();
	    
	  
	   break; 
	  } 
	 }
	
	public void jumpToMine(View v){
		// The clicked view's tag must hold the commenter's Comment.
		Comment com = (Comment) v.getTag();
		doJump(com.getUid(), com.getUname());
	}
	
	public void doPersonDetailJumpToMine(View v){
		// Matches updateView: with a "user" extra, the profile opened is that user's.
		if(getIntent().hasExtra("user"))
			doJump(mUser.getUid(),mUser.getUname());
		else doJump(mContent.getUid(),mContent.getUname());
	}
	
	private void doJump(String uid,String uname){
		Intent intent = new Intent(this, MineActivity.class);
		intent.putExtra("user_uid", uid);
		intent.putExtra("user_uname", uname);
		startActivity(intent);
	}
	

}
