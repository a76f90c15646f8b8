/*
 * Records the user's voice over a selected video segment. On start it plays the segment through
 * PlayContentView while a MediaRecorder writes an AAC file named by the start timestamp. A
 * runnable that re-posts itself drives DubRecordHandler every 100 ms to redraw the microphone
 * level. The take ends and DubPublishActivity opens when playback completes, when the finish
 * button is pressed after more than 20 seconds, on a Home press, on screen off or on an incoming
 * ring; each of these paths turns the time elapsed since mRecordBeginTime into milliseconds and
 * calls goPublish. Otherwise onDestroy deletes the take.
 */
package com.tornevel.zgxsd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.HomeWatcher;
import com.tornevel.zgxsd.widget.PlayContentView;
import com.tornevel.zgxsd.widget.ScreenObserver;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class DubRecordActivity extends BaseActivity
{
    private MediaRecorder mMediaRecorder;
    private RelativeLayout mMicRL;
    private RelativeLayout mControlBarRL;
    private ImageView mMicIv;
    private PlayContentView mPlayContentView;
    private String mVideoPath;
    /**
     * Wall-clock start of the current take in milliseconds; it names the output file and is the
     * base for every duration passed to goPublish.
     */
    private long mRecordBeginTime;
    /**
     * Full path of the current take, rebuilt by each initAudioRecord call; onDestroy deletes this
     * path unless goPublish cleared mDeleteOnDestroy.
     */
    private String mRecordPath;
    private String mAid;
    private String mAccompanimentType;
    private Dub mDub;
    /**
     * Starts true so a screen closed by back, by a failed start or by the system leaves no file
     * behind; only goPublish sets it false.
     */
    private boolean mDeleteOnDestroy = true;
    private MyReceiver mReceiver;
    private ScreenObserver mScreenObserver;
    private HomeWatcher mHomeWatcher;
    
    /**
     * Set at field initialization, before onCreate, because initData posts mRunnable on it and
     * hands it to PlayContentView.
     */
    private Handler mHandler = new DubRecordHandler(this);
    
    private static class DubRecordHandler extends Handler
    {
        /**
         * Held weakly so queued meter messages do not keep a finished activity alive; once it is
         * cleared, handleMessage drops every message.
         */
        private final WeakReference<DubRecordActivity> mRef;

        public DubRecordHandler(DubRecordActivity activity)
        {
            mRef = new WeakReference<DubRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            DubRecordActivity act = mRef.get();
            if (act == null)
            {
                return;
            }
            switch (msg.what)
            {
                // Message 2 comes from mRunnable. getMaxAmplitude returns the peak since the
                // previous call, so each value covers about the last 100 ms; for example 1500
                // falls in the 1000 to 2000 band and shows sound1, while 30000 shows sound4.
                case 2:
                    
                    if (act.mMediaRecorder != null)
                    {
                        int sound = act.mMediaRecorder.getMaxAmplitude();
                        if (sound <= 1000)
                        {
                            act.mMicIv.setImageResource(R.drawable.mysong_microphone_nosound);
                        }
                        else if (sound > 1000 && sound <= 2000)
                        {
                            act.mMicIv.setImageResource(R.drawable.mysong_microphone_sound1);
                        }
                        else if (sound > 2000 && sound <= 10000)
                        {
                            act.mMicIv.setImageResource(R.drawable.mysong_microphone_sound2);
                        }
                        else if (sound > 10000 && sound <= 25000)
                        {
                            act.mMicIv.setImageResource(R.drawable.mysong_microphone_sound3);
                        }
                        else if (sound > 25000)
                        {
                            act.mMicIv.setImageResource(R.drawable.mysong_microphone_sound4);
                        }
                    }
                    else
                    {
                        // After onPause releases the recorder the field is null, so the meter
                        // falls back to the silent image.
                        act.mMicIv.setImageResource(R.drawable.mysong_microphone_nosound);
                    }
                    break;
                // Sent by PlayContentView when the video ends; the take is published with its full
                // elapsed time and no 20-second check.
                case PlayContentView.MSG_PLAY_COMPLETION:
                    long now = System.currentTimeMillis();
                    // The long difference in milliseconds cast to int; a 35-second take gives
                    // 35000.
                    int recordedTime = (int)(now - act.mRecordBeginTime);
                    act.goPublish(recordedTime);
                    break;
                    
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubrecord);
        initView();
        // initData uses mPlayContentView and the other views found in initView, so initView has to
        // run first.
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mDeleteOnDestroy)
        {
            Utils.deleteFile(mRecordPath);
        }
        // initData registers the receiver even when beginRecord fails, because finish() there does
        // not stop the rest of initData, so this unregister has a matching registration.
        unregisterReceiver(mReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        mScreenObserver.stopScreenStateUpdate();
        mHandler.removeCallbacks(mRunnable);
        // A take that fails to start finishes the screen from onCreate, where onPause never runs.
        releaseMediaRecorder();
        mPlayContentView.releaseMediaPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the title bar, mic panel and control bar, and landscape hides all
        // three so only the video shows; both re-fit the video surface.
        switch (this.getResources().getConfiguration().orientation)
        {
            // 竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                showTitleBar();
                mMicRL.setVisibility(View.VISIBLE);
                mControlBarRL.setVisibility(View.VISIBLE);
                mPlayContentView.adjustSurfaceView();
                break;
            // 横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                hideTitleBar();
                mMicRL.setVisibility(View.GONE);
                mControlBarRL.setVisibility(View.GONE);
                mPlayContentView.adjustSurfaceView();
                
                break;
            default:
                break;
        }
    }

    /**
     * The runnable re-posts itself before sending message 2, so the meter refreshes about ten
     * times a second until onDestroy removes it.
     */
    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mHandler.postDelayed(mRunnable, 100);
            mHandler.sendEmptyMessage(2);
        }
    };

    private void initView()
    {
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenListener());
        mHomeWatcher = new HomeWatcher(this);
        // A short and a long Home press both end the take and publish it with the time recorded so
        // far, before onPause releases the recorder.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
        {
            @Override
            public void onHomePressed()
            {
                long now = System.currentTimeMillis();
                int recordedTime = (int)(now - mRecordBeginTime);
                goPublish(recordedTime);
            }

            @Override
            public void onHomeLongPressed()
            {
                long now = System.currentTimeMillis();
                int recordedTime = (int)(now - mRecordBeginTime);
                goPublish(recordedTime);
            }

        });
        
        // Watching stops again in onPause.
        mHomeWatcher.startWatch();
        setTitle(R.string.title_dubrecord);
        setLeftButtonVisibility(View.INVISIBLE);
        mMicRL = (RelativeLayout)findViewById(R.id.rl_mic);
        mControlBarRL = (RelativeLayout)findViewById(R.id.rl_controlbar);
        mMicIv = (ImageView)findViewById(R.id.iv_mic);
        mPlayContentView = (PlayContentView)findViewById(R.id.pcv_dubrecord);
    }

    private void initData()
    {
        // The caller must supply a Dub under "dub"; its aid picks the segment video and its
        // accompaniment type goes to the player.
        mDub = getIntent().getParcelableExtra("dub");
        mAid = mDub.getAid();
        mAccompanimentType = mDub.getAccompanimentType();
        mVideoPath = DubUtils.SELECTED_SEGMENT_FOLDER + mAid + ".mp4";
        // The first post runs the meter runnable at once; from then on it repeats every 100 ms.
        mHandler.post(mRunnable);
        mPlayContentView.hidePreviousNext();
        mPlayContentView.setPreviousNextFlag(false);
        mPlayContentView.setDubTag(true);
        // The player gets mHandler, so its MSG_PLAY_COMPLETION arrives in DubRecordHandler.
        mPlayContentView.initMediaPlayer(mHandler, mVideoPath, mAccompanimentType);
        beginRecord();
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Both actions reach MyReceiver, which acts only on the phone-state one.
        intentFilter.addAction("android.intent.action.PHONE_STATE");  
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL"); 
        registerReceiver(mReceiver, intentFilter);   
    }
    
    public void doRepeatRecord(View v)
    {
        // The old take is deleted by its timestamp name before beginRecord replaces
        // mRecordBeginTime, which would lose that name; reset returns the recorder to its initial
        // state so it can be configured again.
        Utils.deleteFile(DubUtils.SAVED_RECORD_FOLDER, mRecordBeginTime + ".m4a");
        mMediaRecorder.reset();
        beginRecord();
    }

    private void beginRecord()
    {
        initAudioRecord();
    }

    private void initAudioRecord()
    {
        // Reuses the recorder after doRepeatRecord's reset and creates one only when none exists.
        if (mMediaRecorder == null)
        {
            mMediaRecorder = new MediaRecorder(); // 创建录音对象
        }
        // MediaRecorder needs this order: audio source, then output format, then encoder, then
        // output file, then prepare and start.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出文件的格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 设置音频的编码格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // One timestamp serves as both the file name and the base for every duration, so publish
        // can rebuild the path from "record_name".
        mRecordBeginTime = System.currentTimeMillis();
        mRecordPath = DubUtils.SAVED_RECORD_FOLDER + mRecordBeginTime + ".m4a";
        // 设置输出文件名
        mMediaRecorder.setOutputFile(mRecordPath);
        // If prepare() or start() fails, nothing is recorded: the screen says so and closes, and
        // onDestroy deletes the take.
        try
        {
            // 准备、开始  
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        // After this mMediaRecorder is null, so the meter shows silence.
        releaseMediaRecorder();
        mPlayContentView.releaseMediaPlayer();
        mHomeWatcher.stopWatch();
    }
    
    private void releaseMediaRecorder()
    {
        // The null check lets onPause and onDestroy both call this; the second call does nothing.
        if (mMediaRecorder != null)
        {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    
    public void doGoBack(View v)
    {
        finish();
    }
    
    public void doAccomplish(View v)
    {
        long now = System.currentTimeMillis();
        int recordedTime = (int)(now - mRecordBeginTime);
        // Whole seconds must exceed 20: 20999 ms gives 20 and is refused, while 21000 ms gives 21
        // and is published.
        if (recordedTime / 1000 > 20)
        {
            goPublish(recordedTime);
        }
        else
        {
            Toast.makeText(DubRecordActivity.this, R.string.less_twenty_seconds, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * mDeleteOnDestroy is cleared before finish(), so onDestroy keeps the take for DubPublishActivity.
     * "record_name" is only the timestamp, with no folder or ".m4a".
     */
    private void goPublish(int duration)
    {
        mDeleteOnDestroy = false;
        Intent intent = new Intent(DubRecordActivity.this, DubPublishActivity.class);
        intent.putExtra("dub", mDub);
        intent.putExtra("record_duration", duration);
        intent.putExtra("record_name", mRecordBeginTime + "");
        intent.putExtra("from_where", 3);
        startActivity(intent);
        finish();
    }
    
    /**
     * Only PHONE_STATE broadcasts attach the call-state listener. Each such broadcast calls
     * listen() again with the same listener; onDestroy detaches it.
     */
    private class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }
    
    PhoneStateListener listener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            switch (state)
            {
                // Only ringing ends the take; idle and off-hook are ignored.
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    long now = System.currentTimeMillis();
                    int recordedTime = (int)(now - mRecordBeginTime);
                    goPublish(recordedTime);
                    break;
            }
        }
    };
    
    /**
     * Forwards screen events to the two hooks below: screen on does nothing, and screen off
     * publishes the take.
     */
    private class ScreenListener implements ScreenObserver.ScreenStateListener
    {
        @Override
        public void onScreenOn()
        {
            doSomethingOnScreenOn();
        }

        @Override
        public void onScreenOff()
        {
            doSomethingOnScreenOff();
        }
    }
    
    private void doSomethingOnScreenOn()
    {
    
    }
    
    private void doSomethingOnScreenOff()
    {
        // Publishes with the elapsed time and no minimum-length check.
        long now = System.currentTimeMillis();
        int recordedTime = (int)(now - mRecordBeginTime);
        goPublish(recordedTime);
    }
    
}
