/*
 * Stand-in for the third-party sign-in SDK (an outside sign-in service no registry here serves).
 * It only lets the app's sign-in and logout code run: it calls no network. See Platform for the
 * account it signs in.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
