/*
 * Plays one item from a list of Dub records passed in through the intent, showing its organ file
 * in a PlayContentView and its film name and segment as the title. The player is created in
 * onResume and released in onPause, and the previous and next controls move the current position
 * within the list. Recording needs the accompaniment downloaded first. If it is missing, playback
 * pauses and a progress dialog shows while a DownloadTask runs. The shared PlayOrganContentHandler
 * gets both the download progress and result messages and the view's previous/next messages, and
 * acts on the activity's current position.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.http.DownloadTask;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PlayContentView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PlayOrganContentActivity extends BaseActivity{
    private static final String TAG = "Zgxsd.PlayOrganContentActivity";

    private ArrayList<Dub> mDubList;
    private int mCurrentPosition;
    private Dub mCurrentDub;

    private LinearLayout mPlayOrganLL;
    private PlayContentView mPlayContentView;
    private ProgressDialog mProgressDialog;
    private SegmentHelper mSegmentHelper;
    /**
     * Holds the activity only through a SoftReference, so a message that arrives after the
     * activity has been collected is dropped.
     */
    private PlayOrganContentHandler mHandler = new PlayOrganContentHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playorgancontent);

        // Expects both the "dub_list" and "position" extras, with position defaulting to 0. A
        // missing list or an out-of-range position makes the get below throw.
        mDubList = getIntent().getParcelableArrayListExtra("dub_list");
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        mCurrentDub = mDubList.get(mCurrentPosition);
        setTitle(mCurrentDub.getFilmname()+"\n"+mCurrentDub.getSegment());

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The player is rebuilt on every resume from mCurrentDub, so returning to the screen plays
        // the item last chosen with previous or next.
        mPlayContentView.initMediaPlayer(mHandler, mCurrentDub.getOrganfile(), mCurrentDub.getOrganfileType());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mPlayContentView.releaseMediaPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources instead of newConfig. Portrait restores
        // the title bar and the lower layout, landscape hides both before the surface is resized,
        // and any other value changes nothing.
        switch (getResources().getConfiguration().orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                showTitleBar();
                mPlayOrganLL.setVisibility(View.VISIBLE);
                mPlayContentView.adjustSurfaceView();
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                hideTitleBar();
                mPlayOrganLL.setVisibility(View.GONE);
                mPlayContentView.adjustSurfaceView();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        mSegmentHelper = new SegmentHelper(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        mPlayOrganLL = (LinearLayout) findViewById(R.id.ll_playorgancontent);

        mPlayContentView = (PlayContentView) findViewById(R.id.pcv_playorgancontent);
        // The view's previous and next requests come back through mHandler as MSG_PLAY_PREVIOUS
        // and MSG_PLAY_NEXT.
        mPlayContentView.setPreviousNextFlag(true);
    }

    /**
     * 播放上一段视频
     */
    private void playPrevious() {
        int position = mCurrentPosition - 1;
        // At position 0 the target is -1, so only a toast is shown and the current item stays.
        if(position<0){
            Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
        }else{
            playContent(position);
        }
    }

    /**
     * 播放下一段视频
     */
    private void playNext() {
        int position = mCurrentPosition + 1;
        // Testing for equality is enough because the position only moves one step at a time inside
        // the list. In a list of 5 at position 4, the target 5 equals the size.
        if(position==mDubList.size()){
            Toast.makeText(this, "已经是最后一首了", Toast.LENGTH_SHORT).show();
        }else{
            playContent(position);
        }
    }

    /**
     * 播放内容
     * @param position
     */
    private void playContent(int position) {
        // The position and dub are updated first because later handler messages and onDubRecord
        // read them to choose the item.
        mCurrentPosition = position;
        mCurrentDub = mDubList.get(mCurrentPosition);
        setTitle(mCurrentDub.getFilmname()+"\n"+mCurrentDub.getSegment());
        mPlayContentView.changePlayContent(mCurrentDub.getOrganfile(), mCurrentDub.getOrganfileType());
        mPlayContentView.playContent();
    }

    /**
     * 跳转至配音界面
     *
     * @param view
     */
    public void onDubRecord(View view) {
        // 如果段落已经下载
        if (DubUtils.checkSegmentIfDownloaded(mCurrentDub.getAid())) {
            // The accompaniment is already present, so the record screen opens at once with the
            // current list entry.
            Intent intent = new Intent(this, DubRecordActivity.class);
            intent.putExtra("dub", mDubList.get(mCurrentPosition));
            startActivity(intent);

        } else {
            // Playback pauses before the dialog shows, because the dialog cannot be cancelled
            // while the download runs.
            mPlayContentView.pauseMediaPlayer();
            mProgressDialog.show();
            DownloadTask downloadTask = new DownloadTask(this, mHandler, mCurrentDub.getAid() + ".mp4", 3,
                    1);
            // From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool is asked
            // for explicitly. Older versions already run execute() in parallel.
            if(Utils.getAndroidSDKVersion()>=Build.VERSION_CODES.HONEYCOMB){
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mCurrentDub.getAccompaniment());
            }else{
                downloadTask.execute(mCurrentDub.getAccompaniment());
            }
        }
    }

    /**
     * 跳转至对比原声界面
     *
     * @param view
     */
    public void onCompareSub(View view) {
        Intent intent = new Intent(this, CompareSubActivity.class);
        intent.putExtra("dub", mCurrentDub);
        startActivity(intent);
    }

    private static class PlayOrganContentHandler extends Handler {

        private SoftReference<PlayOrganContentActivity> mRef;

        public PlayOrganContentHandler(PlayOrganContentActivity act) {
            mRef = new SoftReference<PlayOrganContentActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // The referent is gone once the activity has been collected, and the message is then
            // ignored.
            PlayOrganContentActivity act = mRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case 6:
                    act.mProgressDialog.dismiss();
                    Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    break;

                // After a successful download the segment is recorded in SegmentHelper and the
                // record screen opens. Both use the position current when the message is handled.
                case 3:
                    act.mProgressDialog.dismiss();
                    act.mSegmentHelper.addSelectedSegment(act.mDubList.get(act.mCurrentPosition));
                    Intent intent = new Intent(act, DubRecordActivity.class);
                    intent.putExtra("dub", act.mDubList.get(act.mCurrentPosition));
                    act.startActivity(intent);
                    break;

                case 4:
                    // The progress value is read from the "progress" key and shown against the
                    // dialog's maximum of 100.
                    int progress = msg.getData().getInt("progress");
                    act.mProgressDialog.setProgress(progress);
                    break;
                    
                case PlayContentView.MSG_PLAY_PREVIOUS:
                    act.playPrevious();
                    break;
                    
                case PlayContentView.MSG_PLAY_NEXT:
                    act.playNext();
                    break;

                default:
                    // Any code not listed only closes the progress dialog.
                    act.mProgressDialog.dismiss();
                    break;
            }
        }
    }
}
