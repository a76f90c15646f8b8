/*
 * Shows the accompaniment search results for the query passed in the intent and lets the user
 * fetch and record over a chosen song. onCreate sends one search request, and the reply reaches
 * SearchResultHandler, which fills the list. Tapping an item's button calls remoteMusic, which
 * downloads the lyric and then the accompaniment through DownloadTask; each step reports back to
 * the same handler by message code. Once both files are on disk, a dialog offers video, audio or a
 * local video. The first two reach RecordingActivity through message 9, and the third returns
 * through onActivityResult. mAccompany and mWhich, set by the tap and the dialog, carry the chosen
 * item between these steps.
 */
package com.tornevel.zgxsd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.tornevel.zgxsd.adapter.SingAdapter;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SingHelper;
import com.tornevel.zgxsd.http.DownloadTask;
import com.tornevel.zgxsd.http.SingHttpService;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity {
    private PullToRefreshListView mSearchResultLv;
    private ArrayList<Accompany> mSearchResultList;
    private ProgressDialog mWaitProgressDialog;
    private SingAdapter mSingAdapter;
    /**
     * Created with the object, so the handler exists before onCreate sends the search request;
     * every search and download reply is posted to it.
     */
    private SearchResultHandler mHandler = new SearchResultHandler(this);
    /**
     * List position of the item tapped last in remoteMusic.
     */
    private int mDownloadPosition;
    /**
     * Item tapped last in remoteMusic; the dialog, message 6 and message 9 all read it.
     */
    private Accompany mAccompany;
    private DownloadTask mDownloadTask;
    private AlertDialog mAudioOrVideoDialog;
    private SingHelper mSingHelper;
    /**
     * Row chosen in the recording dialog: 0 video, 1 audio, 2 local import.
     */
    private int mWhich;
    private SharedPreferences mPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);
        mWaitProgressDialog = Utils.getWaitProgressDialog(this);
        mSearchResultLv = (PullToRefreshListView) findViewById(R.id.lv_search_result);
        // Only one request is ever sent, with 1 and 20, and no further page is requested, so
        // load-more and pull refresh are both switched off.
        mSearchResultLv.setLoadMoreEnabled(false);
        mSearchResultLv.setPullToRefreshEnabled(false);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mSingHelper = new SingHelper(this);
        initDialog();

        // Both extras are passed unchanged to the search request.
        String searchContent = getIntent().getStringExtra("search_content");
        String mode = getIntent().getStringExtra("search_mode");

        String uid = ((ZgxsdApplication) getApplication()).getUid();
        // The handler closes this dialog on the first message it gets, whether success or failure.
        mWaitProgressDialog.show();
        SingHttpService service = new SingHttpService(mHandler);
        service.searchAccMusic(uid, searchContent, mode, 1, 20);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results from the login, audio picker or video picker are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { // from login
                // A successful result for request code 1 reopens the login screen, flagged as
                // coming from logout, and closes this screen.
                Intent intent = new Intent(SearchResultActivity.this, LoginActivity.class);
                intent.putExtra("login_is_from_logout", true);
                startActivity(intent);
                finish();
            } else if (requestCode == 3) { // audio
                // Record mode saved under "which" in the default preferences; it is 0 when the key
                // is absent.
                int recordWay = mPref.getInt("which", 0);
                @SuppressWarnings("deprecation")
                Cursor cursor = getContentResolver().query(data.getData(), null, null, null,
                        MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

                // Only the first row of the picked item is read.
                if (cursor != null && cursor.moveToFirst()) {
                    Accompany accompany = new Accompany();

                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // The media store reports a missing artist as this literal, which is replaced
                    // by the localized unknown-singer text.
                    if ("<unknown>".equals(singer)) {
                        singer = getResources().getString(R.string.unknown_singer);
                    }
                    // The DATA column holds the file path, which is stored as the accompaniment so
                    // the recorder plays the local file.
                    String musicUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    accompany.setAccompaniment(musicUrl);

                    accompany.setSong(title);
                    accompany.setChild(singer);

                    Intent intent = new Intent(this, RecordingActivity.class);
                    intent.putExtra("accompany", accompany);
                    intent.putExtra("which", recordWay);
                    // Challenge 1 is sent for a picked audio file, while message 9 sends 2.
                    intent.putExtra("challenge", 1);
                    startActivity(intent);
                    cursor.close();
                }
            } else if (requestCode == 4) { // video
                @SuppressWarnings("deprecation")
                Cursor cursor = getContentResolver().query(data.getData(), null, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
                if (cursor.moveToFirst()) {
                    Accompany accompany = new Accompany();
                    String videoUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // These values are read back from the preferences the dialog wrote just before
                    // opening the video picker; they fall back to -1 and null if absent.
                    int aid = mPref.getInt("aid", -1);
                    String songName = mPref.getString("song_name", null);

                    accompany.setAccompaniment(videoUrl);
                    accompany.setAid(aid);
                    accompany.setSong(songName);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("accompany", accompany);

                    Intent intent = new Intent(this, DubPublishActivity.class);
                    intent.putExtra("record_path", videoUrl);
                    intent.putExtras(bundle);
                    intent.putExtra("from_local", 5);
                    intent.putExtra("from_where", 4);
                    intent.putExtra("challenge", 2);
                    startActivity(intent);
                }
                cursor.close();
            }
        }
    }

    /**
     * Runs on the main thread and dispatches on msg.what. It reaches the activity through a soft
     * reference, and a message arriving after that reference is cleared is dropped.
     */
    private static class SearchResultHandler extends Handler {
        private SoftReference<SearchResultActivity> mRef;

        public SearchResultHandler(SearchResultActivity act) {
            mRef = new SoftReference<SearchResultActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchResultActivity act = mRef.get();
            if (act == null) {
                return;
            }
            // Every message closes the wait dialog first, whatever its code, progress updates
            // included.
            act.mWaitProgressDialog.dismiss();
            switch (msg.what) {
            case 17: // search result list loaded
                // The received list replaces any earlier one, and its positions are the "which"
                // values that all later download messages carry.
                act.mSearchResultList = msg.getData().getParcelableArrayList("searchaccmusic_result_list");
                act.mSingAdapter = new SingAdapter(act, act.mSearchResultList, 7);
                // The list rows of mode 7 start under row 0, where the search shows no banner.
                act.mSingAdapter.setBannerView(new View(act));
                act.mSearchResultLv.setAdapter(act.mSingAdapter);
                break;
            case -1: // request failed
                // The service's error text is shown when it comes with the message; otherwise a
                // generic message is shown.
                if (msg.obj != null) {
                    Utils.showErrorMessage(act, (String) msg.obj);
                } else {
                    Utils.showDefaultErrorMessage(act);
                }
                break;
            case 1: // lyric downloaded
                String lrcPath = msg.getData().getString("download_path");
                // The lyric is done for the item at "which", which need not be the one tapped last.
                // If its accompaniment is already on disk the item is finished; otherwise the
                // accompaniment download (type 2) is chained for the same list position.
                int lyricWhich = msg.getData().getInt("which");
                Accompany lyricAccompany = act.mSearchResultList.get(lyricWhich);
                lyricAccompany.setLyric(lrcPath);
                if (SingUtils.checkDownloadAccompaniment(lyricAccompany.getAid())) {
                    act.finishDownload(lyricWhich);
                } else {
                    act.startDownload(lyricAccompany.getAccompaniment(), lyricAccompany.getAid() + ".aac", 2, lyricWhich);
                }
                break;
            case 2: // accompaniment downloaded
                act.finishDownload(msg.getData().getInt("which"));
                break;
            case 4: // downloading
                Bundle downBundle = msg.getData();
                // Progress updates carry the row position and a state, and the state defaults to 0
                // if it is missing.
                int state = downBundle.getInt("download_state", 0);
                int which = downBundle.getInt("which");
                int progress = downBundle.getInt("progress");
                act.mSingAdapter.setProgress(progress, which, state);
                break;
            case 6: // download failed
                // Moves the last tapped item from the state 2 set in startDownload to state 1 and
                // redraws the list.
                act.mAccompany.setDownloadState(1);
                act.mSingAdapter.notifyDataSetChanged();
                Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
                break;
            case 9: // lyric and accompaniment ready, start recording
                String lyricPath = msg.getData().getString("download_path");
                // When the accompaniment file exists, the download address in mAccompany is
                // replaced by its local path built from the aid; for example, aid 42 gives the
                // song folder plus "42.aac".
                if (SingUtils.checkDownloadAccompaniment(act.mAccompany.getAid())) {
                    act.mAccompany.setAccompaniment(SingUtils.SELECTED_SONG_FOLDER + act.mAccompany.getAid() + ".aac");
                }
                act.mAccompany.setLyric(lyricPath);
                Bundle bundle = new Bundle();
                bundle.putParcelable("accompany", act.mAccompany);

                Intent singIntent = new Intent(act, RecordingActivity.class);
                // The dialog row is sent plus one, so video row 0 is sent as 1 and audio row 1 as
                // 2.
                singIntent.putExtra("which", act.mWhich + 1);
                singIntent.putExtra("challenge", 2);
                singIntent.putExtras(bundle);
                act.startActivity(singIntent);
                break;
            default:
                // Any code not listed above shows the generic error.
                Utils.showDefaultErrorMessage(act);
                break;
            }
        }
    }

    /**
     * init the dialog
     */
    private void initDialog() {
        // 1拍摄视频，2麦克风录音，3相册导入
        // 1.选择录制视频，声音
        mAudioOrVideoDialog = new AlertDialog.Builder(this)
                .setTitle("录制方式")
                .setItems(new String[] { "录制视频", "录制声音", "导入本地视频" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before either branch, so message 9 reads the row chosen here.
                        mWhich = which;
                        if (which == 2) {// 导入本地视频文件
                            // The item is kept in preferences because the picked video comes back
                            // through onActivityResult with code 4, which reads these two keys.
                            mPref.edit().putInt("aid", mAccompany.getAid()).commit();
                            mPref.edit().putString("song_name", mAccompany.getSong()).commit();

                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("video/*");
                            startActivityForResult(intent, 4);
                        } else {// 获取伴奏数据并开启录制
                            // If the lyric file is missing, the choice does nothing.
                            if (SingUtils.checkDownloadLyric(mAccompany.getAid())) {// 歌词已下载
                                Bundle bundle = new Bundle();

                                if (which == 0) {
                                    bundle.putInt("which", RecordingActivity.RECORD_BY_VIDEO);
                                } else if (which == 1) {
                                    bundle.putInt("which", RecordingActivity.RECORD_BY_AUDIO);
                                }

                                bundle.putString("download_path", SingUtils.LRC_FOLDER + mAccompany.getAid() + ".lrc");
                                // Posting message 9 sends both recording choices through the
                                // handler's launch path, with the lyric path built from the aid,
                                // e.g. aid 42 gives the lyric folder plus "42.lrc".
                                Message msg = Message.obtain(mHandler, 9);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }).create();
    }

    /**
     * Click handler for an item's button; the view's tag must hold its list position as an
     * Integer. Each tap advances one step: a missing lyric starts its download, a present lyric
     * with a missing accompaniment starts that download, and both present opens the record dialog.
     * After a lyric download the handler chains the accompaniment, but the dialog appears only on
     * a later tap.
     */
    public void remoteMusic(View view) {
        mDownloadPosition = (Integer) view.getTag();
        mAccompany = mSearchResultList.get(mDownloadPosition);
        if (SingUtils.checkDownloadLyric(mAccompany.getAid())) {// lyric already downloaded
            if (SingUtils.checkDownloadAccompaniment(mAccompany.getAid())) { // accompaniment already downloaded
                mAudioOrVideoDialog.show();
            } else {
                startDownload(mAccompany.getAccompaniment(), mAccompany.getAid() + ".aac", 2, mDownloadPosition);
            }
        } else {
            startDownload(mAccompany.getLyric(), mAccompany.getAid() + ".lrc", 1, mDownloadPosition);
        }
    }

    /**
     * start downloading a lyric or accompaniment file
     */
    private void startDownload(String url, String newFileName, int type, int which) {
        // State 2 is set at once so the row shows the download before any progress message
        // arrives.
        mSearchResultList.get(which).setDownloadState(2);
        mSingAdapter.notifyDataSetChanged();

        // The handler expects code 1 after a lyric and code 2 after an accompaniment, each with
        // this position under "which".
        mDownloadTask = new DownloadTask(this, mHandler, newFileName, type, which);
        // From API 11, plain execute() runs tasks one at a time. The shared thread pool lets
        // downloads overlap. executeOnExecutor does not exist below 11.
        if (Utils.getAndroidSDKVersion() >= 11) {
            mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            mDownloadTask.execute(url);
        }
    }

    /**
     * finish download the accompaniment of the item at list position which
     */
    private void finishDownload(int which) {
        // The item is added to the saved songs through SingHelper before its state becomes 3.
        mSingHelper.addSelectedSong(mSearchResultList.get(which));
        mSearchResultList.get(which).setDownloadState(3);
        mSingAdapter.notifyDataSetChanged();
    }
}
