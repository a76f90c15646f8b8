/*
 * Lists the votes for one cid, taking the first page from the intent and fetching later pages of
 * 20 through ContentHttpService. Pulling down clears the list and asks for page 1 again, and
 * scrolling to the end asks for the next page. Results come back to PraiseHandler, which appends
 * the batch, updates whether more can be loaded and ends the wait dialog and the list gesture. A
 * failure steps mPage back.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tornevel.zgxsd.adapter.PraiseAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.ContentHttpService;
import com.tornevel.zgxsd.model.Vote;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshBase;
import com.tornevel.zgxsd.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PraiseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLoadMoreListener {

    private PullToRefreshListView mPullToRefreshListView;
    private PraiseAdapter mPraiseAdapter;
    private ArrayList<Vote> mVoteList;
    /**
     * Starts at 1 because the list passed in through the intent stands for the first page.
     */
    private int mPage = 1;
    private ContentHttpService mContentService;
    private Handler mHandler = new PraiseHandler(this);
    private ProgressDialog mWaitDialog;
    private ZgxsdApplication mApp;
    private String mUid;
    private String mCid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise);
        init();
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
    
    private void init() {
        setTitle(R.string.title_praise);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_praise);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLoadMoreListener(this);
        // Kept equal to the page size of 20 that getData requests and setNeedToLoadMore checks.
        mPullToRefreshListView.setLoadMoreSize(20);
        mWaitDialog = Utils.getWaitProgressDialog(this);
        mApp = (ZgxsdApplication) getApplication();

        mUid = mApp.getUid();
        mCid = getIntent().getStringExtra("persondetail_cid");
        mVoteList = getIntent().getParcelableArrayListExtra("persondetail_votelist");
        // Without the extra an empty list is used, so the adapter and later appends have a list to
        // work on.
        if(mVoteList==null){
            mVoteList = new ArrayList<Vote>();
        }
        mContentService = new ContentHttpService(mHandler);
        mPraiseAdapter = new PraiseAdapter(this, mVoteList);
        mPullToRefreshListView.setAdapter(mPraiseAdapter);
        // The batch passed in is the first page: a full one may have more after it.
        setNeedToLoadMore(mVoteList.size());
    }

    public void getData(int page) {
        mWaitDialog.show();
        // Requests page `page` with 20 items for the current user and cid. The reply arrives as
        // message 11 or -1.
        mContentService.contentVote(mUid, mCid, page, 20);
    }

    private void setNeedToLoadMore(int size) {
        if (mPullToRefreshListView.getVisibility() == View.VISIBLE) {
            // Only a full batch of exactly 20 means another page may exist. A batch of 20 turns
            // loading more on, while 7 or 0 turns it off.
            if (size == 20) {
                mPullToRefreshListView.setNeedLoadingMore(true);
            } else {
                mPullToRefreshListView.setNeedLoadingMore(false);
            }
        }
    }

    private void resetView() {
        // Ends whichever gesture started the request, so the list leaves its refreshing or loading
        // state.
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
        // The page number is increased before the request is sent, and taken back if it fails.
        getData(++mPage);
    }

    @Override
    public void onRefresh() {
        // The list is emptied at once, but the adapter only gets it again when the page 1 response
        // arrives.
        mVoteList.clear();
        mPage = 1;
        getData(mPage);
    }

    /**
     * 跳转至个人详情界面
     *
     * @param view
     */
    public void jumpToMine(View view) {
        // The clicked view's tag must hold a Vote, which supplies the uid and name for
        // MineActivity.
        Vote vote = (Vote) view.getTag();
        Intent intent = new Intent(this, MineActivity.class);
        intent.putExtra("user_uid", vote.getUid());
        intent.putExtra("user_uname", vote.getUname());
        startActivity(intent);
    }

    private static class PraiseHandler extends Handler {

        private final WeakReference<PraiseActivity> mRef;

        public PraiseHandler(PraiseActivity activity) {
            mRef = new WeakReference<PraiseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PraiseActivity act = mRef.get();
            if (act == null) return;
            switch (msg.what) {
            case 11:
                ArrayList<Vote> voteList = msg.getData().getParcelableArrayList("contentvote_votelist");
                // The batch size is checked before appending, so the flag depends only on this
                // page.
                act.setNeedToLoadMore(voteList.size());
                act.mVoteList.addAll(voteList);
                act.mPraiseAdapter.setDataList(act.mVoteList);
                act.mWaitDialog.dismiss();
                act.resetView();
                break;
            case -1:
                // The failed page is not counted, so the next request asks for it again.
                act.mPage--;
                act.mWaitDialog.dismiss();
                act.resetView();
                Utils.showErrorMessage(act, msg.obj);
                break;
            default:
                // Any other code only shows the default error message. The wait dialog and list
                // state are left unchanged.
                Utils.showDefaultErrorMessage(act);
                break;
            }
        }
    }

}
