/*
 * Shows a user's profile header and a paged, pull-to-refresh list of their works, for either the
 * logged-in user or another user given by intent extras. initView decides which case applies and
 * builds the views, and initData wires the services, adapter and broadcast receiver, so initView
 * has to run first. Every HTTP and download reply is posted to MineHandler, which updates the
 * list, the header and the page counters. For the own profile, the first page and the user are
 * cached in ZgxsdApplication and reused when the screen is recreated. Broadcasts about comments
 * replace the matching row that was opened from this list.
 */
package com.tornevel.zgxsd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.MineAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.ContentHttpService;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshBase;
import com.tornevel.zgxsd.widget.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的界面 主要功能：做适配，更新
 */
public class MineActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener , PullToRefreshBase.OnLoadMoreListener{

	/**
	 * ListView head的Root
	 */
	private View mMineHeaderView;

	/**
	 * 头像图片
	 */
	private SmartImageView mUIconSiv;

	/**
	 * 性别图标
	 */
	private ImageView mSexIv;
	
	/**
	 * 编辑按钮图标
	 */
	private ImageView mUserEditIv;

	/**
	 * 昵称
	 */
	private TextView mUnameTv;

	/**
	 * 地址
	 */
	private TextView mLocationTv;

	/**
	 * 观看人次
	 */
	private TextView mWatchedTimesTv;

	/**
	 * 点赞个数
	 */
	private TextView mVoteNumTv;

	/**
	 * 评论条数
	 */
	private TextView mCommentNumTv;
	
	/**
	 * 作品个数
	 */
	private TextView mWorkNumTv;

	/**
	 * 删除确认提示窗 选项：删除和取消
	 */
	private AlertDialog mDelDialog;

	/**
	 * PullToRefreshView
	 */
	private PullToRefreshListView mMineLv;

	/**
	 * MineAdapter
	 */
	private MineAdapter mAdapter;

	/**
	 * 视频内容集合
	 */
	private ArrayList<Content> mContentList;
	
	/**
	 * 将要删除的内容位置
	 */
	private int mDelPosition;
	
	/**
	 * True when no "user_uid" extra was given, so the profile is the logged-in user's and can be
	 * edited or have works deleted.
	 */
	private boolean mIsMine;
	
	/**
	 * 当前用户Uid
	 */
	private String mUid;

	/**
	 * Last page loaded successfully, while mTempPage is the page requested; mPage takes that value
	 * only when the reply arrives.
	 */
	private int mPage = 1;

	private int mTempPage = 1;

	private ProgressDialog mWaitProgressDialog;


	private LayoutInflater mLayoutInflater;

	private Handler mHandler ;
	
	private ZgxsdApplication mApp;
	
	private UserHttpService mUserHttpService;
	private ContentHttpService mContentService;

	private User mUser;
	
	private Content mContent;
	
	private ProgressDialog mDownProgressDialog;
	
	private LocalBroadcastManager mBroadcastManager;
	private ContentReceiver mReceiver;
	
	/**
	 * Index of the row last opened from the list, or -1 when none has been opened; the comment
	 * broadcast uses it.
	 */
	private int mPosition = -1;
	
	/**
	 * Row whose play was counted, so the watch-count reply updates the right item.
	 */
	private int mPlayPosition;
	
	/**
	 * Download progress for a dub work: 1 means the recorded MP3 is present and 2 means the
	 * segment is present, so 3 means both are ready.
	 */
	private int mDownloadTag;
	
