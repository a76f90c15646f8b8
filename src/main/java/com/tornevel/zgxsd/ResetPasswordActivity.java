/*
 * Lets the user set a new password after phone verification. The phone number and verification
 * code come from intent extras and the uid from the application object. onResetPwdSubmit sends
 * both trimmed entries as MD5 hashes, and ResetPwdHandler handles the reply. On success the screen
 * closes with RESULT_OK; otherwise it shows the server's message or a generic error.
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

public class ResetPasswordActivity extends BaseActivity {
	private ResetPwdHandler mHandler = new ResetPwdHandler(this);
	private ProgressDialog mWaitProgressDialog;
	private String mPhoneNumber;
	private String mVerification;
	private String mUid;
	private EditText mFirstPwdEt, mSecondPwdEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		setTitle(R.string.title_reset_pwd);
		setLeftButtonVisibility(View.VISIBLE);
		mWaitProgressDialog = Utils.getWaitProgressDialog(this);
		// INIT VARIABLES
		mPhoneNumber = getIntent().getStringExtra(
				"reset_password_phone");
		mVerification = getIntent().getStringExtra(
				"reset_password_verification");
		mUid = ((ZgxsdApplication) this.getApplication()).getUid();
		// init views
		mFirstPwdEt = (EditText) findViewById(R.id.et_reset_new_pwd);
		mSecondPwdEt = (EditText) findViewById(R.id.et_reset_confirm_new_pwd);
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

	public void onResetPwdSubmit(View v) {
		// Trimming means leading or trailing spaces never become part of the new password.
		String pwd1 = mFirstPwdEt.getText().toString().trim();
		String pwd2 = mSecondPwdEt.getText().toString().trim();
		if (Utils.checkPassword(this, pwd1, pwd2)) {
			mWaitProgressDialog.show();
			// Both the password and its confirmation are hashed, and the phone and verification
			// code go out exactly as they were received.
			new UserHttpService(mHandler).resetPwd(mUid, mPhoneNumber,
					mVerification, Utils.MD5(pwd1), Utils.MD5(pwd2));
		}
	}

	/**
	 * Static, with a weak reference, so a reply that arrives after the activity is gone is
	 * dropped.
	 */
	private static class ResetPwdHandler extends Handler {
		private WeakReference<ResetPasswordActivity> mRef;

		public ResetPwdHandler(ResetPasswordActivity act) {
			mRef = new WeakReference<ResetPasswordActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ResetPasswordActivity act = mRef.get();
			// the activity may already be gone
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case HttpConstant.SERVICE_RESETPWD:
				act.mWaitProgressDialog.dismiss();
				Bundle data = msg.getData();
				String success = data.getString("success");
				// Only the exact string "false" counts as failure; any other value, including a
				// missing one, is treated as success.
				if ("false".equals(success)) {
					String errorMsg = data.getString("msg");
					Toast.makeText(act, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(act, R.string.reset_pwd_success,
							Toast.LENGTH_LONG).show();
					// FINISH THIS ACTIVITY
					act.setResult(RESULT_OK);
					act.finish();
				}
				break;
			case HttpConstant.MSG_ERROR:
				act.mWaitProgressDialog.dismiss();
				Utils.showErrorMessage(act, msg.obj);
				break;

			// Unlisted message types only show a generic error toast.
			default:
				Utils.showDefaultErrorMessage(act);
				break;
			}

		}

	}
}
