/*
 * Runs one sung take: it plays the chosen accompaniment with MediaPlayer while either capturing
 * the microphone into one WAV file and decoding the accompaniment into another on two worker
 * threads, or filming with the camera through MediaRecorder into an MP4. lyricRunnable posts a
 * refresh message every 100 ms that moves the lyric highlight, the elapsed-time text and the
 * microphone level icon, and the worker threads post finish messages that the handler counts to
 * decide when a repeat may restart them. Both worker loops run while the shared mIsRecording flag
 * stays set, so every stop path clears it. Finishing, song completion, Home, an incoming ring and
 * screen-off all clear mDeleteFlag and hand the take to DubPublishActivity, so its files survive;
 * leaving by back keeps the flag, so the files are deleted.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.LyricContent;
import com.tornevel.zgxsd.utils.LrcRead;
import com.tornevel.zgxsd.utils.RecorderParameter;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.HomeWatcher;
import com.tornevel.zgxsd.widget.LyricView;
import com.tornevel.zgxsd.widget.ScreenObserver;
import com.intervigil.wave.WaveWriter;
import com.spoledge.aacdecoder.BufferReader;
import com.spoledge.aacdecoder.Decoder;
import com.spoledge.aacdecoder.PCMFeed;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordingActivity extends Activity implements
        SurfaceHolder.Callback, OnCompletionListener{
    private static final String TAG = "RecordingActivity";
    /**
     * Values of the "which" extra; RECORD_BY_AUDIO also doubles as the handler's UI refresh
     * message code.
     */
    public static final int RECORD_BY_VIDEO = 1;
    public static final int RECORD_BY_AUDIO = 2;
    private ImageView mMicIv;
    private TextView mSongNameTv;
    private TextView mRecordTimeTv;
    private String mSongName;
    private int mMatchType;
    private int mRecordWay;
    private RelativeLayout mRecordSoundRl;
    private SurfaceView mSurfaceview;
    private MediaRecorder mMediaRecorder;
    private LrcRead mLrcRead;
    private LyricView mLyricView;
    private String mAccompanimentPath;
    private AudioRecord mAudioRecord;
    private Camera mCamera;
    /**
     * Read by the handler when the recording worker ends: true restarts the workers, false
     * releases the AudioRecord. Starts true; each finishing path clears it, and so does the
     * decoder on reaching the song's end.
     */
    private boolean mIsRepeat = true;
    private boolean mIsWiredHeadset;
    private boolean mIsBluetoothHeadset;
    private HomeWatcher mHomeWatcher;
    private MyReceiver mReceiver;
    /**
     * Run flag of both worker loops, written by the main thread and by each worker as it starts.
     */
    private boolean mIsRecording = false;
    /**
     * Lyric line last chosen by getIndex; it is kept whenever no rule matches, so the highlight
     * stays put.
     */
    private int  index = 0;
    private MediaPlayer mMediaPlayer;
    /**
     * Position and length of the playback in ms, refreshed only while the player plays; both start
     * at 0, so no line is picked before playback.
     */
    private int mCurrentTime = 0;
    private int mCountTime = 0;
    private List<LyricContent> mLyricList = new ArrayList<LyricContent>();
    /**
     * Milliseconds since mRecordBeginTime, taken when a take ends and sent on as record_duration.
     */
    private int mRecordedTime;
    private String mLrcPath;
    private String mChildName;
    /**
     * Start of the current take: set by RecordRunnable in audio mode and by initMediaRecorder in
     * video mode, so a repeat restarts the count.
     */
    private long mRecordBeginTime;
    /**
     * Only the video take's file; it stays null in audio mode, whose WAV files sit at fixed
     * SingUtils paths.
     */
    private String mRecordPath;
    private Accompany mAccompany;
    /**
     * Peak sample magnitude of the latest microphone buffer, written by the record thread and read
     * by the handler.
     */
    private int mMaxVolume = 0;
    private ScreenObserver mScreenObserver;
    private AudioManager mAudioManager;
    /**
     * True until a take is handed on to publishing; while it is set, onDestroy deletes the video
     * file and releaseAudioRecord deletes both WAV files.
     */
    private boolean mDeleteFlag = true;
    private static final int FINISH_DECODE = 10;
    private static final int FINISH_RECORD = 11;
    // Workers whose finish message is not handled yet. After a repeat, fresh workers start only
    // once both loops have stopped: each sets mIsRecording again as it starts, which would let a
    // loop that has not looked at the flag yet go on.
    private int mRunningWorkers = 0;
    // Whether the last decoding was stopped by a repeat rather than ended at the song's end.
    private boolean mDecodeAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        // A screen-off ends the take, so keeping the screen on stops a display timeout from
        // cutting a recording short.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initView();
        // In audio mode initData starts recording at once, so the views must be bound first.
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
        // Releasing the player also removes lyricRunnable, which stops the 100 ms refresh.
        releaseMediaPlayer();
        releaseMediaRecorder();
        releaseCamera();

        // Clearing both flags ends the worker loops, and the FINISH_RECORD handling then releases
        // the AudioRecord instead of restarting.
        mIsRepeat = false;
        mIsRecording = false;

        // 移除注册的监听
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // This only deletes the video file, because mRecordPath is null in audio mode.
        if (mDeleteFlag && (mRecordPath != null)) {
            Utils.deleteFile(mRecordPath);
        }
        
        unregisterReceiver(mReceiver);
        // The call-state listener that the receiver may have set goes with it, so a later call
        // reaches no finished screen.
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        mScreenObserver.stopScreenStateUpdate();
    }

    private void initView() {
        mRecordSoundRl = (RelativeLayout) findViewById(R.id.rl_record_song);
        mSongNameTv = (TextView) findViewById(R.id.tv_lyric_music_name);
        mRecordTimeTv = (TextView) findViewById(R.id.tv_lyric_music_time);
        mMicIv = (ImageView) findViewById(R.id.iv_mic_sound);
        mSurfaceview = (SurfaceView) findViewById(R.id.sv_camera);

        mLrcRead = new LrcRead();
        mLyricView = (LyricView) findViewById(R.id.LyricShow);

        // 监听屏幕亮灭
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver
                .requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

                    @Override
                    public void onScreenOn() {
                        doSomethingOnScreenOn();
                    }

                    @Override
                    public void onScreenOff() {
                        doSomethingOnScreenOff();
                    }

                });

        // 监听Home键
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                // Home counts as finishing the take: the duration is measured, the loops stop and
                // the files are kept for publishing.
                mRecordedTime = (int) (System.currentTimeMillis() - mRecordBeginTime);
                mIsRecording = false;
                mDeleteFlag = false;
                gotoPublishActivity();
            }

            @Override
            public void onHomeLongPressed() {
                mRecordedTime = (int) (System.currentTimeMillis() - mRecordBeginTime);
                mIsRecording = false;
                mDeleteFlag = false;
                gotoPublishActivity();
            }
        });
        mHomeWatcher.startWatch();
    }

    private void initData() {
        // 注册广播
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(mReceiver, filter);

        // The challenge value is not used here; it is only passed on to the publish screen.
        mMatchType = getIntent().getIntExtra("challenge", 0);

        // The accompany extra is needed: its getters are called right away, so a missing extra
        // throws here.
        mAccompany = getIntent().getParcelableExtra(
                "accompany");
        mChildName = mAccompany.getChild();
        mAccompanimentPath = mAccompany.getAccompaniment();
        mLrcPath = mAccompany.getLyric();

        // A missing "which" extra gives -1, which takes the video branch below.
        mRecordWay = getIntent().getIntExtra("which", -1);

        mSongName = mAccompany.getSong();
        mSongNameTv.setText(mSongName + "--" + mChildName);

        initLyric();

        // 初始化播放器
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        // The AudioRecord must exist before startRecord, because RecordRunnable reads it; both
        // workers start before playback does.
        if (mRecordWay == RECORD_BY_AUDIO) {
            mRecordSoundRl.setVisibility(View.VISIBLE);

            initAudioRecord();

            startDecode();
            startRecord();
            playAccompaniment();
        } else {
            // Video recording waits for surfaceCreated, since MediaRecorder needs the preview
            // surface.
            mSurfaceview.setVisibility(View.VISIBLE);
            initSurfaceHolder();
        }
    }

    private void initLyric() {
        // 处理歌词
        if (mLrcPath != null) {
            try {
                mLrcRead.Read(mLrcPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed read is only printed; the list is whatever LrcRead holds afterwards.
            mLyricList = mLrcRead.GetLyricContent();
            mLyricView.setSentenceEntities(mLyricList);
        }
        // The refresh starts even without lyrics, because it also drives the time text and the mic
        // icon.
        mHandler.post(lyricRunnable);
    }

    // 播放伴奏
    public void playAccompaniment() {
        try {
            // reset lets a repeat call this again on a player in any state; prepare is
            // synchronous, so the main thread waits for the file, and a failure leaves the
            // accompaniment silent.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mAccompanimentPath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void doBack(View view) {
        finish();
    }

    public void doRecordFinish(View view) {
        mRecordedTime = (int) (System.currentTimeMillis() - mRecordBeginTime);
        // Integer division needs at least 21 whole seconds: 20999 ms gives 20 and only shows the
        // toast, while 21000 ms gives 21 and publishes.
        if ((mRecordedTime / 1000) > 20) {
            mDeleteFlag = false;
            mIsRepeat = false;
            mIsRecording = false;
            gotoPublishActivity();
        } else {
            Toast.makeText(this, R.string.less_twenty_seconds, Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void doRecordRepeat(View view) {
        if (mRecordWay == RECORD_BY_AUDIO) {
            mIsRepeat = true;
            // Clearing mIsRecording stops both worker loops. Each loop then posts its finish
            // message, and once both are handled with mIsRepeat still true, the handler starts a
            // fresh recording, and a fresh decoding if decoding had not reached the song's end.
            mIsRecording = false;
        } else {
            // reset returns the recorder to its idle state, and lock takes the camera back so that
            // initMediaRecorder can unlock it again and start a new file named by the new start
            // time.
            mMediaRecorder.reset();
            mCamera.lock();
            initMediaRecorder();
        }
        // Both modes restart the accompaniment from the beginning.
        playAccompaniment();
    }

    public void initSurfaceHolder() {
        SurfaceHolder surfaceHolder = mSurfaceview.getHolder();

        surfaceHolder.addCallback(this);
        // Camera preview on pre-Honeycomb platforms needs push buffers; later platforms ignore the
        // type.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public int getIndex() {
        // The position is read only while playing, so after a pause or the song's end the last
        // values stay and so does the highlight.
        if (mMediaPlayer.isPlaying()) {
            mCurrentTime = mMediaPlayer.getCurrentPosition();
            mCountTime = mMediaPlayer.getDuration();

        }

        // Before playback both times are 0, so the loop is skipped and the cached index comes
        // back.
        if (mCurrentTime < mCountTime) {

            int lyricListSize = mLyricList.size();
            for (int i = 0; i < lyricListSize; i++) {
                if (i < lyricListSize - 1) {
                    if (mCurrentTime < mLyricList.get(i).getLyricTime()
                            && i == 0) {
                        index = i;
                    }
                    if (mCurrentTime > mLyricList.get(i).getLyricTime()
                            && mCurrentTime < mLyricList.get(i + 1)
                            .getLyricTime()) {
                        index = i;
                    }
                }
                // Past the last line's time, the last line stays highlighted until the end.
                if (i == lyricListSize - 1
                        && mCurrentTime > mLyricList.get(i).getLyricTime()) {
                    index = i;
                }
            }
        }
        return index;
    }

    private Runnable lyricRunnable = new Runnable() {

        @Override
        public void run() {
            mLyricView.SetIndex(getIndex());
            mLyricView.invalidate();
            // The runnable reposts itself, so it runs until releaseMediaPlayer removes it; each
            // run also asks the handler to refresh the time and mic views.
            mHandler.postDelayed(lyricRunnable, 100);
            mHandler.sendEmptyMessage(RECORD_BY_AUDIO);
        }
    };

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电时停止录制

                    mRecordedTime = (int) (System.currentTimeMillis() - mRecordBeginTime);
                    mIsRecording = false;
                    mDeleteFlag = false;
                    gotoPublishActivity();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // In video mode the take begins only here, because setPreviewDisplay needs the surface to
        // exist.
        mIsRecording = true;
        initMediaRecorder();
        playAccompaniment();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceview = null;
    }

    // 初始化AudioRecord
    private void initAudioRecord() {
        // Mono 16-bit PCM, which matches the single channel that RecordRunnable's WaveWriter
        // writes.
        mAudioRecord = new AudioRecord(RecorderParameter.audioSource,
                RecorderParameter.sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                RecorderParameter.bufferSizeInBytes);
    }

    // 初始化Camera
    private void initMediaRecorder() {
        // The recorder and the camera are reused when a video repeat calls this again.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        if (getAndroidSDKVersion() >= 9) {
            // setOrientationHint exists from API 9; 90 degrees together with the display
            // orientation below gives portrait output.
            mMediaRecorder.setOrientationHint(90);
        }

        if (mCamera == null) {
            mCamera = Camera.open();
        }
        mCamera.setDisplayOrientation(90);
        // MediaRecorder can use the camera only after the app unlocks it, so unlock comes before
        // setCamera.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        // The sources must be set before setProfile; the low-quality profile supplies size and
        // bitrates, and the codec and container are overridden to AAC, H.264 and MP4.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        CamcorderProfile profile = CamcorderProfile
                .get(CamcorderProfile.QUALITY_LOW);
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        mMediaRecorder.setProfile(profile);
        mMediaRecorder.setPreviewDisplay(mSurfaceview.getHolder().getSurface());

        mRecordBeginTime = System.currentTimeMillis();
        // The file is named by the start time in ms, so each take, repeats included, gets its own
        // file.
        mRecordPath = SingUtils.SAVED_SONG_FOLDER + mRecordBeginTime + ".mp4";
        mMediaRecorder.setOutputFile(mRecordPath);

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IllegalStateException e) {
            // A recorder that cannot start (the camera in use, say) records nothing, so the screen
            // says so and closes instead of publishing an empty take; onDestroy deletes the file.
            e.printStackTrace();
            Utils.showDefaultErrorMessage(this);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showDefaultErrorMessage(this);
            finish();
        }
    }

    // 释放MediaPlayer
    private void releaseMediaPlayer() {
        mHandler.removeCallbacks(lyricRunnable);

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    // 释放MediaRecorder
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Locking takes the camera back from the recorder before releaseCamera releases it.
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    // 释放AudioRecord
    private void releaseAudioRecord() {
        // Runs from FINISH_RECORD handling, after the record thread has stopped using the
        // AudioRecord.
        mAudioRecord.release();

        // Kept files are left in place for the publish screen to read.
        if (mDeleteFlag) {
            Utils.deleteFile(SingUtils.DECODE_FILEPATH);
            Utils.deleteFile(SingUtils.RECORD_FILEPATH);
        }
    }

    // 释放Camera
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void gotoPublishActivity() {

        // Headset state is sampled at hand-off time; only video mode reports it, as 2 for a wired
        // or Bluetooth headset and 1 for the speaker.
        mIsWiredHeadset = mAudioManager.isWiredHeadsetOn();
        mIsBluetoothHeadset = mAudioManager.isBluetoothA2dpOn();
        Bundle countBundle = new Bundle();
        countBundle.putParcelable("accompany", mAccompany);
        Intent intent = new Intent(this, DubPublishActivity.class);

        intent.putExtra("which", mRecordWay);
        intent.putExtra("challenge", mMatchType);
        intent.putExtra("music_path", mAccompanimentPath);
        intent.putExtra("from_where", 4);

        intent.putExtra("record_duration", mRecordedTime);
        intent.putExtra("record_name", String.valueOf(mRecordBeginTime));
        intent.putExtra("record_path", mRecordPath);
        if (RECORD_BY_VIDEO == mRecordWay) {
            if (mIsWiredHeadset || mIsBluetoothHeadset) {
                // 采用耳机
                intent.putExtra("withearphone", 2);
            } else {
                // 采用外放
                intent.putExtra("withearphone", 1);
            }
        } else {
            intent.putExtra("withearphone", 1);
        }

        intent.putExtras(countBundle);
        startActivity(intent);
        // Finishing runs onPause and onDestroy, which release the media objects; each caller
        // clears mDeleteFlag first, so the files are kept.
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The accompaniment's end completes the take and publishes it, just as the finish button
        // does, with no minimum length.
        mRecordedTime = (int) (System.currentTimeMillis() - mRecordBeginTime);
        mDeleteFlag = false;
        mIsRepeat = false;
        mIsRecording = false;
        gotoPublishActivity();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any phone-state broadcast attaches the call listener; it is not set up until such a
            // broadcast arrives.
            if (!action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private class DecodeRunnable implements Runnable {
        @Override
        public void run() {            
            try {
                // Setting the flag here, as the recorder does too, is why a repeat waits until
                // both loops have stopped before starting new ones.
                mIsRecording = true;
                // computeInputBufferSize(128, 1000) gives 16000 bytes of read-ahead, fed to the
                // decoder by a separate reader thread.
                BufferReader reader = new BufferReader(computeInputBufferSize(128, 1000),  
                        new FileInputStream(mAccompanimentPath));
                new Thread(reader).start();
                Decoder decoder = Decoder.create();
                Decoder.Info info = decoder.start( reader );
                File outputFile = new File(SingUtils.DECODE_FILEPATH);
                WaveWriter writer = new WaveWriter(outputFile, info.getSampleRate(), 1, 128);
                writer.createWaveFile();
                short[] buf = createDecodeBuffers(info);
                Log.d(TAG, "decode buffer size=" + buf.length);
                int dlen;
                Log.d(TAG, "start decode: samplerate=" + info.getSampleRate()
                        + ", channels=" + info.getChannels());
                // Each pass decodes up to one buffer and appends it to the decode WAV file, until
                // the flag clears or the decoder returns no samples.
                while (mIsRecording) {
                    dlen = decoder.decode(buf, buf.length).getRoundSamples();
                    if (dlen == 0) {
                        // Decoded to the end: a repeat decodes again only if doRecordRepeat
                        // sets the flag again before FINISH_DECODE is handled. A loop stopped by
                        // doRecordRepeat keeps the flag, so both threads restart.
                        mIsRepeat = false;
                        break;
                    } 
                    writer.write(buf, 0, dlen);
                }
                // Closing the writer finishes the WAV file even when a repeat stopped the loop
                // part way.
                writer.closeWaveFile();
                Log.d(TAG, "finish decode");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also sent when a picked file can't be decoded, so that a repeat still sees both
            // workers stopped.
            mHandler.sendEmptyMessage(FINISH_DECODE);
        }
    }

    private class RecordRunnable implements Runnable {
        @Override
        public void run() {
            try {
                mIsRecording = true;
                File recordFile = new File(SingUtils.RECORD_FILEPATH);
                WaveWriter recordWriter = new WaveWriter(recordFile,
                        RecorderParameter.sampleRateInHz, 1, 128);
                recordWriter.createWaveFile();

                // A buffer of bufferSizeInBytes / 8 shorts; AudioRecord.read on a short array
                // returns the number of shorts it read.
                short[] recordBuffer = new short[RecorderParameter.bufferSizeInBytes / 8];
                // Duration counts from the first microphone read, not from activity start.
                mRecordBeginTime = System.currentTimeMillis();
                mAudioRecord.startRecording();
                while (mIsRecording) {
                    int recordSize = mAudioRecord.read(recordBuffer, 0,
                            recordBuffer.length);
                    recordWriter.write(recordBuffer, 0, recordSize);
                    int shortArrayLength = recordSize / 2;
                    int volume = 0;
                    if (recordSize > 0) {
                        for (int i = 0; i < shortArrayLength; i++) {
                            volume = Math.abs(recordBuffer[i]) > volume ? Math
                                    .abs(recordBuffer[i]) : volume;
                        }

                        // The peak is handed to the handler, which maps it to an icon; buffers
                        // that read nothing leave the last peak in place.
                        mMaxVolume = volume;
                        mHandler.sendEmptyMessage(RECORD_BY_AUDIO);
                    }
                }
                recordWriter.closeWaveFile();                
                mAudioRecord.stop();
                Log.d(TAG, "finish record");
                // This message is posted only after a clean stop; an IOException skips it, so the
                // worker count does not reach zero.
                mHandler.sendEmptyMessage(FINISH_RECORD);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the platform's API level, used to gate setOrientationHint.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished screen alive, and drops
     * them once it has been collected.
     */
    private static class RecordingHandler extends Handler {
        private final WeakReference<RecordingActivity> mRef;

        public RecordingHandler(RecordingActivity activity) {
            mRef = new WeakReference<RecordingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RecordingActivity act = mRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
            // The time text changes only while playback runs; without an AudioRecord (video mode)
            // the icon always shows no sound.
            case RECORD_BY_AUDIO:
                if (act.mMediaPlayer != null) {
                    if (act.mMediaPlayer.isPlaying()) {
                        String currentTime = Utils.toTime(act.mCurrentTime);
                        String countTime = Utils.toTime(act.mCountTime);
                        act.mRecordTimeTv.setText(act.getResources().getString(R.string.are_recorded)
                                + currentTime + "/" + countTime);
                    }
                    if (act.mAudioRecord != null) {
                        int sound = act.mMaxVolume;
                        // The peak magnitude maps to five icons: up to 1000, 1001 to 2000, 2001 to
                        // 10000, 10001 to 25000, and above; a peak of 1500 shows sound1.
                        if (sound <= 1000) {
                            act.mMicIv
                            .setImageResource(R.drawable.mysong_microphone_nosound);
                        } else if (sound > 1000 && sound <= 2000) {
                            act.mMicIv
                            .setImageResource(R.drawable.mysong_microphone_sound1);
                        } else if (sound > 2000 && sound <= 10000) {
                            act.mMicIv
                            .setImageResource(R.drawable.mysong_microphone_sound2);
                        } else if (sound > 10000 && sound <= 25000) {
                            act.mMicIv
                            .setImageResource(R.drawable.mysong_microphone_sound3);
                        } else if (sound > 25000) {
                            act.mMicIv
                            .setImageResource(R.drawable.mysong_microphone_sound4);
                        }

                    } else {
                        act.mMicIv
                        .setImageResource(R.drawable.mysong_microphone_nosound);
                    }
                }
                break;
                
            case FINISH_DECODE:
                // mIsRepeat is still set only if decoding was stopped by a repeat, not ended at
                // the song's end, so this records whether the decoder must run again.
                act.mRunningWorkers--;
                act.mDecodeAgain = act.mIsRepeat;
                act.startWorkersAgain();
                break;
                
            case FINISH_RECORD:
                act.mRunningWorkers--;
                // With no repeat pending, the record thread's end is where the AudioRecord is
                // released and, when deletion is on, the WAV files go.
                if (act.mIsRepeat) {
                    act.startWorkersAgain();
                } else {
                    act.releaseAudioRecord();
                }
                break;
            }
        }
    }

    /**
     * Created during field setup, before onCreate, so initLyric can post to it.
     */
    private Handler mHandler = new RecordingHandler(this);

    private void startDecode() {
        // The count rises on the main thread before the thread starts, so its finish message is
        // never handled ahead of the increment.
        mRunningWorkers++;
        new Thread(new DecodeRunnable()).start();
    }
    
    private void startRecord() {
        mRunningWorkers++;
        new Thread(new RecordRunnable()).start();
    }

    private void startWorkersAgain() {
        // Runs on each finish message and restarts only once the last worker has been counted out;
        // the recorder always restarts, and the decoder only when mDecodeAgain is set.
        if (mIsRepeat && mRunningWorkers == 0) {
            if (mDecodeAgain) {
                startDecode();
            }
            startRecord();
        }
    }
    
    protected static int computeInputBufferSize(int kbitSec, int durationMs) {
        // Bytes for the given duration at the given bitrate: 128 kbit/s for 1000 ms gives 128 *
        // 1000 / 8 = 16000.
        return kbitSec * durationMs / 8;
    }
    
    /**
     * Create the decode buffer.
     */
    protected short[] createDecodeBuffers(Decoder.Info info) {
        int ms = 1000;
        // One second of single-channel samples at the stream's sample rate, sized by
        // PCMFeed.msToSamples.
        int bufSize = PCMFeed.msToSamples(ms, info.getSampleRate(), 1);
        return new short[ bufSize ]; 
    }
    
    private void doSomethingOnScreenOn() {
    }

    /**
     * Locking the screen ends the take and publishes what was recorded so far.
     */
    private void doSomethingOnScreenOff() {
    // 锁定屏幕时停止录制
    mRecordedTime = (int) (System.currentTimeMillis() - mRecordBeginTime);
    mIsRecording = false;
    mDeleteFlag = false;
    gotoPublishActivity();
    }
}
