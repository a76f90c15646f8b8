/*
 * Hosts the app's four main screens as embedded activities in a TabHost and handles results
 * returned to it. init builds the tabs in a fixed order: plaza 0, sing 1, dub 2, mine 3. The
 * onHome, onSing, onDub and onMine handlers switch tabs by that index and swap the bottom icons so
 * exactly one shows the pressed state. onActivityResult turns a picked audio track into a
 * RecordingActivity launch, a picked video into a DubPublishActivity launch, and a settings result
 * into a logout to LoginActivity, taking extra context from shared preferences.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class TabhostActivity extends ActivityGroup {

	private TabHost mTabHost;
	private ImageView mHomeIv, mSingIv, mDubIv, mMineIv;
	private SharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabhost);

		mPref = PreferenceManager.getDefaultSharedPreferences(TabhostActivity.this);
		init();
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

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constant.REQUEST_CODE_SETTING) {
				// The flag tells LoginActivity it was reached by logging out; finishing here takes
				// the tab screens off the back stack.
				Intent intent = new Intent(TabhostActivity.this, LoginActivity.class);
				intent.putExtra("login_is_from_logout", true);
				startActivity(intent);
				TabhostActivity.this.finish();
			} else if (requestCode == Constant.REQUEST_CODE_FREEDOM) {
				// The recording index comes from preferences rather than from the result intent,
				// and defaults to 0 when it was never stored.
				int which = mPref.getInt("which", 0);
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(data.getData(), null, null, null, MediaStore.Audio.Media.TITLE_KEY);
				if (cursor == null || !cursor.moveToFirst()) {
					return;
				}

				Accompany accompany = new Accompany();

				// Title, artist and file path come from the first row of the picked audio item. An
				// artist of "<unknown>", as for an untagged track, is replaced by the localized
				// unknown-singer label instead of showing the raw placeholder.
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String child = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				if ("<unknown>".equals(child)) {
					child = getResources().getString(R.string.unknown_singer);
				}
				String accompaniment = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				accompany.setAccompaniment(accompaniment);
				accompany.setSong(name);
				accompany.setChild(child);

				Intent intent = new Intent(this, RecordingActivity.class);
				intent.putExtra("accompany", accompany);
				intent.putExtra("which", which);
				intent.putExtra("challenge", Constant.INTENT_VALUE_FREEDOM);
				startActivity(intent);
				cursor.close();

			} else if (requestCode == Constant.REQUEST_CODE_SELECT_VIDEO) {

				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(data.getData(), null, null, null, MediaStore.Video.Media.TITLE);
				if (cursor == null) {
					return;
				}
				if (cursor.moveToFirst()) {
					Accompany accom = new Accompany();
					String accompaniment = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					// Song id and name are read from preferences, defaulting to -1 and null. The
					// picked video's path is passed both as record_path and inside the parcelable
					// Accompany.
					int aid = mPref.getInt("aid", -1);
					String songName = mPref.getString("song_name", null);
					accom.setAccompaniment(accompaniment);
					accom.setAid(aid);
					accom.setSong(songName);
					Bundle bundle = new Bundle();
					bundle.putParcelable("accompany", accom);
					Intent intent = new Intent(TabhostActivity.this, DubPublishActivity.class);
					intent.putExtra("record_path", accompaniment);
					intent.putExtras(bundle);
					intent.putExtra("from_local", Constant.INTENT_FROM_LOCAL);
					intent.putExtra("from_where", Constant.INTENT_FROM_KTV);
					intent.putExtra("challenge", Constant.INTENT_VALUE_CHALLENGE);
					startActivity(intent);
				}
				cursor.close();
			}
		}
	}

	private void init() {
		mHomeIv = (ImageView) findViewById(R.id.iv_tab_home);
		mSingIv = (ImageView) findViewById(R.id.iv_tab_sing);
		mDubIv = (ImageView) findViewById(R.id.iv_tab_dub);
		mMineIv = (ImageView) findViewById(R.id.iv_tab_mine);

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// TabHost must be set up with the local activity manager before tabs whose content is an
		// Intent are added; otherwise it cannot start the embedded activities.
		mTabHost.setup(this.getLocalActivityManager());

		// Indicators are empty because the visible tab bar is the four image views; the tab
		// indices here must match those used by the click handlers.
		mTabHost.addTab(mTabHost.newTabSpec("plaza").setIndicator("").setContent(new Intent(TabhostActivity.this, PlazaActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("sing").setIndicator("").setContent(new Intent(TabhostActivity.this, SingActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("dub").setIndicator("").setContent(new Intent(TabhostActivity.this, DubActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("mine").setIndicator("").setContent(new Intent(TabhostActivity.this, MineActivity.class)));

		mTabHost.setCurrentTab(0);
		mHomeIv.setImageResource(R.drawable.plaza_tabbar_btn_index_pressed);
	}

	public void onHome(View v) {
		mHomeIv.setImageResource(R.drawable.plaza_tabbar_btn_index_pressed);
		mSingIv.setImageResource(R.drawable.plaza_tabbar_btn_sing_normal);
		mDubIv.setImageResource(R.drawable.plaza_tabbar_btn_dub_normal);
		mMineIv.setImageResource(R.drawable.plaza_tabbar_btn_my_normal);

		mTabHost.setCurrentTab(0);
	}

	public void onSing(View v) {
		mHomeIv.setImageResource(R.drawable.plaza_tabbar_btn_index_normal);
		mSingIv.setImageResource(R.drawable.plaza_tabbar_btn_sing_pressed);
		mDubIv.setImageResource(R.drawable.plaza_tabbar_btn_dub_normal);
		mMineIv.setImageResource(R.drawable.plaza_tabbar_btn_my_normal);

		mTabHost.setCurrentTab(1);
	}

	public void onDub(View v) {
		mHomeIv.setImageResource(R.drawable.plaza_tabbar_btn_index_normal);
		mSingIv.setImageResource(R.drawable.plaza_tabbar_btn_sing_normal);
		mDubIv.setImageResource(R.drawable.plaza_tabbar_btn_dub_pressed);
		mMineIv.setImageResource(R.drawable.plaza_tabbar_btn_my_normal);

		mTabHost.setCurrentTab(2);
	}

	public void onMine(View v) {
			
		// The mine tab opens only for a logged-in user. Otherwise the icons and current tab stay
		// unchanged and a login dialog is shown.
		if(Utils.isLogin(this)){
			mHomeIv.setImageResource(R.drawable.plaza_tabbar_btn_index_normal);
			mSingIv.setImageResource(R.drawable.plaza_tabbar_btn_sing_normal);
			mDubIv.setImageResource(R.drawable.plaza_tabbar_btn_dub_normal);
			mMineIv.setImageResource(R.drawable.plaza_tabbar_btn_my_pressed);
			
			mTabHost.setCurrentTab(3);
		}else{
			Utils.getLoginDialog(this).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the "version" preference to false each time this screen is destroyed.
		mPref.edit().putBoolean("version", false).commit();
	}
}
