/*
 * Sends free-text feedback for the current user. doSendFeedback trims the text, shows a wait
 * dialog and has UserHttpService submit it with the uid from ZgxsdApplication. The service replies
 * through FeedBackHandler, which closes the dialog and shows a success or failure toast.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class FeedBackActivity extends BaseActivity
{
    private ZgxsdApplication mApp;

    private EditText mFeedbackEt;
    
    private ProgressDialog mWaitProgressDialog;

    private UserHttpService mUserHttpService;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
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
    }
    
    private void init()
    {
        setTitle(R.string.title_feedback);
        mFeedbackEt = (EditText)findViewById(R.id.ed_feedback_content);
        // The service is given mHandler so its replies arrive in FeedBackHandler; mHandler is set
        // during field initialization, before this runs.
        mUserHttpService = new UserHttpService(mHandler);
        mApp = (ZgxsdApplication)getApplication();
        mWaitProgressDialog = Utils.getWaitProgressDialog(FeedBackActivity.this);
    }

    public void doSendFeedback(View v)
    {
        String content = mFeedbackEt.getText().toString().trim();
        // Whitespace-only input trims to empty and is refused with a toast, and no request is
        // sent.
        if (content.length() > 0)
        {
            mWaitProgressDialog.show();
            mUserHttpService.raiseProblem(mApp.getUid(), content);
        }
        else
        {
            Toast.makeText(this, R.string.toast_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private Handler mHandler = new FeedBackHandler(this);
    
    private static class FeedBackHandler extends Handler
    {
        private final WeakReference<FeedBackActivity> mRef;

        public FeedBackHandler(FeedBackActivity activity)
        {
            super();
            mRef = new WeakReference<FeedBackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            FeedBackActivity act = mRef.get();
            if (act == null)
            {
                return;
            }
            // The dialog closes on every reply, whatever the outcome.
            act.mWaitProgressDialog.dismiss();
            switch (msg.what)
            {
                // MSG_ERROR shows the error detail and then falls through to default, so the
                // failure toast appears as well; any code other than SERVICE_RAISEPROBLEM counts
                // as failure.
                case HttpConstant.MSG_ERROR:
                    Utils.showErrorMessage(act, msg.obj);
                default:
                    Toast.makeText(act, R.string.toast_feedback_false, Toast.LENGTH_SHORT).show();
                    break;
                case HttpConstant.SERVICE_RAISEPROBLEM:
                    Toast.makeText(act, R.string.toast_feedback_success, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
