/*
 * Stand-in for the third-party sign-in SDK's account store (an outside sign-in service no
 * registry here serves). It keeps the signed-in account of one platform in the app's shared
 * preferences file "sharesdk_<platform name>".
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return mPrefs.getString("userId", null);
	}

	public String get(String key) {
		return mPrefs.getString(key, null);
	}

	void put(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	void removeAccount() {
		mPrefs.edit().clear().commit();
	}
}
