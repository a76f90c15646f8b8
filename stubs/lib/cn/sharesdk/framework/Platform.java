/*
 * Stand-in for a platform of the third-party sign-in SDK (an outside sign-in service no registry
 * here serves). It calls no network: showUser signs in at once, on the calling thread, an account
 * whose profile comes from system properties with plain defaults:
 *   sharesdk.userid   (default "<platform name>_10001")
 *   sharesdk.nickname (default "小歌手")
 *   sharesdk.gender   (default "m")
 *   sharesdk.location (default "北京")
 *   sharesdk.avatar   (default "", no avatar)
 * and hands the listener the profile keys the app reads for "SinaWeibo" (profile_image_url,
 * gender, location) and "QZone" (figureurl_qq_1, gender, city).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	Platform(Context context, String name) {
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** True while an account of this platform is signed in. */
	public boolean isValid() {
		return mDb.getUserId() != null;
	}

	public void showUser(String account) {
		String avatar = System.getProperty("sharesdk.avatar", "");
		String gender = System.getProperty("sharesdk.gender", "m");
		String location = System.getProperty("sharesdk.location", "北京");
		mDb.put("userId", System.getProperty("sharesdk.userid", mName + "_10001"));
		mDb.put("nickname", System.getProperty("sharesdk.nickname", "小歌手"));

		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("gender", gender);
		if ("QZone".equals(mName)) {
			res.put("figureurl_qq_1", avatar);
			res.put("city", location);
		} else {
			res.put("profile_image_url", avatar);
			res.put("location", location);
		}
		if (mListener != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public void removeAccount() {
		mDb.removeAccount();
	}
}
