/*
 * Drives account sign-up: the user asks for an SMS code, fills in phone, code and both password
 * fields, ticks the agreement box and submits. onSend, onRegister and lookAgreement start HTTP
 * requests that answer through RegisterHandler. The handler switches on msg.what to start the
 * resend countdown, store the new uid and leave, open the agreement text, or re-enable the form.
 * disableEverything locks the form before the register request and resetView unlocks it on
 * failure, so the two must change together. Focusing the phone or password field slides a hint
 * panel in, and losing focus slides it out.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.http.ValidateCodeHttp;
import com.tornevel.zgxsd.http.VersionDetailHttp;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class RegisterActivity extends BaseActivity {
	private static final String TAG = "RegisterActivity";
	/**  倒计时120s  */
	private static final int TIME = 120000;
	private EditText mPhoneNumberEt, mCheckCodeEt, mPasswordEt, mPassword2Et;
	private ImageButton mRegisterIb;
	private CheckBox mSelectCb;
	private RelativeLayout mPhoneNumberRl, mPasswordRl;
	private ZgxsdApplication mApp;
	private SharedPreferences mPref;
	private TextView mCountDown;
	private ImageButton mSendPhoneB;
	/**
	 * Read from the "isfromlogout" extra; exitActivity uses it to decide whether the tab host is
	 * relaunched under the next screen.
	 */
	private boolean mIsFromLogout;
	/**
	 * Built at field init with only a weak reference to this activity, so pending HTTP replies do
	 * not keep a finished activity alive.
	 */
	private Handler mHandler = new RegisterHandler(this);
	private ProgressDialog mWaitProgressDialog;
	private VersionDetailHttp mVersionDetailHttp;

	/**
	 * Starts a countdown that locks the send-code button until it finishes; the handler calls it
	 * with 120000 ms and 1000 ms steps after a code is sent.
	 */
	private void startTimer(int time, int timeStep) {
		new CountDownTimer(time, timeStep) {
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction: with 119400 ms left this shows the resend
				// label followed by 119.
				mCountDown.setText(getString(R.string.reg_resend)
						+ millisUntilFinished / 1000);
			}

			// Restores the send button's normal background and clickability once the full time has
			// passed.
			public void onFinish() {
				mSendPhoneB.setBackgroundResource(R.drawable.reg_btn_sendcode);
				mCountDown.setText("");
				mSendPhoneB.setClickable(true);
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle(R.string.title_reg);
		init();
		mApp = (ZgxsdApplication) getApplication();
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mIsFromLogout = getIntent().getBooleanExtra("isfromlogout", false);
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
	 * reset all view to enabled
	 */
	public void resetView() {
		// Reverses disableEverything and also re-arms the send-code button, clearing any countdown
		// text.
		mPhoneNumberEt.setEnabled(true);
		mCheckCodeEt.setEnabled(true);
		mPasswordEt.setEnabled(true);
		mPassword2Et.setEnabled(true);
		mSelectCb.setEnabled(true);
		mSendPhoneB.setClickable(true);
		mSendPhoneB.setBackgroundResource(R.drawable.reg_btn_sendcode);
		mRegisterIb.setClickable(true);
		mRegisterIb.setBackgroundResource(R.drawable.login_btn_reg_normal);
		mCountDown.setText("");
	}

	/**
	 * Marks the app as logged in with a fresh empty User and the uid returned by the server.
	 */
	public void registerUserToApp(String uid) {
		User user = new User();
		mApp.setUser(user);
		mApp.setUid(uid);
		mApp.setIsLogin(true);
		// commit writes synchronously, so uid and islogin are on disk before exitActivity starts
		// the next screens.
		mPref.edit().putString("uid", uid).putBoolean("islogin", true).commit();
	}

	private void init() {
		mPhoneNumberEt = (EditText) findViewById(R.id.et_register_phone);
		mCheckCodeEt = (EditText) findViewById(R.id.et_register_check);
		mPasswordEt = (EditText) findViewById(R.id.et_register_password);
		mPassword2Et = (EditText) findViewById(R.id.et_register_password2);
		mRegisterIb = (ImageButton) findViewById(R.id.btn_register_register);
		mPhoneNumberRl = (RelativeLayout) findViewById(R.id.rl_register_phone);
		mPasswordRl = (RelativeLayout) findViewById(R.id.rl_register_password);
		mSendPhoneB = (ImageButton) findViewById(R.id.ib_send_phone);
		mCountDown = (TextView) findViewById(R.id.tv_reg_countdown);
		mSelectCb = (CheckBox) findViewById(R.id.check_register);
		mWaitProgressDialog = Utils.getWaitProgressDialog(this);
		mWaitProgressDialog.setTitle(getResources().getString(
				R.string.progress_wait));
		mPhoneNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHint(mPhoneNumberEt.getId());
				} else {
					hideHint(mPhoneNumberEt.getId());
				}
			}

		});
		mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHint(mPasswordEt.getId());
				} else {
					hideHint(mPasswordEt.getId());
				}
			}

		});
		// Forces the soft keyboard open as soon as the form is built.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * The code request goes out only if the phone number passes the Utils check and the network
	 * check. Its reply arrives as SERVICE_GETVALIDATECODE.
	 */
	public void onSend(View v) {
		if (Utils.checkPhoneNumber(this, mPhoneNumberEt.getText().toString())
				&& Utils.checkNetworkState(this)) {
			String phoneNumber = mPhoneNumberEt.getText().toString();
			new ValidateCodeHttp(mHandler).getValidateCode(mApp.getUid(),
					phoneNumber, "1");
		}
	}

	public void onRegister(View v) {
		String phoneNumber = mPhoneNumberEt.getText().toString();
		String checkCode = mCheckCodeEt.getText().toString();
		String password = mPasswordEt.getText().toString();
		String password2 = mPassword2Et.getText().toString();
		// Checks run in order: phone format, then passwords, then the agreement box, then a
		// non-empty code. Each failing check shows its own toast and stops.
		if (Utils.checkPhoneNumber(this, phoneNumber)
				&& Utils.checkPassword(this, password, password2)) {
			if (!mSelectCb.isChecked()) {
				Toast.makeText(this, R.string.reg_check_box, Toast.LENGTH_SHORT)
						.show();
			} else if (checkCode.equals("")) {
				Toast.makeText(this, R.string.reg_code_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				// The form is locked before the request so it cannot be edited or resubmitted
				// while waiting. Only the failure reply and error messages call resetView.
				disableEverything();
				// Only the MD5 hash is sent, and it fills both the password and confirm
				// parameters.
				String passwordToSend = Utils.MD5(password);
				// SHOW PROGRESS DIALOG
				mWaitProgressDialog.show();
				new UserHttpService(mHandler, this).userReg(mApp.getUid(),
						phoneNumber, checkCode, passwordToSend, passwordToSend);
			}
		}
	}

	/**
	 * Returns RESULT_OK to any caller, opens the profile completion screen and closes this one.
	 */
	private void exitActivity() {
		setResult(RESULT_OK);
		if (mIsFromLogout) {
			Log.d(TAG, "isFromLogout");
			// startActivities stacks the tab host under the completion screen, so leaving that
			// screen lands on the tab host.
			Intent[] intents = new Intent[2];
			intents[0] = new Intent(this, TabhostActivity.class);
			intents[1] = new Intent(this, CompleteUserInfoActivity.class);
			startActivities(intents);
		} else {
			Log.d(TAG, "is NOT from Logout");
			Intent intent = new Intent(this, CompleteUserInfoActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Hides the keyboard and disables every input and the register button. The send-code button is
	 * left as it is.
	 */
	private void disableEverything() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCheckCodeEt.getWindowToken(), 0);
		mRegisterIb.setBackgroundResource(R.drawable.login_btn_reg_pressed);
		mRegisterIb.setClickable(false);
		mPhoneNumberEt.setEnabled(false);
		mCheckCodeEt.setEnabled(false);
		mPasswordEt.setEnabled(false);
		mPassword2Et.setEnabled(false);
		mSelectCb.setEnabled(false);
	}

	/**
	 * The checkbox swaps its own drawable by hand to show the checked and unchecked look.
	 */
	public void onSelect(View v) {
		if (mSelectCb.isChecked()) {
			mSelectCb.setButtonDrawable(R.drawable.login_radio_selected);
		} else {
			mSelectCb.setButtonDrawable(R.drawable.login_radio_unselect);
		}
	}

	public void lookAgreement(View v) {
		mWaitProgressDialog.show();
		mVersionDetailHttp = new VersionDetailHttp(mHandler);
		mVersionDetailHttp.getVersionDetail(mApp.getUid());
	}

	/**
	 * View ids other than the phone and password fields are ignored here and in hideHint.
	 */
	public void showHint(int viewId) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.register_animation_in);
		switch (viewId) {
		case R.id.et_register_phone:
			mPhoneNumberRl.startAnimation(animation);
			mPhoneNumberRl.setVisibility(View.VISIBLE);
			break;
		case R.id.et_register_password:
			mPasswordRl.startAnimation(animation);
			mPasswordRl.setVisibility(View.VISIBLE);

		}
	}

	private void hideHint(int viewId) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.register_animation_out);
		if (viewId == R.id.et_register_phone) {
			mPhoneNumberRl.startAnimation(animation);
			mPhoneNumberRl.setVisibility(View.GONE);
		} else if (viewId == R.id.et_register_password) {
			mPasswordRl.startAnimation(animation);
			mPasswordRl.setVisibility(View.GONE);
		}
	}

	private static class RegisterHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a request is still pending.
		 */
		private final WeakReference<RegisterActivity> mRef;

		public RegisterHandler(RegisterActivity activity) {
			mRef = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterActivity act = mRef.get();
			// the activity may already be gone
			if (act == null) {
				return;
			}
			// Every reply dismisses the wait dialog first, whatever its type.
			act.mWaitProgressDialog.dismiss();
			Bundle bundle = msg.getData();
			switch (msg.what) {
			// register result
			case HttpConstant.SERVICE_USERREG:
				Log.d(TAG, "register received");
				// An empty bundle is skipped, and the form is left as it is.
				if (bundle.size() > 0) {
					// success is a string here: only "true", in any case, counts as success; a
					// missing value parses as false.
					boolean success = Boolean.parseBoolean(bundle
							.getString("success"));
					// register success
					if (success) {
						Log.d(TAG, "register succeded");
						act.registerUserToApp(bundle.getString("uid"));
						Toast.makeText(
								act,
								act.getResources().getString(
										R.string.reg_success),
								Toast.LENGTH_SHORT).show();
						act.exitActivity();
					} else { // register fail
						Log.d(TAG, "register failed" + success);
						Toast.makeText(act, bundle.getString("msg"),
								Toast.LENGTH_SHORT).show();
						// Re-enables the form so the user can fix the fields the server's message
						// points to.
						act.resetView();
					}
				}

				break;

			// send validate
			case HttpConstant.SERVICE_GETVALIDATECODE:
				// SHOW SUCCESS MESSAGE AND BUTTON TO DOWN STATE
				Log.d(TAG, "validate code case");
				int size = bundle.size();
				if (size > 0) {
					// Unlike the register reply, success here is read as a stored boolean, so it
					// defaults to false if absent.
					boolean validateSuc = bundle.getBoolean("success");
					// send validate code success
					if (validateSuc) {
						Log.d(TAG, "validate code succeeded");
						act.mSendPhoneB.setClickable(false);
						act.mSendPhoneB
								.setBackgroundResource(R.drawable.reg_btn_resend);
						// Starts the 120-second lock on the send button, which has just been made
						// unclickable.
						act.startTimer(TIME, 1000);
						Toast.makeText(
								act,
								R.string.toast_send_validatecode_success,
								Toast.LENGTH_SHORT).show();
					} else {
						Log.d(TAG, "validate code failed");
						// HANDLE ERROR
						String errorMsg = bundle.getString("msg");
						Toast.makeText(act, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;

			// Passes the fetched agreement text on, tagged as coming from registration.
			case 102:
				act.mWaitProgressDialog.dismiss();
				String versionDesc = msg.getData().getString(
						"versionDesc");
				Intent versionDescIntent = new Intent(act,
						CopyrightNoticeActivity.class);
				versionDescIntent.putExtra("versionDesc",
						versionDesc);
				versionDescIntent.putExtra("service_agreement",
						Constant.INTENT_FROM_REGISTER);
				act.startActivity(versionDescIntent);
				break;

			// The order of case labels does not matter, so MSG_ERROR still reaches its own branch.
			// Any unlisted what value shows a generic error and unlocks the form.
			default:
				act.mWaitProgressDialog.dismiss();
				Utils.showDefaultErrorMessage(act);
				act.resetView();
				break;

			case HttpConstant.MSG_ERROR:
				act.mWaitProgressDialog.dismiss();
				Utils.showErrorMessage(act, msg.obj);
				act.resetView();
				break;
			}
		}

	}

}
