/*
 * Runs the settings screen: it shows the installed version name, logs the user out, opens feedback
 * and checks the server's version detail. Both version buttons send the same request and record in
 * mSelect which button asked. When the reply arrives with code 102, SettingHandler reads that flag
 * and either opens the download address or shows the description. Logout removes the sign-in
 * accounts, clears the saved profile keys and the application's user state, and returns RESULT_OK
 * to the caller.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.VersionDetailHttp;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    private SharedPreferences mPref;
    private String mUid;
    private TextView mVersionTv;
    private String mVersionName;
    private VersionDetailHttp mVersionDetailHttp;
    /**
     * Records which button made the pending version request; a second tap before the reply
     * overwrites it, so the reply follows the last tap.
     */
    private int mSelect = 0;
    private ProgressDialog mWaitProgressDialog;
    private static final int VERSION_ID = 1;
    private static final int VERSION_DES = 2;
    private ZgxsdApplication mApp;

    /**
     * The handler holds the activity weakly, and a reply that arrives after the activity is
     * collected is dropped.
     */
    private Handler mHandler = new SettingHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setRightButtonVisibility(View.INVISIBLE);
        setLeftButtonVisibility(View.VISIBLE);
        setTitle(R.string.title_setting);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        initView();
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
        // Stops the sharing SDK that onLogout starts.
        ShareSDK.stopSDK(this);
    }

    /**
     * init view
     */
    private void initView() {
        mApp = (ZgxsdApplication) getApplication();
        mUid = mApp.getUid();
        mWaitProgressDialog = Utils.getWaitProgressDialog(this);
        mVersionTv = (TextView) findViewById(R.id.tv_setting_version);
        // If the package lookup throws, the version text and mVersionName stay unset and the
        // screen still opens.
        try {
            mVersionName = getVersionName();
            mVersionTv.append(mVersionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * logout
     */
    public void onLogout(View view) {
        // The SDK is started on each logout, before any platform is looked up.
        ShareSDK.initSDK(this);

        String name = mPref.getString("name", null);

        // With no saved platform name, the accounts of both default platforms are removed;
        // otherwise only the named platform's account is removed.
        if (name == null) {
            Platform platform = ShareSDK.getPlatform(this, "SinaWeibo");
            platform.removeAccount();

            Platform qZone = ShareSDK.getPlatform(this, "QZone");
            qZone.removeAccount();
        } else {
            Platform platform = ShareSDK.getPlatform(this, name);
            platform.removeAccount();
        }

        // clear the preference
        mPref.edit().remove("islogin").remove("name").remove("gender").remove("location")
                .remove("headicon").commit();

        // Clears the user, the cached personal content list and the login flag held by the
        // application, so other screens see the user as logged out.
        mApp.setUser(null);
        mApp.setMineContentList(null);
        mApp.setIsLogin(false);

        // The caller gets RESULT_OK only after a logout; the back button returns RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLeftClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 获取版本id
     */
    public void testVersion(View view) {
        // The two version actions differ only in this flag.
        mSelect = VERSION_ID;
        mWaitProgressDialog.show();
        mVersionDetailHttp = new VersionDetailHttp(mHandler);
        mVersionDetailHttp.getVersionDetail(mUid);
    }

    /**
     * 显示版本介绍
     */
    public void onShowDesc(View view) {
        mSelect = VERSION_DES;
        mWaitProgressDialog.show();
        mVersionDetailHttp = new VersionDetailHttp(mHandler);
        mVersionDetailHttp.getVersionDetail(mUid);
    }

    /**
     * jump to the feedback page
     */
    public void doFeedback(View view) {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    /**
     * 获取软件版本号
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    private static class SettingHandler extends Handler {

        private final WeakReference<SettingActivity> mRef;

        public SettingHandler(SettingActivity activity) {
            mRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingActivity act = mRef.get();
            if (act == null) {
                return;
            }
            // Only code 102 is handled, and any other code leaves the wait dialog showing.
            switch (msg.what) {
            case 102: // version detail loaded
                act.mWaitProgressDialog.dismiss();
                String versionDesc = msg.getData().getString("versionDesc");
                String versionId = msg.getData().getString("versionId");
                String versionUrl = msg.getData().getString("newversionUrl4Android");
                if (act.mSelect == VERSION_ID) {
                    // Versions are compared part by part as numbers, e.g. "1.3" is newer than
                    // "1.2.10". Only a strictly higher server version opens the download address
                    // in an external viewer. Equal or lower does nothing.
                    if (Utils.compareVersion(act.mVersionName, versionId) < 0) {
                        Uri uri = Uri.parse(versionUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        act.startActivity(intent);
                    }
                } else if (act.mSelect == VERSION_DES) {
                    // The description text is passed on unchanged to be displayed.
                    Intent versionDescIntent = new Intent(act, CopyrightNoticeActivity.class);
                    versionDescIntent.putExtra("versionDesc", versionDesc);
                    act.startActivity(versionDescIntent);
                }
                break;
            default:
                break;
            }
        }
    }
}
