/*
 * Shows other users' dubs (Content items) of the same clip as the Dub passed in the intent,
 * fetched 20 per page and listed with pull-to-refresh and load-more. Requests go out through
 * DubHttpService and UserHttpService, both built with one Handler. Every reply comes back as a
 * Message to CompareHandler, which switches on msg.what to fill the list, mark a praise, count
 * finished downloads or show errors. mPage, mContentCompareList, mCurrentPosition, mContent and
 * mDownloadTag are written by click handlers and read by that Handler when the reply arrives.
 * Playing an item first downloads any missing audio, then opens the player.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.PlazaAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.http.DubHttpService;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshBase;
import com.tornevel.zgxsd.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompareSubActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLoadMoreListener {
    private static final String TAG = "Zgxsd.CompareSubActivity";
    private int mPage = 1;
    /**
     * Built at field initialisation, before onCreate, so it exists when initData hands it to the
     * services and the adapter.
     */
    private Handler mHandler = new CompareHandler(this);
    private PullToRefreshListView mPullToRefreshListView;
    private ZgxsdApplication mApp;
    private ProgressDialog mWaitProgressDialog;
    private ProgressDialog mDownProgressDialog;
    private String mUid;
    private DubHttpService mDubHttpService;
    private Dub mDub;
    private ArrayList<Content> mContentCompareList;
    private PlazaAdapter mPlazaAdapter;
    private int mCurrentPosition;
    private Content mContent;

    /**
     * Starts as the value DubUtils.checkDownloadToPlayDub returns and is raised by CompareHandler
     * as downloads finish, until it equals DubUtils.DOWNLOAD_FINISH.
     */
    private int mDownloadTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initView looks views up, and initData sets
        // the adapter on the list that initView found. The wait dialog shown below is dismissed by
        // CompareHandler on a list reply or an error.
        setContentView(R.layout.activity_compare);
        initView();
        initData();
        addListener();
        mWaitProgressDialog.show();
        getDataCompare(mPage);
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

    /**
     * 跟其他配音对比
     */
    private void getDataCompare(int page) {
        // Page size 20 matches setLoadMoreSize(20) in initView; the reply arrives as message 15.
        mDubHttpService.compareSub(mUid, mDub.getAid(), page, 20);
    }

    private void addListener() {
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CompareSubActivity.this, PersonDetailActivity.class);
                // The whole list and the tapped position go to the next screen, which picks the
                // item itself.
                intent.putExtra("contentlist", mContentCompareList);
                intent.putExtra("content_position", position);
                startActivity(intent);

            }
        });
    }

    private void initData() {
        mApp = (ZgxsdApplication) getApplication();
        mUid = mApp.getUid();
        mDub = getIntent().getParcelableExtra("dub");
        // Requires a Dub extra named "dub"; the film name and segment go on two title lines.
        setTitle(mDub.getFilmname() + "\n" + mDub.getSegment());
        mDubHttpService = new DubHttpService(mHandler);
        mContentCompareList = new ArrayList<Content>();
        mPlazaAdapter = new PlazaAdapter(CompareSubActivity.this, mContentCompareList, mHandler);
        mPullToRefreshListView.setAdapter(mPlazaAdapter);

    }

    private void initView() {
        mWaitProgressDialog = Utils.getWaitProgressDialog(this);
        mDownProgressDialog = Utils.getDownloadProgressDialog(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plv_compare);
        mPullToRefreshListView.setLoadMoreSize(20);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLoadMoreListener(this);
        mPullToRefreshListView.setPullToRefreshEnabled(true);
    }

    /**
     * 重置刷新界面
     */
    private void resetView() {
        if (mPullToRefreshListView.isRefreshing()) {
            mPullToRefreshListView.onRefreshComplete();
        }
        if (mPullToRefreshListView.isLoadingMore()) {
            mPullToRefreshListView.onLoadMoreComplete();
        }

    }

    /**
     * 跳转到其他的个人主页
     *
     * @param view
     */
    public void jumpToMine(View view) {
        // Expects the clicked view's tag to hold a Content.
        Content content = (Content) view.getTag();
        Intent intent = new Intent(this, MineActivity.class);
        intent.putExtra("user_uid", content.getUid());
        intent.putExtra("user_uname", content.getUname());
        startActivity(intent);
    }

    /**
     * 播放视频
     *
     * @param view
     */
    public void onPlayVideo(View view) {
        // Here the tag is an Integer list position, unlike the Content tags read by jumpToMine and
        // onPraise. mContent stays set for toPlayVideo, which may run later from the Handler.
        mCurrentPosition = (Integer) view.getTag();
        mContent = mContentCompareList.get(mCurrentPosition);
        mDownloadTag = DubUtils.checkDownloadToPlayDub(mDub.getAid(),
                DubUtils.getMp3Path(mContent.getVideo()));
        // Each download case starts only the missing downloads and shows the download dialog; when
        // nothing is missing the player opens at once.
        switch (mDownloadTag) {
            case DubUtils.DOWNLOAD_BOTH:
                mDownProgressDialog.show();
                DubUtils.downloadSegment(this, mHandler, mDub.getAid(), mDub.getAccompaniment());
                DubUtils.downloadRecordMp3(this, mHandler, mContent.getVideo());
                break;
            case DubUtils.DOWNLOAD_SEGMENT:
                mDownProgressDialog.show();
                DubUtils.downloadSegment(this, mHandler, mDub.getAid(), mDub.getAccompaniment());
                break;
            case DubUtils.DOWNLOAD_MP3:
                mDownProgressDialog.show();
                DubUtils.downloadRecordMp3(this, mHandler, mContent.getVideo());
                break;
            case DubUtils.DOWNLOAD_FINISH:
                toPlayVideo();
                break;

            default:
                break;
        }

    }

    private void toPlayVideo() {
        mDownProgressDialog.dismiss();
        Intent intent = new Intent(this, PlayDubActivity.class);
        intent.putExtra("dub", mDub);
        intent.putExtra("content", mContent);
        startActivity(intent);

    }

    /**
     * 点赞
     *
     * @param view
     */
    public void onPraise(View view) {
        if (Utils.isLogin(this)) {
            Content content = (Content) view.getTag();
            // onPlayVideo also writes mCurrentPosition, so the praise reply (message 19) updates
            // whichever position was set last.
            mCurrentPosition = mContentCompareList.indexOf(content);
            // Items already voted are skipped, so a second tap sends no request.
            if (content.getIsVoted() == 0) {
                mWaitProgressDialog.show();
                UserHttpService userHttpService = new UserHttpService(mHandler);
                userHttpService.praise(mUid, content.getCid());
            }
        } else {
            Utils.getLoginDialog(this).show();
        }

    }

    /**
     * Holds the activity only weakly, so queued replies do not keep a closed screen in memory; a
     * message that arrives after the activity is gone is dropped.
     */
    private static class CompareHandler extends Handler {
        private final WeakReference<CompareSubActivity> mRef;

        public CompareHandler(CompareSubActivity activity) {
            mRef = new WeakReference<CompareSubActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompareSubActivity act = mRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case 15:
                    act.resetView();
                    act.mWaitProgressDialog.dismiss();
                    Dub dub = msg.getData().getParcelable("comparesub_dub");
                    ArrayList<Content> contentlist = msg.getData().getParcelableArrayList(
                            "comparesub_contentlist");
                    // Appended, not replaced: onRefresh clears the list before its request, so a
                    // refresh reply refills it from empty. The list widget gets this page's item
                    // count, with the page size set in initView.
                    act.mPullToRefreshListView.setNeedLoadingMore(contentlist.size());
                    act.mContentCompareList.addAll(contentlist);
                    act.mPlazaAdapter.setDataList(act.mContentCompareList);
                    act.mPlazaAdapter.setDub(dub);
                    break;
                case 19:
                    act.mWaitProgressDialog.dismiss();
                    int praises = msg.getData().getInt("praise_praises");
                    // The praise count from the reply replaces the item's vote text.
                    act.mContentCompareList.get(act.mCurrentPosition).setIsVoted(1);
                    act.mContentCompareList.get(act.mCurrentPosition).setVote(praises + "");
                    act.mPlazaAdapter.setDataList(act.mContentCompareList);
                    Toast.makeText(act, R.string.content_vote, Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    // Message 5 adds 1 and message 7 adds 2, and each tests the sum against
                    // DOWNLOAD_FINISH, so the order in which the two downloads finish does not
                    // matter.
                    act.mDownloadTag++;
                    if (act.mDownloadTag == DubUtils.DOWNLOAD_FINISH) {
                        act.toPlayVideo();
                    }
                    break;

                case 7:
                    // Records the finished segment through SegmentHelper before counting it.
                    new SegmentHelper(act).addSelectedSegment(act.mDub);
                    act.mDownloadTag += 2;
                    if (act.mDownloadTag == DubUtils.DOWNLOAD_FINISH) {
                        act.toPlayVideo();
                    }
                    break;

                case 6:
                    act.mDownProgressDialog.dismiss();
                    Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    break;

                case -1:
                    act.mWaitProgressDialog.dismiss();
                    act.mDownProgressDialog.dismiss();
                    // A failed load-more asks for the same page next time.
                    if (act.mPullToRefreshListView.isLoadingMore()) {
                        act.mPage--;
                    }
                    act.resetView();
                    Utils.showErrorMessage(act, msg.obj);
                    break;
                default:
                    // Any other code is treated as an unknown failure, closing both dialogs.
                    act.mWaitProgressDialog.dismiss();
                    act.mDownProgressDialog.dismiss();
                    Utils.showDefaultErrorMessage(act);
                    break;
            }
        }
    }

    @Override
    public void onLoadMore() {
        mPullToRefreshListView.onLoadMoreStart();
        // Raised before the request; the -1 branch lowers it again if this load fails.
        mPage++;
        getDataCompare(mPage);
    }

    @Override
    public void onRefresh() {
        // Back to the first page, with the list emptied so message 15 appends onto nothing.
        mPage = 1;
        mContentCompareList.clear();
        getDataCompare(mPage);
    }
}