	public MineActivity() {
		// The handler is created here because initData passes it to both HTTP services and the
		// adapter during onCreate.
		mHandler = new MineHandler(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mine);

		setRightButtonVisibility(View.INVISIBLE);

		initView();
		
		initData();
		
		// For another user's page initData never sets mContentList, so this branch always runs
		// there.
		if(mContentList == null){
			mContentList = new ArrayList<Content>();
			mWaitProgressDialog.show();
			// No list kept: its first page (a page number kept from an account logged out is stale).
			mUserHttpService.userInfo(mUid, mTempPage, HttpConstant.PAGE_NUM);
		}else{
			updateView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared once the header is redrawn, so later restarts don't redraw again
		// until the user is edited again.
		if(mIsMine && mApp.hasModifyUser()) {
			mPage = 1;
			mUser = mApp.getCurrentUser();
			updateView();
			mApp.setHasModifyUser(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initData.
		mBroadcastManager.unregisterReceiver(mReceiver);
	}

	private void initView(){
		mLayoutInflater = LayoutInflater.from(this);
		mMineHeaderView = mLayoutInflater.inflate(R.layout.header_mine, null);
		
		mUIconSiv = (SmartImageView) mMineHeaderView.findViewById(R.id.siv_mine_head);
		
		mSexIv = (ImageView) mMineHeaderView.findViewById(R.id.iv_mine_sex);
		
		mUserEditIv = (ImageView) mMineHeaderView.findViewById(R.id.iv_mine_edit);
		
		mUnameTv = (TextView) mMineHeaderView.findViewById(R.id.tv_mine_uname);
		
		mLocationTv = (TextView) mMineHeaderView.findViewById(R.id.tv_mine_location);
		
		mWatchedTimesTv = (TextView) mMineHeaderView.findViewById(R.id.tv_mine_video_num);
		
		mVoteNumTv = (TextView) mMineHeaderView.findViewById(R.id.tv_mine_vote_num);
		
		mCommentNumTv = (TextView) mMineHeaderView.findViewById(R.id.tv_mine_comment_num);
		
		mWorkNumTv = (TextView) mMineHeaderView.findViewById(R.id.tv_work_number);
		
		// Another user's page hides the edit icon and settings button and shows a back button with
		// the user's name as the title.
		if(getIntent().hasExtra("user_uid")){
			mUid = getIntent().getStringExtra("user_uid");
			String uname = getIntent().getStringExtra("user_uname");
			setTitle(uname);
			mIsMine = false;
			mUserEditIv.setVisibility(View.INVISIBLE);
			setLeftButtonVisibility(View.VISIBLE);
			setRightImageVisible(View.INVISIBLE);
		}else{
			setTitle(R.string.title_mine);
			mIsMine = true;
			setRightImageResource(R.drawable.mine_icon_setting);
			setRightImageVisible(View.VISIBLE);
			setLeftButtonVisibility(View.INVISIBLE);
		}
		
		mMineLv = (PullToRefreshListView) findViewById(R.id.lv_mine);
		mMineLv.setLoadMoreSize(HttpConstant.PAGE_NUM);
		mMineLv.setOnRefreshListener(this);
		mMineLv.setOnLoadMoreListener(this);
		mMineLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view, so rows are shifted by one: position 1 opens
				// mContentList index 0.
				if(position == 0) {
					return;
				}
				mPosition = position - 1;
				//跳转到个人秀界面
				Intent intent = new Intent(MineActivity.this, PersonDetailActivity.class);
				intent.putExtra("contentlist", mContentList);
				intent.putExtra("content_position", position - 1);
				intent.putExtra("user", mUser);
				startActivity(intent);
			}

		});
		
		AlertDialog.Builder delDialogBuilder = new AlertDialog.Builder(this);
		delDialogBuilder.setTitle(R.string.dialog_action).setMessage(R.string.dialog_delete);
		delDialogBuilder.setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWaitProgressDialog.show();
				// Uses mDelPosition, set when the delete button was tapped, and the same index is
				// removed when SERVICE_DELCONTENT arrives.
				mContentService.delContent(mUid,mContentList.get(mDelPosition).getCid());
			}
		});
		delDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
		mDelDialog = delDialogBuilder.create();
		mWaitProgressDialog = Utils.getWaitProgressDialog(this);
		mDownProgressDialog = Utils.getDownloadProgressDialog(this);
	}
	
	private void initData(){
		mPage = 1;
		mApp = (ZgxsdApplication) getApplication();
		mUserHttpService = new UserHttpService(mHandler);
		mContentService = new ContentHttpService(mHandler);
		
		if(mIsMine) {
			mUid = mApp.getUid();
			mContentList = mApp.getMineContentList();
			// Restores the cached list with its page count, so a load-more continues after the
			// cached pages.
			mPage = mApp.getMineContentPage();
			mUser = mApp.getCurrentUser();
		}
		mAdapter = new MineAdapter(this,mContentList,mHandler,mIsMine);
		mAdapter.setMineHeader(mMineHeaderView);
		mMineLv.setAdapter(mAdapter);
		
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		mReceiver = new ContentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tornevel.zgxsd.praise");
		filter.addAction("com.tornevel.zgxsd.comment");
		mBroadcastManager.registerReceiver(mReceiver, filter);
	}

	public void onRightImageClick(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		// Started from the parent activity so that activity receives the REQUEST_CODE_SETTING
		// result.
		getParent().startActivityForResult(intent, Constant.REQUEST_CODE_SETTING);
	}

	public void onUserEdit(View v) {
		Intent intent = new Intent(this, UserEditActivity.class);
		intent.putExtra("user", mUser);
		startActivity(intent);
	}
	
	public void onDeleteMineContent(View v){
		// The button's tag holds the row index as an Integer.
		mDelPosition = (Integer) v.getTag();
		mDelDialog.show();
	}
	
	private static class MineHandler extends Handler{
		private final WeakReference<MineActivity> mRef;

		public MineHandler(MineActivity activity) {
			mRef = new WeakReference<MineActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MineActivity act = mRef.get();
			if(act == null) {
				return;
			}

			switch (msg.what) {

				case HttpConstant.SERVICE_USERINFO:
					act.resetView();
					Bundle bundle = msg.getData();
					// The requested page counts as loaded only here; after MSG_ERROR mPage stays
					// the same, so the next load-more asks for the same page again.
					act.mPage = act.mTempPage;
					act.mUser = bundle.getParcelable("userinfo_user");
					ArrayList<Content> userContentList = bundle.getParcelableArrayList("userinfo_contentlist");
					act.mMineLv.setNeedLoadingMore(userContentList.size());
					// New items are appended; onRefresh empties the list first, so page 1 replaces
					// the old contents.
					act.mContentList.addAll(userContentList);
					// Page 1 caches the whole list and the user; later pages only advance the
					// cached page count, since the cached list is this same list.
					if(act.mPage == 1 && act.mIsMine ) {
						act.mApp.setMineContentList(act.mContentList);
						act.mApp.setUser(act.mUser);
					}else if(act.mIsMine) {
						act.mApp.setMineContentPage(act.mPage);
					}
					act.updateView();
					act.mAdapter.setDataList(act.mContentList);
					act.mWaitProgressDialog.dismiss();
					break;

				case HttpConstant.MSG_ERROR:
					act.mWaitProgressDialog.dismiss();
					act.resetView();
					if(msg.obj != null){
						Utils.getErrorDialog(act, (String)msg.obj).show();
					}else{
						Toast.makeText(act,R.string.error_load,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case HttpConstant.SERVICE_DELCONTENT:
					act.mWaitProgressDialog.dismiss();
					act.mContentList.remove(act.mDelPosition);
						act.mAdapter.setDataList(act.mContentList);
						Toast.makeText(act, R.string.toast_delete_content_success, 
								Toast.LENGTH_SHORT).show();
						if(act.mUser != null) {
							// Example: a stored count of "5" becomes 4 and is written back as "4"
							// before the header text is rebuilt.
							int videoNum = Integer.parseInt(act.mUser.getVideoNum()) - 1;
							act.mUser.setVideoNum(videoNum + "");
							act.mWorkNumTv.setText(act.mUser.getVideoNum() +
									act.getResources().getString(R.string.mine_work_number));
						}
					break;
				case Constant.DOWNLOAD_SEGMENT:
					DubUtils.addSelectedSegment(act, act.mContent);
					// The segment adds 2 and the MP3 adds 1, so starting from 0 (both missing)
					// play begins after both arrive in either order, and starting from 1 or 2 one
					// download reaches 3.
					act.mDownloadTag += 2;
					if(act.mDownloadTag == 3) {
						act.toPlayVideo();
					}
					break;
				case Constant.DOWNLOAD_DUB_MP3:
					act.mDownloadTag += 1;
					if(act.mDownloadTag == 3) {
						act.toPlayVideo();
					}
					break;
				case Constant.DOWNLOAD_FAILED:
					act.mDownProgressDialog.dismiss();
					Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
					break;
				case HttpConstant.SERVICE_UPDATEWATCHTIMES:// 播放次数
					Bundle watchBundle = msg.getData();
					if(watchBundle.getBoolean("updatewatchtimes_success")) {
						// Updates the row recorded in mPlayPosition with the play count the server
						// returned.
						act.mContentList.get(act.mPlayPosition).setPlayTime(watchBundle.getString("updatewatchtimes_watchtimes"));
						act.mAdapter.setDataList(act.mContentList);
					}
					break;
					
				default:
					act.mWaitProgressDialog.dismiss();
					break;
			}
		}
	}
	
	private void updateView() {
		String uiconPath = mUser.getUicon();
		if(uiconPath != null) {
			// An http address is loaded from the network; anything else is decoded as a local file
			// path, as stored after account login.
			if(uiconPath.startsWith("http")) {
				mUIconSiv.setImageUrl(mUser.getUicon());
			}else {
				mUIconSiv.setImageBitmap(BitmapFactory.decodeFile(uiconPath));
			}
		}else {
			mUIconSiv.setImageResource(R.drawable.mine_avator_0);
		}
		// Only "男" shows the boy icon; any other value, null included, shows the girl icon.
		if("男".equals(mUser.getGender())) {
			mSexIv.setImageResource(R.drawable.mine_icon_boy);
		}else {
			mSexIv.setImageResource(R.drawable.mine_icon_girl);
		}
		mUnameTv.setText(mUser.getUname());
		// The age, when it isn't empty, is shown in the location field with the "岁" suffix.
		if(!mUser.getAge().equals("")) {
			mLocationTv.setText(mUser.getAge() + "岁");
		} 
		mWatchedTimesTv.setText(mUser.getWatchedTimes() + "");
		mVoteNumTv.setText(mUser.getVoteNum() + "");
		mCommentNumTv.setText(mUser.getCommentNum() + "");
		mWorkNumTv.setText(mUser.getVideoNum() + getResources().getString(R.string.mine_work_number));
	}
	
	private void resetView(){
		if(mMineLv.isRefreshing()){
			mMineLv.onRefreshComplete();
		}
		if(mMineLv.isLoadingMore()){
			mMineLv.onLoadMoreComplete();
		}
	}
	
	@Override
	public void onLoadMore() {
		mMineLv.onLoadMoreStart();
		// Requests the page after the last loaded one; mPage changes only when the reply arrives.
		mTempPage = mPage + 1;
		mUserHttpService.userInfo(mUid, mTempPage, HttpConstant.PAGE_NUM);
		
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		mTempPage = 1;
		//刷新数据之前清空集合中数据
		mContentList.clear();
		mUserHttpService.userInfo(mUid, mPage, HttpConstant.PAGE_NUM);
	}
	
	/**
	 * 播放/配音
	 */
	public void onPlayMineVideo(View v) {
		if(mContentService == null) {
			mContentService = new ContentHttpService(mHandler);
		}
		mPlayPosition = (Integer) v.getTag();
		mContent = mContentList.get(mPlayPosition);
		String mode = mContent.getMode();
		// Mode "1" opens the full list in PlayContentActivity and counts a watch; mode "2" is a
		// dub work that needs its segment and recorded MP3 stored locally first.
		if("1".equals(mode)) {
			Intent intent = new Intent(this, PlayContentActivity.class);
			intent.putExtra("position", mPlayPosition);
			intent.putParcelableArrayListExtra("contentlist", mContentList);
			intent.putExtra("user", mUser);
			mContentService.updateWatchTimes(mUid, mContent.getCid());
			intent.putExtra("otherlist", true);
			startActivity(intent);
		} else if("2".equals(mode)) {
			// Returns 0 to 3 on the same scale as mDownloadTag, so each case below starts only the
			// missing downloads.
			mDownloadTag = DubUtils.checkDownloadToPlayDub(mContent.getAid(), DubUtils.getMp3Path(mContent.getVideo()));
			switch(mDownloadTag) {
			case 0://都没有下载
				mDownProgressDialog.show();
				DubUtils.downloadSegment(this, mHandler, mContent.getAid(), mContent.getAccompaniment());
				DubUtils.downloadRecordMp3(this, mHandler, mContent.getVideo());
				break;
			case 1://片段没有下载
				mDownProgressDialog.show();
				DubUtils.downloadSegment(this, mHandler, mContent.getAid(), mContent.getAccompaniment());
				break;
			case 2://MP3没有下载
				mDownProgressDialog.show();
				DubUtils.downloadRecordMp3(this, mHandler, mContent.getVideo());
				break;
			case 3://全都已下载则，播放
				toPlayVideo();
				break;
			}
		}
	}
	
	/**
	 * 播放配音作品
	 */
	private void toPlayVideo() {
		mDownProgressDialog.dismiss();
		Intent intent = new Intent(this, PlayDubActivity.class);
		intent.putExtra("content", mContent);
		intent.putExtra("user", mUser);
		startActivity(intent);
		
	}
	
	/**
	 * 广播监听
	 */
	private class ContentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.tornevel.zgxsd.praise".equals(action)) {
				// The received content is kept in mContent and only the header is redrawn.
				mContent = intent.getParcelableExtra("receiver_intent_content");
				updateView();
			}else if("com.tornevel.zgxsd.comment".equals(action)) {
				Content content = intent.getParcelableExtra("receiver_intent_content");
				// 只替换本页打开的那一行
				if(mPosition != -1 && mPosition < mContentList.size() && mContentList.get(mPosition).getCid().equals(content.getCid())) {
					mContentList.set(mPosition, content);
					mAdapter.setDataList(mContentList);
				}
			}
			
		}
		
	}
	
}
