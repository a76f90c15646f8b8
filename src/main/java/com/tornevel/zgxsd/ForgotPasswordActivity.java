/*
 * Starts password recovery by phone. sendAuthcode checks the number and has ValidateCodeHttp
 * request a code, and ForgotPasswordHandler shows the server's answer. loginNext passes the typed
 * phone and code to ResetPasswordActivity for a result, and a RESULT_OK from it closes this screen
 * too. The code itself is not checked here; only emptiness is tested before moving on.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.ValidateCodeHttp;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ForgotPasswordActivity extends BaseActivity
{
    /**
     * Read from the application in init and sent with each code request.
     */
    private String mUid;

    private EditText mPhoneNumberEt;

    private EditText mVerificationEt;

    private String mPhoneNumber;

    private ValidateCodeHttp mValidateCodeHttp;

    private ProgressDialog mWaitProgressDialog;

    private Handler mHandler = new ForgotPasswordHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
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
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful reset closes this screen; any other result returns the user here to
        // try again.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == Constant.REQUEST_CODE_RESET_PWD)
            {
                finish();
            }
        }
    }

    private static class ForgotPasswordHandler extends Handler
    {
        private final WeakReference<ForgotPasswordActivity> mRef;

        public ForgotPasswordHandler(ForgotPasswordActivity activity)
        {
            super();
            mRef = new WeakReference<ForgotPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ForgotPasswordActivity act = mRef.get();
            if (act == null)
            {
                return;
            }
            // mWaitProgressDialog is assigned only in sendAuthcode, so this handler expects
            // replies only after a code request.
            act.mWaitProgressDialog.dismiss();
            Bundle bundle = msg.getData();
            // A reply with empty data only closes the dialog. Otherwise it carries a Boolean
            // "success", plus "phoneid" on success or "msg" on failure.
            if (bundle.size() > 0)
            {
                // When the bundle is not empty, "success" must be present, since unboxing a
                // missing value throws.
                boolean success = (Boolean)bundle.get("success");
                if (success)
                {
                    // The server's phone id replaces the typed number, though loginNext reads the
                    // field again before using it.
                    act.mPhoneNumber = (String)bundle.get("phoneid");
                    Toast.makeText(act, R.string.toast_send_validatecode_success, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String message = bundle.getString("msg");
                    Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void init()
    {
        setTitle(R.string.title_forgotpassword);
        mUid = ((ZgxsdApplication)getApplication()).getUid();
        mPhoneNumberEt = (EditText)findViewById(R.id.et_phonenumber);
        mVerificationEt = (EditText)findViewById(R.id.et_verification);
    }

    public void sendAuthcode(View v)
    {
        mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
        if (Utils.checkPhoneNumber(this, mPhoneNumber))
        {
            // A new ValidateCodeHttp is made per request, each posting back to mHandler; "2" is
            // passed through unchanged with the uid and number.
            mValidateCodeHttp = new ValidateCodeHttp(mHandler);
            mValidateCodeHttp.getValidateCode(mUid, mPhoneNumber, "2");
            mWaitProgressDialog = Utils.getWaitProgressDialog(this);
            mWaitProgressDialog.show();
        }
    }

    public void loginNext(View v)
    {
        mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
        String verification = mVerificationEt.getText().toString().trim();
        // This path tests only for an empty number; the format check in Utils.checkPhoneNumber
        // runs only in sendAuthcode.
        if (!"".equals(mPhoneNumber))
        {
            if (verification.length() > 0)
            {
                Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                intent.putExtra("reset_password_phone", mPhoneNumber);
                intent.putExtra("reset_password_verification", verification);
                // The result returns under REQUEST_CODE_RESET_PWD and is handled in
                // onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_CODE_RESET_PWD);
            }
            else
            {
                Toast.makeText(this, R.string.toast_verification_code_cannot_empty, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.toast_phone_number_cannot_empty, Toast.LENGTH_SHORT).show();
        }
    }
}
