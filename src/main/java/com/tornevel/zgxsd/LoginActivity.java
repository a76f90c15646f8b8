/*
 * Handles sign-in by account and password or through a ShareSDK third-party platform, then records
 * the session. Account login sends the trimmed id and an MD5 of the password through
 * UserHttpService. Third-party login first gets the platform's user id, nickname and avatar,
 * either from a fresh authorisation reported to onComplete or from the platform's stored account.
 * It then posts AUTH_SUCCESS so LoginHandler calls thirdLogin. Either server reply ends in
 * gotoZgxsd, which writes the uid and login flag to default SharedPreferences and the application
 * object before closing the screen.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener {

	/**
	 * Local message codes handled by LoginHandler in the same switch as the HttpConstant service
	 * codes.
	 */
	private static final int AUTH_SUCCESS = 999;
	private static final int MSG_START_PROGRESS = 1000;

	/**
	 * 手机号/账号
	 */
	private EditText mPhoneIdEt;
	/**
	 * 密码
	 */
	private EditText mPwdEt;

	/**
	 * 标识是否是从注销界面跳转过来
	 */
	private boolean mIsFromLogout;

	/**
	 * Starts as the application's uid, becomes the platform user id after authorisation, and is
	 * finally replaced by the uid the server returns.
	 */
	private String mId;
	private String mPlatformName;
	/**
	 * 第三方登录平台
	 */
	private Platform mPlatform;

	/**
	 * 等待提示框
	 */
	private ProgressDialog mWaitDialog;

	private ZgxsdApplication mApp;
	private User mUser; 

	private String mNickName;
	private String mHeadIcon;
	/**
	 * Set only from a successful account-login reply; saveLoginInfo updates the stored avatar only
	 * when it is non-null.
	 */
	private String mIconPath;

	/**
	 * Chosen by the Sina or QQ button before onLogin runs, and sent to the server with thirdLogin.
	 */
	private int mLoginType;

	/**
	 * Holds the activity through a WeakReference, so a reply that arrives after the activity is
	 * collected is dropped.
	 */
	private Handler mHandler = new LoginHandler(this);

	private SharedPreferences mPref;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		setTitleSize(24);
		setTitle(R.string.title_login);
		// From logout, the left button is hidden and a guest button on the right leads to
		// onRightClick; otherwise only the left button shows.
		mIsFromLogout = getIntent().getBooleanExtra("login_is_from_logout", false);
		if(mIsFromLogout) {
			setRightButtonVisibility(View.VISIBLE);
			setLeftButtonVisibility(View.INVISIBLE);
			setRightButtonBackground(R.drawable.common_btn_guest);
		}else {
			setRightButtonVisibility(View.INVISIBLE);
			setLeftButtonVisibility(View.VISIBLE);
		}

		mPhoneIdEt = (EditText)findViewById(R.id.et_login_phone_id);
		mPwdEt = (EditText)findViewById(R.id.et_login_pwd);
		mApp = (ZgxsdApplication) getApplication();
		mId = mApp.getUid();
		mWaitDialog = Utils.getWaitProgressDialog(this);

		mPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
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
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the one onRegister uses.
		if(resultCode == RESULT_OK && requestCode == Constant.REQUEST_CODE_USER_REG) {
			//注册成功后关闭登录界面
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK that onLogin initialises.
		ShareSDK.stopSDK(this);
	}

	/**
	 * 用新浪微博帐号登录
	 */
	public void onSinaLogin(View v) {
		mLoginType = HttpConstant.THIRD_LOGIN_LTYPE_SINA;
		onLogin("SinaWeibo");
	}

	/**
	 * 用QQ登录
	 */
	public void onQQLogin(View v) {
		mLoginType = HttpConstant.THIRD_LOGIN_LTYPE_QQWEIBO;
		onLogin("QZone");
	}

	/**
	 * 通过手机号或者账号登录
	 */
	public void onLoginById(View v) {
		String phoneId = mPhoneIdEt.getText().toString().trim();
		String pwd	  = mPwdEt.getText().toString().trim();
		// Both fields are checked after trimming, so input of spaces only also shows the toast and
		// sends nothing.
		if(phoneId.equals("") || pwd.equals("")) {
			Toast.makeText(this, R.string.login_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		//隐藏键盘
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mWaitDialog.show();
		// The reply arrives at LoginHandler as SERVICE_USERLOGIN or MSG_ERROR, and either case
		// dismisses the dialog shown above.
		new UserHttpService(mHandler).userLogin(mId, phoneId, Utils.MD5(pwd));
	}

	/**
	 * 忘记密码
	 */
	public void onForgotPwd(View v) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 以注册的形式登录
	 */
	public void onRegister(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		// The flag is passed under a different key than the one this screen reads.
		intent.putExtra("isfromlogout", mIsFromLogout);
		startActivityForResult(intent, Constant.REQUEST_CODE_USER_REG);
	}

	/**
	 * 以游客的身份继续登录-这个事件相应的条件是：mIsFromLogout = true
	 */
	public void onRightClick(View v) {
		startActivity(new Intent(this, TabhostActivity.class));
		finish();
	}

	/**
	 * The listener is registered before showUser, so the authorisation outcome comes back to
	 * onComplete or onError.
	 */
	private void onLogin(String name) {
		mPlatformName = name;
		ShareSDK.initSDK(this);
		mPlatform = ShareSDK.getPlatform(this, mPlatformName);
		mPlatform.setPlatformActionListener(this);
		if(!mPlatform.isValid()) {
			// No valid stored authorisation, so this starts the platform's authorisation and
			// user-info request.
			mPlatform.showUser(null);
		}else {
			// Already authorised: onComplete does not run, so the account comes from the platform's store.
			mId = mPlatform.getDb().getUserId();
			mNickName = mPlatform.getDb().get("nickname");
			mHeadIcon = mPlatform.getDb().get("icon");
			mHandler.sendEmptyMessage(AUTH_SUCCESS);
		}
	}
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		try{
			Log.d("info", "finish login");
			// The wait dialog is shown through the handler instead of being shown directly from
			// this callback.
			mHandler.sendEmptyMessage(MSG_START_PROGRESS);

			mId = mPlatform.getDb().getUserId();
			String gender = null;
			String location = null;
			// Each platform returns the avatar and location under different keys in res.
			if(mPlatformName == "SinaWeibo") {
				mNickName = mPlatform.getDb().get("nickname");
				mHeadIcon = (String) res.get("profile_image_url");
				gender = (String) res.get("gender");
				location = (String) res.get("location");
			}else if(mPlatformName == "QZone") {
				mNickName = mPlatform.getDb().get("nickname");
				mHeadIcon = (String) res.get("figureurl_qq_1");
				gender = (String) res.get("gender");
				location = (String) res.get("city");
			}
			// Example: "m" becomes "男" and "f" becomes "女"; any other value is stored unchanged.
			if("m".equals(gender) || "男".equals(gender)) gender = "男";
			else if("f".equals(gender) || "女".equals(gender)) gender = "女";
			
			mPref.edit().putString("uid", mId).putString("nickname", mNickName)
				.putString("gender", gender).putString("location", location)
				.putString("headicon", mHeadIcon).commit();

			mHandler.sendEmptyMessage(AUTH_SUCCESS);
		}catch (Exception e) {
			e.printStackTrace();
			// Dropping the platform account makes isValid false, so the next tap authorises again
			// instead of reusing bad data.
			mPlatform.removeAccount();
			mPref.edit().putBoolean("islogin", false).commit();
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// Clearing the account forces a fresh authorisation next time; no wait dialog is shown on
		// this path.
		mPlatform.removeAccount();
		t.printStackTrace();
	}

	/**
	 * Both branches close the screen, and a login that started from logout also opens
	 * TabhostActivity.
	 */
	private void gotoZgxsd(){
		saveLoginInfo(mId);
		mWaitDialog.dismiss();
		if(mIsFromLogout){
			Intent intent = new Intent(LoginActivity.this,TabhostActivity.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	private void saveLoginInfo(String uid) {
		// "name" holds the platform of the last third-party attempt, or null if account login was
		// used without one.
		mPref.edit().putString("uid", uid).putBoolean("islogin", true)
		.putString("name", mPlatformName).commit();
		mApp.setIsLogin(true);
		mApp.setUid(uid);
		// Reuses the current User if there is one, so only its icon changes.
		if(mIconPath != null) {
			mUser = mApp.getCurrentUser();
			if(mUser == null) {
				mUser = new User();
			}
			mUser.setUicon(mIconPath);
			mApp.setUser(mUser);
			mPref.edit().putString("headicon", mIconPath).commit();
		}
	}

	private static class LoginHandler extends Handler {
		private final WeakReference<LoginActivity> mRef;

		public LoginHandler(LoginActivity activity) {
			mRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity act = mRef.get();
			if(act == null) {
				return;
			}
			switch(msg.what) {
			case AUTH_SUCCESS:
				// Sends the application's uid together with the platform id, avatar and nickname
				// gathered before AUTH_SUCCESS.
				new UserHttpService(act.mHandler, act).thirdLogin(act.mApp.getUid(), act.mLoginType, 
						act.mId, act.mHeadIcon, act.mNickName);
				break;

			case MSG_START_PROGRESS:
				act.mWaitDialog.show();
				break;

			case HttpConstant.SERVICE_USERLOGIN:
				Bundle bundle = msg.getData();
				String success = bundle.getString("success");
				// Only the string "false" counts as failure; a missing or other value goes on to
				// the success path.
				if("false".equals(success)) {
					//登录失败，提示服务器返回的信息
					act.mWaitDialog.dismiss();
					Toast.makeText(act, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
				}else{
					act.mIconPath = bundle.getString("icon");
					act.mId = bundle.getString("uid");
					act.gotoZgxsd();
				}
				break;

			case HttpConstant.SERVICE_THIRDLOGIN:
				// The third-party reply carries the server uid in msg.obj instead of in the
				// bundle.
				act.mId = (String) msg.obj;
				act.mWaitDialog.dismiss();
				act.gotoZgxsd();
				break;

			case HttpConstant.MSG_ERROR:
				act.mWaitDialog.dismiss();
				Utils.showErrorMessage(act, msg.obj);
				break;
			}
		}
	}

}
