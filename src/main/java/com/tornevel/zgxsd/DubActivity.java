/*
 * Shows a three-tab screen for choosing video segments to dub, listing segments already
 * downloaded, and listing saved dubbing recordings. The first tab pages through segments fetched
 * by DubHttpService, and the replies come back as messages on DubHandler. That handler commits the
 * page number, appends to mDubList and caches both in the application object, so a later visit can
 * resume. The other two tabs read from the local SegmentHelper database and share one
 * ExistingAdapter. Row buttons call the public view handlers, which read a position (or, in
 * doCompare, a Dub) from the view tag and act on the list of the tab held in mWhichSelect.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.DubAdapter;
import com.tornevel.zgxsd.adapter.ExistingAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.http.DownloadTask;
import com.tornevel.zgxsd.http.DubHttpService;
import com.tornevel.zgxsd.http.UploadFileTask;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshBase;
import com.tornevel.zgxsd.widget.PullToRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 配音页面
 */
public class DubActivity extends Activity implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLoadMoreListener {
    @SuppressWarnings("unused")
    private static final String TAG = "Zgxsd.DubActivity";
    private ProgressDialog mWaitProgressDialog;
    private DubAdapter mDubAdapter;
    private RadioGroup mRadioGroup;
    private PullToRefreshListView mPullToRefreshListView;
    private ArrayList<Dub> mDubList;
    private ArrayList<Dub> mSelectedSegmentList;
    private ArrayList<SavedRecord> mSavedRecordList;
    private ExistingAdapter mExistingAdapter;
    /**
     * Replies from the HTTP service, the download tasks, the upload task and both adapters all
     * arrive here, since each is given this same handler.
     */
    private Handler mHandler = new DubHandler(this);
    private DubHttpService mDubHttpService;
    /**
     * mPage is the last page that loaded successfully, and mTempPage is the page being requested.
     * mTempPage becomes mPage only when code 14 arrives. Example: with mPage 2, onLoadMore asks
     * for page 3; if that request fails with code -1, mPage stays 2, so the next load-more asks
     * for page 3 again.
     */
    private int mPage = 1;
    private int mTempPage = 1;
    private String mUid;
    private ZgxsdApplication app;
    // 4: 选择片段, 5: 已选片段, 6: 已有保存
    private int mWhichSelect = 4;
    private UploadFileTask mUploadFileTask;
    private SegmentHelper mSegmentHelper;
    /**
     * The segment last tapped in doDownload. Code 6 resets this Dub rather than looking up a
     * position from the message.
     */
    private Dub mDub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub);
        // initView must run first, because it creates the progress dialog and list view that
        // initData and the fetch below use.
        initView();
        initData();
        addListener();
        // mDubList is null here only when the application held no cached list. Otherwise the
        // cached rows and page are shown without a request.
        if (mDubList == null) {
            mDubList = new ArrayList<Dub>();
            mWaitProgressDialog.show();
            getDataDub(mPage);
        }
    }

    private void getDataDub(int page) {
        // Asks for one page of 20 rows, and the result comes back through mHandler rather than as
        // a return value.
        mDubHttpService.chooseSubSegment(mUid, page, 20);
    }

    /**
     * initData:初始化数据
     */
    private void initData() {
        app = (ZgxsdApplication) getApplication();
        mUid = app.getUid();
        mSegmentHelper = new SegmentHelper(this);
        // Restores the list and page kept in the application from an earlier visit, which decides
        // whether onCreate fetches.
        mDubList = app.getDubList();
        mPage = app.getDubPage();
        mDubHttpService = new DubHttpService(mHandler);
        mDubAdapter = new DubAdapter(this, mDubList, mHandler);
        mPullToRefreshListView.setAdapter(mDubAdapter);

    }

    /**
     * addListener:添加监听器
     */
    private void addListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab change resets both page counters to 1; tab 4 then resumes at the cached
                // list's last page.
                mPage = 1;
                mTempPage = 1;
                if (checkedId == R.id.rbtn_select_segments) {// 选择片段
                    mWhichSelect = 4;
                    mDubList = app.getDubList();
                    // Resumes from the cached page, so load-more continues after the rows already
                    // held.
                    mPage = app.getDubPage();
                    if (mDubAdapter == null) {
                        mDubAdapter = new DubAdapter(DubActivity.this, mDubList, mHandler);
                    }
                    mPullToRefreshListView.setAdapter(mDubAdapter);
                    if (mDubList == null) {
                        mDubList = new ArrayList<Dub>();
                        mWaitProgressDialog.show();
                        getDataDub(mPage);
                    } else {
                        mDubAdapter.setDataList(mDubList);
                    }

                    mPullToRefreshListView.setPullToRefreshEnabled(true);
                    mPullToRefreshListView.setLoadMoreEnabled(true);
                    // Given the size of the whole current list, as code 14 does with each page's
                    // size.
                    mPullToRefreshListView.setNeedLoadingMore(mDubList.size());
                } else if (checkedId == R.id.rbtn_selected_segments) {// 已选片段
                    mWhichSelect = 5;
                    // Re-read from the database on every switch, so segments recorded by finished
                    // downloads appear.
                    mSelectedSegmentList = mSegmentHelper.querySelectedSegment();
                    // One ExistingAdapter serves both tabs 5 and 6; setDataDubList or
                    // setDataSavedRecordList, called with the mode, switches what it shows.
                    if (mExistingAdapter == null) {
                        // Built with whichever tab's list is opened first; the set call below then
                        // supplies the right list and mode on every switch.
                        mExistingAdapter = new ExistingAdapter(DubActivity.this, mSelectedSegmentList, mHandler,
                                5);
                    }
                    mPullToRefreshListView.setAdapter(mExistingAdapter);
                    mPullToRefreshListView.setPullToRefreshEnabled(false);
                    mPullToRefreshListView.setLoadMoreEnabled(false);
                    mExistingAdapter.setDataDubList(mSelectedSegmentList, 5);
                } else if (checkedId == R.id.rbtn_existing) {// 已有保存
                    mWhichSelect = 6;
                    mSavedRecordList = mSegmentHelper.querySavedRecord();
                    if (mExistingAdapter == null) {
                        mExistingAdapter = new ExistingAdapter(DubActivity.this, mSavedRecordList, mHandler,
                                6);
                    }
                    mPullToRefreshListView.setAdapter(mExistingAdapter);
                    mPullToRefreshListView.setLoadMoreEnabled(false);
                    mPullToRefreshListView.setPullToRefreshEnabled(false);
                    mExistingAdapter.setDataSavedRecordList(mSavedRecordList, 6);
                }
            }
        });

    }

    /**
     * initView:初始化控件
     */
    private void initView() {
        mWaitProgressDialog = Utils.getWaitProgressDialog(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_dub);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plv_dub);
        // Matches the page size of 20 requested in getDataDub.
        mPullToRefreshListView.setLoadMoreSize(20);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLoadMoreListener(this);
        mPullToRefreshListView.setPullToRefreshEnabled(true);
        // Runs before addListener has attached the listener, so it only marks the button and does
        // not run the tab-4 branch.
        mRadioGroup.check(R.id.rbtn_select_segments);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive. Codes: -1
     * request failed, 14 page loaded, 4 download progress, 3 download done, 6 download failed, 11
     * upload done; any other code shows the default error.
     */
    private static class DubHandler extends Handler {
        private final WeakReference<DubActivity> mRef;

        public DubHandler(DubActivity activity) {
            mRef = new WeakReference<DubActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may have been collected while the message waited in the queue, and then
            // the message is dropped.
            DubActivity act = mRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
            case -1:// 请求网络失败
                act.mWaitProgressDialog.dismiss();
                // Clears the indicators but leaves mPage alone, so the failed page is asked for
                // again next time.
                act.resetView();
                Utils.showErrorMessage(act, msg.obj);
                break;
            case 14:// 成功请求网络时
                act.resetView();
                act.mWaitProgressDialog.dismiss();
                // The requested page becomes current only once its rows have arrived.
                act.mPage = act.mTempPage;
                ArrayList<Dub> dubList = msg.getData().getParcelableArrayList("choosesubsegment_dublist");
                // Gets the count just returned, measured against the load-more size of 20 set in
                // initView.
                act.mPullToRefreshListView.setNeedLoadingMore(dubList.size());
                // Appended rather than replaced, because onRefresh has already cleared the list
                // before page 1 is requested.
                act.mDubList.addAll(dubList);
                act.mDubAdapter.setDataList(act.mDubList);
                // On page 1 the list itself is handed to the application; later pages were added
                // to the same mDubList. The page number is stored for every page.
                if (act.mPage == 1) {
                    act.app.setDubList(act.mDubList);
                }
                act.app.setDubPage(act.mPage);
                break;
            case 4:// 下载中
                Bundle bundle = msg.getData();
                // download_state falls back to 0 when the sender leaves it out. which is the row
                // position given to DownloadTask in doDownload.
                int downloadState = bundle.getInt("download_state", 0);
                int which = bundle.getInt("which");
                int progress = bundle.getInt("progress");
                act.mDubAdapter.setProgress(progress, which, downloadState);
                break;
            case 3:// 下载成功
                // The row position passed to DownloadTask indexes mDubList. That row is stored as
                // a selected segment and marked finished so its button changes.
                int downloadWhich = msg.getData().getInt("which");
                Dub dub = act.mDubList.get(downloadWhich);
                act.mSegmentHelper.addSelectedSegment(dub);
                dub.setDownloadState(DubAdapter.STATE_FINISH_DOWNLOAD);
                act.mDubAdapter.setProgress(0, downloadWhich, DubAdapter.STATE_FINISH_DOWNLOAD);
                Toast.makeText(act, "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                break;
            case 6:// 下载失败
                act.mDub.setDownloadState(DubAdapter.STATE_NO_DOWNLOAD);
                act.mDubAdapter.notifyDataSetChanged();
                Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
                break;
            case 11:// 上传成功, UploadFileTask has shown its toast
                break;
            default:
                Utils.showDefaultErrorMessage(act);
            }
        }
    }

    /**
     * resetView:重置pulltorefreshlistview状态
     */
    private void resetView() {
        // Called on both success and failure, so neither indicator is left running whichever way
        // the request ends.
        if (mPullToRefreshListView.isRefreshing()) {
            mPullToRefreshListView.onRefreshComplete();
        }
        if (mPullToRefreshListView.isLoadingMore()) {
            mPullToRefreshListView.onLoadMoreComplete();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadMore() {
        mPullToRefreshListView.onLoadMoreStart();
        // Only tab 4 fetches, because tabs 5 and 6 turn load-more off when selected.
        mTempPage = mPage + 1;
        switch (mWhichSelect) {
        case 4:
            getDataDub(mTempPage);
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onRefresh() {
        // Both counters go back to 1 so that code 14 commits page 1 and hands the list to the
        // application again.
        mPage = 1;
        mTempPage = 1;
        switch (mWhichSelect) {
        case 4:
            // Cleared before the request so that page 1 replaces the old rows instead of following
            // them.
            mDubList.clear();
            getDataDub(mPage);
            break;
        }
    }

    /**
     * doCompare:比较看谁配得更有趣
     *
     * @param view
     */
    public void doCompare(View view) {
        // Here the tag holds the Dub itself, unlike the other handlers, whose tags hold a list
        // position.
        Dub dub = (Dub) view.getTag();
        Intent intent = new Intent(this, CompareSubActivity.class);
        intent.putExtra("dub", dub);
        startActivity(intent);
    }

    public void onPlayVideo(View view) {
        int position = (Integer) view.getTag();
        // Tab 6 plays a saved recording, and tab 5 opens the content player over the selected
        // segments. Tab 4 does nothing here.
        switch (mWhichSelect) {
        case 6:
            toPlayDub(position);
            break;
        case 5:
            Intent intent = new Intent(this, PlayOrganContentActivity.class);
            intent.putParcelableArrayListExtra("dub_list", mSelectedSegmentList);
            intent.putExtra("position", position);
            startActivity(intent);
            break;
        }
    }

    /**
     * onDubRecord:配音录制
     *
     * @param view
     */
    public void onDubRecord(View view) {
        int position = (Integer) view.getTag();
        switch (mWhichSelect) {
        case 5:
            Dub dub = mSelectedSegmentList.get(position);
            toDubRecord(dub);
            break;
        case 6:
            SavedRecord savedRecord = mSavedRecordList.get(position);
            // The stored record path is joined to SAVED_RECORD_FOLDER.
            String recordPath = DubUtils.SAVED_RECORD_FOLDER + savedRecord.getRecordPath();
            String userImage = DubUtils.USERIMAGE_FOLDER + savedRecord.getUserImage();
            File recordFile = null;
            if (recordPath != null) {
                recordFile = new File(recordPath);
            }
            File headFile = null;
            // Runs only when the record has a user image. The stored path must contain
            // "userimage/", and the text after it is joined to USERIMAGE_FOLDER; for
            // "a/userimage/x.png" that gives x.png. A path without that marker makes path[1]
            // throw.
            if (!userImage.equals("") && !savedRecord.getUserImage().equals("")) {
                String[] path = savedRecord.getUserImage().split("userimage/");
                userImage = DubUtils.USERIMAGE_FOLDER + path[1];
                headFile = new File(userImage);
            }
            mUploadFileTask = new UploadFileTask(this, mHandler);
            // getAid must hold a decimal integer or parseInt throws NumberFormatException. The
            // upload reports back on mHandler.
            mUploadFileTask.postVideo(app.getUid(), null, recordFile, 0.0, 0.0, 2, savedRecord.getSegment(),
                    Integer.parseInt(savedRecord.getAid()), savedRecord.getTitle(), 2, savedRecord.getFilmName(),
                    headFile, 1);
            break;
        }

    }

    /**
     * doDownload:配音页面下载片段
     *
     * @param view
     */
    public void doDownload(View view) {
        int position = (Integer) view.getTag();
        // Kept in mDub so that code 6 can reset this row if the download fails.
        mDub = mDubList.get(position);
        // There are four cases, by database row and file. With both, the recorder opens. A row
        // without a file only loses the row, so the next tap takes the download path. A file
        // without a row gains the row and shows as finished. With neither, a download starts.
        if (mSegmentHelper.checkSegmentInDatabase(mDub.getAid())) {// 数据库中已存在
            if (DubUtils.checkSegmentIfDownloaded(mDub.getAid())) {// 如果视频已经下载了
                // 跳转录制页面
                toDubRecord(mDub);
            } else {// 视频没有下载，删除数据库记录
                mSegmentHelper.deleteSelectedSegment(mDub.getAid());
            }

        } else {
            if (DubUtils.checkSegmentIfDownloaded(mDub.getAid())) {// 视频已经下载到手机里
                mSegmentHelper.addSelectedSegment(mDub);
                mDub.setDownloadState(DubAdapter.STATE_FINISH_DOWNLOAD);
                mDubAdapter.notifyDataSetChanged();
            } else {
                mDub.setDownloadState(DubAdapter.STATE_DOWNLOADING);
                mDubAdapter.notifyDataSetChanged();
                // Saves under the segment id plus .mp4. position comes back as which in codes 4
                // and 3.
                DownloadTask downloadTask = new DownloadTask(this, mHandler, mDub.getAid() + ".mp4",
                        3, position);
                // From Honeycomb on, plain execute runs AsyncTasks one after another on a single
                // thread. The thread pool lets several downloads run at once.
                if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDub.getAccompaniment());
                } else {
                    downloadTask.execute(mDub.getAccompaniment());

                }
            }

        }
    }

    /**
     * 
     * toDubRecord:跳转录制页面
     *
     * @param dub
     */
    private void toDubRecord(Dub dub) {
        Intent intent = new Intent(this, DubRecordActivity.class);
        intent.putExtra("dub", dub);
        startActivity(intent);
    }

    /**
     * onPlayOrganVideo:视频原片
     *
     * @param view
     */
    public void onPlayOrganVideo(View view) {
        int position = (Integer) view.getTag();
        toPlayOrgan(position);
    }

    /**
     * onPlayOrganContent:原片内容
     * 
     * @param view
     */
    public void onPlayOrganContent(View view) {
        int position = (Integer) view.getTag();
        toPlayOrgan(position);
    }

    /**
     * toPlayOrgan:(跳转原片播放页面).
     * 
     * @param position
     */
    private void toPlayOrgan(int position) {
        Intent intent = new Intent(this, PlayOrganContentActivity.class);
        // Passes the whole tab-4 list and the tapped index, not a single Dub.
        intent.putParcelableArrayListExtra("dub_list", mDubList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void toPlayDub(int position) { // 跳转配音作品播放页面
        Intent intent = new Intent(this, PlayDubActivity.class);
        intent.putParcelableArrayListExtra("saved_record_list", mSavedRecordList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * isExist:判断资源是否存在
     *
     * @param path
     * @return
     */
    private boolean isExist(String path) {
        // Resolves path against SELECTED_SEGMENT_FOLDER.
        File file = new File(DubUtils.SELECTED_SEGMENT_FOLDER + path);
        return file.exists();
    }

    public void doDelete(View view) {
        int position = (Integer) view.getTag();
        switch (mWhichSelect) {
        case 5:
            // A count of zero means no row was removed. The list and the view change only when the
            // count is non-zero.
            int segmentsDeleted = mSegmentHelper.deleteSelectedSegment(mSelectedSegmentList.get(position).getAid());
            if (segmentsDeleted != 0) {
                mSelectedSegmentList.remove(position);
                mExistingAdapter.setDataDubList(mSelectedSegmentList, mWhichSelect);
            } else {
                Toast.makeText(this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
            break;
        case 6:
            int recordsDeleted = mSegmentHelper.deleteSavedRecord(mSavedRecordList.get(position).getId());
            // The recording file is deleted before the count is checked, whatever that count turns
            // out to be.
            Utils.deleteFile(DubUtils.SAVED_RECORD_FOLDER + mSavedRecordList.get(position).getRecordPath());
            if (recordsDeleted != 0) {
                mSavedRecordList.remove(position);
                mExistingAdapter.setDataSavedRecordList(mSavedRecordList, mWhichSelect);
            } else {
                Toast.makeText(this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
