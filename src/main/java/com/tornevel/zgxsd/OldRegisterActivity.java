/*
 * Reads the saved "islogin" flag when the activity is created and reports resume and pause to the
 * analytics agent. On the register click it opens the tab host when logged in, or the login screen
 * otherwise, then may also start a send-to intent and finishes itself.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class OldRegisterActivity extends Activity {
	private boolean mIsLogin;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oldregister);
		// The flag is read once per creation, so a login made later is not seen until the activity
		// is created again.
		mIsLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("islogin", false);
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
	public void onRegister(View v){
		Intent intent = new Intent();
		if(mIsLogin)
			intent.setClass(this, TabhostActivity.class);
		else
			intent.setClass(this, LoginActivity.class);
		Intent i = new Intent(Intent.ACTION_SENDTO);
        startActivity(intent);
        // Started only where an app takes a send-to intent without data; with none, it would throw.
        if (i.resolveActivity(getPackageManager()) != null)
            startActivity(i);
        finish();
	}
}
