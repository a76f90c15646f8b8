/*
 * Decides where the app goes after a three-second splash. onCreate restores the saved uid, login
 * flag and head icon into the application object. With a stored uid it schedules message 100,
 * which opens MainActivity; without one it asks UserHttpService for a new id. The handler treats
 * message 0 as that id, saves it and schedules message 200, which opens MainActivity flagged as a
 * first launch. onDestroy cancels both delayed launches.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {
	private Handler mHandler = new SplashHandler(this);
	private SharedPreferences mPref;
	private ZgxsdApplication mZgxsdApp;
	private String mUid;
	private boolean mIsLogin = false;

	/**
	 * The weak reference lets the activity be collected while delayed messages are still queued; a
	 * message for a collected activity is ignored.
	 */
	private static class SplashHandler extends Handler {
		private final WeakReference<SplashActivity> mRef;

		public SplashHandler(SplashActivity activity) {
			mRef = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SplashActivity act = mRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// msg.obj is cast to String, so the sender must put the new uid there; saving it
				// under "uid" sends later launches down the message 100 path.
				act.mUid = (String) msg.obj;
				act.mPref.edit().putString("uid", act.mUid).commit();
				act.mZgxsdApp.setUid(act.mUid);
				act.mHandler.sendEmptyMessageDelayed(
						200, 3000);
				break;
			case 200:

				Intent firstLaunchIntent = new Intent();
				firstLaunchIntent.setClass(act, MainActivity.class);
				firstLaunchIntent.putExtra("isfirstlaunch", true);
				act.startActivity(firstLaunchIntent);
				act.finish();
				break;

			case 100:
				Intent intent = new Intent();
				intent.setClass(act, MainActivity.class);
				act.startActivity(intent);
				act.finish();
				break;
			// A non-null obj is shown as the error text; without one, the failure is reported as
			// no network.
			case HttpConstant.MSG_ERROR: {
				if (msg.obj != null) {
					Utils.getErrorDialog(act, (String) msg.obj).show();
				} else {
					Toast.makeText(act,
							act.getResources().getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				Toast.makeText(act,
						act.getResources().getString(R.string.error_load),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mZgxsdApp = (ZgxsdApplication) getApplication();
		mUid = mPref.getString("uid", null);
		mIsLogin = mPref.getBoolean("islogin", false);
		String icon = mPref.getString("headicon", null);
		if (icon != null) {
			User user = new User();
			user.setUicon(icon);
			mZgxsdApp.setUser(user);
			mPref.edit().putString("headicon", icon).commit();
		}
		mZgxsdApp.setIsLogin(mIsLogin);

		if (mUid == null) {
			new UserHttpService(mHandler).getUserId();
		} else {
			Log.d("Zgxsd", "uid=" + mUid);
			mZgxsdApp.setUid(mUid);
			mHandler.sendEmptyMessageDelayed(100, 3000);
		}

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
	protected void onDestroy() {
		super.onDestroy();

		// Without this, leaving the splash within three seconds would still start MainActivity
		// from the queued message.
		mHandler.removeMessages(100);
		mHandler.removeMessages(200);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}
}
